/*
 * Holds a Cp record's profile fields plus a list of its apps, filled by two separate parse paths.
 * parseEntity(String) reads a JSON array of app objects into AppEntity items and appends them to
 * appEntityList. parseEntity(String, int) reads the profile fields from a single object, and does
 * so only when type is -13. The two paths write disjoint fields, so either can run first and
 * neither clears what the other set.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpInfoEntity extends BaseEntity implements Serializable {
  private static final long serialVersionUID = 1L;

  private long cpId;

  private int AppCount;

  private String cpName;

  private String cpLogo;

  private String Cover;

  private String Profile;

  private int FollowCount;

  private int ReplyCount;


  private boolean isFollow;

  /**
   * Starts empty and grows only through parseEntity(String). setAppEntityList replaces the list
   * object itself, and later parses append to the new list.
   */
  private List<AppEntity> appEntityList = new ArrayList<AppEntity>();

  public int getAppCount() {
    return AppCount;
  }

  public List<AppEntity> getAppEntityList() {
    return appEntityList;
  }

  public String getCover() {
    return Cover;
  }

  public long getCpId() {
    return cpId;
  }



  public String getCpLogo() {
    return cpLogo;
  }

  public String getCpName() {
    return cpName;
  }

  public int getFollowCount() {
    return FollowCount;
  }

  public boolean getIsFollow() {
    return isFollow;
  }


  public String getProfile() {
    return Profile;
  }

  public int getReplyCount() {
    return ReplyCount;
  }


  /**
   * Each array element is re-read as an object and copied into a new AppEntity through its
   * setters, skipping keys that are absent or JSON null. Every result is appended, so repeated
   * calls accumulate apps.
   */
  public void parseEntity(String responseBody) throws JSONException {
    JSONArray jsonArray = new JSONArray(responseBody);

    for (int j = 0; j < jsonArray.length(); j++) {
      JSONObject jsonObject = new JSONObject(jsonArray.getString(j));
      AppEntity appInfo = new AppEntity();
      if (!jsonObject.isNull("AppId"))
        appInfo.setAppId(jsonObject.getLong("AppId"));
      if (!jsonObject.isNull("Icon")) appInfo.setIcon(jsonObject.getString("Icon"));
      if (!jsonObject.isNull("Title")) appInfo.setTitle(jsonObject.getString("Title"));
      // The Version key feeds the subtitle, not the version, which comes from VersionName below.
      // optString yields an empty string when the key is absent, so the subtitle is set on every
      // element, unlike the guarded fields.
      appInfo.setSubtitle(jsonObject.optString("Version"));

      if (!jsonObject.isNull("Tag")) appInfo.setTag(jsonObject.getString("Tag"));

      if (!jsonObject.isNull("FileSize"))
        appInfo.setFileSize(jsonObject.getLong("FileSize"));
      if (!jsonObject.isNull("FileLink")) appInfo.setFileLink(jsonObject.getString("FileLink"));
      if (!jsonObject.isNull("SdkVersion"))
        appInfo.setSdkVersion(jsonObject.getInt("SdkVersion"));
      if (!jsonObject.isNull("PackageName"))
        appInfo.setPackageName(jsonObject.getString("PackageName"));
      if (!jsonObject.isNull("VersionName"))
        appInfo.setVersion(jsonObject.getString("VersionName"));
      if (!jsonObject.isNull("VersionCode"))
        appInfo.setVersionCode(jsonObject.getInt("VersionCode"));

      if (!jsonObject.isNull("ClassId")) appInfo.setClassId(jsonObject.getLong("ClassId"));
      if (!jsonObject.isNull("Type")) appInfo.setType(jsonObject.getInt("Type"));

      if (!jsonObject.isNull("CN")) appInfo.setCN(jsonObject.getInt("CN"));
      if (!jsonObject.isNull("FileName")) appInfo.setFileName(jsonObject.getString("FileName"));
      if (!jsonObject.isNull("NetDisk")) appInfo.setNetDisk(jsonObject.getString("NetDisk"));


      appEntityList.add(appInfo);
    }
  }

  public void setAppCount(int appCount) {
    AppCount = appCount;
  }

  public void setAppEntityList(List<AppEntity> appEntityList) {
    this.appEntityList = appEntityList;
  }

  public void setCover(String cover) {
    Cover = cover;
  }

  public void setCpId(long cpId) {
    this.cpId = cpId;
  }

  public void setCpLogo(String cpLogo) {
    this.cpLogo = cpLogo;
  }

  public void setCpName(String cpName) {
    this.cpName = cpName;
  }

  public void setFollowCount(int followCount) {
    FollowCount = followCount;
  }

  public void setIsFollow(boolean isFollow) {
    this.isFollow = isFollow;
  }


  public void setProfile(String profile) {
    Profile = profile;
  }

  public void setReplyCount(int replyCount) {
    ReplyCount = replyCount;
  }

  @Override
  public void parseEntity(String json, int type) throws JSONException {
    // -13 is the type passed by CpListEntity for a single CP info object
    if (type == -13) {
      // Text that StringUtils.isEmpty reports empty is skipped and every field keeps its value;
      // any type other than -13 also does nothing. Key names differ from field names: CpId, Name
      // and Logo feed cpId, cpName and cpLogo, and the follow flag comes from lower-case isFollow.
      if (!StringUtils.isEmpty(json)) {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.isNull("CpId")) cpId = jsonObject.getLong("CpId");
        if (!jsonObject.isNull("Name")) cpName = jsonObject.getString("Name");
        if (!jsonObject.isNull("Logo")) cpLogo = jsonObject.getString("Logo");
        if (!jsonObject.isNull("Cover")) Cover = jsonObject.getString("Cover");
        if (!jsonObject.isNull("Profile")) Profile = jsonObject.getString("Profile");
        if (!jsonObject.isNull("FollowCount")) FollowCount = jsonObject.getInt("FollowCount");
        if (!jsonObject.isNull("AppCount")) AppCount = jsonObject.getInt("AppCount");
        if (!jsonObject.isNull("ReplyCount")) ReplyCount = jsonObject.getInt("ReplyCount");
        if (!jsonObject.isNull("isFollow")) isFollow = jsonObject.getBoolean("isFollow");
      }
    }
  }

}
