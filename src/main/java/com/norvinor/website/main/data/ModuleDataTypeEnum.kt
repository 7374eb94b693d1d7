/*
 * Enumerates the kinds of module content, each with a numeric typeId. The typeId values run 1 to
 * 21 in declaration order, so each one equals its ordinal plus one. Only typeId is kept as a
 * property: the name and description arguments go to the constructor but are not stored, so an
 * entry's name is still the constant's identifier.
 */
package com.norvinor.website.main.data

/**
 * 模块数据类型
 */
enum class ModuleDataTypeEnum(var typeId: Int, name: String, description: String) {
    /**
     * 轮播广告
     */
    MODULE_TYPE_CAROUSEL(1,"滚动广告","自动滚动的广告图，支持跳转到多种类型页面"),
    /**
     * 自定义菜单
     */
    MODULE_TYPE_MENU(2,"自定义菜单","自定义菜单带滚动功能点击更多后可以选择"),
    /**
     * 通用游戏列表
     */
    MODULE_TYPE_GENERAL_GAME_SIMPLE_LIST(3,"简版应用列表", "简版应用列表"),
    /**
     * 通用游戏列表
     */
    MODULE_TYPE_GENERAL_GAME_STANDARD_LIST(4,"标准应用列表", "标准应用列表"),
    /**
     * 通用游戏列表
     */
    MODULE_TYPE_GENERAL_GAME_REVIEW_LIST(5,"大图应用列表", "大图应用列表"),
    /**
     * 通用游戏列表
     */
    MODULE_TYPE_GENERAL_GAME_VIDEO_LIST(6,"视频应用列表", "视频应用列表"),
    /**
     * 专题列表
     */
    MODULE_TYPE_COVER_LIST(7,"专题列表点击后进入专题详情页", "专题列表点击后进入专题详情页"),
    /**
     * 通用游戏滚动列表
     */
    MODULE_TYPE_GENERAL_GAME_ROLL_LIST(8,"滚动游戏列表(参考滚动厂商列表)", "滚动游戏列表(参考滚动厂商列表)"),
    /**
     * 厂商游戏滚动列表
     */
    MODULE_TYPE_COMPANY_GAME_ROLL_LIST(9,"滚动厂商游戏", "滚动厂商游戏"),
    /**
     * 通用游戏滚动列表
     */
    MODULE_TYPE_GENERAL_GAME_REVIEW_ROLL_LIST(10,"滚动大图列表", "滚动大图列表(大图上带icon和下载按钮)"),
    /**
     * 玩家评论墙
     */
    MODULE_TYPE_COMMENT_WALL(11,"玩家评论墙", "玩家评论墙"),
    /**
     * 即将开服列表
     */
    MODULE_TYPE_GAME_OPEN_CLOTHING_LIST(12,"即将开服列表", "即将开服列表"),

    MODULE_TYPE_GAME_ROLL_COLORFUL_LIST(13,"滚动跳色列表", "滚动跳色列表"),

    MODULE_TYPE_GAME_SECONDARY_MENU_LIST(14,"带子菜单应用列表", "带子菜单应用列表"),

    MODULE_TYPE_GAME_RANKING_LIST(15,"首页排行榜", "首页排行榜"),

    /**
     * Entries 16 to 19 are the ported-game forms of the standard, simple, review and rolling list
     * kinds, and entry 20 is the standard list for mini games.
     */
    MODULE_TYPE_SIMULATION_GAME_STANDARD_LIST(16,"移植游戏列表", "移植游戏列表"),

    MODULE_TYPE_SIMULATION_GAME_SIMPLE_LIST(17,"移植游戏简版列表", "移植游戏简版列表"),

    MODULE_TYPE_SIMULATION_GAME_REVIEW_LIST(18,"移植游戏大图列表", "移植游戏大图列表"),

    MODULE_TYPE_SIMULATION_GAME_ROLL_LIST(19,"移植游戏滚动大图列表", "移植游戏滚动大图列表(大图上带icon和下载按钮)"),

    MODULE_TYPE_MINI_GAME_STANDARD_LIST(20,"小游戏列表", "小游戏列表"),

    MODULE_TYPE_TOPIC_LIST(21,"帖子展示", "帖子展示");

    companion object{

    }
}
