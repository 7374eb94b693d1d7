/*
 * Shows one paged, searchable list of games inside an Android fragment, in either an emulator-game
 * mode or a regular-app mode chosen by the "type" argument. Tab, style-toggle, search,
 * pull-to-refresh, load-more and applyParams events all lead to refreshList. When pageIndex is 1,
 * refreshList resets the adapter, then it picks one of four loaders by mode and by whether
 * searchKey is non-blank. Callers and the Sort tab write filter values into the shared params map,
 * and each loader reads from it. pageIndex goes up on load-more and back down when a page fails.
 * From initViews until onDestroy, a self-reposting handler message refreshes the download badge
 * and the visible download buttons once a second.
 */
package com.norvinor.website.main.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norvinor.core.graphics.ShadowDrawable
import com.norvinor.core.titlebar.TitleBar
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.website.R
import com.norvinor.website.data.database.DownloadDao
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.BaseBodyEntity
import com.norvinor.website.data.entity.DownloadEntity
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.data.entity.EmuGameTypeEntity
import com.norvinor.website.data.entity.EmuGameTypeListEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.ListCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.main.adapter.ModuleStyleAdapter
import com.norvinor.website.main.data.DisplayTypeEnum
import com.norvinor.website.main.data.GameTypeEnum
import com.norvinor.website.main.data.ModuleViewTypeEnum
import com.norvinor.website.main.entity.ModuleStyleItemEntity
import com.norvinor.website.main.model.ModuleItemGameModel
import com.norvinor.website.main.model.ModuleItemModel
import com.norvinor.website.main.model.ModuleListModel
import com.norvinor.website.module.request.ModuleListCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.ui.activity.DownloadActivity
import com.norvinor.website.ui.fragment.ImportEmuGameDialogFragment
import com.norvinor.website.ui.fragment.MyEmuGameListFragment
import com.norvinor.website.ui.widget.CustomView.AlphaView
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.ColorUtils
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.MessageCallback
import com.norvinor.website.util.handler.WeakHandler
import com.norvinor.website.util.network.downloads.DownloadController
import com.norvinor.website.util.ui.activity.BaseFragment
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.util.JsonUtil
import com.norvinor.core.graphics2.LogUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lzy.okgo.model.Response
import java.util.ArrayList
import java.util.Locale

/**
 * Implements MessageCallback so refreshHandler can deliver its timed messages to handleMessage.
 * gameType must be set before initViews runs, and onCreate does this from the fragment arguments.
 */
class ModuleGameListContentFragment : BaseFragment(), MessageCallback {

    /**
     * Optional outside view. When set, initViews hides the title bar's back button, and in
     * emulator mode the scroll listener updates it.
     */
    private var alphaView: AlphaView? = null

    /**
     * Index of the first visible row. Only the emulator-mode scroll listener updates it.
     */
    private var firstVisiblePosition: Int = 0
    /**
     * Becomes true only after loadEmuTypes stores a successful type list. Until then, every
     * loadEmuGames call also starts loadEmuTypes.
     */
    private var emuTypesLoaded = false
    /**
     * Network type seen by the previous updateAppDownloadButtons pass. Because it starts at -1,
     * the first pass that reads type 0 or 1 counts as a change.
     */
    private var lastNetworkType = -1
    /**
     * Delivers message 1 to handleMessage. The loop starts when initViews sends the first message,
     * and onDestroy removes any pending one.
     */
    private val refreshHandler = WeakHandler(this)

    /**
     * 筛选点击监听
     */
    var selectionListener: SelectionListener? = null

    //当前界面的展示数据类型
    private lateinit var gameType: GameTypeEnum
    //当前的TagName
    private var lastTagName: String? = null

    //RecyclerView显示模式
    private var displayType: DisplayTypeEnum = DisplayTypeEnum.DISPLAY_TYPE_STANDARD

    //请求参数
    private val params: MutableMap<String, String> = mutableMapOf()

    //搜索参数
    private var searchKey: CharSequence? = null

    //当前page
    private var pageIndex: Int = 1

    //RecyclerView 适配器
    private lateinit var adapter: ModuleStyleAdapter

    //下拉刷新
    private lateinit var swipeRefreshLayout: SwipeRefreshPagerLayout

    private lateinit var tabLayout: TabLayout
    private lateinit var styleView: TextView
    private lateinit var styleDivideView: View
    private lateinit var selectionView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleBarHelper: TitleBar

    /**
     * Import button and dismissible tip views. Their visibility is decided only in
     * updateFloatLayout and by the tip's close clicks.
     */
    private lateinit var actionLayout: View
    private lateinit var actionView: TextView
    private lateinit var floatLayout: View
    private lateinit var floatArrowView: View
    private lateinit var floatContentLayout: View
    private lateinit var floatCloseView: View

    /**
     * Needs to be called before the view is built. initViews reads alphaView once to choose the
     * back-button behaviour and to decide what scrolling updates.
     */
    fun setAlphaView(alphaView: AlphaView?) {
        this.alphaView = alphaView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to PC_GAME when the arguments hold no "type", e.g. an instance created
        // without newInstance. gameType is lateinit, and every mode branch below reads it.
        gameType = (arguments?.get("type") as GameTypeEnum?) ?: GameTypeEnum.PC_GAME
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the once-a-second refresh loop so no queued message runs after the fragment is
        // destroyed.
        refreshHandler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the tip preference and the active download count each time the fragment
        // resumes.
        updateFloatLayout()
        updateBadge()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Same refresh as onResume, run whenever the page becomes visible to the user.
        if (isVisibleToUser) {
            updateFloatLayout()
            updateBadge()
        }
    }

