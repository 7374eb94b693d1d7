/*
 * Shows a two-column grid of store goods fetched page by page with a POST request, and opens a
 * detail or order-list screen on taps. loadPage is the single entry for fetching: initView wires
 * the refresh view and the adapter's load-more listener to it, and onCreate calls it with page 1
 * only after initView has built the adapter it writes into. The callback's convertResponse parses
 * the body into lastEntity before onSuccess runs, so the load-more listener reads the page index
 * and completion flag of the most recent reply. The mRequesting flag lets only one request be in
 * flight at a time.
 */
package com.norvinor.website.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvinor.core.widget.EmptyView
import com.norvinor.website.R
import com.norvinor.website.data.entity.GoodsEntity
import com.norvinor.website.data.entity.GoodsListEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.adapter.GoodsListAdapter
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

class GoodsListActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    private var emptyView: EmptyView? = null
    /**
     * True while a request is outstanding; set in loadPage and cleared only in onFinish, so calls
     * made meanwhile, such as a refresh tap during a scroll load, are dropped rather than queued.
     */
    private var mRequesting = false
    /**
     * Built in initView, which onCreate runs before the first loadPage, so every callback can use
     * it.
     */
    private lateinit var goodsListAdapter:GoodsListAdapter
    private var refreshView:View?=null
    /**
     * Result of the latest parsed reply; it starts as a fresh entity so the load-more listener has
     * values to read before any reply arrives.
     */
    private var lastEntity: GoodsListEntity = GoodsListEntity()

    private fun loadPage(pageIndex: Int) {
        // A call made while a request is pending returns here and is not retried later.
        if (mRequesting) return
        mRequesting = true
        val postRequest= RequestFactory.postRequest<GoodsListEntity>("https://service.gamehub.example/v99/Store/GoodsList.aspx", currentActivity)
        postRequest.params("page",pageIndex)
        postRequest.execute(object :ToastCallback<GoodsListEntity>(currentActivity){
            override fun onSuccess(response: Response<GoodsListEntity>?) {
                HiddenSplash(false)
                refreshView?.visibility = View.GONE
                val entity=response?.body()
                if (entity!=null) {
                    if (entity.code==0) {
                        // Page 1 replaces the whole list, or shows the empty view when it has no
                        // items; later pages are appended, so a refresh from page 1 discards
                        // earlier pages.
                        if (entity.pageIndex==1) {
                            if (entity.apps.size==0) {
                                goodsListAdapter.setEmptyView(emptyView)
                            }
                            else{
                                goodsListAdapter.setNewData(entity.apps)
                            }
                        }
                        else{
                            goodsListAdapter.addData(entity.apps)
                        }
                        // Ends the current load-more cycle so the adapter can request again at the
                        // list end; it is reached only when code is 0.
                        goodsListAdapter.loadMoreComplete()
                    }
                    else{
                        goodsListAdapter.setEmptyView(emptyView)
                    }
                }
                else{
                    goodsListAdapter.setEmptyView(emptyView)
                }
            }

            override fun convertResponse(response: okhttp3.Response?): GoodsListEntity {
                // A new entity is made for every reply, so an empty body leaves a fresh entity's
                // values rather than those of the previous page.
                lastEntity= GoodsListEntity()
                val data=response?.body()?.string()
                if (!StringUtils.isEmpty(data)) {
                    lastEntity.parseResult(data)
                }
                return lastEntity
            }

            override fun onError(response: Response<GoodsListEntity>?) {
                super.onError(response)
                HiddenSplash(false)
                // The refresh view shown here reloads from page 1 when tapped, and loadMoreFail
                // marks the load-more footer as failed.
                refreshView?.visibility = View.VISIBLE
                goodsListAdapter.loadMoreFail()
            }

            override fun onStart(request: Request<GoodsListEntity, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                HiddenSplash(true)
            }

            override fun onFinish() {
                super.onFinish()
                // onFinish runs after either success or error, so clearing the flag here lets the
                // next loadPage go ahead in both cases.
                mRequesting = false
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_list)
        registerBroadcastReceiver();
        initSplash();
        initView()
        loadPage(1)
    }

    fun initView(){
        val userGold=ShareManager.getUserGold(ShareManager.getUserIdentifier())
        val integralValue=userGold.toLong()
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_orderList).setOnClickListener {
            val intent=Intent(currentActivity,OrderListActivity::class.java)
            currentActivity.startActivity(intent)
        }
        refreshView=currentActivity.findViewById(R.id.refreshView)
        refreshView?.setOnClickListener {
            loadPage(1)
        }
        emptyView= EmptyView(currentActivity)
        emptyView?.setText("暂无商品")
        emptyView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView=findViewById(R.id.recycler_view)
        val gridLayoutManager= GridLayoutManager(currentActivity,2)
        recyclerView?.layoutManager = gridLayoutManager
        // Starts empty; items arrive only through loadPage's success callback.
        goodsListAdapter= GoodsListAdapter(currentActivity, ArrayList())
        goodsListAdapter.bindToRecyclerView(recyclerView)
        // Lets the empty view show together with the header instead of replacing it.
        goodsListAdapter.setHeaderAndEmpty(true)
        goodsListAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                // The clicked item is cast to GoodsEntity and passed to the detail screen under
                // the "goodsEntity" extra.
                val goodsEntity= adapter.data[position] as GoodsEntity
                val intent= Intent(this@GoodsListActivity, GoodsDetailActivity::class.java)
                intent.putExtra("goodsEntity",goodsEntity)
                startActivity(intent)
            }
        }
        goodsListAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Asks for the page after the last one received, e.g. a reply with pageIndex 3
                // leads to page 4; once isHasGetAll is set, loadMoreEnd(true) stops further
                // load-more requests.
                if (!lastEntity.isHasGetAll) {
                    loadPage(lastEntity.pageIndex + 1)
                }
                else{
                    goodsListAdapter.loadMoreEnd(true)
                }
            }
        }, recyclerView)
    }
}
