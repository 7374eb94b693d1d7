/*
 * Backs one data-bound log row: the layout gets the entity's fields unchanged, and the top divider
 * is hidden for the first row, with an unset index counting as 0.
 */
package com.norvinor.website.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.view.View
import com.norvinor.website.data.entity.ModeratorOperationLogEntity

/**
 * One row of a board's moderation log (ModeratorOperationLogBinding): who acted, what was done,
 * and when.
 */
class ModeratorOperationLogViewModel : ViewModel() {
    /**
     * While this is unset, every text getter returns null.
     */
    val entity = MutableLiveData<ModeratorOperationLogEntity>()

    /** 0 for the first row. */
    val index = MutableLiveData<Int>()

    /** The moderator who acted. */
    fun getTitleText(): String? = entity.value?.adminNickname

    /** What was done. */
    fun getSubtitleText(): String? = entity.value?.content

    /**
     * The post date string as stored, with no formatting.
     */
    fun getTimeText(): String? = entity.value?.postDate

    /**
     * The divider above the row is hidden on the first row.
     */
    fun getVisibleViewVisibility(): Int = if ((index.value ?: 0) == 0) View.GONE else View.VISIBLE
}
