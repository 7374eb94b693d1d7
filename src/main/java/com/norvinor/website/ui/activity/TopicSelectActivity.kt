/*
 * Shows a paged list of forum topics and hands the topic the user taps back to the caller through
 * setResult under "result_data". The "select_type" extra picks the mode: 0 adds a search box and
 * an All/session filter, and loads either search results or the topic list, optionally limited to
 * one session; any other value loads the topics for the device identifier under a fixed title.
 * loadTopics reads the shared mutable fields page, filterType and keyword, so every trigger
 * (refresh, search, clear, filter tap) resets page to 1 before calling it, while load-more raises
 * page and a failed load lowers it again. Each response fills the adapter and sets the swipe
 * layout's page status. A touch outside the focused EditText hides the keyboard.
 */
package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.util.JsonUtil
import com.norvinor.core.titlebar.TitleBar
import com.norvinor.core.widget.SwipeRefreshPagerLayout.PageStatus
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseBodyEntity
import com.norvinor.website.data.entity.TopicListEntity.TopicEntity
import com.norvinor.website.http.ListCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.SearchResultTopicListAdapter
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseWhiteThemeActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chinalwb.are.model.TopicItem
import com.lzy.okgo.request.PostRequest
import kotlinx.android.synthetic.main.activity_topic_select.*

class TopicSelectActivity : BaseWhiteThemeActivity() {

    // Read once from the launch intent and 0 when the extra is absent, so any non-zero value takes
    // the followed-topics path in onCreate, loadTopics, updateTypeFilter and
    // updateRecyclerPadding.
    private val mSelectType: Int by lazy { intent.getIntExtra("select_type", 0) } // 0 does from session,1 does from selected
    // Only launchForSession sets this; it is sent as SessionId only while filterType is 1.
    private val mSessionId: Int by lazy { intent.getIntExtra("session_id", 0) }
    private val mSessionName: String by lazy { intent.getStringExtra("session_name") ?: "" }
    // 1-based number of the page being requested; 1 means the list is replaced rather than
    // appended.
    private var page = 1
    // 0 sends SessionId 0 (all sessions), 1 sends mSessionId; only the two filter tabs change it.
    private var filterType = 0
    // Null or empty means no search; a non-empty value in mode 0 switches loadTopics to the search
    // endpoint.
    private var keyword: CharSequence? = null
    private val mTopicListAdapter: SearchResultTopicListAdapter by lazy { SearchResultTopicListAdapter() }
    private val mTagRadius: Float by lazy { resources.getDimension(R.dimen.subtag_radius3) }

    companion object {

        /**
         * Opens mode 1; the tapped topic comes back to the caller's onActivityResult for
         * requestCode.
         */
        fun launchSelect(context: FragmentActivity, requestCode: Int) {
            val intent =
                Intent(context, TopicSelectActivity::class.java).apply {
                    putExtra("select_type", 1)
                }
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens mode 0, with sessionName used as the label of the session filter tab.
         */
        fun launchForSession(
            context: FragmentActivity, requestCode: Int, sessionId: Int,
            sessionName: String
        ) {
            val intent =
                Intent(context, TopicSelectActivity::class.java).apply {
                    putExtra("select_type", 0)
                    putExtra("session_id", sessionId)
                    putExtra("session_name", sessionName)
                }
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_topic_select)
        // The loading state is shown before the first request so the empty layout is not briefly
        // visible.
        swipeRefreshLayout.showLoading()

        var title_bar = TitleBar(this)
        if (mSelectType == 0) {
            // 帖子搜索
            title_bar.setRightText1SecondaryText("搜索帖子")
            title_bar.setSearchMode(true)
            // Only reloads when a search keyword was active; clearing text that was never
            // submitted just empties the box without a request.
            title_bar.setSearchClearListener(View.OnClickListener {
                val editText = title_bar.getSearchEdit()
                if (editText != null && !(editText.text == null || editText.text
                        .length == 0)
                ) {
                    editText.setText("")
                    if (!(keyword == null || keyword!!.length == 0)) {
                        keyword = ""
                        page = 1
                        loadTopics()
                    }
                }
            }
            )
            // Submitting an empty box stores "", which loadTopics treats as no search and falls
            // back to the plain topic list.
            title_bar.setSearchActionListener(View.OnClickListener { v ->
                val editText = v as EditText
                // A copy of the submitted text is kept, so later edits to the box do not change
                // keyword before the next page load.
                keyword = editText.text.toString()
                page = 1
                loadTopics()
            })
        } else {
            title_bar.setTitle("关注的帖子", true)
        }
        title_bar.refresh()
        // 控制是否显示类型筛选按钮
        updateTypeFilter()

        recyclerView
            .layoutManager = LinearLayoutManager(currentActivity, RecyclerView.VERTICAL, false)
        //控制列表顶部偏移量
        updateRecyclerPadding()

        mTopicListAdapter.bindToRecyclerView(recyclerView)

        swipeRefreshLayout.isEnabled = true
        swipeRefreshLayout
            .setOnRefreshListener {
                page = 1
                loadTopics()
            }

        // page is raised before the request; onError lowers it back on failure.
        mTopicListAdapter.setOnLoadMoreListener({
            page++
            loadTopics()
        }, recyclerView)

        // The bounds check guards against a stale position; the caller receives a TopicItem built
        // from topicId, emotion and title, or a null extra if the item is null.
        mTopicListAdapter.setOnItemClickListener { adapter, _, position ->
            if (position >= 0 && position <= adapter.data
                    .size - 1
            ) {
                var data = adapter.data.get(position) as TopicEntity?
                //用于跳转回去
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(
                        "result_data", if (data != null) TopicItem(
                            data.topicId, data.emotion, data.title
                        ) else null
                    )
                })
                finish()
            }
        }

