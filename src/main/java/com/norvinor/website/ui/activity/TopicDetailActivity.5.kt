package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.CommentListEntity
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.IndicatorStayLayout
import java.io.IOException
import kotlinx.android.synthetic.main.activity_topic_detail.*
import okhttp3.Response

class TopicDetailActivity : BaseActivity() {

    var topicDetail: TopicDetailEntity? = null
    var activity: Activity? = null
    private var topicId: Long = 0
    private var isFromSession: Boolean = false
    private var selectedComment: CommentEntity? = null

    //初始分页数量
    var firstTabPageCount = 1
    var authorPageCount = 1

    var currentPage = 1
    private var isLoading = false

    private val commentIds = ArrayList<Long>()
    private val commentsById = LinkedHashMap<Long, CommentEntity>()
    private val firstCommentIdByPage = LinkedHashMap<Int, Long>()
    private val commentIdByTab = LinkedHashMap<Int, Long>()

    companion object Launcher {
        fun createIntent(
            context: Context, topicId: Long,
            indexOfList: Int, isFromSession: Boolean?
        ): Intent {
            return Intent(context, TopicDetailActivity::class.java)
                .putExtra("topic_id", topicId)
                .putExtra("index_of_list", indexOfList)
                .putExtra("is_from_session", isFromSession ?: false)
        }

        fun start(context: Context, topicId: Long) {
            startFromSession(context, topicId, null)
        }

        fun startFromSession(
            context: Context,
            topicId: Long, isFromSession: Boolean?
        ) {
            context.startActivity(
                Intent(context, TopicDetailActivity::class.java)
                    .putExtra("topic_id", topicId)
                    .putExtra("is_from_session", isFromSession ?: false)
            )
        }
    }

