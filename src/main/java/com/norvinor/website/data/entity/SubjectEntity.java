/*
 * Holds one subject record whose server fields are filled by parseEntity from a JSON object
 * string, while the local id, checked flag, history time and local app list are set only through
 * setters. A key that is missing or JSON null leaves its field unchanged. So the string fields
 * that start as "" stay non-null after parsing, while Icon, which parseEntity never reads, stays
 * null until setIcon is called.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectEntity extends BaseEntity implements Serializable {


    /**
     * 专题ID
     */
    private long AlbumId;
    /**
     * 所属应用数
     */
    private int AppCount;
    /**
     * 页面预览图
     */
    private String Cover = "";
    /**
     * 标题
     */
    private String Title = "";
    /**
     * 内容描述
     */
    private String Content = "";
    /**
     * 图标
     */
    private String Icon;
    /**
     * 专题状态
     */
    private String SubjectStatus = "";

    /**
     * 关注数
     */
    private int mFollowCount = 0;

    /**
     * Hit count, read from the "Hits" key; stays 0 when that key is absent.
     */
    private int Hits = 0;

    /**
     * 专题样式0普通,1大图,2视频
     */
    private int Style;

    /**
     * LocalId, mChecked, historyTime and LocalSubjectApps are never touched by parseEntity; they
     * hold only what callers set.
     */
    private int LocalId;

    private String StyleStr;

    private boolean mChecked;

    private long historyTime;

    /**
     * Starts as an empty list, so the getter returns a non-null list unless setLocalSubjectApps is
     * given null; the getter hands out the stored list itself, so changes made through it change
     * this entity.
     */
    private List<AppEntity> LocalSubjectApps = new ArrayList<>();

    private static final long serialVersionUID = 1L;

    public SubjectEntity() {
    }

    public long getAlbumId() {
        return AlbumId;
    }

    public void setAlbumId(long albumId) {
        AlbumId = albumId;
    }

    public int getAppCount() {
        return AppCount;
    }

    public void setAppCount(int appCount) {
        AppCount = appCount;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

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

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    /**
     * Backed by SubjectStatus, which parseEntity fills from the JSON key "Status", not
     * "SubjectStatus".
     */
    @Override
    public String getSubjectStatus() {
        return SubjectStatus;
    }

    @Override
    public void setSubjectStatus(String subjectStatus) {
        SubjectStatus = subjectStatus;
    }

    @Override
    public int getFollowCount() {
        return mFollowCount;
    }

    @Override
    public void setFollowCount(int followCount) {
        mFollowCount = followCount;
    }

    public int getHits() {
        return Hits;
    }

    public void setHits(int hits) {
        Hits = hits;
    }

    @Override
    public int getStyle() {
        return Style;
    }

    @Override
    public void setStyle(int style) {
        Style = style;
    }

    public int getLocalId() {
        return LocalId;
    }

    public void setLocalId(int localId) {
        LocalId = localId;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public long getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public List<AppEntity> getLocalSubjectApps() {
        return LocalSubjectApps;
    }

    public void setLocalSubjectApps(List<AppEntity> localSubjectApps) {
        LocalSubjectApps = localSubjectApps;
    }

    /**
     * Maps Style to a display label on each call: 0, 1 and 2 get their own labels, and any other
     * value, for example a Style of 3, falls to the default label.
     */
    public String getStyleStr() {
        switch (Style) {
            case 0:
                return "标准专题";
            case 1:
                return "大图专题";
            case 2:
                return "视频专题";
            default:
                return "专题错误";
        }
    }

    /**
     * Parses content as one JSON object; malformed text or a value of the wrong type, such as
     * non-numeric text under "AppCount", throws JSONException, and fields assigned before the
     * failing key keep their new values.
     */
    @Override
    public void parseEntity(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        //专题ID
        if (!jsonObject.isNull("AlbumId"))
            AlbumId = jsonObject.getLong("AlbumId");

        //专题标题
        if (!jsonObject.isNull("Title"))
            Title = jsonObject.getString("Title");

        //页面预览图
        if (!jsonObject.isNull("Cover"))
            Cover = jsonObject.getString("Cover");

        //所属应用数
        if (!jsonObject.isNull("AppCount"))
            AppCount = jsonObject.getInt("AppCount");

        //专题状态
        if (!jsonObject.isNull("Status"))
            SubjectStatus = jsonObject.getString("Status");

        //内容描述
        if (!jsonObject.isNull("Content"))
            Content = jsonObject.getString("Content");

        //关注数
        if (!jsonObject.isNull("FollowCount"))
            mFollowCount = jsonObject.getInt("FollowCount");

        if (!jsonObject.isNull("Hits"))
            Hits = jsonObject.getInt("Hits");

        //专题样式
        if (!jsonObject.isNull("Style"))
            Style = jsonObject.getInt("Style");
    }

}
