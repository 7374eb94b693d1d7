package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.norvinor.website.R
import com.norvinor.website.data.database.SuggestDao
import com.norvinor.website.data.database.SuggestOrDisagreeHelper
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.TopicCommentListAdapter
import com.norvinor.website.ui.widget.MessagePop
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_topic_detail.*
import okhttp3.Response

class TopicDetailActivity : BaseActivity() {
    private var topicDetail: TopicDetailEntity? = null
    private var topicId = 0L
    private var indexOfList = -1

    private val tabTitles = listOf("全部回复", "只看楼主")

    private val commentAdapter by lazy {
        TopicCommentListAdapter(this)
    }

    private var isLoading = false

    /**
     * 设置加精
     *
     * @param isFine 是否加精，true为加精，false为消精
     */
    private fun setTopicFine(isFine: Boolean, num: Int) {
        // Moderation needs a signed-in user; without one the login screen opens and no request is
        // sent.
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            Intent(currentActivity, LoginActivity::class.java).run {
                currentActivity.startActivity(this)
            }
            return
        }
        // The session id comes from the loaded detail, so nothing is sent before the detail has
        // loaded.
        if (topicDetail == null) {
            return
        }
        DialogUtils.showLoadingText(this, "数据提交中……")
        val successMsg = if (isFine) "帖子加精" else "帖子消精"
        RequestFactory.postRequest("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "SetFine")
            .params("UserId", AppPreferences.getUserIdentifier())
            .params("SessionId", topicDetail?.sessionId ?: 0)
            .params("TopicId", topicId)
            .params("isFine", if (isFine) 1 else 0)
            .params("isPunish", 1)
            .params("Num", num)
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                    response?.body()?.run {
                        if (code == 0) {
                            UiHelper.showStyledToast(this@TopicDetailActivity, message ?: (successMsg + "成功"))
                            // The local fine flag is stored as the string "1" or "0" so the
                            // moderator menu rebuilt next reflects the new state.
                            topicDetail?.fineStatus = if (isFine) "1" else "0"
                            showModeratorMenu()
                        } else {
                            UiHelper.showBorderToast(currentActivity, message ?: (successMsg + "失败"), 3000)
                        }
                    }

                }

                override fun onFinish() {
                    super.onFinish()
                    DialogUtils.dismissLoading(this@TopicDetailActivity)
                }

