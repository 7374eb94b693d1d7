package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.database.SuggestOrDisagreeHelper
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.ModeratorAuthorityType
import com.norvinor.website.data.entity.SessionListEntity
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.ShareManager
import com.norvinor.website.ui.adapter.TopicCommentListAdapter
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.ui.widget.MessagePop
import com.norvinor.website.util.DateUtils
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import com.umeng.socialize.ShareAction
import okhttp3.Response

// Shows a topic with its author, tags and comments.
class TopicDetailActivity : BaseActivity() {
    internal var isDataChanged: Boolean = false
    private var currentComment: CommentEntity? = null
    private var isFromSession: Boolean = false
    private var editComplete: Boolean = false
    internal var topicDetail: TopicDetailEntity? = null
    private var shareAction: ShareAction? = null
    private var actionPopupWindow: ActionPopupWindow? = null
    internal var activity: Activity? = null
    private var sessionId: Long = 0
    private var topicId: Long = 0
    internal var page: Int = 1
    internal var commentPage: Int = 1
    internal var replyPage: Int = 1
    private var indexOfList: Int = -1
    private var emotions: String = ""
    private val commentIds = mutableListOf<Long>()
    private val commentMap = mutableMapOf<Long, CommentEntity>()
    private val commentIdByPosition = mutableMapOf<Int, Long>()
    private val replyIdByPosition = mutableMapOf<Int, Long>()
    private var sessionList = mutableListOf<SessionListEntity.SessionEntity>()
    private val commentFilterTitles = listOf("全部回复", "只看楼主")
    /**
     * Built once on first use from the moderator rights held at that moment for this session;
     * later rights changes are not picked up.
     */
    private val mCommentPopupWindowMenuList by lazy {
        val postForbidden = ShareManager.getModeratorAuthority(sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)
        (mutableListOf<MessagePop.MessageType>(MessagePop.MessageType.TYPE_COPY)).apply {
            // With the forbid-posting right the menu is copy then forbid; without it, report is
            // placed first, before copy. Delete is appended last when the comment-delete right is
            // held.
            if (postForbidden) add(MessagePop.MessageType.TYPE_FORBIDDEN)
            else this.add(0, MessagePop.MessageType.TYPE_REPORT)
            if (ShareManager.getModeratorAuthority(sessionId.toString(), ModeratorAuthorityType.AUTHORITY_COMMENT_DELETE))
                this.add(MessagePop.MessageType.TYPE_DELETE)
        }
    }
    private val commentAdapter by lazy { TopicCommentListAdapter(null, this) }

