/*
 * Backs one honour entry in a list, holding its entity in LiveData and deriving date, name,
 * explanation and visibility values from it. openDetail starts UserRankDetailActivity with this
 * entry's rank id under "rank_id". onEdit shows a non-cancellable loading dialog and posts an
 * EditHonor request; the callback closes it on success or error. On success the honour name is
 * saved in preferences and the update action is broadcast without extras. Because
 * getCurrentNameVisibility compares against that saved name, the entry now in use is hidden once
 * the view reads it again.
 */
package com.norvinor.website.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.view.View
import com.norvinor.website.data.entity.BaseDataEntity
import com.norvinor.website.data.entity.UserRankInfoEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.activity.UserRankDetailActivity
import com.norvinor.website.ui.broadcast.UserRankUpdateReceiver
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper
import okhttp3.Response

class UserRankInfoViewModel : ViewModel() {

    val rankInfo = MutableLiveData<UserRankInfoEntity>()

    fun openDetail(view: View) {
        val intent = Intent(view.context, UserRankDetailActivity::class.java)
        intent.putExtra("rank_id", rankInfo.value?.rankId ?: "")
        view.context.startActivity(intent)
    }

    fun onEdit(view: View) {
        DialogUtils.showNonCancelableLoading(view.context)
        editHonor(view.context)
    }

    /**
     * Gone when the saved honour name equals this entry's name, so only the honour already in use
     * hides this view.
     */
    fun getCurrentNameVisibility(): Int {
        val currentRank = ShareManager.getUserHonorName()
        return if (currentRank == rankInfo.value?.rankName) View.GONE else View.VISIBLE
    }

    /**
     * The text of the button that puts this honour on.
     */
    fun getActionText(): String = "使用"

    fun getDateText(): String {
        // Type "1" honours show no date, matching getDateVisibility.
        return if (rankInfo.value?.rankType == "1") {
            ""
        } else {
            rankInfo.value?.date ?: ""
        }
    }

    fun getDateVisibility(): Int = if (rankInfo.value?.rankType == "1") View.GONE else View.VISIBLE

    fun getExplainText(): String = rankInfo.value?.rankExplain?.replace("", "") ?: ""

    fun getRankNameText(): String = rankInfo.value?.rankName?.replace("", "") ?: ""

    fun getPlaceholderTitle(): String {
        return ""
    }

    fun getPlaceholderText(): String {
        return ""
    }

    /**
     * The user id comes from preferences, and a missing rank id is sent as the fallback value.
     */
    private fun editHonor(c: Context) {
        val request = RequestFactory.postRequest<BaseDataEntity>("https://service.games.example/v99/Method/Post.aspx", c)
        request.params("Act", "EditHonor", *booleanArrayOf())
        request.params("UserId", ShareManager.getUserIdentifier(), *booleanArrayOf())
        request.params("HonorId", rankInfo.value?.rankId ?: "", *booleanArrayOf())
        request.execute(object : ToastCallback<BaseDataEntity>(c) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseDataEntity>?) {
                val result = response?.body()
                if (result?.code == 0) {
                    // The name is saved before the broadcast, so anything reacting to it reads the
                    // new honour.
                    ShareManager.setUserHonorName(rankInfo.value?.rankName ?: "")
                    val intent = Intent(UserRankUpdateReceiver.action)
                    c.sendBroadcast(intent)
                } else {
                    // If the server gives no message, the fixed text "failed to change title" is
                    // shown instead.
                    UiHelper.showToast(c, result?.message ?: "更换头衔失败")
                }
                DialogUtils.dismissLoading(c)
            }

            override fun convertResponse(response: Response?): BaseDataEntity? {
                val data: String? = response?.body()?.string()
                // JsonUtil may return null; a null body then reaches onSuccess, which takes the
                // failure branch.
                return JsonUtil.parseObject(data, BaseDataEntity::class.java)
            }

            override fun onError(response: com.lzy.okgo.model.Response<BaseDataEntity>?) {
                super.onError(response)
                // Closes the dialog onEdit opened, so a failed request does not leave it showing.
                DialogUtils.dismissLoading(c)
            }
        })
    }
}
