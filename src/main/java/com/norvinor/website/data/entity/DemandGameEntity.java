/*
 * Holds one demand-game record and the replies attached to it, filled by two independent parse
 * paths. parseEntity(String) reads the record's own fields from a JSON object. parseEntity(String,
 * int) appends ReplyEntity items from a JSON array, but only when type matches
 * PARSE_DEMAND_GAME_INFO_TYPE. Neither path clears what the other set, and repeated reply parses
 * add to the same list.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.JsonUtil;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.network.http.ParseType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandGameEntity extends BaseEntity implements Serializable {

  private static final long serialVersionUID = 1L;
  private int mDemandId;
  private String mTitle;
  private int mLevel;
  private int mReplyCount;
  private String mUserGroup;
  private String mAvatar;
  private String mNickName;
  private long mUserId;
  private String mHonorId;
  private String mHonorName;
  private String mExplain;
  private String mUrl;
  private String mContent;
  private String mStatus;
  private String mPostDate;
  
  /**
   * Holds ReplyEntity objects, not DemandGameEntity ones. parseEntity(String, int) appends to it,
   * and setDemandGameEntityList swaps the list object.
   */
  private List<ReplyEntity> mDemandGameEntityList = new ArrayList<ReplyEntity>();
  
  public String getAvatar() {
    return mAvatar;
  }
  
  public String getContent() {
    return mContent;
  }
  
  public List<ReplyEntity> getDemandGameEntityList() {
    return mDemandGameEntityList;
  }

  public int getDemandId() {
    return mDemandId;
  }

  public String getExplain() {
    return mExplain;
  }

  public String getHonorId() {
    return mHonorId;
  }
  
  public String getHonorName() {
    return mHonorName;
  }

  public int getLevel() {
    return mLevel;
  }
  
  public String getNickName() {
    return mNickName;
  }
  
  public String getPostDate() {
    return mPostDate;
  }

  public int getReplyCount() {
    return mReplyCount;
  }

  public String getStatus() {
    return mStatus;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getUrl() {
    return mUrl;
  }

  public String getUserGroup() {
    return mUserGroup;
  }

  public long getmUserId() {
    return mUserId;
  }

  /**
   * Numeric keys are read first, then the strings, and each is assigned only when present and not
   * JSON null. The id comes from the DianboId key. A value that cannot be converted, such as a
   * non-numeric Level, makes the getter throw JSONException after some fields are already written.
   */
  public void parseEntity(String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);
    if (!jsonObject.isNull("DianboId")) mDemandId = jsonObject.getInt("DianboId");
    if (!jsonObject.isNull("Level")) mLevel = jsonObject.getInt("Level");
    if (!jsonObject.isNull("ReplyCount")) mReplyCount = jsonObject.getInt("ReplyCount");
    if (!jsonObject.isNull("UserId")) mUserId = jsonObject.getLong("UserId");
    if (!jsonObject.isNull("Avatar")) mAvatar = jsonObject.getString("Avatar");
    if (!jsonObject.isNull("NickName")) mNickName = jsonObject.getString("NickName");
    if (!jsonObject.isNull("UserGroup")) mUserGroup = jsonObject.getString("UserGroup");
    if (!jsonObject.isNull("Status")) mStatus = jsonObject.getString("Status");
    if (!jsonObject.isNull("Title")) mTitle = jsonObject.getString("Title");
    if (!jsonObject.isNull("Url")) mUrl = jsonObject.getString("Url");
    if (!jsonObject.isNull("Content")) mContent = jsonObject.getString("Content");
    if (!jsonObject.isNull("Explain")) mExplain = jsonObject.getString("Explain");
    if (!jsonObject.isNull("PostDate")) mPostDate = jsonObject.getString("PostDate");
    // Unlike the other fields, the honour pair is reset on every parse: a missing or null key
    // stores an empty string. After any parse these two are therefore never null, and an earlier
    // value is not kept.
    mHonorId = jsonObject.isNull("HonorId") ? "" : jsonObject.optString("HonorId");
    mHonorName = jsonObject.isNull("HonorName") ? "" : jsonObject.optString("HonorName");
  }

  public void setAvatar(String mAvatar) {
    this.mAvatar = mAvatar;
  }

  public void setContent(String mContent) {
    this.mContent = mContent;
  }

  public void setDemandGameEntityList(List<ReplyEntity> mDemandGameEntityList) {
    this.mDemandGameEntityList = mDemandGameEntityList;
  }

  public void setDemandId(int mDemandId) {
    this.mDemandId = mDemandId;
  }

  public void setExplain(String mExplain) {
    this.mExplain = mExplain;
  }

  public void setHonorId(String mHonorId) {
    this.mHonorId = mHonorId;
  }

  public void setHonorName(String mHonorName) {
    this.mHonorName = mHonorName;
  }

  public void setLevel(int mLevel) {
    this.mLevel = mLevel;
  }

  public void setNickName(String mNickName) {
    this.mNickName = mNickName;
  }

  public void setPostDate(String mPostDate) {
    this.mPostDate = mPostDate;
  }

  public void setReplyCount(int mReplyCount) {
    this.mReplyCount = mReplyCount;
  }

  public void setStatus(String mStatus) {
    this.mStatus = mStatus;
  }

  public void setTitle(String mTitle) {
    this.mTitle = mTitle;
  }

  public void setUrl(String mUrl) {
    this.mUrl = mUrl;
  }

  public void setUserGroup(String mUserGroup) {
    this.mUserGroup = mUserGroup;
  }

  public void setmUserId(long mUserId) {
    this.mUserId = mUserId;
  }

  @Override
  public void parseEntity(String json, int type) throws JSONException {
    // Any other type leaves the list untouched. Each element's text goes through
    // JsonUtil.parseObject, and elements for which it returns null are dropped rather than stored,
    // so the list can end up shorter than the array.
    if (type == ParseType.PARSE_DEMAND_GAME_INFO_TYPE.getEntityType()) {
      JSONArray jsonArray = new JSONArray(json);
      for (int j = 0; j < jsonArray.length(); j++) {
        ReplyEntity reply = JsonUtil.parseObject(jsonArray.getString(j), ReplyEntity.class);
        if (reply != null) {
          mDemandGameEntityList.add(reply);
        }
      }
    }
  }
}
