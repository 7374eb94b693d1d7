package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.SessionListEntity
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.fragment.PostCommentDialogFragment
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.PostRequest
import com.umeng.socialize.ShareAction

class TopicDetailActivity : BaseActivity() {

    internal var editComplete = false

    private var isFromSession: Boolean = false


    internal var mContext: Activity? = null

    /**
     * 版块id
     */
    internal var sessionId: Long = 0

    /**
     * 帖子id
     */
    private var mTopicId: Long = 0

    /**
     * 帖子在列表中的位置
     */
    internal var mIndexOfList: Int = -1

    /**
     * 表情文件
     */
    internal var mEmotions = ""

    /**
     * 发表回复后需要定位到新回复
     */
    private var jumpToReply: Boolean = false

    internal var topicDetail: TopicDetailEntity? = null

    private var mShareAction: ShareAction? = null

    private var mPageActionPopupWindow: ActionPopupWindow? = null

    /**
     * 回复数据的id和对象的映射
     */
    private val commentsById = LinkedHashMap<Long, CommentEntity>()

    /**
     * 每一页对应的回复数据id
     */
    private val commentIdByTab = LinkedHashMap<Int, Long>()

    /**
     * 刚发表、尚未加入列表的回复
     */
    private var selectedComment: CommentEntity? = null

    /**
     * 获取到的版块列表
     */
    private var mCouldMoveSessionList: MutableList<SessionListEntity.SessionEntity> = ArrayList()

    /**
     * 全部回复的总页码
     */
    internal var firstTabPageCount = 1

    /**
     * 楼主回复的总页码
     */
    internal var authorPageCount = 1

    /**
     * 当前页码序号，从1开始
     */
    internal var currentPage = 1

    companion object {
        fun createIntent(context: Context,
                         topicId: Long,
                         indexOfList: Int,
                         isFromSession: Boolean?): Intent {
            return Intent(context, TopicDetailActivity::class.java)
                    .putExtra("topic_id", topicId)
                    .putExtra("index_of_list", indexOfList)
                    .putExtra("is_from_session", isFromSession ?: (false))
        }

        @JvmStatic
        fun start(context: Context, topicId: Long) {
            // This entry point passes no list index, so index_of_list is absent from the intent.
            startFromSession(context, topicId, null)
        }

        /**
         * 跳转帖子详情界面
         * @param context 上下文
         * @param topicId 帖子id
         */
        @JvmStatic
        fun startFromSession(context: Context, topicId: Long, isFromSession: Boolean?) {
            context.startActivity(Intent(context, TopicDetailActivity::class.java)
                    .putExtra("topic_id", topicId)
                    .putExtra("is_from_session", isFromSession ?: (false)))
        }
    }

    private fun loadSessionList() {
        showLoadingView()
        val request = RequestFactory.postRequest("https://service.forum.example/v99/Method/Get.aspx", mBaseActivity)
                .params("Act", "getMoveSession")
                .params("SessionId", sessionId)
        (request as PostRequest<SessionListEntity>)
                .execute(object : JsonCallback<SessionListEntity>(mBaseActivity, SessionListEntity::class.java) {

                    override fun onResponseSuccess(response: Response<SessionListEntity>?) {
                        val data = response?.body()?.data
                        // An empty or missing list is treated as a failure. The stored list is
                        // replaced only on success, so an earlier list survives a failed fetch.
                        if (data != null && data.size > 0) {
                            mCouldMoveSessionList.clear()
                            mCouldMoveSessionList.addAll(data)
                            showMoveSessionDialog()
                            dismissLoadingView()
                        } else {
                            UiHelper.showStyledToast(mBaseActivity, "获取版块列表失败")
                            dismissLoadingView()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // The loading view is dismissed again in onFinish so it also closes on
                        // network errors that never reach onResponseSuccess.
                        dismissLoadingView()
                    }
                })
    }

    /**
     * 确认开启或关闭回帖功能
     */
    private fun showCloseOrOpenTopicTalkDialog() {
        val detail = topicDetail
        if (detail != null) {
            // Status 5 is treated as "replies closed", so the dialog offers to reopen them. Any
            // other status offers to close them.
            val message = if (detail.status == 5)
                "操作后，该帖子将开放回帖功能。是否确认开启该功能？"
            else
                "操作后，该帖子将关闭回帖功能。是否确认关闭该功能？"
            AlertDialogFragment.AlertDialogBuilder(this).apply {
                setMessage(message)
                setPositiveButton("确认", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    closeOrOpenTopicTalk(detail)
                })
                setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            }.show(supportFragmentManager)
        }
    }