    /**
     * Needs a logged-in user; without one it opens the login screen and sends nothing.
     */
    private fun clearContentBottomPadding() {
        val userId = ShareManager.getUserIdentifier()
        if (userId.isNullOrEmpty()) {
            mBaseActivity.startActivity(Intent(mBaseActivity, LoginActivity::class.java))
            return
        }
        if (topicDetail == null)
            return
        // Only status 1 or 110 may apply; anything else, including a null topic handled above,
        // stops here without a request.
        if (topicDetail!!.status != 1 && topicDetail!!.status != 110) {
            UiHelper.showToast(mBaseActivity, "该帖子不能加精")
            return
        }
        // This check never fires: any status other than 1 or 110 already returned above, so a
        // pending status of 25 gets the "cannot be promoted" toast instead of the "pending" one.
        if (topicDetail!!.status == 25) { //申请中
            UiHelper.showToast(mBaseActivity, "该帖子已申请加精，处理中！")
            return
        }
        //申请加精
        DialogUtils.showLoadingText(this, "加精申请提交中……")
        val request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", mBaseActivity)
                .params("Act", "ApplyFine")
                .params("TopicId", topicId)
                .params("UserId", ShareManager.getUserIdentifier())
        request.execute(object : ToastCallback<BaseEntity>(mBaseActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                response?.body()?.let {
                    if (it.code == 0) {
                        UiHelper.showStyledToast(this@TopicDetailActivity, "加精申请已提交")
                        // Marks the topic as pending locally so showModeratorMenu rebuilds from
                        // the new status without refetching the detail.
                        topicDetail?.status = 25
                        showModeratorMenu()
                    } else UiHelper.showBorderToast(mBaseActivity, it.message?:"加精申请失败", 3000)
                }
            }

            override fun onFinish() {
                super.onFinish()
                DialogUtils.dismissLoading(this@TopicDetailActivity)
            }
            // A missing body yields null, so onSuccess sees no entity and shows nothing; the toast
            // branch only runs for a parsed body.
            override fun convertResponse(response: Response): BaseEntity? {
                response.body()?.let {
                    return BaseEntity().apply {
                        parseResult(it.string())
                    }
                }
                return null
            }
        })
    }

    private fun showWirelessSettingsDialog() {
        DialogUtils.showNonCancelableLoading(this)
        val request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", mBaseActivity)
                .params("Act", "DissTopic")
                .params("UserId", ShareManager.getUserIdentifier())
                .params("TopicId", topicId)
        request.execute(object : ToastCallback<BaseEntity>(mBaseActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                val entity = response.body()
                if (entity.code != 0) {
                    UiHelper.showToast(mBaseActivity, entity.message)
                } else {
                    // Records the dislike locally under type 5 before the like status is redrawn,
                    // so the refresh reads the new state.
                    SuggestOrDisagreeHelper.recordAsync(mBaseActivity, topicId, 5)
                    refreshLikeStatus(false, true)
                }
            }

            override fun onFinish() {
                super.onFinish()
                DialogUtils.dismissLoading(this@TopicDetailActivity)
            }

            // Unlike the apply-promotion callback, a missing body here throws instead of returning
            // null.
            override fun convertResponse(response: Response): BaseEntity? {
                return BaseEntity().apply {
                    parseResult(response.body()!!.string())
                }
            }

        })
    }

    private fun toggleFollow() {
        if (UiHelper.checkLoginAndNavigate(this, true))
            return
        DialogUtils.showNonCancelableLoading(this)
        // Captured before the request so the callbacks use the id the request was sent for.
        val topicId = this.topicId
        // The local favorite record decides both the action sent and which local update follows;
        // if it is out of step with the server, the server's reply decides what happens next.
        val isFav = FavoriteDao.isFavorite(topicId, 5)
        val request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", mBaseActivity)
                .params("Act", if (isFav) "CancelFollow" else "AddFollow")
                .params("UserId", ShareManager.getUserIdentifier())
                .params("AppId", topicId)
                .params("fType", 5)
        request.execute(object : ToastCallback<BaseEntity>(mBaseActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                val entity = response.body()
                when (entity.code) {
                    0 -> {
                        if (isFav) {
                            // The local record is changed only after the server accepts, and the
                            // icon refreshes when the database write completes.
                            FavoriteDao.removeFavorite(topicId, 5, object : FavoriteDao.FavoriteCallback {
                                override fun onComplete(code: Int, id: Long) {
                                    refreshFavoriteStatus()
                                }
                            })
                            UiHelper.showToastRes(mBaseActivity, R.string.topic_menu_item_follow_cancel_successful)
                        } else {
                            FavoriteDao.addFavorite(topicId, 5, object : FavoriteDao.FavoriteCallback {
                                override fun onComplete(code: Int, id: Long) {
                                    refreshFavoriteStatus()
                                }
                            })
                            UiHelper.showToastRes(mBaseActivity, R.string.topic_menu_item_follow_successful)
                        }
                    }
                    // Code 1 is handled apart from failures: the local flag is passed on as 1 when
                    // it said followed and 0 otherwise.
                    1 -> voteComment(if (isFav) 1 else 0)
                    else -> {
                        UiHelper.showToast(mBaseActivity, entity.message)
                        // Any other failure redraws the follow state from the unchanged local
                        // record.
                        refreshFavoriteStatus()
                    }
                }
            }

            override fun onFinish() {
                super.onFinish()
                DialogUtils.dismissLoading(this@TopicDetailActivity)
            }

            override fun convertResponse(response: Response): BaseEntity? {
                return BaseEntity().apply {
                    parseResult(response.body()!!.string())
                }
            }

        })
    }

    private fun editTopic() {
        topicDetail?.apply {
            // A pinned or featured topic loses that status once edited, so the user must confirm
            // first; request code 19 identifies the edit result.
            if (topStatus == "1" || fineStatus == "1") {
                val builder = AlertDialogFragment.AlertDialogBuilder(this@TopicDetailActivity)
                builder.setMessage("您的帖子修改后，将被设为普通帖子，是否继续修改？")
                builder.setPositiveButton("继续修改", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    this@TopicDetailActivity.startActivityForResult(EditTopicActivity.newIntent(mBaseActivity,
                            this@TopicDetailActivity.emotions, emotion, topicId, title, content, this@TopicDetailActivity.sessionId.toInt(), sessionName), 19)
                })
                builder.setNegativeButton("放弃修改", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                })
                builder.show(supportFragmentManager)
            } else {
                startActivityForResult(EditTopicActivity.newIntent(mBaseActivity,
                        this@TopicDetailActivity.emotions, this.emotion, this.topicId, this.title, this.content, this@TopicDetailActivity.sessionId.toInt(), this.sessionName), 19)
            }
        }
    }

    internal fun bindTopicDetail() {
        // Kept so the edit screen receives the emotion choices of the loaded topic.
        emotions = topicDetail?.emotions?:""
        ImageLoader.loadPlaceholderImage(this, topicDetail?.avatar?:"", findViewById(R.id.iv_author_avatar))
        findViewById<TextView>(R.id.tv_author_name).text = topicDetail?.nickName?:""

        val honorTxt = topicDetail?.honorName
        if (TextUtils.isEmpty(honorTxt)) {
            findViewById<TextView>(R.id.tv_honor).visibility = View.GONE
            findViewById<ImageView>(R.id.roleIconView).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_honor).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_honor).text = honorTxt
            val roleIcon = topicDetail?.roleIcon?:""
            findViewById<ImageView>(R.id.roleIconView).visibility = View.VISIBLE
            ImageLoader.loadImageOrHide(mBaseActivity, roleIcon, findViewById(R.id.roleIconView))
        }
        findViewById<TextView>(R.id.tv_time).text = DateUtils.formatRelativeDate(topicDetail?.postDate)
        // A null topic or click count shows as "0次阅读量".
        findViewById<TextView>(R.id.tv_clicks).text = StringBuilder().append(topicDetail?.clicks ?: 0).append("次阅读量").toString()
        findViewById<TextView>(R.id.tv_title).text = topicDetail?.title?:""
        // Tags are joined with " · " in the order pinned, featured, emotion; e.g. a pinned topic
        // with emotion "X" reads "置顶 · X". With no tags the tag icon and text are hidden.
        val buffer = StringBuffer()
        var hasTagContent = false
        if (topicDetail?.topStatus == "1") {
            if (buffer.isNotEmpty())
                buffer.append(" · ")
            buffer.append("置顶")
            hasTagContent = true
        }
        if (topicDetail?.fineStatus == "1") {
            if (buffer.isNotEmpty())
                buffer.append(" · ")
            buffer.append("精华")
            hasTagContent = true
        }
        val emotion = topicDetail?.emotion?:""
        if (!TextUtils.isEmpty(emotion)) {
            if (buffer.isNotEmpty())
                buffer.append(" · ")
            buffer.append(emotion)
            hasTagContent = true
        }
        findViewById<ImageView>(R.id.iv_tag).visibility = if (hasTagContent) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_tag).let {
            it.visibility = if (hasTagContent) View.VISIBLE else View.GONE
            it.text = buffer
        }
        findViewById<ImageView>(R.id.iv_author_avatar).setOnClickListener {
            topicDetail?.apply {
                UserInfoActivity.startActivity(this@TopicDetailActivity, userId)
            }
        }
        findViewById<TextView>(R.id.tv_author_name).setOnClickListener {
            topicDetail?.apply {
                UserInfoActivity.startActivity(this@TopicDetailActivity, userId)
            }
        }
        // The author is matched by comparing the device serial with the topic's user id; anyone
        // else falls back to the topic-delete right for the topic's session.
        var isMod = ShareManager.getDeviceSerial() == topicDetail?.userId.toString()
        if (!isMod) {
            isMod = ShareManager.getModeratorAuthority(topicDetail?.sessionId.toString(), ModeratorAuthorityType.AUTHORITY_TOPIC_DELETE)
        }
        if (isMod) {
            showModeratorMenu()
        } else {
            // Non-moderators may report only topics with status 1; otherwise the tip and its click
            // action are cleared.
            if (topicDetail?.status == 1) {
                showTipMessage("举报")
                setRetryListener(View.OnClickListener {
                    showReportDialog()
                })
            } else {
                showTipMessage("")
                setRetryListener(null)
            }
        }
    }

    companion object {
        /**
         * A null isFromSession is stored as false, so readers always get a boolean extra.
         */
        fun createIntent(context: Context, topicId: Long, indexOfList: Int, isFromSession: Boolean?): Intent =
                Intent(context, TopicDetailActivity::class.java).putExtra("topic_id", topicId).putExtra("index_of_list", indexOfList).putExtra("is_from_session", isFromSession ?: false)
        /**
         * Opens without an index_of_list extra, unlike createIntent.
         */
        fun start(context: Context, topicId: Long) = startFromSession(context, topicId, null)
        fun startFromSession(context: Context, topicId: Long, isFromSession: Boolean?) =
                context.startActivity(Intent(context, TopicDetailActivity::class.java).putExtra("topic_id", topicId).putExtra("is_from_session", isFromSession ?: false))
    }
}
