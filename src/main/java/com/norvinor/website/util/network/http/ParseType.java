/*
 * Pairs each parse type with a numeric entity type and a JSON key name, both read back through
 * getters.
 */
package com.norvinor.website.util.network.http;

//解析类型
public enum ParseType {

    PARSE_NORMAL_STRING_DATA_TYPE(-10, ""),
    PARSE_COMPANY_GAME_INFO_TYPE_14(-14, "CpGame"),
    PARSE_COMPANY_INFO_TYPE(-13, "CpInfo"), // 游戏相关公司
    PARSE_GOLD_ONLINE_GAME_INFO_TYPE_12(-12, "GoldOlGame"),
    PARSE_COMPANY_GAME_INFO_TYPE_11(-11, ""),
    PARSE_AD_DATA_TYPE(0, "AdData"), // 广告数据
    PARSE_RECOMMEND_GAME_INFO_TYPE(1, "recommendGame"), // 推荐游戏信息
    PARSE_NEW_GAME_TYPE(2, "newGame"),
    PARSE_GOLD_ONLINE_GAME_INFO_TYPE_3(3, "goldOlGame"),
    PARSE_LARGE_GAME_INFO_TYPE(4, "bigGame"),
    PARSE_SPEED_GAME_INFO_TYPE(5, "speedGame"),
    PARSE_USER_INFO_TYPE(6, "UserInfo"), // 用户信息
    PARSE_COMMENT_INFO_TYPE(7, "Comment"),  // 评论信息
    PARSE_GAME_INFO_TYPE(8, "appInfo"), // 应用信息
    PARSE_DEMAND_GAME_INFO_TYPE(9, "ReplyData"), // 需求信息
    /**
     * Entity types are not unique: 9 and 16 each appear twice, under differently spelled key
     * names.
     */
    PARSE_DEMAND_GAME_INFO_TYPE_1(9, "ReplayData"), // 需求信息
    PARSE_NOTIFICATION_INFO_TYPE(10, "Notice"), // 消息中心信息
    PARSE_ARTICLE_INFO_TYPE(15, "articleInfo"), // 文章信息
    PARSE_TOPIC_INFO_TYPE(16, "topicInfo"), // 话题信息
    PARSE_TOPIC_INFO_TYPE_2(16, "TopicInfo"), // 话题信息

    PARSE_EMU_GAME_INFO_TYPE(20, "emuInfo"), // 模拟器游戏信息
    ;

    /**
     * Numeric code for the entity. Codes are negative for some types and start at 0 for the
     * others.
     */
    private int entityType;
    /**
     * Key name looked up in the response. It is an empty string for PARSE_NORMAL_STRING_DATA_TYPE
     * and PARSE_COMPANY_GAME_INFO_TYPE_11.
     */
    private String keyName;

    ParseType(int entityType, String keyName) {
        this.entityType = entityType;
        this.keyName = keyName;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getKeyName() {
        return keyName;
    }
}
