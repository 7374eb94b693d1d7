/*
 * Shows a paged grid of companies fetched from a remote list endpoint and lets the user follow or
 * unfollow each one. Lazy load resets pageIndex to 1 and calls loadCompanies, and each load-more
 * raises pageIndex and appends the next page to companyList, which the adapter displays. Tapping
 * an item opens a detail screen with request code 39170, and onActivityResult writes the returned
 * entity back at the same index. Tapping follow reads the local FavoriteDao record to choose
 * between adding and cancelling, posts that to the server, then updates FavoriteDao and redraws; a
 * non-zero server code calls syncFollowState instead.
 */
package com.norvinor.website.ui.fragment

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvinor.website.util.JsonUtil
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.entity.BaseBodyEntity
import com.norvinor.website.data.entity.CompanyEntity
import com.norvinor.website.http.ListCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.activity.CompanyDetailActivity
import com.norvinor.website.ui.adapter.MainTypeCompanyGridAdapter
import com.norvinor.website.ui.content.FollowDataHelper
import com.norvinor.website.util.dialog.DeviceUtils2 as DeviceUtils
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseLazyFragment
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.leto.game.fcm.R
import com.lzy.okgo.model.Response as OkGoResponse
import okhttp3.Response

class MainTypeCompanyFragment : BaseLazyFragment() {

    /**
     * One-based page number, raised before each load-more and lowered again on failure so that a
     * retry asks for the same page.
     */
    private var pageIndex = 1
    private lateinit var mSwipeRefreshPagerLayout: SwipeRefreshPagerLayout
    private val companyList = mutableListOf<CompanyEntity>()