        loadTopics()

    }

    // Page 1 empties the list and shows the loading state unless the pull-to-refresh spinner is
    // already running, so two indicators are not shown at once.
    private fun loadTopics() {
        if (page == 1) {
            // 把状态重置为进入界面状态
            mTopicListAdapter.getData().clear()
            mTopicListAdapter.notifyDataSetChanged()
            if (!swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.showLoading()
            }
        } else {
            // 加载更多的状态
            swipeRefreshLayout.showContent()
        }


        var entityRequest: PostRequest<BaseBodyEntity<List<TopicEntity>>>
        // Endpoint choice, for example: mode 0, keyword "abc", filterType 1, session 12 gives a
        // search with Key "abc" and SessionId 12; mode 0 with no keyword gives the topic list with
        // SessionId 0 or 12; any other mode gives the topic list by UserId.
        if (mSelectType == 0 && keyword != null && keyword!!.length != 0) {
            // 搜索状态
            entityRequest =
                RequestFactory.postEntityRequest(currentActivity, "https://search.portal.example/Search_Market.aspx")
            entityRequest.params("Act", "Page")
            // isLogin is "0" when the stored device identifier is invalid, otherwise "1".
            entityRequest.params(
                "isLogin", if (AppPreferences.isDeviceIdentifierInvalid()) "0" else "1"
            )
                .params("Key", keyword?.toString() ?: "").params("IndexType", 3).params(
                    "SessionId", if (filterType == 0) 0 else mSessionId
                )
        }
        else if (mSelectType == 0) {
            entityRequest = RequestFactory.postEntityRequest(
                currentActivity, "https://service.portal.example/v99/BBS/TopicList.aspx"
            )
            entityRequest.params(
                "SessionId", if (filterType == 0) 0 else mSessionId
            )

        } else {
            entityRequest = RequestFactory.postEntityRequest(
                currentActivity, "https://service.portal.example/v99/BBS/TopicList.aspx"
            )
            entityRequest.params("UserId", AppPreferences.getDeviceIdentifier())
        }
        // Page is added to all three request variants.
        entityRequest.params("Page", page)
        entityRequest
            .execute(object : ListCallback<TopicEntity>() {
                // Returns null when the body is not an array or cannot be parsed; onSuccess treats
                // that the same as an empty page.
                override fun parseData(
                    jsonArray: JSON?, parseObject: JSONObject
                ): List<TopicEntity>? {
                    // body数据解析方法
                    if (jsonArray != null) {
                        val list: List<TopicEntity>? =
                            JsonUtil.parseList(jsonArray.toJSONString(), TopicEntity::class.java)
                        if (list != null) {
                            return list
                        }
                    }
                    return null
                }

                // Page 1 replaces the data with setNewData and later pages are appended with
                // addData. With pageSize 20, a page of 7 items calls loadMoreEnd so no further
                // page is asked for, while a page of 20 calls loadMoreComplete and the next scroll
                // requests page + 1.
                override fun onSuccess(bodyEntity: BaseBodyEntity<List<TopicEntity>>) {
                    val data = bodyEntity.body
                    if (page == 1) {
                        mTopicListAdapter.setNewData(data)
                    }
                    if (data == null || data.isEmpty()) {
                        mTopicListAdapter.loadMoreEnd(true)
                    } else {
                        if (data.size < bodyEntity.pageSize) {
                            mTopicListAdapter.loadMoreEnd(true)
                        } else {
                            mTopicListAdapter.loadMoreComplete()
                        }
                        if (page > 1) {
                            mTopicListAdapter.addData(data)
                        }

                    }
                    // The empty state appears only when nothing is loaded at all; an empty later
                    // page keeps the existing rows visible.
                    if (mTopicListAdapter.getData().size == 0) {
                        swipeRefreshLayout
                            .setPageStatus(
                                PageStatus.EMPTY,
                                "未查询到帖子"
                            )

                    } else {
                        swipeRefreshLayout
                            .setPageStatus(PageStatus.SUCCESS)
                        // A short toast shows the page number just loaded.
                        UiHelper.showBorderToast(
                            currentActivity,
                            "第" + page + "页", 0
                        )
                    }
                }

                // Failures on page 1 leave page at 1, so a refresh retries the first page.
                override fun onError(
                    statusCode: Int, errorMsg: String?, response: BaseBodyEntity<List<TopicEntity>>?
                ) {
                    // The failed page number is rolled back, so the next load-more retries
                    // the same page.
                    if (page > 1) {
                        page--
                    }
                    // Marks the load-more footer as failed so the user can trigger it again.
                    mTopicListAdapter.loadMoreFail()
                    //显示错误提示信息
                    if (errorMsg != null) {
                        UiHelper.showStyledToast(currentActivity, errorMsg)
                    }
                    // The same status rule as onSuccess, so a failed first load shows the empty
                    // message.
                    if (mTopicListAdapter.getData().size == 0) {
                        swipeRefreshLayout
                            .setPageStatus(
                                PageStatus.EMPTY,
                                "未查询到帖子"
                            )

                    } else {
                        swipeRefreshLayout
                            .setPageStatus(PageStatus.SUCCESS)
                        //存在数据时不显示顶部提示
                    }
                }
            })
    }

    // Restyles both tabs from filterType and is called again after each change; the selected tab
    // gets white text on the app colour, the other gets coloured text on white, with -0x1 being
    // the opaque white colour int.
    private fun updateTypeFilter() {
        if (mSelectType == 0) {
            val typeView = findViewById<View>(R.id.hsv_type)
            typeView.setVisibility(View.VISIBLE)

            val typeAll = findViewById<TextView>(R.id.typeAll)
            typeAll.setText("全部")
            typeAll.setTextColor(if (filterType == 0) -0x1 else ContextCompat.getColor(
                    currentActivity, R.color.color_57b5e3
                ))
            typeAll
                .setBackground(
                    DrawableUtil.createRoundDrawable(
                        currentActivity, if (filterType == 0) ContextCompat
                            .getColor(
                                currentActivity, R.color.color_app
                            ) else -0x1, mTagRadius
                    )
                )
            // Click listeners are reassigned on each restyle, replacing the previous ones.
            typeAll.setOnClickListener {
                // Tapping the tab that is already selected does nothing, which avoids a needless
                // reload.
                if (filterType != 0) {
                    filterType = 0
                    updateTypeFilter()
                    page = 1
                    loadTopics()
                }
            }


            val typeSession = findViewById<TextView>(R.id.typeSession)
            typeSession.setText(mSessionName)
            typeSession
                .setTextColor(
                    if (filterType == 1) -0x1 else ContextCompat
                        .getColor(
                            currentActivity, R.color.color_57b5e3
                        )
                )
            typeSession
                .setBackground(
                    DrawableUtil.createRoundDrawable(
                        currentActivity, if (filterType == 1) ContextCompat
                            .getColor(
                                currentActivity, R.color.color_app
                            ) else -0x1, mTagRadius
                    )
                )
            typeSession.setOnClickListener {
                // Same guard as the All tab: reload only when switching from 0 to 1.
                if (filterType == 0) {
                    filterType = 1
                    updateTypeFilter()
                    page = 1
                    loadTopics()
                }
            }
        } else {
            // Mode 1 has no session to filter by, so the whole filter row is removed from layout.
            val typeView = findViewById<View>(R.id.hsv_type)
            typeView.setVisibility(View.GONE)
        }
    }


    // Mode 1 gets a top padding of height_button_primary, mode 0 gets none; left, right and bottom
    // padding are kept.
    private fun updateRecyclerPadding() {
        var paddingTop = 0
        if (mSelectType != 0) {
            paddingTop = resources
                .getDimensionPixelSize(R.dimen.height_button_primary)
        }
        recyclerView.setPadding(
            recyclerView.getPaddingLeft(), paddingTop, recyclerView.getPaddingRight(),
            recyclerView.getPaddingBottom()
        )
        recyclerView.setClipToPadding(false) // 允许内容绘制到填充区域
        recyclerView.setClipChildren(false) // 禁止裁剪子视图
    }

    // Returns true only when v is an EditText and the touch lies outside its on-screen rectangle;
    // the comparisons are strict, so a touch exactly on an edge also counts as outside, and any
    // other view returns false.
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null) {
            try {
                if (v is EditText) {
                    // getLocationInWindow fills this two-element array with the view's left and
                    // top position in the window.
                    val l = intArrayOf(0, 0)
                    v.getLocationInWindow(l)
                    val left = l[0]
                    val top = l[1]
                    val bottom = top + v.getHeight()
                    val right = left + v.getWidth()
                    return !(event.x > left.toFloat() && event.x < right.toFloat() && event.y > top
                        .toFloat() && event.y < bottom.toFloat())
                    // 保留点击EditText的事件
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    // Acts only on ACTION_DOWN and always passes the event to super, so the tap still reaches its
    // target after the keyboard is hidden.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v != null && isShouldHideKeyboard(v, ev)) {
                UiHelper.hideSoftInput(v.context, v)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
