/*
 * Shows the signed-in user's rank info entries as a paged list and closes itself when a
 * rank-update broadcast arrives. onCreate builds the adapter over rankList, registers the
 * receiver, loads page 1, and then wires load-more to request mPageIndex + 1. loadRankPage adds
 * one view model per entry to rankList and sets the adapter's load-more state from the page size
 * the server reports. mPageIndex advances only after a page loads successfully. The receiver
 * registered in onCreate is released in onDestroy.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseDataEntity
import com.norvinor.website.data.entity.UserRankInfoEntity
import com.norvinor.website.databinding.AbstractUserRankInfoBinding
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.adapter.BaseRecyclerAdapter
import com.norvinor.website.ui.adapter.BindingAdapter2
import com.norvinor.website.ui.broadcast.UserRankUpdateReceiver
import com.norvinor.website.ui.viewmodel.UserRankInfoViewModel
import com.norvinor.website.ui.widget.GridSpacingItemDecoration
import com.norvinor.website.util.JsonUtil as FastJsonUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.lzy.okgo.model.Response as OkGoResponse
import okhttp3.Response

class UserRankChangeActivity : BaseActivity() {

    private var receiver: BroadcastReceiver? = null

    private var mAdapter: BindingAdapter2<AbstractUserRankInfoBinding, UserRankInfoViewModel>? = null

    private val rankList = ArrayList<UserRankInfoViewModel>()

    /**
     * Last page loaded successfully. It starts at 1 and is set only in onSuccess, so a failed
     * load-more retries the same next page.
     */
    private var mPageIndex = 1
    private fun loadRankPage(userId: String, page: Int) {
        // Page 1 empties rankList and refreshes the adapter before the request, so a reload never
        // appends to old rows.
        if (page == 1) {
            rankList.clear()
            mAdapter?.notifyDataSetChanged()
        }
        RequestFactory
            .postRequest<BaseDataEntity>("https://api.example/v99/User/MyHonor.aspx", this)
            .params("versionCode", DensityUtils.getVersionCode(this))
            .params("UserId", userId)
            .params("Page", page)
            .execute(object : ToastCallback<BaseDataEntity>(this) {
                override fun convertResponse(response: Response?): BaseDataEntity {
                    // A missing body is replaced by an empty JSON object before parsing.
                    var body = response?.body()?.string()
                    body = body ?: "{}"
                    return FastJsonUtil.parseObject(body, BaseDataEntity::class.java)
                }

                override fun onSuccess(response: OkGoResponse<BaseDataEntity>?) {
                    val entity = response?.body()
                    if (entity != null && entity.code == 0) {
                        mPageIndex = page
                        val pageSize = entity.pageSize
                        val list = FastJsonUtil.parseList(
                            entity.data?.toJSONString(),
                            UserRankInfoEntity::class.java
                        )
                        // Paging rule: an empty page, or one shorter than pageSize, marks the end,
                        // while a full page calls loadMoreComplete so the next scroll asks for the
                        // following page. With pageSize 20, a page of 20 rows keeps loading open
                        // and a page of 7 closes it.
                        if (list == null || list.size == 0) {
                            mAdapter!!.loadMoreEnd(true)
                        } else {
                            if (list.size < pageSize) {
                                mAdapter!!.loadMoreEnd(true)
                            }
                            for (rankInfo in list) {
                                // Each entry is wrapped in its own view model through its rankInfo
                                // value and added to rankList, the list handed to the adapter in
                                // onCreate.
                                val viewModel = UserRankInfoViewModel()
                                viewModel.rankInfo
                                    .setValue(rankInfo)
                                rankList.add(viewModel)
                            }
                            mAdapter?.notifyDataSetChanged()
                            if (list.size >= pageSize) {
                                mAdapter?.loadMoreComplete()
                            }
                        }
                    } else {
                        // A null entity or non-zero code shows the server message or a fixed
                        // fallback, and the loading view is hidden on both paths.
                        UiHelper.showToast(
                            this@UserRankChangeActivity, entity?.message
                                ?: "请求列表数据失败"
                        )
                    }
                    dismissLoadingView()
                }

                override fun onError(response: OkGoResponse<BaseDataEntity>?) {
                    super.onError(response)
                    // Only a load-more failure puts the adapter into its failed state; a failed
                    // first page just hides the loading view.
                    if (page > 1) {
                        mAdapter?.loadMoreFail()
                    }
                    dismissLoadingView()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_recycle_bottom)
        showToast("更换头衔", true)
        findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(this@UserRankChangeActivity, RecyclerView.VERTICAL, false)
        mAdapter = BindingAdapter2<AbstractUserRankInfoBinding, UserRankInfoViewModel>(
            R.layout.cell_user_honor_store, 5, rankList
        )

        mAdapter?.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        val spacing = resources.getDimensionPixelOffset(R.dimen.cell_3)
        val decoration = GridSpacingItemDecoration(spacing, false)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        // The receiver is registered for the action exposed by UserRankUpdateReceiver and kept in
        // a field so onDestroy can unregister it.
        receiver = BroadcastReceiver()
        registerReceiver(receiver, IntentFilter(UserRankUpdateReceiver.action))
        showLoadingView(false)
        // The first page loads before the load-more listener is attached, and later pages request
        // one past the last page that succeeded.
        loadRankPage(ShareManager.getUserIdentifier(), mPageIndex)
        mAdapter?.setOnLoadMoreListener(BaseRecyclerAdapter.OnLoadMoreListener {
            loadRankPage(
                ShareManager.getUserIdentifier(),
                mPageIndex + 1
            )
        }, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check and reset keep unregisterReceiver from running twice for the same
        // receiver.
        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    /**
     * Subclass of UserRankUpdateReceiver whose only action is to run the activity's back
     * behaviour, closing this screen when a rank update is broadcast.
     */
    inner class BroadcastReceiver : UserRankUpdateReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@UserRankChangeActivity.onBackPressed()
        }
    }
}