                // The raw body is parsed into a BaseEntity; an empty body yields null and
                // onSuccess does nothing.
                override fun convertResponse(response: Response): BaseEntity? {
                    response.body()?.run {
                        BaseEntity().apply {
                            parseResult(string())
                            return this
                        }
                    }
                    return null
                }

            })
    }


    /**
     * Liking a comment requires a signed-in user; on success the change is applied locally instead
     * of reloading the list.
     */
    private fun praiseComment(comment: CommentEntity, position: Int) {
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        DialogUtils.showLoadingText(this, "提交中...")
        RequestFactory.postRequest("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "PraiseBBsComment")
            .params("CommentId", comment.commentId)
            .params("UserId", AppPreferences.getUserIdentifier())
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                    response.body()?.let {
                        if (it.code == 0) {
                            markCommentLiked(comment.commentId, position)
                        } else {
                            UiHelper.showToast(currentActivity, it.message)
                        }
                    }
                }

                // The loading dialog is dismissed here whether the request succeeds or fails.
                override fun onFinish() {
                    DialogUtils.dismissLoading(this@TopicDetailActivity)
                }

                override fun convertResponse(response: Response): BaseEntity? {
                    response.body()?.run {
                        BaseEntity().apply {
                            parseResult(string())
                            return this
                        }
                    }
                    return null
                }

            })
    }


    /**
     * 移动帖子
     */
    private fun moveTopic(dialog: DialogInterface?, moveId: Int, name: String) {
        // The dialog is dismissed on every early return so it does not stay open when no request
        // is sent.
        val sesssion = AppPreferences.getUserIdentifier()
        if (sesssion.isNullOrEmpty()) {
            Intent(currentActivity, LoginActivity::class.java).apply {
                currentActivity.startActivity(this)
            }
            dialog?.dismiss()
            return
        }
        val detail = topicDetail
        if (detail == null) {
            dialog?.dismiss()
            return
        }
        DialogUtils.showLoadingText(this, "提交请求中……")
        RequestFactory.postRequest("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "MoveTopic")
            .params("UserId", AppPreferences.getUserIdentifier())
            .params("SessionId", detail.sessionId)
            .params("MoveId", moveId)
            .params("TopicId", topicId)
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                    response?.body()?.run {
                        if (code == 0) {
                            UiHelper.showStyledToast(this@TopicDetailActivity, message ?: "移至$name" + "成功")
                            // The result tells the list screen to drop the entry at indexOfList,
                            // since the topic has left its section; the detail is then reloaded in
                            // place.
                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("action", "delete")
                                putExtra("position", indexOfList)
                                putExtra("topic_detail_entity", topicDetail)
                            })
                            loadTopicDetail(true)
                        } else {
                            UiHelper.showBorderToast(currentActivity, message ?: "移动帖子失败", 3000)
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // The move dialog closes only after the request finishes, so it remains open
                    // while the request is in flight.
                    dialog?.dismiss()
                    DialogUtils.dismissLoading(this@TopicDetailActivity)
                }

                override fun convertResponse(response: Response): BaseEntity? {
                    response.body()?.run {
                        BaseEntity().apply {
                            parseResult(string())
                            return this
                        }
                    }
                    return null
                }
            })
    }


    /**
     * Only the first comment with a matching id is updated; the row refreshed is the given
     * position, not the index found in the loop.
     */
    private fun markCommentLiked(commentId: Long, position: Int) {
        val commentList = commentAdapter.data
        for (entity in commentList) {
            if (entity.commentId == commentId) {
                entity.hasLike = true
                entity.good += 1
                // The like is stored locally with type 2 so the comment keeps its liked state; the
                // topic itself uses type 5.
                SuggestDao.insertSuggestionAsync(currentActivity, commentId, 2)
                commentAdapter.notifyItemChanged(position)
                break
            }
        }
    }

    // A vote that is recorded locally is shown with a count of at least one
    private fun refreshLikeState(hasLike: Boolean, hasUnlike: Boolean) {
        // The dislike state counts as set when the caller passes it or when a local record exists
        // for this topic under type 5.
        val isRecordedDislike = hasUnlike || SuggestOrDisagreeHelper.isRecorded(this, topicId, 5)
        if (isRecordedDislike) {
            ImageLoader.loadResourceImage(this, R.drawable.ic_tv_detail_unlike, iv_unlike)
        } else {
            ImageLoader.loadResourceImage(this, R.drawable.ic_tv_detail_unlike_cancel, iv_unlike)
        }
        // The current count is read back from the label; a non-numeric label such as "反对" falls
        // back to zero.
        var dislikeCount = 0
        try {
            dislikeCount = tv_unlike.text.toString().toInt()
        } catch (ignored: Exception) {
        }
        if (hasUnlike) {
            dislikeCount++
        }
        // A locally recorded dislike never shows a zero count: with the label at "反对" and a record
        // present, the count becomes 1.
        if (isRecordedDislike && dislikeCount <= 0) {
            dislikeCount += 1
        }
        // A count of zero or less shows the placeholder text instead of a number.
        if (dislikeCount > 0) {
            tv_unlike.text = dislikeCount.toString()
        } else {
            tv_unlike.text = "反对"
        }
        // Likes are checked against SuggestDao, while dislikes above are checked against
        // SuggestOrDisagreeHelper; both use type 5 for the topic.
        val isRecordedLike = hasLike || SuggestDao.hasSuggestion(this, topicId, 5)
        if (isRecordedLike) {
            ImageLoader.loadResourceImage(this, R.drawable.ic_tv_detail_like, iv_like)
        } else {
            ImageLoader.loadResourceImage(this, R.drawable.ic_tv_detail_like_cancel, iv_like)
        }
        var likeCount = 0
        try {
            likeCount = tv_like.text.toString().toInt()
        } catch (ignored: Exception) {
        }
        if (hasLike) {
            likeCount++
        }
        // Same floor as for dislikes: a recorded like with label "点赞" shows 1, while hasLike on a
        // label of "3" shows 4.
        if (isRecordedLike && likeCount <= 0) {
            likeCount++
        }
        if (likeCount > 0) {
            tv_like.text = likeCount.toString()
        } else {
            tv_like.text = "点赞"
        }
    }


    /**
     * 删除违规帖子
     */
    private fun deleteViolateTopic(violateNum: Int, remarks: CharSequence) {
        // Deletion blocks the screen until the request ends so it cannot be left or repeated
        // midway.
        DialogUtils.showNonCancelableLoading(currentActivity)
        RequestFactory.postRequest("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "DelViolateTopic")
            .params("SessionId", topicDetail?.sessionId ?: 0)
            .params("Remarks", remarks.toString())
            .params("TopicId", topicId)
            .params("UserId", AppPreferences.getDeviceIdentifier())
            .params("Num", violateNum)
            .execute(object : ToastCallback<BaseJsonEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseJsonEntity>) {
                    response.body()?.run {
                        // Dismissing here and again in onFinish or onError is harmless because the
                        // loading dialog is already gone by then.
                        DialogUtils.dismissLoading(currentActivity)
                        if (this.code == 0) {
                            UiHelper.showToast(currentActivity, "帖子删除成功")
                            // The caller receives the same "delete" result as for a move, and this
                            // screen closes.
                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("action", "delete")
                                putExtra("position", indexOfList)
                                putExtra("topic_detail_entity", topicDetail)
                            })
                            finish()
                        } else {
                            UiHelper.showToast(currentActivity, this.message)
                        }
                    }
                }

                override fun onFinish() {
                    DialogUtils.dismissLoading(currentActivity)
                }

                override fun onError(response: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                    super.onError(response)
                    DialogUtils.dismissLoading(currentActivity)
                }

                override fun convertResponse(response: Response): BaseJsonEntity? {
                    response.body()?.let {
                        return JsonUtil.parseObject(it.string(), BaseJsonEntity::class.java)
                    }
                    return null
                }

            })
    }

    /**
     * Works like praiseComment but sends DissBBsComment and marks the comment as disliked.
     */
    private fun dissComment(comment: CommentEntity, position: Int) {
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        DialogUtils.showLoadingText(this, "提交中...")
        RequestFactory.postRequest("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "DissBBsComment")
            .params("CommentId", comment.commentId)
            .params("UserId", AppPreferences.getUserIdentifier())
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                    response.body()?.let {
                        if (it.code == 0) {
                            markCommentDisliked(comment.commentId, position)
                        } else {
                            UiHelper.showToast(currentActivity, it.message)
                        }
                    }
                }

                override fun onFinish() {
                    DialogUtils.dismissLoading(this@TopicDetailActivity)
                }

                override fun convertResponse(response: Response): BaseEntity? {
                    response.body()?.run {
                        BaseEntity().apply {
                            parseResult(string())
                            return this
                        }
                    }
                    return null
                }

            })
    }

    /**
     * Mirrors markCommentLiked for dislikes, recording through SuggestOrDisagreeHelper with type
     * 2.
     */
    private fun markCommentDisliked(commentId: Long, position: Int) {
        val commentList = commentAdapter.data
        for (entity in commentList) {
            if (entity.commentId == commentId) {
                entity.hasDislike = true
                entity.diss = entity.diss + 1
                SuggestOrDisagreeHelper.recordAsync(currentActivity, commentId, 2)
                commentAdapter.notifyItemChanged(position)
                break
            }
        }
    }

    companion object Launcher {
        /**
         * Builds the intent for a caller that wants a result; indexOfList is returned in the
         * result so the caller can update that row.
         */
        fun getStartIntent(context: Context, topicId: Long, indexOfList: Int, isFromSession: Boolean?): Intent {
            return Intent(context, TopicDetailActivity::class.java)
                    .putExtra("topic_id", topicId)
                    .putExtra("index_of_list", indexOfList)
                    .putExtra("is_from_session", isFromSession ?: false)
        }

        fun start(context: Context, topicId: Long) {
            startFromSession(context, topicId, null)
        }

        /**
         * This launch sends no index_of_list, so the result position stays at its default of -1.
         */
        fun startFromSession(context: Context, topicId: Long, isFromSession: Boolean?) {
            context.startActivity(Intent(context, TopicDetailActivity::class.java)
                    .putExtra("topic_id", topicId)
                    .putExtra("is_from_session", isFromSession ?: false))
        }
    }

    private val adapterDelegate: List<MessagePop.MessageType> by lazy {
        ArrayList<MessagePop.MessageType>()
    }
}