    private fun saveEmuTypes(types: ArrayList<EmuGameTypeEntity>?) {
        // Null or empty lists return early, so a blank response never replaces the stored emulator
        // list.
        if (null == types || types.isEmpty()) return
        try {
            // The list is kept in two places: as a JSON string in preferences and in EmulatorUtil.
            // Any exception from either step is printed and swallowed.
            AppPreferences.setEmuType(JSON.toJSONString(types))
            EmulatorUtil.instance.saveEmulatorList(types)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 应用参数
     */
    fun applyDisplayAndParams(
        displayTypeEnum: DisplayTypeEnum,
        jsonParams: Map<String, String>
    ) {
        // displayType is set first because loadAppList copies displayType.code into the Style
        // parameter when refreshList runs.
        this.displayType = displayTypeEnum
        applyParams(jsonParams)
    }

    /**
     * 应用参数并刷新列表
     */
    fun applyParams(jsonParams: Map<String, String>) {
        // putAll merges rather than replaces. Keys from earlier calls stay until a later map
        // overwrites them, so sending a smaller map does not remove older filters.
        this.params.putAll(jsonParams)
        // Any new filter restarts paging. If the view is not created yet, refreshList returns at
        // once, and the first load in initViews uses these params.
        this.pageIndex = 1
        refreshList()
    }

    override fun getLayoutId(): Int {
        return R.layout.module_fragment_game_list_content
    }

    override fun initViews(view: View?) {
        // Without a root view nothing is set up, and the lateinit views below stay unassigned.
        if (view == null) return
        val titleBar = TitleBar(view)

        // With no alphaView, the left title button forwards to backPressListener when one is set.
        // With an alphaView, the button is hidden.
        if (alphaView == null) {
            titleBar.setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (null != backPressListener) {
                        backPressListener!!.onFragmentBackPressed()
                    }
                }

            })
        } else {
            titleBar.setLeftVisible(false)
        }
        // The right title button shows a different icon per mode. Its click opens the emulator
        // game list in emulator mode, otherwise the download screen.
        val hintText1 = resources.getString(if (gameType == GameTypeEnum.SIMULATION_GAME) R.string.icon_youxitubiao_e604 else R.string.icon_xiazai_download_e694)
        titleBar.setRightText1SecondaryText(hintText1)
        titleBar.setRightText1ClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (gameType == GameTypeEnum.SIMULATION_GAME) {
                    // Opening the emulator game list also stores the tip-closed preference, so the
                    // float tip stays hidden from then on, just as its own close buttons do.
                    AppPreferences.setBooleanPreference("has_close_emu_tip_float_window", true)
                    floatLayout.visibility = View.GONE
                    startContainerFragment(MyEmuGameListFragment::class.java)
                } else {
                    val intent = Intent(activityContext, DownloadActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        titleBar.setSearchHint("搜索游戏")

        titleBar.setSearchMode(true)

        // The notice bubble starts hidden with text "0". updateBadge later writes the real count.
        titleBar.setNotice1BackgroundRes(R.drawable.bg_title_notice_red)
        titleBar.setNotice1Size(resources.getDimensionPixelSize(R.dimen.title_bar_notice_size))
        titleBar.setNotice1Visible(false)
        titleBar.setNotice1VerticalBias(0.2f)
        titleBar.setNotice1HorizontalBias(0.5f)
        titleBar.updateNotice1Text("0")

        titleBar.setSearchClearListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing an already empty field does nothing. A reload happens only when a
                // search was active, so text that was typed but never submitted causes no request
                // when cleared.
                val editText = titleBar.getSearchEdit() ?: return
                if (editText.text.isNullOrEmpty()) return
                editText.setText("")
                if (!searchKey.isNullOrEmpty()) {
                    searchKey = ""
                    pageIndex = 1
                    refreshList()
                }
            }
        })
        titleBar.setSearchActionListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val editText = v as EditText
                val key = editText.text.toString()
                // A snapshot of the text is stored; hasSearchKey treats blank text as no search.
                searchKey = key
                // Each submitted search starts again from page 1. refreshList then empties the
                // list before requesting.
                pageIndex = 1
                refreshList()
            }
        })
        titleBar.refresh()
        titleBarHelper = titleBar

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        tabLayout = view.findViewById(R.id.tabLayout)
        styleView = view.findViewById(R.id.styleView)
        styleDivideView = view.findViewById(R.id.styleDivideView)
        selectionView = view.findViewById(R.id.selectionView)
        recyclerView = view.findViewById(R.id.recyclerView)
        actionLayout = view.findViewById(R.id.actionLayout)
        actionView = view.findViewById(R.id.actionView)
        floatLayout = view.findViewById(R.id.floatLayout)
        floatArrowView = view.findViewById(R.id.floatArrowView)
        floatContentLayout = view.findViewById(R.id.floatContentLayout)
        floatCloseView = view.findViewById(R.id.floatCloseView)

        // The page starts in LOADING state. The loaders later switch it to SUCCESS or EMPTY, and
        // loadEmuTypes to TIP.
        swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
        swipeRefreshLayout.isEnabled = true
        // The adapter must exist before any refreshList call, because page 1 clears and notifies
        // it.
        this.adapter = ModuleStyleAdapter()
        view.findViewById<View?>(R.id.toolbar)?.let {
            ShadowDrawable.Builder(it.context)
                .setShapeColor(Color.WHITE)
                .setShadowColor(ContextCompat.getColor(it.context, R.color.title_bar_shadow))
                .setShadowDy(it.resources.getDimension(R.dimen.title_bar_shadow_size))
                .setShadowRadius(it.resources.getDimension(R.dimen.title_bar_shadow_size))
                .setShadowSlides(4)
                .into(it)
        }

        // Tabs are rebuilt from sortTitles in order. The tab listener below uses a tab's position
        // as an index into sortKeys.
        tabLayout.removeAllTabs()
        sortTitles.forEach {
            val tab: TabLayout.Tab = tabLayout.newTab()
            tab.text = it
            tabLayout.addTab(tab)
        }

        recyclerView.layoutManager =
            LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)

        adapter.bindToRecyclerView(recyclerView)
        adapter.loadMoreComplete()
        // Load-more requests the next page. If that page fails, the loaders lower pageIndex again,
        // so the next scroll asks for the same page.
        adapter.setOnLoadMoreListener({
            pageIndex++
            refreshList()
        }, recyclerView)

        // Both the error-tip tap and a pull-to-refresh restart from page 1 with the current params
        // and search key.
        swipeRefreshLayout.setOnPageTipClickListener {
            pageIndex = 1
            refreshList()
        }
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageIndex = 1
                refreshList()
            }
        })

        styleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles between STANDARD and REVIEW. Any other type, such as VIDEO, becomes
                // STANDARD on the first tap, and the next tap gives REVIEW.
                displayType =
                    if (displayType == DisplayTypeEnum.DISPLAY_TYPE_STANDARD) DisplayTypeEnum.DISPLAY_TYPE_REVIEW else DisplayTypeEnum.DISPLAY_TYPE_STANDARD
                updateStyleText()
                pageIndex = 1
                refreshList()
            }
        })

        selectionView.setOnClickListener {
            // Passes hasSearchKey() to the host. The fragment itself does nothing else on this
            // tap.
            selectionListener?.onSelect(hasSearchKey())
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting the current tab reruns the select logic. That logic reloads only
                // when the Sort value actually differs.
                onTabSelected(tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (null == tab) return
                val text = tab.text?.toString() ?: ""
                // The selected tab's text is rebuilt as a bold span. onTabUnselected puts back a
                // plain string, which removes the bold.
                val spannableStr = SpannableStringBuilder(text)
                spannableStr.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    spannableStr.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tab.text = spannableStr
                val value = params.get("Sort")
                val newValue = sortKeys[tab.position]
                // Reloads only on a real change. E.g. with Sort "Hot", tapping tab 3 writes "New"
                // and restarts at page 1, while tapping the Hot tab again sends no request.
                if (value != newValue) {
                    LogUtil.d("TEST", "onTabSelected = " + tab.position)
                    params["Sort"] = newValue
                    pageIndex = 1
                    refreshList()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (null == tab) return
                val text = tab.text?.toString() ?: ""
                tab.text = text
            }
        })

        val backgroundColor = ContextCompat.getColor(activityContext, R.color.float_tip_background)
        // The circle's shadow colour is the tip background moved 40% of the way toward black.
        val dimShadowColor = ColorUtils.interpolateColor(backgroundColor, Color.BLACK, 0.4f)
        val dimLeft = resources.getDimensionPixelOffset(R.dimen.float_circle_radius)
        val dimShadowLeft = resources.getDimensionPixelOffset(R.dimen.float_circle_shadow)
        ShadowDrawable.Builder(activityContext)
            .setShapeType(ShadowDrawable.ShapeType.CIRCLE)
            .setShapeColor(backgroundColor)
            .setShapeRadius(dimLeft.toFloat())
            .setShadowColor(dimShadowColor)
            .setShadowRadius(dimShadowLeft.toFloat())
            .into(actionView)
        actionLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = ImportEmuGameDialogFragment.newInstance()
                if (dialog.isAdded) {
                    dialog.dismiss()
                } else {
                    dialog.show(childFragmentManager, "")
                    // The action icon is turned -45 degrees while the import dialog shows. On
                    // dismiss it returns to 0 and any open keyboard is hidden.
                    actionView.rotation = -45f
                    dialog.setOnDismissListener(object: DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            actionView.rotation = 0f
                            UiHelper.hideKeyboardIfShown(activity)
                        }
                    })
                }
            }
        })
        // A click listener with an empty body, so the arrow takes taps itself and does nothing
        // with them.
        floatArrowView.setOnClickListener(NoOpClickListener)
        floatContentLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The tip body and its close button both store the same preference.
                // updateFloatLayout then keeps the tip hidden on every later resume.
                AppPreferences.setBooleanPreference("has_close_emu_tip_float_window", true)
                floatLayout.visibility = View.GONE
            }
        })
        floatCloseView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppPreferences.setBooleanPreference("has_close_emu_tip_float_window", true)
                floatLayout.visibility = View.GONE
            }
        })

        if (gameType == GameTypeEnum.SIMULATION_GAME) {
            // Only emulator mode tracks scrolling, and only to update alphaView.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager != null) {
                        val linearLayoutManager = layoutManager as LinearLayoutManager
                        // 获取可视的第一个view
                        firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                        alphaView?.run {
                            this.refresh()
                            // The other status turns on once the first visible row has index 3 or
                            // more. E.g. index 2 gives false and index 3 gives true.
                            this.setShowOtherStatus(firstVisiblePosition >= 3)
                        }
                    }
                }
            })
        }

        val spannableStr = SpannableStringBuilder("筛选")
        spannableStr.append(resources.getString(R.string.icon_shaixuan_e654))
        // The size span covers indices 0 to 2, which are the two characters of "筛选". The appended
        // icon therefore keeps the view's own text size.
        spannableStr.setSpan(
            AbsoluteSizeSpan(
                resources.getDimensionPixelSize(R.dimen.text_size_13)
            ), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        selectionView.text = spannableStr

        val value = params["Sort"]
        // Restores the tab from params. "Hot" gives index 2, a missing value gives 0, and an
        // unknown value returns -1 from indexOf, which is then clamped to 0.
        var index = if (value.isNullOrEmpty()) 0 else sortKeys.indexOf(value)
        if (index < 0) index = 0
        LogUtil.d("TEST", "index = " + index + ";" + sortKeys[index])
        // Selecting the tab runs the listener above. It bolds the tab and writes Sort into params
        // when it differs from the stored value.
        tabLayout.getTabAt(index)?.select()
        updateStyleText()
        updateFloatLayout()
        // Loads the first page for the current mode. The handler message sent at the end of this
        // method starts the once-a-second badge and button refresh.
        refreshList()
        if (gameType == GameTypeEnum.SIMULATION_GAME) {
            // Emulator mode has no style toggle, so the toggle and its divider are hidden there
            // and shown in the other modes.
            styleView.visibility = View.GONE
            styleDivideView.visibility = View.GONE
        } else {
            styleView.visibility = View.VISIBLE
            styleDivideView.visibility = View.VISIBLE
        }
        refreshHandler.sendEmptyMessage(1)
    }

    /**
     * Returns early when there is no context. In emulator mode it shows the import button, and
     * shows the tip unless the closed preference is saved. In other modes it hides both.
     */
    private fun updateFloatLayout() {
        if (null == getContext()) return
        if (gameType == GameTypeEnum.SIMULATION_GAME) {
            actionLayout.visibility = View.VISIBLE
            val isHidden = AppPreferences.getBooleanPreference(
                "has_close_emu_tip_float_window",
                false
            )
            if (isHidden) {
                floatLayout.visibility = View.GONE
            } else {
                floatLayout.visibility = View.VISIBLE
            }
        } else {
            actionLayout.visibility = View.GONE
            floatLayout.visibility = View.GONE
        }
        // The tip's rounded background is rebuilt on every call, using the radius from resources.
        floatContentLayout.background = DrawableUtil.createRoundRectDrawable(
            activityContext,
            ContextCompat.getColor(activityContext, R.color.float_tip_background),
            resources.getDimension(R.dimen.float_content_radius)
        )
    }

    private fun updateBadge() {
        // Emulator mode always shows 0. Other modes show DownloadManager2's active count, capped
        // as text: 120 becomes "99+", and 7 stays "7".
        val downloadNumber =
            if (gameType == GameTypeEnum.SIMULATION_GAME) 0 else DownloadManager2.countActive()
        titleBarHelper.setNotice1Text(if (downloadNumber > 99) "99+" else downloadNumber.toString())
    }

    private fun updateStyleText() {
        // REVIEW and VIDEO share one icon. Every other display type uses the other icon.
        val hintTextRes = when (displayType) {
            DisplayTypeEnum.DISPLAY_TYPE_REVIEW, DisplayTypeEnum.DISPLAY_TYPE_VIDEO -> R.string.icon_liebiao_biaozhun_e76d
            else -> R.string.icon_liebiao_hualang_tupian_e76c
        }
        styleView.text = resources.getString(hintTextRes)
    }

    private fun hasSearchKey(): Boolean {
        // Whitespace-only keys count as no search. So "  " leads refreshList to the plain list
        // loaders rather than the search loaders.
        return !searchKey.isNullOrBlank()
    }

    /**
     * Called once a second from handleMessage. It walks only the rows currently attached to
     * recyclerView, reads each row's AppEntity from its button tag, and sets the button from the
     * matching download record. It also reacts to network type changes since the previous pass.
     */
    private fun updateAppDownloadButtons() {
        val size = recyclerView.childCount
        var dNetworkType = DeviceUtils3.getNetworkType(activityContext)
        val isNetworkUnConnect = dNetworkType == -1
        // isNetworkOn and isWifi are true only on the first pass after the type changes to 0 or 1.
        // isNetworkUnConnect stays true on every pass while the type is -1.
        val isNetworkOn = dNetworkType == 0 && lastNetworkType != dNetworkType
        val isWifi = dNetworkType == 1 && lastNetworkType != dNetworkType
        var isUpdate = false
        var view: View
        var color: ProgressButtonColor?
        var xEntity: AppEntity
        var downLoad: DownloadEntity?
        var text: String
        var progress: Float
        for (i in 0 until size) {
            view = recyclerView.getChildAt(i)
            color = view.findViewById(R.id.downloadButton)
            // Rows whose layout has no downloadButton are skipped.
            color ?: continue
            xEntity = color.tag as AppEntity
            downLoad = DownloadManager2.getDownload(xEntity.appId, xEntity.versionCode)
            // A non-blank fileLink that contains neither "#" nor "http" (case ignored) is treated
            // as a message. The button then reads "下载", turns grey and shows that text as a toast
            // when tapped. Any other link leaves this empty, and the download record drives the
            // button instead.
            val onClickLinkListener = if (StringUtils.isEmpty(xEntity.fileLink)) {
                ""
            } else {
                if (xEntity.fileLink.contains("#", true) || xEntity.fileLink.contains("http", true))
                    ""
                else
                    xEntity.fileLink
            }
            if (StringUtils.isEmpty(onClickLinkListener)) {
                if (downLoad != null) {
                    // A record with status 2 gets button state 3 and the helper's status text,
                    // with no progress drawn.
                    if (downLoad.status == 2) {
                        color.setState(3)
                        text = AppDownloadHelper.getDownloadStatusText(activityContext, xEntity)
                        color.setCurrentText(text)
                    } else {
                        // 网络状态变化时重新处理状态为0的下载
                        if (downLoad.status == 0 && (isNetworkUnConnect || isNetworkOn || isWifi)) {
                            // The record is first moved to status 1, stopped and saved. Only a
                            // change to type 1 sets it back to 0 and restarts it, so after the
                            // other changes it stays stopped.
                            downLoad.status = 1
                            DownloadController.stopDownload(activityContext, downLoad)
                            DownloadDao.updateDownloadStatusAsync(activityContext, downLoad)
                            if (isWifi) {
                                downLoad.status = 0
                                DownloadController.restart(activityContext, downLoad)
                                DownloadDao.updateDownloadStatusAsync(activityContext, downLoad)
                            }
                            // isUpdate lets the reminder dialog below appear only when at least
                            // one visible download was changed in this pass.
                            isUpdate = true
                        }
                        // Copies the current downloaded size into downloadBeforeSize on every
                        // pass, for every record whose status is not 2.
                        downLoad.downloadBeforeSize = downLoad.downloadSize
                        when(downLoad.status) {
                            0 -> {
                                // Progress uses whole-number division: 512 of 1024 gives 50, and
                                // 333 of 1000 gives 33. A total size of 0 with bytes present shows
                                // 100, and no bytes at all shows 0.
                                progress =
                                    if (downLoad.downloadSize > 0) {
                                        if (downLoad.size == 0L) 100f
                                        else (100 * downLoad.downloadSize /
                                                downLoad.size).toFloat()
                                    } else {
                                        0f
                                    }
                                color.setState(1)
                                color.setProgressText("", progress)
                            }
                            // Status 1 maps to button state 2. Every other status not handled
                            // above maps to state 0. Both show the helper's status text.
                            1 -> {
                                text = AppDownloadHelper.getDownloadStatusText(activityContext, xEntity)
                                color.run {
                                    this.setState(2)
                                    this.setCurrentText(text)
                                }
                            }
                            else -> {
                                text = AppDownloadHelper.getDownloadStatusText(activityContext, xEntity)
                                color.run {
                                    this.setState(0)
                                    this.setCurrentText(text)
                                }
                            }
                        }
                    }
                } else {
                    // With no download record, the button shows state 0 and the helper text.
                    text = AppDownloadHelper.getDownloadStatusText(activityContext, xEntity)
                    color.run {
                        this.setState(0)
                        this.setCurrentText(text)
                    }
                }
            } else {
                color.setCurrentText("下载")
                color.setOnClickListener( object: View.OnClickListener {

                    override fun onClick(v: View?) {
                        UiHelper.showToast(activityContext, onClickLinkListener)
                    }

                })
                color.setmBackgroundColor(Color.GRAY)
            }
        }
        //从wifi切换到非wifi
        if ((isNetworkUnConnect || isNetworkOn) && lastNetworkType == 1 && isUpdate && AppPreferences.isWifiRemind()) {
            // The dialog needs all four conditions: the type is now -1 or newly 0, the previous
            // pass saw 1, a visible download was changed, and the wifi-reminder preference is on.
            UiHelper.showDialog(
                activityContext,
                "网络提醒",
                "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                "继续",
                DialogInterface.OnClickListener { _, _ ->
                    for (index: Int in 0 until size) {
                        // On "继续", every attached row whose record is not status 2 is set to 0,
                        // enqueued, restarted and saved. "取消" passes no listener, so those
                        // downloads stay stopped.
                        val itemColor = recyclerView.getChildAt(index)
                            .findViewById<ProgressButtonColor>(R.id.downloadButton) ?: continue
                        val itemEntity = itemColor.tag as AppEntity
                        val itemDownload = DownloadManager2.getDownload(itemEntity.appId, itemEntity.versionCode)
                        if (itemDownload != null && itemDownload.status != 2) {
                            itemDownload.status = 0
                            DownloadController.enqueue(activityContext, itemDownload)
                            DownloadController.restart(activityContext, itemDownload)
                            DownloadDao.updateDownloadStatusAsync(activityContext, itemDownload)
                            itemDownload.downloadBeforeSize = itemDownload.downloadSize
                        }
                        itemColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activityContext, itemEntity))
                    }
                },
                "取消",
                null
            )
        }
        // Stored last so the next pass compares against this one. It must come after the dialog
        // check, which reads the previous value.
        lastNetworkType = dNetworkType
    }

    /**
     * Emulator version of the per-second button refresh. It reads an EmuGameEntity from each
     * button tag, looks up the record with the fixed version code -666, and maps its status to a
     * button state. There is no network-change handling here.
     */
    private fun updateEmuDownloadButtons() {
        val size = recyclerView.childCount
        var view: View
        var color: ProgressButtonColor?
        var xEntity: EmuGameEntity
        var downLoad: DownloadEntity?
        var text: String
        var onClickLinkListener: String
        var progress: Float
        for (i in 0 until size) {
            view = recyclerView.getChildAt(i)
            color = view.findViewById(R.id.downloadButton)
            color ?: continue
            xEntity = color.tag as EmuGameEntity
            onClickLinkListener = if (xEntity.fileLink.isBlank()) {
                ""
            } else {
                // Lower-casing first makes the "#" and "http" check ignore case, matching the
                // app-mode rule.
                val tempLink = xEntity.fileLink.toLowerCase(Locale.CHINESE)
                if (tempLink.contains("#") || tempLink.contains("http")) {
                    ""
                } else {
                    xEntity.fileLink
                }
            }
            if (onClickLinkListener.isBlank()) {
                downLoad = DownloadManager2.getDownload(xEntity.id, -666)
                text = AppDownloadHelper.getEmuStatusText(activityContext, xEntity)
                if (downLoad != null) {
                    if (downLoad.status == 2) {
                        // For status 2, if the status text equals the installing string, progress
                        // is zipSize divided by the unzip size, times 100, e.g. 30 of 120 gives
                        // 25.0. Any other text shows state 3 with that text.
                        if (text == getContext()?.getString(R.string.installing)) {
                            //解压中...
                            color.setState(1)
                            progress = 0f
                            try {
                                progress = 100 * downLoad.zipSize.toFloat() / downLoad.getmUnzipSize().toFloat()
                                LogUtil.d("ListEmuZip", "unzip=${downLoad.getmUnzipSize()};zip=${downLoad.zipSize};progress=${progress}")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            color.setProgressText(text, progress)
                        } else {
                            color.setState(3)
                            color.setCurrentText(text)
                        }
                        // Skips the status mapping below for status 2 rows, which are fully
                        // handled above.
                        continue
                    }
                    when(downLoad.status) {
                        0 -> {
                            color.setState(1)
                            color.setCurrentText(text)
                            // Unlike app mode, a total size of 0 shows 100 here even before any
                            // bytes arrive. Otherwise whole-number division applies, e.g. 250 of
                            // 1000 gives 25.
                            progress =
                                if (downLoad.size != 0L) {
                                    (100 * downLoad.downloadSize / downLoad.size).toFloat()
                                } else {
                                    100f
                                }
                            color.setProgressText("", progress)
                        }
                        1 -> {
                            color.setState(2)
                            color.setCurrentText(text)
                        }
                        else -> {
                            color.setState(0)
                            color.setCurrentText(text)
                        }
                    }
                } else { //未下载
                    color.setState(0)
                    color.setCurrentText(text)
                }
            } else {
                color.setCurrentText("下载")
                // Link-as-message rows turn grey and read "下载". Unlike app mode, they get no toast
                // listener here.
                color.setmBackgroundColor(Color.GRAY)
            }
        }
    }

    /**
     * Single reload path for every trigger; callers set pageIndex before calling. Page 1 empties
     * the adapter before the request, so the old rows disappear at once. It also stores TagName in
     * the adapter's lockedTagName.
     */
    private fun refreshList() {
        // Calls made before the view exists are dropped. initViews calls refreshList itself once
        // the views are ready.
        if (!isViewCreated()) {
            return
        }
        if (pageIndex == 1) {
            adapter.data.clear()
            lastTagName = params["TagName"]
            adapter.lockedTagName = lastTagName ?: ""
            adapter.notifyDataSetChanged()
            // Starts the refresh indicator only when it is not already showing, e.g. for a reload
            // from a tab or a search rather than a pull.
            if (!swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.autoRefresh()
            }
        }

        // Mode and a non-blank searchKey together choose one of the four requests.
        if (gameType == GameTypeEnum.SIMULATION_GAME) {
            if (!hasSearchKey()) {
                loadEmuGames()
            } else {
                loadEmuSearchResults()
            }
        } else {
            if (!hasSearchKey()) {
                loadAppList()
            } else {
                loadSearchResults()
            }
        }
    }

    /**
     * 加载列表数据
     */
    private fun loadAppList() {
        // When there is no context, no request is sent and the list stays as it is.
        val context = getContext() ?: return
        val request = RequestFactory.postRequest<ModuleListModel>(
            "https://service.gamestore.example/v99/App/AppList.aspx",
            context
        )
            .params("UserId", AppPreferences.getDeviceIdentifier())
            .params("Page", pageIndex)
        // Key is added whenever searchKey is non-empty. So this path can still send a
        // whitespace-only key that hasSearchKey treated as no search.
        if (searchKey?.isNotEmpty() == true) {
            request.params("Key", searchKey?.toString() ?: "")
        }
        // Style is written into params before the loop, so the current display type goes with
        // every page. It also overrides any Style a caller passed to applyParams.
        params["Style"] = displayType.code.toString()
        params.entries.forEach {
            request.params(it.key, it.value)
        }
        request.execute(object : ModuleListCallback(context) {
            override fun onModuleListLoaded(result: ModuleListModel) {
                LogUtil.d("TEST", "onSuccess::")
                // Both page numbers are raised to at least 1 before they are compared.
                if (result.pageIndex < 1) {
                    result.pageIndex = 1
                }
                if (pageIndex < 1) {
                    pageIndex = 1
                }
                // E.g. a page-3 response that arrives after a reset to page 1 has result.pageIndex
                // 3 and is dropped. The status is still set to SUCCESS so the page leaves its
                // loading state.
                if (pageIndex != result.pageIndex) {
                    //传递的页码与服务返回的页码不一致，不更新列表
                    swipeRefreshLayout.setPageStatus(
                        SwipeRefreshPagerLayout.PageStatus.SUCCESS
                    )
                    return
                }
                val dataList = result.data
                if (pageIndex == 1) {
                    // Page 1 replaces the adapter data, even with null. Later pages are appended
                    // only when they are non-empty.
                    adapter.setNewData(dataList)
                }
                if (null == dataList || dataList.isEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    // A short page ends paging. With pageColumn 20, 12 rows call loadMoreEnd,
                    // while 20 rows allow another load.
                    if (dataList.size < result.pageColumn) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    if (pageIndex > 1) {
                        adapter.addData(dataList)
                    }
                }
                // EMPTY with the no-match text appears only when the whole list is empty. A later
                // page that loads shows a toast with its number, e.g. "第3页".
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(
                        SwipeRefreshPagerLayout.PageStatus.EMPTY,
                        "未匹配到游戏"
                    )
                } else {
                    swipeRefreshLayout.setPageStatus(
                        SwipeRefreshPagerLayout.PageStatus.SUCCESS
                    )
                    if (pageIndex > 1) {
                        UiHelper.showBorderToast(context, "第${pageIndex}页", 0)
                    }
                }
            }

            // The page counter steps back on failure. So a failed load-more from page 3 to 4
            // leaves pageIndex at 3, and the next scroll requests 4 again.
            override fun showErrorToast(code: Int, msg: String) {
                LogUtil.d("TEST", "onError::code = $code;msg = $msg")
                super.showErrorToast(code, msg)
                if (msg != null) {
                    UiHelper.showStyledToast(context, msg)
                }
                if (pageIndex > 1) {
                    pageIndex--
                }
                // Rows already loaded stay in place. Only a fully empty list switches the page to
                // EMPTY.
                adapter.loadMoreFail()
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(
                        SwipeRefreshPagerLayout.PageStatus.EMPTY,
                        "未匹配到游戏"
                    )
                } else {
                    swipeRefreshLayout.setPageStatus(
                        SwipeRefreshPagerLayout.PageStatus.SUCCESS
                    )
                }
            }
        })
    }

    /**
     * 加载游戏或应用，根据关键字的得到列表数据
     */
    private fun loadSearchResults() {
        if (getContext() == null) {
            return
        }
        val request = RequestFactory.postEntityRequest<List<ModuleItemModel>>(
            activityContext,
            "https://search.gamestore.example/Search_Market.aspx"
        )
        // App search uses its own parameter names. From params it takes only ClassId, as
        // ClassType, so Sort and the other filters are not sent.
        request.params("Act", "Page")
            .params("Page", pageIndex)
            .params("isLogin", if (AppPreferences.isDeviceIdentifierInvalid()) 1 else 0)
            .params("IndexType", 1)
            .params("Key", searchKey?.toString() ?: "")
            .params("ClassType", params.get("ClassId"))
        request.execute(object : ListCallback<ModuleItemModel>() {
            // Converts the raw data back to a JSON string and parses it as ModuleStyleItemEntity
            // rows. Each row is wrapped in a standard-view ModuleItemModel with sort 0. Null data
            // or a failed parse returns null.
            override fun parseData(data: JSON?, parseObject: JSONObject): MutableList<ModuleItemModel>? {
                var newList: MutableList<ModuleItemModel>?
                val jsonArr = data?.toJSONString()
                if (jsonArr != null) {
                    val list = JsonUtil.parseList(jsonArr, ModuleStyleItemEntity::class.java)
                    if (null != list) {
                        newList = mutableListOf()
                        list.forEach {
                            val itemModel = ModuleItemModel()
                            itemModel.sort = 0
                            itemModel.moduleViewTypeEnum = ModuleViewTypeEnum.MODULE_STANDARD_VIEW_TYPE
                            val itemEntity = ModuleItemGameModel()
                            itemEntity.convertFromStyleItemEntity(it)
                            itemModel.viewData = itemEntity
                            newList.add(itemModel)
                        }
                        return newList
                    }
                }
                return null
            }

            // Unlike loadAppList, there is no page-number check. Any response is applied to
            // whatever pageIndex holds when it arrives.
            override fun onSuccess(rsp: BaseBodyEntity<List<ModuleItemModel>>) {
                val dataList = rsp.body as MutableList<ModuleItemModel>?
                if (pageIndex == 1) {
                    adapter.setNewData(dataList)
                }
                if (null == dataList || dataList.isEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    // The response's pageSize decides whether more pages exist, the same way
                    // pageColumn does in loadAppList.
                    if (dataList.size < rsp.pageSize) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    if (pageIndex > 1) {
                        adapter.addData(dataList)
                    }
                }
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    if (pageIndex > 1) {
                        UiHelper.showBorderToast(context, "第${pageIndex}页", 0)
                    }
                }
            }

            override fun onError(code: Int, msg: String?, rsp: BaseBodyEntity<List<ModuleItemModel>>?) {
                // Failure rolls pageIndex back and marks load-more as failed. A toast appears only
                // when a message is given.
                if (pageIndex > 1) {
                    pageIndex--
                }
                adapter.loadMoreFail()
                if (msg != null) {
                    UiHelper.showStyledToast(context, msg)
                }
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                }
            }
        })
    }

    /**
     * 加载模拟游戏列表数据
     */
    private fun loadEmuGames() {
        val context = getContext() ?: return
        // While emulator types are unknown, loadEmuTypes is started as well. The game request
        // below still goes out now, and loadEmuTypes calls loadEmuGames again once the types are
        // stored.
        if (!emuTypesLoaded) {
            loadEmuTypes()
        }

        val request = RequestFactory.postEntityRequest<List<ModuleItemModel>>(
            context,
            "https://service.gamestore.example/v99/App/EmuGameList.aspx"
        )
        request.params("Page", pageIndex)
        if (searchKey?.isNotEmpty() == true) {
            request.params("Key", searchKey?.toString() ?: "")
        }

        // All params are sent as they are, including Sort and any caller filters. This mode adds
        // no Style.
        params.entries.forEach {
            request.params(it.key, it.value)
        }

        request.execute(object : ListCallback<ModuleItemModel>() {
            // Rows are parsed as EmuGameEntity and turned into standard-view items through
            // convertFromEmuGameEntity, with sort 0.
            override fun parseData(data: JSON?, parseObject: JSONObject): MutableList<ModuleItemModel>? {
                var newList: MutableList<ModuleItemModel>?
                val jsonArr = data?.toJSONString()
                if (jsonArr != null) {
                    val list = JsonUtil.parseList(jsonArr, EmuGameEntity::class.java)
                    if (null != list) {
                        newList = mutableListOf()
                        list.forEach {
                            val itemModel = ModuleItemModel()
                            itemModel.sort = 0
                            itemModel.moduleViewTypeEnum =
                                ModuleViewTypeEnum.MODULE_STANDARD_VIEW_TYPE
                            val itemEntity = ModuleItemGameModel()
                            itemEntity.convertFromEmuGameEntity(it)
                            itemModel.viewData = itemEntity
                            newList.add(itemModel)
                        }
                        return newList
                    }
                }
                return null
            }

            // Same paging as the app search. Page 1 replaces the list, a short page ends paging,
            // and later pages are appended and announce their number.
            override fun onSuccess(rsp: BaseBodyEntity<List<ModuleItemModel>>) {
                val dataList = rsp.body as MutableList<ModuleItemModel>?
                if (pageIndex == 1) {
                    adapter.setNewData(dataList)
                }
                if (null == dataList || dataList.isEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    if (dataList.size < rsp.pageSize) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    if (pageIndex > 1) {
                        adapter.addData(dataList)
                    }
                }
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    if (pageIndex > 1) {
                        UiHelper.showBorderToast(context, "第${pageIndex}页", 0)
                    }
                }
            }

            override fun onError(code: Int, msg: String?, rsp: BaseBodyEntity<List<ModuleItemModel>>?) {
                // Same rollback as the other loaders, so the failed page is requested again on the
                // next load-more.
                if (pageIndex > 1) {
                    pageIndex--
                }
                adapter.loadMoreFail()
                if (msg != null) {
                    UiHelper.showStyledToast(context, msg)
                }
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                }
            }
        })
    }

    /**
     * 加载模拟游戏，根据关键字的得到列表数据
     */
    private fun loadEmuSearchResults() {
        if (getContext() == null) {
            return
        }
        val request = RequestFactory.postEntityRequest<List<ModuleItemModel>>(
            activityContext,
            "https://search.gamestore.example/Search_Market.aspx"
        )
        // Emulator search takes ClassType from EmuType. It adds Language only when params holds
        // one, and sends no other filters.
        request.params("Act", "Page")
            .params("Page", pageIndex)
            .params("IndexType", "2")
            .params("Key", searchKey?.toString() ?: "")
            .params("ClassType", params.get("EmuType"))
        params.get("Language")?.apply { request.params("Language", this) }
        request.execute(object : ListCallback<ModuleItemModel>() {
            // Same parsing as loadEmuGames: EmuGameEntity rows wrapped as standard-view items.
            override fun parseData(data: JSON?, parseObject: JSONObject): MutableList<ModuleItemModel>? {
                var newList: MutableList<ModuleItemModel>?
                val jsonArr = data?.toJSONString()
                if (jsonArr != null) {
                    val list = JsonUtil.parseList(jsonArr, EmuGameEntity::class.java)
                    if (null != list) {
                        newList = mutableListOf()
                        list.forEach {
                            val itemModel = ModuleItemModel()
                            itemModel.sort = 0
                            itemModel.moduleViewTypeEnum = ModuleViewTypeEnum.MODULE_STANDARD_VIEW_TYPE
                            val itemEntity = ModuleItemGameModel()
                            itemEntity.convertFromEmuGameEntity(it)
                            itemModel.viewData = itemEntity
                            newList.add(itemModel)
                        }
                        return newList
                    }
                }
                return null
            }

            // Same page handling as the app search, again with no page-number check.
            override fun onSuccess(rsp: BaseBodyEntity<List<ModuleItemModel>>) {
                val dataList = rsp.body as MutableList<ModuleItemModel>?
                if (pageIndex == 1) {
                    adapter.setNewData(dataList)
                }
                if (null == dataList || dataList.isEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    if (dataList.size < rsp.pageSize) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    if (pageIndex > 1) {
                        adapter.addData(dataList)
                    }
                }
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    if (pageIndex > 1) {
                        UiHelper.showBorderToast(context, "第${pageIndex}页", 0)
                    }
                }
            }

            override fun onError(code: Int, msg: String?, rsp: BaseBodyEntity<List<ModuleItemModel>>?) {
                // Rolls back pageIndex on failure, as the other loaders do.
                if (pageIndex > 1) {
                    pageIndex--
                }
                adapter.loadMoreFail()
                if (msg != null) {
                    UiHelper.showStyledToast(context, msg)
                }
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                }
            }
        })
    }

    /**
     * 加载模拟器列表数据
     */
    private fun loadEmuTypes() {
        if (getContext() == null) {
            return
        }
        // Fetches the emulator type list. Its success path is the only place that sets
        // emuTypesLoaded.
        val request = RequestFactory.postRequest<EmuGameTypeListEntity>(
            "https://service.gamestore.example/v99/App/EmuSimulator.aspx",
            activityContext
        )
        request.execute(
            object :
                JsonCallback<EmuGameTypeListEntity>(
                    activityContext,
                    EmuGameTypeListEntity::class.java
                ) {

                // Shows the body's message, or a fallback text, and turns the page into a TIP
                // state. Tapping the TIP reloads page 1 through refreshList.
                override fun onError(response: Response<EmuGameTypeListEntity>?) {
                    super.onError(response)
                    val errorMsg = response?.body()?.message ?: "读取模拟器平台数据失败"
                    UiHelper.showToast(activityContext, errorMsg)
                    swipeRefreshLayout.setPageStatus(
                        SwipeRefreshPagerLayout.PageStatus.TIP,
                        "页面出错，点击重试"
                    )
                }

                override fun onSuccess(response: Response<EmuGameTypeListEntity>?) {
                    // A null response or body ends quietly. emuTypesLoaded stays false, so the
                    // next loadEmuGames tries again.
                    if (null == response) return
                    val bodyEntity = response.body() ?: return
                    // Code 0 stores the types, sets the flag and loads games again. Any other code
                    // goes through onError above.
                    if (bodyEntity.code == 0) {
                        saveEmuTypes(bodyEntity.data)
                        emuTypesLoaded = true
                        loadEmuGames()
                    } else {
                        this.onError(response)
                    }
                }
            }
        )
    }

    /**
     * Handles only message 1. It refreshes the badge and the button set for the current mode, then
     * reposts itself 1000 ms later. removeMessages runs first, so only one message is pending even
     * if 1 was sent twice.
     */
    override fun handleMessage(msg: Message?) {
        if (null != msg) {
            when (msg.what) {
                1 -> {
                    updateBadge()
                    if (gameType == GameTypeEnum.SIMULATION_GAME) {
                        updateEmuDownloadButtons()
                    } else {
                        updateAppDownloadButtons()
                    }
                    refreshHandler.removeMessages(1)
                    refreshHandler.sendEmptyMessageDelayed(1, 1000)
                }
            }
        }
    }

    private object NoOpClickListener: View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    companion object {
        /**
         * sortTitles and sortKeys are parallel lists. A tab's position indexes sortKeys, so both
         * must keep the same order and length.
         */
        private val sortTitles = arrayListOf<String>("综合", "评级", "热度", "最新")
        private val sortKeys = arrayListOf<String>("Normal", "Rating", "Hot", "New")
        /**
         * Stores gameType as the serializable "type" argument that onCreate reads back.
         */
        fun newInstance(gameType: GameTypeEnum): ModuleGameListContentFragment {
            val fragment = ModuleGameListContentFragment()
            val args = Bundle()
            args.putSerializable("type", gameType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the host and set through selectionListener. The fragment calls it only from
     * the filter button's click.
     */
    interface SelectionListener {
        /**
         * @param selection 当前是否有搜索关键字
         */
        fun onSelect(selection: Boolean)
    }

}
