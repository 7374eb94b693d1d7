/*
 * Shows one forum session's detail screen. It reads a session id from the launching intent and
 * posts a detail request; on success it brings the local favourite record in line with the server,
 * fills the header and builds one topic-list tab per fixed title and per emotion tag. The follow
 * button is rebuilt half a second after each change from that local record: a followed session
 * offers sign-in, any other session offers follow. Sort choices from a popup go to the current
 * tab's fragment. Results from the topic editor and description screen come back through request
 * codes 18 and 19.
 */
package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norvinor.website.R
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.ModeratorAuthorityType
import com.norvinor.website.data.entity.SessionDetailEntity
import com.norvinor.website.data.entity.SessionListEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.MainTabAdapter as BaseFragmentPagerAdapter
import com.norvinor.website.ui.content.FollowDataHelper
import com.norvinor.website.ui.fragment.TopicListFragment
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.ui.widget.CommentMenuPopup
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout
import com.norvinor.website.ui.widget.CustomView.BorderDrawer
import com.norvinor.website.ui.widget.CustomView.BorderTextView
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import com.alibaba.fastjson.JSON
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

/**
 * Screen for a single session, keyed by the integer session id passed in the intent extra that
 * launch writes.
 */
class SessionDetailActivity : BaseActivity() {

    /**
     * Set to this in onCreate; requestSessionRemind posts its dot updates through it and skips
     * them while it is still null.
     */
    private var hostActivity: SessionDetailActivity? = null
    /**
     * Stays 0 until initView reads the intent extra; every request, favourite lookup and tab
     * fragment uses this value.
     */
    private var sessionId: Int = 0
    /**
     * Empty until bindSessionInfo copies the loaded name; the search button and the topic editor
     * fall back to it.
     */
    private var sessionName: String = ""
    /**
     * Null until a detail request returns code 0; bindSessionInfo, setupTabs and the description
     * result all return or skip while it is null.
     */
    private var sessionDetail: SessionDetailEntity? = null
    /**
     * Taken from the loaded detail and set to true after a successful sign-in; it picks the follow
     * button's label and colour and turns sign-in clicks into no-ops.
     */
    private var hasSigned: Boolean = false
    /**
     * Raw comma-separated emotion tags from the detail, handed unchanged to the topic editor.
     */
    private var emotion: String = ""
    /**
     * Used as the type key in each FavoriteDao call, as the fType request parameter and in
     * FollowDataHelper, so local and server follow records share one key.
     */
    private val forumType = 4
    /**
     * Tab position to fragment, filled by setupTabs and read by the pager adapter, the page
     * listener, applySort and the editor result handler.
     */
    private val fragments = SparseArray<Fragment>()
    /**
     * Built on first access; initView reaches it through sortMenu, so the click handler and the
     * sort listener share one popup.
     */
    private val sortPopup by lazy { CommentMenuPopup(this) }

