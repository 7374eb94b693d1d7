/*
 * Shows the replies posted for one company as a paged list with pull-to-refresh status and
 * load-more, backed by a remote endpoint. newInstance stores the company id, onCreate reads it
 * back, and initViews wires the list and starts the first load. Each loadPage call posts the
 * current page number; onSuccess appends results and sets the page status, while onError moves the
 * page number back. The replies list goes to the adapter once and is afterwards changed only in
 * place, with each change followed by notifyDataSetChanged. Taps forward the author to listener,
 * and long presses open a copy/report popup.
 */
package com.norvinor.website.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.norvinor.website.util.JsonUtil
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseBodyEntity
import com.norvinor.website.data.entity.ReplyEntity
import com.norvinor.website.http.ListCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.ui.adapter.CompanyReplyAdapter
import com.norvinor.website.ui.widget.MessagePop
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseFragment
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CompanyCommentFragment : BaseFragment() {
    /**
     * Callback through which a tap on a reply row, or on its reply button, hands the reply
     * author's userId and nickname to the host.
     */
    interface ReplyListener {
        fun onReplyClick(userId: String, nickName: String)
    }

    /**
     * Stays 0 when no argument was supplied, and is sent as cpId on every request.
     */
    private var companyId: Long = 0
    private lateinit var mSwipeRefreshLayout: SwipeRefreshPagerLayout
    private lateinit var mRecyclerView: RecyclerView
    var listener: ReplyListener? = null
    private val mEmptyTip: String by lazy { resources.getString(R.string.tip_reply_empty) }
    /**
     * One-based page number. Load-more increments it before requesting, and a failed load-more
     * decrements it.
     */
    private var page = 1
    /**
     * Accumulates every page loaded since the last page-1 load. The adapter is given this same
     * list in initViews.
     */
    private val replies = mutableListOf<ReplyEntity>()
    private val mAdapter: CompanyReplyAdapter by lazy {
        CompanyReplyAdapter()
    }

    companion object {
        /**
         * The bundle key must match the one onCreate reads, or companyId silently falls back to 0.
         */
        fun newInstance(companyId: Long): CompanyCommentFragment {
            val fragment = CompanyCommentFragment()
            val bundle = Bundle()
            bundle.putLong(
                "arg.param.company.id.name",
                companyId
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            companyId = it.getLong("arg.param.company.id.name", 0)
        }
    }

    /**
     * Page 1 makes loadPage do a full reload: it clears the list and shows the loading status.
     */
    fun refresh() {
        page = 1
        loadPage()
    }

    private fun loadPage() {
        if (page < 0) {
            page = 1
        }
        // Only a first-page load discards earlier results. Later pages keep the SUCCESS status so
        // the rows already shown stay visible while the next page arrives.
        if (page == 1) {
            replies.clear()
            mAdapter.notifyDataSetChanged()
            mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
        } else {
            mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
        }
        RequestFactory.postEntityRequest<List<ReplyEntity>>(
            context,
            "https://service.portal.example/v99/Method/Get.aspx"
        )
            .params("act", "CpReply")
            .params("cpId", companyId)
            .params("Page", page)
            .execute(object : ListCallback<ReplyEntity>() {
                // A null payload yields a null list, which onSuccess treats the same as an empty
                // page and so ends load-more.
                override fun parseData(result: JSON?, obj: JSONObject): List<ReplyEntity>? {
                    var replies: List<ReplyEntity>? = null
                    if (result != null) {
                        replies = JsonUtil.parseList(result.toJSONString(), ReplyEntity::class.java)
                    }
                    return replies
                }

                override fun onSuccess(base: BaseBodyEntity<List<ReplyEntity>>) {
                    val result = base.body
                    if (result == null || result.isEmpty()) {
                        mAdapter.loadMoreEnd()
                    } else {
                        // A short page is taken as the last one. With pageSize 20, a page of 12
                        // ends load-more, while a page of 20 lets the adapter request another.
                        if (result.size < base.pageSize) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        replies.addAll(result)
                    }
                    mAdapter.notifyDataSetChanged()

                    // The empty status is judged on all accumulated replies, not only on this
                    // page, so an empty later page still shows the existing rows.
                    if (replies.isEmpty()) {
                        mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, mEmptyTip)
                    } else {
                        mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    }
                }

                override fun onError(code: Int, msg: String?, base: BaseBodyEntity<List<ReplyEntity>>?) {
                    if (replies.isEmpty()) {
                        mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, mEmptyTip)
                    } else {
                        mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    }
                    // A failure on page 1 leaves page at 1. Only a load-more failure is rolled
                    // back and reported to the adapter, so a failed page 3 returns page to 2.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreFail()
                    }

                    // Falls back to a fixed message when the server gives none.
                    UiHelper.showToast(
                        context,
                        msg ?: "获取评论数据失败"
                    )
                }
            })
    }

    override fun initViews(view: View) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        mRecyclerView = view.findViewById(R.id.recyclerView)

        mSwipeRefreshLayout.setEmptyVerticalBias(0.3f)

        mRecyclerView.layoutManager =
            LinearLayoutManager(
                context, RecyclerView.VERTICAL, false
            )
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setNewData(replies)
        mAdapter.setOnLoadMoreListener({
            // The page number moves forward before the request. A failed load-more rolls it
            // back, so the next attempt asks for the same page again.
            page++
            loadPage()
        }, mRecyclerView)
        // A row tap and a tap on btnReply both forward the same author to listener. Nothing
        // happens when listener is unset or the item is null.
        mAdapter.setOnItemClickListener(
            BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                val item = adapter.data[position] as ReplyEntity?
                item?.let {
                    listener?.onReplyClick(it.userId, it.nickname)
                }
            }
        )
        mAdapter.setOnItemChildClickListener(
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.btnReply) {
                    val item = adapter.data[position] as ReplyEntity?
                    item?.let {
                        listener?.onReplyClick(it.userId, it.nickname)
                    }
                }
            }
        )
        mAdapter.setOnItemChildLongClickListener(ReplyLongClickListener(this))
        // The first load runs only here, because loadPage uses the lateinit mSwipeRefreshLayout.
        // Calling refresh before initViews would throw UninitializedPropertyAccessException.
        loadPage()
    }

    /**
     * One popup is created lazily and reused for every long press. Its click listener is replaced
     * on each press.
     */
    private val mMessagePopWindow: MessagePop by lazy {
        MessagePop(
            context,
            false
        )
    }

    private class ReplyLongClickListener(private val fragment: CompanyCommentFragment) :
        BaseQuickAdapter.OnItemChildLongClickListener {

        override fun onItemChildLongClick(
            adapter: BaseQuickAdapter<Any, BaseViewHolder>,
            v: View,
            position: Int
        ): Boolean {
            // The popup text is the long-pressed view's displayed text when that view is a
            // TextView; otherwise it comes from the reply's own spanned content.
            val item = adapter.data[position] as ReplyEntity?
            item?.let { replyEntity ->
                val contentSpanned = if (v is TextView) {
                    v.text
                } else {
                    replyEntity.getContentSpanned(v.context)
                }
                // The listener is reinstalled for each press, so copy and report always act on the
                // most recently pressed reply.
                fragment.mMessagePopWindow.setOnMessageClickListener(object : MessagePop.OnMessageClickListener {
                    override fun onMessageClick(
                        pop: MessagePop?,
                        position: Int,
                        type: MessagePop.MessageType
                    ) {
                        if (type === MessagePop.MessageType.TYPE_COPY) {
                            fragment.mMessagePopWindow.toastAndDismiss(contentSpanned.toString())
                        } else if (type === MessagePop.MessageType.TYPE_REPORT) {
                            fragment.mMessagePopWindow.reportReply(replyEntity)
                        }
                    }
                })
                fragment.mMessagePopWindow.showAtAnchor(v, true)
            }
            // Returns true even when the item is null, so the long press is always consumed.
            return true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_company_comment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
