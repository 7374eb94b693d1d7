/*
 * Handles the request that loads one topic's detail for TopicDetailActivity. onStart may show the
 * splash, and convertResponse parses the body from JSON. onSuccess fills the activity's state and
 * views when code is 0, or else shows a blocking error dialog. onError shows the page error state,
 * and onFinish always hides the splash and stops the refresh spinner.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.norvinor.website.R
import com.norvinor.website.data.entity.ModeratorAuthorityType
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.ui.widget.CustomView.VPSwipeRefreshLayout
import com.norvinor.website.ui.widget.TopicContentView
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.ui.ViewHelper2
import com.alibaba.fastjson.JSON
import com.lzy.okgo.request.base.Request
import java.io.IOException
import okhttp3.Response

class TopicDetailLoadCallback(val activity: TopicDetailActivity, private val showSplash: Boolean, context: Context) : ToastCallback<TopicDetailEntity>(context) {
    override fun onSuccess(response: com.lzy.okgo.model.Response<TopicDetailEntity>?) {
        // The content layer is shown before the body is checked, so a null body or an error code
        // still leaves it visible.
        activity.findViewById<PageStateLayout>(R.id.pageStateLayout).showContent()
        val entity = response?.body()
        if (entity != null) {
            if (entity.code == 0) {
                activity.topicDetail = entity
                // A session id that fails to parse as a Long is logged and stored as 0.
                val sessionId = try {
                    entity.sessionId.toLong()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    0L
                }
                activity.sessionId = sessionId
                // Report info loads only for status 110 and only for users with post-forbid
                // moderator authority on this session; every other case hides the report row.
                if (entity.status == 110)
                {
                    //需要判断是否圈主，允许查看举报信息
                    if (AppPreferences.getModeratorAuthority(entity.sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
                        activity.loadReportInfo(false)
                    } else {
                        activity.findViewById<LinearLayout>(R.id.ll_report).visibility = View.GONE
                    }
                } else {
                    activity.findViewById<LinearLayout>(R.id.ll_report).visibility = View.GONE
                }
                // The good-post controls appear only for status 25 with that same authority;
                // otherwise they are hidden.
                if (entity.status == 25) {
                    if (AppPreferences.getModeratorAuthority(entity.sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
                        activity.findViewById<RelativeLayout>(R.id.rl_good).visibility = View.VISIBLE
                        //加精管理
                        activity.initGoodButtons()
                    } else {
                        activity.findViewById<RelativeLayout>(R.id.rl_good).visibility = View.GONE
                    }
                } else {
                    activity.findViewById<RelativeLayout>(R.id.rl_good).visibility = View.GONE
                }
                // The reward section is hidden when rewardTotal is zero; otherwise it is shown and
                // filled with the reward list.
                if (entity.rewardTotal == 0) {
                    activity.findViewById<RelativeLayout>(R.id.rewardLayout).visibility = View.GONE
                } else {
                    activity.findViewById<RelativeLayout>(R.id.rewardLayout).visibility = View.VISIBLE
                    activity.showRewardList()
                }
                activity.bindTopicDetail()
                activity.initShare(entity)

                // Both the title and the header image open the session detail screen; each step is
                // skipped if the helper finds no view.
                ViewHelper2.getTitleView(activity.currentActivity)?.let {
                    it.text = entity.sessionName
                    it.setOnClickListener(TopicSessionClickListener(entity, this@TopicDetailLoadCallback))
                }

                ViewHelper2.getHeaderImage(activity.currentActivity)?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener(TopicSessionIconClickListener(entity, this@TopicDetailLoadCallback))
                }
                activity.findViewById<TopicContentView>(R.id.topic_content_view).setContent(entity.content)
                activity.showCounts(entity)
                activity.refreshLikeState(false, false)
                // Paging counters go back to page one before updateCommentList runs, so a reload
                // starts from the first page.
                activity.authorPageCount = 1
                activity.firstTabPageCount = 1
                activity.currentPage = 1
                activity.commentAdapter.setCurrentUserId(entity.userId)
                activity.updateCommentList(false)
                // After an edit, the reloaded entity and the list position are set as the OK
                // result with action "edit".
                if (activity.editComplete) {
                    val intent = Intent()
                    intent.putExtra("action", "edit")
                    intent.putExtra("position", activity.indexOfList)
                    intent.putExtra("topic_detail_entity", activity.topicDetail)
                    activity.setResult(Activity.RESULT_OK, intent)
                }

            } else {
                // A nonzero code shows a non-cancelable dialog with the server message, or a
                // default text when it is empty. Its only button finishes the activity.
                val builder = AlertDialogFragment.AlertDialogBuilder(activity.activity)
                builder.setMessage(if (TextUtils.isEmpty(entity.message)) "加载帖子信息出错" else entity.message)
                builder.setPositiveButton("知道了", FinishActivityOnDismissListener(this))
                builder.setCancelable(false)
                builder.setOutsideCancelable(false)
                builder.show(activity.supportFragmentManager)
            }
        }
    }

    override fun onFinish() {
        super.onFinish()
        // Runs after success and error alike, undoing the splash that onStart shows when
        // showSplash is set.
        activity.HiddenSplash(false)
        activity.findViewById<VPSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    @Throws(IOException::class)
    override fun convertResponse(response: Response?): TopicDetailEntity? {
        // A null response or body yields null instead of being parsed.
        return response?.body()?.let {
            JSON.parseObject<TopicDetailEntity>(it.string(), TopicDetailEntity::class.java)
        }
    }

    override fun onStart(request: Request<TopicDetailEntity, out Request<*, *>>?) {
        super.onStart(request)

        if (showSplash) {
            activity.HiddenSplash(true)
        }
    }

    override fun onError(response: com.lzy.okgo.model.Response<TopicDetailEntity>?) {
        super.onError(response)
        activity.findViewById<PageStateLayout>(R.id.pageStateLayout).showError()
    }
}
