/*
 * Carries one moderator operation record as six strings that fastjson fills from JSON and writes
 * back to it. Each @JSONField name is the JSON key for its field. The getters and setters pass
 * values through unchanged, so a field stays null until something assigns it.
 */
package com.norvinor.website.data.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ModeratorOperationLogEntity {
    @JSONField(name = "AdminNickname")
    private String adminNickname;
    @JSONField(name = "UserId")
    private String userId;
    @JSONField(name = "Nickname")
    private String nickname;
    @JSONField(name = "TypeId")
    private String typeId;// 操作类型
    /**
     * PostDate is kept as the raw JSON string; nothing here parses it or checks its format.
     */
    @JSONField(name = "PostDate")
    private String postDate;
    @JSONField(name = "Content")
    private String content;

    public String getAdminNickname() {
        return adminNickname;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAdminNickname(String adminNickname) {
        this.adminNickname = adminNickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each field is printed inside single quotes, and an unset field prints as 'null' because
     * string concatenation turns a null reference into that text.
     */
    @Override
    public String toString() {
        return "ModeratorOperationLogEntity{" +
                "adminNickname='" + adminNickname + '\'' +
                ", userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", typeId='" + typeId + '\'' +
                ", postDate='" + postDate + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
