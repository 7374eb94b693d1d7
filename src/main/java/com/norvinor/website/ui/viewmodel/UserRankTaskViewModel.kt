/*
 * Supplies the text and icon for one rank task from the `taskInfo` LiveData, which callers fill.
 * `taskText` builds a label with the completed count coloured, and `taskIconRes` picks a done or
 * to-do drawable from the parsed counts. Both getters read `taskInfo.value` on each access, so
 * they reflect whatever entity is set at that moment.
 */
package com.norvinor.website.ui.viewmodel

import com.norvinor.website.R
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.norvinor.website.data.entity.UserRankTaskInfoEntity

class UserRankTaskViewModel(application: Application) : AndroidViewModel(application) {
    val taskInfo = MutableLiveData<UserRankTaskInfoEntity>()

    /**
     * Rebuilt on each read as name + "[" + completed + "/" + total + "]". For example, name "Sign
     * in", 3 and 5 give "Sign in[3/5]" with only "3" coloured. A null entity gives "[0/0]".
     */
    val taskText: SpannableStringBuilder
        get() {
            // colour resource used for the progress part
            val taskColor = ContextCompat.getColor(getApplication<Application>(), R.color.rank_task_progress)
            val taskColorSpan = ForegroundColorSpan(taskColor)
            val ssb = SpannableStringBuilder(taskInfo.value?.taskName ?: "")
            ssb.append("[")
            // start and end are taken around the completed count, so the colour span covers
            // exactly those characters.
            val start = ssb.length
            ssb.append(taskInfo.value?.taskCompleteCount ?: "0")
            val end = ssb.length
            ssb.append("/").append(taskInfo.value?.taskCount ?: "0").append("]")
            ssb.setSpan(taskColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            return ssb
        }

    /**
     * Parses both counts as integers, and any parse failure reports not completed. A total of 0
     * counts as done, because 0 >= 0.
     */
    private val isTaskCompleted: Boolean
        get() = try {
            val complete = (taskInfo.value?.taskCompleteCount ?: "0").toInt()
            val count = (taskInfo.value?.taskCount ?: "0").toInt()
            complete >= count
        } catch (e: Exception) {
            false
        }

    // drawable resources for a completed / uncompleted task
    val taskIconRes: Int
        get() = if (isTaskCompleted) R.drawable.ic_task_done else R.drawable.ic_task_todo
}
