/*
 * Shows a paged two-column grid of sessions and an optional grid of hot topics, both filled from
 * one POST request whose first call comes from the lazy base class through onLazyLoad. initView
 * wires the title bar buttons, pull-to-refresh, the error-page retry, load-more and item clicks,
 * and every reload goes through loadSessionList. Refresh and retry request page 1, while load-more
 * asks for the page after the last one received. The request callback writes pageIndex and
 * isLastPage, which the load-more listener reads, so paging depends on the previous response.
 * refreshView reapplies the skin colours whenever the fragment resumes or becomes visible.
 */
package com.norvinor.website.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.website.R
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.data.entity.SessionListEntity
import com.norvinor.website.ui.activity.LoginActivity
import com.norvinor.website.ui.activity.NewHomeActivity
import com.norvinor.website.ui.activity.NewSearchActivity
import com.norvinor.website.ui.activity.SessionDetailActivity
import com.norvinor.website.ui.activity.TopicDetailActivity
import com.norvinor.website.ui.activity.TopicOfMineActivity
import com.norvinor.website.ui.adapter.SessionAdapter
import com.norvinor.website.ui.adapter.TopicAdapter
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.ui.ViewHelper2
import com.norvinor.website.util.ui.activity.BaseLazyFragment
import com.alibaba.fastjson.JSON
import com.gyf.immersionbar.ImmersionBar
import okhttp3.Response

class SessionFragment : BaseLazyFragment() {

    /**
     * Set from each successful response; while true, the load-more listener ends paging instead of
     * sending another request.
     */
    private var isLastPage = false
    /**
     * Holds the page number the server reported, not the one requested, and load-more asks for
     * this plus one; after page 3 arrives, scrolling to the end requests page 4.
     */
    private var pageIndex = 1

    /**
     * Created lazily, so the first touch in initView builds it; it outlives the view because it
     * belongs to the fragment.
     */
    private val hotTopicAdapter: TopicAdapter by lazy { TopicAdapter(2) }
    private val officialAdapter: SessionAdapter by lazy { SessionAdapter(R.layout.item_session) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_session
    }

    override fun initViews(rootView: View) {
        initView()
    }

    /**
     * The first load always asks for page 1, so the session list is replaced rather than appended.
     */
    override fun onLazyLoad() {
        loadSessionList(1)
    }

    private fun initView() {
        ViewHelper2.setTitle(view, "论坛", true)
        ViewHelper2.setTitle(view, "我的帖子")
        ViewHelper2.setTitleTextSize(view, resources.getDimensionPixelSize(R.dimen.page_title_text_size))
        // Users without a valid device identifier go to login; otherwise their own topics open
        // with the stored nickname, avatar and honor name. The click does nothing if the fragment
        // is detached.
        ViewHelper2.setLeftClickListener(view, View.OnClickListener {
            val context = this@SessionFragment.context ?: return@OnClickListener
            if (AppPreferences.isDeviceIdentifierInvalid()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                TopicOfMineActivity.Companion.start(context,
                    AppPreferences.getUserNickName(),
                    AppPreferences.getUserAvatar(),
                    AppPreferences.getUserHonorName())
            }
        })
        ViewHelper2.setLeftIcon(view, R.mipmap.ic_user)
        ViewHelper2.setRightClickListener(view, View.OnClickListener {
            val context = this@SessionFragment.context ?: return@OnClickListener
            val intent = Intent(context, NewSearchActivity::class.java)
            intent.putExtra("IS_TOPIC_TYPE", true)
            startActivity(intent)
        })


        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setColorSchemeColors(Color.WHITE)
        // The spinner background follows the current skin colour; refreshView sets it again
        // because the colour can change while this fragment lives.
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        refreshLayout.setOnRefreshListener { loadSessionList(1) }
        requireView().findViewById<PageStateLayout>(R.id.pageStateLayout)
            .setOnPageErrorClickListener {
                loadSessionList(1)
            }

        // Without a context the two grids stay unconfigured, though the title bar and refresh
        // wiring above are already done.
        val context = this.context ?: return

        val hotRv = requireView().findViewById<RecyclerView>(R.id.hotRv)
        hotRv.layoutManager = GridLayoutManager(context, 2)
        hotRv.addItemDecoration(DividerLine.Builder(context)
            .setDrawMode(DividerLine.LineDrawMode.BOTH)
            .setColor(Color.TRANSPARENT)
            .setLastOffset(15f)
            .setDividerSize(15f)
            .build())
        hotTopicAdapter.bindToRecyclerView(hotRv)
        hotTopicAdapter.setOnItemClickListener { _, _, position ->
            val topic = hotTopicAdapter.getItem(position)
            if (topic != null) {
                TopicDetailActivity.Companion.startFromSession(activityContext, topic.topicId, false)
            }
        }

        val officialRv = requireView().findViewById<RecyclerView>(R.id.officialRv)
        officialRv.layoutManager = GridLayoutManager(context, 2)
        officialRv.addItemDecoration(DividerLine.Builder(context)
            .setDrawMode(DividerLine.LineDrawMode.BOTH)
            .setColor(Color.TRANSPARENT)
            .setDividerSize(15f)
            .setLastOffset(15f)
            .build())
        officialAdapter.bindToRecyclerView(officialRv)
        // Once the last page is known, loadMoreEnd(true) stops further triggers; otherwise the
        // next page is fetched.
        officialAdapter.setOnLoadMoreListener({
            if (isLastPage) {
                officialAdapter.loadMoreEnd(true)
            } else {
                loadSessionList(pageIndex + 1)
            }
        }, officialRv)
        officialAdapter.setOnItemClickListener { _, _, position ->
            val session = officialAdapter.getItem(position)
            if (session != null) {
                SessionDetailActivity.Companion.launch(context, session.sessionId)
            }
        }
    }

