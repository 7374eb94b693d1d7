package com.norvinor.website.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.database.DisagreeDao
import com.norvinor.website.data.database.SuggestDao
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.SessionListEntity
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.content.FollowDataHelper
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.TopicContentView
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.ShareCallback
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.ShareBoardlistener
import java.sql.Timestamp

class TopicDetailActivity : BaseActivity() {
    private lateinit var activity: Activity
    private var sessionId: Long = 0
    private var topicId: Long = 0
    private var currentPage: Int = 1
    private val commentIds = mutableListOf<Long>()
    private val commentsById = mutableMapOf<Long, CommentEntity>()
    private val firstCommentIdByPage = mutableMapOf<Int, Long>()
    private val commentIdByTab = mutableMapOf<Int, Long>()
    private var topicDetail: TopicDetailEntity? = null
    private var isLoading: Boolean = false
    private var shareAction: ShareAction? = null
    private var actionPopupWindow: ActionPopupWindow? = null
    private var isFromSession: Boolean = false
    private var sessionList: List<SessionListEntity.SessionEntity> = mutableListOf()
    private var selectedComment: CommentEntity? = null

    /**
     * Returning to this screen redraws the comment list, and an open page menu is dismissed and
     * reopened through a click on the menu view so it is rebuilt.
     */
    override fun onResume() {
        super.onResume()
        getCommentAdapter().notifyDataSetChanged()
        val window: PopupWindow? = actionPopupWindow
        if (window != null) {
            window.dismiss()
            findViewById<TextView>(R.id.pageMenuView).performClick()
        }
    }

