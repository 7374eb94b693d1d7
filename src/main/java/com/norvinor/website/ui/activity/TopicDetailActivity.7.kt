package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.adapter.TopicCommentListAdapter
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.handmark.pulltorefresh.library.PullToRefreshBase
import kotlinx.android.synthetic.main.activity_topic_detail.*
import java.util.ArrayList
import java.util.LinkedHashMap

class TopicDetailActivity : BaseActivity() {
    var editComplete: Boolean = false
    private var isFromSession: Boolean = false
    private var isLoading: Boolean = false
    var activity: Activity? = null

    var firstTabPageCount: Int = 1
    var authorPageCount: Int = 1

    var currentPage: Int = 1

    private val commentIds: MutableList<Long> = ArrayList()
    private val commentsById: MutableMap<Long, CommentEntity> = LinkedHashMap()
    private val firstCommentIdByPage: MutableMap<Int, Long> = LinkedHashMap()
    private val commentIdByTab: MutableMap<Int, Long> = LinkedHashMap()

    private val tabTitles: List<String> = arrayListOf("全部回复", "只看楼主")

    private lateinit var adapterDelegate: Lazy<*>
    private lateinit var commentAdapter: Lazy<TopicCommentListAdapter>

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initView() {
        initTitleBar("帖子详情", true)
        pageStateLayout.showLoading()
        initClickListeners()

        topicAppBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (appBarLayout.totalScrollRange <= Math.abs(verticalOffset)) {
                // 头部如果可见，滑动页面时隐藏头部
                headerLayout.postDelayed(object : Runnable {
                    // The callback fires 500 ms after the bar reaches full collapse; collapsing,
                    // hiding the header, then re-expanding without animation drops the header from
                    // the scroll range while keeping the tabs on screen. It only runs past page 1,
                    // so the first page keeps its header.
                    override fun run() {
                        if (headerLayout.visibility == View.VISIBLE && currentPage > 1) {
                            appBarLayout.setExpanded(false, false)
                            headerLayout.visibility = View.GONE
                            appBarLayout.setExpanded(true, false)

                        }
                    }
                }, 500)
            }

            // Pull-to-refresh of the whole topic is only allowed while the header is shown and the
            // app bar is fully expanded; otherwise the swipe gesture would fight the list's own
            // page pulls.
            swipeRefreshLayout.isEnabled = headerLayout.visibility == View.VISIBLE && verticalOffset >= 0
            // The go-to-top button stays hidden until the bar has scrolled its whole range or more
            // than half the screen height, e.g. on a 1920 px screen it appears once the offset
            // passes 960 px or the full scroll range, whichever comes first.
            if (Math.abs(verticalOffset) < appBarLayout.totalScrollRange && Math.abs(verticalOffset) < DensityUtils.getScreenHeight() / 2) {
                btn_go_top.visibility = View.GONE
            } else {
                btn_go_top.visibility = View.VISIBLE
            }
        })

        tabLayout.removeAllTabs()
        tabTitles.forEach { title ->
            val tab = tabLayout.newTab()
            val tabTextView = TextView(this)
            tabTextView.text = title
            tabTextView.setTextSize(
                DensityUtils.px2sp(this, resources.getDimension(2131166044))
            )
            tabTextView.setTextColor(ContextCompat.getColor(this, 2131100001))
            // Only the first tab added starts bold, since tabCount is still 0 for it; later
            // bold/normal switches come from the selection listener.
            tabTextView.setTypeface(Typeface.defaultFromStyle(if (tabLayout.tabCount == 0) Typeface.BOLD else Typeface.NORMAL))
            val padding = resources.getDimensionPixelSize(2131165345)
            tabTextView.setPadding(padding, 0, padding, 0)
            tab.customView = tabTextView
            tabLayout.addTab(tab)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                val textView: TextView? = tab.customView as TextView?
                textView?.setTypeface(Typeface.DEFAULT_BOLD)
                val emptyView = getCommentAdapter().getEmptyView()
                try {
                    if (emptyView is FrameLayout) {
                        val textView = emptyView.getChildAt(0) as TextView
                        // Tab 0 and the author-only tab each get their own empty-list message; the
                        // cast fails quietly if the first child is not a TextView.
                        textView.text = if (tab.position == 0) getString(2131886258) else getString(2131886259)
                    }
                } catch (e2: Throwable) {
                    e2.printStackTrace()
                }
                // While isFromSession or isLoading is set, selecting a tab only restyles it and
                // skips the reload; isLoading is cleared afterwards, so it suppresses a single
                // selection only.
                if (!isFromSession && !isLoading) {
                    currentPage = 1
                    getComment(false)
                }
                isLoading = false
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab ?: return
                val textView: TextView? = tab.customView as TextView?
                textView?.setTypeface(Typeface.DEFAULT)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        pageMenuView.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L
            override fun onClick(v: View?) {
                v ?: return
                // Clicks within 500 ms of the last accepted one are ignored, so a double tap
                // cannot open two page pickers.
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime < 500)
                    return
                lastClickTime = currentTimeMillis
                val pageItems = when (tabLayout.selectedTabPosition) {
                    0 -> firstTabPageCount
                    else -> authorPageCount
                }
                val labels = mutableListOf<String>()
                // One label per page of the active tab, e.g. a page count of 3 gives "第1页", "第2页",
                // "第3页"; a count of 0 yields an empty list.
                repeat(pageItems) { index ->
                    labels.add("第${index + 1}页")
                }
                val builder = ActionPopupWindow.Builder(v)
                builder.setPopupWidth(-1)
                builder.setMaxHeight(resources.getDimensionPixelSize(2131165469))
                builder.setMarginHorizontal(2131165567)
                builder.setMarginVertical(2131165567)
                builder.setGravity(
                    ActionPopupWindow.GravityType.CENTER_ALIGN_WINDOW,
                    ActionPopupWindow.GravityType.BOTTOM_ALIGN_WINDOW
                )
                builder.setDimAmount(0.5f)
                builder.setRadius(2131165718)
                builder.setBorderColor(Color.TRANSPARENT)
                builder.setItemTextColor(ContextCompat.getColor(v.context, 2131099696))
                builder.setSelectedTextColor(AppPreferences.getSkinColorValue())
                builder.setItemGravity(Gravity.CENTER)
                builder.setItems(labels)
                builder.setFooterTextColor(
                    ContextCompat.getColor(
                        v.context,
                        2131099966
                    )
                )
                builder.setFooter("取消")
                builder.setFooterTopMargin(2131165400)
                builder.setOnItemSelectListener(object : ActionPopupWindow.ItemAdapter.OnItemSelectListener {
                    override fun onItemSelect(window: PopupWindow, position: Int) {
                        // Popup positions are 0-based while pages are 1-based, so position 2 means
                        // page 3; picking the page already shown just closes the window.
                        val selectedPage = position + 1
                        if (selectedPage != currentPage) {
                            currentPage = selectedPage
                            // Jumping past page 1 collapses the app bar so the list, not the
                            // header, fills the screen.
                            if (currentPage != 1) {
                                topicAppBarLayout.setExpanded(false)
                            }
                            getComment(false)
                        }
                        window.dismiss()
                    }
                })
                builder.setOnPopupDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        actionPopupWindow = null
                    }
                })
                // The current page is highlighted by passing its 0-based index; the dismiss
                // listener clears the reference so a stale window is never reused.
                actionPopupWindow = builder.showWithSelection(currentPage - 1)
            }
        })
        rv_comment.refreshableView.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false)
            getCommentAdapter().bindToRecyclerView(this)
        }

        // Both pull directions are page navigation: pulling down loads the previous page, pulling
        // up the next.
        rv_comment.setMode(PullToRefreshBase.Mode.BOTH)
        val loadingProxy = rv_comment.loadingLayoutProxy
        loadingProxy.setHeaderPullLabel("下拉加载上一页")
        loadingProxy.setHeaderReleaseLabel("松开加载上一页")
        loadingProxy.setFooterPullLabel("上拉加载下一页")
        loadingProxy.setFooterReleaseLabel("松开加载下一页")
        loadingProxy.setRefreshingLabel("正在加载……")

        rv_comment.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
                if (tabLayout.selectedTabPosition == 0) {
                    // The page number is clamped to the active tab's page count, so pulling up on
                    // the last page reloads it instead of going past the end.
                    if (currentPage < firstTabPageCount) {
                        currentPage++
                    } else {
                        currentPage = firstTabPageCount
                    }
                } else {
                    if (currentPage < authorPageCount) {
                        currentPage++
                    } else {
                        currentPage = authorPageCount
                    }
                }
                updatePullMode()
                getComment(false)
            }

            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
                // Page 1 is the floor; pulling down there reloads page 1. The true argument marks
                // a load toward earlier pages.
                if (currentPage > 1) {
                    currentPage--
                } else {
                    currentPage = 1
                }
                updatePullMode()
                getComment(true)
            }
        })

        // The adapter's own paging is disabled because paging is driven by the pull gestures and
        // the page picker.
        getCommentAdapter().setEnableLoadMore(false)
        getCommentAdapter().setUpFetchEnable(false)
        getCommentAdapter().isUseEmpty(true)

        val emptyView = TextView(currentActivity)
        emptyView.text = getString(2131886258)
        emptyView.setBackgroundColor(Color.WHITE)
        emptyView.setTextColor(ContextCompat.getColor(currentActivity, 2131099999))
        emptyView.gravity = Gravity.CENTER
        val paddingXXL = emptyView.resources.getDimensionPixelSize(2131165345)
        emptyView.setPadding(0, paddingXXL, 0, paddingXXL)
        emptyView.textSize = 16f
        emptyView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        getCommentAdapter().emptyView = emptyView

        getCommentAdapter().setOnLikeClickListener { entity: CommentEntity?, position: Int ->
            if (entity == null) {
                // A null entity with position -1 means the user must sign in first; a null entity
                // with any other position is ignored.
                if (position == -1) {
                    startActivity(Intent(currentActivity, LoginActivity::class.java))
                }
            } else {
                // A comment can carry either a like or a dislike, never both, so an existing vote
                // of either kind blocks the request.
                if (entity.isHasDislike()) {
                    UiHelper.showStyledToast(this@TopicDetailActivity, "您已踩过该评论")
                } else if (entity.isHasLike()) {
                    UiHelper.showStyledToast(this@TopicDetailActivity, "您已赞过该评论")
                } else {
                    praiseComment(entity, position)
                }
            }
        }

        // Same rules as the like handler: a prior like or dislike blocks a new dislike.
        getCommentAdapter().setOnDissClickListener { entity: CommentEntity?, position: Int ->
            if (entity == null) {
                if (position == -1) {
                    startActivity(Intent(currentActivity, LoginActivity::class.java))
                }
            } else {
                if (entity.isHasDislike()) {
                    UiHelper.showStyledToast(this@TopicDetailActivity, "您已踩过该评论")
                } else if (entity.isHasLike()) {
                    UiHelper.showStyledToast(this@TopicDetailActivity, "您已赞过该评论")
                } else {
                    dissComment(entity, position)
                }
            }
        }
        getCommentAdapter().setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_hot_replies -> {
                    val entity = getCommentAdapter().getItem(position)
                    if (entity != null) {
                        // Request code 20 ties the result back to this row; the position is sent
                        // so the result can name which item to drop.
                        startActivityForResult(
                            CommentDetailActivity.getStartIntent(currentActivity, entity.commentId, position),
                            20
                        )
                    }
                }
            }
        }
        getCommentAdapter().setOnItemClickListener { adapter, view, position ->
            val entity = getCommentAdapter().getItem(position)
            if (entity != null) {
                startActivityForResult(
                    CommentDetailActivity.getStartIntent(currentActivity, entity.commentId, position),
                    20
                )
            }
        }
        getCommentAdapter().setOnItemChildLongClickListener(CommentItemLongClickListener(this))
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A full refresh drops every cached comment, page and tab mapping before reloading
                // the topic, so no stale entries mix with new data.
                commentIds.clear()
                firstCommentIdByPage.clear()
                commentIdByTab.clear()
                commentsById.clear()
                loadTopicDetail(false)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (RESULT_OK != resultCode)
            return
        when (requestCode) {
            // Request 19 means the topic was edited; reloading shows the change and editComplete
            // records it.
            19 -> {
                editComplete = true
                loadTopicDetail()
            }
            20 -> {
                if (data != null) {
                    // A missing index defaults to -1, which makes getItem fail or return null, so
                    // nothing is removed.
                    val index = data.getIntExtra("index", -1)
                    var entity: CommentEntity? = null
                    try {
                        entity = getCommentAdapter().getItem(index)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (entity != null) {
                        val id = data.getStringExtra("comment_id")
                        // The row is removed only when the returned comment id still matches the
                        // item at that index, guarding against the list having shifted meanwhile.
                        if (id == entity.commentId.toString()) {
                            getCommentAdapter().remove(index)
                            updateCommentCount(false)
                        }
                    }
                }
            }
        }
    }

    private var actionPopupWindow: ActionPopupWindow? = null

    companion object Launcher {
        fun start(context: Context, topicId: Long) {
            startFromSession(context, topicId, null)
        }

        /**
         * A null isFromSession is stored as false, so readers of the extra always get a boolean.
         */
        fun createIntent(context: Context, topicId: Long, indexOfList: Int, isFromSession: Boolean?): Intent {
            return Intent(context, TopicDetailActivity::class.java)
                .putExtra("topic_id", topicId)
                .putExtra("index_of_list", indexOfList)
                .putExtra("is_from_session", isFromSession ?: false)
        }

        /**
         * Unlike createIntent, this does not put index_of_list, so readers of that extra get their
         * default.
         */
        fun startFromSession(context: Context, topicId: Long, isFromSession: Boolean?) {
            context.startActivity(
                Intent(context, TopicDetailActivity::class.java)
                    .putExtra("topic_id", topicId)
                    .putExtra("is_from_session", isFromSession ?: false)
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558507)
        // initView must run before initData, because loading fills the adapter and tabs that
        // initView sets up.
        activity = this
        initView()
        initData()
    }
}
