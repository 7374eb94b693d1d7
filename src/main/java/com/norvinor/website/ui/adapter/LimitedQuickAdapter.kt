/*
 * Base for adapters that can cap how many rows they show; subclasses report their real data size
 * through getDataCount, and setLimit plus expanded decide how much of it is displayed.
 */
package com.norvinor.website.ui.adapter

import android.support.v7.widget.RecyclerView

/**
 * 限制显示数量的Adapter基类
 */
abstract class LimitedQuickAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //是否启用限制
    private var limitEnabled: Boolean = false
    //显示数量
    private var limit: Int = 6

    /**
     * 展开状态
     */
    var expanded: Boolean = false

    //无数据时显示占位项
    private var emptyPlaceholder: Boolean = false

    /**
     * 设置限制
     * @param limitEnabled 是否启用限制
     * @param limit 显示数量
     */
    fun setLimit(limitEnabled: Boolean, limit: Int) {
        this.limitEnabled = limitEnabled
        this.limit = limit
    }

    abstract fun getDataCount(): Int

    /**
     * With limit 6: 10 items show 6 while collapsed and 10 once expanded or with the limit
     * disabled; 4 items show 4. With the placeholder flag on, 0 items yield one row.
     */
    override fun getItemCount(): Int {
        val current = getDataCount()
        if (emptyPlaceholder && current == 0) return 1
        return if (!limitEnabled || expanded || current <= limit) {
            current
        } else {
            limit
        }
    }
}
