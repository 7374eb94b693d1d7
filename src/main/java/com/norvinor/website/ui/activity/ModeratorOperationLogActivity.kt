/*
 * Shows a paged moderator operation log for the session id passed through start(), using
 * pull-to-refresh and load-more on a RecyclerView. Every page goes through loadLogs(), which posts
 * the session id and pageNumber and appends the parsed entries to mLogEntityList. The adapter was
 * built on that same list, so each change to the list is followed by notifyDataSetChanged(). A
 * refresh clears the list and resets pageNumber to 1 before it loads. Load-more raises pageNumber
 * first, and the error path lowers it again.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseDataEntity
import com.norvinor.website.data.entity.ModeratorOperationLogEntity
import com.norvinor.website.databinding.ModeratorOperationLogBinding
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.BaseRecyclerAdapter
import com.norvinor.website.ui.adapter.BindingAdapter2
import com.norvinor.website.ui.viewmodel.ModeratorOperationLogViewModel
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_moderator_operation_log.*

class ModeratorOperationLogActivity : BaseActivity() {
    // Read from the extra key that start() writes; it is null if the activity was launched without
    // that extra.
    private val mSessionId: String? by lazy {
        intent.getStringExtra("PARAM_SESSION_ID_KEY")
    }

    // The 1-based page that loadLogs() sends; the error path keeps it at 1 or above.
    private var pageNumber = 1
    // Holds one view model per log entry in display order; the adapter shares this list instance,
    // so it is never replaced, only cleared or appended to.
    private val mLogEntityList: ArrayList<ModeratorOperationLogViewModel> by lazy {
        arrayListOf<ModeratorOperationLogViewModel>()
    }
    private val mAdapter: BindingAdapter2<ModeratorOperationLogBinding, ModeratorOperationLogViewModel> by lazy {
        // 2 is the binding variable id of the item layout
        BindingAdapter2<ModeratorOperationLogBinding, ModeratorOperationLogViewModel>(
            R.layout.moderator_operation_log, 2, mLogEntityList
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moderator_operation_log)
        showToast("操作记录", true)

        swipeRefreshLayout.setColorSchemeColors(Color.WHITE)
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        // The list is emptied before page 1 is requested, so the reloaded page is not appended
        // after the old entries.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override
            fun onRefresh() {
                mLogEntityList.clear()
                mAdapter.notifyDataSetChanged()

                pageNumber = 1
                loadLogs()
            }

        })

        recyclerView.layoutManager = LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnLoadMoreListener(object : BaseRecyclerAdapter.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page number is raised before the request and is lowered again if the request
                // fails, so a failed page is fetched again when the failed footer is tapped.
                pageNumber++
                loadLogs()
            }
        }, recyclerView)

        loadLogs()
    }

    // Turns the refresh spinner on for every page request, including load-more, and every callback
    // path turns it off again.
    private fun loadLogs() {
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = true
        }
        RequestFactory.postRequest<BaseDataEntity>("https://service.example/v99/BBS/BBsAdminLog.aspx", currentActivity)
                .params("SessionId", mSessionId)
                .params("Page", pageNumber)
                .execute(object : JsonCallback<BaseDataEntity>(currentActivity, BaseDataEntity::class.java) {
                    override fun onError(response: Response<BaseDataEntity>?) {
                        // Uses the server message when a body was parsed, otherwise the fixed
                        // fallback text.
                        UiHelper.showStyledToast(currentActivity, response?.body()?.message ?: "获取操作记录失败")
                        // A failure on page 1 leaves pageNumber at 1; a failure on page 3 drops it
                        // back to 2.
                        if (pageNumber > 1) {
                            pageNumber--
                        }
                        mAdapter.loadMoreFail()
                        swipeRefreshLayout.isRefreshing = false
                    }

                    override fun onSuccess(response: Response<BaseDataEntity>?) {
                        // A response with no body is handled as a failure, so its page number is
                        // rolled back too.
                        if (response != null && response.body() != null) {
                            // Re-serialises the data field and parses it as a list of log entries;
                            // if that gives null, nothing is added, but the paging check below
                            // still runs and counts it as 0 items.
                            val entityList = JsonUtil.parseList(response.body().data?.toJSONString(),
                                    ModeratorOperationLogEntity::class.java)
                            if (entityList != null) {
                                for (entity in entityList) {
                                    val viewModel = ModeratorOperationLogViewModel()
                                    viewModel.entity.value = entity
                                    // The index is the entry's position across all pages, so with
                                    // 20 entries already shown the new ones get 20, 21, and so on.
                                    viewModel.index.value = mLogEntityList.size
                                    mLogEntityList.add(viewModel)
                                }
                            }

                            mAdapter.notifyDataSetChanged()
                            swipeRefreshLayout.isRefreshing = false
                            // A full page means more may follow. With a pageSize of 20, receiving
                            // 20 keeps load-more active, while receiving 7 (or a null list) marks
                            // the end.
                            if ((entityList?.size ?: 0) >= response.body().pageSize) {
                                mAdapter.loadMoreComplete()
                            } else {
                                mAdapter.loadMoreEnd(true)
                            }
                        } else {
                            onError(response)
                        }
                    }
                })
    }

    companion object {
        /**
         * 启动
         * @param context Context
         * @param sessionId String
         */
        fun start(context: Context, sessionId: String) {
            // Puts the session id under the same key that mSessionId reads.
            val intent = Intent(context, ModeratorOperationLogActivity::class.java)
            intent.putExtra("PARAM_SESSION_ID_KEY", sessionId)
            context.startActivity(intent)
        }
    }
}
