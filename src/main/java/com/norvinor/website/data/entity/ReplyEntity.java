/*
 * Holds one reply as mapped by fastjson from the JSON keys named in the JSONField annotations,
 * with most string fields defaulting to empty strings rather than null. Content may arrive under
 * either Content or vContent. The rendered form of the content is derived lazily from the raw text
 * and kept in a transient cache that setContent invalidates, so other setters never affect it.
 */
package com.norvinor.website.data.entity;

import android.content.Context;
import android.support.v4.text.HtmlCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.chinalwb.are.handler.UbbDocument;

import java.io.Serializable;

public class ReplyEntity extends BaseJsonEntity implements Serializable {

    /**
     * Empty-string defaults let callers test these with isEmpty without a null check, unless a
     * setter or the JSON explicitly supplies null.
     */
    @JSONField(name = "Avatar")
    private String avatar = "";// 评论用户头像
    @JSONField(name = "NickName")
    private String nickname = "";// 评论用户昵称
    @JSONField(name = "PostDate")
    private String postDate = "";// 评论时间

    /**
     * alternateNames lets fastjson fill this field from a vContent key as well as from Content.
     */
    @JSONField(name = "Content", alternateNames = "vContent")
    private String content = "";// 评论内容
    /**
     * Transient, so Java serialisation drops it and the next getContentSpanned call rebuilds it
     * from content.
     */
    private transient Spanned contentSpanned;// 评论内容
    @JSONField(name = "UserId")
    private String userId = "";
    /**
     * Kept as a string id, empty by default, so a missing key reads as an empty string rather than
     * null.
     */
    @JSONField(name = "ReplyId")
    private String replyId = "";//回复的Id
    /**
     * A boxed Long with no default, so it stays null when the key is missing, unlike the string
     * fields that default to empty.
     */
    @JSONField(name = "toUserId")
    private Long toUserId;// 回复用户id
    @JSONField(name = "Phone")
    private String phone = "";// 用户手机号码
    @JSONField(name = "toNickName")
    private String toNickname = "";// 回复用户名
    @JSONField(name = "EncryptUserId")
    private String encryptUserId = "";
    /**
     * Level defaults to 0, while userGroup and roleIcon have no default and stay null when absent
     * from the JSON.
     */
    @JSONField(name = "Level")
    private int level;
    @JSONField(name = "UserGroup")
    private String userGroup;
    @JSONField(name = "HonorId")
    private String honorId = "";
    @JSONField(name = "HonorName")
    private String honorName = "";
    @JSONField(name = "RoleIcon")
    private String roleIcon;


    public String getAvatar() {
        return avatar;
    }

    /**
     * Built once and reused whatever context is passed later. Only setContent clears it, and it is not
     * kept through serialization. Empty or
     * null content yields an empty span without calling the converter.
     */
    public Spanned getContentSpanned(Context context) {
        if (contentSpanned == null) {
            if (TextUtils.isEmpty(content)) {
                contentSpanned = new SpannableString("");
            } else {
                contentSpanned = HtmlCompat.fromHtml(new UbbDocument(context, content, true).getHtml(), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
        }
        return contentSpanned;
    }

    public String getEncryptUserId() {
        return encryptUserId;
    }

    public String getHonorId() {
        return honorId;
    }

    public String getHonorName() {
        return honorName;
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

    public String getReplyId() {
        return replyId;
    }

    public String getRoleIcon() {
        return roleIcon;
    }

    public String getToNickname() {
        return toNickname;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Clearing the cache here keeps getContentSpanned in step with the text; without it a reply
     * whose content changed would keep returning the old span.
     */
    public void setContent(String content) {
        this.content = content;
        contentSpanned = null;
    }

    public void setEncryptUserId(String encryptUserId) {
        this.encryptUserId = encryptUserId;
    }

    public void setHonorId(String honorId) {
        this.honorId = honorId;
    }

    public void setHonorName(String honorName) {
        this.honorName = honorName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setRoleIcon(String roleIcon) {
        this.roleIcon = roleIcon;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lists every mapped field, including phone, but leaves out the cached span.
     */
    @Override
    public String toString() {
        return "ReplyEntity{" +
                "avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", postDate='" + postDate + '\'' +
                ", content='" + content + '\'' +
                ", userId='" + userId + '\'' +
                ", replyId='" + replyId + '\'' +
                ", toUserId=" + toUserId +
                ", phone='" + phone + '\'' +
                ", toNickname='" + toNickname + '\'' +
                ", encryptUserId='" + encryptUserId + '\'' +
                ", level=" + level +
                ", userGroup='" + userGroup + '\'' +
                ", honorId='" + honorId + '\'' +
                ", honorName='" + honorName + '\'' +
                ", roleIcon='" + roleIcon + '\'' +
                '}';
    }
}
