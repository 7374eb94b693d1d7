/*
 * Debug screen that lists every launch-log row in a divided RecyclerView. The rows are read from
 * the database once, in onCreate, and passed to a BaseQuickAdapter that shows each entity's
 * toString. A toast then shows how many rows were loaded.
 */
package com.norvinor.website.test

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.database.AppDataBase
import com.norvinor.website.data.database.launchlogentity.GameLaunchLogEntity
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseWhiteThemeActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GameLaunchTestActivity : BaseWhiteThemeActivity() {


    private lateinit var mAdapter: BaseQuickAdapter<GameLaunchLogEntity, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // Top padding equal to the status bar height keeps the first row from sitting under the
        // status bar.
        findViewById<RecyclerView>(R.id.recyclerView).setPadding(0, statusBarHeight1, 0, 0)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val dividerHeight = resources.getDimension(R.dimen.divider_height)
            private val dividerColor = 0xFFCCCCCC.toInt()
            private val dividerPadding = resources.getDimension(R.dimen.margin_normal)
            // Built lazily, on the first onDrawOver call.
            private val paint: Paint by lazy {
                Paint().apply {
                    color = dividerColor
                    style = Paint.Style.FILL
                }
            }

            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val childCount = parent.childCount
                // Starting at 1 draws a line between visible children only, never above the first
                // one.
                for (i in 1 until childCount) {
                    val child = parent.getChildAt(i)
                    // The divider is centred on the child's top edge. With a height of 2, a child
                    // at top 100 gets a bar from 99 to 101.
                    val dividerTop = child.top - dividerHeight / 2
                    // Both ends are inset by dividerPadding from the child's left and right.
                    c.drawRect(child.left + dividerPadding, dividerTop, child.right - dividerPadding, dividerTop + dividerHeight, paint)
                }
            }
        })

        mAdapter = object : BaseQuickAdapter<GameLaunchLogEntity, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            // Padding, size and colour are set again on every bind because the platform
            // simple_list_item_1 layout does not carry them.
            override fun convert(holder: BaseViewHolder, item: GameLaunchLogEntity?) {
                val view = holder.getView<TextView>(android.R.id.text1)
                if (view != null) {
                    val resources = view.resources
                    val paddingVertical = resources.getDimensionPixelOffset(R.dimen.margin_middle)
                    val paddingHorizontal = resources.getDimensionPixelOffset(R.dimen.margin_normal)
                    view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(R.dimen.font_content_main))
                    view.setTextColor(Color.BLACK)
                    // A null item leaves the text null, so the row is blank.
                    view.text = item?.toString()
                }
            }
        }
        mAdapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        val gameLaunchLogDao = AppDataBase.getDatabase(this).getLaunchLogDao()
        val data = gameLaunchLogDao.getLogsSorted(false)
        mAdapter.setNewData(data)
        // If the DAO returns null, the count in the toast reads as null rather than zero.
        UiHelper.showToast(currentActivity, "数据${data?.size}条")
    }
}
