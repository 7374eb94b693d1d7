/*
 * Holds one comment-wall record and fills it from a JSON object string through parseEntity, while
 * the getters and setters read and write the same ten fields. Each field is assigned only when its
 * key is present and not JSON null. Missing keys therefore leave the Java defaults (0 or null), or
 * whatever a setter or an earlier parse stored.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentWallEntity extends BaseEntity implements Serializable {

  private long commentId;
  private long appId;
  private String Title;
  private String Icon;
  private String NickName;
  private String Avatar;
  private String Content;
  private int Star;
  private int Good;
  private long UserId;
  
  public long getAppId() {
    return appId;
  }

  public String getAvatar() {
    return Avatar;
  }

  public long getCommentId() {
    return commentId;
  }

  public String getContent() {
    return Content;
  }

  public int getGood() {
    return Good;
  }

  public String getIcon() {
    return Icon;
  }

  public String getNickName() {
    return NickName;
  }

  public int getStar() {
    return Star;
  }

  public String getTitle() {
    return Title;
  }

  public long getUserId() {
    return UserId;
  }

  /**
   * Parses json as a single object and maps capitalised keys such as CommentId and AppId onto the
   * fields. A value that cannot be converted, for example a non-numeric Star, makes getInt throw
   * JSONException partway through, and the fields set before it stay changed. Calling this again
   * with a different object overwrites only the keys that object carries.
   */
  public void parseEntity(String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);
    if (!jsonObject.isNull("CommentId")) commentId = jsonObject.getLong("CommentId");
    if (!jsonObject.isNull("AppId")) appId = jsonObject.getLong("AppId");
    if (!jsonObject.isNull("Title")) Title = jsonObject.getString("Title");
    if (!jsonObject.isNull("Icon")) Icon = jsonObject.getString("Icon");
    if (!jsonObject.isNull("NickName")) NickName = jsonObject.getString("NickName");
    if (!jsonObject.isNull("Avatar")) Avatar = jsonObject.getString("Avatar");
    if (!jsonObject.isNull("Content")) Content = jsonObject.getString("Content");
    if (!jsonObject.isNull("Star")) Star = jsonObject.getInt("Star");
    if (!jsonObject.isNull("Good")) Good = jsonObject.getInt("Good");
    if (!jsonObject.isNull("UserId")) UserId = jsonObject.getLong("UserId");
  }

  public void setAppId(long appId) {
    this.appId = appId;
  }

  public void setAvatar(String avatar) {
    Avatar = avatar;
  }

  public void setCommentId(long commentId) {
    this.commentId = commentId;
  }

  public void setContent(String content) {
    Content = content;
  }

  public void setGood(int good) {
    Good = good;
  }

  public void setIcon(String icon) {
    Icon = icon;
  }

  public void setNickName(String nickName) {
    NickName = nickName;
  }

  public void setStar(int star) {
    Star = star;
  }

  public void setTitle(String title) {
    Title = title;
  }

  public void setUserId(long userId) {
    UserId = userId;
  }
 
}
