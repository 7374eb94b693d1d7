/*
 * Shows a paged, pull-to-refresh list of articles of one type, fetched by page number, sort and
 * type from a remote endpoint. initViews reads the type argument, wires the list, refresh and
 * page-state views, then calls refresh, which shows the loading state and requests page 1. The
 * loadPage callback replaces the list for the first page or appends later pages, and records the
 * returned page index and last-page flag. The load-more listener reads those two fields to request
 * the next page or end paging, and setSort reloads from page 1 with the new sort.
 */
package com.norvinor.website.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvinor.website.R
import com.norvinor.website.data.entity.ArticleListEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.activity.ArticleDetailActivity
import com.norvinor.website.ui.activity.UserInfoActivity
import com.norvinor.website.ui.adapter.ArticleAdapter
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.ui.activity.BaseFragment
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import okhttp3.Response

class ArticleListFragment: BaseFragment() {

    companion object {
        /**
         * The type goes into the arguments under "type" so initViews can read it back; a missing
         * entry falls back to 0.
         */
        fun newInstance(type: Int): ArticleListFragment {
            val fragment = ArticleListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
    private var sort = "New"
    private var type = 0
    /**
     * Holds the page index the server last returned, set only on a successful response with code
     * 0.
     */
    private var page = 1
    private var isLastPage = false
    private val adapter: ArticleAdapter by lazy {
        ArticleAdapter(null)
    }

    val currentSort: String
        get() = sort

    private fun setupViews() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.setLayoutManager(LinearLayoutManager(activityContext))
        rv.addItemDecoration(DividerLine.Builder(activityContext)
            .setColor(Color.TRANSPARENT)
            .setLastOffset(15f)
            .setDividerSize(15f)
            .build())
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv))
        // With page 3 loaded and isLastPage false, scrolling to the end calls loadPage(4); once
        // the last page is reached, it only marks loading as ended.
        adapter.setOnLoadMoreListener({
            if(isLastPage) {
                adapter.loadMoreEnd()
            }else {
                loadPage(page + 1)
            }
        }, rv)
        // Positions with no item are ignored; otherwise the article id is passed to the detail
        // screen under "id".
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val articleEntity = adapter.getItem(position)
            if(null != articleEntity) {
                val intent = Intent(activityContext, ArticleDetailActivity::class.java)
                intent.putExtra("id", articleEntity.articleId)
                startActivity(intent)
            }
        }
        // Only the nickname view is handled; other child clicks fall through the when and do
        // nothing.
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.tv_user_nickname -> {
                    val articleEntity = adapter.getItem(position)
                    if(null != articleEntity) {
                        UserInfoActivity.startActivity(activityContext, articleEntity.userId.toLong())
                    }
                }
            }
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE)
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        // Pull-to-refresh reloads page 1 without the loading state; the spinner is stopped in
        // onFinish.
        swipeRefreshLayout.setOnRefreshListener {
            loadPage(1)
        }
        requireView().findViewById<PageStateLayout>(R.id.pageStateLayout).setOnPageErrorClickListener {
            refresh()
        }
        requireView().findViewById<PageStateLayout>(R.id.pageStateLayout).setEmptyViewText("暂无相关文章")
    }

    private fun refresh() {
        requireView().findViewById<PageStateLayout>(R.id.pageStateLayout).showLoading()
        loadPage(1)
    }

    /**
     * The page parameter shadows the field, so inside the callback page means the requested page.
     */
    private fun loadPage(page: Int) {
        val request = RequestFactory.postRequest<ArticleListEntity>("https://api.example/v99/Info/Article.aspx", activityContext)
        request.params("Page", page)
        request.params("Sort", sort)
        request.params("Type", type)
        request.execute(object : ToastCallback<ArticleListEntity>(activityContext) {

            override fun onSuccess(response: com.lzy.okgo.model.Response<ArticleListEntity>?) {
                val articleListEntity = response?.body() ?: return
                // The view can be gone by the time the response arrives; returning here keeps
                // requireView from throwing.
                if (view == null) return
                requireView().findViewById<PageStateLayout>(R.id.pageStateLayout).showContent()
                if (articleListEntity.code == 0) {
                    this@ArticleListFragment.page = articleListEntity.pageIndex
                    // a page shorter than the page size is the last one
                    isLastPage = articleListEntity.data.size < articleListEntity.pageSize
                    // A first page replaces all data, dropping any appended pages, and an empty
                    // one shows the empty view. For example, with pageSize 20 and 7 items
                    // returned, isLastPage becomes true.
                    if (articleListEntity.pageIndex <= 1) {
                        if (articleListEntity.data.isEmpty()) {
                            requireView().findViewById<PageStateLayout>(R.id.pageStateLayout).showEmpty()
                        }
                        adapter.setNewData(articleListEntity.data)
                    } else {
                        adapter.addData(articleListEntity.data)
                        adapter.loadMoreComplete()
                    }
                } else {
                    // A non-zero code leaves page and isLastPage unchanged, so retrying load-more
                    // asks for the same next page.
                    adapter.loadMoreFail()

                }

            }

            override fun onError(response: com.lzy.okgo.model.Response<ArticleListEntity>?) {
                super.onError(response)
                adapter.loadMoreFail()
                // Only a failed first-page request shows the error view; failures on later pages
                // show the load-more failure state.
                if (page == 1 && view != null) {
                    requireView().findViewById<PageStateLayout>(R.id.pageStateLayout).showError()
                }
            }

            @Throws(Exception::class)
            override fun convertResponse(response: Response?): ArticleListEntity? {
                // Runs before onSuccess and turns the raw body text into the entity with fastjson;
                // a missing body yields null, which onSuccess treats as no data.
                response ?: return null
                val content = response.body()?.string() ?: return null
                return JSON.parseObject(content, ArticleListEntity::class.java)
            }

            override fun onFinish() {
                // Called after success or error; the safe call skips this when the view is already
                // destroyed.
                view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.setRefreshing(false)
            }

        })
    }

    override fun initViews(contentView: View) {
        arguments?.let {
            type = it.getInt("type", 0)
        }
        setupViews()
        refresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_article_list
    
    fun setSort(sort: String) {
        // Setting the current sort again does not trigger a reload.
        if(this.sort == sort) return
        this.sort = sort
        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
