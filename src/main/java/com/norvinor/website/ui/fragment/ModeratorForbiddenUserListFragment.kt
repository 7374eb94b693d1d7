/*
 * Shows a paged list of users a moderator has locked, fetched from a forum service, and lets the
 * moderator lift each lock. loadUsers posts the current page, session and lock kind.
 * UserListCallback turns the reply into view models, appends them to userList for the adapter to
 * render, and decides whether more pages remain. Pull-to-refresh clears the list and restarts at
 * page 1, while scrolling to the end bumps page and loads again. Tapping a row calls releaseUser,
 * which removes that row once the server reports success, and the type argument picks the topic or
 * speaking lock kind for both listing and release.
 */
package com.norvinor.website.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseDataEntity
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.UserForbiddenInfoEntity
import com.norvinor.website.databinding.ModeratorForbiddenUserBinding
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.BaseRecyclerAdapter
import com.norvinor.website.ui.adapter.BindingAdapter2
import com.norvinor.website.ui.viewmodel.ModeratorForbiddenUserViewModel
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.ui.activity.BaseLazyFragment
import com.lzy.okgo.model.Response

class ModeratorForbiddenUserListFragment : BaseLazyFragment() {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var pageStateLayout: PageStateLayout? = null

    /**
     * Read once from the arguments set by newInstance and sent with both the list request and the
     * release request.
     */
    private val sessionId: String? by lazy { arguments?.getString("session_id") }

    /**
     * Null when the fragment has no arguments, and every request then treats it like any non-zero
     * value, that is, as the speaking lock kind.
     */
    private val type: Int? by lazy { arguments?.getInt("type", 0) }

    /**
     * 1-based page number sent with each list request. Refresh resets it to 1, and load-more
     * increments it before loading.
     */
    private var page: Int = 1

    /**
     * Backing list shared with the adapter, so every change to it is followed by a notify call on
     * adapter.
     */
    private val userList: MutableList<ModeratorForbiddenUserViewModel> by lazy {
        mutableListOf<ModeratorForbiddenUserViewModel>()
    }

    private val adapter: BindingAdapter2<ModeratorForbiddenUserBinding, ModeratorForbiddenUserViewModel> by lazy {
        BindingAdapter2(R.layout.item_moderator_forbidden_user_list, 9, userList)
    }

    companion object {
        /**
         * Stores both values in the arguments bundle, where sessionId and type read them lazily on
         * first use.
         */
        fun newInstance(sessionId: String, type: Int): ModeratorForbiddenUserListFragment {
            return ModeratorForbiddenUserListFragment().apply {
                val bundle = Bundle()
                bundle.putString("session_id", sessionId)
                bundle.putInt("type", type)
                arguments = bundle
            }
        }
    }

    /**
     * Shows the refresh spinner, which UserListCallback.onFinish hides again whether the request
     * succeeds or fails.
     */
    private fun loadUsers() {
        swipeRefreshLayout?.isRefreshing = true

        val request = RequestFactory.postRequest<BaseDataEntity>(
            "https://service.forum-app.example/v99/BBS/LockBBsUser.aspx",
            context
        )
        request.params("Key", "")
            .params("SessionId", sessionId)
            .params("Type", if (type == 0) "LockTopic" else "LockSpeak")
            .params("Page", page)
            .execute(UserListCallback(context, BaseDataEntity::class.java))
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_moderator_forbidden_user_list
    }

    override fun initViews(view: View?) {
        if (view != null) {
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            pageStateLayout = view.findViewById(R.id.pageStateLayout)
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
            swipeRefreshLayout!!.setColorSchemeColors(Color.WHITE)
            swipeRefreshLayout!!.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
            // Clears and notifies before the request so stale rows disappear at once. It also
            // re-enables load-more, which a short last page may have ended.
            swipeRefreshLayout!!.setOnRefreshListener {
                userList.clear()
                adapter.notifyDataSetChanged()
                adapter.setEnableLoadMore(true)
                page = 1
                loadUsers()
            }

            // Starts in the empty state with no text until the first load's onFinish chooses
            // between the content and the no-users message.
            pageStateLayout?.showEmpty()
            pageStateLayout?.setEmptyViewText("")

            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter.bindToRecyclerView(recyclerView)
            // Advances page first so the request fetches the next page, and its rows are appended
            // after the ones already shown.
            adapter.setOnLoadMoreListener(BaseRecyclerAdapter.OnLoadMoreListener {
                page++
                loadUsers()
            }, recyclerView)
        }
    }

