/*
 * Builds a company detail screen: a collapsing header with cover, logo, name, game count, follower
 * count and a follow toggle sits above a container that switches between a games fragment and a
 * comments fragment. App bar scrolling turns the collapse offset into mAlpha, and updateTitleBar
 * turns that into toolbar colours, while the title bar's second text button cycles
 * mTabSelectedIndex and updateBottomFragment swaps the fragment and the reply bar. Follow and
 * reply actions post to the server, then update FavoriteDao, the shared mCompanyEntity and the
 * title bar badge, and updateFollowerCount hands the entity and its list index back as the
 * activity result. Sharing captures the window with a footer image, and ShareCallback may report a
 * once-a-day share task after a successful share.
 */
package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.support.annotation.IntRange
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.website.util.screen.ScreenUtil
import com.norvinor.core.titlebar.TitleBar
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.website.R
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.entity.CompanyEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.content.FollowDataHelper
import com.norvinor.website.ui.fragment.CompanyCommentFragment
import com.norvinor.website.ui.fragment.CompanyGameFragment
import com.norvinor.website.ui.widget.CustomView.RoundButton
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ShareUtils
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.SensitiveWordChecker
import com.norvinor.website.util.dialog.DeviceUtils2
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.model.Response
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.data.entity.MissionEntity
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Expects to be opened through start(), since both lazy properties below cast intent extras that
 * only start() puts in.
 */
class CompanyDetailActivity : BaseActivity() {

    /**
     * Title bar background opacity, from 0 (fully transparent over the cover) to 255 (opaque
     * white); values above 200 also switch the icons to dark and fade the title in.
     */
    @IntRange(from = 0, to = 255)
    private var mAlpha: Int = 0

    /**
     * Position of this company in the caller's list, read from the extras on first access and
     * returned unchanged in the result intent so the caller can match the row; the cast throws if
     * the extra is absent.
     */
    private val mIndexOfList: Int by lazy { intent.getSerializableExtra("intent.param.company.index.name") as Int }

    /**
     * The entity passed to start(); the follow handlers write its follower count string, and the
     * same object goes back in the result intent.
     */
    private val mCompanyEntity: CompanyEntity by lazy {
        intent.getSerializableExtra("intent.param.company.name") as CompanyEntity
    }

    /**
     * Games tab content, created on first access in updateBottomFragment; onCreate attaches its
     * reply count listener, which feeds mBadgeCount.
     */
    private val mGameFragment:
            CompanyGameFragment by lazy { CompanyGameFragment.newInstance(mCompanyEntity.companyId) }

    private val mCommentFragment: CompanyCommentFragment by lazy {
        CompanyCommentFragment.newInstance(mCompanyEntity.companyId)
                .also {
                    it.listener = object : CompanyCommentFragment.ReplyListener {
                        override fun onReplyClick(userId: String, userName: String) {
                            mReplyToUserId = userId
                            mReplyToUserName = userName
                            updateReplyHint()
                        }
                    }
                }
    }
    /**
     * Wrapper around the toolbar; updateTitleBar sets every property again on each call and then
     * calls refresh().
     */
    private val mTitleBarHelper by lazy {
        TitleBar(this)
    }

    /**
     * Index into mTabTitles: 0 shows the games fragment without a reply bar, 1 shows the comments
     * fragment with it; it wraps modulo the list size.
     */
    private var mTabSelectedIndex: Int = 0

    /**
     * Set by the comments fragment's reply listener; postReply sends it as toUserId only when it
     * is non-empty, and a successful post resets both fields to empty strings.
     */
    private var mReplyToUserId: String? = null
    private var mReplyToUserName: String? = null

    /**
     * Only used to ask whether a platform's app is installed before sharing.
     */
    private val mShareApi by lazy {
        UMShareAPI.get(this)
    }

