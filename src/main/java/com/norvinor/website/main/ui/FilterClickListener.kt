/*
 * Handles a tap on one filter option: if the fragment reports the option's key as disabled it
 * shows a toast and stops, otherwise it toggles the key, and any linked key, in the fragment's
 * selectedParams and then has the fragment restyle the tapped view.
 */
package com.norvinor.website.main.ui

import android.view.View
import android.widget.TextView
import com.norvinor.core.widget.FloatLayout
import com.norvinor.website.util.dialog.UiHelper

/**
 * 筛选项点击：切换该筛选条件的选中值，并刷新选项样式。
 */
internal class FilterClickListener(
    private val targetView: TextView,
    private val fragment: ModuleGameListDrawerFragment,
    name: String?,
    private val key: String,
    private val value: String,
    private val linkKey: String,
    private val linkValue: String,
    private val layout: FloatLayout
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.isKeyEnabled(key)) {
            UiHelper.showStyledToast(fragment.activityContext, "该筛选条件在搜索时无效")
            return
        }
        val selected = fragment.selectedViews[key]
        // A tap on the option already recorded as selected for this key writes an empty string,
        // which means no choice. Any other option overwrites the key, so each key holds a single
        // value.
        if (selected != null && selected == targetView) {
            fragment.selectedParams[key] = ""
            if (linkKey.length > 0) {
                fragment.selectedParams[linkKey] = ""
            }
        } else {
            fragment.selectedParams[key] = value
            if (linkKey.length > 0) {
                fragment.selectedParams[linkKey] = linkValue
            }
        }
        fragment.updateViewStyle(targetView)
    }
}