    override fun onLazyLoad() {
        loadUsers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 解除封禁
     */
    private fun releaseUser(viewModel: ModeratorForbiddenUserViewModel) {
        // Blocking loading dialog that both the success branch and the error branch dismiss.
        DialogUtils.showLoadingTextDialog(context, "加载中", false)
        val request = RequestFactory.postRequest<BaseJsonEntity>("https://service.forum-app.example/v99/Method/Post.aspx", context)
        request.params("Act", if (type == 0) "ReleaseTopic" else "ReleaseSpeak")
            .params("SessionId", sessionId)
            .params("UserId", AppPreferences.getDeviceIdentifier())
            .params("LockUserId", viewModel.userInfo.value?.userId)
            .execute(object : JsonCallback<BaseJsonEntity>(context, BaseJsonEntity::class.java) {
                override fun onError(response: Response<BaseJsonEntity>?) {
                    ToastUtils.showStyledToast(
                        this@ModeratorForbiddenUserListFragment.context,
                        response?.body()?.message ?: "解除封禁失败"
                    )
                    DialogUtils.dismissLoading(this@ModeratorForbiddenUserListFragment.context)
                }

                override fun onSuccess(response: Response<BaseJsonEntity>?) {
                    // Only a present body with code 0 counts as success; anything else goes
                    // through onError, which shows the server message or a default text.
                    if (response != null && response.body()?.code == 0) {
                        userList.remove(viewModel)
                        adapter.notifyDataSetChanged()
                        // Once the last row is removed, the screen returns to the empty state with
                        // blank text and page resets to 1.
                        if (userList.size == 0) {
                            page = 1
                            pageStateLayout?.setEmptyViewText("")
                            pageStateLayout?.showEmpty()
                        }
                        ToastUtils.showStyledToast(
                            this@ModeratorForbiddenUserListFragment.context,
                            "封禁解除成功"
                        )
                        DialogUtils.dismissLoading(this@ModeratorForbiddenUserListFragment.context)
                    } else {
                        onError(response)
                    }
                }

            })
    }

    /**
     * Handles replies for the first page and for later pages alike. It only appends, so a restart
     * must clear userList first, as refresh does.
     */
    inner class UserListCallback(context: Context?, clz: Class<BaseDataEntity>) :
        JsonCallback<BaseDataEntity>(context, clz) {

        override fun onError(response: Response<BaseDataEntity>?) {
            ToastUtils.showStyledToast(
                this@ModeratorForbiddenUserListFragment.context,
                response?.body()?.message ?: "获取数据失败"
            )
        }

        override fun onSuccess(response: Response<BaseDataEntity>?) {
            if (response != null && response.body()?.code == 0) {
                val list = JsonUtil.parseList(
                    response.body()?.data?.toJSONString(),
                    UserForbiddenInfoEntity::class.java
                )
                if (list != null) {
                    for (item in list) {
                        userList.add(ModeratorForbiddenUserViewModel().apply {
                            userInfo.value = item
                            // Evaluated before add runs, so this is the 0-based index the row
                            // takes; with 3 rows already present it gets 3.
                            position.value = userList.size
                            // Each row's click releases the view model that this apply block is
                            // building.
                            clickListener.value = View.OnClickListener {
                                releaseUser(this)
                            }
                        })
                    }
                }
                // Paging ends when a page comes back empty or short. With pageSize 20, a page of 7
                // calls loadMoreEnd, while a full page of 20 calls loadMoreComplete so another
                // load can start. A missing pageSize counts as 0, so then only an empty page ends
                // paging.
                if (list.isNullOrEmpty() || list.size < response.body()?.pageSize ?: 0) { // 不足一页时，说明已加载完
                    adapter.loadMoreEnd(true)
                } else {
                    adapter.loadMoreComplete()
                }

                adapter.notifyDataSetChanged()
            } else {
                onError(response)
            }
        }

        /**
         * Runs after both success and error. An empty list on page 1 shows the no-users message;
         * any other case shows the content.
         */
        override fun onFinish() {
            super.onFinish()
            if (page == 1 && userList.size == 0) {
                pageStateLayout?.showEmpty()
                pageStateLayout?.setEmptyViewText("暂无被封禁的用户")
            } else {
                pageStateLayout?.showContent()
                pageStateLayout?.setEmptyViewText("")
            }
            swipeRefreshLayout?.isRefreshing = false
        }
    }
}