    /**
     * 展示发表回复对话框
     */
    private fun showPostCommentDialog() {
        val fragment = PostCommentDialogFragment.newInstance(mTopicId, 2, 5)
        fragment.setOnDismissListener(DialogInterface.OnDismissListener {
            // Hiding the keyboard is delayed 300 ms after the dialog closes, likely so the
            // dialog's own teardown runs first.
            findViewById<TabLayout>(R.id.tabLayout).postDelayed({
                UiHelper.hideSoftInput(mBaseActivity)
            }, 300L)
        })
        // The fragment was just created by newInstance, so isAdded is expected to be false and
        // show() is the normal path.
        if (fragment.isAdded) {
            fragment.dismiss()
        } else {
            fragment.show(supportFragmentManager, "")
            fragment.setOnPostCommentListener(object : PostCommentDialogFragment.OnPostCommentListener {

                override fun onPostSuccess(intent: Intent?) {
                    findViewById<AppBarLayout>(R.id.topicAppBarLayout).setExpanded(false)
                    jumpToReply = true
                    // The count is raised before the list decides which page to load, so the page
                    // totals already include the new reply.
                    updateCommentCount(true)
                    val list = JsonUtil.parseArray(intent?.getStringExtra("json"), CommentEntity::class.java)
                    if (list != null && list.isNotEmpty()) {
                        selectedComment = list[0]
                    }
                    // On a non-first tab, only the topic owner's reply belongs in the author-only
                    // list. Any other poster is switched to the all-replies tab so the new reply
                    // is visible.
                    if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 0
                            && AppPreferences.userId == commentAdapter.ownerId.toString()) {
                        // A new reply lands on the last page. If another page is showing, that
                        // page is reloaded and the method returns early. selectedComment and
                        // jumpToReply stay set so the reload can place and scroll to the reply.
                        if (currentPage != authorPageCount) {
                            currentPage = authorPageCount
                            loadComments(false)
                            updatePullMode()
                            return
                        }
                    } else {
                        if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 0) {
                            findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
                        }
                        if (currentPage != firstTabPageCount) {
                            currentPage = firstTabPageCount
                            loadComments(false)
                            updatePullMode()
                            return
                        }
                    }
                    val comment = selectedComment
                    if (comment != null) {
                        // Records the new reply under the current page so the page maps to its
                        // last comment id, and indexes it by id. It is cleared afterwards so a
                        // later reload does not add it twice.
                        commentIdByTab[currentPage] = comment.commentId
                        commentsById[comment.commentId] = comment
                        commentAdapter.addData(comment)
                        selectedComment = null
                        jumpToReply = false
                        val layoutManager = findViewById<PullToRefreshRecyclerView>(R.id.rv_comment)
                                .refreshableView.layoutManager as LinearLayoutManager
                        // Scrolls to the appended reply. itemCount - 1 is the last adapter
                        // position, so one item in the list gives position 0.
                        layoutManager.scrollToPositionWithOffset(commentAdapter.itemCount - 1, 0)
                    }
                }
            })
        }
    }

    private fun showDeleteTopicDialog() {
        // Fast repeated taps are ignored so a second dialog is not stacked on the first.
        if (isRapidClick) return
        var reason: CharSequence? = null
        AlertDialogFragment.AlertDialogBuilder(mBaseActivity).apply {
            setTitle("删除帖子")
            setMessage("将同时对楼主扣除金币和经验，您可以拖动进度条调整扣除的数值，是否确认删除该帖子？")
            // The seek bar allows a deduction from 0 to 5. The label is shown as "- " followed by
            // the current progress.
            setSeekBarRange(0, 5)
            setSeekBarProgress(0, "- \${PROGRESS}")
            setHint("请填写删除该帖的理由...")
            setTextChangeListener(object : AlertDialogFragment.InputTextResultListener() {
                override fun onChange(input: CharSequence?) {
                    reason = input
                }

            })
            setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            setPositiveButton("确认", object : DialogInterface.OnClickListener {

                override fun onClick(di: DialogInterface, which: Int) {
                    // An empty reason blocks the delete and keeps the dialog open. Non-null is
                    // checked before the forced unwrap below.
                    if (reason == null || reason?.length ?: 0 == 0) {
                        UiHelper.showStyledToast(mBaseActivity, "请先填写删帖说明")
                        return
                    }
                    di.dismiss()
                    // which is the button id passed by the dialog, not the seek bar value.
                    deleteViolateTopic(which, reason!!)
                }

            })
        }.show(supportFragmentManager)
    }

    /**
     * 点击删除帖子
     */
    private fun onDeleteTopicClicked() {
        // A missing user identifier means not logged in, so the login screen opens instead.
        if (AppPreferences.userIdentifier.isNullOrEmpty()) {
            val intent = Intent(mBaseActivity, LoginActivity::class.java)
            mBaseActivity.startActivity(intent)
            return
        }
        // A topic posted within the last 24 hours by the current user gets a plain confirmation.
        // Every other case goes through the moderator dialog with a reason and a deduction.
        if (topicDetail?.userId?.toString() == AppPreferences.userId
                && isPostInXHour(topicDetail?.postDate, 24)) {
            showConfirmDeleteTopicDialog()
        } else {
            showDeleteTopicDialog()
        }
    }

    private fun showConfirmDeleteTopicDialog() {
        if (isRapidClick) return
        AlertDialogFragment.AlertDialogBuilder(mBaseActivity).apply {
            setMessage("是否确认删除该帖子？")
            setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            setPositiveButton("确认删除", object : DialogInterface.OnClickListener {

                override fun onClick(di: DialogInterface, which: Int) {
                    di.dismiss()
                    deleteTopic()
                }

            })
        }.show(supportFragmentManager)
    }

    /**
     * 请求删除回复
     */
    private fun deleteComment(comment: CommentEntity, isAdmin: Boolean) {
        DialogUtils.showLoadingTextDialog(this, "正在删除回帖", false)
        val request = RequestFactory.postRequest("https://service.forum.example/v99/Method/Post.aspx", this)
                .params("Act", if (isAdmin) "DelComment" else "DelMyComment")
                .params("UserId", AppPreferences.deviceIdentifier)
                .params("SessionId", sessionId)
                .params("CommentId", comment.commentId)
        (request as PostRequest<BaseJsonEntity>)
                .execute(object : JsonCallback<BaseJsonEntity>(this, BaseJsonEntity::class.java) {
                    override fun onResponseError(response: Response<BaseJsonEntity>?) {
                        val message = response?.body()?.message ?: "删除回帖失败"
                        UiHelper.showStyledToast(this@TopicDetailActivity, message)
                        DialogUtils.dismissLoading(this@TopicDetailActivity)
                    }

                    override fun onResponseSuccess(response: Response<BaseJsonEntity>?) {
                        val entity = response?.body()
                        // Only code 0 counts as success. Any other code goes to onResponseError,
                        // which shows the server message or a default text.
                        if (entity != null && entity.code == 0) {
                            // The comment is located by indexOf on the adapter's current data,
                            // since positions may have shifted since the dialog opened.
                            val index = commentAdapter.data.indexOf(comment)
                            commentAdapter.remove(index)
                            UiHelper.showStyledToast(this@TopicDetailActivity, "该条回帖已删除")
                            updateCommentCount(false)
                            DialogUtils.dismissLoading(this@TopicDetailActivity)
                        } else {
                            onResponseError(response)
                        }
                    }

                })
    }

    /**
     * 展示删除评论对话框
     */
    private fun showDeleteConfirmDialog(comment: CommentEntity, isAdmin: Boolean) {
        if (isRapidClick) return

        AlertDialogFragment.AlertDialogBuilder(mBaseActivity).apply {
            setMessage("是否要删除该条回帖？")
            setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            setPositiveButton("确认删除", object : DialogInterface.OnClickListener {

                override fun onClick(di: DialogInterface, which: Int) {
                    di.dismiss()
                    deleteComment(comment, isAdmin)
                }

            })
        }.show(supportFragmentManager)
    }

    /**
     * 展示移动帖子对话框
     */
    private fun showMoveSessionDialog() {
        // This is reached only after loadSessionList filled the list. It also guards direct calls
        // with an empty list.
        if (mCouldMoveSessionList.isEmpty()) {
            UiHelper.showStyledToast(mBaseActivity, "没有读取到可选择的版块")
            return
        }

        val titles = ArrayList<CharSequence>()
        for (session in mCouldMoveSessionList) {
            titles.add(session.sessionName)
        }

        // A one-element array is used so the single-choice listener and the confirm listener share
        // and change the same selection. -1 means nothing is chosen yet.
        val selectedIndex = IntArray(1)
        selectedIndex[0] = -1

        AlertDialogFragment.AlertDialogBuilder(mBaseActivity).apply {
            setTitle("移动帖子")
            setMessage("请选择您希望归置该帖子的版块")
            setSingleChoiceItems(titles.toTypedArray(), selectedIndex[0],
                    object : DialogInterface.OnClickListener {

                        override fun onClick(di: DialogInterface, which: Int) {
                            // Which is only stored when it is a valid index into the session list.
                            // An out-of-range click leaves the previous choice in place.
                            if (!(which < 0 || which > mCouldMoveSessionList.count() - 1)) {
                                selectedIndex[0] = which
                            }
                        }
                    })
            setSpanCount(2)
            reverseButtons()
            setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            setPositiveButton("确认移动", object : DialogInterface.OnClickListener {

                override fun onClick(di: DialogInterface, which: Int) {
                    val index = selectedIndex[0]
                    // The confirm button accepts only a chosen index in [0, size). With the
                    // starting -1 it shows a hint instead of moving the topic.
                    if (index in 0 until mCouldMoveSessionList.count()) {
                        val item = mCouldMoveSessionList[selectedIndex[0]]
                        moveTopic(di, item.sessionId, item.sessionName)
                    } else {
                        UiHelper.showStyledToast(mBaseActivity, "请选择您想放置该帖子的版区")
                    }
                }
            })
        }.show(supportFragmentManager)
    }

}