    /**
     * Reapplies the default app bar colour and the spinner colour only when a root view exists,
     * then redraws the hot topic rows.
     */
    private fun refreshView() {
        val rootView = rootView
        if (rootView != null) {
            ViewHelper2.setAppBarDefaultColor(rootView)
            val refreshLayout =
                view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            if (refreshLayout != null) {
                refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
            }
        }
        hotTopicAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        refreshView()
    }

    /**
     * Only acts when shown to the user and attached to an activity, and sets a light status bar
     * font each time.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && activity != null) {
            refreshView()
            LogUtil.d(SessionFragment::class.java.simpleName, "isVisibleToUser=true")
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
        }
    }

    private fun loadSessionList(page: Int) {
        // The host activity is asked to refresh its own forum info on every load, including each
        // load-more page.
        if (activity is NewHomeActivity) {
            (activity as NewHomeActivity).requestBBSInfo()
        }

        val userId = AppPreferences.getUserIdentifier()
        val request = RequestFactory.postRequest<SessionListEntity>("https://api.example/v99/BBS/SessionList.aspx", activityContext)
        request.params("Page", page)
        request.params("UserId", userId)
        request.execute(object : ToastCallback<SessionListEntity>(activityContext) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<SessionListEntity>?) {
                // The response can arrive after the view is destroyed, so view lookups below would
                // fail without this check.
                if (view == null) return
                response?.let {
                    val entity = it.body()
                    if (entity != null) {
                        if (entity.code == 0) {
                            pageIndex = entity.pageIndex
                            // A short page marks the end: with pageSize 20, 12 items means last
                            // page; a full 20 does not, so the next request returning 0 items sets
                            // it.
                            isLastPage = entity.data.size < entity.pageSize
                            // Page 1 replaces the grid; later pages append and end the load-more
                            // spinner.
                            if (entity.pageIndex <= 1) {
                                officialAdapter.setNewData(entity.data)
                            } else {
                                officialAdapter.addData(entity.data)
                                officialAdapter.loadMoreComplete()
                            }

                            val hotLayout = requireView().findViewById<LinearLayout>(R.id.layout_hot)
                            // The hot section hides when topics are null or empty; its old items
                            // are kept then, just hidden.
                            if (entity.topics.isNullOrEmpty()) {
                                hotLayout.visibility = View.GONE
                            } else {
                                hotLayout.visibility = View.VISIBLE
                                hotTopicAdapter.setNewData(entity.topics)
                            }
                        } else {
                            // A nonzero code fails the load-more spinner, but the page below still
                            // switches to content.
                            officialAdapter.loadMoreFail()
                        }
                    }
                }
                // Reached on every success, even with a null body, so the error or loading state
                // is always cleared.
                requireView().findViewById<PageStateLayout>(R.id.pageStateLayout)
                    .showContent()
            }

            override fun onError(response: com.lzy.okgo.model.Response<SessionListEntity>?) {
                super.onError(response)
                // Runs before the view check because the adapter belongs to the fragment; only a
                // failed first page shows the error page, and later failures keep the list already
                // loaded.
                officialAdapter.loadMoreFail()
                if (view == null) return
                if (page == 1) {
                    requireView().findViewById<PageStateLayout>(R.id.pageStateLayout)
                        .showError()
                }
            }

            override fun convertResponse(response: Response?): SessionListEntity? {
                response?.body()?.let {
                    // The raw body is read once and parsed with fastjson into the entity; no
                    // response or no body yields null.
                    return JSON.parseObject(it.string(), SessionListEntity::class.java)
                }
                return null
            }

            override fun onFinish() {
                // Stops the pull-to-refresh spinner after either outcome, unless the view is
                // already gone.
                val refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout) ?: return
                refreshLayout.isRefreshing = false
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
