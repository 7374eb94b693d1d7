/*
 * Lists the current user's orders page by page, with a retry button, an empty view and load-more.
 * loadOrders() posts the page and user id; convertResponse replaces orderList with the parsed
 * result, and onSuccess then either replaces the adapter data (page 1) or appends to it. The
 * load-more listener uses the latest orderList to choose the next page or to end paging.
 * mRequesting is set before a request and cleared in onFinish. While it is set, any further
 * loadOrders() call returns at once.
 */
package com.norvinor.website.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvinor.core.widget.EmptyView
import com.norvinor.website.R
import com.norvinor.website.data.entity.OrderInfoEntity
import com.norvinor.website.data.entity.OrderListEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.OrderListAdapter
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

class OrderListActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned in initView(), which onCreate runs before the first loadOrders(); the request
     * callbacks use it directly.
     */
    private lateinit var orderListAdapter: OrderListAdapter
    /**
     * True from the start of a request until onFinish; loadOrders() does nothing while it is set.
     */
    private var mRequesting:Boolean = false
    private var refreshView:View? = null
    private var emptyView: EmptyView? = null
    /**
     * The result of the most recent response; a new instance is created for each response, so it
     * only reflects the last page fetched.
     */
    private var orderList:OrderListEntity = OrderListEntity()

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_list)
        registerBroadcastReceiver()

        initSplash()
        initView()
        // Page 1 is requested only after initView() has created the adapter, views and listeners
        // that the callbacks touch.
        loadOrders(1)
    }

    private fun initView() {
        // The back button is looked up through a resource id from another library's R class.
        findViewById<TextView>(com.leto.game.fcm.R.id.btn_back).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                finish()
            }
        })

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(currentActivity)

        orderListAdapter = OrderListAdapter(currentActivity, ArrayList<OrderInfoEntity>())
        emptyView = EmptyView(currentActivity)
        emptyView?.setText("暂无兑换记录")
        emptyView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The retry view always reloads from page 1, whatever page failed.
        refreshView = currentActivity.findViewById(R.id.error_btn_retry)
        refreshView?.setOnClickListener(object: View.OnClickListener{
            override
            fun onClick(v: View?) {
                loadOrders(1)
            }
        })

        orderListAdapter.bindToRecyclerView(recyclerView)
        // Lets header and empty view be shown together.
        orderListAdapter.setHeaderAndEmpty(true)
        orderListAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The next page is the page index of the last parsed response plus one; once that
                // response reports everything fetched, paging ends with no request.
                if (!orderList.isHasGetAll()) {
                    loadOrders(orderList!!.getPageIndex() + 1)
                } else {
                    orderListAdapter.loadMoreEnd(true)
                }
            }
        }, recyclerView)
    }

    private fun loadOrders(page: Int) {
        if(mRequesting){
            return
        }

        mRequesting = true
        RequestFactory.postRequest<OrderListEntity>("https://service.example/v99/Store/OrdersList.aspx", currentActivity)
                .params("page", page)
                .params("UserId", AppPreferences.getUserIdentifier())
                .execute(object : ToastCallback<OrderListEntity>(currentActivity) {
                    override
                    fun convertResponse(response: okhttp3.Response?): OrderListEntity? {
                        // Starts from a fresh entity, so an empty body still yields a non-null
                        // default result; the body string is read only once here.
                        orderList = OrderListEntity()
                        val result = response?.body()?.string()
                        if (!StringUtils.isEmpty(result)) {
                            orderList.parseResult(result)
                        }
                        return orderList
                    }

                    override
                    fun onError(response: Response<OrderListEntity>?) {
                        super.onError(response)
                        HiddenSplash(false)
                        // Shows the retry view and marks load-more as failed, so the user can
                        // retry either the whole list or the failed page.
                        refreshView?.visibility = View.VISIBLE
                        orderListAdapter.loadMoreFail()
                    }

                    override
                    fun onSuccess(response: Response<OrderListEntity>?) {
                        refreshView?.visibility = View.GONE
                        HiddenSplash(false)

                        val entity = response?.body()
                        if (entity != null) {
                            // A code of 0 counts as success; any other code shows the empty view
                            // and fails load-more.
                            if (entity.code == 0) {
                                // Page 1 replaces the adapter contents, or shows the empty view
                                // when it has no items; later pages are appended.
                                if (entity.pageIndex == 1) {
                                    if (entity.apps.size == 0) {
                                        orderListAdapter.setEmptyView(emptyView)
                                    } else {
                                        orderListAdapter.setNewData(entity.apps)
                                    }
                                } else {
                                    orderListAdapter.addData(entity.apps)
                                }
                                orderListAdapter.loadMoreComplete()
                            } else {
                                orderListAdapter.setEmptyView(emptyView)
                                orderListAdapter.loadMoreFail()
                            }
                        } else {
                            // A null body only shows the empty view and leaves the load-more state
                            // unchanged.
                            orderListAdapter.setEmptyView(emptyView)
                        }
                    }

                    override
                    fun onStart(request: Request<OrderListEntity, out Request<Any, Request<*, *>>>) {
                        super.onStart(request)
                        // HiddenSplash is called with true when a request starts, and with false
                        // from both the error and success paths.
                        HiddenSplash(true)
                    }

                    override
                    fun onFinish() {
                        super.onFinish()
                        // Clearing the flag here, after either outcome, lets the next retry or
                        // load-more request go through.
                        mRequesting = false
                    }
                })
    }
}
