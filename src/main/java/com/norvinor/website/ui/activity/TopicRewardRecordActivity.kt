/*
 * Shows the paged reward records of one topic in a list with pull-to-refresh and load-more. Every
 * load goes through loadRewardRecords, which posts the topic id and the current page and appends
 * the parsed records to the list the adapter was built with. Refresh clears that list and goes
 * back to page 1, and load-more moves on one page. A tap on a row opens the profile of the user in
 * that record.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.databinding.ViewDataBinding
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseDataEntity
import com.norvinor.website.data.entity.TopicRewardRecordEntity
import com.norvinor.website.databinding.AbstractTopicRewardRecordBinding
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.BaseFooterViewHolder
import com.norvinor.website.ui.adapter.BaseRecyclerAdapter
import com.norvinor.website.ui.adapter.BindingAdapter2
import com.norvinor.website.ui.viewmodel.TopicRewardRecordViewModel
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.topic_activity_topic_reward_record.*

class TopicRewardRecordActivity : BaseActivity() {

    // Read from the TOPIC_ID extra that start puts; it falls back to 0 when the extra is missing.
    private val mTopicId: Long by lazy {
        intent.getLongExtra("TOPIC_ID", 0L)
    }
    // The page sent with the next request, counted from 1; refresh resets it and load-more raises
    // it.
    private var page = 1
    // Holds the records of every page loaded so far, in order; it is handed to the adapter,
    // cleared on refresh and added to on each successful load.
    private val mList: MutableList<TopicRewardRecordViewModel> by lazy { ArrayList<TopicRewardRecordViewModel>() }
    private val mAdapter: BindingAdapter2<AbstractTopicRewardRecordBinding, TopicRewardRecordViewModel> by lazy {
        // 10 is the data-binding variable id of the item view model
        BindingAdapter2(R.layout.top_item_activity_topic_reward_record, 10, mList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.topic_activity_topic_reward_record)
        showToast("打赏记录", true)
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE)
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        swipeRefreshLayout.setOnRefreshListener {
            // The old rows are cleared and shown as gone before page 1 is requested again, so a
            // refresh never adds the first page after stale rows.
            mList.clear()
            mAdapter.notifyDataSetChanged()
            page = 1
            loadRewardRecords()
        }
        recyclerView.layoutManager = LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false)
        mAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseRecyclerAdapter<ViewDataBinding, Any, BaseFooterViewHolder>, view: View, position: Int) {
                // A row opens a profile only when both the record and its user id are present;
                // otherwise the tap does nothing.
                val record = mAdapter.getItem(position) as TopicRewardRecordViewModel?
                if (record != null) {
                    val userId = record.entity()?.userId
                    if (userId != null) {
                        UserInfoActivity.startActivity(currentActivity, userId.toLong())
                    }
                }
            }
        })
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnLoadMoreListener(object : BaseRecyclerAdapter.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page is raised before the request, and a failed request lowers it
                // again, so that page is requested on the next load.
                page++
                loadRewardRecords()
            }
        }, recyclerView)
        loadRewardRecords()
    }

    private fun loadRewardRecords() {
        // Pull-to-refresh has already turned the spinner on, so it is only set here for the first
        // load and for load-more.
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = true
        }
        val request = RequestFactory.postRequest<BaseDataEntity>("https://service.forum-api.example/v99/BBS/TopicRewardLog.aspx", currentActivity)
        request.params("TopicId", mTopicId)
        request.params("Page", page)
        request.execute(object : JsonCallback<BaseDataEntity>(currentActivity, BaseDataEntity::class.java) {
            // failure: show the server message or a default one
            override fun onError(response: Response<BaseDataEntity>?) {
                ToastUtils.showStyledToast(currentActivity, response?.body()?.message
                        ?: "获取打赏记录失败")
                swipeRefreshLayout.isRefreshing = false
                // Only load-more failures step the page back, e.g. a failed request for page 3
                // leaves page at 2; a failed first page stays at 1 and does not mark load-more as
                // failed.
                if (page > 1) {
                    page--
                    mAdapter.loadMoreFail()
                }
            }

            // success: append the parsed records
            override fun onSuccess(response: Response<BaseDataEntity>?) {
                val entity = response?.body()
                // onError then finds no body message and shows the default text.
                if (entity == null) {
                    // a response without a body is handled as a failure
                    onError(response)
                    return
                }
                // The data field is turned back into a JSON string and parsed as a list; if it is
                // null, nothing is added and the count below is taken as 0.
                val records: List<TopicRewardRecordEntity>? = JsonUtil.parseList(entity.data?.toJSONString(), TopicRewardRecordEntity::class.java)
                if (records != null) {
                    records.forEach {
                        mList.add(TopicRewardRecordViewModel().apply
                        {
                            itemData().value = it
                            // mList.size is read before the add, so positions run from 0 and carry
                            // on across pages: a first page of 10 records gets 0 to 9, and the
                            // next page starts at 10.
                            position().value = mList.size
                        })
                    }
                }
                mAdapter.notifyDataSetChanged()
                swipeRefreshLayout.isRefreshing = false
                // A short page ends paging, e.g. with pageSize 20, receiving 7 records calls
                // loadMoreEnd while receiving 20 calls loadMoreComplete.
                if ((records?.size ?: 0) < entity.pageSize) {
                    mAdapter.loadMoreEnd(true)
                } else {
                    mAdapter.loadMoreComplete()
                }
            }
        })
    }


    companion object {

        fun start(context: Context, topicId: Long) {
            val intent = Intent(context, TopicRewardRecordActivity::class.java)
            intent.putExtra("TOPIC_ID", topicId)
            context.startActivity(intent)
        }

    }

}
