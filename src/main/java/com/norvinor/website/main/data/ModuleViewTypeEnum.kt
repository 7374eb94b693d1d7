/*
 * Defines the item view kinds for module rows, each bound to a layout resource; the adapter uses
 * each entry's ordinal as its RecyclerView view type. Several kinds share item_carousel, and
 * reviews and video share item_reviews_game, so a layout alone does not identify the kind.
 */
package com.norvinor.website.main.data

import android.support.annotation.LayoutRes
import com.norvinor.website.R

/**
 * 模块视图类型
 */
enum class ModuleViewTypeEnum(@LayoutRes var layoutResId: Int) {
    /**
     * 滚动广告视图
     */
    MODULE_CAROUSEL_VIEW_TYPE(R.layout.item_carousel),
    /**
     * 自定义菜单视图
     */
    MODULE_MENU_VIEW_TYPE(R.layout.item_carousel),
    /**
     * 标准游戏视图
     */
    MODULE_STANDARD_VIEW_TYPE(R.layout.item_standard_game),
    /**
     * 评测游戏视图
     */
    MODULE_REVIEWS_VIEW_TYPE(R.layout.item_reviews_game),
    /**
     * 视频游戏视图
     */
    MODULE_VIDEO_VIEW_TYPE(R.layout.item_reviews_game),
    /**
     * 专题列表视图
     */
    MODULE_COVER_VIEW_TYPE(R.layout.item_carousel),
    /**
     * 滚动游戏视图
     */
    MODULE_ROLL_SIMPLE_VIEW_TYPE(R.layout.item_carousel),
    /**
     * 标准滚动游戏视图
     */
    MODULE_ROLL_STANDARD_VIEW_TYPE(R.layout.item_carousel),
    /**
     * 大图滚动游戏视图
     */
    MODULE_ROLL_REVIEWS_VIEW_TYPE(R.layout.item_carousel),
    /**
     * 带色彩的滚动游戏视图
     */
    MODULE_ROLL_COLORFUL_VIEW_TYPE(R.layout.item_carousel),

    /**
     * Adding new kinds after this entry leaves the existing ordinals, and so the existing view
     * types, unchanged.
     */
    MODULE_ROLL_COMMENT_VIEW_TYPE(R.layout.item_carousel);

    companion object {
        /**
         * 获取视图模版枚举
         * @param ordinal 序号
         * @return 视图模版枚举
         */
        fun fromOrdinal(ordinal: Int): ModuleViewTypeEnum?{
            // Ordinals run from 0 to 10, so any value outside that range, such as the adapter's
            // -255, returns null.
            ModuleViewTypeEnum.values().forEach {
                if(it.ordinal == ordinal)return it
            }
            return null
        }
    }
}