    private fun handleReport(status: Int, reportId: Int) {
        val request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "HandleReport", *booleanArrayOf())
        request.params("SessionId", sessionId, *booleanArrayOf())
        request.params("Id", reportId, *booleanArrayOf())
        request.params("UserId", AppPreferences.getLoginUserId(), *booleanArrayOf())
        request.params("Status", status, *booleanArrayOf())
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: Response<BaseEntity>?) {
                val entity = response?.body()
                if (entity != null) {
                    if (entity.code == 0) {
                        // After a report is handled the topic is reloaded with
                        // loadTopicDetail(true).
                        loadTopicDetail(true)
                    } else {
                        UiHelper.showToast(activity, entity.message)
                    }
                }
            }

            override fun convertResponse(response: okhttp3.Response?): BaseEntity? {
                val body = response?.body() ?: return null
                return JSON.parseObject(body.string(), BaseEntity::class.java)
            }
        })
    }

    /**
     * The request mask shows only when showMask is true, but it is always cleared in onFinish.
     */
    private fun rewardTopic(explain: String, amount: Int, dialog: AlertDialog, view: View, showMask: Boolean = true) {
        val request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "RewardTopic", *booleanArrayOf())
        request.params("Amount", amount, *booleanArrayOf())
        request.params("UserId", AppPreferences.getUserId(), *booleanArrayOf())
        request.params("Explain", explain, *booleanArrayOf())
        request.params("TopicId", topicId, *booleanArrayOf())
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: Response<BaseEntity>?) {
                val entity = response?.body()
                if (entity != null) {
                    // On success the dialog is closed and details are reloaded; the server message
                    // is shown in both outcomes.
                    if (entity.code == 0) {
                        dialog.dismiss()
                        UiHelper.showToast(activity, entity.message)
                        loadTopicDetail()
                        UiHelper.hideSoftInput(activity, view)
                    } else {
                        UiHelper.showToast(activity, entity.message)
                    }
                }
            }

            override fun onFinish() {
                super.onFinish()
                HiddenSplash(false)
            }

            override fun convertResponse(response: okhttp3.Response?): BaseEntity? {
                val body = response?.body() ?: return null
                return JSON.parseObject(body.string(), BaseEntity::class.java)
            }

            override fun onStart(request: Request<BaseEntity, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                if (showMask) HiddenSplash(true)
            }

            override fun onError(response: Response<BaseEntity>?) {
                super.onError(response)
            }
        })
    }

    /**
     * action 0 and other values pick different toast resources; the favorite state is refreshed
     * either way.
     */
    private fun changeFollow(action: Int) {
        FollowDataHelper.updateFollow(5, action, topicId, currentActivity, object : FollowDataHelper.Callback {
            override fun onResult(type: Int, resultAction: Int, id: Long) {
                if (action == 0) {
                    UiHelper.showToastRes(currentActivity, 2131886270)
                } else {
                    UiHelper.showToastRes(currentActivity, 2131886289)
                }
                refreshFavoriteStatus()
            }
        })
    }

    private fun suggestOrDisagree(isSuggest: Boolean) {
        // Voting requires a login, so the login screen opens and nothing is sent.
        if (needLogin()) {
            startActivity(Intent(currentActivity, LoginActivity::class.java))
            return
        }
        // A topic can be liked or disagreed with only once; either earlier vote blocks both
        // actions.
        if (SuggestDao.hasSuggested(this, topicId, 5)) {
            UiHelper.showToast(this, "\u60a8\u5df2\u70b9\u8d5e")
            return
        }
        if (DisagreeDao.hasDisagreed(this, topicId, 5)) {
            UiHelper.showToast(this, "\u60a8\u5df2\u53cd\u5bf9")
            return
        }
        if (isSuggest) {
            suggestTopic()
        } else {
            disagreeTopic()
        }
    }

    private fun updateCommentList(showMask: Boolean) {
        // Statuses 4 and 120 block commenting entirely, so the list is not loaded and only the
        // input bar text changes.
        if (topicDetail?.status == 4 || topicDetail?.status == 120) {
            val status = topicDetail?.status
            if (status == 4) {
                findViewById<TextView>(R.id.layout_send_comment).text = "\u8be5\u5e16\u5b50\u5df2\u88ab\u5220\u9664\uff0c\u7981\u6b62\u8bc4\u8bba"
            } else if (status == 120) {
                findViewById<TextView>(R.id.layout_send_comment).text = "\u8be5\u5e16\u5b50\u5df2\u8fdd\u89c4\uff0c\u7981\u6b62\u8bc4\u8bba"
            }
            return
        }

        // Status 5 changes the input bar text but still falls through to load comments.
        if (topicDetail?.status == 5) {
            findViewById<TextView>(R.id.layout_send_comment).text = "\u8be5\u5e16\u5b50\u5df2\u5173\u95ed\uff0c\u7981\u6b62\u8bc4\u8bba"
        }

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // The cache is consulted only on the first tab and once some comment ids are known; any
        // other case loads from the server.
        if (tabLayout.selectedTabPosition == 0 && commentIds.isNotEmpty()) {
            // Reuse the cached comment range of the current page when it is still valid
            val firstCommentId = firstCommentIdByPage[currentPage]
            val lastCommentId = commentIdByTab[currentPage]
            // Neither bound is cached for this page, so there is no range to reuse; the stale
            // entries are cleared and the page is fetched again.
            if (firstCommentId == null && lastCommentId == null) {
                firstCommentIdByPage.remove(currentPage)
                commentIdByTab.remove(currentPage)
                loadComments(showMask)
                return
            }

            // indexOf returns -1 for a null or absent id, so a page with only one of its two
            // bounds cached fails the range check below and falls back to a network load.
            val start = commentIds.indexOf(firstCommentId)
            val end = commentIds.indexOf(lastCommentId)
            // The cached range is reused only when both ids are still in commentIds in forward
            // order; e.g. first id at index 20 and last at 39 show indexes 20..39, while a last id
            // before the first forces a reload.
            if (start > -1 && end > -1 && end >= start && end <= commentIds.size - 1) {
                findViewById<PullToRefreshRecyclerView>(R.id.rv_comment).h()
                updatePageMenu()
                // subList's end index is exclusive, hence end + 1; with start 20 and end 39 this
                // yields 20 comments.
                val currentCommentIds = commentIds.subList(start, end + 1)
                // Ids with no entry in commentsById are dropped, so the page can show fewer
                // comments than its id range.
                val currentComments = currentCommentIds.mapNotNull { commentsById[it] }
                getCommentAdapter().setNewData(currentComments)
                // Cached pages are complete, so load-more is ended instead of requesting more
                // rows.
                getCommentAdapter().loadMoreEnd(true)
                if (currentComments.size > 0) {
                    val commentView = findViewById<PullToRefreshRecyclerView>(R.id.rv_comment)
                    val layoutManager = (commentView.refreshableView as RecyclerView).layoutManager as LinearLayoutManager
                    // Coming from a session jumps to the last comment once; the flag and
                    // selectedComment are cleared so later refreshes use the normal rule.
                    val scrollIndex = if (isFromSession) {
                        isFromSession = false
                        selectedComment = null
                        currentComments.size - 1
                    } else if (!showMask) {
                        0
                    } else {
                        currentComments.size - 1
                    }
                    layoutManager.scrollToPositionWithOffset(scrollIndex, 0)
                }
                updatePullMode()
            } else {
                firstCommentIdByPage.remove(currentPage)
                commentIdByTab.remove(currentPage)
                loadComments(showMask)
            }
            return
        }
        loadComments(showMask)
    }

    private fun handleFine(isFine: Int, num: Int) {
        val request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "HandleFine", *booleanArrayOf())
        request.params("isFine", isFine, *booleanArrayOf())
        request.params("SessionId", sessionId, *booleanArrayOf())
        request.params("TopicId", topicId, *booleanArrayOf())
        request.params("UserId", AppPreferences.getLoginUserId(), *booleanArrayOf())
        request.params("Num", num, *booleanArrayOf())
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: Response<BaseEntity>?) {
                val entity = response?.body()
                if (entity != null) {
                    if (entity.code == 0) {
                        // After a fine is applied the topic details are reloaded the same way as
                        // after a handled report.
                        loadTopicDetail(true)
                    } else {
                        UiHelper.showToast(activity, entity.message)
                    }
                }
            }

            override fun convertResponse(response: okhttp3.Response?): BaseEntity? {
                val body = response?.body() ?: return null
                return JSON.parseObject(body.string(), BaseEntity::class.java)
            }
        })
    }

    private fun initShare(entity: TopicDetailEntity) {
        shareAction = ShareAction(this)
            .setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL
            )
        val web = UMWeb("https://m.example/BbsTopic/$topicId/")
        web.setTitle(entity.title)
        web.setDescription(findViewById<TopicContentView>(R.id.topic_content_view).textContent)
        val imageList = findViewById<TopicContentView>(R.id.topic_content_view).imageList
        // The first image in the topic body is the share thumbnail; without one the session icon
        // is used.
        val imageUrl: String = if (imageList != null && imageList.size != 0) {
            imageList[0]
        } else {
            entity.sessionIcon
        }
        // Relative image paths are prefixed with the image host
        val fullImageUrl = if (!imageUrl.contains("http:") && !imageUrl.contains("https:")) {
            AppPreferences.getImageHost() + imageUrl
        } else {
            imageUrl
        }
        // The thumbnail loads asynchronously, so text and media are attached to shareAction only
        // once the bitmap arrives; sharing before that goes without them.
        Glide.with(currentActivity).asBitmap().load(ImageLoader.buildUrl(fullImageUrl)).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                web.setThumb(UMImage(currentActivity, resource))
                val action = shareAction
                if (action != null) {
                    action.withText(web.description)
                    action.withMedia(web)
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        // Picking a platform on the share board sets it on the same action and shares at once.
        shareAction?.setShareboardclickCallback(ShareBoardlistener { _, media ->
            val action = shareAction
            if (action != null) {
                action.setPlatform(media)
                action.share()
            }
        })
        shareAction?.setCallback(ShareCallback(this))
    }

    private fun closeTopic(entity: TopicDetailEntity) {
        val request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "CloseTopic", *booleanArrayOf())
        request.params("UserId", AppPreferences.getUserId(), *booleanArrayOf())
        request.params("SessionId", entity.sessionId, *booleanArrayOf())
        request.params("TopicId", entity.topicId, *booleanArrayOf())
        request.execute(object : JsonCallback<BaseJsonEntity>(currentActivity, BaseJsonEntity::class.java) {
            override fun onError(response: Response<BaseJsonEntity>?) {
                // Failure without a server message falls back to a fixed text; onSuccess also
                // lands here for a non-zero code.
                val message = response?.body()?.message ?: "\u64cd\u4f5c\u5931\u8d25"
                UiHelper.showTip(currentActivity, message)
            }

            override fun onSuccess(response: Response<BaseJsonEntity>?) {
                val result = response?.body()
                if (result != null && result.code == 0) {
                    // The same request toggles the topic: a closed topic (status 5) is reopened as
                    // 1, anything else is closed as 5, based on the entity passed in.
                    if (entity.status == 5) {
                        UiHelper.showTip(currentActivity, "\u5f00\u542f\u5e16\u5b50\u6210\u529f")
                        topicDetail?.status = 1
                    } else {
                        UiHelper.showTip(currentActivity, "\u5173\u95ed\u5e16\u5b50\u6210\u529f")
                        topicDetail?.status = 5
                    }
                    refreshTopicStatus()
                    return
                }
                onError(response)
            }
        })
    }

    /**
     * An unparsable or null date becomes time 0, which makes the elapsed time huge so the check
     * returns false.
     */
    private fun isWithinHours(postDate: String?, hours: Int): Boolean {
        val time = try {
            // Slashes are turned into dashes because Timestamp.valueOf only accepts the
            // yyyy-[m]m-[d]d hh:mm:ss form.
            Timestamp.valueOf(postDate?.replace("/", "-")).time
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        }
        // The 1000L literal makes the product Long; e.g. 24 hours gives 86,400,000 ms.
        return System.currentTimeMillis() - time <= hours * 60 * 60 * 1000L
    }

    companion object {
        /**
         * A null from is stored as false, so the extra is always present.
         */
        fun createIntent(context: Context, topicId: Long, list: Int, from: Boolean?): Intent {
            return Intent(context, TopicDetailActivity::class.java)
                .putExtra("topic_id", topicId)
                .putExtra("index_of_list", list)
                .putExtra("is_from_session", from ?: false)
        }

        /**
         * Opening without a source is the same as opening with from set to false.
         */
        fun start(context: Context, topicId: Long) {
            startFromSession(context, topicId, null)
        }

        fun startFromSession(context: Context, topicId: Long, from: Boolean?) {
            context.startActivity(
                Intent(context, TopicDetailActivity::class.java)
                    .putExtra("topic_id", topicId)
                    .putExtra("is_from_session", from ?: false)
            )
        }
    }
}
