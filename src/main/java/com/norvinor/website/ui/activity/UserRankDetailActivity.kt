/*
 * Shows one honour by fetching the user's whole honour list, picking the entry whose id matches
 * the extra, storing it in the view model and filling every view from it. The view model holds the
 * entity and supplies the labels, colours, visibility and enabled state, so rankInfo must be set
 * before bindRankInfo reads them. The apply button is handed to the view model. The apply
 * broadcast, received from onCreate until onDestroy, marks the stored entity as applied and binds
 * again.
 */
package com.norvinor.website.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import com.norvinor.website.R
import com.norvinor.website.data.entity.UserRankDataInfoEntity
import com.norvinor.website.data.entity.UserRankInfoEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.broadcast.UserRankUpdateReceiver
import com.norvinor.website.ui.viewmodel.UserRankDetailViewModel
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_user_rank_detail.*
import okhttp3.Response

/**
 * 头衔详情：头衔说明、申请条件的完成情况和申请入口
 *
 * Started from an honour row with "rank_id". The honour is looked up in the same Info/Honor.aspx
 * list the honour screen shows; an applied honour is redrawn when the apply broadcast arrives.
 */
class UserRankDetailActivity : BaseActivity() {

    /**
     * Read lazily from the launching intent on first use; a missing extra is turned into an empty
     * string rather than null.
     */
    private val rankId: String by lazy { intent.getStringExtra("rank_id") ?: "" }

    private val viewModel: UserRankDetailViewModel by lazy { UserRankDetailViewModel(application) }

    /**
     * Only broadcasts whose "type" extra is "apply" count. The flag is written into the entity the
     * view model already holds, so no reload is needed. If no honour is held yet, nothing is
     * changed and bindRankInfo returns at once.
     */
    private val applyReceiver = object : UserRankUpdateReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.getStringExtra("type") == "apply") {
                viewModel.rankInfo.value?.hasApplied = "true"
                bindRankInfo()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_rank_detail)
        showToast("头衔详情", true)
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // this screen.
        registerReceiver(applyReceiver, IntentFilter(UserRankUpdateReceiver.action))
        applyView.setOnClickListener { viewModel.onApply(it) }
        loadRankInfo()
    }

    override fun onDestroy() {
        unregisterReceiver(applyReceiver)
        super.onDestroy()
    }

    private fun loadRankInfo() {
        RequestFactory.postRequest<UserRankDataInfoEntity>("https://service.example/v99/Info/Honor.aspx", currentActivity)
                .params("UserId", AppPreferences.getUserIdentifier())
                .execute(object : ToastCallback<UserRankDataInfoEntity>(this) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<UserRankDataInfoEntity>?) {
                        val data = response?.body()
                        val all = ArrayList<UserRankInfoEntity>()
                        // Limited honours are searched before eternal ones, so if both lists held
                        // the same id the limited entry would be the one shown.
                        data?.limitedRankList?.let { all.addAll(it) }
                        data?.eternalRankList?.let { all.addAll(it) }
                        val rank = all.firstOrNull { it.rankId == rankId }
                        // An id found in neither list, or a reply with no body, closes the screen
                        // after a toast, since there is nothing to show.
                        if (rank == null) {
                            UiHelper.showToast(currentActivity, "没有找到该头衔")
                            finish()
                            return
                        }
                        viewModel.rankInfo.value = rank
                        bindRankInfo()
                    }

                    // Always returns a new entity filled by its own parseFromResult; with no
                    // response body, null is what gets passed to it.
                    override fun convertResponse(response: Response?): UserRankDataInfoEntity? {
                        val entity = UserRankDataInfoEntity()
                        entity.parseFromResult(response?.body()?.string())
                        return entity
                    }
                })
    }

    private fun bindRankInfo() {
        // Returns early until the honour has loaded, which also covers an apply broadcast that
        // arrives before the reply.
        val rank = viewModel.rankInfo.value ?: return
        ImageLoader.loadImageOrHide(this, rank.rankIcon ?: "", rankIconView)
        rankNameView.text = rank.rankName
        rankTypeView.text = viewModel.getRankTypeLabel()
        rankTypeView.visibility = viewModel.getRankTypeVisibility()
        rankExplainView.text = rank.rankExplain
        personCountView.text = viewModel.getPersonCountText()
        // Both lists are set again from the view model on every bind, so the redraw after an apply
        // refreshes them as well.
        UserRankDetailViewModel.bindList(noticeListView, viewModel.getNoticeAdapter())
        UserRankDetailViewModel.bindList(taskListView, viewModel.getTaskAdapter())
        // Text, colour and enabled state are asked of the view model afresh on each bind rather
        // than kept here.
        applyView.text = viewModel.getApplyText()
        applyView.setTextColor(viewModel.getApplyTextColor())
        applyView.isEnabled = viewModel.isApplyEnabled()
        requirementView.visibility = viewModel.getApplyVisibility()
        requirementView.text = viewModel.requirementNotice
        limitNoticeView.text = viewModel.limitNotice
    }
}
