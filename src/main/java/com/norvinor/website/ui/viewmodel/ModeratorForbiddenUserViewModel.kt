/*
 * Backs one data-bound row: the layout reads the banned user, the row position and the release
 * listener from these LiveData fields, and the getters turn them into text and a divider state
 * each time they are called.
 */
package com.norvinor.website.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.view.View
import com.norvinor.website.data.entity.UserForbiddenInfoEntity

/**
 * One row of a board's forbidden-user list (ModeratorForbiddenUserBinding): the user, how long
 * the ban runs, and the release button.
 */
class ModeratorForbiddenUserViewModel : ViewModel() {
    val userInfo = MutableLiveData<UserForbiddenInfoEntity>()

    /** 1 for the first row. */
    val position = MutableLiveData<Int>()

    /** What the release button does. */
    val clickListener = MutableLiveData<View.OnClickListener>()

    /**
     * "永久封禁" without an expiry date, else "封禁至 <date>".
     */
    fun getActionText(): String {
        val expireDate = userInfo.value?.expireDate
        // A blank or whitespace-only expireDate also counts as permanent, and so does a row with
        // no userInfo.
        return if (expireDate.isNullOrBlank()) "永久封禁" else "封禁至 $expireDate"
    }

    /**
     * The divider above the row is hidden on the first row.
     */
    fun getDividerVisibility(): Int = if ((position.value ?: 1) <= 1) View.GONE else View.VISIBLE

    /**
     * With no listener set, a tap does nothing.
     */
    fun onActionClick(view: View) {
        clickListener.value?.onClick(view)
    }
}