    /**
     * The base-class receiver and splash are set up before initView, and initView runs before
     * initData, so views and sessionId are ready when the first request is sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_detail)
        hostActivity = this
        registerBroadcastReceiver()
        initSplash()
        initView()
        initData()
    }

    /**
     * Reads the session id, then wires every click and scroll handler and applies the skin colour
     * to the sort controls and the post button.
     */
    private fun initView() {
        // Stays hidden until the delayed runnable in refreshFollowButton has chosen between follow
        // and sign-in.
        findViewById<BorderTextView>(R.id.tv_follow).visibility = View.GONE
        val intent = intent
        // A missing extra reads as -1, which shows a toast and finishes the screen before any
        // handler is attached.
        if (intent != null) {
            val id = intent.getIntExtra("session_id", -1)
            if (id == -1) {
                ToastUtils.showToast(currentActivity, "参数有误！")
                finish()
                return
            }
            sessionId = id
        }

        findViewById<ColorPressChangeTextView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<ColorPressChangeTextView>(R.id.btn_search).setOnClickListener {
            val searchIntent = Intent(this@SessionDetailActivity, NewSearchActivity::class.java)
            searchIntent.putExtra("IS_TOPIC_TYPE", true)
            searchIntent.putExtra("SEARCH_TOPIC_ID", sessionId)
            // The loaded name wins; before the detail arrives the search screen gets the possibly
            // empty sessionName.
            searchIntent.putExtra("SEARCH_TOPIC_NAME", sessionDetail?.sessionName ?: sessionName)
            startActivity(searchIntent)
        }

        // Only accounts holding the post-forbidden authority for this session id see the moderator
        // entry, and only they request the remind dot, starting at page 1.
        if (AppPreferences.getModeratorAuthority(sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
            findViewById<ColorPressChangeTextView>(R.id.moderator_info).visibility = View.VISIBLE
            findViewById<ColorPressChangeTextView>(R.id.moderator_info).setOnClickListener {
                HandleTopicListActivity.launch(currentActivity, sessionId)
            }
            requestSessionRemind(1)
        } else {
            findViewById<ColorPressChangeTextView>(R.id.moderator_info).visibility = View.GONE
        }

        // The retry view is shown by a failed load; tapping it sends the detail request again.
        findViewById<View>(R.id.refreshView).setOnClickListener { loadSessionDetail() }
        findViewById<LinearLayout>(R.id.layout_sort).setOnClickListener {
            sortMenu().showAtAnchor(findViewById<LinearLayout>(R.id.layout_sort))
        }
        // The popup reports the chosen display label, which applySort turns back into a sort key.
        sortMenu().setListener { view, sort -> applySort(sort) }

        findViewById<TextView>(R.id.tv_sort).setTextColor(AppPreferences.getSkinColorValue())
        findViewById<ImageView>(R.id.iv_sort).setColorFilter(AppPreferences.getSkinColorValue())

        val borderColor = AppPreferences.getSkinColorValue()
        // Keeps the skin colour's red, green and blue channels but sets alpha to 114 of 255; for
        // example a skin colour of 0xFF3388FF becomes 0x723388FF.
        val transparentColor = Color.argb(114, Color.red(borderColor), Color.green(borderColor), Color.blue(borderColor))
        val dp14 = resources.getDimensionPixelOffset(R.dimen.dp14)
        val dp8 = resources.getDimensionPixelOffset(R.dimen.dp8)
        BorderDrawer.apply(findViewById<TextView>(R.id.postView), borderColor, dp14, transparentColor, dp8, 0, 0)

        // An empty user identifier sends the user to login; otherwise the editor opens with
        // request code 18, which onActivityResult uses to refresh the selected tab.
        findViewById<FrameLayout>(R.id.postLayout).setOnClickListener {
            val userId = AppPreferences.getUserIdentifier()
            if (userId.isEmpty()) {
                startActivity(Intent(this@SessionDetailActivity, LoginActivity::class.java))
            } else {
                startActivityForResult(EditTopicActivity.createIntent(this@SessionDetailActivity, emotion, sessionId, sessionName), 18)
            }
        }

        // The toolbar title appears once the app bar has scrolled at least the info block's
        // height; with a 300 px block, an offset of -300 shows it and -299 hides it.
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            findViewById<TextView>(R.id.tv_title).visibility = if (Math.abs(verticalOffset) >= findViewById<LinearLayout>(R.id.layout_info).height) View.VISIBLE else View.GONE
        })
    }

    /**
     * The splash stays up until the detail request finishes, and the follow button is first drawn
     * from the local favourite record before the server has replied.
     */
    private fun initData() {
        HiddenSplash(true)
        loadSessionDetail()
        refreshFollowButton()
    }

    /**
     * Posts the session id and device identifier; success fills the screen, while a failed call or
     * a non-zero code leaves the retry view showing.
     */
    private fun loadSessionDetail() {
        val request = RequestFactory.postRequest<SessionDetailEntity>("https://service.portal.example/v99/BBS/SessionDetail.aspx", currentActivity)
        request.params("SessionId", sessionId)
        request.params("UserId", AppPreferences.getDeviceIdentifier())
        request.execute(object : ToastCallback<SessionDetailEntity>(currentActivity) {
            // Parses the raw body with fastjson; a missing body yields null, which onSuccess then
            // ignores.
            override fun convertResponse(response: okhttp3.Response?): SessionDetailEntity? {
                val body = response?.body()
                return if (body != null) {
                    JSON.parseObject(body.string(), SessionDetailEntity::class.java)
                } else null
            }

            // Hides the retry view and shows the splash at the start of each attempt, including
            // retries.
            override fun onStart(request: Request<SessionDetailEntity, out Request<Any, Request<*, *>>>?) {
                findViewById<View>(R.id.refreshView).visibility = View.GONE
                HiddenSplash(true)
            }

            // Brings back the retry view so the user can request the detail again.
            override fun onError(response: Response<SessionDetailEntity>?) {
                super.onError(response)
                findViewById<View>(R.id.refreshView).visibility = View.VISIBLE
            }

            override fun onSuccess(response: Response<SessionDetailEntity>?) {
                val detail = response?.body()
                if (detail != null) {
                    // Code 0 means the detail is usable; any other code shows the server message
                    // in a dialog.
                    if (detail.code == 0) {
                        findViewById<View>(R.id.refreshView).visibility = View.GONE
                        sessionDetail = detail
                        // keep the local follow record in line with the server
                        val followed = if (AppPreferences.isDeviceIdentifierInvalid()) false else detail.hasFollow
                        val favorite = FavoriteDao.isFavorite(detail.sessionId, forumType)
                        if (followed && !favorite) {
                            FavoriteDao.addFavorite(detail.sessionId, forumType)
                        } else if (!followed && favorite) {
                            FavoriteDao.removeFavorite(detail.sessionId, forumType)
                        }
                        // hasSigned must be set before bindSessionInfo, because bindSessionInfo
                        // calls refreshFollowButton, which reads it.
                        hasSigned = detail.hasSigned
                        bindSessionInfo()
                        setupTabs()
                    } else {
                        findViewById<View>(R.id.refreshView).visibility = View.VISIBLE
                        // The dialog cannot be cancelled or dismissed from outside, so its only
                        // button closes both the dialog and the screen.
                        val builder = AlertDialogFragment.AlertDialogBuilder(hostActivity)
                        // An empty server message is replaced with a generic load-error text.
                        builder.setMessage(if (TextUtils.isEmpty(detail.message)) "加载版块信息出错" else detail.message)
                        builder.setPositiveButton("知道了", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                                finish()
                            }
                        })
                        builder.setCancelable(false)
                        builder.setOutsideCancelable(false)
                        builder.show(supportFragmentManager)
                    }
                }
            }

            // Runs after both success and error, so the splash never stays up once the request is
            // done.
            override fun onFinish() {
                HiddenSplash(false)
            }
        })
    }

    /**
     * Copies the loaded detail into the header views and click handlers; it does nothing while no
     * detail has loaded.
     */
    private fun bindSessionInfo() {
        val detail = sessionDetail ?: return
        ImageLoader.loadCornerImage(this, detail.sessionIcon, findViewById<ImageView>(R.id.iv_session_icon), R.drawable.ic_empty_picture, 10)
        sessionName = detail.sessionName
        findViewById<TextView>(R.id.tv_session_name).text = detail.sessionName
        findViewById<TextView>(R.id.tv_title).text = detail.sessionName
        // The formatted topic, follow and reply counts fill the format string's three placeholders
        // in that order.
        findViewById<TextView>(R.id.tv_session_des).text = getString(R.string.label_session_count_times, StringUtils.formatCount(detail.topicNum, 10000, true), StringUtils.formatCount(detail.followNum, 10000, true), StringUtils.formatCount(detail.reNum, 10000, true))

        // Up to three moderator avatars are shown. The first loads plain and the second and third
        // get a white 1-unit border; with four or more moderators, only the first three appear.
        if (detail.masters.isEmpty()) {
            findViewById<LinearLayout>(R.id.layout_master).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_master).visibility = View.VISIBLE
            if (detail.masters.size == 1) {
                findViewById<ImageView>(R.id.iv_master_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_master_2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_master_3).visibility = View.GONE
                ImageLoader.loadPlaceholderImage(this, detail.masters[0].avatar, findViewById<ImageView>(R.id.iv_master_1))
            } else if (detail.masters.size == 2) {
                findViewById<ImageView>(R.id.iv_master_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_master_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_master_3).visibility = View.GONE
                ImageLoader.loadPlaceholderImage(this, detail.masters[0].avatar, findViewById<ImageView>(R.id.iv_master_1))
                ImageLoader.loadBorderedImage(this, detail.masters[1].avatar, findViewById<ImageView>(R.id.iv_master_2), R.drawable.bg_white_border_02, 1, Color.WHITE)
            } else if (detail.masters.size >= 3) {
                findViewById<ImageView>(R.id.iv_master_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_master_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_master_3).visibility = View.VISIBLE
                ImageLoader.loadPlaceholderImage(this, detail.masters[0].avatar, findViewById<ImageView>(R.id.iv_master_1))
                ImageLoader.loadBorderedImage(this, detail.masters[1].avatar, findViewById<ImageView>(R.id.iv_master_2), R.drawable.bg_white_border_02, 1, Color.WHITE)
                ImageLoader.loadBorderedImage(this, detail.masters[2].avatar, findViewById<ImageView>(R.id.iv_master_3), R.drawable.bg_white_border_02, 1, Color.WHITE)
            }
        }

        // Only a positive game id shows the game link; 0 or a negative id hides it.
        if (detail.gameId > 0) {
            findViewById<TextView>(R.id.tv_game_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_game_info).setOnClickListener(GameInfoClickListener(detail, this))
        } else {
            findViewById<TextView>(R.id.tv_game_info).visibility = View.GONE
        }
        // Opens the description screen with request code 19, whose result updates
        // sessionDetail.content.
        findViewById<LinearLayout>(R.id.layout_info).setOnClickListener(DescriptionClickListener(detail, this))
        // Redraws the follow button so it reflects the favourite record just synced in onSuccess.
        refreshFollowButton()
    }

    /**
     * Builds the tabs from the two fixed titles plus the session's emotion tags. Each position
     * gets a TopicListFragment created with that title.
     */
    private fun setupTabs() {
        val detail = sessionDetail ?: return
        emotion = detail.emotion
        // Blank entries are dropped, so "x,,y" gives [x, y] and an empty string gives no tags; the
        // pager then has four tabs or two.
        val emotionList = detail.emotion.split(",").filter { it.isNotEmpty() }.toMutableList()
        // fixed tabs first, then the session's own emotion tags
        val tabTitleList = emotionList
        // tabTitleList is the same list object as emotionList, so the fixed titles are inserted at
        // its front.
        tabTitleList.addAll(0, listOf(*tabTitles))
        val titleList = ArrayList<String>()
        for (i in tabTitleList.indices) {
            val title = tabTitleList[i]
            fragments.put(i, TopicListFragment.newInstance(sessionId, title))
            titleList.add(title)
        }
        val adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments, titleList)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        // The limit equals the tab count, so every fragment stays alive and keeps its own sort
        // while the user switches tabs.
        viewPager.offscreenPageLimit = fragments.size()
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // When a page is shown, the sort label changes to that fragment's current sort key,
            // translated by sortLabelOf.
            override fun onPageSelected(position: Int) {
                val fragment = fragments.get(position)
                if (fragment is TopicListFragment) {
                    val sortTextView = findViewById<TextView>(R.id.tv_sort)
                    sortTextView.text = sortLabelOf(fragment.getSort())
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setSelectedTabIndicatorColor(AppPreferences.getSkinColorValue())
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.color_999999), AppPreferences.getSkinColorValue())
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // Bolds the selected tab's text and un-bolds the tab that was left.
        tabLayout.addOnTabSelectedListener(TabBoldListener())
    }

    /**
     * Opens the app detail screen with an AppEntity that carries only the session's game id.
     */
    private class GameInfoClickListener(private val entity: SessionDetailEntity, private val activity: SessionDetailActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(activity, AppDetailXuanTingActivity::class.java)
            val app = AppEntity()
            app.appId = entity.gameId
            intent.putExtra("extra_app", app)
            activity.startActivity(intent)
        }
    }

    /**
     * Passes the whole detail to the description screen under request code 19.
     */
    private class DescriptionClickListener(private val entity: SessionDetailEntity, private val activity: SessionDetailActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            SessionDescriptionActivity.start(activity, entity, 19)
        }
    }

    /**
     * Redraws the follow button after 500 ms from the local favourite record and hasSigned.
     * Callers must update those first; the method reads them again each time it runs.
     */
    private fun refreshFollowButton() {
        // the tag marks the button as busy until it has been rebuilt
        findViewById<BorderTextView>(R.id.tv_follow).tag = true
        findViewById<BorderTextView>(R.id.tv_follow).postDelayed(object : Runnable {
            override fun run() {
                findViewById<BorderTextView>(R.id.tv_follow).visibility = View.VISIBLE
                // A followed session turns the button into sign-in; the label and colour switch to
                // the hint colour once signed.
                if (FavoriteDao.isFavorite(sessionId.toLong(), forumType)) {
                    findViewById<BorderTextView>(R.id.tv_follow).text = if (hasSigned) "已签到" else "立即签到"
                    val color = if (hasSigned) ContextCompat.getColor(this@SessionDetailActivity, R.color.color_text_hint) else AppPreferences.getSkinColorValue()
                    findViewById<BorderTextView>(R.id.tv_follow).setBorderStateColors(Color.TRANSPARENT, color, color)
                    findViewById<BorderTextView>(R.id.tv_follow).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Clicks after a successful sign-in are ignored, so no second sign-in
                            // request is sent.
                            if (hasSigned) return
                            // The tag is the same busy marker that refreshFollowButton sets, so
                            // clicks are dropped while the button is being rebuilt.
                            if (view.tag == null) {
                                view.tag = true
                                signIn()
                                view.tag = null
                            }
                        }
                    })
                } else {
                    // Unfollowed sessions show the follow action in the skin colour, and a click
                    // starts the follow toggle.
                    findViewById<BorderTextView>(R.id.tv_follow).text = "+ 关注"
                    val color = AppPreferences.getSkinColorValue()
                    findViewById<BorderTextView>(R.id.tv_follow).setBorderStateColors(Color.TRANSPARENT, color, color)
                    findViewById<BorderTextView>(R.id.tv_follow).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (view.tag == null) {
                                view.tag = true
                                toggleFollowSession()
                                view.tag = null
                            }
                        }
                    })
                }
                findViewById<BorderTextView>(R.id.tv_follow).tag = null
            }
        }, 500L)
    }

    /**
     * Posts AddFollow or CancelFollow depending on the local record. A missing or empty device
     * identifier goes to login without sending anything.
     */
    private fun toggleFollowSession() {
        val userId = AppPreferences.getDeviceIdentifier()
        if (userId == null || userId.isEmpty()) {
            startActivity(Intent(this@SessionDetailActivity, LoginActivity::class.java))
            return
        }
        DialogUtils.showNonCancelableLoading(this)
        // Captured before the request, so the action sent and the handling of the reply both refer
        // to the state the user saw.
        val wasFavorite = FavoriteDao.isFavorite(sessionId.toLong(), forumType)
        val request = RequestFactory.postRequest<BaseEntity>("https://service.portal.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", if (wasFavorite) "CancelFollow" else "AddFollow")
        request.params("UserId", userId)
        request.params("AppId", sessionId)
        request.params("fType", forumType)
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun convertResponse(response: okhttp3.Response): BaseEntity {
                val entity = BaseEntity()
                // A missing body throws here, before parseResult is reached.
                val body = response.body() ?: throw NullPointerException()
                entity.parseResult(body.string())
                return entity
            }

            override fun onSuccess(response: Response<BaseEntity>) {
                val entity = response.body()
                // Code 0 updates the local record in the background and redraws in its callback.
                // Code 1 hands off to updateFollowState, passing 1 if the session was followed and
                // 0 if not. Any other code shows the server message and redraws.
                when (entity.code) {
                    0 -> {
                        if (wasFavorite) {
                            FavoriteDao.removeFavoriteAsync(sessionId.toLong(), forumType, object : FavoriteDao.FavoriteCallback {
                                override fun onComplete(type: Int, id: Long) {
                                    refreshFollowButton()
                                }
                            })
                            ToastUtils.showToastRes(currentActivity, R.string.toast_follow_cancel)
                        } else {
                            FavoriteDao.addFavoriteAsync(sessionId.toLong(), forumType, object : FavoriteDao.FavoriteCallback {
                                override fun onComplete(type: Int, id: Long) {
                                    refreshFollowButton()
                                }
                            })
                            ToastUtils.showToastRes(currentActivity, R.string.toast_follow_add)
                        }
                    }
                    1 -> updateFollowState(if (wasFavorite) 1 else 0)
                    else -> {
                        ToastUtils.showToast(currentActivity, entity.message)
                        refreshFollowButton()
                    }
                }
            }

            // Dismisses the non-cancelable loading dialog on every outcome.
            override fun onFinish() {
                super.onFinish()
                DialogUtils.dismissLoading(this@SessionDetailActivity)
            }
        })
    }

    /**
     * Posts a SignSession action for this session behind a loading dialog; only code 0 marks the
     * session as signed.
     */
    private fun signIn() {
        DialogUtils.showLoadingTextDialog(currentActivity, "正在签到……", false)
        val request = RequestFactory.postRequest<BaseJsonEntity>("https://service.portal.example/v99/Method/Post.aspx", currentActivity)
        request.params("UserId", AppPreferences.getDeviceIdentifier())
        request.params("Act", "SignSession")
        request.params("SessionId", sessionId)
        request.execute(object : JsonCallback<BaseJsonEntity>(currentActivity, BaseJsonEntity::class.java) {
            override fun onSuccess(response: Response<BaseJsonEntity>?) {
                val entity = response?.body()
                // On code 0, hasSigned is set before the redraw so the button shows the signed
                // label and colour.
                if (entity != null && entity.code == 0) {
                    hasSigned = true
                    refreshFollowButton()
                    ToastUtils.showStyledToast(currentActivity, entity.message ?: "完成签到")
                    DialogUtils.dismissLoading(currentActivity)
                } else {
                    // A null body or a non-zero code goes through onError, so the failure toast
                    // and the dialog dismissal happen in one place.
                    onError(response)
                }
            }

            override fun onError(response: Response<BaseJsonEntity>?) {
                // Shows the server message when a body is present, otherwise a fallback text.
                ToastUtils.showStyledToast(currentActivity, response?.body()?.message ?: "签到失败")
                DialogUtils.dismissLoading(currentActivity)
            }
        })
    }

    /**
     * fType 0 reports a new follow and any other value reports a cancelled one; the toast and
     * redraw wait until FollowDataHelper calls back.
     */
    private fun updateFollowState(fType: Int) {
        FollowDataHelper.fetchFollowData(forumType, fType, sessionId.toLong(), currentActivity, object : FollowDataHelper.FollowDataCallback {
            override fun onFollowDataLoaded(id: Int, contentType: Int, itemId: Long) {
                if (fType == 0) {
                    ToastUtils.showToastRes(currentActivity, R.string.toast_follow_add)
                } else {
                    ToastUtils.showToastRes(currentActivity, R.string.toast_follow_cancel)
                }
                refreshFollowButton()
            }
        })
    }

    /**
     * Always returns the one lazily built popup.
     */
    private fun sortMenu(): CommentMenuPopup {
        return sortPopup
    }

    /**
     * Shows the chosen label, then sets the matching key on the current page's fragment; pages
     * that are not TopicListFragment are left as they are.
     */
    private fun applySort(sort: String) {
        findViewById<TextView>(R.id.tv_sort).text = sort
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        val fragment = fragments.get(viewPager.currentItem)
        if (fragment is TopicListFragment) {
            fragment.setSort(sortKeyOf(sort))
        }
    }

    /**
     * Maps the keys Reply, Comment and Hot to their labels; any other key, such as New, gets the
     * publish-time label.
     */
    private fun sortLabelOf(sort: String): String {
        return when (sort) {
            "Reply" -> "回复时间"
            "Comment" -> "评论数量"
            "Hot" -> "点击数量"
            else -> "发表时间"
        }
    }

    /**
     * Reverses sortLabelOf, so the label for "Hot" maps back to "Hot". Any label it does not know,
     * including the publish-time one, becomes "New".
     */
    private fun sortKeyOf(label: String): String {
        return when (label) {
            "回复时间" -> "Reply"
            "评论数量" -> "Comment"
            "点击数量" -> "Hot"
            else -> "New"
        }
    }

    /**
     * Results other than RESULT_OK are ignored for both request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A new post from the editor refreshes the selected tab. If no fragment sits at that
            // position, or it is another type, the exception is printed and nothing changes.
            18 -> {
                try {
                    val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
                    val fragment = fragments.get(tabLayout.selectedTabPosition) as TopicListFragment
                    fragment.refreshNewTopics()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The edited description replaces the cached content; a missing extra stores an empty
            // string, and nothing is stored if the detail never loaded.
            19 -> {
                val description = if (data != null) data.getStringExtra("content") else null
                val detail = sessionDetail
                if (detail != null) {
                    detail.content = description ?: ""
                }
            }
        }
    }

    /**
     * Each return to the screen redraws the follow button and, for moderators, fetches the remind
     * dot again.
     */
    override fun onResume() {
        super.onResume()
        refreshFollowButton()
        if (AppPreferences.getModeratorAuthority(sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
            requestSessionRemind(1)
        }
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP from launch, an existing instance receives the new intent
     * here; the same session id keeps the current screen as it is.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A different session replaces this screen so all of its state is built for the new id.
        if (intent != null && intent.getIntExtra("session_id", -1) != sessionId) {
            finish()
            startActivity(intent)
        }
    }

    /**
     * Fetches one page of the user's session list and shows or hides the dot by this session's
     * isSigned flag. If the session is not on that page, the dot is left as it is.
     */
    fun requestSessionRemind(pageIndex: Int) {
        val userId = AppPreferences.getUserIdentifier()
        val request = RequestFactory.postRequest<SessionListEntity>("https://service.portal.example/v99/BBS/SessionList.aspx", this)
        request.params("Page", pageIndex)
        request.params("UserId", userId)
        request.execute(object : ToastCallback<SessionListEntity>(this) {
            // Same fastjson parsing as the detail request; a missing body gives null and onSuccess
            // skips it.
            override fun convertResponse(response: okhttp3.Response?): SessionListEntity? {
                val body = response?.body()
                return if (body != null) {
                    JSON.parseObject(body.string(), SessionListEntity::class.java)
                } else null
            }

            override fun onSuccess(response: Response<SessionListEntity>?) {
                val entity = response?.body()
                if (entity != null && entity.code == 0) {
                    for (data in entity.data) {
                        if (data.sessionId == sessionId) {
                            if (data.isSigned) {
                                // View changes go through the UI thread of the stored host; they
                                // are skipped while hostActivity is null.
                                if (hostActivity != null) {
                                    hostActivity!!.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            findViewById<View>(R.id.point).visibility = View.VISIBLE
                                        }
                                    })
                                }
                            } else if (hostActivity != null) {
                                hostActivity!!.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        findViewById<View>(R.id.point).visibility = View.GONE
                                    }
                                })
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Uses fake bold on the paint so the selected tab's text looks bold without changing its
     * typeface.
     */
    class TabBoldListener : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.tabView?.textView?.paint?.isFakeBoldText = false
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {}

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.tabView?.textView?.paint?.isFakeBoldText = true
        }
    }

    /**
     * The two fixed titles always come first in every session's tab list, ahead of the emotion
     * tags.
     */
    companion object {
        private val tabTitles = arrayOf("全部", "精华")

        /**
         * CLEAR_TOP plus SINGLE_TOP reuse an instance already on the stack, which then gets
         * onNewIntent instead of a second copy.
         */
        fun launch(context: Context, sessionId: Int) {
            val intent = Intent(context, SessionDetailActivity::class.java).apply {
                putExtra("session_id", sessionId)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity(context: Context, sessionId: Int) {
            launch(context, sessionId)
        }
    }
}
