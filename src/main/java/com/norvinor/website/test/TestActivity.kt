/*
 * Entry screen for the test activities. Each title in a plain text list opens the activity stored
 * at the same index in a parallel class list.
 */
package com.norvinor.website.test

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.util.ui.activity.BaseWhiteThemeActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TestActivity : BaseWhiteThemeActivity() {
    companion object {
        /**
         * Must stay in the same order and have the same length as activityClasses, because a
         * tapped title's position indexes that list.
         */
        private val titles = arrayListOf("UBB解析", "最近游戏")
        private val activityClasses = arrayListOf<Class<out Activity>>(
            UBBParseTestActivity::class.java,
            GameLaunchTestActivity::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        findViewById<RecyclerView>(R.id.recyclerView).setPadding(0, statusBarHeight1, 0, 0)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The adapter reads titles directly, so the rows appear in list order.
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, titles) {
            override fun convert(holder: BaseViewHolder, item: String?) {
                val view = holder.getView<TextView>(android.R.id.text1)
                if (view != null) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(R.dimen.font_content_main))
                    view.setTextColor(Color.BLACK)
                    view.text = item
                }
            }
        }
        // The clicked position maps straight to a class. An extra title without a matching class
        // would throw an out-of-bounds error on tap.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(currentActivity, activityClasses[position]))
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
