/*
 * Shows the detail page for one emulator game, identified by an integer id passed in the launch
 * intent. onCreate sets up the views and listeners, reads the id and posts a detail request; a
 * successful reply goes through bindGame, which fills the header, tags and screenshots, builds the
 * three tabs and starts a once-per-second loop that redraws the download button. gameEntity is the
 * shared state that almost every later action reads, so favorites, comments and downloads do
 * nothing useful until the first load succeeds. The refresh loop runs on stateHolder messages;
 * onPause stops it and onResume restarts it.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.jzvd.Jzvd

import com.norvinor.core.widget.EllipsizeTextView
import com.norvinor.website.R
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.data.entity.NewBaseEntity
import com.norvinor.website.data.entity.ScreenshotEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.adapter.MainTabAdapter as BaseFragmentPagerAdapter
import com.norvinor.website.ui.adapter.EmuGameScreenshotAdapter
import com.norvinor.website.ui.content.FollowDataHelper
import com.norvinor.website.ui.fragment.CommentListOfAppDetailFragment
import com.norvinor.website.ui.fragment.EmuGameAdListFragment
import com.norvinor.website.ui.fragment.EmuGameDetailFragment
import com.norvinor.website.ui.fragment.PhotoPagerPreviewerDialogFragment
import com.norvinor.website.ui.fragment.PostCommentDialogFragment
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout
import com.norvinor.website.ui.widget.CustomView.BorderTextView
import com.norvinor.website.ui.widget.CustomView.DownloadButton
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.ui.widget.player.SmallPlayer
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.DownloadButtonHelper
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.TagLayoutHelper
import com.norvinor.website.util.ui.ViewHelper2
import com.norvinor.website.util.ui.activity.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.request.base.Request

import java.util.ArrayList
import java.util.Locale

import okhttp3.Response

class EmuGameDetailActivity : BaseActivity() {

    /**
     * The message code (what) that drives the repeating download-button refresh in handleMessage.
     */
    private val refreshMessageId: Int = 1
    /**
     * Marks a missing id: getIntExtra returns this default when the launch intent has no id, and
     * loadGameId then closes the page.
     */
    private val noGameId = -1
    private var gameId = noGameId
    /**
     * Null until the first successful detail response; reloads replace it with the newer entity.
     */
    private var gameEntity: EmuGameEntity? = null

    private val screenshotAdapter: EmuGameScreenshotAdapter by lazy {
        EmuGameScreenshotAdapter(this, null)
    }
    private val detailFragment: EmuGameDetailFragment by lazy {
        EmuGameDetailFragment()
    }
    /**
     * Created on first access, which happens in setupTabs after bindGame has set gameEntity, so
     * the fragment starts with the loaded game. Later reloads pass the new entity through
     * bindEmuGame instead.
     */
    private val commentFragment: CommentListOfAppDetailFragment by lazy {
        CommentListOfAppDetailFragment.newInstanceForEmuGame(gameEntity)
    }
    /**
     * The three ids are read once, when setupTabs first touches this property; reloads do not
     * rebuild the fragment with new values.
     */
    private val adListFragment: EmuGameAdListFragment by lazy {
        EmuGameAdListFragment.newInstance(gameEntity?.id ?: 0, gameEntity?.categoryId ?: 0, gameEntity?.emuType ?: 0)
    }
    private val pagerAdapter: BaseFragmentPagerAdapter by lazy {
        BaseFragmentPagerAdapter(supportFragmentManager)
    }

    /**
     * Stays null until the first setupTabs call. setupTabs uses that null state to tell the first
     * bind apart from a reload.
     */
    private var tabFragments: SparseArray<Fragment>? = null

    /**
     * Opens the comment dialog, but only when a user identifier is stored and DownloadManager2 has
     * a record for this game. Otherwise it shows a toast, and in the no-user case it also opens
     * the login screen. Once a comment is posted, the result listener reloads the comment tab.
     */
    private fun showCommentDialog() {
        val user = AppPreferences.getUserIdentifier()
        if (user.isEmpty()) {
            ToastUtils.showToastRes(currentActivity, R.string.views_login_tip)
            gotoLogin()
            return
        }
        val down = DownloadManager2.getDownload(gameId, -666)
        if (down == null) {
            ToastUtils.showToastRes(currentActivity, R.string.views_download_tip)
            return
        }
        this.gameEntity?.let {
            val fragment = PostCommentDialogFragment.newInstance(it)
            if (fragment.isAdded) {
                fragment.dismiss()
            } else {
                fragment.show(supportFragmentManager, "")
                fragment.setOnResultListener(object : PostCommentDialogFragment.OnResultListener {
                    override fun onResult(intent: Intent?) {
                        this@EmuGameDetailActivity.commentFragment.refreshComments()
                    }
                })
            }
            // Hides the keyboard 300 ms after the dialog closes. Posting it on a view delays the
            // call until the dismissal has finished.
            fragment.setDismissListener(DialogInterface.OnDismissListener {
                val view = findViewById<EllipsizeTextView>(R.id.tvTitle)
                view.postDelayed({
                    ToastUtils.hideKeyboardIfShown(currentActivity)
                }, 300)
            })

        }
    }

    private fun gotoLogin() {
        startActivity(Intent(currentActivity, LoginActivity::class.java))
    }

    /**
     * Without an id the page closes at once and no request is sent. Otherwise the detail request
     * starts.
     */
    private fun loadGameId() {
        gameId = intent.getIntExtra(EXTRA_GAME_ID, noGameId)
        if (gameId == noGameId) {
            ToastUtils.showToast(currentActivity, "id有误！")
            finish()
            return
        }
        requestDetail()
    }

    /**
     * Colors the tabs with the skin color and wires the tab strip to the pager. With three pages,
     * an offscreen limit of 3 keeps every fragment alive when the user switches tabs.
     */
    private fun initTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setSelectedTabIndicatorColor(AppPreferences.getSkinColorValue())
        val normalColor = ContextCompat.getColor(currentActivity, R.color.body_text_2)
        val skinColor = AppPreferences.getSkinColorValue()
        tabLayout.setTabTextColors(normalColor, skinColor)
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        tabLayout.addOnTabSelectedListener(TabColorListener(skinColor, normalColor))
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The bottom bar depends on the tab. Details shows the download button, scrolls to the
            // top and expands the header. Comments shows the comment button and collapses the
            // header. Any other page hides both buttons and collapses the header.
            override fun onPageSelected(position: Int) {
                when(position) {
                    0 -> {
                        findViewById<DownloadButton>(R.id.downloadBtn).visibility = View.VISIBLE
                        findViewById<DownloadButton>(R.id.commentBtn).visibility = View.GONE
                        detailFragment.scrollToTop()
                        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
                    }
                    1 -> {
                        findViewById<DownloadButton>(R.id.downloadBtn).visibility = View.GONE
                        findViewById<DownloadButton>(R.id.commentBtn).visibility = View.VISIBLE
                        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
                    }
                    else ->{
                        findViewById<DownloadButton>(R.id.downloadBtn).visibility = View.GONE
                        findViewById<DownloadButton>(R.id.commentBtn).visibility = View.GONE
                        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
                    }
                }
            }
        })
    }

    /**
     * Makes the selected tab's label bold and resets it on unselect. For a tab with a custom view,
     * such as the comment tab built in setupTabs, it also recolors the name and the count border
     * with the given colors.
     */
    private inner class TabColorListener(private val selectedColor: Int, private val unselectedColor: Int) : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.getTabView()?.textView?.paint?.isFakeBoldText = false
            tab?.getCustomView()?.let {
                it.findViewById<TextView>(R.id.tvName).paint.isFakeBoldText = false
                it.findViewById<TextView>(R.id.tvName).setTextColor(unselectedColor)
                it.findViewById<BorderTextView>(R.id.tvCount).setBorderStateColors(unselectedColor, unselectedColor, unselectedColor)
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.getTabView()?.textView?.paint?.isFakeBoldText = true
            tab?.getCustomView()?.let {
                it.findViewById<TextView>(R.id.tvName).paint.isFakeBoldText = true
                it.findViewById<TextView>(R.id.tvName).setTextColor(selectedColor)
                it.findViewById<BorderTextView>(R.id.tvCount).setBorderStateColors(selectedColor, selectedColor, selectedColor)
            }
        }

    }

    /**
     * Redraws the download button from the current download record; handleMessage calls it every
     * second. It returns early after the activity starts finishing or is destroyed, or before any
     * game has loaded.
     */
    private fun refreshDownloadButton() {
        if (isFinishing || isDestroyed) {
            return
        }
        val appEntity = gameEntity ?: return
        var linkPwd = ""
        if (!appEntity.fileLink.isBlank()) {
            if (!appEntity.fileLink.toLowerCase(Locale.CHINESE).contains("#")) {
                if (!appEntity.fileLink.toLowerCase(Locale.CHINESE).contains("http")) {
                    linkPwd = appEntity.fileLink
                }
            }
        }
        // Any such link turns the button gray with fixed text and skips all download-state
        // handling below.
        if (!linkPwd.isBlank()) {
            findViewById<DownloadButton>(R.id.downloadBtn).setCurrentText("下载")
            findViewById<DownloadButton>(R.id.downloadBtn).setmBackgroundColor(Color.GRAY)
            return
        }
        val downloadEntity = DownloadManager2.getDownload(appEntity.id, -666)
        if (downloadEntity != null) {
            // For status 2 the text comes from AppDownloadHelper. When that text equals the unzip
            // label, the button shows unzip progress as zipSize percent of the unzip size, for
            // example 50 of 200 gives 25.0. Any other text sets state 3 with that text.
            if (downloadEntity.status == 2) {
                val buttonText = AppDownloadHelper.getEmuStatusText(currentActivity, appEntity)
                if (buttonText == resources.getString(R.string.download_unzip)) {
                    findViewById<DownloadButton>(R.id.downloadBtn).state = 1
                    var progress = 0.0f

                    try {
                        // An exception here is only printed, and progress stays 0.
                        progress = downloadEntity.zipSize * 100.0f / downloadEntity.getmUnzipSize()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    findViewById<DownloadButton>(R.id.downloadBtn).setProgressText(buttonText, progress)
                } else {
                    findViewById<DownloadButton>(R.id.downloadBtn).state = 3
                    findViewById<DownloadButton>(R.id.downloadBtn).setCurrentText(buttonText)
                }
            } else {
                val downloadSize = downloadEntity.downloadSize
                when (downloadEntity.status) {
                    0 -> {
                        findViewById<DownloadButton>(R.id.downloadBtn).state = 1
                        // Status 0 shows download progress as 100 * downloadSize / size, for
                        // example 300 of 1000 gives 30. coerceAtLeast(1) raises a zero size to 1
                        // so the division cannot fail.
                        findViewById<DownloadButton>(R.id.downloadBtn).setProgressText("", 100 * downloadSize / downloadEntity.size.coerceAtLeast(1))
                    }
                    1 -> {
                        findViewById<DownloadButton>(R.id.downloadBtn).state = 2
                        findViewById<DownloadButton>(R.id.downloadBtn).setCurrentText(AppDownloadHelper.getEmuStatusText(currentActivity, appEntity))
                    }
                    else -> {
                        findViewById<DownloadButton>(R.id.downloadBtn).state = 0
                        findViewById<DownloadButton>(R.id.downloadBtn).setCurrentText(AppDownloadHelper.getEmuStatusText(currentActivity, appEntity))
                    }
                }
            }
        } else {
            // With no download record the button starts in state 0 with the helper's status text.
            findViewById<DownloadButton>(R.id.downloadBtn).state = 0
            findViewById<DownloadButton>(R.id.downloadBtn).setCurrentText(AppDownloadHelper.getEmuStatusText(currentActivity, appEntity))
        }
    }

    /**
     * Sets the favorite button's selected flag from the local FavoriteDao lookup for this game,
     * using category 6.
     */
    private fun refreshFavoriteState() {
        val favorite = gameEntity?.let {
            FavoriteDao.isFavorite(it.longId, 6)
        }
        findViewById<TextView>(R.id.ib_fav).isSelected = !favorite!!
    }

    /**
     * Fetches the game detail for gameId. The first load, a pull-to-refresh and the error-page
     * retry all use it.
     */
    private fun requestDetail() {
        val request = RequestFactory.postRequest<NewBaseEntity<EmuGameEntity>>("https://service.market.example/v99/App/EmuGameDetail.aspx", currentActivity)
        request.params("Id", gameId)
        request.execute(object: JsonCallback<NewBaseEntity<EmuGameEntity>>(currentActivity) {
            override fun onSuccess(p0: com.lzy.okgo.model.Response<NewBaseEntity<EmuGameEntity>>?) {
                val result = p0?.body() ?: return
                // Binding needs both code 0 and a non-null payload. Anything else shows the server
                // message and switches to the error page.
                if (result.code == 0 && result.data != null) {
                    bindGame(result.data!!)
                    findViewById<PageStateLayout>(R.id.pageStateLayout).showContent()
                } else {
                    ToastUtils.showToast(currentActivity, result.message)
                    findViewById<PageStateLayout>(R.id.pageStateLayout).showError()
                }
            }

            override fun onError(p0: com.lzy.okgo.model.Response<NewBaseEntity<EmuGameEntity>>) {
                super.onError(p0)
                findViewById<PageStateLayout>(R.id.pageStateLayout).showError()
            }

            // The spinner stops whether the request succeeded or failed.
            override fun onFinish() {
                super.onFinish()
                val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                refreshLayout.isRefreshing = false
            }
        })
    }


    /**
     * Fills the pager with the fixed details, comments and similar-games tabs, binds the entity
     * into them, and gives the comments tab a custom view with a count badge. On a reload the same
     * fragment instances are reused, so the SparseArray is cleared and refilled in the same order.
     */
    private fun setupTabs(entity: EmuGameEntity) {
        val tabs = arrayOf(
            "详情",
            "评论",
            "同类推荐"
        ).toList()
        val tabList = ArrayList<String>(tabs)
        var tabFragmentsIsNull = false
        if (tabFragments == null) {
            tabFragments = SparseArray()
            tabFragmentsIsNull = true
        }
        val size = tabFragments!!
        // Clearing first stops a reload from keeping entries from an earlier bind.
        size.clear()
        size.put(0, detailFragment)
        size.put(1, commentFragment)
        size.put(2, adListFragment)
        pagerAdapter.setFragments(tabFragments, tabList)
        detailFragment.bindDetail(entity)
        // 评论页首次创建时已带入游戏数据，仅在重新加载时更新
        if (!tabFragmentsIsNull) {
            commentFragment.bindEmuGame(entity)
        }
        adListFragment.loadOtherGames()
        val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)
        if (tab != null) {
            val tabView = layoutInflater.inflate(R.layout.simple_tab_custom_view, null)
            val tvName = tabView.findViewById<TextView>(R.id.tvName)
            tvName.text = tabList[1]
            tvName.textSize = 14f
            val tvCount = tabView.findViewById<BorderTextView>(R.id.tvCount)
            // The badge stops at 999: a count of 1500 shows "999", and a count of zero or less
            // hides the badge.
            tvCount.text = if (entity.commentCount > 999) "999" else entity.commentCount.toString()
            tvCount.visibility = if (entity.commentCount <= 0) View.GONE else View.VISIBLE
            tab.setCustomView(tabView)
        }

    }

    /**
     * Handles clicks on the download button. It asks DownloadButtonHelper to prepare the emulator
     * for this game's emuType, and the download starts only when that reports success. A failure
     * does nothing.
     */
    private inner class EmulatorLaunchListener(private val gameEntity: EmuGameEntity) : View.OnClickListener {

        override fun onClick(v: View) {
           onLaunchPrepared()
        }

        private fun onLaunchPrepared() {
            DownloadButtonHelper.launchEmulator(gameEntity.emuType, gameEntity.simulator, currentActivity, LaunchCallback())
        }

        private inner class LaunchCallback : EmulatorUtil.InstallCallback {
            override fun onSuccess() {
                performDownload()
            }

            override fun onFailure() {
            }
        }

        private fun performDownload() {
            DownloadButtonHelper.startEmuDownload(gameEntity, currentActivity)
        }
    }


    /**
     * Stores the entity and fills every header view from it. It then rebuilds the screenshot list
     * and tabs and starts the download-button refresh loop. Each successful detail response calls
     * it again, so it must be safe to run more than once.
     */
    private fun bindGame(entity: EmuGameEntity) {
        gameEntity = entity
        refreshFavoriteState()
        findViewById<ImageView>(R.id.ivCheat).visibility = if (entity.hasCheat) View.VISIBLE else View.GONE
        // 设置游戏图标
        ImageLoader.loadCornerImage(currentActivity, entity.icon, findViewById<ImageView>(R.id.ivIcon), R.drawable.no_default_image, 10)
        // 设置顶部小图标
        ImageLoader.loadCornerImage(currentActivity, entity.icon, findViewById<ImageView>(R.id.ivTitleBarIcon), R.drawable.no_default_image, 5)

        // 设置标题
        var fullTitle = entity.gameName
        // A blank edition leaves the bare name; otherwise the edition is joined with a dash, for
        // example "Name-EU".
        if (!entity.edition.isBlank()) {
            fullTitle += "-" + entity.edition
        }
        findViewById<EllipsizeTextView>(R.id.tvTitle).text = fullTitle
        findViewById<TextView>(R.id.tvTitleBarTitle).text = fullTitle

        // 设置评分和描述
        findViewById<TextView>(R.id.tvScore).text = entity.scoreText
        // 格式: 分类 · 文件大小
        val desc = entity.category  + " · " + DensityUtils.formatFileSize(entity.fileSize)
        findViewById<TextView>(R.id.tvDes).text = desc

        // 设置标签
        val tagList: MutableList<CharSequence> = ArrayList<CharSequence>()
        // 添加模拟器名称作为标签
        val emuName = EmulatorUtil.instance.getEmuName(entity.emuType)
        // The emulator name, when known, is always the first tag. The "|"-separated tags follow,
        // and empty pieces are dropped, so "a||b" adds just "a" and "b".
        if (emuName != null) {
            tagList.add(0, emuName)
        }
        // 添加原有的标签
        if (entity.tag != null) {
            for (name in entity.tag!!.split("|")) {
                if (name.isNotEmpty()) {
                    tagList.add(name)
                }
            }
        }
        TagLayoutHelper.addTags(findViewById(R.id.ll_style), tagList, 0)
        // A video entry of type 1 is added first when the game has a video. One type-0 entry per
        // "|"-separated screenshot URL follows. The click handler relies on videos coming before
        // photos when it converts positions.
        val items: MutableList<ScreenshotEntity> = ArrayList()
        if (entity.video.isNotEmpty()) {
            val videoEntity = ScreenshotEntity()
            videoEntity.type = 1
            videoEntity.emuGameEntity = entity
            items.add(videoEntity)
        }
        if (entity.screenshot.isNotEmpty()) {
            val itemArray = entity.screenshot.split("\\|".toRegex()).toTypedArray()
            for (item in itemArray) {
                val photo = ScreenshotEntity()
                photo.type = 0
                photo.url = item
                items.add(photo)
            }
        }
        screenshotAdapter.setNewData(items)
        // Replaced on each bind so the listener holds the latest entity.
        findViewById<DownloadButton>(R.id.downloadBtn).setOnClickListener(EmulatorLaunchListener(entity))

        // 设置Tabs
        setupTabs(entity)
        // 发送更新下载状态的消息
        stateHolder.sendEmptyMessage(refreshMessageId)
    }

    /**
     * Second path for follow and unfollow, used when the Post.aspx call in toggleFollow answers
     * with code 1. It throws if no game has been loaded. On callback it shows a toast that depends
     * on the action value and refreshes the favorite button.
     */
    private fun submitFollow(fType: Int) {
        val gameEntity = gameEntity ?: throw NullPointerException("entity")
        FollowDataHelper.fetchFollowData(6, fType, gameEntity.longId, currentActivity, object: FollowDataHelper.FollowDataCallback{
            override fun onFollowDataLoaded(unUse: Int, action: Int, appId: Long) {
                if (action == 0) {
                    ToastUtils.showToastRes(currentActivity, R.string.attention_success)
                } else {
                    ToastUtils.showToastRes(currentActivity, R.string.cancel_attention)
                }
                refreshFavoriteState()
            }

        })
    }

    private fun initView() {
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { onBackPressed() }
        // The local favorite state picks the direction: a game already in FavoriteDao sends type 1
        // (CancelFollow), any other sends type 0 (AddFollow). Clicking before the first load
        // throws.
        findViewById<TextView>(R.id.ib_fav).setOnClickListener {
            val gameEntity = gameEntity ?: throw NullPointerException("game_entity")
            val isFavorite = FavoriteDao.isFavorite(gameEntity.longId, 6)
            if (isFavorite) {
                toggleFollow(gameEntity.id.toString() ?: "null", 1)
            } else {
                toggleFollow(gameEntity.id.toString() ?: "null", 0)
            }
        }
        ViewHelper2.setStatusBarHeight(findViewById(R.id.statusBar1))
        ViewHelper2.setStatusBarHeight(findViewById(R.id.statusBar2))
        findViewById<PageStateLayout>(R.id.pageStateLayout).setOnPageErrorClickListener {
            requestDetail()
        }
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setColorSchemeColors(Color.WHITE)
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        refreshLayout.setOnRefreshListener { requestDetail() }
        // Pull-to-refresh works only while the header is fully expanded (offset 0). The title bar
        // fades in as the header collapses. With a 240 px toolbar, an offset of -120 gives alpha
        // 0.5, and -300 gives 1.25, which is clamped to 1.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val layout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            layout.isEnabled = verticalOffset == 0
            val totalScrollRange = Math.abs(verticalOffset).toFloat()
            val toolbarHeight =  findViewById<Toolbar>(R.id.toolbar).height.toFloat()
            var alpha = totalScrollRange/ toolbarHeight
            if (alpha >= 1) {
                alpha = 1f
            }
            findViewById<LinearLayout>(R.id.layoutTitleBar).alpha = alpha
        })
        val screenshotView = findViewById<RecyclerView>(R.id.rvScreenshot)
        screenshotView.isNestedScrollingEnabled = false
        val lm = LinearLayoutManager(currentActivity, LinearLayoutManager.HORIZONTAL, false)
        screenshotView.layoutManager = lm
        val decoration = DividerLine.Builder(currentActivity)
        decoration.setColor(Color.TRANSPARENT)
        decoration.setDrawMode(DividerLine.LineDrawMode.HORIZONTAL)
        decoration.setDividerSize(10f)
        screenshotView.addItemDecoration(decoration.build())
        // Turns pull-to-refresh off while the horizontal screenshot list is scrolling and back on
        // when it stops.
        screenshotView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val refreshLayout1 = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                refreshLayout1.isEnabled = newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })
        screenshotAdapter.bindToRecyclerView(findViewById(R.id.rvScreenshot))
        // Clicks on the video entry are ignored. A photo's adapter position is reduced by the
        // number of video entries to give its index among photos only. With [video, shot1, shot2],
        // a click at position 2 opens the previewer at index 1, shot2.
        screenshotAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener{ adapter, view, position ->
            val image = screenshotAdapter.getItem(position)
            if (image == null) {
                return@OnItemClickListener
            }
            if (image.type == 1) {
                return@OnItemClickListener
            }
            var offset = 0
            val preViews = ArrayList<String>()
            for (preView in screenshotAdapter.data) {
                if (preView.type == 0) {
                    preViews.add(preView.url)
                } else if (preView.type == 1) {
                    offset++
                }
            }
            val previewerDialogFragment = PhotoPagerPreviewerDialogFragment.newInstance(preViews, position - offset, "/DCIM/appStore/game/")
            previewerDialogFragment.show(currentActivity)

        }
        findViewById<DownloadButton>(R.id.commentBtn).setOnClickListener {
            showCommentDialog()
        }
        initTabs()
    }


    /**
     * Sends AddFollow when type is 0 and CancelFollow for any other value. It sends nothing if the
     * login check returns true. On code 0 it brings the local FavoriteDao record in line with the
     * new state, unless it already matches. Code 1 hands off to submitFollow, and any other code
     * shows the server message.
     */
    private fun toggleFollow(id: String, type: Int) {
        if (ToastUtils.checkLoginAndNavigate(this, true)) {
            return
        }
        val request = RequestFactory.postRequest<BaseEntity>("https://service.market.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", if (type == 0) "AddFollow" else "CancelFollow")
        request.params("UserId", AppPreferences.getUserIdentifier())
        request.params("AppId", id)
        request.params("fType", 6)
        request.execute(object :ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(p: com.lzy.okgo.model.Response<BaseEntity>?) {
                if (p == null) throw NullPointerException("response")
                val entity = p.body() ?: throw NullPointerException("response")
                if (entity.code == 0) {
                    if (type == 0) {
                        val gameEntity = gameEntity ?: throw NullPointerException("gameEntity")
                        // The record is added only when it is missing, so repeated success replies
                        // do not insert a duplicate.
                        if (!FavoriteDao.isFavorite(gameEntity.longId, 6)) {
                            val gameEntity2 = this@EmuGameDetailActivity.gameEntity ?: throw NullPointerException("gameEntity")
                            FavoriteDao.addFavoriteAsync(gameEntity2.longId, 6, object: FavoriteDao.FavoriteCallback {
                                override fun onComplete(fType: Int, appId: Long) {
                                    refreshFavoriteState()
                                }

                            })
                        }
                        ToastUtils.showToastRes(currentActivity, R.string.attention_success)
                    } else {
                        val gameEntity = gameEntity ?: throw NullPointerException("gameEntity")
                        if (FavoriteDao.isFavorite(gameEntity.longId, 6)) {
                            val gameEntity2 = this@EmuGameDetailActivity.gameEntity ?: throw NullPointerException("gameEntity")
                            FavoriteDao.removeFavoriteAsync(gameEntity2.longId, 6, object: FavoriteDao.FavoriteCallback {
                                override fun onComplete(fType: Int, appId: Long) {
                                    refreshFavoriteState()
                                }
                            })
                        }
                        ToastUtils.showToastRes(currentActivity, R.string.cancel_attention)
                    }
                } else if (entity.code == 1) {
                    submitFollow(type)
                } else {
                    ToastUtils.showToast(currentActivity, entity.message)
                    refreshFavoriteState()
                }
            }

            override fun onStart(request: Request<BaseEntity, out Request<*, *>>) {
                super.onStart(request)
                showLoadingView()
            }

            // Reads the raw body as a string and lets BaseEntity.parseResult fill the code and
            // message that onSuccess checks.
            override fun convertResponse(response: Response): BaseEntity {
                val entity = BaseEntity()
                entity.parseResult(response.body()!!.string())
                return entity
            }

            override fun onFinish() {
                super.onFinish()
                dismissLoadingView()
            }
        })
    }


    /**
     * Sets up the immersive status bar with dark icons for this page.
     */
    override fun getActivity2() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Each refresh message redraws the button once and schedules the next one in 1000 ms. Removing
     * pending copies first keeps this down to one loop, even when bindGame, onResume and the loop
     * all post the same message.
     */
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        if (msg?.what == refreshMessageId) {
            refreshDownloadButton()
            stateHolder.removeMessages(refreshMessageId)
            stateHolder.sendEmptyMessageDelayed(refreshMessageId, 1000)
        }
    }

    /**
     * When Jzvd.backPress() returns true, the video player has handled the press and the activity
     * stays open.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * The views must exist before loadGameId, because a fast response or an early finish reaches
     * them through findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emu_game_detail)
        initView()
        loadGameId()
    }

    /**
     * Video resources are released before the activity is torn down.
     */
    override fun onDestroy() {
        Jzvd.releaseAllVideos()
        super.onDestroy()
    }

    /**
     * Pausing removes every pending message on stateHolder, which stops the download-button loop
     * until onResume posts the first message again.
     */
    override fun onPause() {
        super.onPause()
        SmallPlayer.goOnPlayOnPause()
        stateHolder.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        stateHolder.sendEmptyMessage(refreshMessageId)
    }

    companion object {

        private const val EXTRA_GAME_ID = "game_id"

        /**
         * Starts this screen for the given game id. The id is stored under EXTRA_GAME_ID, where
         * loadGameId reads it back.
         */
        fun start(context: Context, gameId: Int) {
            val intent = Intent(context, EmuGameDetailActivity::class.java)
                .putExtra(EXTRA_GAME_ID, gameId)
            context.startActivity(intent)
        }
    }
}