    /**
     * 显示打赏对话框
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun showRewardDialog() {
        val dialog = android.app.AlertDialog.Builder(activity, R.style.TransparentDialog).create()
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val context = activity!!
        val inflaterService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflaterService.inflate(R.layout.dialog_topic_reward, null)
        view.findViewById<View>(R.id.parent).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_close).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_rule).setOnClickListener {
            val builder = AlertDialogFragment.AlertDialogBuilder(currentActivity)
            builder.setTitle("")
            builder.setMessage(topicDetail?.rule?.replace("", ""))
            builder.setPositiveButton("") { di, _ -> di.dismiss() }
            builder.show(supportFragmentManager)
        }
        val etContent = view.findViewById<AppCompatEditText>(R.id.et_content)
        val tvCV = view.findViewById<TextView>(R.id.tv_current_value)
        val tvLV = view.findViewById<TextView>(R.id.tv_limit_value)
        val isb = view.findViewById<IndicatorStayLayout>(R.id.seekbar)
        var level = 0
        if (currentUser.getmLevel() <= 6) {
            level = 2
        } else if (currentUser.getmLevel() <= 13) {
            level = 3
        } else if (currentUser.getmLevel() <= 20) {
            level = 5
        } else {
            level = 10
        }
        val parent = tvCV.parent as View
        tvCV.text = "0"
        tvCV.setTextColor(AppPreferences.getSkinColorValue())
        tvLV.text = "" + level
        tvLV.setTextColor(AppPreferences.getSkinColorValue())
        val seekBar = IndicatorSeekBar.with(activity!!)
                .a(AppPreferences.getSkinColorValue())
                .c(DensityUtils.pxToSp(activity, resources.getDimension(R.dimen.sp_15)))
                .b(Color.WHITE)
                .d(1)
                .h(AppPreferences.getSkinColorValue())
                .e(AppPreferences.getSkinColorValue())
                .f(DensityUtils.pxToDp(activity, resources.getDimension(R.dimen.dp_2)))
                .i(DensityUtils.pxToDp(activity, resources.getDimension(R.dimen.dp_3)))
                .g(activity!!.resources.getColor(R.color.color_2E2E2E))
                .b(0f)
                .a(level.toFloat())
                .c(1f)
                .build()
        isb.removeAllViews()
        isb.attachTo(seekBar)
        isb.addView(parent)
        view.findViewById<View>(R.id.btn_reward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val progress = seekBar.getProgress()
                if (progress == 0) {
                    UiHelper.showToast(activity, "")
                    return
                }
                val content = etContent.text.toString()
                if (content.isEmpty()) {
                    UiHelper.showToast(activity, "")
                    return
                }
                if (content.length < 2 || content.length > 30) {
                    UiHelper.showToast(activity, "\u6253\u8d4f\u7406\u7531\u5b57\u7b26\u957f\u5ea6\u4e0d\u7b26\u5408")
                    return
                }
                rewardTopic(content, progress, dialog, view)
            }
        })
        if (window != null) {
            window.statusBarColor = Color.TRANSPARENT
            window.setContentView(view)
            UiHelper.adjustWindow(window, 1.0f)
        }
    }

    private fun showCounts(info: TopicDetailEntity) {
        if (info.likes > 0) {
            tv_like.text = info.likes.toString()
        } else {
            tv_like.text = ""
        }
        if (info.disagrees > 0) {
            tv_unlike.text = info.disagrees.toString()
        } else {
            tv_unlike.text = ""
        }
        if (info.comments > 0) {
            tv_bottom_comment_number.text = if (info.comments > 999) "999+" else info.comments.toString()
            tv_bottom_comment_number.visibility = View.VISIBLE
        } else {
            tv_bottom_comment_number.visibility = View.INVISIBLE
        }
    }

    private fun showCancelEssenceDialog() {
        if (isRapidClick()) {
            return
        }
        val builder = AlertDialogFragment.AlertDialogBuilder(currentActivity)
        builder.setTitle("")
        builder.setMessage("\u5c06\u540c\u65f6\u5bf9\u697c\u4e3b\u6263\u9664\u91d1\u5e01\u548c\u7ecf\u9a8c\uff0c\u60a8\u53ef\u4ee5\u62d6\u52a8\u8fdb\u5ea6\u6761\u8c03\u6574\u6263\u9664\u7684\u6570\u503c\uff0c\u662f\u5426\u786e\u8ba4\u5bf9\u8be5\u5e16\u5b50\u53d6\u6d88\u7cbe\u534e\uff1f")
        builder.setSeekBarRange(0, 10)
        builder.setSeekBarProgress(0, "- \${PROGRESS}")
        builder.setNegativeButton("") { di, _ -> di.dismiss() }
        builder.setPositiveButton("") { di, i2 ->
            di.dismiss()
            setTopicFine(false, i2)
        }
        builder.show(supportFragmentManager)
    }

    private fun loadComments(scrollToBottom: Boolean) {
        updatePageMenu()
        val userIdentifier = AppPreferences.getUserIdentifier()
        val request = RequestFactory.postRequest("https://service.forum.example/v99/BBS/BBsComment.aspx", currentActivity)
                .params("TopicId", topicId)
                .params("UserId", userIdentifier)
                .params("Page", currentPage)
        if (tabLayout.selectedTabPosition == 1) {
            request.params("Type", "")
        }
        request.execute(object : ToastCallback<CommentListEntity>(currentActivity) {
            @Throws(IOException::class)
            override fun parseResponse(response: Response?): CommentListEntity? {
                val body = response?.body()
                return if (body != null) JsonUtil.parseObject(body.string(), CommentListEntity::class.java) else null
            }

            override fun onSuccess(response: com.lzy.okgo.model.Response<CommentListEntity>?) {
                if (response != null) {
                    val entity = response?.body()
                    entity?.let {
                        val rowCount = entity.rowCount
                        if (tabLayout.selectedTabPosition == 0) {
                            firstTabPageCount = rowCount.div(10)
                            if (rowCount.rem(10) > 0) {
                                ++firstTabPageCount
                            }
                        } else {
                            authorPageCount = rowCount.div(10)
                            if (rowCount.rem(10) > 0) {
                                ++authorPageCount
                            }
                        }
                        updatePageMenu()
                        if (currentPage == entity.pageIndex) {
                            rv_comment.h()
                            var getDetailed = false
                            val commentEntityList = entity.commentEntityList
                            commentEntityList?.let { commentList ->
                                val iterator = commentList.iterator()
                                while (iterator.hasNext()) {
                                    val info = iterator.next()
                                    info.parseSuggestionStatus(currentActivity)
                                    if (!getDetailed && (selectedComment == null || info.commentId == selectedComment!!.commentId)) {
                                        getDetailed = true
                                    }
                                }
                                if (selectedComment != null && !getDetailed) {
                                    commentList.add(selectedComment!!)
                                }
                                commentAdapter.setNewData(commentList)
                                commentAdapter.loadMoreEnd(true)
                                if (commentList.size > 0) {
                                    if (tabLayout.selectedTabPosition == 0) {
                                        // Insert after the last comment of the nearest earlier page already loaded
                                        val previousPage = currentPage - 1
                                        var fixIndex = -1
                                        for (index in previousPage downTo 0) {
                                            val commentId = commentIdByTab[index]
                                            if (commentId != null) {
                                                fixIndex = commentIds.indexOf(commentId)
                                                if (fixIndex >= 0) {
                                                    break
                                                }
                                            }
                                        }
                                        for (commentEntity in commentList) {
                                            if (!commentIds.contains(commentEntity.commentId)) {
                                                commentIds.add(++fixIndex, commentEntity.commentId)
                                            }
                                            commentsById[commentEntity.commentId] = commentEntity
                                        }
                                        firstCommentIdByPage[currentPage] = commentList[0].commentId
                                        commentIdByTab[currentPage] = commentList[commentList.size - 1].commentId
                                    }
                                    val llm = rv_comment.refreshableView.layoutManager as LinearLayoutManager
                                    val position: Int
                                    if (isFromSession) {
                                        isFromSession = false
                                        selectedComment = null
                                        position = commentList.size - 1
                                    } else {
                                        position = if (scrollToBottom) commentList.size - 1 else 0
                                    }
                                    llm.scrollToPositionWithOffset(position, 0)
                                }
                                updatePullMode()
                            }
                        }
                    }
                }
            }

            override fun onError(response: com.lzy.okgo.model.Response<CommentListEntity>?) {
                super.onError(response)
                commentAdapter.loadMoreFail()
            }
        })
    }

}