    private val mGridAdapter by lazy {
        // The value given here comes back as gridType, which initViews uses as the span count of
        // the GridLayoutManager.
        MainTypeCompanyGridAdapter(3)
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_company

    override fun initViews(view: View) {
        mSwipeRefreshPagerLayout = view.findViewById(R.id.swipeRefreshLayout)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        // Stays in LOADING until the first list response or error sets SUCCESS or EMPTY.
        mSwipeRefreshPagerLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)

        recyclerView.layoutManager = GridLayoutManager(view.context, mGridAdapter.gridType, RecyclerView.VERTICAL, false)
        mGridAdapter.bindToRecyclerView(recyclerView)
        mGridAdapter.setOnLoadMoreListener({
            pageIndex++
            loadCompanies()
        }, recyclerView)
        mGridAdapter.onItemClickListener = object : com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<Any, com.chad.library.adapter.base.BaseViewHolder>?, view: View?, position: Int) {
                // The range check ignores clicks on positions that companyList no longer holds,
                // for example just after a page-1 reload has cleared it.
                if (position in 0..(companyList.size - 1)) {
                    // The position travels with the request so that onActivityResult can replace
                    // this exact entry.
                    CompanyDetailActivity.start(this@MainTypeCompanyFragment, 39170, position, companyList[position])
                }
            }
        }
        mGridAdapter.onItemChildClickListener = object : com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<Any, com.chad.library.adapter.base.BaseViewHolder>?, itemView: View?, position: Int) {
                if (position in 0..(companyList.size - 1)) {
                    val viewId = itemView!!.id
                    if (viewId == R.id.follow) {
                        val companyEntity = companyList[position]
                        // Follow state comes from FavoriteDao with type 2, not from the entity: a
                        // stored favorite gives action 1 (cancel), otherwise 0 (add).
                        if (FavoriteDao.isFavorite(companyEntity.companyId, 2)) {
                            updateFollow(1, companyEntity.companyId)
                        } else {
                            updateFollow(0, companyEntity.companyId)
                        }
                    }
                }
            }
        }

        // The -1 index makes the callback skip its redraw, so this call only fetches follow data.
        syncFollowState(-1, -1)
    }

    /**
     * Fetches type-2 follow data through FollowDataHelper; the callback redraws after 200 ms only
     * when index is not -1, which happens when updateFollow calls this after a rejected request.
     */
    private fun syncFollowState(index: Int, followId: Long) {
        FollowDataHelper.fetchFollowData(2, index, followId, activityContext, object : FollowDataHelper.FollowDataCallback {
            override fun onFollowDataLoaded(searchType: Int, index: Int, followId: Long) {
                if (index != -1) {
                    mSwipeRefreshPagerLayout.postDelayed(object : Runnable {
                        override fun run() {
                            mSwipeRefreshPagerLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                            mGridAdapter.notifyDataSetChanged()
                        }
                    }, 200)
                }
            }
        })
    }

    override fun onLazyLoad() {
        pageIndex = 1
        loadCompanies()
    }

    private fun loadCompanies() {
        // Page 1 means a fresh load, so old rows are cleared first and the append below cannot
        // duplicate them.
        if (pageIndex == 1) {
            companyList.clear()
            mGridAdapter.notifyDataSetChanged()
        }
        val request = RequestFactory.postEntityRequest<List<CompanyEntity>>(context, "https://service.gamesite.example/v99/Info/CpList.aspx")
        request.params("isFollow", 0)
        request.params("Page", pageIndex)
        request.execute(object : ListCallback<CompanyEntity>() {
            // Serialises the response data back to text and parses it as a CompanyEntity list;
            // null data or a failed parse gives null.
            override fun parseData(data: JSON?, parseObject: JSONObject): List<CompanyEntity>? {
                if (data != null) {
                    val text = data.toJSONString()
                    if (text != null) {
                        val result = JsonUtil.parseList(text, CompanyEntity::class.java)
                        if (result != null) {
                            return result
                        }
                    }
                }
                return null
            }

            override fun onSuccess(bodyEntity: BaseBodyEntity<List<CompanyEntity>>) {
                // A response for a page other than the current one is not added to the list,
                // though the page status below is still updated.
                if (bodyEntity.pageIndex == pageIndex) {
                    val list = bodyEntity.body as List<CompanyEntity>?
                    if (list == null || list.isEmpty()) {
                        // An empty or missing page ends load-more; if this happens on page 1,
                        // companyList stays empty and the status becomes EMPTY.
                        mGridAdapter.loadMoreEnd(true)
                    } else {
                        companyList.addAll(list)
                        mGridAdapter.loadMoreComplete()
                        if (pageIndex == 1) {
                            // Page 1 hands companyList to the adapter; later pages only need a
                            // redraw because their rows were already appended to companyList.
                            mGridAdapter.setNewData(companyList)
                        } else {
                            mGridAdapter.notifyDataSetChanged()
                        }
                    }
                }
                mSwipeRefreshPagerLayout.setPageStatus(if (companyList.isEmpty()) SwipeRefreshPagerLayout.PageStatus.EMPTY else SwipeRefreshPagerLayout.PageStatus.SUCCESS)
            }

            override fun onError(code: Int, msg: String?, entity: BaseBodyEntity<List<CompanyEntity>>?) {
                // Shows a fixed fallback text when the server sends no message.
                UiHelper.showStyledToast(activityContext, msg ?: "获取数据失败")
                // Example: if load-more for page 3 fails, pageIndex drops back to 2, so the next
                // load-more requests page 3 again; a page-1 failure leaves pageIndex at 1.
                if (pageIndex > 1) {
                    pageIndex--
                    mGridAdapter.loadMoreFail()
                }
                mSwipeRefreshPagerLayout.setPageStatus(if (companyList.isEmpty()) SwipeRefreshPagerLayout.PageStatus.EMPTY else SwipeRefreshPagerLayout.PageStatus.SUCCESS)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return so follow buttons match any FavoriteDao changes made while away.
        if (companyList.size > 0) {
            mGridAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 39170) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing intent or extra yields -1, which the range check below rejects.
                val position = data?.getIntExtra("index", -1) ?: -1
                val entity = data?.getSerializableExtra("data") as CompanyEntity?
                if (entity != null && position >= 0 && position < companyList.size) {
                    companyList[position] = entity
                    mGridAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun updateFollow(action: Int, companyId: Long) {
        // When checkLoginAndNavigate returns true, nothing is sent and the page status is not
        // touched.
        if (UiHelper.checkLoginAndNavigate(activityContext, true)) {
            return
        }
        mSwipeRefreshPagerLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
        val request = RequestFactory.postRequest<BaseEntity>("https://service.gamesite.example/v99/Method/Post.aspx", activityContext)
        // Action 0 sends AddFollow and any other value sends CancelFollow; fType 2 matches the
        // type used with FavoriteDao.
        request.params("Act", if (action == 0) "AddFollow" else "CancelFollow")
        request.params("fType", 2)
        request.params("UserId", AppPreferences.getDeviceIdentifier())
        request.params("Serial", DeviceUtils.getSerial())
        request.params("AppId", companyId)
        request.execute(object : ToastCallback<BaseEntity>(activityContext) {
            override fun convertResponse(response: Response): BaseEntity {
                val baseEntity = BaseEntity()
                // The body is asserted non-null, so a response without a body throws here.
                baseEntity.parseResult(response.body()!!.string())
                return baseEntity
            }

            override fun onSuccess(response: OkGoResponse<BaseEntity>?) {
                val entity = response?.body()
                if (entity != null) {
                    // Code 0 is success; the local record is changed only if it is not already in
                    // the target state, so a repeated add or remove has no effect.
                    if (entity.code == 0) {
                        if (action == 1 && FavoriteDao.isFavorite(companyId, 2)) {
                            FavoriteDao.removeFavorite(companyId, 2)
                        }
                        if (action == 0 && !FavoriteDao.isFavorite(companyId, 2)) {
                            FavoriteDao.addFavorite(companyId, 2)
                        }
                        mSwipeRefreshPagerLayout.postDelayed(object : Runnable {
                            override fun run() {
                                mSwipeRefreshPagerLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                                mGridAdapter.notifyDataSetChanged()
                            }
                        }, 200)
                    } else {
                        // The action is passed as the index, so it is never -1 here and the
                        // follow-data callback redraws the grid.
                        syncFollowState(action, companyId)
                        mSwipeRefreshPagerLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    }
                } else {
                    // A null body goes to the error path so the toast and status reset still run.
                    onError(response)
                }
            }

            override fun onError(response: OkGoResponse<BaseEntity>?) {
                super.onError(response)
                // Leaves the LOADING state set before the request after the base handler has run.
                mSwipeRefreshPagerLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
            }
        })
    }

    companion object {
        /**
         * Factory that returns a new instance without arguments.
         */
        fun create(): MainTypeCompanyFragment {
            return MainTypeCompanyFragment()
        }
    }
}
