/*
 * Holds the user shown in a moderator entry and turns a tap into UserInfoActivity.startActivity,
 * with the id parsed as a Long.
 */
package com.norvinor.website.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.view.View
import com.norvinor.website.data.entity.UserInfoEntity
import com.norvinor.website.ui.activity.UserInfoActivity

/**
 * One moderator of a board (SessionUserInfoBinding): avatar and name; a tap opens the profile.
 */
class SessionUserInfoViewModel : ViewModel() {
    val userEntity = MutableLiveData<UserInfoEntity>()

    /**
     * The catch also covers a failure inside startActivity, so such failures are logged instead of
     * thrown.
     */
    fun onUserClick(view: View) {
        try {
            // A missing id opens the profile of uid 0; a non-numeric id is only logged.
            val uid = userEntity.value?.userId?.toLong() ?: 0L
            UserInfoActivity.startActivity(view.context, uid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
