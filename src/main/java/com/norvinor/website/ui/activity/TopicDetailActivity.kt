/*
 * Displays one forum topic. It loads the topic by the id in the launch intent, fills the header
 * with author, tags, counts and rewards, and pages through the topic's comments ten per page in
 * two tabs: all replies, and replies by the topic author only. Most topic and comment actions
 * (like, dislike, follow, report, reward, delete, pin, essence, close, move) post a form request,
 * then either patch local state or reload the topic. Local state covers topicDetail fields, the
 * counters, adapter rows, and the local vote and favorite records. Paging state is held in
 * currentPage, firstTabPageCount and authorPageCount; for the first tab, loaded pages are also
 * cached as an ordered id list plus each page's first and last id, so revisiting a page can skip
 * the network. onCreate must run initView before initData, because the first loads write into the
 * views and adapter that initView prepares.
 */
package com.norvinor.website.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.request.base.Request
import com.norvinor.website.AppApplication
import com.norvinor.website.R
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.database.SuggestDao
import com.norvinor.website.data.database.SuggestOrDisagreeHelper
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.CommentListEntity
import com.norvinor.website.data.entity.ModeratorAuthorityType
import com.norvinor.website.data.entity.SessionListEntity
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.data.entity.TopicReportDetailEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.adapter.TopicCommentListAdapter
import com.norvinor.website.ui.content.FollowDataHelper
import com.norvinor.website.ui.fragment.PostCommentDialogFragment
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.ui.widget.CustomView.VPSwipeRefreshLayout
import com.norvinor.website.ui.widget.MessagePop
import com.norvinor.website.ui.widget.TopicContentView
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.DateUtils
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.ShareCallback
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.ViewHelper2
import com.norvinor.website.util.ui.activity.BaseActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.ShareBoardlistener
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.IndicatorStayLayout
import java.io.IOException
import java.sql.Timestamp
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_topic_detail.*
import okhttp3.Response

// Shows a topic with its author, tags and comments.
class TopicDetailActivity : BaseActivity() {
    internal var isDataChanged: Boolean = false
    private var currentComment: CommentEntity? = null
    /**
     * Read from the launch intent. While it is true, the first comment load scrolls to the last
     * item and clears selectedComment, and selecting a tab does not start its own reload; both
     * comment-display paths reset it to false after that first scroll.
     */
    private var isFromSession: Boolean = false
    internal var editComplete: Boolean = false
    /**
     * Read by nearly every action. Most actions return early or fall back to empty text, 0 or a
     * default message while it is null, and setupModeratorMenu then offers no actions at all.
     */
    internal var topicDetail: TopicDetailEntity? = null
    /**
     * Built by initShare. The bottom share icon and the long-press item both call open() on it
     * through a safe call, so nothing happens while it is still null.
     */
    private var shareAction: ShareAction? = null
    /**
     * Holds the page-picker popup while it is on screen; the popup's dismiss listener sets it back
     * to null. onResume checks it to decide whether the picker must be reopened.
     */
    private var actionPopupWindow: ActionPopupWindow? = null
    /**
     * Set to this at the start of onCreate, before initView, because the reward handlers and the
     * reward dialog dereference it with !!.
     */
    internal var activity: Activity? = null
    /**
     * Used as the key for moderator-authority lookups and sent as SessionId by comment deletion,
     * report handling, essence handling and the movable-session request.
     */
    internal var sessionId: Long = 0
    /**
     * Taken from the "topic_id" extra, which defaults to 0 when absent, and sent as TopicId by
     * most topic requests.
     */
    private var topicId: Long = 0
    internal var page: Int = 1
    internal var commentPage: Int = 1
    internal var replyPage: Int = 1
    /**
     * The topic's position in the caller's list, or -1 when the caller did not pass one. It is
     * returned as "position" in the result intent after a delete or a move.
     */
    internal var indexOfList: Int = -1
    /**
     * Copied from topicDetail in bindTopicDetail, with an empty string for null, and handed to the
     * edit screen together with the topic's own emotion.
     */
    internal var emotions: String = ""
    /**
     * Ordered ids of every comment loaded on the all-replies tab, kept in page order across pages.
     * updateCommentList cuts a slice out of it to show a cached page again, and loadComments
     * inserts each new page at the right place.
     */
    private val commentIds = mutableListOf<Long>()
    /**
     * Maps a comment id to its entity for the ids in commentIds. Together with the id list it
     * forms the page cache, and swipe refresh clears both.
     */
    private val commentsById = mutableMapOf<Long, CommentEntity>()
    /**
     * Maps a page number of the all-replies tab to the id of that page's first comment; the
     * matching entry in commentIdByTab gives the last id, and the two bound the page's slice.
     */
    private val firstCommentIdByPage = mutableMapOf<Int, Long>()
    /**
     * Maps a page number of the all-replies tab to the id of that page's last comment.
     * loadComments also searches it backwards from the previous page to find where a newly loaded
     * page belongs in commentIds.
     */
    private val commentIdByTab = mutableMapOf<Int, Long>()
    private val commentIdByPosition = mutableMapOf<Int, Long>()
    private val replyIdByPosition = mutableMapOf<Int, Long>()
    private var sessionList = mutableListOf<SessionListEntity.SessionEntity>()
    /**
     * Index 0 is the all-replies tab and index 1 the author-only tab. All branching on
     * selectedTabPosition in this class tests against these two indices.
     */
    private val tabTitles = listOf("全部回复", "只看楼主")
    /**
     * Computed once on first access from the authorities for the sessionId held at that moment.
     * COPY is always in the list; post-forbidden authority appends FORBIDDEN, otherwise REPORT is
     * put first; delete authority appends DELETE. Example: with both authorities the list is COPY,
     * FORBIDDEN, DELETE; with neither it is REPORT, COPY.
     */
    internal val mCommentPopupWindowMenuList by lazy {
        val postForbidden = ShareManager.getModeratorAuthority(sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)
        (mutableListOf<MessagePop.MessageType>(MessagePop.MessageType.TYPE_COPY)).apply {
            if (postForbidden) add(MessagePop.MessageType.TYPE_FORBIDDEN)
            else this.add(0, MessagePop.MessageType.TYPE_REPORT)
            if (ShareManager.getModeratorAuthority(sessionId.toString(), ModeratorAuthorityType.AUTHORITY_COMMENT_DELETE))
                this.add(MessagePop.MessageType.TYPE_DELETE)
        }
    }
    /**
     * Created lazily with no data; initView binds it to the comment RecyclerView, and every page
     * display replaces its data with setNewData.
     */
    internal val commentAdapter by lazy { TopicCommentListAdapter(null, this) }
    /**
     * The comment just posted, or null. loadComments appends it to a fetched page that does not
     * already contain its id; showPostCommentDialog clears it after adding it directly, and the
     * first from-session scroll also clears it.
     */
    private var selectedComment: CommentEntity? = null
    /**
     * Set by the go-top button just before it selects tab 0, so that onTabSelected skips its own
     * reload and the button's reload runs alone. onTabSelected always resets it to false.
     */
    private var isLoading: Boolean = false
    private var firstEnter = false
    private var pageIndex = 1

    /**
     * 发表回复后需要定位到新回复
     */
    private var jumpToReply: Boolean = false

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

    /**
     * Asks the server to turn the topic into an essence topic. It requires a logged-in user and a
     * topic with status 1 or 110. On code 0 it sets status 25 locally, which blocks a second
     * application, and rebuilds the title-bar menu; any other code shows the server message or a
     * default in a bordered toast.
     */
    private fun applyForEssence() {
        val userId = ShareManager.getUserIdentifier()
        if (userId.isNullOrEmpty()) {
            currentActivity.startActivity(Intent(currentActivity, LoginActivity::class.java))
            return
        }
        if (topicDetail == null)
            return
        if (topicDetail!!.status != 1 && topicDetail!!.status != 110) {
            UiHelper.showToast(currentActivity, "该帖子不能加精")
            return
        }
        if (topicDetail!!.status == 25) { //申请中
            UiHelper.showToast(currentActivity, "该帖子已申请加精，处理中！")
            return
        }
        //申请加精
        DialogUtils.showLoadingText(this, "加精申请提交中……")
        val request = RequestFactory.postRequest<BaseEntity>("https://service.example/v99/Method/Post.aspx", currentActivity)
                .params("Act", "ApplyFine")
                .params("TopicId", topicId)
                .params("UserId", ShareManager.getUserIdentifier())
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                response?.body()?.let {
                    if (it.code == 0) {
                        UiHelper.showStyledToast(this@TopicDetailActivity, "加精申请已提交")
                        topicDetail?.status = 25
                        setupModeratorMenu()
                    } else UiHelper.showBorderToast(currentActivity, it.message?:"加精申请失败", 3000)
                }
            }

            // onFinish runs after both success and failure, so the loading text opened before the
            // request is always closed here.
            override fun onFinish() {
                super.onFinish()
                DialogUtils.dismissLoading(this@TopicDetailActivity)
            }
            // Parses the raw body into a BaseEntity. A missing body yields null, and the safe
            // calls in onSuccess then skip all handling.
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

