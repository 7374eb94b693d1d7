/*
 * Represents one user comment as fastjson maps it from the server's JSON, plus a few flags kept on
 * the device. Each field's annotation ties it to a JSON key, and the reference fields also accept
 * alternate keys, so one class reads comments keyed by AppId, ArticleId, BbsTopicId or EmuGameId.
 * getContentSpanned converts the content through UbbDocument into display text on first use and
 * caches it, and setContent drops that cache. parseSuggestionStatus, called after parsing, fills
 * the like and dislike flags from local records.
 */
package com.norvinor.website.data.entity;

import android.content.Context;
import android.support.v4.text.HtmlCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.norvinor.website.data.database.SuggestOrDisagreeHelper;
import com.norvinor.website.data.database.SuggestDao;
import com.alibaba.fastjson.annotation.JSONField;
import com.chinalwb.are.handler.UbbDocument;

import java.io.Serializable;
import java.util.List;

public class CommentEntity extends BaseJsonEntity implements Serializable {

    /**
     * 编号
     */
    @JSONField(name = "CommentId")
    private long commentId;

    /**
     * 评论类型
     */
    @JSONField(name = "TypeId")
    private int typeId;

    /**
     * 发表日期
     */
    @JSONField(name = "PostDate")
    private String postDate = "";

    /**
     * 评论星级
     */
    @JSONField(name = "Star")
    private int stars = 1;

    /**
     * Defaults to an empty string, so a reply without a "Content" key still gives
     * getContentSpanned empty text rather than null.
     */
    @JSONField(name = "Content")
    private String content = "";

    @JSONField(name = "adminReply")
    private String adminReply;

    /**
     * 点赞
     */
    @JSONField(name = "Good")
    private int good;

    /**
     * 踩
     */
    @JSONField(name = "Diss")
    private int diss;

    /**
     * 评论回复剩余数量
     */
    @JSONField(name = "ReplySurplus")
    private int replySurplus;

    /**
     * These three keep their initial values of false, 0 and 0 when the JSON omits their keys.
     */
    @JSONField(name = "isFine")
    private boolean isFine = false;

    @JSONField(name = "replyCount")
    private int replyCount = 0;

    @JSONField(name = "status")
    private int status = 0;

    @JSONField(name = "Explain")
    private String explain;

    /**
     * 用户手机SDK版本
     */
    @JSONField(name = "SdkVersion")
    private int sdkVersion;

    /**
     * 本地数据
     */
    private boolean hasLike;
    /**
     * None of these three has a JSON annotation: hasLike and hasDislike are set by
     * parseSuggestionStatus from local storage, and isCommentOfMine only through setCommentOfMine.
     */
    private boolean hasDislike;
    private boolean isCommentOfMine;

    /**
     * Stays null when the JSON has no "Reply" key, so callers must check it before iterating.
     */
    @JSONField(name = "Reply")
    private List<ReplyEntity> replyList;

    /**
     * 等级
     */
    @JSONField(name = "Level")
    private int level;

    /**
     * 用户所在组
     */
    @JSONField(name = "UserGroup")
    private String userGroup;

    /**
     * 用户手机
     */
    @JSONField(name = "Phone")
    private String phone;

    /**
     * 用户ID
     */
    @JSONField(name = "UserId")
    private Long userId;

    /**
     * 荣誉名称
     */
    @JSONField(name = "HonorName")
    private String honorName;
    /**
     * 荣誉ID
     */
    @JSONField(name = "HonorId")
    private String honorId;
    /**
     * avatar and nickname start as empty strings, so views reading them get "" instead of null
     * when the keys are missing.
     */
    @JSONField(name = "Avatar")
    private String avatar = "";
    /**
     * 用户昵称
     */
    @JSONField(name = "NickName")
    private String nickname = "";
    /**
     * 被评论项的id
     */
    @JSONField(alternateNames = {"ArticleId", "BbsTopicId",
            "EmuGameId"}, name = "AppId")
    private long referenceId;
    /**
     * 被评论项的介绍/标题
     */
    @JSONField(alternateNames = {"ArticleTitle", "BbsTopicTitle",
            "EmuGameTitle"}, name = "AppName")
    private String referenceName;
    /**
     * 被评论项的应用图标
     */
    @JSONField(alternateNames = {"ArticleCover", "BbsSessionIcon",
            "EmuGameIcon"}, name = "AppIcon")
    private String referenceIcon;
    /**
     * 被评论项的版本号
     */
    @JSONField(name = "AppVersion")
    private String referenceVersion = "";

