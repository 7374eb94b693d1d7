package com.norvinor.website.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.norvinor.website.AppApplication
import com.norvinor.website.R
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.ModeratorAuthorityType
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.settings.ShareManager
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.ui.widget.TopicContentView
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.umeng.socialize.ShareAction

class TopicDetailActivity : BaseActivity() {
    private var selectedComment: CommentEntity? = null
    private var topicDetail: TopicDetailEntity? = null
    private var topicId: Long = 0

    private var shareAction: ShareAction? = null

    private var actionPopupWindow: ActionPopupWindow? = null
    private var currentPage: Int = 1
    private var indexOfList: Int = -1
    private val commentIdByTab: MutableMap<Int, Long> = linkedMapOf()

    /**
     * Both adapters are created lazily on first use, so the activity field they read is taken at
     * that moment rather than at construction.
     */
    private val commentAdapter: Lazy<CommentAdapter> = lazy {
        CommentAdapter(activity)
    }

    private val adapterDelegate: Lazy<RecyclerWithHeaderFooterAdapter> = lazy {
        RecyclerWithHeaderFooterAdapter(commentAdapter.value)
    }

    private var activity: Activity? = null
    private var isLoading: Boolean = false

    /**
     * The lint suppression and API annotation cover listeners that are registered here, not just
     * called here.
     */
    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initClickListeners() {
        findViewById<PageStateLayout>(R.id.pageStateLayout).setOnPageErrorClickListener {
            loadTopicDetail()
        }
        findViewById<LinearLayout>(R.id.layout_like).setOnClickListener { likeTopic(true) }
        findViewById<LinearLayout>(R.id.layout_unlike).setOnClickListener { likeTopic(false) }
        findViewById<LinearLayout>(R.id.layout_collect).setOnClickListener {
            toggleFollow()
        }
        // The current user is read once while the listeners are set up. The reward click checks
        // the level of that stored entity.
        val instance = AppApplication.getInstance()
        currentUser = instance.userEntity
        findViewById<LinearLayout>(R.id.layout_reward).setOnClickListener {

            // The login check comes before the level check, so a device without a valid identifier
            // never reaches the level comparison. Users below level 5 get a warning instead of the
            // reward dialog.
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
        findViewById<RelativeLayout>(R.id.rewardLayout).setOnClickListener {
            activity?.let {
                TopicRewardRecordActivity.start(it, topicId)
            }
        }

        findViewById<TopicContentView>(R.id.topic_content_view).setOnLongMenuClickListener(
                object : TopicContentView.OnLongMenuClickListener {
                    override fun onLongMenuClick(
                            textView: TextView,
                            partContent: CharSequence,
                            allContent: CharSequence
                    ) {
                        val bean = topicDetail
                        // A topic with status 5 gets the label "开启帖子" and any other status gets
                        // "关闭帖子". The click handler compares against this variable rather than a
                        // literal, so either label reaches the toggle dialog.
                        val bannedSubject = if (bean?.status == 5) "开启帖子" else "关闭帖子"
                        val cmdList = arrayListOf("复制选中文字", "复制全文", "分享帖子")
                        // Publisher identity is a string comparison between the device serial and
                        // the topic's user id. When the topic is null, the right side becomes
                        // "null".
                        val isPublisher =
                                ShareManager.getDeviceSerial() == bean?.userId.toString()
                        // Only someone other than the publisher can report, and only while the
                        // status is 1. The publisher instead gets essence and delete entries, and
                        // neither entry is added when the topic is not loaded.
                        if (!isPublisher && bean?.status == 1) {
                            cmdList.add("举报帖子")
                        } else if (isPublisher) {
                            // Any fineStatus other than "1", including null, offers the essence
                            // request.
                            if (topicDetail?.fineStatus != "1") {
                                cmdList.add("申请加精")
                            }
                            // The publisher can delete only while the post date is within 24
                            // hours.
                            if (isPostInXHour(topicDetail?.postDate, 24)) {
                                cmdList.add("删除帖子")
                            }
                        }
                        // With no session id the forum id is an empty string, so both moderator
                        // authority lookups run against "".
                        val forumId = topicDetail?.sessionId?.toString() ?: ""
                        val authority = ShareManager.getModeratorAuthority(
                                forumId,
                                ModeratorAuthorityType.AUTHORITY_TOPIC_CLOSE
                        )
                        if (authority) {
                            cmdList.add(bannedSubject)
                        }
                        // The moderator delete right is checked only when the publisher's 24-hour
                        // delete entry was not already added. This keeps "删除帖子" from appearing
                        // twice. An empty forum id skips this check.
                        if (!TextUtils.isEmpty(forumId) && !cmdList.contains("删除帖子")) {//删除帖子按钮没有显示
                            val authorityDelete = ShareManager.getModeratorAuthority(
                                    forumId,
                                    ModeratorAuthorityType.AUTHORITY_TOPIC_DELETE
                            )
                            if (authorityDelete) {
                                cmdList.add("删除帖子")
                            }
                        }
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
                        builder.setOnItemClickListener(object : ActionPopupWindow.ItemAdapter.OnItemClickListener {
                            override fun onItemClick(
                                    window: PopupWindow?,
                                    position: Int,
                                    item: String?
                            ) {
                                if (item == "复制选中文字") {
                                    UiHelper.copyToClipboard(currentActivity, textView.text.toString())
                                } else if (item == "复制全文") {
                                    UiHelper.copyToClipboard(currentActivity, topicDetail?.title + allContent)
                                } else if (item == "分享帖子") {
                                    shareAction?.open()
                                } else if (item == "申请加精") {
                                    clearContentBottomPadding()
                                } else if (item == bannedSubject) {
                                    showToggleReplyDialog()
                                } else if (item == "举报帖子") {
                                    showReportDialog()
                                } else if (item == "删除帖子") {
                                    onDeleteTopicClicked()
                                }
                                window?.dismiss()
                            }
                        })
                        // 弹窗关闭时去掉选中文字的高亮
                        builder.setOnDismissListener2(PopupWindow.OnDismissListener {
                            ss.removeSpan(highLight)
                            textView.text = ss
                        })
                        builder.showPopup()
                        // The highlight is applied only after the popup is shown. The dismiss
                        // listener removes this same span object and resets the text, so the
                        // highlight lasts exactly as long as the popup is open.
                        ss.setSpan(highLight, 0, partContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        textView.text = ss
                    }
                })
        findViewById<ImageView>(R.id.iv_bottom_share).setOnClickListener { shareAction?.open() }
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
            // Replies are blocked for statuses 5, 4 and 120 before the comment dialog opens.
            // Guests are stopped even earlier by the login prompt above.
            if (topicDetail?.status == 5 || topicDetail?.status == 4 || topicDetail?.status == 120) {
                UiHelper.showStyledToast(currentActivity, "该帖子回帖功能已关闭")
                return@setOnClickListener
            }
            showPostCommentDialog()
        }
        findViewById<ImageView>(R.id.iv_bottom_comment).setOnClickListener {
            findViewById<AppBarLayout>(R.id.topicAppBarLayout).setExpanded(false)
        }
        findViewById<ImageButton>(R.id.btn_go_top).setOnClickListener {
            // Moving off a later tab selects tab 0, resets to page 1 and reloads. isLoading is set
            // first, before the tab selection runs.
            if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 0) {
                // 切换到第一个标签
                isLoading = true
                val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)
                tab?.select()
                currentPage = 1
                getComment(false)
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
                    getComment(false)
                }
            }
            // Whichever branch ran, the header is shown again and the app bar is expanded
            // afterwards.
            findViewById<LinearLayout>(R.id.headerLayout).visibility = View.VISIBLE
            findViewById<AppBarLayout>(R.id.topicAppBarLayout).setExpanded(true)
        }
    }

    /** 读取启动参数并加载帖子 */
    private fun initData() {
        val intent = getIntent()
        if (intent != null) {
            // A missing topic_id leaves 0 and a missing index_of_list leaves -1. Both values are
            // set before the loads below run.
            topicId = intent.getLongExtra("topic_id", 0L)
            indexOfList = intent.getIntExtra("index_of_list", -1)
            intent.getBooleanExtra("is_from_session", false)
            // Favorite and like state are refreshed before the topic detail loads, so these calls
            // work from topicId alone.
            refreshFavoriteStatus()
            refreshLikeState(false, false)
            loadTopicDetail()
            return
        }
        UiHelper.showToast(currentActivity, "数据有误，请稍后再试")
        finish()
    }

    /**
     * 初始化加精、拒绝按钮
     */
    private fun initGoodButtons() {
        findViewById<ProgressButtonColor>(R.id.tv_good_confirm).setCurrentText("确认")
        findViewById<ProgressButtonColor>(R.id.tv_good_refuse).setCurrentText("拒绝")
        findViewById<ProgressButtonColor>(R.id.tv_good_confirm).setOnClickListener {
            showEssenceDialog(true)
        }
        findViewById<ProgressButtonColor>(R.id.tv_good_refuse).setOnClickListener {

            // Refusing the essence request calls handleFine with both arguments 0, only after the
            // user confirms.
            UiHelper.showTwoButtonDialog(currentActivity, "提示", "您确定拒绝该帖子加精吗？", "取消", null, "确定", DialogInterface.OnClickListener { dialog, which ->
                handleFine(0, 0)
            })
        }
    }

    /** 打赏用户列表  */
    private fun showRewardList() {
        findViewById<TextView>(R.id.tv_reward_total).setText(topicDetail?.rewardTotal.toString())
        // Old avatars are cleared first, so calling this again after a reload does not stack
        // duplicates.
        findViewById<LinearLayout>(R.id.ll_reward_user).removeAllViews()
        val avatarWidth = resources.getDimensionPixelSize(R.dimen.dp_40)
        val avatarHeight = resources.getDimensionPixelSize(R.dimen.dp_32)
        // One LayoutParams instance is shared by every avatar added in the loop, each 40dp wide
        // and 32dp high by the dimen names.
        val layoutParams = LinearLayout.LayoutParams(avatarWidth, avatarHeight)
        // This requires a loaded topic. The !! throws if the method runs before topicDetail is
        // set.
        val list = topicDetail!!.rewardList
        for (recordEntity in list) {
            val avatarLayout = LayoutInflater.from(activity).inflate(R.layout.view_avatar_layout, null)
            val avatar = avatarLayout.findViewById<ImageView>(R.id.avatar)
            ImageLoader.loadPlaceholderCroppedImage(
                    activity,
                    recordEntity.avatar, avatar,
                    R.drawable.default_avatar
            )
            val amountTextView = avatarLayout.findViewById<TextView>(R.id.amount)
            // Each amount is shown with a leading plus sign, so an amount of 10 reads "+10".
            amountTextView.text = "+" + recordEntity.amount
            findViewById<LinearLayout>(R.id.ll_reward_user).addView(avatarLayout, layoutParams)
        }
    }

    companion object {
        /**
         * The plain start entry point passes null for the session flag, which becomes false.
         */
        fun start(context: Context, id: Long) {
            startFromSession(context, id, null)
        }

        /**
         * A null isFromSession is stored as false, so receivers always find a boolean extra.
         */
        fun startFromSession(context: Context, id: Long, isFromSession: Boolean?) {
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("topic_id", id)
            intent.putExtra("is_from_session", isFromSession ?: false)
            context.startActivity(intent)
        }

        /**
         * Unlike startFromSession, this also carries the list position, so the caller can start
         * the activity itself, for example to get a result.
         */
        fun createIntent(
                context: Context,
                id: Long,
                indexOfList: Int,
                isFromSession: Boolean?
        ): Intent {
            return Intent(context, TopicDetailActivity::class.java).putExtra("topic_id", id)
                    .putExtra("index_of_list", indexOfList)
                    .putExtra("is_from_session", isFromSession ?: false)
        }
    }
}
