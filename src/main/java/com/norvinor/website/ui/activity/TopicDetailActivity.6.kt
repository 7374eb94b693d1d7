package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.ui.widget.CustomView.VPSwipeRefreshLayout
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import java.util.LinkedHashMap
import okhttp3.Response

class TopicDetailActivity : BaseActivity() {

    private var topicId: Long = 0

    var topicDetail: TopicDetailEntity? = null

    private var indexOfList: Int = -1

    private val commentsById: MutableMap<Long, CommentEntity> =
        LinkedHashMap()


    private var isLoading: Boolean = false

    var currentPage = 1

    private fun deleteTopic() {
        DialogUtils.showNonCancelableLoading(currentActivity)
        RequestFactory.postRequest("https://api.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "DelTopic")
            .params("TopicId", topicId)
            .params("UserId", AppPreferences.getDeviceIdentifier())
            .execute(object : ToastCallback<BaseJsonEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseJsonEntity>) {
                    val entity = response.body()
                    // A null body does not close the loading dialog here; onFinish closes it
                    // anyway.
                    if (entity != null) {
                        //取消loading窗
                        DialogUtils.dismissLoading(currentActivity)

                        // On success the caller gets RESULT_OK with the action, the list position
                        // and the entity, so it can take this topic out of its list. The position
                        // is -1 when none was given.
                        if (entity.code == 0) {
                            UiHelper.showToast(currentActivity, "帖子删除成功")
                            //setResult
                            val activity: TopicDetailActivity = this@TopicDetailActivity
                            val intent = Intent()
                            intent.putExtra("action", "delete")
                            intent.putExtra("position", indexOfList)
                            intent.putExtra("topic_detail_entity", topicDetail)
                            activity.setResult(Activity.RESULT_OK, intent)
                            //finish
                            finish()
                        } else {
                            UiHelper.showToast(currentActivity, entity.message)
                        }
                    }
                }

                override fun onFinish() {
                    //取消loading窗
                    DialogUtils.dismissLoading(currentActivity)
                }

                override fun onError(response: com.lzy.okgo.model.Response<BaseJsonEntity>) {
                    super.onError(response)
                    //取消loading窗
                    DialogUtils.dismissLoading(currentActivity)
                }

                override fun convertResponse(response: Response): BaseJsonEntity? {
                    val body = response.body()
                    return if (body != null) JsonUtil.parseObject(
                        body.string(),
                        BaseJsonEntity::class.java
                    ) else null
                }

            })
    }

    /**
     * 加载帖子信息
     */
    private fun loadTopicDetail(isRefresh: Boolean) {
        RequestFactory.postRequest("https://api.example/v99/BBS/TopicDetail.aspx", currentActivity)
            .params("TopicId", topicId)
            .execute(TopicDetailLoadCallback(this@TopicDetailActivity, isRefresh,currentActivity))
    }

    var firstTabPageCount = 1

    var authorPageCount = 1




    private fun updatePageMenu() {
        // The label reads "current/total", for example "3/7". Only the "3/" part, up to normalEnd,
        // gets the colour span, and the total is appended after it in the default colour.
        val contentText: String = "$currentPage/"
        val spannableString = SpannableStringBuilder(contentText)
        val normalEnd: Int = contentText.length

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        if (tabLayout.selectedTabPosition == 0) {
            // A page count of zero or less is shown as 1, so the label never reads "n/0".
            if (firstTabPageCount <= 0) {
                firstTabPageCount = 1
            }
            val pageText = firstTabPageCount.toString()
            spannableString.append(pageText)

        } else {
            if (authorPageCount <= 0) {
                authorPageCount = 1
            }
            val pageText = authorPageCount.toString()
            spannableString.append(pageText)
        }
        spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@TopicDetailActivity, 2131099823)),
                0, normalEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.pageMenuView).text = spannableString

        // Past the first page the header is hidden and swipe-to-refresh is turned off. Back on
        // page 1 the header is shown again and the app bar stays collapsed, with no animation.
        if (currentPage > 1) {
            findViewById<LinearLayout>(R.id.headerLayout).visibility = View.GONE
            findViewById<VPSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        } else {
            if (findViewById<LinearLayout>(R.id.headerLayout).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.headerLayout).visibility = View.VISIBLE
                findViewById<AppBarLayout>(R.id.topicAppBarLayout).setExpanded(false, false)
            }

        }

    }


    private fun loadReportInfo(isRefresh: Boolean) {
        RequestFactory.postRequest("https://api.example/v99/BBS/ReportInfor.aspx", currentActivity)
            .params("TopicId", topicId)
            .execute(ReportDetailCallback(this@TopicDetailActivity,currentActivity))
    }

    /**
     * 更新刷新模式
     */
    private fun updatePullMode() {
        val isFirstPage = currentPage == 1
        // Last page when the adapter is empty, holds fewer than 10 items, or the current page
        // equals the page count of the selected tab (tab 0 uses firstTabPageCount, any other tab
        // uses authorPageCount).
        val isLastPage = commentAdapter.data.isEmpty() || commentAdapter.data.size < 10 || (if (findViewById<TabLayout>(
                R.id.tabLayout
            ).selectedTabPosition == 0
        ) currentPage == firstTabPageCount else currentPage == authorPageCount)
        // The mode follows the page position: pulling from the start loads the previous page and
        // pulling from the end loads the next one, so neither direction is offered where no such
        // page exists.
        if (isFirstPage && isLastPage) {
            findViewById<PullToRefreshRecyclerView>(R.id.rv_comment).mode = PullToRefreshBase.Mode.DISABLED
        } else if (isFirstPage) { //当前页是第一页，只有非第一页才可以获取上一页
            findViewById<PullToRefreshRecyclerView>(R.id.rv_comment).mode = PullToRefreshBase.Mode.PULL_FROM_END
        } else if (isLastPage) { //当前页是最后一页，只有非最后页才可以获取下一页
            findViewById<PullToRefreshRecyclerView>(R.id.rv_comment).mode = PullToRefreshBase.Mode.PULL_FROM_START
        } else { //即不是第一页也不是最后一页
            findViewById<PullToRefreshRecyclerView>(R.id.rv_comment).mode = PullToRefreshBase.Mode.BOTH
        }
        Log.d("TopicDetailAct", "updatePullMode:" + findViewById<PullToRefreshRecyclerView>(R.id.rv_comment).mode.name)

    }


    /**
     * 设置或取消置顶
     *
     * @param isTop 是否置顶
     */
    private fun setTopStatus(isTop: Boolean) {
        val uid = AppPreferences.getUserIdentifier()
        // A missing or empty user id sends the user to the login screen, and no request is made.
        if (uid == null || uid.isEmpty()) {
            val toLogin = Intent(currentActivity, LoginActivity::class.java)
            currentActivity.startActivity(toLogin)
            return
        }

        // Without loaded details there is no sessionId to send, so nothing is submitted.
        if (topicDetail == null) {
            return
        }
        DialogUtils.showLoadingText(this@TopicDetailActivity, "数据提交中……")
        RequestFactory.postRequest("https://api.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "SetTop")
            .params("UserId", AppPreferences.getUserIdentifier())
            .params("SessionId", topicDetail?.sessionId ?: 0)
            .params("TopicId", topicId)
            .params("isTop", if (isTop) 1 else 0)
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                    if (response != null) {
                        val entity = response.body()
                        entity?.let {
                            if (it.code == 0) {
                                UiHelper.showStyledToast(
                                    this@TopicDetailActivity,
                                    it.message ?: "设置成功"
                                )
                                // The local status is stored as the string "1" or "0" to match the
                                // server field, and the moderator menu is rebuilt so its top or
                                // untop option flips.
                                topicDetail?.topStatus = if (isTop) "1" else "0"
                                showModeratorMenu()
                            } else {
                                UiHelper.showBorderToast(
                                    currentActivity,
                                    it.message ?: "设置失败",
                                    3000
                                )
                            }
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Closing the dialog in onFinish covers success, failure and error alike.
                    DialogUtils.dismissLoading(this@TopicDetailActivity)

                }

                override fun convertResponse(response: Response): BaseEntity? {
                    val body = response.body()
                    return if (body != null) {
                        val entity = BaseEntity()
                        entity.parseResult(body.string())
                        entity
                    } else null
                }
            })
    }

    /**
     * 显示帖子精华对话框
     */
    private fun showEssenceDialog(isTopicFine: Boolean) {
        // Repeated rapid taps are ignored, so only one dialog opens.
        if (isRapidClick()) return

        //显示对话框
        val builder = AlertDialogFragment.AlertDialogBuilder(currentActivity)
        builder.setTitle(if (isTopicFine) "确认加精" else "帖子加精")
        builder.setMessage("将同时对楼主奖励金币和经验，您可以拖动进度条调整扣除的数值，是否确认设置该帖子为精华帖？")

        // The seek bar runs from 0 to 10 and starts at 5. The literal "${PROGRESS}" placeholder in
        // the label is escaped so Kotlin does not treat it as a template.
        builder.setSeekBarRange(0, 10)
        builder.setSeekBarProgress(5, "+ \${PROGRESS}")

        builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

        builder.setPositiveButton(
            "确认",
            DialogInterface.OnClickListener { di, which ->
                di.dismiss()

                // `which` is the id of the dialog button that was pressed. It is not the seek bar
                // value, and it is passed on as the second argument here.
                if (isTopicFine) {
                    handleFine(1,which)
                } else {
                    setTopicFine(true,which)
                }

            })

        builder.show(supportFragmentManager)
    }

    private fun updateCommentCount(increase: Boolean) {
        // The cast throws if the TextView holds a non-String CharSequence. This line runs before
        // the try block, so that exception is not caught there.
        val countText = findViewById<TextView>(R.id.tv_bottom_comment_number).text as String
        try {
            findViewById<TextView>(R.id.tv_bottom_comment_number).visibility = View.VISIBLE
            // Once the label reads "999+" it is never changed again, even when the count goes
            // down.
            if ("999+" == countText) {
                return
            }
            // An empty label counts as zero, so an increase shows "1" and a decrease stays at "0".
            if (TextUtils.isEmpty(countText)) {
                findViewById<TextView>(R.id.tv_bottom_comment_number).text = if (increase) "1" else "0"
                return
            }
            var number = Integer.parseInt(countText)
            // At 999 or more the label switches to "999+" and the number is not changed.
            if (number >= 999) {
                findViewById<TextView>(R.id.tv_bottom_comment_number).text = "999+"
            } else {
                number += if (increase) 1 else -1
                findViewById<TextView>(R.id.tv_bottom_comment_number).text = number.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    companion object {

        fun start(context: Context, topicId: Long) {
            startFromSession(context, topicId, null)
        }

        /**
         * A null isFromSession is stored as false, so the extra is always present.
         */
        fun startFromSession(context: Context, topicId: Long, isFromSession: Boolean? = null) {
            context.startActivity(
                Intent(context, TopicDetailActivity::class.java).putExtra("topic_id", topicId)
                    .putExtra("is_from_session", isFromSession ?: false)
            )
        }

        /**
         * Use this intent with startActivityForResult. The index_of_list extra is the position
         * returned in the delete result.
         */
        fun createIntent(
            context: Context,
            topicId: Long,
            indexOfList: Int,
            isFromSession: Boolean? = null
        ): Intent {
            return Intent(context, TopicDetailActivity::class.java).putExtra("topic_id", topicId)
                .putExtra("index_of_list", indexOfList)
                .putExtra("is_from_session", isFromSession ?: false)
        }
    }
}
