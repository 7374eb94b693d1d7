package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.database.SuggestDao
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.ModeratorAuthorityType
import com.norvinor.website.data.entity.SessionListEntity
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.ShareManager
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.ToastUtils
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.ViewHelper2
import com.norvinor.website.util.ui.activity.BaseActivity
import okhttp3.Response

class TopicDetailActivity : BaseActivity() {

    private var firstEnter = false

    private var topicDetail: TopicDetailEntity? = null

    private var sessionId: Long = 0

    private var topicId: Long = 0

    private var pageIndex = 1

    private val commentsById = linkedMapOf<Long, CommentEntity>()

    private val commentIdsByPosition = linkedMapOf<Int, Long>()

    private var sessionList: MutableList<SessionListEntity.SessionEntity> = ArrayList()

    // 根据作者身份和版主权限生成右上角的操作菜单
    private fun setupModeratorMenu() {
        val actions = ArrayList<String>()
        val essenceOn = ModeratorAuthorityType.AUTHORITY_TOPIC_ESSENTIAL_ON.text
        val essenceOff = ModeratorAuthorityType.AUTHORITY_TOPIC_ESSENTIAL_OFF.text
        val topOn = ModeratorAuthorityType.AUTHORITY_TOPIC_TOP_ON.text
        val topOff = ModeratorAuthorityType.AUTHORITY_TOPIC_TOP_OFF.text
        val move = ModeratorAuthorityType.AUTHORITY_TOPIC_MOVE.text
        // Status 5 makes the close action read as reopen. Both texts are matched in the click
        // handler through this one value, so the label and the action stay in step.
        val closeOrOpen = if (topicDetail?.status == 5) "开启帖子" else "关闭帖子"
        val topic = topicDetail
        if (topic != null) {
            // Compared as strings because the current user id comes back from ShareManager as a
            // String.
            val isOwner = topic.userId.toString() == ShareManager.getCurrentUserId()
            val topicSessionId = topic.sessionId.toString()
            if (isOwner) {
                actions.add("修改帖子")
                if (topic.fineStatus != "1" && !actions.contains(essenceOn)) {
                    actions.add("申请加精")
                }
            }
            if (!TextUtils.isEmpty(topicSessionId)) {
                if (topicDetail?.topStatus != "1"
                        && ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_TOP_ON)) {
                    actions.add(topOn)
                } else if (topicDetail?.topStatus == "1"
                        && ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_TOP_OFF)) {
                    actions.add(topOff)
                }
                if (topicDetail?.fineStatus != "1"
                        && ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_ESSENTIAL_ON)) {
                    // A moderator who can set essence directly gets the essence action instead of
                    // the author's apply-for-essence entry, so the two never both appear.
                    if (actions.contains("申请加精")) {
                        actions.remove("申请加精")
                    }
                    actions.add(essenceOn)
                } else if (topicDetail?.fineStatus == "1"
                        && ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_ESSENTIAL_OFF)) {
                    actions.add(essenceOff)
                }
                if (ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_MOVE)) {
                    actions.add(move)
                }
                if (ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_CLOSE)) {
                    actions.add(closeOrOpen)
                }
                // Moderators get no ban entry on their own topics.
                if (topic.userId.toString() != ShareManager.getCurrentUserId()) {
                    if (ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
                        actions.add("封禁用户")
                    }
                }
                // The contains check keeps 删除帖子 from being added twice. The owner branch below
                // runs the same check.
                if (!actions.contains("删除帖子")) {
                    if (ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_DELETE)) {
                        actions.add("删除帖子")
                    }
                }
            }
            // 作者本人在发帖24小时内可删除
            if (!actions.contains("删除帖子") && isOwner) {
                if (isPostedWithinDays(topicDetail?.postDate, 24)) {
                    actions.add("删除帖子")
                }
            }
        }
        // Two or more actions open a popup menu. A single action is bound straight to the right
        // button instead. An empty list clears the button so no stale listener from an earlier
        // call stays attached.
        if (actions.size > 1) {
            setRightIcon(2131230822)
            ViewHelper2.setRightButtonPadding(this, resources.getDimensionPixelSize(2131165389))
            setRightClickListener(View.OnClickListener { view ->
                val builder = ActionPopupWindow.Builder(view)
                builder.setActions(actions)
                builder.setDimAmount(0.0f)
                builder.setTextColor(ContextCompat.getColor(this@TopicDetailActivity, 2131100001))
                builder.setGravity(ActionPopupWindow.GravityType.CENTER_ALIGN_ANCHOR,
                        ActionPopupWindow.GravityType.BOTTOM_ALIGN_ANCHOR)
                builder.setWidth(resources.getDimensionPixelSize(2131165390))
                builder.setOnItemClickListener(object : ActionPopupWindow.ActionAdapter.OnItemClickListener {
                    override fun onItemClick(window: PopupWindow?, position: Int, action: String?) {
                        when (action) {
                            "修改帖子" -> editTopic()
                            "申请加精" -> applyEssence()
                            // Matched against the same text values put into the list above. If an
                            // authority text equalled a literal label such as 修改帖子, the earlier
                            // branch would win.
                            essenceOn -> showEssenceDialog(false)
                            essenceOff -> showCancelEssenceDialog()
                            topOn -> setTopStatus(true)
                            topOff -> setTopStatus(false)
                            closeOrOpen -> showToggleReplyDialog()
                            move -> {
                                // needLogin() returning true stops the move action here. The popup
                                // is not dismissed in that case, because this return leaves
                                // onItemClick before dismiss is reached.
                                if (needLogin()) {
                                    return
                                }
                                // The session list is fetched only the first time. Later moves
                                // reuse the cached list and open the dialog straight away.
                                if (sessionList.isNotEmpty()) {
                                    showMoveSessionDialog()
                                } else {
                                    loadSessionList()
                                }
                            }
                            "删除帖子" -> onDeleteTopicClicked()
                            "封禁用户" -> {
                                val entity = topicDetail
                                if (entity != null) {
                                    ModeratorForbiddenActivity.start(this@TopicDetailActivity,
                                            entity.userId.toString(), entity.nickName,
                                            entity.avatar, entity.userGroup,
                                            entity.level.toString(), entity.honorName,
                                            sessionId.toString(), entity.sessionIcon,
                                            entity.sessionName, entity.title, 0)
                                }
                            }
                        }
                        // Runs for every action except the early return above, including labels
                        // that match no branch.
                        window?.dismiss()
                    }
                })
                builder.show()
            })
        } else if (actions.contains("修改帖子")) {
            setRightIcon(2131231107)
            ViewHelper2.setRightButtonPadding(this, resources.getDimensionPixelSize(2131165389))
            setRightClickListener(View.OnClickListener { editTopic() })
        } else if (actions.contains("删除帖子")) {
            setRightText("删除帖子")
            ViewHelper2.setRightButtonPadding(this, resources.getDimensionPixelSize(2131165389))
            setRightClickListener(View.OnClickListener { onDeleteTopicClicked() })
        } else {
            setRightText("")
            setRightClickListener(null)
        }
    }

    private fun isGuest(): Boolean {
        val userId: String = ShareManager.getUserId()
        // A user id that is empty or "0" counts as a guest.
        return TextUtils.isEmpty(userId) || "0" == userId
    }

    private fun praiseTopic() {
        DialogUtils.showNonCancelableLoading(this)
        val url = "https://api.example/v99/Method/Post.aspx"
        val request = RequestFactory.postRequest(url, currentActivity)
        request.params("Act", "PraiseTopic")
        request.params("UserId", ShareManager.getUserId())
        request.params("TopicId", topicId)
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                val entity = response.body()
                // A non-zero code is a server-side refusal and its message is shown. Only code 0
                // records the suggestion and updates the like state.
                if (entity.code != 0) {
                    ToastUtils.UiHelper.showToast(currentActivity, entity.message)
                } else {
                    SuggestDao.insertSuggestionAsync(currentActivity, topicId, 5)
                    refreshLikeStatus(true, false)
                }
            }

            override fun onFinish() {
                super.onFinish()
                // Called after success or failure, so the non-cancelable loading dialog shown at
                // the start is always dismissed.
                DialogUtils.dismissLoading(this@TopicDetailActivity)
            }

            override fun convertResponse(response: Response): BaseEntity {
                val entity = BaseEntity()
                // The body is read once as a string. It cannot be read again after this.
                entity.parseResult(response.body()!!.string())
                return entity
            }
        })
    }

    /**
     * Reads the local favorite table with type 5 for topics, the same type passed to SuggestDao
     * when praising.
     */
    private fun refreshFavoriteStatus() {
        val favorite = FavoriteDao.isFavorite(topicId, 5)
        findViewById<TextView>(R.id.tv_favorite).text = if (favorite) "已关注" else "关注"
        ImageLoader.loadResource(this,
                if (favorite) R.drawable.ic_favorite_fill else R.drawable.ic_favorite,
                findViewById<ImageView>(R.id.iv_favorite))
    }

    private fun showReportDialog() {
        val uid = ShareManager.getUserId()
        // An empty or null user id opens login instead of the report dialog.
        if (uid.isNullOrEmpty()) {
            currentActivity.startActivity(Intent(currentActivity, LoginActivity::class.java))
            return
        }
        val topic = topicDetail ?: return
        // Topped or essence topics cannot be reported.
        if (topic.topStatus == "1" || topic.fineStatus == "1") {
            ToastUtils.UiHelper.showToast(currentActivity, "该帖子不能举报")
            return
        }
        // Status 110 means a report is already pending, so a second one is refused.
        if (topic.status == 110) {
            ToastUtils.UiHelper.showToast(currentActivity, "该帖子已被举报，处理中！")
            return
        }
        val view = View.inflate(this, R.layout.dialog_app_download, null)
        (view.findViewById<View>(R.id.dialog_title) as TextView).text = "举报理由"
        val et_vcode = view.findViewById<EditText>(R.id.et_vcode)
        et_vcode.maxLines = 5
        et_vcode.clearFocus()
        et_vcode.hint = "请填写举报内容"
        view.findViewById<ImageView>(R.id.picCode).visibility = View.GONE
        // The dialog is shown first and its window content is replaced afterwards. setContentView
        // on the window only takes effect once the window exists.
        val reportDialog = AlertDialog.Builder(currentActivity).show()
        view.findViewById<ColorPressChangeButton>(R.id.btn_check).setOnClickListener {
            val url = "https://api.example/v99/Method/Post.aspx"
            val request = RequestFactory.postRequest(url, currentActivity)
            request.params("Act", "ReportTopic")
            request.params("TopicId", topicId)
            request.params("UserId", ShareManager.getUserId())
            val et_vcode = view.findViewById<EditText>(R.id.et_vcode)
            request.params("vContent", et_vcode.text.toString())
            request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                    val result = response?.body()
                    result?.let {
                        ToastUtils.UiHelper.showToast(currentActivity, it.message)
                    }
                }

                // Returns null for an empty body, and onSuccess tolerates a null entity.
                override fun convertResponse(response: Response): BaseEntity? {
                    val body = response.body()
                    if (body != null) {
                        val result = BaseEntity()
                        result.parseResult(body.string())
                        return result
                    }
                    return null
                }
            })
            // Dismissed right after the request is sent, without waiting for the result. The
            // callback then uses currentActivity, not the dialog.
            reportDialog.dismiss()
        }
        view.findViewById<ColorPressChangeButton>(R.id.btn_cancel).setOnClickListener {
            reportDialog.dismiss()
        }
        reportDialog.window?.apply {
            ToastUtils.UiHelper.setWindowWidthRatio(this, 0.8f)
            setContentView(view)
        }
    }

    companion object {
        fun start(context: Context, topicId: Long) {
            startFromSession(context, topicId, null)
        }

        /**
         * A null isFromSession is stored as false, so readers of the extra always get a concrete
         * boolean.
         */
        fun startFromSession(context: Context, topicId: Long, isFromSession: Boolean?) {
            context.startActivity(
                    Intent(context, TopicDetailActivity::class.java)
                            .putExtra("topic_id", topicId)
                            .putExtra("is_from_session", isFromSession ?: false)
            )
        }

        /**
         * Same extras as startFromSession plus index_of_list. Callers launch the intent
         * themselves, for example to receive a result.
         */
        fun createIntent(
                context: Context,
                topicId: Long,
                indexOfList: Int,
                isFromSession: Boolean?
        ): Intent {
            return Intent(context, TopicDetailActivity::class.java)
                    .putExtra("topic_id", topicId)
                    .putExtra("index_of_list", indexOfList)
                    .putExtra("is_from_session", isFromSession ?: false)
        }
    }

}
