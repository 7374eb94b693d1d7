/*
 * Shows the user's emulator games in a three-column grid. The list merges records from DownloadDao
 * with imported ROMs from LocalEmuGameStore; loading runs on TaskExecutor, and the result is
 * posted to the adapter through mainHandler. A toolbar icon switches the grid into multi-select
 * mode. Each checkbox change goes through refreshSelectAllState, which counts the checked entities
 * off the main thread, then updates the select-all box and the delete button. While the fragment
 * is resumed, a WeakHandler message loop redraws the progress buttons of the visible rows once a
 * second; onPause stops it and onResume starts it again.
 */
package com.norvinor.website.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.database.DownloadDao
import com.norvinor.website.data.entity.DownloadEntity
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.settings.LocalEmuGameStore
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.settings.TaskExecutor
import com.norvinor.website.ui.activity.EmuGameDetailActivity
import com.norvinor.website.ui.adapter.MyEmuGameAdapter
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.CustomView.DownloadButton
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.MessageCallback
import com.norvinor.website.util.handler.WeakHandler
import com.norvinor.website.util.ui.activity.BaseActivity
import com.norvinor.website.util.ui.activity.BaseFragment

class MyEmuGameListFragment : BaseFragment(), MessageCallback {
    /**
     * Message code for the one-second progress refresh loop; handleMessage ignores any other code.
     */
    private val refreshWhat = 1
    private val mMyEmuGameAdapter: MyEmuGameAdapter by lazy { MyEmuGameAdapter() }
    /**
     * The handler is given this fragment as its MessageCallback, so its delayed messages come back
     * to handleMessage.
     */
    private val mHandler: WeakHandler<MessageCallback> by lazy { WeakHandler(this) }

    /**
     * Background tasks post UI work through this. It is cleared in onDestroy, so the null-safe
     * post calls do nothing for tasks that finish later.
     */
    private var mainHandler: Handler? = null

