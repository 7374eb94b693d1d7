/*
 * Shows two tabs of browsing history, viewed games and viewed subjects, each a pull-to-refresh
 * list inside a ViewPager, with an edit mode for selecting and deleting records. Loading,
 * deletion, select-all and selection counting run as TaskExecutor tasks that post numbered
 * messages to stateHolder, and handleMessage applies the results to the adapters and views. One
 * select-all checkbox and one delete button serve both tabs, and each action reads the ViewPager's
 * current page to decide which adapter and DAO it uses. Message 5 reschedules itself every second
 * to refresh the download buttons of visible game rows until onDestroy removes it.
 */
package com.norvinor.website.ui.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.norvinor.core.widget.EmptyView
import com.norvinor.website.R
import com.norvinor.website.data.database.DownloadDao
import com.norvinor.website.data.database.GameHistoryDao
import com.norvinor.website.data.database.SubjectHistoryDao
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.SubjectEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.settings.TaskExecutor
import com.norvinor.website.ui.adapter.DetailAdapter
import com.norvinor.website.ui.adapter.HistoryGameAdapter
import com.norvinor.website.ui.adapter.HistorySubjectAdapter
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout
import com.norvinor.website.ui.widget.CustomView.DownloadButton
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.downloads.DownloadController
import com.norvinor.website.util.ui.activity.BaseActivity

class BrowseRecordActivity: BaseActivity() {

    /**
     * Both pages inflate the same layout, but each inflation is a separate view tree, so lookups
     * on gameView and subjectView find their own emptyView, rlv_list and p2rlv.
     */
    private val gameView by lazy { View.inflate(this, R.layout.merge_list_parent, null) }
    private val subjectView by lazy { View.inflate(this, R.layout.merge_list_parent, null) }

    private val gameEmptyView by lazy { gameView.findViewById<EmptyView>(R.id.emptyView) }
    private val subjectEmptyView by lazy { subjectView.findViewById<EmptyView>(R.id.emptyView) }

    /**
     * Both adapters start with null data and get their lists later through setNewData in
     * handleMessage.
     */
    private val gameAdapter by lazy { HistoryGameAdapter(currentActivity, null) }
    private val subjectAdapter by lazy { HistorySubjectAdapter(currentActivity, null) }

    /**
     * The subject list is not loaded in initView; the first time page 1 is selected it is loaded
     * once and this flag is cleared, so later tab switches do not reload it.
     */
    private var pendingSubjectRefresh = true

    override fun handleMessage(msg: Message?) {
        // A null `currentActivity` also counts as finishing, so messages that arrive after teardown
        // never touch the views.
        if (currentActivity?.isFinishing != false){
            return
        }
        // Codes: 0/1 game list (initial / pull-refresh), 2 game deletion done, 3 game select-all
        // applied, 4 selection summary, 5 download-button tick, 6/7 subject list, 8 subject
        // select-all applied, 9 subject deletion done.
        when(msg?.what){
            0 -> {
                val list = msg.obj as List<AppEntity>
                gameAdapter.setNewData(list)
                // The adapter now holds a freshly loaded list, so the select-all box is unchecked
                // and the delete button is reset to a count of 0.
                setupSelectionControls(false)
                gameEmptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
            1 -> {
                val list = msg.obj as List<AppEntity>
                gameAdapter.setNewData(list)
                setupSelectionControls(false)
                gameEmptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                // Case 1 comes only from a pull-to-refresh, so the spinner is stopped here 500 ms
                // after the new data is shown.
                gameView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).postDelayed({
                    gameView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).isRefreshing = false
                },500)
            }
            2 -> {
                dismissToast()
                // After a deletion the list is reloaded with false, which arrives as code 0, so no
                // refresh spinner is involved.
                loadGameHistory(false)
            }
            3 -> {
                // setAllChecked changed the entities' flags off the main path, so the rows are
                // redrawn here; the recount passes false so the select-all box is not rewritten by
                // its own result.
                gameAdapter.notifyDataSetChanged()
                notifySelectionChanged(false)
            }
            4 -> {
                // The map is built by notifySelectionChanged with the keys "count", "changeCB" and
                // "allSelect".
                val map = msg.obj as HashMap<String,Any>
                val changeCB = map["changeCB"] as Boolean
                val allSelect = map["allSelect"] as Boolean
                val count = map["count"] as Int
                // The checkbox only follows the rows when the change came from a row click; after
                // a select-all action it is left as the user set it.
                if (changeCB){
                    findViewById<SmoothCheckBox>(R.id.cb_select_all).setChecked(allSelect, true)
                }
                updateDeleteButton(count)
            }
            5 -> {
                // Download states only exist on the game page, so the refresh is skipped while the
                // subject page is shown, but the tick keeps running.
                if (findViewById<ViewPager>(R.id.view_pager).currentItem == 0){
                    refreshDownloadButtons()
                }
                // Removing pending 5s before posting the next one keeps at most one tick queued,
                // even if another sendEmptyMessage(5) was posted.
                stateHolder.removeMessages(5)
                stateHolder.sendEmptyMessageDelayed(5,1000)
            }
            6 -> {
                val list = msg.obj as List<SubjectEntity>
                subjectAdapter.setNewData(list)
                setupSelectionControls(false)
                subjectEmptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
            7 -> {
                val list = msg.obj as List<SubjectEntity>
                subjectAdapter.setNewData(list)
                setupSelectionControls(false)
                subjectEmptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                subjectView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).postDelayed({
                    subjectView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).isRefreshing = false
                },500)
            }
            8 -> {
                subjectAdapter.notifyDataSetChanged()
                notifySelectionChanged(false)
            }
            9 -> {
                dismissToast()
                loadSubjectHistory(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_record)
        showMessage(getString(R.string.browse_record_title))

        initView()

        // Starts the one-second download-button tick handled by case 5.
        stateHolder.sendEmptyMessage(5)
    }

