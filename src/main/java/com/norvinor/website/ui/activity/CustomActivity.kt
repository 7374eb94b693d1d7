/*
 * Shows a paged, server-driven list whose endpoint path, title and extra POST fields arrive in the
 * launching intent. startActivity packs those values, onCreate reads them back, and initView wires
 * the list, pull-to-refresh and retry view, all of which end up in loadPage. loadPage posts the
 * page number with the extra fields. Its callback replaces the rows for page one and appends them
 * for later pages, keeping pageIndex and noMoreData for the load-more listener.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.norvinor.core.widget.EmptyView
import com.norvinor.website.R
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.data.entity.HomeUiEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.HomeUiAdapter
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lzy.okgo.model.Response as OkGoResponse
import com.lzy.okgo.request.base.Request

import okhttp3.Response

class CustomActivity() :BaseActivity() {
    /**
     * Filled from the intent in onCreate; requestUrl is appended to the fixed service base in
     * loadPage, and params become extra POST fields.
     */
    private var requestUrl: String? = null
    private var title: String? = null
    private var params: HashMap<String, String>? = null
    /**
     * Created on first use, which is initView binding it to the list, so it exists before any
     * loadPage callback touches it.
     */
    private val adapter: HomeUiAdapter by lazy {
        HomeUiAdapter(this, null)
    }

    /**
     * Internal so CustomActivityLoadMoreListener can read them: pageIndex is the page number the
     * server last reported and noMoreData is true when that page's list came back empty.
     */
    internal var pageIndex = 1
    internal var noMoreData = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_custom)

        val intent = this.intent
        if (intent != null) {
            val url = intent.getStringExtra("url")
            // Without a path there is nothing to load, so the screen closes and returns before
            // initView or the first loadPage run.
            if (url.isNullOrEmpty()) {
                ToastUtils.showToast(currentActivity, "参数有误！")
                finish()
                return
            }
            title = intent.getStringExtra("title")
            requestUrl = url
            // The cast matches the HashMap<String, String> that startActivity puts under the same
            // key; a missing extra leaves params null.
            params = intent.getSerializableExtra("param") as HashMap<String, String>?
        }
        initView()
        findViewById<ImageButton>(R.id.btn_search).setOnClickListener {
            val intent = Intent(currentActivity, NewSearchActivity::class.java)
            currentActivity.startActivity(intent)
        }
        HiddenSplash(true)
        loadPage(1)
    }

    /**
     * Builds a POST for one page and handles the reply; used for the first load, pull-to-refresh,
     * the retry view and load-more.
     */
    internal fun loadPage(page:Int){
        val request = RequestFactory.postRequest<HomeUiEntity>("https://service.gamesite.example/v99/" + requestUrl, currentActivity)
                .params("Page",page)
        if (params!=null){
            // Each extra parameter is added after Page; a key mapped to null is skipped.
            for (key in params!!.keys){
                val value = params!![key]
                if (value ==null)continue
                request.params(key,value)
            }
        }
        request.execute(object :ToastCallback<HomeUiEntity>(currentActivity){
            // Runs after success and after error, so the refresh spinner and splash are cleared
            // either way.
            override fun onFinish() {
                findViewById<SwipeRefreshLayout>(R.id.p2rlv).isRefreshing = false
                HiddenSplash(false)

            }

            override fun onStart(request: Request<HomeUiEntity, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                findViewById<View>(R.id.refreshView).visibility = View.GONE
            }

            override fun convertResponse(response: Response?): HomeUiEntity? =
                JSON.parseObject(response?.body()?.string(),HomeUiEntity::class.java)

            override fun onError(response: OkGoResponse<HomeUiEntity>?) {
                super.onError(response)
                adapter.loadMoreFail()
                if(page == 1)  findViewById<View>(R.id.refreshView).visibility = View.VISIBLE

            }
            override fun onSuccess(response: OkGoResponse<HomeUiEntity>?) {
                if(response!=null){
                    val entity = response.body()
                    if (entity!=null){
                        // Only code 0 is treated as data; any other code marks load-more failed
                        // and leaves the list unchanged.
                        if(entity.code==0){
                            pageIndex = entity.pageIndex
                            // Example: page 3 returns an empty list, so noMoreData becomes true
                            // and the next load-more request ends loading instead of asking for
                            // page 4.
                            noMoreData = entity.ui.isEmpty()
                            val ui = entity.ui
                            // Entries are ordered ascending by their sort value before display; a
                            // list of zero or one items needs no sort.
                            if (ui.size>1){ui.sortWith(CustomActivityEntitySortComparator())}
                            // Page one (or a lower index) replaces all rows and decides the empty
                            // view; later pages are appended.
                            if(entity.pageIndex <= 1){
                                if(entity.ui.isEmpty())findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
                                else findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
                                adapter.setNewData(entity.ui)
                            }else{
                                adapter.addData(entity.ui)
                                adapter.loadMoreComplete()
                            }
                        }else{
                            adapter.loadMoreFail()
                        }
                    }
                }
            }
        })

    }

    private fun initView() {

        registerBroadcastReceiver()
        initSplash()

        findViewById<TextView>(R.id.btn_back).setText(title)
        (findViewById<TextView>(R.id.btn_back) as ColorPressChangeTextView).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.rlv_list).layoutManager = LinearLayoutManager(currentActivity)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rlv_list))
        adapter.setOnLoadMoreListener(CustomActivityLoadMoreListener(adapter,this),findViewById<RecyclerView>(R.id.rlv_list))
        findViewById<SwipeRefreshLayout>(R.id.p2rlv).apply {
            setColorSchemeColors(Color.WHITE)
            setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
            setOnRefreshListener {
                loadPage(1)
            }
        }

        findViewById<View>(R.id.refreshView).setOnClickListener {
            HiddenSplash(true)
            loadPage(1)
        }

    }

    companion object {

        @JvmStatic
        fun startActivity(context: Context, url:String?,title:String?, param:JSONObject?) {
            val intent = Intent(context, CustomActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            // Sent as a HashMap of strings, the type the screen reads back; null values stay out.
            intent.putExtra("param", param?.let { p -> HashMap(p.filterValues { it != null }.mapValues { it.value.toString() }) })
            context.startActivity(intent)
        }
    }

}
