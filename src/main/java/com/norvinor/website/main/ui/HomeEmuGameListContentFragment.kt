/*
 * Shows a paged list of emulator games that comes either from a home-page UI feed or, when a
 * search keyword is present, from a search request. loadPage is the single entry point: on page 1
 * it clears the adapter and starts the refresh animation, then routes to loadHomeUi or
 * searchEmuGames. pageIndex, keyword and the filter map params are shared by both requests. The
 * adapter's load-more callback bumps pageIndex, while refresh, the retry tip, clearing the search
 * and applyParams reset it to 1. A self-reposting handler message refreshes the download buttons
 * of visible rows once a second until onDestroy.
 */
package com.norvinor.website.main.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.norvinor.core.graphics.ShadowDrawable
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.core.titlebar.TitleBar
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.website.R
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.data.entity.EmuGameListEntity
import com.norvinor.website.data.entity.EmuGameTypeEntity
import com.norvinor.website.data.entity.EmuGameTypeListEntity
import com.norvinor.website.data.entity.HomeUiEntity
import com.norvinor.website.data.entity.MyViewEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.main.data.DisplayTypeEnum
import com.norvinor.website.main.data.GameTypeEnum
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.ui.activity.NewSearchActivity
import com.norvinor.website.ui.adapter.EmuHomeUiAdapter
import com.norvinor.website.ui.fragment.ImportEmuGameDialogFragment
import com.norvinor.website.ui.fragment.MyEmuGameListFragment
import com.norvinor.website.ui.widget.CustomView.AlphaView
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.ColorUtils
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.MessageCallback
import com.norvinor.website.util.handler.WeakHandler
import com.norvinor.website.util.ui.activity.BaseFragment
import com.alibaba.fastjson.JSON

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

import okhttp3.Response

/**
 * Implements MessageCallback so the WeakHandler below can deliver the periodic refresh message to
 * handleMessage.
 */
class HomeEmuGameListContentFragment : BaseFragment(), MessageCallback {
    private lateinit var swipeRefreshLayout: SwipeRefreshPagerLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var actionLayout: View
    private lateinit var actionView: TextView
    private lateinit var floatLayout: View
    private lateinit var floatContentLayout: View
    private lateinit var floatCloseView: View

    private lateinit var titleBarHelper: TitleBar

    /**
     * When set before initViews, the title bar's left button is hidden and the scroll listener
     * toggles this view's state by scroll position.
     */
    private var alphaView: AlphaView? = null
    /**
     * A keyword with at least one non-blank character sends loadPage to searchEmuGames; null,
     * empty or whitespace-only goes to loadHomeUi.
     */
    private var keyword: CharSequence? = null
    /**
     * Re-read from params["TagName"] on every page-1 load and passed to the adapter.
     */
    private var tagName: String? = null
    /**
     * First visible adapter position, updated by the scroll listener; stays 0 until the first
     * scroll.
     */
    private var scrollPosition = 0

    private lateinit var adapter: EmuHomeUiAdapter

    /**
     * Message 1 drives the once-a-second title and download-button refresh loop.
     */
    private val handler = WeakHandler(this)
    /**
     * Insertion-ordered, so extra request parameters are added in the order they were first put.
     * applyParams only adds or overwrites, so a filter stays in effect until its key is given a
     * new value.
     */
    private val params: MutableMap<String, String> = LinkedHashMap()
    /**
     * 1-based page number shared by both request paths.
     */
    private var pageIndex = 1
    /**
     * Set only when the platform list returns code 0, so each home-UI load retries the platform
     * request until one succeeds.
     */
    private var typeLoaded = false

