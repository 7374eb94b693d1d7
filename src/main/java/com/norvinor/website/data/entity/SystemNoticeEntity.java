/*
 * Holds one system notice parsed from a JSON object string. parseEntity copies each present,
 * non-null key into its field and leaves the rest at their defaults. So when the server omits a
 * key, its string field stays null, isForce stays false and the counts stay zero; beyond parsing
 * the class has only plain accessors.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统公告类
 */
public class SystemNoticeEntity extends BaseEntity implements Serializable {

    /**
     * 公告标题
     */
    private String Title;
    /**
     * 公告内容
     */
    private String Content;
    /**
     * 公告发布时间
     */
    private String postTime;
    /**
     * 图片地址
     */
    private String Cover;
    /**
     * 跳转地址
     */
    private String JumpUrl;
    /**
     * 是否强制显示
     */
    private boolean isForce;
    /**
     * 显示次数
     */
    private int displaySum;
    /**
     * 发布时间
     */
    private String ReleaseTime;
    /**
     * 结束时间
     */
    private String EndTime;

    /**
     * Filled from the "NoticeId" key as a long; 0 when absent.
     */
    private long mNoticeId;

    /**
     * 按钮文字
     */
    private String ButtonText;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public String getJumpUrl() {
        return JumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        JumpUrl = jumpUrl;
    }


    public int getDisplaySum() {
        return displaySum;
    }

    public void setDisplaySum(int displaySum) {
        this.displaySum = displaySum;
    }

    public String getReleaseTime() {
        return ReleaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        ReleaseTime = releaseTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        ButtonText = buttonText;
    }

    /**
     * Overrides the base class's force flag accessors so they read and write this entity's isForce
     * field.
     */
    @Override
    public boolean isForce() {
        return isForce;
    }

    @Override
    public void setForce(boolean force) {
        isForce = force;
    }

    public long getmNoticeId() {
        return mNoticeId;
    }

    public void setmNoticeId(long mNoticeId) {
        this.mNoticeId = mNoticeId;
    }

    /**
     * Key lookups are case-sensitive and this method mixes cases: releaseTime, endTime, jumpUrl,
     * isForce, displaySum and postTime are lower camel case, while Title, Content, Cover, NoticeId
     * and ButtonText start upper case, so a key renamed on the server leaves its field unset
     * without any error.
     */
    @Override
    public void parseEntity(String content) throws JSONException {
        JSONObject object = new JSONObject(content);
        if (!object.isNull("releaseTime"))
            ReleaseTime = object.getString("releaseTime");
        if (!object.isNull("endTime"))
            EndTime = object.getString("endTime");
        if (!object.isNull("Title"))
            Title = object.getString("Title");
        if (!object.isNull("Content"))
            Content = object.getString("Content");
        if (!object.isNull("jumpUrl"))
            JumpUrl = object.getString("jumpUrl");
        // getBoolean accepts a JSON boolean or the strings "true" or "false"; any other value
        // throws JSONException, and the keys after this one are then not read.
        if (!object.isNull("isForce"))
            isForce = object.getBoolean("isForce");
        // Read as an int; getInt truncates a fractional number, while non-numeric text throws.
        if (!object.isNull("displaySum"))
            displaySum = object.getInt("displaySum");

        if (!object.isNull("postTime"))
            postTime = object.getString("postTime");

        if (!object.isNull("Cover"))
            Cover = object.getString("Cover");

        if (!object.isNull("NoticeId"))
            mNoticeId = object.getLong("NoticeId");

        if (!object.isNull("ButtonText"))
            ButtonText = object.getString("ButtonText");
    }
}
