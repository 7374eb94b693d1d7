/*
 * Holds one reply on a demand-game record and fills it from a JSON object through parseEntity.
 * Every string field starts as an empty string and every number as 0. Parsing overwrites a field
 * only when its key is present and not JSON null, so a fresh instance returns those defaults for
 * any key the response leaves out.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DemandGameReplyEntity extends BaseEntity implements Serializable {

  private static final long serialVersionUID = 1L;
  private String mAvatar = "";// 用戶头像url

  private String mNickname = "";// 用戶昵称

  /**
   * Together with mToUserId, this names the user being replied to. Both keep their empty and zero
   * defaults when the response carries no toNickName or toUserId.
   */
  private String mToNickname = "";

  private String mPostDate = "";// 评论时间

  private String mContent = "";// 评论内容

  private long mUserId = 0;

  private long mToUserId = 0;

  private String mUserGroup = "";

  private int mLevel = 0;

  private long mId = 0;

  private String mPhone = "";
  
  public String getmAvatar() {
    return mAvatar;
  }

  public String getmContent() {
    return mContent;
  }

  public long getmId() {
    return mId;
  }

  public int getmLevel() {
    return mLevel;
  }

  public String getmNickname() {
    return mNickname;
  }

  public String getmPhone() {
    return mPhone;
  }

  public String getmPostDate() {
    return mPostDate;
  }

  public String getmToNickname() {
    return mToNickname;
  }

  public long getmToUserId() {
    return mToUserId;
  }

  public String getmUserGroup() {
    return mUserGroup;
  }

  public long getmUserId() {
    return mUserId;
  }

  /**
   * Keys keep their own spelling: NickName feeds mNickname, while the reply target comes from
   * lower-case toUserId and toNickName. A numeric key holding text, such as a non-numeric Level,
   * makes the getter throw JSONException with earlier fields already changed.
   */
  public void parseEntity(String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);
    if (!jsonObject.isNull("Avatar")) mAvatar = jsonObject.getString("Avatar");
    if (!jsonObject.isNull("NickName")) mNickname = jsonObject.getString("NickName");
    if (!jsonObject.isNull("PostDate")) mPostDate = jsonObject.getString("PostDate");
    if (!jsonObject.isNull("Content")) mContent = jsonObject.getString("Content");
    if (!jsonObject.isNull("UserGroup")) mUserGroup = jsonObject.getString("UserGroup");
    if (!jsonObject.isNull("UserId")) mUserId = jsonObject.getLong("UserId");
    if (!jsonObject.isNull("Id")) mId = jsonObject.getLong("Id");
    if (!jsonObject.isNull("Level")) mLevel = jsonObject.getInt("Level");
    if (!jsonObject.isNull("toUserId")) mToUserId = jsonObject.getLong("toUserId");
    if (!jsonObject.isNull("toNickName")) mToNickname = jsonObject.getString("toNickName");
    if (!jsonObject.isNull("Phone")) mPhone = jsonObject.getString("Phone");
  }

  public void setmAvatar(String mAvatar) {
    this.mAvatar = mAvatar;
  }

  public void setmContent(String mContent) {
    this.mContent = mContent;
  }

  public void setmId(long mId) {
    this.mId = mId;
  }

  public void setmLevel(int mLevel) {
    this.mLevel = mLevel;
  }

  public void setmNickname(String mNickname) {
    this.mNickname = mNickname;
  }

  public void setmPhone(String mPhone) {
    this.mPhone = mPhone;
  }

  public void setmPostDate(String mPostDate) {
    this.mPostDate = mPostDate;
  }

  public void setmToNickname(String mToNickname) {
    this.mToNickname = mToNickname;
  }

  public void setmToUserId(long mToUserId) {
    this.mToUserId = mToUserId;
  }

  public void setmUserGroup(String mUserGroup) {
    this.mUserGroup = mUserGroup;
  }

  public void setmUserId(long mUserId) {
    this.mUserId = mUserId;
  }
}
