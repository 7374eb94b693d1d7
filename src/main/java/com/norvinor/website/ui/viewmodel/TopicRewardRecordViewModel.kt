/*
 * Backs one reward row: the list fills itemData and position, and the layout reads the entity and
 * the divider state, with an unset position counting as 0.
 */
package com.norvinor.website.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.view.View
import com.norvinor.website.data.entity.TopicRewardRecordEntity

/**
 * One reward given to a topic (AbstractTopicRewardRecordBinding): the giver, the honour, the
 * amount and the note.
 */
class TopicRewardRecordViewModel : ViewModel() {
    /**
     * These are private, but itemData() and position() hand out these same instances for the list
     * to set.
     */
    private val itemData = MutableLiveData<TopicRewardRecordEntity>()
    private val position = MutableLiveData<Int>()

    fun itemData(): MutableLiveData<TopicRewardRecordEntity> = itemData

    /** 0 for the first row. */
    fun position(): MutableLiveData<Int> = position

    /**
     * Null until itemData has a value.
     */
    fun entity(): TopicRewardRecordEntity? = itemData.value

    /**
     * The divider above the avatar is hidden on the first row.
     */
    fun getDividerVisibility(): Int = if ((position.value ?: 0) == 0) View.GONE else View.VISIBLE
}
