/*
 * Shows the saved search keywords for either article or topic search as tappable chips, and lets
 * the user clear them. initViews reads the search type from the arguments, hooks up the clear icon
 * and builds the chips. refreshHistoryViews rebuilds the chips from preferences on every call, and
 * it can be called from outside once the view exists. Tapping a chip hands its keyword to whatever
 * OnHistoryClickListener is set at that moment.
 */
package com.norvinor.website.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.norvinor.website.R
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.widget.CustomView.AutoNewLineLayout
import com.norvinor.website.ui.widget.CustomView.BorderTextView
import com.norvinor.website.ui.widget.CustomView.ColorRelativeLayout
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.ui.activity.BaseFragment

class ArticleHistorySearchFragment : BaseFragment() {
    private var clickListener: OnHistoryClickListener? = null

    /**
     * 0-文章搜索，2--话题搜索
     */
    private var searchType = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_article_history_search
    }

    override fun initViews(view: View) {
        // Missing arguments or a missing key default to article search. For a type other than 0 or
        // 2, no history is shown and the clear icon changes nothing.
        searchType = if (arguments != null) {
            arguments!!.getInt("search_type", 0)
        } else {
            0
        }
        requireView().findViewById<ImageView>(R.id.iv_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (searchType) {
                    // Emptying the stored record makes the following refresh hide the history
                    // section.
                    0 -> AppPreferences.setArticleHistoryRecord("")
                    2 -> AppPreferences.setTopicHistoryRecord("")
                }
                refreshHistoryViews()
            }
        })
        refreshHistoryViews()
    }

    fun getClickListener(): OnHistoryClickListener? {
        return clickListener
    }

    fun setClickListener(listener: OnHistoryClickListener?) {
        clickListener = listener
    }

    /**
     * 加载搜索记录
     */
    private fun loadHistory(): List<String> {
        // The record is one comma-separated string, so "java,kotlin" yields two keywords. An empty
        // record yields an empty list.
        val result = when (searchType) {
            0 -> {
                AppPreferences.getArticleHistoryRecord()
            }
            2 -> {
                AppPreferences.getTopicHistoryRecord()
            }
            else -> {
                ""
            }
        }
        return if (!StringUtils.isEmpty(result)) {
            result.split(",")
        } else {
            ArrayList()
        }
    }

    fun refreshHistoryViews() {
        val history = loadHistory()
        if (history.isEmpty()) {
            requireView().findViewById<ColorRelativeLayout>(R.id.layout_history).visibility =
                View.GONE
        } else {
            requireView().findViewById<ColorRelativeLayout>(R.id.layout_history).visibility =
                View.VISIBLE
            // Old chips are removed first so that repeated refreshes do not duplicate them.
            requireView().findViewById<AutoNewLineLayout>(R.id.autoNewLineLayout).removeAllViews()
            val radius = DensityUtils.dpToPx(context, 2f)
            val paddingHorizontal = DensityUtils.dpToPx(context, 14f)
            val paddingVertical = DensityUtils.dpToPx(context, 6f)
            for (item in history) {
                val view = BorderTextView(context, radius, radius)
                view.text = item
                view.setStateColors(Color.WHITE, Color.WHITE)
                view.textSize = 14f
                view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The listener is read at click time, so a listener set after the chips
                        // were built still receives the keyword.
                        getClickListener()?.onClick(item)
                    }
                })
                requireView().findViewById<AutoNewLineLayout>(R.id.autoNewLineLayout).addView(view)
            }
        }
    }

    interface OnHistoryClickListener {
        fun onClick(keyword: String)
    }
}