    /**
     * Set while refreshSelectAllState changes the select-all box from code. The checked-change
     * listener reads it so that this change does not reach applySelection and re-toggle every
     * item.
     */
    private var updatingSelectAll = false

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_layout
    }

    override fun initViews(view: View?) {
        // Must exist before setupViews and the first load, because both post their results through
        // it.
        mainHandler = Handler(Looper.getMainLooper())
        setupViews()
        loadDataInBackground()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EmulatorUtil.instance.onActivityResult(
            activityContext,
            requestCode,
            resultCode,
            data
        )
    }

    private fun setupViews() {
        showEmptyView("我的游戏", true) {
            backPressListener?.onFragmentBackPressed()
        }

        // 右侧工具按钮：切换为多选删除模式
        showIconAction(R.drawable.main_icon_more) {
            // The adapter flag is toggled first, so the visibility below matches the mode just
            // entered.
            mMyEmuGameAdapter.toggleShowCheckBox()
            view!!.findViewById<LinearLayout>(R.id.deleteLayout).visibility =
                if (mMyEmuGameAdapter.showCheckBox) View.VISIBLE else View.GONE
        }

        view!!.findViewById<PageStateLayout>(R.id.pageStateLayout).setEmptyViewText("暂无模拟器游戏")

        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).apply {
            setColorSchemeColors(Color.WHITE)
            setProgressBackgroundColorSchemeColor(ShareManager.getSkinColorValue())
            setOnRefreshListener { loadDataInBackground() }
        }

        // Horizontal padding is the full 10dp and vertical padding is half of it; if dpToPx
        // returns 30 px, the sides get 30 and the top and bottom get 15.
        val pad = DensityUtils.dpToPx(activityContext, 10.0f)
        view!!.findViewById<ViewGroup>(R.id.rv).setPadding(pad, pad / 2, pad, pad / 2)

        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager =
            GridLayoutManager(activityContext, 3)

        view!!.findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            DividerLine.Builder(activityContext)
                .setMatchOffsets(true)
                .setDividerSize(10.0f)
                .setColor(Color.WHITE)
                .build()
        )

        mMyEmuGameAdapter.bindToRecyclerView(view!!.findViewById(R.id.rv))

        // Only taps on a row's title open the action popup; a position with no item does nothing.
        mMyEmuGameAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tv_title) {
                val data = mMyEmuGameAdapter.getItem(position)
                if (data != null) {
                    showMoreActions(view, data)
                }
            }
        }

        // Any single checkbox change recounts the whole selection rather than adjusting a running
        // count.
        mMyEmuGameAdapter.setCheckBoxOnClickListener {
            refreshSelectAllState()
        }

        bindListeners()
    }

    private fun bindListeners() {
        val cbSelectAllView = view!!.findViewById<SmoothCheckBox>(R.id.cbSelectAll)
        // The box is reset before its listener is attached, so this reset does not trigger
        // applySelection.
        cbSelectAllView.setChecked(false)
        setDeleteCount(0)
        // Reacts only to changes made by the user, not to those made inside refreshSelectAllState.
        cbSelectAllView.setOnCheckedChangeListener(SmoothCheckBox.OnCheckedChangeListener { _, isChecked ->
            if (!updatingSelectAll) applySelection(isChecked)
        })

        view!!.findViewById<DownloadButton>(R.id.deleteBtn).setOnClickListener {
            // Deletion starts only from the confirm button; the cancel action is null.
            UiHelper.showConfirmDialog(
                activityContext,
                "确定删除选中的游戏吗?删除后无法找回!",
                { _, _ ->
                    deleteSelectedGames()
                }
                ,
                null
            )
        }

        view!!.findViewById<LinearLayout>(R.id.layoutSelectAll).setOnClickListener {
            // Tapping anywhere on the row acts as a tap on the checkbox itself, so it goes through
            // the same listener.
            view!!.findViewById<SmoothCheckBox>(R.id.cbSelectAll).performClick()
        }
    }

    private fun applySelection(isChecked: Boolean) {
        // Marks every entity on the worker thread, then redraws and recounts on the main thread.
        // The recount writes the select-all box under the guard, so it cannot loop back here.
        TaskExecutor.getInstance().execute {
            val data = mMyEmuGameAdapter.getData()
            for (entity in data) {
                entity.isChecked = isChecked
            }
            mainHandler?.post {
                mMyEmuGameAdapter.notifyDataSetChanged()
                refreshSelectAllState()
            }
        }
    }

    private fun refreshSelectAllState() {
        // isSelectAll starts true and is cleared by any unchecked item. With 5 items and 2
        // checked, the box is unchecked and the button reads a count of 2. With an empty list, the
        // box ends up checked and the count is 0.
        TaskExecutor.getInstance().execute {
            var selectCount = 0
            var isSelectAll = true
            val data = mMyEmuGameAdapter.getData()
            for (entity in data) {
                if (entity.isChecked) {
                    selectCount++
                } else {
                    isSelectAll = false
                }
            }
            mainHandler?.post {
                // The guard stays raised only while setChecked runs. The listener fires inside
                // that call, so resetting the flag right after is enough.
                updatingSelectAll = true
                view!!.findViewById<SmoothCheckBox>(R.id.cbSelectAll)
                    .setChecked(isSelectAll, true)
                updatingSelectAll = false
                view!!.findViewById<TextView>(R.id.selectAllTv)
                    .setTextColor(
                        if (isSelectAll) ShareManager.getSkinColorValue() else ContextCompat.getColor(
                            activityContext,
                            R.color.gray_dark
                        )
                    )
                setDeleteCount(selectCount)
            }
        }
    }

    private fun setDeleteCount(count: Int) {
        // A count of zero disables the button and turns it gray; any positive count enables it in
        // the skin color and shows the number in the label.
        val enabled = count > 0
        view!!.findViewById<DownloadButton>(R.id.deleteBtn).apply {
            isEnabled = enabled
            setCurrentText("批量删除($count)")
            if (enabled) {
                this.setmBackgroundColor(ShareManager.getSkinColorValue())
            } else {
                this.setmBackgroundColor(Color.GRAY)
            }
        }
    }

    private fun deleteSelectedGames() {
        TaskExecutor.getInstance().execute {
            // The loading view is posted first, while the checked entities are collected on the
            // worker thread.
            mainHandler?.post { (activity as? BaseActivity)?.showLoadingView("删除中") }
            val deletedApps: MutableList<DownloadEntity> = ArrayList()
            val data = mMyEmuGameAdapter.getData()
            for (entity in data) {
                if (entity.isChecked) {
                    deletedApps.add(entity)
                }
            }
            // The callback leaves multi-select mode and reloads. Here loadLocalGames runs on the
            // main looper, because it is called from inside the posted block.
            EmulatorUtil.instance.handleDownloads(activityContext, deletedApps) {
                mainHandler?.post {
                    (activity as? BaseActivity)?.dismissLoadingView()
                    mMyEmuGameAdapter.showCheckBox = false
                    view!!.findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
                    loadLocalGames()
                }
            }
        }
    }

    private fun loadLocalGames() {
        // Runs on whatever thread calls it and posts only the adapter update. A null DAO result
        // just adds no downloaded entries.
        val list = mutableListOf<DownloadEntity>()
        DownloadDao.loadNonCnDownloads(context)?.let { list.addAll(it) }

        // Imported ROMs become entities with an empty fileLink, which later hides the details
        // option in showMoreActions. A missing emulator type is stored as 0.
        LocalEmuGameStore.loadImportList(context).forEach {
            val entity = DownloadEntity()
            entity.cheat = ""
            entity.title = it.romName
            entity.romName = it.romName
            entity.unzipFileName = it.targetPath
            entity.setCN(it.emuType?.emuType ?: 0)
            entity.packageName = it.emuSimulator?.packageName
            entity.fileLink = ""
            list.add(entity)
        }

        mainHandler?.post {
            // The result is dropped if the fragment lost its view while the list was being built.
            if (isDetached || view == null) {
                return@post
            }
            // Replaces the whole list, switches between the empty and content pages, and always
            // stops the pull-to-refresh spinner.
            mMyEmuGameAdapter.setNewData(list)
            if (list.isEmpty()) {
                view!!.findViewById<PageStateLayout>(R.id.pageStateLayout).showEmpty()
            } else {
                view!!.findViewById<PageStateLayout>(R.id.pageStateLayout).showContent()
            }
            view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
    }

    private fun loadDataInBackground() {
        // Shared by the first load in initViews and by pull-to-refresh.
        TaskExecutor.getInstance().execute {
            loadLocalGames()
        }
    }

    private fun showMoreActions(view: View?, entity: DownloadEntity) {
        // Entries with no fileLink, such as imported ROMs, get two actions; the others also get
        // the details action first.
        val items = if (entity.fileLink.isNullOrEmpty()) {
            arrayListOf("删除游戏", "发送桌面")
        } else {
            arrayListOf("游戏详情", "删除游戏", "发送桌面")
        }

        // The icons are a parallel list to the labels above and must keep the same length and
        // order.
        val icons = if (entity.fileLink.isNullOrEmpty()) {
            arrayListOf(R.drawable.ic_delete2, R.drawable.ic_desktop)
        } else {
            arrayListOf(R.drawable.ic_info, R.drawable.ic_delete2, R.drawable.ic_desktop)
        }

        ActionPopupWindow.Builder(view)
            .setFooterTextColor(ContextCompat.getColor(activityContext, R.color.colorAccent))
            .setItemTextColor(ContextCompat.getColor(activityContext, R.color.common_text_title))
            .setDimAmount(0.0f)
            .setRadius(R.dimen.common_footer_shape_radius)
            .setWidth(resources.getDimensionPixelSize(R.dimen.popup_width_120))
            .setItems(items)
            .setIcons(icons)
            .setGravity(
                ActionPopupWindow.GravityType.END_ALIGN_END_ANCHOR,
                ActionPopupWindow.GravityType.BOTTOM_ALIGN_ANCHOR
            )
            .setItemClickListener { window, _, text ->
                when (text) {
                    "游戏详情" -> {
                        // The click handler matches the label text, so these strings must equal
                        // the ones in items exactly. The entity's appId is narrowed with toInt for
                        // the detail screen.
                        EmuGameDetailActivity.start(
                            activityContext,
                            entity.appId.toInt()
                        )
                    }

                    "删除游戏" -> {
                        // A single delete skips the confirm dialog and reloads the list in the
                        // callback.
                        EmulatorUtil.instance.handleDownloads(
                            activityContext,
                            arrayListOf(entity)
                        ) { loadLocalGames() }
                    }

                    "发送桌面" -> {
                        // The preference becomes true once the user picks the "don't remind again"
                        // option. After that, shortcuts are created directly without the
                        // explanatory dialog.
                        val sendDesktopTip =
                            ShareManager.getBooleanPreference("SEND_DESKTOP_TIP", false)
                        if (sendDesktopTip) {
                            EmulatorUtil.instance.createShortcut(activityContext, entity)

                        } else {
                            UiHelper.showFullDialog(
                                context,
                                "创建快捷图标",
                                "部分机型可能发送桌面没有反应，请前往设置-应用管理-示例应用-打开创建桌面快捷方式权限",
                                "立即创建",
                                { _, _ ->
                                    EmulatorUtil.instance.createShortcut(
                                        activityContext,
                                        entity
                                    )
                                },
                                "取消",
                                null,
                                true,
                                true,
                                "不再提示",
                                { _, _ ->
                                    ShareManager.setBooleanPreference(
                                        "SEND_DESKTOP_TIP",
                                        true
                                    )
                                }
                            )
                        }
                    }
                }
                // Any chosen action closes the popup.
                window?.dismiss()
            }
            .showPopup()
    }

    override fun handleMessage(message: Message?) {
        // Removing pending messages before scheduling keeps at most one refresh queued, even if
        // onResume sends an extra one.
        if (message != null && message.what == refreshWhat) {
            refreshProgressButtons()
            mHandler.removeMessages(refreshWhat)
            mHandler.sendEmptyMessageDelayed(refreshWhat, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler = null
    }

    override fun onPause() {
        super.onPause()
        // Clears every pending message, which ends the loop until onResume sends a new refresh
        // message.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        mHandler.sendEmptyMessage(refreshWhat)
    }

    private fun refreshProgressButtons() {
        // Walks only the attached child views, so rows scrolled off screen are not updated. Rows
        // without a download button are skipped.
        val recycler = view?.findViewById<RecyclerView>(R.id.rv) ?: return
        val count = recycler.getChildCount()
        for (index in 0 until count) {
            val child = recycler.getChildAt(index)
            val button =
                child.findViewById<ProgressButtonColor>(R.id.btn_download) ?: continue
            if (button.getTag() == null) {
                return
            }
            // The tag holds the row's entity. Its appId selects both the download record and the
            // status text.
            val entity = button.getTag() as DownloadEntity
            val appId = entity.appId
            val download = DownloadManager2.getDownload(appId, -666)
            val statusText = AppDownloadHelper.getStatusText(appId, entity.size)
            if (download != null) {
                when (download.status) {
                    // Status 0 parses the progress from the status text by dropping its last
                    // character, so "45%" gives 45. If parsing fails, the bar shows 0.
                    0 -> {
                        var progress = 0f
                        button.setState(1)
                        try {
                            progress =
                                statusText.substring(0, statusText.length - 1).toFloat()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        button.setProgressText("", progress)
                    }

                    // Status 1 shows the status text in button state 2.
                    1 -> {
                        button.setState(2)
                        button.setCurrentText(statusText)
                    }

                    // For status 2, the text is compared with the unzip string. If it matches,
                    // progress is zipSize × 100 / unzip size, so 50 and 200 give 25. Otherwise the
                    // text is shown in state 3.
                    2 -> {
                        if (statusText == context?.getString(R.string.game_info_unzip)) {
                            var progress = 0f
                            button.setState(1)
                            try {
                                progress =
                                    download.zipSize * 100.0f / download.getmUnzipSize()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            button.setProgress(progress); button.setCurrentText(statusText)
                        } else {
                            button.setState(3)
                            button.setCurrentText(statusText)
                        }
                    }

                    else -> {
                        button.setState(0)
                        button.setCurrentText(statusText)
                    }
                }
            } else {
                button.setState(0)
                button.setCurrentText(statusText)
            }
        }
    }
}
