/*
 * Shows a paged list of articles for one app, fetched by POST request and extended as the user
 * scrolls. newInstance stores the AppEntity in the arguments, and initViews reads it back, wires
 * the RecyclerView, adapter, load-more and click listeners, then requests page 1. Every request
 * goes through loadPage, and ArticleListCallback writes the server's page index and a last-page
 * flag back into the fragment. LoadMoreListener reads those to decide whether to ask for the next
 * page or end loading. The nested listener and callback classes are not inner classes, so they
 * reach the fragment's private state through the fragment reference passed to them.
 */
package com.norvinor.website.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvinor.core.widget.EmptyView
import com.norvinor.website.R
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.ArticleEntity
import com.norvinor.website.data.entity.ArticleListEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.ui.activity.ArticleDetailActivity
import com.norvinor.website.ui.adapter.ArticleAdapter
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.util.ui.activity.BaseFragment
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import okhttp3.Response

class AppArticleFragment : BaseFragment() {
    private var appEntity: AppEntity? = null
    /**
     * Set by each successful response. It becomes true once a page returns fewer items than its
     * page size, which stops further load-more requests.
     */
    private var lastPage = false
    /**
     * Holds the page index the server reported, not the one requested. The next load-more asks for
     * this value plus one.
     */
    private var page = 1
    private var emptyView: EmptyView? = null
    private var retryView: View? = null
    /**
     * Starts with no data. Each response either replaces its list or appends to it.
     */
    private val articleAdapter: ArticleAdapter by lazy {
        ArticleAdapter(null)
    }

    companion object {
        @JvmStatic
        fun newInstance(mAppEntity: AppEntity): AppArticleFragment {
            val fragment = AppArticleFragment()
            val args = Bundle()
            args.putSerializable("appEntity", mAppEntity)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_article_app

    override fun initViews(view: View) {
        val bundle = arguments
        bundle?.let {
            appEntity = it.getSerializable("appEntity") as AppEntity?
        }
        context?.apply {
            requireView().findViewById<RecyclerView>(R.id.rlv_list).layoutManager =
                LinearLayoutManager(this)
            requireView().findViewById<RecyclerView>(R.id.rlv_list)
                .addItemDecoration(
                    DividerLine.Builder(this)
                        .apply {
                            setColor(Color.TRANSPARENT)
                            setLastOffset(15f)
                            setDividerSize(15f)
                        }
                        .build()
                )

            articleAdapter.let { adapter ->
                adapter.bindToRecyclerView(requireView().findViewById(R.id.rlv_list))
                adapter.setOnLoadMoreListener(
                    LoadMoreListener(
                        adapter,
                        this,
                        this@AppArticleFragment
                    ), requireView().findViewById(R.id.rlv_list)
                )
                adapter.onItemClickListener =
                    ItemClickListener(this, this@AppArticleFragment)
            }
        }

        emptyView = view.findViewById(R.id.emptyView)
        emptyView?.setText("暂无相关文章")

        retryView = view.findViewById(R.id.retry)
        // Retry always restarts from page 1. The retry view is only shown after a page 1 request
        // has failed.
        retryView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadPage(1)
            }
        })

        // Pull-to-refresh is switched off, so reloading happens only through retry or
        // setAppEntity.
        requireView().findViewById<SwipeRefreshLayout>(R.id.p2rlv).isEnabled = false

        loadPage(1)
    }

    private fun loadPage(flag: Int) {
        // Does nothing while the fragment has no host activity. The retry view is hidden first, so
        // it reappears only if this request fails on page 1.
        activity?.apply {
            if (retryView != null) {
                retryView!!.visibility = View.GONE
            }
            RequestFactory.postRequest<ArticleListEntity>("https://service.example/v99/Info/Article.aspx", this)
                .also {
                    it.params("Page", flag)
                    // Without an AppEntity, the request sends AppId 0.
                    it.params("AppId", appEntity?.appId ?: 0L)
                    it.execute(
                        ArticleListCallback(
                            this,
                            this,
                            this@AppArticleFragment, flag
                        )
                    )
                }
        }
    }

    /**
     * Swaps the app and reloads from page 1. The page 1 response replaces the current list instead
     * of appending to it.
     */
    fun setAppEntity(appEntity: AppEntity) {
        this.appEntity = appEntity
        loadPage(1)
    }

    class ArticleListCallback(
        private val activity: FragmentActivity,
        context: Context,
        private val fragment: AppArticleFragment,
        private val page: Int
    ) : ToastCallback<ArticleListEntity>(context) {
        /**
         * Returns null when there is no response or no body. Otherwise it parses the body text as
         * JSON with fastjson.
         */
        override fun convertResponse(response: Response?): ArticleListEntity? {
            response?.body()?.apply {
                return JSON.parseObject(this.string(), ArticleListEntity::class.java)
            }
            return null
        }

        override fun onSuccess(response: com.lzy.okgo.model.Response<ArticleListEntity>?) {
            response?.body()?.apply {
                if (this.code == 0) {
                    fragment.page = this.pageIndex
                    // With a page size of 20, a page of 12 items marks this as the last page. A
                    // full page of 20 leaves load-more enabled, so one more request may come back
                    // empty.
                    fragment.lastPage = this.data.size < this.pageSize
                    // A page index of 1 or below replaces the list and toggles the empty view.
                    // Later pages are appended and close the current load-more state.
                    if (this.pageIndex <= 1) {
                        if (this.data.isEmpty()) {
                            fragment.emptyView?.visibility = View.VISIBLE
                        } else {
                            fragment.emptyView?.visibility = View.GONE
                        }
                        fragment.articleAdapter.setNewData(this.data)
                    } else {
                        fragment.articleAdapter.addData(this.data as MutableList<ArticleEntity>)
                        fragment.articleAdapter.loadMoreComplete()
                    }
                } else {
                    // A non-zero code puts the load-more footer into its failed state and leaves
                    // the list unchanged.
                    fragment.articleAdapter.loadMoreFail()
                }
            }
        }

        override fun onError(response: com.lzy.okgo.model.Response<ArticleListEntity>?) {
            super.onError(response)
            fragment.articleAdapter.loadMoreFail()
            // Checks the page this request asked for, not fragment.page, so only a failed first
            // page offers the retry view.
            if (page == 1) {
                fragment.retryView?.visibility = View.VISIBLE
            }
        }

    }

    class LoadMoreListener(
        private val adapter: ArticleAdapter,
        private val context: Context,
        private val fragment: AppArticleFragment
    ) :
        BaseQuickAdapter.RequestLoadMoreListener {
        override fun onLoadMoreRequested() {
            // After a full page 2 arrives, fragment.page is 2 and this requests page 3. Once
            // lastPage is set, the footer is ended instead.
            if (fragment.lastPage) {
                adapter.loadMoreEnd()
            } else {
                fragment.loadPage(fragment.page + 1)
            }
        }
    }

    class ItemClickListener(
        private val context: Context,
        private val fragment: AppArticleFragment
    ) :
        BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(
            adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
            view: View?,
            position: Int
        ) {
            // Looks the item up in the fragment's adapter rather than the adapter argument, and a
            // null item opens nothing. The detail screen receives the article id under the key
            // "id".
            fragment.articleAdapter.getItem(position)?.apply {
                val intent =
                    Intent(context, ArticleDetailActivity::class.java)
                intent.putExtra(
                    "id",
                    this.articleId
                )
                fragment.startActivity(intent)
            }
        }
    }
}