    /**
     * Fires the platform-list request alongside the feed request when it has not succeeded yet.
     * Sends Page, an optional Key and then every entry of params.
     */
    private fun loadHomeUi() {
        val context = context ?: return
        if (!typeLoaded) {
            loadEmuTypes()
        }
        val request = RequestFactory.postRequest<HomeUiEntity>("https://service.provider.example/v99/DiyPage/EmuGame.aspx", context)
        request.params("Page", pageIndex)
        // loadPage routes here when the keyword is blank, but a whitespace-only keyword such as "
        // " is not empty, so it is still sent as Key.
        if (keyword?.isNotEmpty() == true) {
            request.params("Key", keyword?.toString() ?: "")
        }
        for (entry in params) {
            request.params(entry.key, entry.value)
        }
        request.execute(object : ToastCallback<HomeUiEntity>(activityContext) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<HomeUiEntity?>?) {
                // Null when the response, its body or its ui list is null; the code below treats
                // that the same as an empty page.
                val uiList = response?.body()?.ui
                // Page 1 replaces the adapter content, while later pages are appended further down
                // with addData.
                if (pageIndex == 1) {
                    adapter.setNewData(uiList)
                }
                // A null or empty page stops further load-more calls.
                if (uiList.isNullOrEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    if (uiList.size < uiList.size) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    if (pageIndex > 1) {
                        adapter.addData(uiList)
                    }
                }

                // The page status is judged from all loaded items, not from this page. If page 3
                // comes back empty after two full pages, the status is SUCCESS and a toast still
                // shows the number 3.
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)

                    if (pageIndex > 1) {
                        UiHelper.showBorderToast(
                            context,
                            "第" + pageIndex + "页",
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            }

            // Stops the refresh spinner once the request ends, whichever way it ended.
            override fun onFinish() {
                swipeRefreshLayout.setRefreshing(false)
            }

            // Parses the raw OkHttp body with fastjson. A missing response or body yields null,
            // which onSuccess handles as an empty page.
            override fun convertResponse(response: Response?): HomeUiEntity? {
                val body = response?.body() ?: return null
                return JSON.parseObject(body.string(), HomeUiEntity::class.java)
            }
        })
    }

    /**
     * Sends Act "Page", the page number, IndexType "2", the keyword and ClassType taken from
     * params["EmuType"]. ClassType is null if no EmuType filter was ever applied.
     */
    private fun searchEmuGames() {
        if (context == null) return
        val request =
            RequestFactory.postRequest<EmuGameListEntity>("https://search.provider.example/Search_Market.aspx", activityContext)
        request.params("Act", "Page")
        request.params("Page", pageIndex)
        request.params("IndexType", "2")
        request.params("Key", keyword?.toString() ?: "")
        request.params("ClassType", params["EmuType"])
        // Each successful page adds at most one adapter item, so after three full pages the
        // adapter holds three wrapper items.
        request.execute(object : ToastCallback<EmuGameListEntity>(activityContext) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<EmuGameListEntity?>?) {
                val data = response?.body()
                val entityList = ArrayList<MyViewEntity>()
                // A non-empty result page is wrapped into a single MyViewEntity of style 16.
                // A null body, a null data list or an empty list adds nothing.
                if (data?.data != null && data.data.size != 0) {
                    val myViewEntity = MyViewEntity()
                    myViewEntity.setEmuGameData(data?.data)
                    myViewEntity.style = 16
                    entityList.add(myViewEntity)
                }

                // Same paging rules as loadHomeUi: page 1 replaces the data, later non-empty pages
                // are appended.
                if (pageIndex == 1) {
                    adapter.setNewData(entityList)
                }
                if (entityList.isEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    // A page holding at least pageSize games keeps paging open; a shorter page or
                    // a missing pageSize ends it.
                    val pageSize = data?.pageSize
                    if (pageSize != null && (data?.data?.size ?: 0) >= pageSize) {
                        adapter.loadMoreComplete()
                    } else {
                        adapter.loadMoreEnd()
                    }
                    if (pageIndex > 1) {
                        adapter.addData(entityList)
                    }
                }
                // The empty status shows only when nothing has been loaded on any page so far.
                if (adapter.data.size == 0) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    if (pageIndex > 1) {
                        UiHelper.showBorderToast(
                            context,
                            "第" + pageIndex + "页",
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            }

            override fun onFinish() {
                swipeRefreshLayout.setRefreshing(false)
            }

            // Same fastjson conversion as the home feed; null input gives a null body, which
            // onSuccess treats as no results.
            override fun convertResponse(response: Response?): EmuGameListEntity? {
                val body = response?.body() ?: return null
                return JSON.parseObject(
                    body.string(),
                    EmuGameListEntity::class.java
                )
            }
        })
    }

    /**
     * Requests the platform list with no parameters. On success with code 0 it stores the list and
     * marks it loaded. Any other code goes through onError.
     */
    private fun loadEmuTypes() {
        if (context == null) return
        RequestFactory.postRequest<EmuGameTypeListEntity>(
            "https://service.provider.example/v99/App/EmuSimulator.aspx",
            activityContext
        )
            .execute(object : JsonCallback<EmuGameTypeListEntity>(
                activityContext, EmuGameTypeListEntity::class.java
            ) {
                // Shows the server message when the body has one, else a fixed text. It then
                // switches the page to the TIP status, whose click reloads page 1 and so retries
                // this request.
                override fun onError(response: com.lzy.okgo.model.Response<EmuGameTypeListEntity>?) {
                    super.onError(response)
                    UiHelper.showToast(
                        activityContext,
                        response?.body()?.message ?: "读取模拟器平台数据失败"
                    )
                    // This request runs alongside the feed request, so whichever finishes last
                    // decides the page status the user sees.
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.TIP, "页面出错，点击重试")
                }

                override fun onSuccess(response: com.lzy.okgo.model.Response<EmuGameTypeListEntity>?) {
                    // A null body returns silently, so typeLoaded stays false and the next home
                    // load asks again.
                    val data = response?.body() ?: return
                    if (data.code == 0) {
                        saveEmuTypes(data.data)
                        typeLoaded = true
                    } else {
                        onError(response)
                    }
                }
            })
    }

    /**
     * Returns the last first-visible position seen by the scroll listener.
     */
    fun getScrollPosition(): Int {
        return scrollPosition
    }

    /**
     * recyclerView is lateinit. A call before initViews throws an uninitialized-property
     * exception, which is caught here and printed.
     */
    fun scrollToTop() {
        try {
            recyclerView.scrollToPosition(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Guarded for the same reason as scrollToTop: it may be called before the view is bound.
     */
    fun stopRecyclerScroll() {
        try {
            recyclerView.stopScroll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_emugame
    }

    /**
     * Order matters here: views must be bound and the adapter created before updateFloatTip and
     * loadPage run, because both touch these lateinit fields and loadPage clears adapter.data.
     */
    override fun initViews(rootView: View?) {
        if (rootView == null) {
            return
        }
        titleBarHelper = TitleBar(rootView)
        val titleBar = titleBarHelper
        // setAlphaView has to be called before this point, or the left button is wired as a back
        // button instead of being hidden.
        if (alphaView == null) {
            titleBar.setLeftClickListener(View.OnClickListener { backPressListener?.onFragmentBackPressed() })
        } else {
            titleBar.setLeftVisible(false)
        }
        titleBar.setRightText1SecondaryText(resources.getString(R.string.icon_youxitubiao_e604))
        // Opening the local game list also counts as dismissing the float tip, so the same
        // preference flag is stored.
        titleBar.setRightText1ClickListener(View.OnClickListener {
            AppPreferences.setBooleanPreference(
                "has_close_emu_tip_float_window",
                true
            )
            floatLayout.visibility = View.GONE
            startContainerFragment(MyEmuGameListFragment::class.java)
        })
        titleBar.setSearchHint("搜索游戏")
        titleBar.setSearchMode(true)
        titleBar.setNotice1BackgroundRes(R.drawable.point)
        titleBar.setNotice1Visible(false)
        titleBar.setNotice1VerticalBias(0.1F)
        titleBar.setNotice1HorizontalBias(0.7F)
        titleBar.setNotice1Text("0")
        // Empties the field, and reloads page 1 only when a keyword was actually active. Clearing
        // an already empty search does nothing.
        titleBar.setSearchClearListener(View.OnClickListener {
            val editText = titleBar.getSearchEdit() ?: return@OnClickListener
            if (editText.text != null && !editText.text.isEmpty()) {
                editText.setText("")
                if (!keyword.isNullOrEmpty()) {
                    keyword = ""
                    pageIndex = 1
                    loadPage()
                }
            }
        })
        // Opens the search screen instead of editing inline. The keyword field is not changed
        // here.
        titleBar.setSearchTouchListener(View.OnClickListener {
            val intent = Intent(activityContext, NewSearchActivity::class.java)
            intent.putExtra("IS_EMU_TYPE", true)
            activityContext?.startActivity(intent)
        })
        titleBar.refresh()

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        actionLayout = rootView.findViewById(R.id.actionLayout)
        actionView = rootView.findViewById(R.id.actionView)
        floatLayout = rootView.findViewById(R.id.floatLayout)
        floatContentLayout = rootView.findViewById(R.id.floatContentLayout)
        floatCloseView = rootView.findViewById(R.id.floatCloseView)

        swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
        swipeRefreshLayout.isEnabled = true

        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        adapter = EmuHomeUiAdapter(activityContext as Activity, null)
        adapter.bindToRecyclerView(recyclerView)
        adapter.loadMoreComplete()
        // Keeps keyword and params unchanged, so the next page uses the same request path as the
        // previous one.
        adapter.setOnLoadMoreListener({
            pageIndex = pageIndex + 1
            loadPage()
        }, recyclerView)

        // Pull-to-refresh is allowed only when no children are attached or the first attached
        // child's top is not above the list's top edge. This keeps a downward swipe from competing
        // with list scrolling.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                swipeRefreshLayout.isEnabled =
                    recyclerView.childCount == 0 || recyclerView.getChildAt(0).top >= 0
            }
        })

        // The retry tip and the pull gesture both restart from page 1.
        swipeRefreshLayout.setOnPageTipClickListener {
            pageIndex = 1
            loadPage()
        }
        swipeRefreshLayout.setOnRefreshListener {
            pageIndex = 1
            loadPage()
        }

        // The action button's circular background uses the primary color. Its shadow color comes
        // from ColorUtils.interpolateColor with black and 0.4, and both sizes come from dimension
        // resources.
        val shapeColor = ContextCompat.getColor(activityContext, R.color.colorPrimary)
        val shadowColor = ColorUtils.interpolateColor(shapeColor, Color.BLACK, 0.4f)
        val shadowRadius = resources.getDimensionPixelOffset(R.dimen.emu_game_local_action_size)
        val shadowSize = resources.getDimensionPixelOffset(R.dimen.emu_game_action_min_margin)
        val builder = ShadowDrawable.Builder(activityContext)
        builder.setShapeType(ShadowDrawable.ShapeType.CIRCLE)
        builder.setShapeColor(shapeColor)
        builder.setShapeRadius(shadowRadius.toFloat())
        builder.setShadowColor(shadowColor)
        builder.setShadowRadius(shadowSize.toFloat())
        builder.into(actionView)

        // Shows a new import dialog each time. The action icon turns to -45 degrees while the
        // dialog is open and back to 0 when it is dismissed.
        actionLayout.setOnClickListener {
            val fragment = ImportEmuGameDialogFragment.newInstance()
            if (fragment.isAdded) {
                fragment.dismiss()
            } else {
                fragment.show(childFragmentManager, "")
                actionView.rotation = -45f
                fragment.setOnDismissListener(DialogInterface.OnDismissListener {
                    actionView.rotation = 0f
                })
            }
        }
        // Tapping the tip or its close button stores the same flag, so updateFloatTip keeps the
        // tip hidden afterwards.
        floatContentLayout.setOnClickListener {
            AppPreferences.setBooleanPreference("has_close_emu_tip_float_window", true)
            floatLayout.visibility = View.GONE
        }
        floatCloseView.setOnClickListener {
            AppPreferences.setBooleanPreference("has_close_emu_tip_float_window", true)
            floatLayout.visibility = View.GONE
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    val llManager = layoutManager as LinearLayoutManager
                    // The first visible position is exposed through getScrollPosition. The
                    // AlphaView switches to its other state from item 3 onwards.
                    scrollPosition = llManager.findFirstVisibleItemPosition()
                    if (alphaView != null) {
                        alphaView!!.refresh()
                        alphaView!!.setShowOtherStatus(scrollPosition >= 3)
                    }
                }
            }
        })
        // Sends message 1 immediately, which starts the loop that handleMessage keeps going every
        // second.
        updateFloatTip()
        loadPage()
        handler.sendEmptyMessage(1)
    }

    /**
     * Must be called before initViews to affect the title bar; afterwards it only affects the
     * scroll-driven state.
     */
    fun setAlphaView(alphaView: AlphaView?) {
        this.alphaView = alphaView
    }

    companion object {
        /**
         * The game type goes into the arguments bundle under "type".
         */
        fun newInstance(gameTypeEnum: GameTypeEnum): HomeEmuGameListContentFragment {
            val fragment = HomeEmuGameListContentFragment()
            val args = Bundle()
            args.putSerializable("type", gameTypeEnum)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * displayTypeEnum is not used; only the parameters are applied.
     */
    fun updateDisplay(displayTypeEnum: DisplayTypeEnum, jsonParams: Map<String, String>) {
        applyParams(jsonParams)
    }

    /**
     * Merges the new values, then reloads from page 1. Before the view exists, loadPage returns at
     * once, but the merged params remain and are used by the first load in initViews.
     */
    fun applyParams(jsonParams: Map<String, String>) {
        this.params.putAll(jsonParams)
        this.pageIndex = 1
        loadPage()
    }

    /**
     * Makes the action button visible and shows the float tip unless the stored flag is set. The
     * tip background is a rounded drawable built from the primary color and the
     * default_item_height dimension.
     */
    private fun updateFloatTip() {
        if (context == null) return
        actionLayout.visibility = View.VISIBLE
        val hide = AppPreferences.getBooleanPreference(
            "has_close_emu_tip_float_window",
            false
        )
        if (hide) {
            floatLayout.visibility = View.GONE
        } else {
            floatLayout.visibility = View.VISIBLE
        }
        floatContentLayout.background = DrawableUtil.createRoundDrawable(
            activityContext,
            ContextCompat.getColor(activityContext, R.color.colorPrimary),
            resources.getDimension(R.dimen.default_item_height)
        )
    }

    /**
     * Writes "0" to the notice each time, on resume, on becoming visible and on every handler
     * tick.
     */
    private fun updateTitleBar() {
        titleBarHelper.updateNotice1Text(0.toString())
    }

    /**
     * Returns true only when trimming leaves at least one character. For example, "  " gives false
     * and "gba" gives true.
     */
    private fun hasKeyword(): Boolean {
        if (keyword == null || keyword!!.isEmpty() || keyword.toString().trim()
                .isEmpty()
        ) {
            return false
        }
        return true
    }

    /**
     * Only attached children are visited, and rows without a common_tv button are skipped. The
     * button's tag must hold an EmuGameEntity, or the cast throws.
     */
    private fun refreshDownloadButtons() {
        val count = recyclerView.childCount
        for (index in 0 until count) {
            val view = recyclerView.getChildAt(index)

            val progressButton = view.findViewById<ProgressButtonColor?>(R.id.common_tv) ?: continue

            val gameEntity = progressButton.tag as EmuGameEntity
            // A non-blank link without "#" and without "http" (case-insensitive) is kept. Any
            // other link becomes "", which sends the row to the download-record branch.
            val downloadLink =
                if (!gameEntity.fileLink.isBlank() && !gameEntity.fileLink.lowercase(Locale.CHINESE).contains("#") && !gameEntity.fileLink.lowercase(Locale.CHINESE).contains("http"))
                    gameEntity.fileLink
                else ""
            if (downloadLink.isNullOrBlank()) {
                // Looks up the download record by the game's id; no record puts the button into
                // state 0 with the status text.
                val download = DownloadManager2.getDownload(gameEntity.id, -666)
                val status = AppDownloadHelper.getEmuStatusText(activityContext, gameEntity)
                if (download != null) {
                    // The record status picks the button state: 2 gives state 1 with unzip
                    // progress when the text matches download_state_8, otherwise state 3. Status 0
                    // gives state 1 with a percentage, 1 gives state 2, and any other status gives
                    // state 0.
                    if (download.status == 2) {
                        // Finished download: show unzip progress while the emulator package is being extracted
                        if (status == context?.getString(R.string.download_state_8)) {
                            progressButton.setState(1)
                            var progress = 0f
                            try {
                                // Float percentage of zipSize over the unzip size, for example 30
                                // and 120 give 25.0. If the calculation throws, progress stays 0.
                                progress =
                                    ((download.zipSize * 100f) / download.getmUnzipSize())
                                LogUtil.log(
                                    "ListEmuZip",
                                    "unzip=" + download.getmUnzipSize() + ";zip=" + download.zipSize + ";progress=" + progress
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            progressButton.setProgressText(status, progress)
                        } else {
                            progressButton.setState(3)
                            progressButton.setCurrentText(status)
                        }
                    } else if (download.status == 0) {
                        progressButton.setState(1)
                        progressButton.setCurrentText(status)
                        // Integer percent, e.g. 512 of 2048 gives 25. A size not yet known (0)
                        // is divided as 1.
                        progressButton.setProgressText(
                            "",
                            (100 * download.downloadSize) / download.size.coerceAtLeast(1)
                        )
                    } else if (download.status == 1) {
                        progressButton.setState(2)
                        progressButton.setCurrentText(status)
                    } else {
                        progressButton.setState(0)
                        progressButton.setCurrentText(status)
                    }
                } else {
                    progressButton.setState(0)
                    progressButton.setCurrentText(status)
                }
            } else {
                // Rows that keep their link show a fixed label on a grey background instead of
                // download state.
                progressButton.setCurrentText("下载")
                progressButton.setmBackgroundColor(Color.GRAY)
            }
        }
    }

    /**
     * Does nothing before the view is created. On page 1 it empties the list and notifies the
     * adapter at once, and starts the refresh animation only if a pull gesture has not already
     * started it.
     */
    private fun loadPage() {
        if (!isViewCreated) return
        if (pageIndex == 1) {
            adapter.data.clear()
            tagName = params["TagName"]
            adapter.onMessage(tagName ?: "")
            adapter.notifyDataSetChanged()
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.autoRefresh()
            }
        }
        if (!hasKeyword()) {
            loadHomeUi()
        } else {
            searchEmuGames()
        }
    }

    /**
     * Removing pending messages before reposting keeps at most one message 1 queued, so repeated
     * sendEmptyMessage(1) calls do not stack into several loops.
     */
    override fun handleMessage(msg: Message?) {
        if (msg != null && msg.what == 1) {
            updateTitleBar()
            refreshDownloadButtons()
            handler.removeMessages(1)
            handler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Dropping the pending message ends the loop, since only handleMessage reposts it.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(1)
    }

    /**
     * Re-reads the float-tip flag, which the local game list may have changed, and resets the
     * notice text.
     */
    override fun onResume() {
        super.onResume()
        updateFloatTip()
        updateTitleBar()
    }

    /**
     * Does the same refresh as onResume when a pager makes this page visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            updateFloatTip()
            updateTitleBar()
        }
    }

    /**
     * A null or empty list returns early, so an empty reply never overwrites stored platforms. The
     * list is saved as fastjson text in preferences and also passed to EmulatorUtil. Any exception
     * is printed and ignored.
     */
    private fun saveEmuTypes(list: ArrayList<EmuGameTypeEntity>?) {
        if (list.isNullOrEmpty()) return
        try {
            AppPreferences.setEmuType(JSON.toJSONString(list))
            EmulatorUtil.instance.saveEmulatorList(list)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only calls the base method; the refresh loop keeps running until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