    /**
     * Share board built once on first open(); each platform tap attaches a new screenshot, picks
     * that platform and starts the share.
     */
    private val mShareAction by lazy {
        val action = ShareAction(this)
        action.setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL
        )
        // WeChat chat, moments, favourites and QQ need their app, so a missing app shows a toast
        // and stops; the other listed platforms skip the check.
        action.setShareboardclickCallback { _, share_media ->
            var isInstalled = true
            if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE || share_media == SHARE_MEDIA.WEIXIN_FAVORITE || share_media == SHARE_MEDIA.QQ) {
                if (!mShareApi.isInstall(currentActivity, share_media)) {
                    Toast.makeText(currentActivity, "您未安装${ShareUtils.getShareMediaName(share_media)}无法分享", Toast.LENGTH_SHORT).show()
                    isInstalled = false
                }
            }
            if (isInstalled) {
                // A fresh capture per tap, so the image reflects the screen as it is when the
                // platform is chosen, with the logo drawable as thumbnail and quality compression.
                val bitmap = captureScreenWithFooter()
                if (bitmap != null) {
                    val umImage = UMImage(currentActivity, bitmap)
                    umImage.setThumb(UMImage(currentActivity, R.drawable.ic_share_logo))
                    umImage.compressStyle = UMImage.CompressStyle.QUALITY
                    action.withMedia(umImage)
                    action.setPlatform(share_media)
                    action.setCallback(ShareCallback(currentActivity))
                    action.share()
                }
            }
        }
        action
    }

    /**
     * Renders the whole decor view into a bitmap of its current size and appends the footer
     * drawable below it through mergeBitmaps; Bitmap.createBitmap throws if the view has not been
     * laid out and its width or height is still zero.
     */
    fun captureScreenWithFooter(): Bitmap {
        val view = window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_4444)
        view.draw(android.graphics.Canvas(bitmap))
        val foot = BitmapFactory.decodeResource(resources, R.drawable.share2)
        return mergeBitmaps(bitmap, foot)
    }

    /**
     * Sets up the header, title bar and first tab in order; updateTitleBar runs before any scroll
     * so the toolbar starts transparent with white icons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_detail)

        mAlpha = 0
        updateTitleBar()
        updateBottomFragment()
        // Pushes the cover placeholder down by the status bar height so header content starts
        // below the status bar.
        val coverPlaceHolderLayoutParams = findViewById<View>(R.id.coverPlaceHolderView).layoutParams ?: null
        if (coverPlaceHolderLayoutParams != null) {
            val layoutParams = coverPlaceHolderLayoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(this)
        }
        val avatarSize = resources.getDimension(R.dimen.dp_more)
        ImageLoader.loadRoundedImage(this, mCompanyEntity.companyLogo, findViewById<ImageView>(R.id.logoImageView), R.color.ic_company_logo_default, DensityUtils.convertDimension(this, avatarSize))
        ImageLoader.loadImageWithPlaceholder(
            this,
            mCompanyEntity.companyCover,
            findViewById(R.id.coverImageView),
            R.color.ic_company_cover
        )
        // DARKEN keeps the darker of each cover pixel and the filter colour, so the cover image
        // never ends up brighter than that colour.
        val coverColorFilter = PorterDuffColorFilter(ContextCompat.getColor(this, R.color.c50_white), PorterDuff.Mode.DARKEN)
        findViewById<ImageView>(R.id.coverImageView).colorFilter = coverColorFilter

        findViewById<TextView>(R.id.nameView).text = mCompanyEntity.companyName

        val gameCountHint = "${mCompanyEntity.appCount}个游戏"
        findViewById<TextView>(R.id.appCountView).text = gameCountHint

        updateFollowerCount()

        val followButtonBorderWidth = resources.getDimensionPixelOffset(R.dimen.dp_0_8)
        findViewById<TextView>(R.id.buttonView).background = DrawableUtil.createRoundDrawable(this, ContextCompat.getColor(this, R.color.c100_white_alpha), resources.getDimension(R.dimen.dp_twice), followButtonBorderWidth, ContextCompat.getColor(this, R.color.c100_white))
        updateFollowButton()

        // Passes 1 (cancel) when the company is already stored as a favourite and 0 (add)
        // otherwise, matching the Act values chosen in toggleFollow.
        findViewById<TextView>(R.id.buttonView).setOnClickListener(View.OnClickListener {
            toggleFollow(if (FavoriteDao.isFavorite(mCompanyEntity.companyId, 2)) 1 else 0, mCompanyEntity.companyId)
        })

        // Converts app bar collapse into title bar opacity; offset is 0 when fully expanded and
        // grows negative as the header collapses.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var scrollHeight: Int = 0
            private var lastOffset: Int = 0

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                if (appBarLayout == null) {
                    return
                }
                // Computed on the first callback, once the layout exists: the distance the header
                // scrolls before the toolbar's bottom edge is reached.
                if (scrollHeight == 0) {
                    val toolbar = findViewById<Toolbar>(R.id.titleBar)
                    scrollHeight = appBarLayout.height - toolbar.bottom
                }
                // Repeated offsets are dropped so the title bar and status bar are not rebuilt
                // without a change.
                if (offset == lastOffset) {
                    return
                }
                lastOffset = offset
                LogUtil.log("CompanyDetailActivity", "height = ${scrollHeight} ; offset = ${lastOffset}")
                // For example with an app bar height of 600 and a toolbar bottom of 150,
                // scrollHeight is 450, and an offset of -225 gives 225 * 255 / 450 = 127.
                mAlpha = if (lastOffset == 0) 0 else (Math.abs(lastOffset) * 255 / scrollHeight)
                updateTitleBar()
            }
        })

        // The games fragment reports a count that becomes the title bar badge; the badge is only
        // shown while the games tab is selected.
        mGameFragment.setListener(object : CompanyGameFragment.OnReplyCountListener {
            override fun onReplyCount(replyCount: Int) {
                mBadgeCount = replyCount
                updateTitleBarBadge()
            }
        })
    }

    /**
     * Rebuilds every title bar property from mAlpha and mTabSelectedIndex; it is called on each
     * scroll step and each tab switch.
     */
    private fun updateTitleBar() {
        LogUtil.log("CompanyDetailActivity", "alpha = ${mAlpha}")
        // The cut-off of 200 keeps white icons over most of the cover and switches to dark icons
        // and dark status bar text only when the bar is nearly opaque.
        val titleColor = if (mAlpha > 200) ContextCompat.getColor(this, R.color.c100_black) else Color.WHITE
        ImmersionBar.with(this).statusBarDarkFont(titleColor != Color.WHITE).init()
        mTitleBarHelper.setToolBarColor(Color.argb(mAlpha, 255, 255, 255))
        mTitleBarHelper.setLeftIconColor(titleColor)
        mTitleBarHelper.setTitle(mCompanyEntity.companyName, true)
        mTitleBarHelper.setTitleTextColor(ContextCompat.getColor(currentActivity, R.color.c100_black))
        // The title stays invisible until the bar is nearly opaque, then takes the same alpha as
        // the background.
        mTitleBarHelper.setTextAlpha(if (mAlpha > 200) mAlpha else 0)
        // The first right button shows a glyph from a string resource and opens the share board.
        val shareTitle = resources.getString(R.string.icon_icon__e605)
        mTitleBarHelper.setRightText1Text(shareTitle)
        mTitleBarHelper.setRightText1TextColor(titleColor)
        mTitleBarHelper.setRightText1TextSize(resources.getDimension(R.dimen.sp_14))
        mTitleBarHelper.setRightText1ClickListener {
            mShareAction.open()
        }
        // The second right button names the tab the tap will switch to, for example mTabTitles[1]
        // while index 0 is shown.
        val followTitle = mTabTitles[(mTabSelectedIndex + 1) % mTabTitles.size]
        mTitleBarHelper.setRightText2Text(followTitle)
        mTitleBarHelper.setRightText2TextColor(titleColor)
        mTitleBarHelper.setRightText2TextSize(resources.getDimension(R.dimen.sp_12))
        mTitleBarHelper.setRightText2ClickListener {
            // The switch runs after 100 ms, then rebuilds the title bar for the new label and
            // swaps the fragment.
            it.postDelayed(Runnable {
                mTabSelectedIndex = (mTabSelectedIndex + 1) % mTabTitles.size
                updateTitleBar()
                updateBottomFragment()
            }, 100)
        }
        mTitleBarHelper.refresh()

        // Run last because the badge depends on mTabSelectedIndex, which may just have changed.
        updateTitleBarBadge()
    }

    /**
     * Latest count from the games fragment plus one per successful reply.
     */
    private var mBadgeCount: Int = 0

    /**
     * Only the games tab gets a number; for example 7 gives "7", 150 gives "99+", and zero or the
     * comments tab give "0".
     */
    private fun updateTitleBarBadge() {
        var badgeText: String? = null
        if (mTabSelectedIndex == 0) {
            if (mBadgeCount > 0) {
                if (mBadgeCount > 99) {
                    badgeText = "99+"
                } else {
                    badgeText = mBadgeCount.toString()
                }
            }
        }
        mTitleBarHelper.setNotice2BackgroundRes(R.drawable.ic_round_red)
        mTitleBarHelper.setNotice2HorizontalBias(0.9f)
        mTitleBarHelper.setNotice2VerticalBias(0.1f)
        mTitleBarHelper.setNotice2Size(resources.getDimensionPixelSize(R.dimen.dp_8))
        mTitleBarHelper.setNotice2Text(badgeText ?: "0")
    }

    /**
     * Shows the fragment for mTabSelectedIndex and toggles the reply bar; the margin is set in a
     * posted block so the reply bar's measured height is available.
     */
    private fun updateBottomFragment() {
        findViewById<ConstraintLayout>(R.id.actionLayout).post {
            val actionHeight = findViewById<ConstraintLayout>(R.id.actionLayout).height
            val frameLayoutLayoutParams = findViewById<FrameLayout>(R.id.frameLayout).layoutParams ?: null
            if (frameLayoutLayoutParams != null) {
                val marginLayoutParams = frameLayoutLayoutParams as ViewGroup.MarginLayoutParams
                // On the comments tab the container gets a bottom margin equal to the reply bar's
                // height, so the bar does not cover the list.
                marginLayoutParams.bottomMargin = if (mTabSelectedIndex == 0) 0 else actionHeight
            }
        }
        val tran = supportFragmentManager.beginTransaction()
        val fragment = if (mTabSelectedIndex == 0) {
            findViewById<ViewGroup>(R.id.actionLayout).visibility = View.GONE
            mGameFragment
        } else {
            // Entering the comments tab refreshes the hint so any pending reply target is shown.
            updateReplyHint()
            findViewById<ViewGroup>(R.id.actionLayout).visibility = View.VISIBLE
            mCommentFragment
        }
        // Each switch hides the container's other fragments and shows this one. The lazy fragments
        // are created and added once, so their views, adapters and listeners stay attached.
        supportFragmentManager.fragments.filter { it.id == R.id.frameLayout && it !== fragment }.forEach { tran.hide(it) }
        if (fragment.isAdded) tran.show(fragment) else tran.add(R.id.frameLayout, fragment)
        tran.commit()
    }

    /**
     * Writes the follower count text and sets RESULT_OK with the entity and its index; it runs
     * from onCreate, so the caller gets a result even when nothing changed, and again after each
     * successful toggle.
     */
    private fun updateFollowerCount() {
        val followerCountView = findViewById<TextView?>(R.id.followerCountView)
        if (followerCountView != null) {
            val followerCountHint = "${mCompanyEntity.companyFollowerCount}个关注"
            findViewById<TextView>(R.id.followerCountView).text = followerCountHint
            val dataIntent = Intent()
            dataIntent.putExtra("data", mCompanyEntity)
            dataIntent.putExtra("index", mIndexOfList)
            setResult(Activity.RESULT_OK, dataIntent)
        }
    }

    /**
     * Reads the follow state from the local FavoriteDao with the same type 2 used by the toggle,
     * not from the server.
     */
    private fun updateFollowButton() {
        val isFollow = FavoriteDao.isFavorite(mCompanyEntity.companyId, 2)
        val followButtonHint = if (isFollow) "已关注" else "关注"
        findViewById<TextView>(R.id.buttonView).text = followButtonHint
    }

    /**
     * fType 0 sends AddFollow and 1 sends CancelFollow; the page shows the loading state until a
     * callback resets it to SUCCESS.
     */
    private fun toggleFollow(fType: Int, cpId: Long) {
        // A true result means the user is not logged in and has been sent to login, so nothing is
        // posted.
        if (UiHelper.checkLoginAndNavigate(currentActivity, true)) {
            return
        }
        findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
        RequestFactory.postRequest<BaseEntity>("https://api.gamesite.example/v99/Method/Post.aspx", currentActivity)
                .params("Act", if (fType == 0) "AddFollow" else "CancelFollow")
                .params("fType", 2)
                .params("UserId", AppPreferences.getDeviceIdentifier())
                .params("Serial", DeviceUtils2.getSerial())
                .params("AppId", cpId)
                .execute(object : ToastCallback<BaseEntity>(currentActivity) {
                    // A response without a body throws NullPointerException instead of returning
                    // an empty entity.
                    override fun convertResponse(response: okhttp3.Response): BaseEntity {
                        val entity = BaseEntity()
                        val body = response.body()
                        if (body != null) {
                            entity.parseResult(body.string())
                        } else {
                            throw NullPointerException()
                        }
                        return entity
                    }

                    // A missing body is handed to onError; code 0 counts as success and any other
                    // code goes to handleFollowFailure.
                    override fun onSuccess(response: Response<BaseEntity>?) {
                        val entity = response?.body() ?: return onError(response)
                        if (entity.code == 0) {
                            if (fType == 1) {
                                // Each check comes before the write, so a repeated success neither
                                // removes nor adds a duplicate local entry.
                                if (FavoriteDao.isFavorite(cpId, 2)) {
                                    FavoriteDao.removeFavorite(cpId, 2)
                                }
                                // For example 10 followers become "9" on cancel and "11" on add;
                                // cancel is skipped at 0 so the string never shows a negative
                                // count.
                                if (mCompanyEntity.companyFollowerCount > 0) mCompanyEntity.companyFollowerCountString = (mCompanyEntity.companyFollowerCount - 1).toString()
                            }
                            if (fType == 0) {
                                if (!FavoriteDao.isFavorite(cpId, 2)) {
                                    FavoriteDao.addFavorite(cpId, 2)
                                }
                                mCompanyEntity.companyFollowerCountString = (mCompanyEntity.companyFollowerCount + 1).toString()
                            }
                            // The button, follower count and result intent are refreshed 200 ms
                            // after success, together with clearing the loading state.
                            findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).postDelayed(Runnable {
                                findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                                updateFollowButton()
                                updateFollowerCount()
                            }, 200)
                        } else {
                            // On a server rejection the button is resynced through
                            // FollowDataHelper; the loading state is cleared at once.
                            handleFollowFailure(fType, cpId)
                            findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                        }
                    }

                    override fun onError(response: Response<BaseEntity>?) {
                        super.onError(response)
                        findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    }
                })
    }

    /**
     * Fetches follow data for type 2 through FollowDataHelper and, 200 ms after its callback,
     * clears loading and redraws the button from FavoriteDao.
     */
    private fun handleFollowFailure(fType: Int, cpId: Long) {
        FollowDataHelper.fetchFollowData(2, fType, cpId, currentActivity, object : FollowDataHelper.FollowDataCallback {
            override fun onFollowDataLoaded(fType: Int, type: Int, cpId: Long) {
                findViewById<TextView>(R.id.buttonView).postDelayed(Runnable {
                    findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    updateFollowButton()
                }, 200)
            }
        })
    }

    private fun updateReplyHint() {
        val defaultHint = resources.getString(R.string.label_reply_hint)
        val replyHint = if (mReplyToUserName.isNullOrEmpty()) defaultHint else "@${mReplyToUserName}"
        findViewById<EditText>(R.id.actionEditText).hint = replyHint
    }

    /**
     * Re-evaluated on every resume, so returning from LoginActivity switches the reply bar from
     * the login prompt to the input and send button.
     */
    override fun onResume() {
        super.onResume()
        // With an invalid device identifier the input is hidden and the button spans the full
        // width as a login prompt that opens LoginActivity.
        if (AppPreferences.isDeviceIdentifierInvalid()) {
            findViewById<EditText>(R.id.actionEditText).visibility = View.GONE
            val actionButtonLayoutParams = findViewById<Button>(R.id.actionButtonView).layoutParams ?: null
            if (actionButtonLayoutParams != null) {
                val layoutParams = actionButtonLayoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            }
            findViewById<Button>(R.id.actionButtonView).text = "登 录 后 回 复"
            findViewById<RoundButton>(R.id.actionButtonView).setOnClickListener {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        } else {
            findViewById<EditText>(R.id.actionEditText).visibility = View.VISIBLE
            val actionButtonLayoutParams = findViewById<Button>(R.id.actionButtonView).layoutParams ?: null
            if (actionButtonLayoutParams != null) {
                val layoutParams = actionButtonLayoutParams as ConstraintLayout.LayoutParams
                // Logged in: the input is shown and the button goes back to a fixed width labelled
                // send.
                layoutParams.width = resources.getDimensionPixelOffset(R.dimen.dp_66)
            }
            findViewById<Button>(R.id.actionButtonView).text = "发送"
            updateReplyHint()
            findViewById<RoundButton>(R.id.actionButtonView).setOnClickListener {
                // Login is checked again on tap, since the state may have changed after onResume.
                if (AppPreferences.isDeviceIdentifierInvalid()) {
                    startActivity(Intent(currentActivity, LoginActivity::class.java))
                } else {
                    val reply = findViewById<EditText>(R.id.actionEditText).text?.toString()
                    if (reply.isNullOrEmpty()) {
                        UiHelper.showToast(currentActivity, "请填写评论内容")
                        return@setOnClickListener
                    }
                    UiHelper.hideKeyboardIfShown(this@CompanyDetailActivity)
                    // Sensitive words are replaced with "*" before sending.
                    val content = SensitiveWordChecker.replaceSensitiveWords(reply, 2, "*")
                    val lastCommentTime = AppPreferences.getCommentColdTime()
                    // Allows one comment per 60000 ms after the last successful post; for example
                    // a tap 45 s after it shows the too-fast toast and nothing is sent.
                    if (System.currentTimeMillis() - lastCommentTime > 60000) {
                        postReply(content)
                    } else {
                        UiHelper.showToast(currentActivity, "您的提交速度过快，请稍后再试")
                    }
                }
            }
        }
    }

    /**
     * Posts a ReplyCP request with the company id, user identifier, text and device model;
     * toUserId is added only when a reply target is set.
     */
    private fun postReply(reply: String) {
        findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
        val postRequest = RequestFactory.postRequest<BaseEntity>("https://api.gamesite.example/v99/Method/Post.aspx", currentActivity)
                .params("Act", "ReplyCP")
                .params("CpId", mCompanyEntity.companyId)
                .params("UserId", AppPreferences.getDeviceIdentifier())
                .params("Content", reply)
                .params("Phone", Build.MODEL)
        if (!mReplyToUserId.isNullOrEmpty()) {
            postRequest.params("toUserId", mReplyToUserId)
        }
        postRequest.execute(object : ToastCallback<BaseEntity>(currentActivity) {
                    // A missing body yields a null entity, and onSuccess then returns without any
                    // feedback.
                    override fun convertResponse(response: okhttp3.Response?): BaseEntity? {
                        val body = response?.body() ?: return null
                        val entity = BaseEntity()
                        entity.parseResult(body.string())
                        return entity
                    }

                    // A nonzero code shows the server message; on success the cooldown time is
                    // stored, the target and input are cleared, the comment list reloads and the
                    // badge count goes up by one.
                    override fun onSuccess(response: Response<BaseEntity>?) {
                        val entity = response?.body() ?: return
                        if (entity.code != 0) {
                            return UiHelper.showToast(currentActivity, entity.message)
                        }
                        AppPreferences.setCommentColdTime(System.currentTimeMillis())
                        mReplyToUserId = ""
                        mReplyToUserName = ""
                        findViewById<EditText>(R.id.actionEditText).setText("")
                        updateReplyHint()

                        mCommentFragment.refresh()

                        mBadgeCount += 1
                        updateTitleBarBadge()
                    }

                    // Runs after success or error alike, so the loading state is always cleared.
                    override fun onFinish() {
                        findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    }
                })
    }

    companion object {
        /**
         * Tab labels in index order: games first, then comments; updateTitleBar and the tab switch
         * cycle through them.
         */
        private val mTabTitles: ArrayList<String> = arrayListOf("游戏", "评论")

        /**
         * Starts the screen from a fragment for a result, so the entity and index set by
         * updateFollowerCount come back to that fragment's onActivityResult with requestCode.
         */
        fun start(fragment: Fragment, requestCode: Int, companyIndex: Int, companyEntity: CompanyEntity) {
            val intent = Intent(fragment.context, CompanyDetailActivity::class.java)
            intent.putExtra("intent.param.company.index.name", companyIndex)
            intent.putExtra("intent.param.company.name", companyEntity)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Share SDK listener that holds the activity through a WeakReference, so get() returns null
     * once the activity has been collected.
     */
    private class ShareCallback(activity: BaseActivity) : UMShareListener {
        private val mActivityRef: WeakReference<BaseActivity> = WeakReference(activity)

        /**
         * On code 0 stores the current time as "yyyy-MM-dd HH:mm:ss"; onResult later compares that
         * stored value against the current day.
         */
        private class MissionCallback : JsonCallback<MissionEntity?>() {
            override fun convertResponse(response: okhttp3.Response): MissionEntity {
                val entity = MissionEntity()
                val body = response.body()
                if (body != null) {
                    entity.parseResult(body.string())
                } else {
                    throw NullPointerException()
                }
                return entity
            }

            override fun onSuccess(response: Response<MissionEntity?>?) {
                val entity = response?.body() ?: return
                if (entity.code != 0) {
                    return
                }
                val curDate = Date(System.currentTimeMillis())//获取当前时间
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
                val dateStr = formatter.format(curDate)
                AppPreferences.setDailyShare(dateStr)
            }
        }

        /**
         * Reports the DailyShare task with the user identifier; MissionCallback stores the date
         * when the server accepts it.
         */
        private fun requestDailyShare() {
            RequestFactory.postRequest<MissionEntity>("https://api.gamesite.example/v99/User/MyTask.aspx", mActivityRef.get())
                    .params("Act", "DailyShare")
                    .params("UserId", AppPreferences.getUserIdentifier())
                    .execute(MissionCallback())
        }

        override fun onStart(platform: SHARE_MEDIA) {
        }

        /**
         * A successful share shows a thank-you toast (WeChat favourites names the platform; the
         * listed platforms get no toast) and, for a non-empty device identifier, reports the daily
         * task when no date is stored or the stored date is not today.
         */
        override fun onResult(platform: SHARE_MEDIA) {
            if (platform.name != "WEIXIN_FAVORITE") {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivityRef.get(), "分享成功，感谢您支持星河乐园", Toast.LENGTH_SHORT).show()
                    if (!StringUtils.isEmpty(AppPreferences.getDeviceIdentifier())) {
                        val dailyShare = AppPreferences.getDailyShare()
                        if (StringUtils.isEmpty(dailyShare)) {
                            requestDailyShare()
                        } else {
                            // Parsing with the shorter minute pattern still reads the stored
                            // seconds format, because parse stops once the pattern is matched and
                            // ignores the rest.
                            val sformat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE)
                            try {
                                val dateNowStr = sformat.parse(dailyShare)
                                val d1: Date = dateNowStr
                                val d2 = Date(System.currentTimeMillis())
                                val serverCalendar = Calendar.getInstance()
                                val currentCalendar = Calendar.getInstance()
                                serverCalendar.time = d1
                                currentCalendar.time = d2
                                val oldYear: Int = serverCalendar.get(Calendar.YEAR)
                                val oldMonth: Int = serverCalendar.get(Calendar.MONTH)
                                val oldDay: Int = serverCalendar.get(Calendar.DATE)
                                val nowYear: Int = currentCalendar.get(Calendar.YEAR)
                                val nowMonth: Int = currentCalendar.get(Calendar.MONTH)
                                val nowDay: Int = currentCalendar.get(Calendar.DATE)
                                // Only the calendar day is compared: a share later on the stored
                                // day sends nothing, while one on any other day sends the request
                                // again.
                                if (oldYear != nowYear || oldMonth != nowMonth || oldDay != nowDay) {
                                    requestDailyShare()
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } else {
                // WeChat favourites takes the same daily task path as other successful shares,
                // with the platform named in the toast.
                Toast.makeText(mActivityRef.get(), "$platform 分享成功，感谢您支持星河乐园", Toast.LENGTH_SHORT).show()
                if (!StringUtils.isEmpty(AppPreferences.getDeviceIdentifier())) {
                    val dailyShare = AppPreferences.getDailyShare()
                    if (StringUtils.isEmpty(dailyShare)) {
                        requestDailyShare()
                    } else {
                        val sformat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE)
                        try {
                            val dateNowStr = sformat.parse(dailyShare)
                            val d1: Date = dateNowStr
                            val d2 = Date(System.currentTimeMillis())
                            val serverCalendar: Calendar = Calendar.getInstance()
                            val currentCalendar: Calendar = Calendar.getInstance()
                            serverCalendar.time = d1
                            currentCalendar.time = d2
                            val oldYear: Int = serverCalendar.get(Calendar.YEAR)
                            val oldMonth: Int = serverCalendar.get(Calendar.MONTH)
                            val oldDay: Int = serverCalendar.get(Calendar.DATE)
                            val nowYear: Int = currentCalendar.get(Calendar.YEAR)
                            val nowMonth: Int = currentCalendar.get(Calendar.MONTH)
                            val nowDay: Int = currentCalendar.get(Calendar.DATE)
                            if (oldYear != nowYear || oldMonth != nowMonth || oldDay != nowDay) {
                                requestDailyShare()
                            }
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        /**
         * Error toasts are skipped for the listed platforms, which here also include SMS; the
         * throwable's message is logged.
         */
        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivityRef.get(), "${ShareUtils.getShareMediaName(platform)} 未分享成功", Toast.LENGTH_SHORT).show()
                Log.d("throw", "throw:" + t.message)
            }
        }

        /**
         * Favourites gets its own cancel wording, every other platform the generic one.
         */
        override fun onCancel(platform: SHARE_MEDIA) {
            if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                Toast.makeText(mActivityRef.get(), "您已经取消收藏", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(mActivityRef.get(), "您已经取消分享", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Stacks bitmap2 under bitmap1, centred horizontally, on a canvas as wide as bitmap1 and as
     * tall as both together; both inputs are recycled, so callers must not use them afterwards.
     */
    private fun mergeBitmaps(bitmap1: Bitmap, bitmap2: Bitmap): Bitmap {
        // 获取原始图像的宽度和高度
        val width1 = bitmap1.width
        val width2 = bitmap2.width
        val height1 = bitmap1.height
        val height2 = bitmap2.height

        // 计算合并后的图像尺寸
        val mergedWidth = width1
        // For example a 1080x1920 screenshot and a 720x200 footer give a 1080x2120 result with the
        // footer drawn at x = 540 - 360 = 180.
        val mergedHeight = height1 + height2

        // 创建一个新的空白位图
        val mergedBitmap = Bitmap.createBitmap(mergedWidth, mergedHeight, Bitmap.Config.ARGB_4444)

        val canvas = android.graphics.Canvas(mergedBitmap)

        // 绘制第一个位图
        canvas.drawBitmap(bitmap1, 0f, 0f, null)

        // 绘制第二个位图居中在底部
        canvas.drawBitmap(bitmap2, (width1 / 2).toFloat() - bitmap2.width.toFloat() / 2, height1.toFloat(), null)

        // 填充缺失的部分为白色
        if (width2 < width1) {
            println("绘制")
            // Each side strip is width1/2 - width2/2 wide, 180 px in the example, and as tall as
            // the footer; the two strips sit left and right of it.
            val whiteBitmap = Bitmap.createBitmap(width1/2-width2/2, height2, Bitmap.Config.ARGB_4444)
            val whiteCanvas = android.graphics.Canvas(whiteBitmap)
            whiteCanvas.drawColor(Color.WHITE)
            canvas.drawBitmap(whiteBitmap, 0f, height1.toFloat(), null)


            val whiteBitmap2 = Bitmap.createBitmap(width1/2-width2/2, height2, Bitmap.Config.ARGB_4444)
            val whiteCanvas2 = android.graphics.Canvas(whiteBitmap2)
            whiteCanvas2.drawColor(Color.WHITE)
            canvas.drawBitmap(whiteBitmap2, (width1 / 2).toFloat() + width2.toFloat() / 2, height1.toFloat(), null)
        }

        canvas.save()
        canvas.restore()

        // 释放原始位图资源
        bitmap1.recycle()
        bitmap2.recycle()

        return mergedBitmap
    }
}