    private fun initView(){
        showIconMessage(R.drawable.shanchu)
        // The title bar icon toggles edit mode only for the current page's adapter and shows or
        // hides the shared delete bar to match.
        setRetryListener(View.OnClickListener {
            if (findViewById<ViewPager>(R.id.view_pager).currentItem == 0){
                gameAdapter.editMode = !gameAdapter.editMode
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = if(gameAdapter.editMode) View.VISIBLE else View.GONE
            }else if (findViewById<ViewPager>(R.id.view_pager).currentItem == 1){
                subjectAdapter.editMode = !subjectAdapter.editMode
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = if(subjectAdapter.editMode) View.VISIBLE else View.GONE
            }
        })
        // true also installs the click and check listeners; later calls pass false and only reset
        // the checkbox and button.
        setupSelectionControls(true)
        // The same titles label the TabLayout tabs and the DetailAdapter pages, index 0 being
        // games and index 1 subjects.
        val tabTitles = arrayListOf("看过的游戏", "看过的专题")
        findViewById<TabLayout>(R.id.tab_layout).setBackgroundColor(AppPreferences.getSkinColorValue())
        findViewById<TabLayout>(R.id.tab_layout).setSelectedTabIndicatorColor(Color.WHITE)
        findViewById<TabLayout>(R.id.tab_layout).setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5f))
        findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(Color.parseColor("#bbFFFFFF"), Color.WHITE)
        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(tabTitles[0]))
        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(tabTitles[1]))
        val mViews = arrayListOf( gameView, subjectView)
        val adapter = DetailAdapter(mViews)
        adapter.setTitles(tabTitles)
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Any page change leaves edit mode on both adapters and resets the shared controls, so
            // the checkbox and delete count never describe the other tab's selection.
            override fun onPageSelected(position: Int) {
                if (position == 1 && pendingSubjectRefresh) {
                    loadSubjectHistory(false)
                    pendingSubjectRefresh = false
                }
                gameAdapter.editMode = false
                subjectAdapter.editMode = false
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
                setupSelectionControls(false)
            }
        })

        gameEmptyView.setText("暂无浏览记录")
        gameView.findViewById<RecyclerView>(R.id.rlv_list).layoutManager = LinearLayoutManager(currentActivity)
        // Each row checkbox click triggers a recount with true, which may also update the
        // select-all box.
        gameAdapter.setCheckListener(View.OnClickListener {
            notifySelectionChanged(true)
        })
        gameAdapter.bindToRecyclerView(gameView.findViewById<RecyclerView>(R.id.rlv_list))
        gameView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).setColorSchemeColors(Color.WHITE)
        gameView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        // Pull-to-refresh loads with true, so the result arrives as code 1 and stops the spinner.
        gameView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).setOnRefreshListener {
            loadGameHistory(true)
        }
        // Only the game list is loaded at start; subjects wait for the first visit to page 1.
        loadGameHistory(false)

        subjectEmptyView.setText("暂无浏览记录")
        subjectView.setBackgroundColor(Color.WHITE)
        subjectView.findViewById<RecyclerView>(R.id.rlv_list).layoutManager = LinearLayoutManager(currentActivity)
        subjectAdapter.setCheckListener(View.OnClickListener {
            notifySelectionChanged(true)
        })
        subjectAdapter.bindToRecyclerView(subjectView.findViewById<RecyclerView>(R.id.rlv_list))
        subjectView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).setColorSchemeColors(Color.WHITE)
        subjectView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        subjectView.findViewById<SwipeRefreshLayout>(R.id.p2rlv).setOnRefreshListener {
            loadSubjectHistory(true)
        }
    }

    private fun setupSelectionControls(clearSelection: Boolean){
        findViewById<SmoothCheckBox>(R.id.cb_select_all).isChecked = false
        updateDeleteButton(0)
        if (clearSelection){
            // Checking or unchecking the select-all box sets every row of the current page to that
            // state.
            findViewById<SmoothCheckBox>(R.id.cb_select_all).setOnCheckedChangeListener{_, isChecked ->
                setAllChecked(isChecked)
            }
            // Deletion only runs after the user confirms the dialog; the negative button has no
            // listener.
            findViewById<DownloadButton>(R.id.btn_delete).setOnClickListener {
                UiHelper.showConfirmDialog(currentActivity
                    , "确定删除选中的历史浏览记录吗?删除后无法找回!"
                    , DialogInterface.OnClickListener { _, _ ->
                        deleteSelectedRecords()
                    }
                    , null
                ) }
            // Tapping anywhere in the select-all row forwards the tap to the checkbox so its
            // listener fires.
            findViewById<LinearLayout>(R.id.layout_select_all).setOnClickListener{
                findViewById<SmoothCheckBox>(R.id.cb_select_all).performClick()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the self-rescheduling tick so no further refresh messages are queued after
        // teardown.
        stateHolder.removeMessages(5)
    }

    private fun deleteSelectedRecords(){
        TaskExecutor.getInstance().execute {
            if(findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                // Ids of the checked rows are collected as strings from appId; an empty list is
                // still passed to the DAO.
                val selectedIdList = ArrayList<String>().apply { gameAdapter.data.forEach { if (it.isChecked) add(it.appId.toString()) } }
                GameHistoryDao.deleteGameHistory(selectedIdList)
                // Code 2 reloads the game list so the deleted rows disappear and the controls
                // reset.
                stateHolder.sendEmptyMessage(2)
            }else if(findViewById<ViewPager>(R.id.view_pager).currentItem == 1){
                val selectedIdList = ArrayList<String>().apply { subjectAdapter.data.forEach { if (it.isChecked) add(it.albumId.toString()) } }
                SubjectHistoryDao.deleteSubjectHistory(selectedIdList)
                stateHolder.sendEmptyMessage(9)
            }
        }
    }

    private fun setAllChecked(checked: Boolean) {
        TaskExecutor.getInstance().execute {
            if(findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                gameAdapter.data.forEach { it.isChecked = checked }
                // Code 3 redraws the rows and refreshes the delete count on the message path.
                stateHolder.sendEmptyMessage(3)
            }else if(findViewById<ViewPager>(R.id.view_pager).currentItem == 1){
                subjectAdapter.data.forEach { it.isChecked = checked }
                stateHolder.sendEmptyMessage(8)
            }
        }
    }

    /**
     * Counts the checked rows of the current page. allChecked starts true and is only cleared when
     * isChecked is true, since only then is it used. Example: 3 rows with 2 checked and isChecked
     * true give count 2 and allSelect false, so the box is unchecked and the button reads
     * "批量删除(2)"; with all 3 checked, allSelect is true.
     */
    private fun notifySelectionChanged(isChecked: Boolean) {
        TaskExecutor.getInstance().execute {
            var allChecked = true
            var selectedCount = 0
            if(findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                gameAdapter.data.forEach {
                    if (it.isChecked) {
                        selectedCount++
                    } else if (isChecked) {
                        allChecked = false
                    }
                }
            }else if(findViewById<ViewPager>(R.id.view_pager).currentItem == 1){
                subjectAdapter.data.forEach {
                    if (it.isChecked) {
                        selectedCount++
                    } else if (isChecked) {
                        allChecked = false
                    }
                }
            }
            val map = hashMapOf<String,Any>().apply {
                put("count", selectedCount)
                put("changeCB", isChecked)
                put("allSelect", allChecked)
            }
            stateHolder.sendMessage(stateHolder.obtainMessage(4, map))
        }
    }

    private fun updateDeleteButton(count: Int) {
        // A count of 0 disables the button and paints it gray; any positive count enables it in
        // the skin colour.
        val enabled = count > 0
        findViewById<DownloadButton>(R.id.btn_delete).isEnabled = enabled
        findViewById<DownloadButton>(R.id.btn_delete).setCurrentText("批量删除($count)")
        if (enabled){
            findViewById<DownloadButton>(R.id.btn_delete).setmBackgroundColor(AppPreferences.getSkinColorValue())
        }else{
            findViewById<DownloadButton>(R.id.btn_delete).setmBackgroundColor(Color.GRAY)
        }
    }

    /**
     * Walks only the RecyclerView's attached children, the rows currently on screen, and reads
     * each row's AppEntity from its download button's tag.
     */
    private fun refreshDownloadButtons() {
        if (gameView.findViewById<RecyclerView>(R.id.rlv_list) == null) {
            return
        }

        val netType = DeviceUtils3.getNetworkType(currentActivity)
        val childCount = gameView.findViewById<RecyclerView>(R.id.rlv_list).childCount
        for (index in 0 until childCount) {
            val itemView = gameView.findViewById<RecyclerView>(R.id.rlv_list).getChildAt(index)
            val button =
                itemView.findViewById<ProgressButtonColor>(R.id.btn_download) ?: continue
            val model = button.tag as AppEntity
            // links containing "#" or "http" are treated as having no file link
            val openId = model.fileLink?.takeIf { it.isNotBlank() && !it.toLowerCase().contains("#") && !it.toLowerCase().contains("http") }.orEmpty()
            if (openId.isNotBlank()) {
                button.setCurrentText("下载")
                button.setmBackgroundColor(Color.GRAY)
                continue
            }

            // Looked up by appId and versionCode; no record means the app was never downloaded in
            // that version, shown with button state 0.
            val record = DownloadManager2.getDownload(model.appId, model.versionCode)
            if (record == null) {
                button.state = 0
                button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, model))
                continue
            }

            // Status 2 maps to button state 3 and skips the pause check below.
            if (record.status == 2) {
                button.state = 3
                button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, model))
                continue
            }

            // When a record has status 0 (downloading) and the network type is 0, the download is
            // stopped here and its status is saved as 1 (paused). The `when` below then reads the
            // updated status, so the button shows the status-1 state on this same pass instead of
            // waiting for the next tick.
            if (record.status == 0 && netType == 0) {
                record.status = 1
                DownloadController.stopDownload(currentActivity, record)
                DownloadDao.updateDownloadStatusAsync(currentActivity, record)
            }

            val downloadSize = record.downloadSize
            when (record.status) {
                0 -> {
                    button.state = 1
                    // Integer percentage; coerceAtLeast(1) avoids dividing by zero when size is 0.
                    // Example: downloadSize 333 and size 1000 give 33.
                    button.setProgressText("", 100 * downloadSize / record.size.coerceAtLeast(1))
                }
                1 -> {
                    button.state = 2
                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, model))
                }
                else -> {
                    button.state = 0
                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, model))
                }
            }
        }
    }

    /**
     * isLoadMore is true only from pull-to-refresh and selects code 7, which also stops the
     * spinner; false selects code 6.
     */
    private fun loadSubjectHistory(isLoadMore: Boolean){
        TaskExecutor.getInstance().execute {
            val subjectList = SubjectHistoryDao.loadSubjectHistory()
            if (!isLoadMore) {
                stateHolder.sendMessage(stateHolder.obtainMessage(6, subjectList))
            } else {
                stateHolder.sendMessage(stateHolder.obtainMessage(7, subjectList))
            }
        }
    }

    private fun loadGameHistory(isLoadMore: Boolean){
        TaskExecutor.getInstance().execute {
            // The same choice for games: false posts code 0, true posts code 1, which also stops
            // the spinner.
            val gameList = GameHistoryDao.loadGameHistory()
            if (!isLoadMore) {
                stateHolder.sendMessage(stateHolder.obtainMessage(0, gameList))
            } else {
                stateHolder.sendMessage(stateHolder.obtainMessage(1, gameList))
            }
        }
    }
}
