/*
 * Lists the moderator actions, each with a numeric code and a display label. getValue finds the
 * constant for a code by checking them one by one in declaration order. getDefaultPermission gives
 * the default set of codes as text separated by pipes.
 */
package com.norvinor.website.data.entity;

public enum ModeratorAuthorityType {

    AUTHORITY_TOPIC_DELETE(1, "删除帖子"),
    AUTHORITY_TOPIC_ESSENTIAL_ON(2, "设为精华帖"),
    AUTHORITY_TOPIC_ESSENTIAL_OFF(3, "取消精华"),
    AUTHORITY_TOPIC_TOP_ON(4, "置顶该帖"),
    AUTHORITY_TOPIC_TOP_OFF(5, "取消置顶"),
    AUTHORITY_RULE_EDIT(6, "修改版规"),
    AUTHORITY_TOPIC_MOVE(7, "移动帖子版区"),
    AUTHORITY_COMMENT_DELETE(8, "删除评论"),
    AUTHORITY_REPLY_DELETE(9, "删除回复"),
    AUTHORITY_TOPIC_CLOSE(10, "关闭/开启回帖"),
    AUTHORITY_POST_FORBIDDEN(20, "禁止发帖"),
    AUTHORITY_POST_PERMIT(21, "解封发帖"),
    AUTHORITY_TALK_FORBIDDEN(22, "禁止发言"),
    AUTHORITY_TALK_PERMIT(23, "解封发言");

    private int code;
    private String text;

    ModeratorAuthorityType(int code, String text) {
        this.code = code;
        this.text = text;
    }
    /**
     * Returns null for a code that matches no constant, for example 11, so callers must check
     * before using the result.
     */
    public static ModeratorAuthorityType getValue(int i){
        for(ModeratorAuthorityType type:ModeratorAuthorityType.values()){
            if(type.getCode()==i){
                return type;
            }
        }
        return null;
    }

    /**
     * Lists the codes 20 to 23, the forbid and permit actions for posting and talking, each
     * followed by a pipe, including after the last one.
     */
    public static String getDefaultPermission(){
        return "20|21|22|23|";
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * Enum constants are single shared instances, so this setter changes the code for every user
     * of the constant, and getValue then matches by the new code.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }
}
