/*
 * Holds the user shown in a rank row and opens that user's profile when the row's view is clicked.
 */
package com.norvinor.website.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.view.View
import com.norvinor.website.data.entity.UserRankUserInfoEntity
import com.norvinor.website.ui.activity.UserInfoActivity

class UserRankUserInfoViewModel : ViewModel() {
    val userInfo = MutableLiveData<UserRankUserInfoEntity>()

    fun openUserInfo(view: View) {
        val context = view.context
        try {
            // A null entity or userId passes 0. A userId that cannot be parsed throws, and the
            // catch only prints the trace, so nothing opens.
            val uid = userInfo.value?.userId?.toLong() ?: 0L
            UserInfoActivity.startActivity(context, uid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