    @JSONField(name = "Floor")
    private String floor;

    @JSONField(name = "RoleIcon")
    private String roleIcon;

    /**
     * Kept as the single string found under "Img"; this class does not split it into separate
     * paths.
     */
    @JSONField(name = "Img")
    private String imagePaths;

    /**
     * Transient, so Java serialization skips it; after deserialization it is null and the next
     * getContentSpanned call rebuilds it from content.
     */
    private transient Spanned contentSpanned;

    public String getAdminReply() {
        return adminReply;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    /**
     * Builds the text only on the first call after construction, deserialization or setContent;
     * later calls return the cached object and ignore the context passed in.
     */
    public Spanned getContentSpanned(Context context) {
        if (contentSpanned == null) {
            // Null or empty content becomes an empty SpannableString without creating a
            // UbbDocument.
            if (TextUtils.isEmpty(content)) {
                contentSpanned = new SpannableString("");
            } else {
                // UbbDocument turns content into an HTML string, which HtmlCompat parses in legacy
                // mode into styled text.
                UbbDocument document = new UbbDocument(context, content, true);
                contentSpanned = HtmlCompat.fromHtml(document.getHtml(), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
        }
        return contentSpanned;
    }

    public int getDiss() {
        return diss;
    }

    public String getExplain() {
        return explain;
    }

    public String getFloor() {
        return floor;
    }

    public int getGood() {
        return good;
    }

    public String getHonorId() {
        return honorId;
    }

    public String getHonorName() {
        return honorName;
    }

    public String getImagePaths() {
        return imagePaths;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getReferenceIcon() {
        return referenceIcon;
    }

    /**
     * Filled from whichever of AppId, ArticleId, BbsTopicId or EmuGameId appeared in the JSON; it
     * stays 0 if none did.
     */
    public long getReferenceId() {
        return referenceId;
    }

    /**
     * Filled from AppName, ArticleTitle, BbsTopicTitle or EmuGameTitle, and null if none appeared.
     */
    public String getReferenceName() {
        return referenceName;
    }

    /**
     * Only "AppVersion" maps here, so comments read through the other reference keys keep the
     * initial empty string.
     */
    public String getReferenceVersion() {
        return referenceVersion;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public List<ReplyEntity> getReplyList() {
        return replyList;
    }

    public int getReplySurplus() {
        return replySurplus;
    }

    public String getRoleIcon() {
        return roleIcon;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Starts at 1, so a reply with no "Star" key reads as one star rather than zero.
     */
    public int getStars() {
        return stars;
    }

    public int getStatus() {
        return status;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getUserGroup() {
        return userGroup;
    }

    /**
     * Boxed, so this returns null when the JSON had no "UserId" and setUserId was never called;
     * unboxing that into a long throws NullPointerException.
     */
    public Long getUserId() {
        return userId;
    }

    public boolean isCommentOfMine() {
        return isCommentOfMine;
    }

    public boolean isFine() {
        return isFine;
    }

    public boolean isHasDislike() {
        return hasDislike;
    }

    /**
     * false until parseSuggestionStatus or setHasLike runs, because parsing the JSON does not set
     * it.
     */
    public boolean isHasLike() {
        return hasLike;
    }

    /**
     * Both lookups are keyed by commentId with the same argument 2, so commentId must already be
     * set; on an unset comment they look up id 0.
     */
    public void parseSuggestionStatus(Context context) {
        setHasLike(SuggestDao.hasSuggestion(context, commentId, 2));
        setHasDislike(SuggestOrDisagreeHelper.isRecorded(context, commentId, 2));
    }

    public void setAdminReply(String adminReply) {
        this.adminReply = adminReply;
    }

    public void setAvatar(String pAvatar) {
        avatar = pAvatar;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setCommentOfMine(boolean commentOfMine) {
        isCommentOfMine = commentOfMine;
    }

    public void setContent(String pContent) {
        content = pContent;
        // Dropping the cached text makes the next getContentSpanned call rebuild it from the new
        // content instead of showing the old one.
        contentSpanned = null;
    }

    public void setDiss(int pDiss) {
        diss = pDiss;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setFine(boolean fine) {
        isFine = fine;
    }

    public void setFloor(String pFloor) {
        this.floor = pFloor;
    }

    public void setGood(int pGood) {
        good = pGood;
    }

    public void setHasDislike(boolean hasDislike) {
        this.hasDislike = hasDislike;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }

    public void setHonorId(String honorId) {
        this.honorId = honorId;
    }

    public void setHonorName(String honorName) {
        this.honorName = honorName;
    }

    public void setImagePaths(String pImagePaths) {
        this.imagePaths = pImagePaths;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String pNickname) {
        nickname = pNickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostDate(String pPostDate) {
        postDate = pPostDate;
    }

    public void setReferenceIcon(String referenceIcon) {
        this.referenceIcon = referenceIcon;
    }

    public void setReferenceId(long pReferenceId) {
        referenceId = pReferenceId;
    }

    public void setReferenceName(String referenceName) {
        this.referenceName = referenceName;
    }

    public void setReferenceVersion(String referenceVersion) {
        this.referenceVersion = referenceVersion;
    }

    public void setReplyCount(int pReplyCount) {
        replyCount = pReplyCount;
    }

    public void setReplyList(List<ReplyEntity> replyList) {
        this.replyList = replyList;
    }

    public void setReplySurplus(int replySurplus) {
        this.replySurplus = replySurplus;
    }

    public void setRoleIcon(String roleIcon) {
        this.roleIcon = roleIcon;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setStars(int pStars) {
        stars = pStars;
    }

    public void setStatus(int pStatus) {
        status = pStatus;
    }

    public void setTypeId(int pTypeId) {
        typeId = pTypeId;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Lists every field except the cached contentSpanned; string fields are wrapped in single
     * quotes and nulls print as null.
     */
    @Override
    public String toString() {
        return "CommentEntity{" +
                "commentId=" + commentId +
                ", typeId=" + typeId +
                ", postDate='" + postDate + '\'' +
                ", stars=" + stars +
                ", content='" + content + '\'' +
                ", adminReply='" + adminReply + '\'' +
                ", good=" + good +
                ", diss=" + diss +
                ", replySurplus=" + replySurplus +
                ", isFine=" + isFine +
                ", replyCount=" + replyCount +
                ", status=" + status +
                ", explain='" + explain + '\'' +
                ", sdkVersion=" + sdkVersion +
                ", hasLike=" + hasLike +
                ", hasDislike=" + hasDislike +
                ", isCommentOfMine=" + isCommentOfMine +
                ", replyList=" + replyList +
                ", level=" + level +
                ", userGroup='" + userGroup + '\'' +
                ", phone='" + phone + '\'' +
                ", userId=" + userId +
                ", honorName='" + honorName + '\'' +
                ", honorId='" + honorId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", referenceId=" + referenceId +
                ", referenceName='" + referenceName + '\'' +
                ", referenceIcon='" + referenceIcon + '\'' +
                ", referenceVersion='" + referenceVersion + '\'' +
                ", floor='" + floor + '\'' +
                ", roleIcon='" + roleIcon + '\'' +
                ", imagePaths='" + imagePaths + '\'' +
                '}';
    }
}
