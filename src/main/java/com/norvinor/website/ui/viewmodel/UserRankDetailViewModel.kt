/*
 * Backs a rank detail screen by holding one rank entity in LiveData and deriving the apply
 * button's text, icon, colour, enabled state and visibility from it. All of those apply getters
 * rest on two checks, whether every task has reached its count and whether the entity's applied
 * flag reads true, so they change together whenever rankInfo changes. The notice and task getters
 * build fresh list adapters, and bindList gives each list a vertical layout. Tapping apply opens a
 * non-cancellable loading dialog and posts an ApplyHonor request; ApplyCallback closes that dialog
 * on both success and error.
 */
package com.norvinor.website.ui.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.Intent
import android.databinding.ObservableArrayList
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.norvinor.website.BR
import com.norvinor.website.R
import com.norvinor.website.data.entity.UserRankInfoEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.adapter.BindingAdapter
import com.norvinor.website.ui.broadcast.UserRankUpdateReceiver
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.dialog.UiHelper
import okhttp3.Response

class UserRankDetailViewModel(application: Application) : AndroidViewModel(application) {

    val notice = MutableLiveData<String>()
    val rankInfo = MutableLiveData<UserRankInfoEntity>()

    /**
     * The flag is compared case-insensitively, so "TRUE" counts as applied; a missing entity or
     * flag gives false.
     */
    private fun hasApplied(): Boolean {
        return rankInfo.value?.hasApplied.equals("true", ignoreCase = true)
    }