    /**
     * Posts a dislike for the topic. On code 0 it stores the dislike locally under key 5, the key
     * that suggestOrDisagree and refreshLikeState read, then calls refreshLikeState(false, true).
     * That raises the dislike count by one and switches the icon on.
     */
    private fun dissTopic() {
        DialogUtils.showNonCancelableLoading(this)
        val request = RequestFactory.postRequest<BaseEntity>("https://service.example/v99/Method/Post.aspx", currentActivity)
                .params("Act", "DissTopic")
                .params("UserId", ShareManager.getUserIdentifier())
                .params("TopicId", topicId)
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                val entity = response.body()
                if (entity.code != 0) {
                    UiHelper.showToast(currentActivity, entity.message)
                } else {
                    // Recording locally before the redraw means the next tap on either vote button
                    // is refused by suggestOrDisagree without a request.
                    SuggestOrDisagreeHelper.recordAsync(currentActivity, topicId, 5)
                    refreshLikeState(false, true)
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

    /**
     * Follows or unfollows the topic, depending on the local favorite record read before the
     * request. Code 0 updates the local record and then the button. Code 1 hands over to
     * changeFollow, passing 1 when the topic was followed and 0 when it was not. Any other code
     * shows the server message and redraws the button from the unchanged local record.
     */
    private fun toggleFollow() {
        if (UiHelper.checkLoginAndNavigate(this, true))
            return
        DialogUtils.showNonCancelableLoading(this)
        // A local copy shadows the field, so the callbacks below use exactly the id that was sent
        // with the request.
        val topicId = this.topicId
        val isFav = FavoriteDao.isFavorite(topicId, 5)
        val request = RequestFactory.postRequest<BaseEntity>("https://service.example/v99/Method/Post.aspx", currentActivity)
                .params("Act", if (isFav) "CancelFollow" else "AddFollow")
                .params("UserId", ShareManager.getUserIdentifier())
                .params("AppId", topicId)
                .params("fType", 5)
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                val entity = response.body()
                when (entity.code) {
                    0 -> {
                        // The local record changes asynchronously. refreshFavoriteStatus runs in
                        // the completion callback so the label reads the updated record, while the
                        // success toast is shown at once.
                        if (isFav) {
                            FavoriteDao.removeFavoriteAsync(topicId, 5, object : FavoriteDao.FavoriteCallback {
                                override fun onComplete(code: Int, id: Long) {
                                    refreshFavoriteStatus()
                                }
                            })
                            UiHelper.showToastRes(currentActivity, R.string.topic_menu_item_follow_cancel_successful)
                        } else {
                            FavoriteDao.addFavoriteAsync(topicId, 5, object : FavoriteDao.FavoriteCallback {
                                override fun onComplete(code: Int, id: Long) {
                                    refreshFavoriteStatus()
                                }
                            })
                            UiHelper.showToastRes(currentActivity, R.string.topic_menu_item_follow_successful)
                        }
                    }
                    // Code 1 is handled by FollowDataHelper instead of the local favorite store;
                    // the action number is the opposite of the current state, 1 to unfollow and 0
                    // to follow.
                    1 -> changeFollow(if (isFav) 1 else 0)
                    else -> {
                        UiHelper.showToast(currentActivity, entity.message)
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

    /**
     * Opens the edit screen with request code 19; onActivityResult answers that code by marking
     * editComplete and reloading the topic. A pinned or essence topic first gets a confirmation,
     * because its text says editing turns it into an ordinary topic.
     */
    private fun editTopic() {
        topicDetail?.apply {
            if (topStatus == "1" || fineStatus == "1") {
                val builder = AlertDialogFragment.AlertDialogBuilder(this@TopicDetailActivity)
                builder.setMessage("您的帖子修改后，将被设为普通帖子，是否继续修改？")
                // The positive button goes through EditTopicClickListener, built with the topic
                // entity and this activity; the negative button only closes the dialog.
                builder.setPositiveButton("继续修改", EditTopicClickListener(this, this@TopicDetailActivity))
                builder.setNegativeButton("放弃修改", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                })
                builder.show(supportFragmentManager)
            } else {
                startActivityForResult(EditTopicActivity.newIntent(currentActivity,
                        this@TopicDetailActivity.emotions, this.emotion, this.topicId, this.title, this.content, this@TopicDetailActivity.sessionId.toInt(), this.sessionName), 19)
            }
        }
    }

    /**
     * Copies topicDetail into the header views and decides what the title-bar button offers. Every
     * missing value falls back to empty text or 0, so a null topic leaves the header blank instead
     * of failing.
     */
    internal fun bindTopicDetail() {
        emotions = topicDetail?.emotions?:""
        ImageLoader.loadPlaceholderImage(this, topicDetail?.avatar?:"", findViewById(R.id.iv_author_avatar))
        findViewById<TextView>(R.id.tv_author_name).text = topicDetail?.nickName?:""

        // Without an honor name both the honor text and the role icon are hidden. With one, the
        // icon view is made visible first, and loadImageOrHide then decides from the icon url.
        val honorTxt = topicDetail?.honorName
        if (TextUtils.isEmpty(honorTxt)) {
            findViewById<TextView>(R.id.tv_honor).visibility = View.GONE
            findViewById<ImageView>(R.id.roleIconView).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_honor).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_honor).text = honorTxt
            val roleIcon = topicDetail?.roleIcon?:""
            findViewById<ImageView>(R.id.roleIconView).visibility = View.VISIBLE
            ImageLoader.loadImageOrHide(currentActivity, roleIcon, findViewById(R.id.roleIconView))
        }
        findViewById<TextView>(R.id.tv_time).text = DateUtils.formatRelativeDate(topicDetail?.postDate)
        // The read count is built as the number followed by a fixed suffix; a null count shows as
        // 0.
        findViewById<TextView>(R.id.tv_clicks).text = StringBuilder().append(topicDetail?.clicks ?: 0).append("次阅读量").toString()
        findViewById<TextView>(R.id.tv_title).text = topicDetail?.title?:""
        // The tag line joins pinned, essence and the emotion text with " · ". A pinned essence
        // topic shows "置顶 · 精华"; a topic with only an emotion shows just that text. The tag icon
        // and text are hidden when none applies.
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
        // The avatar and the name both open the author's profile; the click reads topicDetail at
        // tap time, so a later reload is reflected.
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
        // The moderator menu is built when the stored device serial equals the author id, or when
        // the user may delete topics in the topic's session. Other users get a report button, and
        // only for topics with status 1; for any other status the button is cleared.
        var isMod = ShareManager.getDeviceSerial() == topicDetail?.userId.toString()
        if (!isMod) {
            isMod = ShareManager.getModeratorAuthority(topicDetail?.sessionId.toString(), ModeratorAuthorityType.AUTHORITY_TOPIC_DELETE)
        }
        if (isMod) {
            setupModeratorMenu()
        } else {
            if (topicDetail?.status == 1) {
                showTipMessage("举报")
                // showTipMessage and setRetryListener are used as a pair throughout this class for
                // the title-bar button; an empty text with a null listener clears it.
                setRetryListener(View.OnClickListener {
                    showReportDialog()
                })
            } else {
                showTipMessage("")
                setRetryListener(null)
            }
        }
    }



    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initClickListeners() {
        // Tapping the error state of the page layout retries the topic load with the default
        // refresh flag.
        findViewById<PageStateLayout>(R.id.pageStateLayout).setOnPageErrorClickListener {
            loadTopicDetail()
        }
        findViewById<LinearLayout>(R.id.layout_like).setOnClickListener { suggestOrDisagree(true) }
        findViewById<LinearLayout>(R.id.layout_unlike).setOnClickListener { suggestOrDisagree(false) }
        findViewById<LinearLayout>(R.id.layout_collect).setOnClickListener {
            toggleFollow()
        }
        // currentUser is read once here; the reward button and showRewardDialog both use its
        // level, so a level change during this screen is not seen.
        val instance = AppApplication.getInstance()
        currentUser = instance.userEntity
        findViewById<LinearLayout>(R.id.layout_reward).setOnClickListener {

            // Rewarding needs a valid device identifier and a user level of at least 5. Lower
            // levels get a warning dialog; levels of 5 or more open the reward dialog.
            if (ShareManager.isDeviceIdentifierInvalid()) {
                UiHelper.showToast(activity, "请先登录")
                activity!!.startActivity(Intent(activity, LoginActivity::class.java))
                return@setOnClickListener
            }
            if (currentUser.getmLevel() < 5) {
                UiHelper.showWarningDialog(activity, "您的等级太低，不能进行打赏")
            } else {
                showRewardDialog()
            }
        }
        // Tapping the reward area opens the list of reward records for this topic.
        findViewById<RelativeLayout>(R.id.rewardLayout).setOnClickListener {
            activity?.let {
                TopicRewardRecordActivity.start(it, topicId)
            }
        }

        // Long press on topic text opens an action sheet whose items depend on role and status.
        // Anyone may copy the selection, copy everything and share. A non-author may report a
        // topic with status 1. The author may apply for essence unless the topic already is one,
        // and may delete within 24 hours of posting. Session authorities add close or open, and
        // delete when it is not already listed.
        findViewById<TopicContentView>(R.id.topic_content_view).setOnLongMenuClickListener(
                object : TopicContentView.OnLongMenuClickListener {
                    override fun onLongMenuClick(
                            textView: TextView?,
                            partContent: CharSequence?,
                            allContent: CharSequence?
                    ) {
                        val bean = topicDetail
                        // The close item's label flips with status: 5 shows the open label, any
                        // other status the close label. The click handler compares against this
                        // same variable, so both stay in step.
                        val bannedSubject = if (bean?.status == 5) "开启帖子" else "关闭帖子"
                        val cmdList = arrayListOf("复制选中文字", "复制全文", "分享帖子")
                        val isPublisher =
                                ShareManager.getDeviceSerial() == bean?.userId.toString()
                        if (!isPublisher && bean?.status == 1) {
                            cmdList.add("举报帖子")
                        } else if (isPublisher) {
                            if (topicDetail?.fineStatus != "1") {
                                cmdList.add("申请加精")
                            }
                            if (isWithinHours(topicDetail?.postDate, 24)) {
                                cmdList.add("删除帖子")
                            }
                        }
                        // An empty forum id skips the delete-authority check below; the
                        // close-authority check still runs with the empty key.
                        val forumId = topicDetail?.sessionId?.toString() ?: ""
                        val authority = ShareManager.getModeratorAuthority(
                                forumId,
                                ModeratorAuthorityType.AUTHORITY_TOPIC_CLOSE
                        )
                        if (authority) {
                            cmdList.add(bannedSubject)
                        }
                        // The contains check keeps delete from being listed twice when the author
                        // already got it through the 24-hour rule.
                        if (!TextUtils.isEmpty(forumId) && !cmdList.contains("删除帖子")) {//删除帖子按钮没有显示
                            val authorityDelete = ShareManager.getModeratorAuthority(
                                    forumId,
                                    ModeratorAuthorityType.AUTHORITY_TOPIC_DELETE
                            )
                            if (authorityDelete) {
                                cmdList.add("删除帖子")
                            }
                        }
                        // The pressed text is highlighted with a translucent background while the
                        // sheet is open; the dismiss listener removes the span and writes the
                        // plain text back into the view.
                        val highLight = BackgroundColorSpan(ContextCompat.getColor(this@TopicDetailActivity, R.color.color_transparent_68))
                        val ss = SpannableStringBuilder(partContent)
                        val builder = ActionPopupWindow.Builder(textView)
                        builder.setFooter("取消")
                        builder.setFooterTextColor(
                                ContextCompat.getColor(
                                        this@TopicDetailActivity,
                                        R.color.color_cccccc
                                )
                        )
                        builder.setItemTextColor(
                                ContextCompat.getColor(
                                        this@TopicDetailActivity,
                                        R.color.text_light
                                )
                        )
                        builder.setDimAmount(0.4f)
                        builder.setItems(cmdList)
                        builder.setGravity(
                                ActionPopupWindow.GravityType.CENTER_ALIGN_WINDOW,
                                ActionPopupWindow.GravityType.BOTTOM_ALIGN_WINDOW
                        )
                        builder.setItemClickListener(object : ActionPopupWindow.ItemAdapter.OnItemClickListener {
                            override fun onItemClick(
                                    window: PopupWindow?,
                                    position: Int,
                                    item: String?
                            ) {
                                if (item == "复制选中文字") {
                                    UiHelper.copyToClipboard(currentActivity, textView?.text.toString())
                                } else if (item == "复制全文") {
                                    // Copying everything concatenates the title and the full
                                    // content with no separator between them.
                                    UiHelper.copyToClipboard(currentActivity, topicDetail?.title + allContent)
                                } else if (item == "分享帖子") {
                                    // Sharing opens the share board only when initShare has
                                    // already built the share action.
                                    shareAction?.open()
                                } else if (item == "申请加精") {
                                    applyForEssence()
                                } else if (item == bannedSubject) {
                                    showCloseOrOpenTopicTalkDialog()
                                } else if (item == "举报帖子") {
                                    showReportDialog()
                                } else if (item == "删除帖子") {
                                    onDeleteTopicClicked()
                                }
                                window?.dismiss()
                            }
                        })
                        // 弹窗关闭时去掉选中文字的高亮
                        builder.setOnDismissListener(PopupWindow.OnDismissListener {
                            ss.removeSpan(highLight)
                            textView?.text = ss
                        })
                        builder.showPopup()
                        // The span is set after showPopup and covers the whole passed part, 0
                        // characters when it is null; the view shows the spanned copy until the
                        // sheet is dismissed.
                        ss.setSpan(highLight, 0, partContent?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        textView?.text = ss
                    }
                })
        findViewById<ImageView>(R.id.iv_bottom_share).setOnClickListener { shareAction?.open() }
        // Posting a reply: guests get a login prompt, topics with status 5, 4 or 120 are refused
        // with a toast, and everyone else gets the reply dialog.
        findViewById<TextView>(R.id.layout_send_comment).setOnClickListener {
            if (isGuest()) {
                val builder = AlertDialogFragment.AlertDialogBuilder(currentActivity)
                builder.setMessage("回帖功能需要登录，是否立即登录？")
                builder.setNegativeButton(
                        "取消",
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                )
                builder.setPositiveButton(
                        "立即登录"
                ) { dialog, which ->
                    val loginIntent = Intent(currentActivity, LoginActivity::class.java)
                    startActivity(loginIntent)
                    dialog.dismiss()
                }
                builder.show(supportFragmentManager)
                return@setOnClickListener
            }
            // These three statuses match the ones for which updateCommentList changes the reply
            // bar's text.
            if (topicDetail?.status == 5 || topicDetail?.status == 4 || topicDetail?.status == 120) {
                UiHelper.showStyledToast(currentActivity, "该帖子回帖功能已关闭")
                return@setOnClickListener
            }
            showPostCommentDialog()
        }
        // Collapsing the app bar scrolls the header away and brings the comment list into view.
        findViewById<ImageView>(R.id.iv_bottom_comment).setOnClickListener {
            findViewById<AppBarLayout>(R.id.topicAppBarLayout).setExpanded(false)
        }
        // Go-top returns to page 1 of the all-replies tab. From the author tab it sets isLoading
        // first, so the tab switch's own reload is skipped and this one runs. On page 1 of tab 0
        // it only scrolls; on a later page it reloads page 1. In every case the header is shown
        // again and the app bar expanded.
        findViewById<ImageButton>(R.id.btn_go_top).setOnClickListener {
            if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 0) {
                // 切换到第一个标签
                isLoading = true
                val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)
                tab?.select()
                currentPage = 1
                updateCommentList(false)
            } else {
                // 当前在第一个标签
                if (currentPage == 1) {
                    // 已经是第一页，滚到第一个即可
                    val rv = findViewById<PullToRefreshRecyclerView>(R.id.rv_comment)
                    val lm = rv.refreshableView.layoutManager
                    if (null != lm) {
                        (lm as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                    }
                } else {
                    // 非第一页，回到第一页刷新数据
                    currentPage = 1
                    updateCommentList(false)
                }
            }
            findViewById<LinearLayout>(R.id.headerLayout).visibility = View.VISIBLE
            findViewById<AppBarLayout>(R.id.topicAppBarLayout).setExpanded(true)
        }
    }

    /** 读取启动参数并加载帖子 */
    private fun initData() {
        val intent = getIntent()
        if (intent != null) {
            // Missing extras fall back to topic id 0, list index -1 and not coming from a session.
            topicId = intent.getLongExtra("topic_id", 0L)
            indexOfList = intent.getIntExtra("index_of_list", -1)
            isFromSession = intent.getBooleanExtra("is_from_session", false)
            // Both refreshes read only local records, so the follow and vote state show before any
            // network reply arrives.
            refreshFavoriteStatus()
            refreshLikeState(false, false)
            // The topic request is started last, after the id and flags it depends on have been
            // read.
            loadTopicDetail()
            return
        }
        UiHelper.showToast(currentActivity, "数据有误，请稍后再试")
        finish()
    }

    /**
     * 初始化加精、拒绝按钮
     */
    internal fun initGoodButtons() {
        findViewById<ProgressButtonColor>(R.id.tv_good_confirm).setCurrentText("确认")
        findViewById<ProgressButtonColor>(R.id.tv_good_refuse).setCurrentText("拒绝")
        findViewById<ProgressButtonColor>(R.id.tv_good_confirm).setOnClickListener {
            showEssenceDialog(true)
        }
        findViewById<ProgressButtonColor>(R.id.tv_good_refuse).setOnClickListener {

            UiHelper.showDialog(currentActivity, "提示", "您确定拒绝该帖子加精吗？", "取消", null, "确定", DialogInterface.OnClickListener { dialog, which ->
                handleFine(0, 0)
            })
        }
    }

    /** 打赏用户列表  */
    internal fun showRewardList() {
        findViewById<TextView>(R.id.tv_reward_total).setText(topicDetail?.rewardTotal.toString())
        findViewById<LinearLayout>(R.id.ll_reward_user).removeAllViews()
        val avatarWidth = resources.getDimensionPixelSize(R.dimen.dp_40)
        val avatarHeight = resources.getDimensionPixelSize(R.dimen.dp_32)
        val layoutParams = LinearLayout.LayoutParams(avatarWidth, avatarHeight)
        val list = topicDetail!!.rewardList
        for (recordEntity in list) {
            // Each record gets its own inflated view; the same layoutParams object is shared by
            // all of them.
            val avatarLayout = LayoutInflater.from(activity).inflate(R.layout.view_avatar_layout, null)
            val avatar = avatarLayout.findViewById<ImageView>(R.id.avatar)
            ImageLoader.loadPlaceholderCroppedImage(
                    activity,
                    recordEntity.avatar, avatar,
                    R.drawable.default_avatar
            )
            val amountTextView = avatarLayout.findViewById<TextView>(R.id.amount)
            amountTextView.text = "+" + recordEntity.amount
            findViewById<LinearLayout>(R.id.ll_reward_user).addView(avatarLayout, layoutParams)
        }
    }

    // 根据作者身份和版主权限生成右上角的操作菜单
    private fun setupModeratorMenu() {
        val actions = ArrayList<String>()
        val essenceOn = ModeratorAuthorityType.AUTHORITY_TOPIC_ESSENTIAL_ON.text
        val essenceOff = ModeratorAuthorityType.AUTHORITY_TOPIC_ESSENTIAL_OFF.text
        val topOn = ModeratorAuthorityType.AUTHORITY_TOPIC_TOP_ON.text
        val topOff = ModeratorAuthorityType.AUTHORITY_TOPIC_TOP_OFF.text
        val move = ModeratorAuthorityType.AUTHORITY_TOPIC_MOVE.text
        // The close action's label flips with status 5 just like in the long-press sheet, and the
        // click handler compares against this same variable.
        val closeOrOpen = if (topicDetail?.status == 5) "开启帖子" else "关闭帖子"
        val topic = topicDetail
        if (topic != null) {
            // Ownership is decided by comparing the author id with the stored user identifier. The
            // owner may edit and, unless the topic is already essence, apply for essence.
            val isOwner = topic.userId.toString() == ShareManager.getUserIdentifier()
            val topicSessionId = topic.sessionId.toString()
            if (isOwner) {
                actions.add("修改帖子")
                if (topic.fineStatus != "1" && !actions.contains(essenceOn)) {
                    actions.add("申请加精")
                }
            }
            if (!TextUtils.isEmpty(topicSessionId)) {
                // Each pin and essence action appears only in the direction the topic can still
                // move, and only with the matching authority. An unpinned topic with top-on
                // authority gets topOn but never topOff.
                if (topicDetail?.topStatus != "1"
                        && ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_TOP_ON)) {
                    actions.add(topOn)
                } else if (topicDetail?.topStatus == "1"
                        && ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_TOP_OFF)) {
                    actions.add(topOff)
                }
                // A moderator who may set essence directly gets essenceOn in place of the owner's
                // apply item, so the two never appear together.
                if (topicDetail?.fineStatus != "1"
                        && ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_ESSENTIAL_ON)) {
                    if (actions.contains("申请加精")) {
                        actions.remove("申请加精")
                    }
                    actions.add(essenceOn)
                } else if (topicDetail?.fineStatus == "1"
                        && ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_ESSENTIAL_OFF)) {
                    actions.add(essenceOff)
                }
                // Move and close or open depend only on session authority, not on ownership.
                if (ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_MOVE)) {
                    actions.add(move)
                }
                if (ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_CLOSE)) {
                    actions.add(closeOrOpen)
                }
                // Banning is offered only on topics written by someone else.
                if (topic.userId.toString() != ShareManager.getUserIdentifier()) {
                    if (ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
                        actions.add("封禁用户")
                    }
                }
                if (!actions.contains("删除帖子")) {
                    if (ShareManager.getModeratorAuthority(topicSessionId, ModeratorAuthorityType.AUTHORITY_TOPIC_DELETE)) {
                        actions.add("删除帖子")
                    }
                }
            }
            // 作者本人在发帖24小时内可删除
            if (!actions.contains("删除帖子") && isOwner) {
                if (isWithinHours(topicDetail?.postDate, 24)) {
                    actions.add("删除帖子")
                }
            }
        }
        // More than one action shows a menu icon whose popup lists them all. A single edit or
        // delete action gets a direct button, and anything else, including one action of another
        // kind, clears the button. Example: the owner of an essence topic posted more than 24
        // hours ago, with no authority, has only edit, so the edit icon opens editTopic directly.
        if (actions.size > 1) {
            showIconMessage(R.drawable.ic_topic_more)
            ViewHelper2.setRightButtonPadding(this, resources.getDimensionPixelSize(R.dimen.title_bar_button_padding))
            // The popup is anchored to the tapped title-bar view and built again on every tap from
            // the actions list captured at menu-building time.
            setRetryListener(View.OnClickListener { view ->
                val builder = ActionPopupWindow.Builder(view)
                builder.setItems(actions)
                builder.setDimAmount(0.0f)
                builder.setItemTextColor(ContextCompat.getColor(this@TopicDetailActivity, R.color.text_color_gray))
                builder.setGravity(ActionPopupWindow.GravityType.CENTER_ALIGN_ANCHOR,
                        ActionPopupWindow.GravityType.BOTTOM_ALIGN_ANCHOR)
                builder.setWidth(resources.getDimensionPixelSize(R.dimen.topic_menu_popup_width))
                builder.setItemClickListener(object : ActionPopupWindow.ItemAdapter.OnItemClickListener {
                    override fun onItemClick(window: PopupWindow?, position: Int, action: String?) {
                        when (action) {
                            "修改帖子" -> editTopic()
                            "申请加精" -> applyForEssence()
                            essenceOn -> showEssenceDialog(false)
                            essenceOff -> showCancelEssenceDialog()
                            topOn -> setTopStatus(true)
                            topOff -> setTopStatus(false)
                            closeOrOpen -> showCloseOrOpenTopicTalkDialog()
                            move -> {
                                // isGuest() returning true stops the move action here. The popup
                                // is not dismissed in that case, because this return leaves
                                // onItemClick before dismiss is reached.
                                if (isGuest()) {
                                    return
                                }
                                // The list of target sessions is fetched once; later moves reuse
                                // sessionList without a request.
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
                                    // Banning opens a separate screen with the author's profile
                                    // fields and the topic's session, title and icon.
                                    ModeratorForbiddenActivity.start(this@TopicDetailActivity,
                                            entity.userId.toString(), entity.nickName,
                                            entity.avatar, entity.userGroup,
                                            entity.level.toString(), entity.honorName,
                                            sessionId.toString(), entity.sessionIcon,
                                            entity.sessionName, entity.title, 0)
                                }
                            }
                        }
                        window?.dismiss()
                    }
                })
                builder.showPopup()
            })
        } else if (actions.contains("修改帖子")) {
            // With only the edit action the button shows the edit icon and opens the editor
            // directly.
            showIconMessage(R.drawable.ic_topic_edit)
            ViewHelper2.setRightButtonPadding(this, resources.getDimensionPixelSize(R.dimen.title_bar_button_padding))
            setRetryListener(View.OnClickListener { editTopic() })
        } else if (actions.contains("删除帖子")) {
            // With only the delete action the button shows the delete text and runs the delete
            // flow directly.
            showTipMessage("删除帖子")
            ViewHelper2.setRightButtonPadding(this, resources.getDimensionPixelSize(R.dimen.title_bar_button_padding))
            setRetryListener(View.OnClickListener { onDeleteTopicClicked() })
        } else {
            showTipMessage("")
            setRetryListener(null)
        }
    }

    /**
     * A user counts as a guest when the stored identifier is empty or "0".
     */
    private fun isGuest(): Boolean {
        val userId: String = ShareManager.getUserIdentifier()
        return TextUtils.isEmpty(userId) || "0" == userId
    }

    /**
     * Posts a like for the topic. On code 0 it stores the like under key 5 and calls
     * refreshLikeState(true, false), which raises the like count by one and fills the like icon.
     */
    private fun praiseTopic() {
        DialogUtils.showNonCancelableLoading(this)
        val url = "https://api.example/v99/Method/Post.aspx"
        val request = RequestFactory.postRequest<BaseEntity>(url, currentActivity)
        request.params("Act", "PraiseTopic")
        request.params("UserId", ShareManager.getUserIdentifier())
        request.params("TopicId", topicId)
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                val entity = response.body()
                if (entity.code != 0) {
                    UiHelper.showToast(currentActivity, entity.message)
                } else {
                    // The local record is what later blocks both vote buttons in
                    // suggestOrDisagree.
                    SuggestDao.insertSuggestionAsync(currentActivity, topicId, 5)
                    refreshLikeState(true, false)
                }
            }

            override fun onFinish() {
                super.onFinish()
                DialogUtils.dismissLoading(this@TopicDetailActivity)
            }

            override fun convertResponse(response: Response): BaseEntity {
                val entity = BaseEntity()
                entity.parseResult(response.body()!!.string())
                return entity
            }
        })
    }

    /**
     * Draws the follow label and icon from the local favorite record only; it never asks the
     * server.
     */
    private fun refreshFavoriteStatus() {
        val favorite = FavoriteDao.isFavorite(topicId, 5)
        findViewById<TextView>(R.id.tv_favorite).text = if (favorite) "已关注" else "关注"
        ImageLoader.loadResourceImage(this,
                if (favorite) R.drawable.ic_favorite_fill else R.drawable.ic_favorite,
                findViewById<ImageView>(R.id.iv_favorite))
    }

    /**
     * Reports the topic with a free-text reason. It requires login; pinned or essence topics and
     * topics with status 110 are refused with a toast before the dialog opens.
     */
    private fun showReportDialog() {
        val uid = ShareManager.getUserIdentifier()
        if (uid.isNullOrEmpty()) {
            currentActivity.startActivity(Intent(currentActivity, LoginActivity::class.java))
            return
        }
        val topic = topicDetail ?: return
        if (topic.topStatus == "1" || topic.fineStatus == "1") {
            UiHelper.showToast(currentActivity, "该帖子不能举报")
            return
        }
        if (topic.status == 110) {
            UiHelper.showToast(currentActivity, "该帖子已被举报，处理中！")
            return
        }
        // The dialog is shown empty first, and this inflated layout becomes its window content at
        // the end of the method, after the window is set to 0.8 of the screen width.
        val view = View.inflate(this, R.layout.dialog_app_download, null)
        (view.findViewById<View>(R.id.dialog_title) as TextView).text = "举报理由"
        val et_vcode = view.findViewById<EditText>(R.id.et_vcode)
        et_vcode.maxLines = 5
        et_vcode.clearFocus()
        et_vcode.hint = "请填写举报内容"
        view.findViewById<ImageView>(R.id.picCode).visibility = View.GONE
        val reportDialog = AlertDialog.Builder(currentActivity).show()
        view.findViewById<ColorPressChangeButton>(R.id.btn_check).setOnClickListener {
            val url = "https://api.example/v99/Method/Post.aspx"
            val request = RequestFactory.postRequest<BaseEntity>(url, currentActivity)
            request.params("Act", "ReportTopic")
            request.params("TopicId", topicId)
            request.params("UserId", ShareManager.getUserIdentifier())
            val et_vcode = view.findViewById<EditText>(R.id.et_vcode)
            // The reason field is read at tap time, so whatever the user typed is sent as
            // vContent.
            request.params("vContent", et_vcode.text.toString())
            request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                    val result = response?.body()
                    result?.let {
                        UiHelper.showToast(currentActivity, it.message)
                    }
                }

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
            // The dialog closes right after the request is sent; the result arrives later as a
            // toast with the server message.
            reportDialog.dismiss()
        }
        view.findViewById<ColorPressChangeButton>(R.id.btn_cancel).setOnClickListener {
            reportDialog.dismiss()
        }
        reportDialog.window?.apply {
            UiHelper.setWindowWidthRatio(this, 0.8f)
            setContentView(view)
        }
    }

    /**
     * Fetches the sessions this topic may be moved to. A non-empty result replaces sessionList and
     * opens the move dialog; an empty or missing one shows a failure toast.
     */
    private fun loadSessionList() {
        showLoadingView()
        val request = RequestFactory.postRequest<SessionListEntity>("https://service.forum.example/v99/Method/Get.aspx", currentActivity)
                .params("Act", "getMoveSession")
                .params("SessionId", sessionId)
        (request as PostRequest<SessionListEntity>)
                .execute(object : JsonCallback<SessionListEntity>(currentActivity, SessionListEntity::class.java) {

                    override fun onSuccess(response: com.lzy.okgo.model.Response<SessionListEntity>?) {
                        val data = response?.body()?.data
                        // sessionList is cleared only when new data arrived, so a failed fetch
                        // keeps any earlier list.
                        if (data != null && data.size > 0) {
                            sessionList.clear()
                            sessionList.addAll(data)
                            showMoveSessionDialog()
                            dismissLoadingView()
                        } else {
                            UiHelper.showStyledToast(currentActivity, "获取版块列表失败")
                            dismissLoadingView()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // The loading view is dismissed again in onFinish so it also closes on
                        // network errors that never reach onSuccess.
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
            val message = if (detail.status == 5)
                "操作后，该帖子将开放回帖功能。是否确认开启该功能？"
            else
                "操作后，该帖子将关闭回帖功能。是否确认关闭该功能？"
            AlertDialogFragment.AlertDialogBuilder(this).apply {
                setMessage(message)
                setPositiveButton("确认", TopicTalkToggleListener(detail, this@TopicDetailActivity))
                setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            }.show(supportFragmentManager)
        }
    }

    /**
     * 展示发表回复对话框
     */
    private fun showPostCommentDialog() {
        val fragment = PostCommentDialogFragment.createForReferenceWithMax(topicId, 2, 5)
        // After the reply dialog closes, the keyboard is hidden 300 ms later via the tab layout.
        fragment.setDismissListener(DialogInterface.OnDismissListener {
            findViewById<TabLayout>(R.id.tabLayout).postDelayed({
                UiHelper.hideSoftInput(currentActivity, findViewById(R.id.tabLayout))
            }, 300L)
        })
        if (fragment.isAdded) {
            fragment.dismiss()
        } else {
            fragment.show(supportFragmentManager, "")
            fragment.setOnResultListener(object : PostCommentDialogFragment.OnResultListener {

                // After a successful post the new reply is shown on the last page of the tab it
                // belongs to. On the author tab, when the poster is the topic author, it jumps to
                // authorPageCount; otherwise it switches to the all-replies tab and jumps to
                // firstTabPageCount. A jump reloads that page, and loadComments appends
                // selectedComment if the page lacks it.
                override fun onResult(intent: Intent?) {
                    findViewById<AppBarLayout>(R.id.topicAppBarLayout).setExpanded(false)
                    jumpToReply = true
                    // The badge is raised at once, before the new reply is on screen.
                    updateCommentCount(true)
                    // The posted comment comes back as a JSON list in the "json" extra; only its
                    // first element is used.
                    val list = JsonUtil.parseList(intent?.getStringExtra("json"), CommentEntity::class.java)
                    if (list != null && list.isNotEmpty()) {
                        selectedComment = list[0]
                    }
                    if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 0
                            && AppPreferences.getUserIdentifier() == commentAdapter.currentUserId.toString()) {
                        // A jump returns early: the reload, not the direct append below, puts the
                        // reply on screen.
                        if (currentPage != authorPageCount) {
                            currentPage = authorPageCount
                            loadComments(false)
                            updatePullMode()
                            return
                        }
                    } else {
                        if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 0) {
                            // Selecting tab 0 fires onTabSelected, which sets currentPage to 1 and
                            // shows that page; the loadComments below then targets the last page,
                            // and a page-1 reply arriving afterwards is ignored by loadComments
                            // because currentPage no longer matches its pageIndex.
                            findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
                        }
                        if (currentPage != firstTabPageCount) {
                            currentPage = firstTabPageCount
                            loadComments(false)
                            updatePullMode()
                            return
                        }
                    }
                    // Already on the last page, the reply is appended in place, recorded as the
                    // page's last id and as an entity, and the list scrolls to it.
                    val comment = selectedComment
                    if (comment != null) {
                        commentIdByTab[currentPage] = comment.commentId
                        commentsById[comment.commentId] = comment
                        commentAdapter.addData(comment)
                        selectedComment = null
                        jumpToReply = false
                        val layoutManager = findViewById<PullToRefreshRecyclerView>(R.id.rv_comment)
                                .refreshableView.layoutManager as LinearLayoutManager
                        layoutManager.scrollToPositionWithOffset(commentAdapter.itemCount - 1, 0)
                    }
                }
            })
        }
    }

    /**
     * Moderator delete: the dialog asks for a deduction between 0 and 5 and a required reason,
     * then calls deleteViolateTopic.
     */
    private fun showDeleteTopicDialog() {
        if (isRapidClick) return
        val reason = Ref.ObjectRef<CharSequence?>()
        AlertDialogFragment.AlertDialogBuilder(currentActivity).apply {
            setTitle("删除帖子")
            setMessage("将同时对楼主扣除金币和经验，您可以拖动进度条调整扣除的数值，是否确认删除该帖子？")
            // The slider runs from 0 to 5 and starts at 0, so confirming without moving it sends a
            // deduction of 0.
            setSeekBarRange(0, 5)
            setSeekBarProgress(0, "- \${PROGRESS}")
            setHint("请填写删除该帖的理由...")
            // TextInputResultListener writes the typed text into reason.element, which the
            // positive button reads.
            setTextChangeListener(TextInputResultListener(reason))
            setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            setPositiveButton("确认", object : DialogInterface.OnClickListener {

                override fun onClick(di: DialogInterface, which: Int) {
                    // An empty reason shows a toast and returns before di.dismiss(), so no request
                    // is sent.
                    if (reason.element == null || reason.element?.length ?: 0 == 0) {
                        UiHelper.showStyledToast(currentActivity, "请先填写删帖说明")
                        return
                    }
                    di.dismiss()
                    // which is the seek bar's value: the dialog passes its progress, the deduction.
                    deleteViolateTopic(which, reason.element!!)
                }

            })
        }.show(supportFragmentManager)
    }

    /**
     * 点击删除帖子
     */
    private fun onDeleteTopicClicked() {
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            val intent = Intent(currentActivity, LoginActivity::class.java)
            currentActivity.startActivity(intent)
            return
        }
        if (topicDetail?.userId?.toString() == AppPreferences.getUserIdentifier()
                && isWithinHours(topicDetail?.postDate, 24)) {
            showConfirmDeleteTopicDialog()
        } else {
            showDeleteTopicDialog()
        }
    }

    /**
     * The author's own delete asks for one confirmation and sends no deduction or reason.
     */
    private fun showConfirmDeleteTopicDialog() {
        if (isRapidClick) return
        AlertDialogFragment.AlertDialogBuilder(currentActivity).apply {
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
        val request = RequestFactory.postRequest<BaseJsonEntity>("https://service.forum.example/v99/Method/Post.aspx", this)
                .params("Act", if (isAdmin) "DelComment" else "DelMyComment")
                .params("UserId", AppPreferences.getDeviceIdentifier())
                .params("SessionId", sessionId)
                .params("CommentId", comment.commentId)
        (request as PostRequest<BaseJsonEntity>)
                .execute(object : JsonCallback<BaseJsonEntity>(this, BaseJsonEntity::class.java) {
                    // This callback has no onFinish override, so failures close the loading text
                    // here, and onSuccess forwards any non-zero code to this method.
                    override fun onError(response: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                        val message = response?.body()?.message ?: "删除回帖失败"
                        UiHelper.showStyledToast(this@TopicDetailActivity, message)
                        DialogUtils.dismissLoading(this@TopicDetailActivity)
                    }

                    override fun onSuccess(response: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                        val entity = response?.body()
                        // Only code 0 counts as success. Any other code goes to onError,
                        // which shows the server message or a default text.
                        if (entity != null && entity.code == 0) {
                            // The row is found by lookup in the adapter's current data, not by a
                            // stored position, so rows that moved meanwhile are still matched.
                            val index = commentAdapter.data.indexOf(comment)
                            commentAdapter.remove(index)
                            UiHelper.showStyledToast(this@TopicDetailActivity, "该条回帖已删除")
                            updateCommentCount(false)
                            DialogUtils.dismissLoading(this@TopicDetailActivity)
                        } else {
                            onError(response)
                        }
                    }

                })
    }

    /**
     * 展示删除评论对话框
     */
    internal fun showDeleteConfirmDialog(comment: CommentEntity, isAdmin: Boolean) {
        if (isRapidClick) return

        AlertDialogFragment.AlertDialogBuilder(currentActivity).apply {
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
        if (sessionList.isEmpty()) {
            UiHelper.showStyledToast(currentActivity, "没有读取到可选择的版块")
            return
        }

        // The labels follow sessionList order, so a choice index maps directly back to a session.
        val titles = ArrayList<CharSequence>()
        for (session in sessionList) {
            titles.add(session.sessionName)
        }

        // A one-element array lets the choice listener write the selection that the confirm
        // listener reads; -1 means nothing is chosen yet.
        val selectedIndex = IntArray(1)
        selectedIndex[0] = -1

        AlertDialogFragment.AlertDialogBuilder(currentActivity).apply {
            setTitle("移动帖子")
            setMessage("请选择您希望归置该帖子的版块")
            setSingleChoiceItems(titles.toTypedArray(), selectedIndex[0],
                    object : DialogInterface.OnClickListener {

                        override fun onClick(di: DialogInterface, which: Int) {
                            // Out-of-range indices are ignored, keeping the last valid choice.
                            if (!(which < 0 || which > sessionList.count() - 1)) {
                                selectedIndex[0] = which
                            }
                        }
                    })
            // The choices are laid out in two columns.
            setSpanCount(2)
            reverseButtons()
            setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            setPositiveButton("确认移动", object : DialogInterface.OnClickListener {

                override fun onClick(di: DialogInterface, which: Int) {
                    val index = selectedIndex[0]
                    // Confirm moves the topic to the chosen session's id and name; with no choice
                    // it only shows a toast.
                    if (index in 0 until sessionList.count()) {
                        val item = sessionList[selectedIndex[0]]
                        moveTopic(di, item.sessionId, item.sessionName)
                    } else {
                        UiHelper.showStyledToast(currentActivity, "请选择您想放置该帖子的版区")
                    }
                }
            })
        }.show(supportFragmentManager)
    }



    /**
     * 显示打赏对话框
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun showRewardDialog() {
        // The dialog is shown before its window content is set; tapping the outer parent view or
        // the close button dismisses it.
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
        // The slider maximum follows the user level: up to 6 gives 2, up to 13 gives 3, up to 20
        // gives 5, above that 10. A level 10 user can give between 1 and 3.
        if (currentUser.getmLevel() <= 6) {
            level = 2
        } else if (currentUser.getmLevel() <= 13) {
            level = 3
        } else if (currentUser.getmLevel() <= 20) {
            level = 5
        } else {
            level = 10
        }
        // The labels' parent sits inside the seekbar layout: removeAllViews detaches it, attachTo
        // adds the new slider, and addView puts the labels back after the slider.
        val parent = tvCV.parent as View
        tvCV.text = "0"
        tvCV.setTextColor(AppPreferences.getSkinColorValue())
        tvLV.text = "" + level
        tvLV.setTextColor(AppPreferences.getSkinColorValue())
        // The slider runs from 0 to the level maximum and starts at 1, with its colors taken from
        // the current skin color.
        val seekBar = IndicatorSeekBar.with(activity!!)
                .indicatorColor(AppPreferences.getSkinColorValue())
                .indicatorTextSize(DensityUtils.pxToSp(activity, resources.getDimension(R.dimen.sp_15)))
                .indicatorTextColor(Color.WHITE)
                .showIndicatorType(1)
                .thumbColor(AppPreferences.getSkinColorValue())
                .trackProgressColor(AppPreferences.getSkinColorValue())
                .trackProgressSize(DensityUtils.pxToDp(activity, resources.getDimension(R.dimen.dp_2)))
                .trackBackgroundSize(DensityUtils.pxToDp(activity, resources.getDimension(R.dimen.dp_3)))
                .trackBackgroundColor(activity!!.resources.getColor(R.color.color_2E2E2E))
                .min(0f)
                .max(level.toFloat())
                .progress(1f)
                .build()
        isb.removeAllViews()
        isb.attachTo(seekBar)
        isb.addView(parent)
        view.findViewById<View>(R.id.btn_reward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A progress of 0 is refused; the reason must be non-empty and between 2 and 30
                // characters before rewardTopic runs.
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
        // The window takes the inflated layout, a transparent status bar and the full screen
        // width.
        if (window != null) {
            window.statusBarColor = Color.TRANSPARENT
            window.setContentView(view)
            UiHelper.setWindowWidthRatio(window, 1.0f)
        }
    }

    /**
     * Zero likes or dislikes leave the text blank. Comments above 999 show "999+", and zero
     * comments hide the badge while keeping its space.
     */
    internal fun showCounts(info: TopicDetailEntity) {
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

    /**
     * Removing essence: the slider picks a deduction from 0 to 10, starting at 0, and
     * setTopicFine(false, value) sends it as Num.
     */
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

    /**
     * Fetches page currentPage of the selected tab. The response's rowCount sets that tab's page
     * count at ten comments per page: 25 rows give 2 + 1 = 3 pages, 20 give 2, and 0 gives 0,
     * which updatePageMenu then raises to 1.
     */
    private fun loadComments(scrollToBottom: Boolean) {
        // The page label is redrawn before the request, so it shows the target page at once, and
        // again after the counts arrive.
        updatePageMenu()
        val userIdentifier = AppPreferences.getUserIdentifier()
        val request = RequestFactory.postRequest<CommentListEntity>("https://service.forum.example/v99/BBS/BBsComment.aspx", currentActivity)
                .params("TopicId", topicId)
                .params("UserId", userIdentifier)
                .params("Page", currentPage)
        // The author-only tab adds a Type parameter; the all-replies tab sends none.
        if (tabLayout.selectedTabPosition == 1) {
            request.params("Type", "")
        }
        request.execute(object : ToastCallback<CommentListEntity>(currentActivity) {
            @Throws(IOException::class)
            override fun convertResponse(response: Response?): CommentListEntity? {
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
                        // A reply for a page that is no longer current, because the user moved on
                        // while it was in flight, still updates the page counts but is otherwise
                        // dropped.
                        if (currentPage == entity.pageIndex) {
                            rv_comment.onRefreshComplete()
                            var getDetailed = false
                            val commentEntityList = entity.commentEntityList
                            commentEntityList?.let { commentList ->
                                val iterator = commentList.iterator()
                                while (iterator.hasNext()) {
                                    val info = iterator.next()
                                    // Each comment's vote state is filled from local records
                                    // before it is shown.
                                    info.parseSuggestionStatus(currentActivity)
                                    // getDetailed turns true when no posted reply is waiting or
                                    // when the waiting reply's id is on this page; only otherwise
                                    // is the reply appended.
                                    if (!getDetailed && (selectedComment == null || info.commentId == selectedComment!!.commentId)) {
                                        getDetailed = true
                                    }
                                }
                                if (selectedComment != null && !getDetailed) {
                                    commentList.add(selectedComment!!)
                                }
                                commentAdapter.setNewData(commentList)
                                // Adapter load-more is disabled in initView; loadMoreEnd(true)
                                // only closes that state, while paging runs through pull gestures.
                                commentAdapter.loadMoreEnd(true)
                                if (commentList.size > 0) {
                                    if (tabLayout.selectedTabPosition == 0) {
                                        // Insert after the last comment of the nearest earlier page already loaded
                                        val previousPage = currentPage - 1
                                        var fixIndex = -1
                                        // Example: with page 1 cached, its last id at index 9,
                                        // loading page 3 finds page 1 and inserts from index 10.
                                        // Loading page 2 later again finds page 1, so it goes in
                                        // before page 3's ids and commentIds stays in page order.
                                        // With nothing earlier cached, fixIndex stays -1 and
                                        // insertion starts at 0.
                                        for (index in previousPage downTo 0) {
                                            val commentId = commentIdByTab[index]
                                            if (commentId != null) {
                                                fixIndex = commentIds.indexOf(commentId)
                                                if (fixIndex >= 0) {
                                                    break
                                                }
                                            }
                                        }
                                        // Ids already in the list keep their place and do not
                                        // advance fixIndex, but their entity is still replaced
                                        // with the fresh one.
                                        for (commentEntity in commentList) {
                                            if (!commentIds.contains(commentEntity.commentId)) {
                                                commentIds.add(++fixIndex, commentEntity.commentId)
                                            }
                                            commentsById[commentEntity.commentId] = commentEntity
                                        }
                                        // These two entries bound the page's slice of commentIds
                                        // for updateCommentList.
                                        firstCommentIdByPage[currentPage] = commentList[0].commentId
                                        commentIdByTab[currentPage] = commentList[commentList.size - 1].commentId
                                    }
                                    val llm = rv_comment.refreshableView.layoutManager as LinearLayoutManager
                                    val position: Int
                                    // The scroll target is the last item on the first from-session
                                    // load or when scrollToBottom is set (pull-down to a previous
                                    // page); otherwise it is the top.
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

            // The adapter is told the load failed after the base class has handled the error.
            override fun onError(response: com.lzy.okgo.model.Response<CommentListEntity>?) {
                super.onError(response)
                commentAdapter.loadMoreFail()
            }
        })
    }


    /**
     * Author delete. On code 0 it returns RESULT_OK with action "delete", the list position and
     * the topic entity, then finishes; any other code shows the server message.
     */
    private fun deleteTopic() {
        DialogUtils.showNonCancelableLoading(currentActivity)
        RequestFactory.postRequest<BaseJsonEntity>("https://api.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "DelTopic")
            .params("TopicId", topicId)
            .params("UserId", AppPreferences.getDeviceIdentifier())
            .execute(object : ToastCallback<BaseJsonEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseJsonEntity>) {
                    val entity = response.body()
                    if (entity != null) {
                        //取消loading窗
                        DialogUtils.dismissLoading(currentActivity)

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
    private fun loadTopicDetail(isRefresh: Boolean = true) {
        // Requests the topic by id; TopicDetailLoadCallback receives the result together with
        // isRefresh and this activity.
        RequestFactory.postRequest<TopicDetailEntity>("https://api.example/v99/BBS/TopicDetail.aspx", currentActivity)
            .params("TopicId", topicId)
            .execute(TopicDetailLoadCallback(this@TopicDetailActivity, isRefresh,currentActivity))
    }

    /**
     * Shows "current/total" with the "current/" part in the highlight color, as in "2/" colored
     * within "2/5". A total of 0 or less is first raised to 1 and written back to that tab's
     * count.
     */
    private fun updatePageMenu() {
        val contentText: String = "$currentPage/"
        val spannableString = SpannableStringBuilder(contentText)
        val normalEnd: Int = contentText.length

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        if (tabLayout.selectedTabPosition == 0) {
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
                ForegroundColorSpan(ContextCompat.getColor(this@TopicDetailActivity, R.color.page_menu_current_color)),
                0, normalEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.pageMenuView).text = spannableString

        // Past page 1 the topic header is hidden and swipe refresh turned off. Back on page 1, a
        // hidden header is shown again and the app bar collapsed without animation.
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


    /**
     * Requests the topic's report details by id; ReportDetailCallback receives the result with
     * this activity.
     */
    internal fun loadReportInfo(isRefresh: Boolean) {
        RequestFactory.postRequest<TopicReportDetailEntity>("https://api.example/v99/BBS/ReportInfor.aspx", currentActivity)
            .params("TopicId", topicId)
            .execute(ReportDetailCallback(this@TopicDetailActivity,currentActivity))
    }

    /**
     * 更新刷新模式
     */
    private fun updatePullMode() {
        val isFirstPage = currentPage == 1
        // A page counts as last when it is empty, has fewer than 10 items, or equals the tab's
        // page count. Example: page 1 of 1 disables pulling, page 1 of 3 allows only pull-up, page
        // 3 of 3 only pull-down, and page 2 of 3 both.
        val isLastPage = commentAdapter.data.isEmpty() || commentAdapter.data.size < 10 || (if (findViewById<TabLayout>(
                R.id.tabLayout
            ).selectedTabPosition == 0
        ) currentPage == firstTabPageCount else currentPage == authorPageCount)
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
        if (uid == null || uid.isEmpty()) {
            val toLogin = Intent(currentActivity, LoginActivity::class.java)
            currentActivity.startActivity(toLogin)
            return
        }

        if (topicDetail == null) {
            return
        }
        DialogUtils.showLoadingText(this@TopicDetailActivity, "数据提交中……")
        RequestFactory.postRequest<BaseEntity>("https://api.example/v99/Method/Post.aspx", currentActivity)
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
                                // Only the local field changes; the header's tag line is redrawn
                                // only when bindTopicDetail runs again.
                                topicDetail?.topStatus = if (isTop) "1" else "0"
                                setupModeratorMenu()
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
        if (isRapidClick()) return

        //显示对话框
        val builder = AlertDialogFragment.AlertDialogBuilder(currentActivity)
        builder.setTitle(if (isTopicFine) "确认加精" else "帖子加精")
        builder.setMessage("将同时对楼主奖励金币和经验，您可以拖动进度条调整扣除的数值，是否确认设置该帖子为精华帖？")

        builder.setSeekBarRange(0, 10)
        builder.setSeekBarProgress(5, "+ \${PROGRESS}")

        builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

        builder.setPositiveButton(
            "确认",
            DialogInterface.OnClickListener { di, which ->
                di.dismiss()

                if (isTopicFine) {
                    handleFine(1,which)
                } else {
                    setTopicFine(true,which)
                }

            })

        builder.show(supportFragmentManager)
    }

    /**
     * Adjusts the bottom badge by one without a server call. "999+" stays as it is; blank becomes
     * "1" or "0"; 999 or more becomes "999+"; otherwise it moves by one, e.g. "12" becomes "13".
     * Two raises from "998" give "999", then "999+". A non-numeric text is caught and left
     * unchanged.
     */
    private fun updateCommentCount(increase: Boolean) {
        val countText = findViewById<TextView>(R.id.tv_bottom_comment_number).text as String
        try {
            findViewById<TextView>(R.id.tv_bottom_comment_number).visibility = View.VISIBLE
            if ("999+" == countText) {
                return
            }
            if (TextUtils.isEmpty(countText)) {
                findViewById<TextView>(R.id.tv_bottom_comment_number).text = if (increase) "1" else "0"
                return
            }
            var number = Integer.parseInt(countText)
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

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initView() {
        // The screen starts in the loading state; the page error handler set in initClickListeners
        // retries the topic load.
        showToast("帖子详情", true)
        pageStateLayout.showLoading()
        initClickListeners()

        // When the app bar is fully collapsed on a page past 1, the header is hidden 500 ms later
        // by collapsing, hiding and re-expanding the bar, all without animation.
        topicAppBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (appBarLayout.totalScrollRange <= Math.abs(verticalOffset)) {
                // 头部如果可见，滑动页面时隐藏头部
                headerLayout.postDelayed(object : Runnable {
                    override fun run() {
                        if (headerLayout.visibility == View.VISIBLE && currentPage > 1) {
                            appBarLayout.setExpanded(false, false)
                            headerLayout.visibility = View.GONE
                            appBarLayout.setExpanded(true, false)

                        }
                    }
                }, 500)
            }

            // Swipe refresh works only with the header shown and the app bar fully expanded, where
            // the offset is 0.
            swipeRefreshLayout.isEnabled = headerLayout.visibility == View.VISIBLE && verticalOffset >= 0
            // Go-top appears once the bar is fully collapsed or scrolled past half the screen
            // height.
            if (Math.abs(verticalOffset) < appBarLayout.totalScrollRange && Math.abs(verticalOffset) < DensityUtils.getScreenHeight() / 2) {
                btn_go_top.visibility = View.GONE
            } else {
                btn_go_top.visibility = View.VISIBLE
            }
        })

        tabLayout.removeAllTabs()
        tabTitles.forEach { title ->
            val tab = tabLayout.newTab()
            val tabTextView = TextView(this)
            tabTextView.text = title
            tabTextView.setTextSize(
                DensityUtils.pxToSp(this, resources.getDimension(R.dimen.popup_title_text_size)).toFloat()
            )
            tabTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_gray))
            // The first tab created starts bold; the tab listener below moves the bold style with
            // the selection.
            tabTextView.setTypeface(Typeface.defaultFromStyle(if (tabLayout.tabCount == 0) Typeface.BOLD else Typeface.NORMAL))
            val padding = resources.getDimensionPixelSize(R.dimen.padding_xxl)
            tabTextView.setPadding(padding, 0, padding, 0)
            tab.customView = tabTextView
            tabLayout.addTab(tab)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                val textView: TextView? = tab.customView as TextView?
                textView?.setTypeface(Typeface.DEFAULT_BOLD)
                // The empty view's first child is treated as a TextView whose text switches
                // between the two empty messages; any cast failure is only logged.
                val emptyView = commentAdapter.getEmptyView()
                try {
                    if (emptyView is FrameLayout) {
                        val textView = emptyView.getChildAt(0) as TextView
                        textView.text = if (tab.position == 0) getString(R.string.detail_comment_empty) else getString(R.string.detail_comment_empty_for_landlord)
                    }
                } catch (e2: Throwable) {
                    e2.printStackTrace()
                }
                // Switching tabs reloads page 1 unless the from-session flag is set or go-top has
                // already started a load.
                if (!isFromSession && !isLoading) {
                    currentPage = 1
                    updateCommentList(false)
                }
                isLoading = false
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab ?: return
                val textView: TextView? = tab.customView as TextView?
                textView?.setTypeface(Typeface.DEFAULT)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        pageMenuView.setOnClickListener(object : View.OnClickListener {
            // Taps within 500 ms of the previous accepted tap are ignored.
            private var lastClickTime = 0L
            override fun onClick(v: View?) {
                v ?: return
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime < 500)
                    return
                lastClickTime = currentTimeMillis
                val pageItems = when (tabLayout.selectedTabPosition) {
                    0 -> firstTabPageCount
                    else -> authorPageCount
                }
                val labels = mutableListOf<String>()
                // One label per page of the selected tab, "第1页" through the tab's total.
                repeat(pageItems) { index ->
                    labels.add("第${index + 1}页")
                }
                val builder = ActionPopupWindow.Builder(v)
                builder.setWidth(-1)
                builder.setMaxHeight(resources.getDimensionPixelSize(R.dimen.page_popup_max_height))
                builder.setMarginHorizontal(R.dimen.page_popup_margin)
                builder.setMarginVertical(R.dimen.page_popup_margin)
                builder.setGravity(
                    ActionPopupWindow.GravityType.CENTER_ALIGN_WINDOW,
                    ActionPopupWindow.GravityType.BOTTOM_ALIGN_WINDOW
                )
                builder.setDimAmount(0.5f)
                builder.setRadius(R.dimen.icon_size_small)
                builder.setBorderColor(Color.TRANSPARENT)
                builder.setItemTextColor(ContextCompat.getColor(v.context, R.color.popup_item_text_color))
                builder.setSelectedTextColor(AppPreferences.getSkinColorValue())
                builder.setItemGravity(Gravity.CENTER)
                builder.setItems(labels)
                builder.setFooterTextColor(
                    ContextCompat.getColor(
                        v.context,
                        R.color.popup_footer_text_color
                    )
                )
                builder.setFooter("取消")
                builder.setFooterTopMargin(R.dimen.title_bar_notice_size)
                builder.setItemSelectListener(object : ActionPopupWindow.ItemAdapter.OnItemSelectListener {
                    override fun onItemSelect(window: PopupWindow, position: Int) {
                        // Positions start at 0 and pages at 1; choosing the page already shown
                        // only closes the picker.
                        val selectedPage = position + 1
                        if (selectedPage != currentPage) {
                            currentPage = selectedPage
                            if (currentPage != 1) {
                                topicAppBarLayout.setExpanded(false)
                            }
                            updateCommentList(false)
                        }
                        window.dismiss()
                    }
                })
                builder.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        actionPopupWindow = null
                    }
                })
                // The current page is preselected, and the returned window is kept so onResume can
                // reopen it.
                actionPopupWindow = builder.showWithSelection(currentPage - 1)
            }
        })
        rv_comment.refreshableView.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false)
            commentAdapter.bindToRecyclerView(this)
        }

        // Both pull directions start enabled; updatePullMode narrows them once a page is shown.
        rv_comment.setMode(PullToRefreshBase.Mode.BOTH)
        val loadingProxy = rv_comment.loadingLayoutProxy
        loadingProxy.setHeaderPullLabel("下拉加载上一页")
        loadingProxy.setHeaderReleaseLabel("松开加载上一页")
        loadingProxy.setFooterPullLabel("上拉加载下一页")
        loadingProxy.setFooterReleaseLabel("松开加载下一页")
        loadingProxy.setRefreshingLabel("正在加载……")

        rv_comment.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            // Pull-up moves to the next page and never past the tab's page count. Pull-down moves
            // back and never below 1, passing true so the previous page opens scrolled to its
            // bottom.
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
                if (tabLayout.selectedTabPosition == 0) {
                    if (currentPage < firstTabPageCount) {
                        currentPage++
                    } else {
                        currentPage = firstTabPageCount
                    }
                } else {
                    if (currentPage < authorPageCount) {
                        currentPage++
                    } else {
                        currentPage = authorPageCount
                    }
                }
                updatePullMode()
                updateCommentList(false)
            }

            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
                if (currentPage > 1) {
                    currentPage--
                } else {
                    currentPage = 1
                }
                updatePullMode()
                updateCommentList(true)
            }
        })

        // Adapter load-more and up-fetch are off; pages change only through pull gestures and the
        // page picker.
        commentAdapter.setEnableLoadMore(false)
        commentAdapter.setUpFetchEnable(false)
        commentAdapter.isUseEmpty(true)

        // The empty view is built here; onTabSelected swaps its text between the all-replies and
        // author-only messages.
        val emptyView = TextView(currentActivity)
        emptyView.text = getString(R.string.detail_comment_empty)
        emptyView.setBackgroundColor(Color.WHITE)
        emptyView.setTextColor(ContextCompat.getColor(currentActivity, R.color.popup_item_text_gray))
        emptyView.gravity = Gravity.CENTER
        val paddingXXL = emptyView.resources.getDimensionPixelSize(R.dimen.padding_xxl)
        emptyView.setPadding(0, paddingXXL, 0, paddingXXL)
        emptyView.textSize = 16f
        emptyView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        commentAdapter.emptyView = emptyView

        // A null entity with position -1 sends the user to log in. A comment takes one vote per
        // user: an earlier like or dislike blocks both buttons with a toast.
        commentAdapter.setOnLikeListener { entity: CommentEntity?, position: Int ->
            if (entity == null) {
                if (position == -1) {
                    startActivity(Intent(currentActivity, LoginActivity::class.java))
                }
            } else {
                if (entity.isHasDislike()) {
                    UiHelper.showStyledToast(this@TopicDetailActivity, "您已踩过该评论")
                } else if (entity.isHasLike()) {
                    UiHelper.showStyledToast(this@TopicDetailActivity, "您已赞过该评论")
                } else {
                    praiseComment(entity, position)
                }
            }
        }

        // Same rules as the like listener, ending in dissComment.
        commentAdapter.setOnDislikeListener { entity: CommentEntity?, position: Int ->
            if (entity == null) {
                if (position == -1) {
                    startActivity(Intent(currentActivity, LoginActivity::class.java))
                }
            } else {
                if (entity.isHasDislike()) {
                    UiHelper.showStyledToast(this@TopicDetailActivity, "您已踩过该评论")
                } else if (entity.isHasLike()) {
                    UiHelper.showStyledToast(this@TopicDetailActivity, "您已赞过该评论")
                } else {
                    dissComment(entity, position)
                }
            }
        }
        // Both the hot-replies child and the whole row open comment detail with request code 20
        // and the row position, which onActivityResult uses to drop a deleted comment.
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_hot_replies -> {
                    val entity = commentAdapter.getItem(position)
                    if (entity != null) {
                        startActivityForResult(
                            CommentDetailActivity.getStartIntent(currentActivity, entity.commentId, position),
                            20
                        )
                    }
                }
            }
        }
        commentAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = commentAdapter.getItem(position)
            if (entity != null) {
                startActivityForResult(
                    CommentDetailActivity.getStartIntent(currentActivity, entity.commentId, position),
                    20
                )
            }
        }
        // Long presses on row children go to CommentItemLongClickListener, which is given this
        // activity.
        commentAdapter.setOnItemChildLongClickListener(CommentItemLongClickListener(this))
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE)
        // Swipe refresh empties the first-tab page cache before reloading the topic, so no page is
        // served from entries loaded before the refresh.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                commentIds.clear()
                firstCommentIdByPage.clear()
                commentIdByTab.clear()
                commentsById.clear()
                loadTopicDetail(false)
            }
        })
    }

    /**
     * Only RESULT_OK is handled. Code 19 (edit) marks editComplete and reloads the topic. Code 20
     * (comment detail) removes the row at the returned index when its id matches the returned
     * comment_id, and lowers the count.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode)
            return
        when (requestCode) {
            19 -> {
                editComplete = true
                loadTopicDetail()
            }
            20 -> {
                if (data != null) {
                    val index = data.getIntExtra("index", -1)
                    var entity: CommentEntity? = null
                    try {
                        // Any failure from getItem is logged and leaves entity null, so nothing is
                        // removed.
                        entity = commentAdapter.getItem(index)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (entity != null) {
                        // The id check ensures the row at that index is still the comment that was
                        // opened before it is removed.
                        val id = data.getStringExtra("comment_id")
                        if (id == entity.commentId.toString()) {
                            commentAdapter.remove(index)
                            updateCommentCount(false)
                        }
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_detail)
        activity = this
        initView()
        initData()
    }


    /**
     * Redraws comment rows and, if the page picker was open, dismisses it and reopens it with a
     * synthetic click so it matches the current page; the click is dropped when it falls within
     * 500 ms of the last accepted one.
     */
    override fun onResume() {
        super.onResume()
        commentAdapter.notifyDataSetChanged()
        val window: PopupWindow? = actionPopupWindow
        if (window != null) {
            window.dismiss()
            findViewById<TextView>(R.id.pageMenuView).performClick()
        }
    }

    /**
     * Sends a moderator's decision on report reportId with the given status and the screen's
     * sessionId. On code 0 the topic is reloaded; otherwise the server message is shown.
     */
    internal fun handleReport(status: Int, reportId: Int) {
        val request = RequestFactory.postRequest<BaseEntity>("https://service.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "HandleReport", *booleanArrayOf())
        request.params("SessionId", sessionId, *booleanArrayOf())
        request.params("Id", reportId, *booleanArrayOf())
        request.params("UserId", AppPreferences.getUserIdentifier(), *booleanArrayOf())
        request.params("Status", status, *booleanArrayOf())
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                val entity = response?.body()
                if (entity != null) {
                    if (entity.code == 0) {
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
     * Sends a reward of amount with the reason. On code 0 it closes the dialog, shows the message,
     * reloads the topic and hides the keyboard; otherwise the dialog stays open with the message
     * shown.
     */
    private fun rewardTopic(explain: String, amount: Int, dialog: android.app.AlertDialog, view: View, showMask: Boolean = true) {
        val request = RequestFactory.postRequest<BaseEntity>("https://service.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "RewardTopic", *booleanArrayOf())
        request.params("Amount", amount, *booleanArrayOf())
        request.params("UserId", AppPreferences.getUserIdentifier(), *booleanArrayOf())
        request.params("Explain", explain, *booleanArrayOf())
        request.params("TopicId", topicId, *booleanArrayOf())
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                val entity = response?.body()
                if (entity != null) {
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
                // HiddenSplash(true) runs in onStart only when showMask is set, while
                // HiddenSplash(false) runs in onFinish after every outcome.
                HiddenSplash(false)
            }

            override fun convertResponse(response: okhttp3.Response?): BaseEntity? {
                val body = response?.body() ?: return null
                return JSON.parseObject(body.string(), BaseEntity::class.java)
            }

            override fun onStart(request: Request<BaseEntity, out Request<*, *>>?) {
                super.onStart(request)
                if (showMask) HiddenSplash(true)
            }

            override fun onError(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                super.onError(response)
            }
        })
    }

    /**
     * Used when the follow request returns code 1. FollowDataHelper performs action 0 (follow) or
     * 1 (unfollow), and its callback shows the matching toast and redraws the button.
     */
    private fun changeFollow(action: Int) {
        FollowDataHelper.fetchFollowData(5, action, topicId, currentActivity, object : FollowDataHelper.FollowDataCallback {
            override fun onFollowDataLoaded(type: Int, resultAction: Int, id: Long) {
                if (action == 0) {
                    UiHelper.showToastRes(currentActivity, R.string.detail_fav_success)
                } else {
                    UiHelper.showToastRes(currentActivity, R.string.detail_unfav_success)
                }
                refreshFavoriteStatus()
            }
        })
    }

    /**
     * A topic takes one vote per user as recorded locally: an existing like or dislike under key 5
     * blocks both buttons with a toast. Guests are sent to log in instead.
     */
    private fun suggestOrDisagree(isSuggest: Boolean) {
        if (isGuest()) {
            startActivity(Intent(currentActivity, LoginActivity::class.java))
            return
        }
        if (SuggestDao.hasSuggestion(this, topicId, 5)) {
            UiHelper.showToast(this, "\u60a8\u5df2\u70b9\u8d5e")
            return
        }
        if (SuggestOrDisagreeHelper.isRecorded(this, topicId, 5)) {
            UiHelper.showToast(this, "\u60a8\u5df2\u53cd\u5bf9")
            return
        }
        if (isSuggest) {
            praiseTopic()
        } else {
            dissTopic()
        }
    }

    /**
     * Shows page currentPage, from cache when it can. Status 4 or 120 only sets the reply bar's
     * text and loads nothing; status 5 sets it and still loads. On the all-replies tab with cached
     * ids, the page's first and last ids are looked up in commentIds; found in order, that slice
     * is shown without a request. Example: pages 1 and 2 cached as ten ids each put page 2 at
     * indices 10 to 19, so subList(10, 20) is shown.
     */
    internal fun updateCommentList(showMask: Boolean) {
        if (topicDetail?.status == 4 || topicDetail?.status == 120) {
            val status = topicDetail?.status
            if (status == 4) {
                findViewById<TextView>(R.id.layout_send_comment).text = "\u8be5\u5e16\u5b50\u5df2\u88ab\u5220\u9664\uff0c\u7981\u6b62\u8bc4\u8bba"
            } else if (status == 120) {
                findViewById<TextView>(R.id.layout_send_comment).text = "\u8be5\u5e16\u5b50\u5df2\u8fdd\u89c4\uff0c\u7981\u6b62\u8bc4\u8bba"
            }
            return
        }

        if (topicDetail?.status == 5) {
            findViewById<TextView>(R.id.layout_send_comment).text = "\u8be5\u5e16\u5b50\u5df2\u5173\u95ed\uff0c\u7981\u6b62\u8bc4\u8bba"
        }

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // The author-only tab and an empty cache skip this block and always fetch.
        if (tabLayout.selectedTabPosition == 0 && commentIds.isNotEmpty()) {
            // Reuse the cached comment range of the current page when it is still valid
            val firstCommentId = firstCommentIdByPage[currentPage]
            val lastCommentId = commentIdByTab[currentPage]
            // With neither bound known the page entries are cleared and the page is fetched.
            if (firstCommentId == null && lastCommentId == null) {
                firstCommentIdByPage.remove(currentPage)
                commentIdByTab.remove(currentPage)
                loadComments(showMask)
                return
            }

            val start = commentIds.indexOf(firstCommentId)
            val end = commentIds.indexOf(lastCommentId)
            // A missing or out-of-order id drops the page's two entries and refetches it.
            if (start > -1 && end > -1 && end >= start && end <= commentIds.size - 1) {
                findViewById<PullToRefreshRecyclerView>(R.id.rv_comment).onRefreshComplete()
                updatePageMenu()
                val currentCommentIds = commentIds.subList(start, end + 1)
                // mapNotNull skips ids whose entity was never stored.
                val currentComments = currentCommentIds.mapNotNull { commentsById[it] }
                commentAdapter.setNewData(currentComments)
                commentAdapter.loadMoreEnd(true)
                if (currentComments.size > 0) {
                    val commentView = findViewById<PullToRefreshRecyclerView>(R.id.rv_comment)
                    val layoutManager = (commentView.refreshableView as RecyclerView).layoutManager as LinearLayoutManager
                    // The scroll target is the last item on the first from-session display or when
                    // showMask is true (pull-down); otherwise it is the top.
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

    /**
     * Answers an essence application: isFine 1 approves with num as the amount, 0 refuses. Code 0
     * reloads the topic; any other code shows the server message.
     */
    private fun handleFine(isFine: Int, num: Int) {
        val request = RequestFactory.postRequest<BaseEntity>("https://service.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "HandleFine", *booleanArrayOf())
        request.params("isFine", isFine, *booleanArrayOf())
        request.params("SessionId", sessionId, *booleanArrayOf())
        request.params("TopicId", topicId, *booleanArrayOf())
        request.params("UserId", AppPreferences.getUserIdentifier(), *booleanArrayOf())
        request.params("Num", num, *booleanArrayOf())
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                val entity = response?.body()
                if (entity != null) {
                    if (entity.code == 0) {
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
     * Builds the share action for this topic: a web link carrying the topic id, the entity's
     * title, the content view's text as description, and a thumbnail loaded in the background.
     */
    internal fun initShare(entity: TopicDetailEntity) {
        shareAction = ShareAction(this)
            .setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL
            )
        val web = UMWeb("https://m.example/BbsTopic/$topicId/")
        web.setTitle(entity.title)
        web.setDescription(findViewById<TopicContentView>(R.id.topic_content_view).textContent)
        val imageList = findViewById<TopicContentView>(R.id.topic_content_view).imageList
        // The thumbnail comes from the first image in the content view, or from the session icon
        // when there is none.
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
        Glide.with(currentActivity).asBitmap().load(ImageLoader.buildGlideUrl(fullImageUrl)).into(object : CustomTarget<Bitmap>() {
            // Text and media are attached only once the thumbnail bitmap has loaded; a share
            // opened earlier carries neither.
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
        // Picking a platform on the share board sets it and shares at once; ShareCallback receives
        // the outcome.
        shareAction?.setShareboardclickCallback(ShareBoardlistener { _, media ->
            val action = shareAction
            if (action != null) {
                action.setPlatform(media)
                action.share()
            }
        })
        shareAction?.setCallback(ShareCallback(this))
    }

    /**
     * Toggles replies: from status 5 the topic reopens to status 1, from any other status it
     * closes to 5. The local status and the menu change only on code 0; other results go to
     * onError, which shows the server message or a default.
     */
    internal fun closeTopic(entity: TopicDetailEntity) {
        val request = RequestFactory.postRequest<BaseJsonEntity>("https://service.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "CloseTopic", *booleanArrayOf())
        request.params("UserId", AppPreferences.getUserIdentifier(), *booleanArrayOf())
        request.params("SessionId", entity.sessionId, *booleanArrayOf())
        request.params("TopicId", entity.topicId, *booleanArrayOf())
        request.execute(object : JsonCallback<BaseJsonEntity>(currentActivity, BaseJsonEntity::class.java) {
            override fun onError(response: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                val message = response?.body()?.message ?: "\u64cd\u4f5c\u5931\u8d25"
                UiHelper.showToast(currentActivity, message)
            }

            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                val result = response?.body()
                if (result != null && result.code == 0) {
                    if (entity.status == 5) {
                        UiHelper.showToast(currentActivity, "\u5f00\u542f\u5e16\u5b50\u6210\u529f")
                        topicDetail?.status = 1
                    } else {
                        UiHelper.showToast(currentActivity, "\u5173\u95ed\u5e16\u5b50\u6210\u529f")
                        topicDetail?.status = 5
                    }
                    setupModeratorMenu()
                    return
                }
                onError(response)
            }
        })
    }

    /**
     * True when postDate lies no more than hours before now. Slashes become dashes so
     * Timestamp.valueOf can read the yyyy-mm-dd hh:mm:ss form. A null or unreadable date gives
     * time 0, far in the past, so the result is false; a date in the future gives a negative gap
     * and true.
     */
    internal fun isWithinHours(postDate: String?, hours: Int): Boolean {
        val time = try {
            Timestamp.valueOf(postDate?.replace("/", "-")).time
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        }
        // The limit is widened to Long by the last factor; for 24 hours it is 24 × 3,600,000 =
        // 86,400,000 ms.
        return System.currentTimeMillis() - time <= hours * 60 * 60 * 1000L
    }



    /**
     * 设置加精
     *
     * @param isFine 是否加精，true为加精，false为消精
     */
    private fun setTopicFine(isFine: Boolean, num: Int) {
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            Intent(currentActivity, LoginActivity::class.java).run {
                currentActivity.startActivity(this)
            }
            return
        }
        if (topicDetail == null) {
            return
        }
        DialogUtils.showLoadingText(this, "数据提交中……")
        val successMsg = if (isFine) "帖子加精" else "帖子消精"
        RequestFactory.postRequest<BaseEntity>("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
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
                            topicDetail?.fineStatus = if (isFine) "1" else "0"
                            setupModeratorMenu()
                        } else {
                            UiHelper.showBorderToast(currentActivity, message ?: (successMsg + "失败"), 3000)
                        }
                    }

                }

                override fun onFinish() {
                    super.onFinish()
                    DialogUtils.dismissLoading(this@TopicDetailActivity)
                }

                // The return inside apply leaves convertResponse with the parsed entity; null is
                // returned only when the body is missing.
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
     * Likes a comment. Login is required; on code 0 markCommentLiked updates the row, otherwise
     * the server message is shown. The loading text closes in onFinish.
     */
    private fun praiseComment(comment: CommentEntity, position: Int) {
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        DialogUtils.showLoadingText(this, "提交中...")
        RequestFactory.postRequest<BaseEntity>("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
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
        val sesssion = AppPreferences.getUserIdentifier()
        if (sesssion.isNullOrEmpty()) {
            Intent(currentActivity, LoginActivity::class.java).apply {
                currentActivity.startActivity(this)
            }
            // Without login or a loaded topic the choice dialog is closed before leaving, since no
            // onFinish will run.
            dialog?.dismiss()
            return
        }
        val detail = topicDetail
        if (detail == null) {
            dialog?.dismiss()
            return
        }
        DialogUtils.showLoadingText(this, "提交请求中……")
        RequestFactory.postRequest<BaseEntity>("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "MoveTopic")
            .params("UserId", AppPreferences.getUserIdentifier())
            .params("SessionId", detail.sessionId)
            .params("MoveId", moveId)
            .params("TopicId", topicId)
            .execute(object : ToastCallback<BaseEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                    response?.body()?.run {
                        if (code == 0) {
                            // The server message wins; without one the toast names the target
                            // session.
                            UiHelper.showStyledToast(this@TopicDetailActivity, message ?: "移至$name" + "成功")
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
     * Finds the comment by id in the current page's data, marks it liked, adds one to good, stores
     * the like locally under key 2, and redraws the row at position. Only the first match is
     * changed.
     */
    private fun markCommentLiked(commentId: Long, position: Int) {
        val commentList = commentAdapter.data
        for (entity in commentList) {
            if (entity.commentId == commentId) {
                entity.isHasLike = true
                entity.good += 1
                SuggestDao.insertSuggestionAsync(currentActivity, commentId, 2)
                commentAdapter.notifyItemChanged(position)
                break
            }
        }
    }

    // A vote that is recorded locally is shown with a count of at least one
    internal fun refreshLikeState(hasLike: Boolean, hasUnlike: Boolean) {
        // A fresh vote flag or a local record turns the icon on; without either the cancel icon is
        // shown.
        val isRecordedDislike = hasUnlike || SuggestOrDisagreeHelper.isRecorded(this, topicId, 5)
        if (isRecordedDislike) {
            ImageLoader.loadResourceImage(this, R.drawable.ic_tv_detail_unlike, iv_unlike)
        } else {
            ImageLoader.loadResourceImage(this, R.drawable.ic_tv_detail_unlike_cancel, iv_unlike)
        }
        // Counts are read back from the labels, and a placeholder word fails toInt and counts as
        // 0. Example: label "3" with hasUnlike gives 4; a placeholder with a local record and no
        // new vote gives 1; no record and 0 puts the placeholder back.
        var dislikeCount = 0
        try {
            dislikeCount = tv_unlike.text.toString().toInt()
        } catch (ignored: Exception) {
        }
        if (hasUnlike) {
            dislikeCount++
        }
        if (isRecordedDislike && dislikeCount <= 0) {
            dislikeCount += 1
        }
        if (dislikeCount > 0) {
            tv_unlike.text = dislikeCount.toString()
        } else {
            tv_unlike.text = "反对"
        }
        val isRecordedLike = hasLike || SuggestDao.hasSuggestion(this, topicId, 5)
        if (isRecordedLike) {
            ImageLoader.loadResourceImage(this, R.drawable.ic_tv_detail_like, iv_like)
        } else {
            ImageLoader.loadResourceImage(this, R.drawable.ic_tv_detail_like_cancel, iv_like)
        }
        // The like side follows the same steps with its own label, icon and local store.
        var likeCount = 0
        try {
            likeCount = tv_like.text.toString().toInt()
        } catch (ignored: Exception) {
        }
        if (hasLike) {
            likeCount++
        }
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
        DialogUtils.showNonCancelableLoading(currentActivity)
        RequestFactory.postRequest<BaseJsonEntity>("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", "DelViolateTopic")
            .params("SessionId", topicDetail?.sessionId ?: 0)
            .params("Remarks", remarks.toString())
            .params("TopicId", topicId)
            .params("UserId", AppPreferences.getDeviceIdentifier())
            .params("Num", violateNum)
            .execute(object : ToastCallback<BaseJsonEntity>(currentActivity) {

                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseJsonEntity>) {
                    response.body()?.run {
                        DialogUtils.dismissLoading(currentActivity)
                        if (this.code == 0) {
                            UiHelper.showToast(currentActivity, "帖子删除成功")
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
     * Dislikes a comment in the same way praiseComment likes one; markCommentDisliked updates the
     * row on code 0.
     */
    private fun dissComment(comment: CommentEntity, position: Int) {
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        DialogUtils.showLoadingText(this, "提交中...")
        RequestFactory.postRequest<BaseEntity>("https://service.forum-host.example/v99/Method/Post.aspx", currentActivity)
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
     * Counterpart of markCommentLiked for dislikes: it sets the flag, adds one to diss and records
     * the dislike under key 2 before redrawing the row.
     */
    private fun markCommentDisliked(commentId: Long, position: Int) {
        val commentList = commentAdapter.data
        for (entity in commentList) {
            if (entity.commentId == commentId) {
                entity.isHasDislike = true
                entity.diss = entity.diss + 1
                SuggestOrDisagreeHelper.recordAsync(currentActivity, commentId, 2)
                commentAdapter.notifyItemChanged(position)
                break
            }
        }
    }



    private val adapterDelegate: List<MessagePop.MessageType> by lazy {
        ArrayList<MessagePop.MessageType>()
    }

    companion object {
        /**
         * createIntent and getStartIntent build the same intent, including the list position that
         * comes back in delete and move results; a null isFromSession is sent as false.
         */
        fun createIntent(context: Context, topicId: Long, indexOfList: Int, isFromSession: Boolean?): Intent =
                Intent(context, TopicDetailActivity::class.java).putExtra("topic_id", topicId).putExtra("index_of_list", indexOfList).putExtra("is_from_session", isFromSession ?: false)

        fun getStartIntent(context: Context, topicId: Long, indexOfList: Int, isFromSession: Boolean?): Intent =
                createIntent(context, topicId, indexOfList, isFromSession)

        @JvmStatic
        fun start(context: Context, topicId: Long) = startFromSession(context, topicId, null)

        /**
         * 跳转帖子详情界面
         * @param context 上下文
         * @param topicId 帖子id
         */
        @JvmStatic
        fun startFromSession(context: Context, topicId: Long, isFromSession: Boolean?) =
                context.startActivity(Intent(context, TopicDetailActivity::class.java).putExtra("topic_id", topicId).putExtra("is_from_session", isFromSession ?: false))
    }
}
