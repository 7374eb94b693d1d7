/*
 * Holds one reward record for a topic and has no parsing code of its own: each field carries a
 * fastjson @JSONField name that maps an upper-case JSON key such as "Avatar" or "Amount" onto the
 * lower-case field, so fastjson can fill it through the implicit no-argument constructor and the
 * setters.
 */
package com.norvinor.website.data.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TopicRewardRecordEntity implements Serializable {
    @JSONField(name = "Avatar")
    private String avatar;
    @JSONField(name = "UserId")
    private String userId;
    @JSONField(name = "Nickname")
    private String nickname;
    @JSONField(name = "Explain")
    private String explain;
    @JSONField(name = "PostDate")
    private String postDate;
    @JSONField(name = "HonorName")
    private String honorName;
    /**
     * Amount is kept as a String, so any number formatting or arithmetic is up to the reader.
     */
    @JSONField(name = "Amount")
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExplain() {
        return explain;
    }

    public String getHonorName() {
        return honorName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setHonorName(String honorName) {
        this.honorName = honorName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