    /**
     * A missing entity or task list counts as not completed, but an empty list passes because the
     * loop never returns false.
     */
    private fun allTasksCompleted(): Boolean {
        val info = rankInfo.value ?: return false
        val taskList = info.taskList ?: return false
        for (task in taskList) {
            try {
                // Example: counts "3" and "5" make completed < total, so the result is false; "5"
                // and "5" let the loop continue. A count that fails to convert is logged and also
                // gives false.
                val completed = task.taskCompleteCount.toInt()
                val total = task.taskCount.toInt()
                if (completed < total) {
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    /**
     * Only the task check gates the request here; the applied state is enforced only through
     * isApplyEnabled.
     */
    fun onApply(view: View) {
        if (allTasksCompleted()) {
            DialogUtils.showNonCancelableLoading(view.context)
            applyHonor(view.context, ShareManager.getUserIdentifier())
        } else {
            Log.d("onApplyClick", "未达到申请条件")
        }
    }

    fun getNoticeText(): String = notice.value ?: ""

    /**
     * The check icon shows only when the tasks are done and the application is already made.
     */
    fun getApplyIcon(): Drawable? {
        val iconRes = if (allTasksCompleted() && hasApplied()) R.drawable.vic_check else R.drawable.ic_apply
        return ContextCompat.getDrawable(getApplication(), iconRes)
    }

    /**
     * Enabled only between finishing the tasks and applying, so a second application is blocked at
     * the view.
     */
    fun isApplyEnabled(): Boolean = allTasksCompleted() && !hasApplied()

    fun getApplyVisibility(): Int = if (allTasksCompleted()) View.GONE else View.VISIBLE

    /**
     * When tasks are incomplete this shows the not-qualified message; when they are complete but
     * not yet applied it shows the apply-now prompt.
     */
    fun getApplyText(): String = if (allTasksCompleted()) {
        if (hasApplied()) "" else "立即申请头衔"
    } else {
        "未达到申请条件"
    }

    fun getApplyTextColor(): Int = if (allTasksCompleted()) ContextCompat.getColor(getApplication(), 
        R.color.primary_text) else ContextCompat.getColor(getApplication(), R.color.friendly_card_title)

    fun getRankTypeLabel(): String {
        val info = rankInfo.value
        // Any other type is shown as an opening parenthesis plus the type, with 0 when the entity
        // is missing, e.g. "(2" or "(0".
        return if (info?.rankType == "1") {
            ""
        } else {
            "(${info?.rankType ?: 0}"
        }
    }

    /**
     * Uses the same type "1" test as getRankTypeLabel, so the label and its visibility stay in
     * step.
     */
    fun getRankTypeVisibility(): Int = if (rankInfo.value?.rankType == "1") View.GONE else View.VISIBLE

    /**
     * Each call builds a new adapter with one UserRankNoticeViewModel per non-empty piece, bound
     * through BR.notice; a missing entity or notice gives an empty list.
     */
    fun getNoticeAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        val items = ObservableArrayList<UserRankNoticeViewModel>()
        val info = rankInfo.value

        info?.rankDetailNotice?.split(*arrayOf<String>())?.forEach { noticeText ->
            if (noticeText.isNotEmpty()) {
                val vm = UserRankNoticeViewModel(getApplication())
                vm.notice.value = noticeText
                items.add(vm)
            }
        }

        return BindingAdapter(R.layout.layout_detail_notice_cell_view, BR.notice, items)
    }

    fun getPersonCountText(): String {
        // A missing entity or count is shown as 0 participants.
        val count = rankInfo.value?.rankPersonCount ?: 0
        return "${count}人参与本活动"
    }

    /**
     * One UserRankTaskViewModel is created per task on each call; a missing task list gives an
     * empty adapter.
     */
    fun getTaskAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        val items = ObservableArrayList<UserRankTaskViewModel>()
        val info = rankInfo.value

        info?.taskList?.forEach { taskInfo ->
            val vm = UserRankTaskViewModel(getApplication())
            vm.taskInfo.value = taskInfo
            items.add(vm)
        }

        return BindingAdapter(R.layout.layout_detail_task_cell_view, BR.task, items)
    }

    companion object {
        @JvmStatic
        fun bindList(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
            val layoutManager = LinearLayoutManager(recyclerView.context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = layoutManager
            // Turns off the list's own nested scrolling, so scrolling is left to the enclosing
            // parent.
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.adapter = adapter
        }
    }

    /**
     * Sends the user and the rank id as form params; a missing rank id is sent as the fallback
     * value. The same context is passed twice, once kept for the callback's own work and once for
     * ToastCallback.
     */
    private fun applyHonor(context: Context, userIdentifier: String) {
        val request = RequestFactory.postRequest<BaseEntity>("https://service.games.example/v99/Method/Post.aspx", context)
        // The spread of an empty BooleanArray adds no flags, so only the key and value reach
        // params.
        request.params("Act", "ApplyHonor", *booleanArrayOf())
        request.params("UserId", userIdentifier, *booleanArrayOf())
        request.params("HonorId", rankInfo.value?.rankId ?: "", *booleanArrayOf())
        request.execute(ApplyCallback(context, context))
    }

    class ApplyCallback(private val context: Context, parentContext: Context) : ToastCallback<BaseEntity>(parentContext) {
        override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
            val result = response?.body()
            // A body with code 0 counts as success; any other code, or a missing body, shows the
            // server message as a toast.
            if (result?.code == 0) {
                val intent = Intent(UserRankUpdateReceiver.action).apply {
                    putExtra("type", "apply")
                }
                // The "apply" type extra lets listeners on this action tell this update from the
                // extra-less one sent after an honour edit.
                context.sendBroadcast(intent)
            } else {
                UiHelper.showToast(context, result?.message ?: "")
            }
            // Closes the dialog in both branches, because onApply opened it before the request.
            DialogUtils.dismissLoading(context)
        }

        override fun convertResponse(response: Response?): BaseEntity {
            val result = BaseEntity()
            // Reads the raw body text and leaves parsing to BaseEntity.parseResult.
            result.parseResult(response?.body()?.string())
            return result
        }

        override fun onError(response: com.lzy.okgo.model.Response<BaseEntity>?) {
            super.onError(response)
            // Closes the dialog after the base handling, so a failed request does not leave the
            // screen blocked.
            DialogUtils.dismissLoading(context)
        }
    }

    /**
     * Fixed text saying each account may change its title at most three times a month.
     */
    val limitNotice: String
        get() = "每个账号每个月最多变更3次头衔"
    /**
     * Fixed text asking the user to meet the conditions before applying.
     */
    val requirementNotice: String
        get() = "请先达到申请条件，再来申请"
}
