/*
 * Shows app download rankings on three swipeable pages for day, week and month. Each page is a
 * ListView with a three-app podium header above the remaining rows. Each page keeps its own
 * Calendar, and fixed lower and upper bounds limit them. The previous and next labels, a tap on
 * the middle label that opens a date picker, and page selection all turn that Calendar into a
 * label and a request key, then call loadRankList. loadRankList fills the podium and the page's
 * adapter, then starts a handler message that calls refreshStatus about once a second.
 * refreshStatus redraws the current page's download buttons from the download records and, when
 * the network type changes, pauses or restarts running downloads and may show a confirmation
 * dialog.
 */
package com.norvinor.website.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.data.database.DownloadDao
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.AppListEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.ui.adapter.DetailAdapter
import com.norvinor.website.ui.adapter.AppListAdapter3 as RankAdapter
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.ui.widget.DatePopupWindow
import com.norvinor.website.ui.widget.MyViewPager
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.DateUtils as TimeUtil
import com.norvinor.website.util.DownloadButtonHelper
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.DeviceUtils3 as NetworkUtils
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.downloads.DownloadController
import com.norvinor.website.util.ui.activity.BaseActivity
import okhttp3.Response
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * All the per-page lists below are filled together in one loop in initView, so indices 0, 1 and 2
 * mean day, week and month in rankViews, refreshViews, listViews, adapters and loadedFlags alike.
 * The page index plus one is the RankType sent to the server.
 */
class AppRankListActivity : BaseActivity() {
    /**
     * Reset to false when a load starts and set in onSuccess when any app came back. onFinish
     * reads it to choose between the list and the no-data view.
     */
    private var hasRankData = false
    private lateinit var beforePage: TextView
    private lateinit var middleContent: TextView
    private lateinit var afterPage: TextView
    private var contentRoot: View? = null

    /**
     * Root view of each page, inflated from item_user_ranking. The ViewPager shows these through
     * DetailAdapter.
     */
    private val rankViews = ArrayList<View>()
    /**
     * The ll_refresh view of each page, made visible with a no-data message when a load yields
     * nothing.
     */
    private val refreshViews = ArrayList<View>()
    /**
     * Index of the selected page. The previous and next handlers, the date picker, onFinish and
     * refreshStatus all act on this page.
     */
    private var currentPage = 0
    private val listViews = ArrayList<ListView>()
    private val adapters = ArrayList<RankAdapter>()
    /**
     * Holds 0 until the page's first successful load, then 1. onPageSelected loads a page only
     * while its flag is 0, whereas the previous, next and picker actions load regardless of it.
     */
    private val loadedFlags = ArrayList<Int>()
    /**
     * Network type seen on the previous refreshStatus pass. It starts at -1, so the first pass on
     * type 0 or 1 already counts as a change.
     */
    private var lastNetworkType = -1
    /**
     * Skin color read in onCreate. The tab bar background, a lighter variant for the nav bar, and
     * the row download buttons use it.
     */
    private var themeColor = Color.WHITE
    /**
     * Each page keeps its own position. currentDayDate ends up at yesterday, currentWeekDate at
     * the week before the current one, and currentMonthDate one month back, as set in onCreate and
     * initView.
     */
    private var currentDayDate = Calendar.getInstance()
    private var currentWeekDate = Calendar.getInstance()
    private var currentMonthDate = Calendar.getInstance()
    /**
     * minDate is the lower bound for the day and month pages and is fixed in onCreate. maxDate
     * becomes yesterday there. The day picker accepts a day only if it is strictly after minDate
     * and strictly before maxDate.
     */
    private var minDate = Calendar.getInstance()
    private var maxDate = Calendar.getInstance()

    /**
     * Listens for page swipes and tab taps. Only onPageSelected does any work.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // currentPage is updated first because the navigation handlers, onFinish and the
            // refresh loop all read it.
            currentPage = position
            var date = ""
            var date2 = ""
            // Each branch builds the visible label (date) and the request key (date2) from that
            // page's Calendar, and sets the previous and next labels to the page's unit.
            when (position) {
                0 -> {
                    val dateFormat = SimpleDateFormat("yyyy年MM月dd日")
                    val dateFormat2 = SimpleDateFormat("yyyy-MM-dd")
                    // The day key is yyyy-MM-dd, the same form the day buttons get by stripping
                    // the Chinese markers from the label.
                    date2 = dateFormat2.format(currentDayDate.time)
                    date = dateFormat.format(currentDayDate.time)
                    beforePage.text = "上一天"
                    afterPage.text = "下一天"
                }
                1 -> {
                    val weekOfYear = TimeUtil.getWeekOfYear(currentWeekDate.time)
                    date = currentWeekDate[Calendar.YEAR].toString() + "年" + weekOfYear + "周"
                    // The week key is the label with its year and week markers removed: the year
                    // digits followed directly by the unpadded week number. So a week 7 key is one
                    // digit shorter than a week 17 key.
                    date2 = date.replace("年", "").replace("周", "")
                    beforePage.text = "上一周"
                    afterPage.text = "下一周"
                }
                2 -> {
                    val dateFormat = SimpleDateFormat("yyyy年MM月")
                    val dateFormat2 = SimpleDateFormat("yyyy-MM")
                    // The month key has the form yyyy-MM.
                    date2 = dateFormat2.format(currentMonthDate.time)
                    date = dateFormat.format(currentMonthDate.time)
                    if (currentMonthDate[Calendar.YEAR] == minDate[Calendar.YEAR]) {
                        val month = currentMonthDate[Calendar.MONTH]
                        val minMonth = minDate[Calendar.MONTH]
                    }
                    if (currentMonthDate.after(minDate)) {
                    }
                    beforePage.text = "上一月"
                    afterPage.text = "下一月"
                }
            }
            middleContent.text = date
            // A page is fetched only on its first visit. After a success its flag is 1, and
            // swiping back shows the list its adapter already holds. A failed load or an empty
            // body leaves the flag at 0, so the next visit tries again.
            if (loadedFlags[position] == 0 && !StringUtils.isEmpty(date2)) {
                loadRankList(position, date2)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Fetches one ranking page. rankIndex picks both the page whose views get filled and the
     * RankType sent. rankDate must already be in that page's key form. The loading view and
     * hasRankData are reset here and settled again in onFinish.
     */
    private fun loadRankList(rankIndex: Int, rankDate: String) {
        showLoadingView()
        HiddenSplash(false)
        hasRankData = false
        val request = RequestFactory.postRequest<AppListEntity>("https://api.example/v99/App/AppRank.aspx", currentActivity)
        request.params("versionCode", DensityUtils.getVersionCode(currentActivity))
        // RankType is one-based while pages are zero-based: page 0 sends 1, page 2 sends 3.
        request.params("RankType", rankIndex + 1)
        request.params("RankDate", rankDate)
        request.execute(object : ToastCallback<AppListEntity>(currentActivity) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<AppListEntity>?) {
                // A missing body returns early, which leaves loadedFlags untouched and the refresh
                // loop unstarted. onFinish still runs afterwards.
                val content = response?.body() ?: return
                loadedFlags[rankIndex] = 1
                val view = rankViews[rankIndex]
                val listView = view.findViewById<ListView>(R.id.lv_userlist)
                // The ListView's tag holds the header view that initView inflated for this page.
                val headerView = listView.tag as View
                // With three or more apps, the first three go to the podium and the rest to the
                // list. With fewer, the podium is hidden and every app goes to the list.
                if (content.apps.size >= 3) {
                    headerView.visibility = View.VISIBLE
                    hasRankData = true
                    val apps = content.apps
                    val firstEntity = apps[0]
                    val secondEntity = apps[1]
                    val thirdEntity = apps[2]
                    // Each removeAt(0) shifts the list left, so three calls drop exactly the first
                    // three entries. For example, 10 apps leave 7 rows for the adapter, starting
                    // with the fourth-ranked app. content.apps is changed in place.
                    apps.removeAt(0)
                    apps.removeAt(0)
                    apps.removeAt(0)

                    val headerIcon1 = headerView.findViewById<ImageView>(R.id.im_first)
                    val headerIcon2 = headerView.findViewById<ImageView>(R.id.im_second)
                    val headerIcon3 = headerView.findViewById<ImageView>(R.id.im_third)
                    val headerName1 = headerView.findViewById<TextView>(R.id.first_title)
                    val headerName2 = headerView.findViewById<TextView>(R.id.second_title)
                    val headerName3 = headerView.findViewById<TextView>(R.id.third_title)
                    val size1 = headerView.findViewById<TextView>(R.id.first_size)
                    val size2 = headerView.findViewById<TextView>(R.id.second_size)
                    val size3 = headerView.findViewById<TextView>(R.id.third_size)
                    val btnDownload1 = headerView.findViewById<ProgressButtonColor>(R.id.first_btn)
                    val btnDownload2 = headerView.findViewById<ProgressButtonColor>(R.id.second_btn)
                    val btnDownload3 = headerView.findViewById<ProgressButtonColor>(R.id.third_btn)

                    // Each podium button carries its AppEntity in its tag. refreshStatus reads
                    // these tags back on every pass to rebind the buttons, and a non-null first
                    // tag is what lets its row pass run.
                    btnDownload1.tag = firstEntity
                    btnDownload2.tag = secondEntity
                    btnDownload3.tag = thirdEntity
                    ImageLoader.loadCornerImage(currentActivity, firstEntity.icon, headerIcon1, R.drawable.icon_default, 10)
                    ImageLoader.loadCornerImage(currentActivity, secondEntity.icon, headerIcon2, R.drawable.icon_default, 10)
                    ImageLoader.loadCornerImage(currentActivity, thirdEntity.icon, headerIcon3, R.drawable.icon_default, 10)

                    // Each icon opens the detail screen with a new AppEntity that holds only the
                    // appId of its podium app.
                    headerIcon1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val appEntity = AppEntity()
                            val intent = Intent(currentActivity, AppDetailXuanTingActivity::class.java)
                            appEntity.appId = firstEntity.appId
                            intent.putExtra("extra_app", appEntity)
                            currentActivity.startActivity(intent)
                        }
                    })
                    headerIcon2.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val appEntity = AppEntity()
                            val intent = Intent(currentActivity, AppDetailXuanTingActivity::class.java)
                            appEntity.appId = secondEntity.appId
                            intent.putExtra("extra_app", appEntity)
                            currentActivity.startActivity(intent)
                        }
                    })
                    headerIcon3.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val appEntity = AppEntity()
                            val intent = Intent(currentActivity, AppDetailXuanTingActivity::class.java)
                            appEntity.appId = thirdEntity.appId
                            intent.putExtra("extra_app", appEntity)
                            currentActivity.startActivity(intent)
                        }
                    })
                    headerName1.text = firstEntity.title
                    headerName2.text = secondEntity.title
                    headerName3.text = thirdEntity.title
                    size1.text = DensityUtils.formatFileSize(firstEntity.size)
                    size2.text = DensityUtils.formatFileSize(secondEntity.size)
                    size3.text = DensityUtils.formatFileSize(thirdEntity.size)
                    // These bindings show the download state as of now. refreshStatus repeats them
                    // each second afterwards.
                    DownloadButtonHelper.bindAppButtonState(firstEntity, btnDownload1, currentActivity, true)
                    DownloadButtonHelper.bindAppButtonState(secondEntity, btnDownload2, currentActivity, true)
                    DownloadButtonHelper.bindAppButtonState(thirdEntity, btnDownload3, currentActivity, true)
                    val adapter = adapters[rankIndex]
                    adapter.update(apps, true)
                } else {
                    headerView.visibility = View.GONE
                    // With one or two apps the page still counts as having data. With none,
                    // onFinish shows the no-data view.
                    hasRankData = content.apps.size > 0
                    val adapter = adapters[rankIndex]
                    // Without the podium the rows show no rank, which would count from 4.
                    adapter.update(content.apps, false)
                }
                // Starts the once-a-second status loop run by handleMessage, which keeps
                // rescheduling itself until onDestroy.
                stateHolder.sendEmptyMessage(2)
            }

            // Runs once the request ends, whether it succeeded or not, so the loading view is
            // cleared here in both cases.
            override fun onFinish() {
                super.onFinish()
                dismissLoadingView()
                // Message 1 makes handleMessage call HiddenSplash(false).
                stateHolder.sendEmptyMessage(1)
                // The no-data view used is that of currentPage when the request finishes, judged
                // by the hasRankData value left by the last onSuccess.
                val refreshView = refreshViews[currentPage]
                if (!hasRankData) {
                    refreshView.visibility = View.VISIBLE
                    val text = refreshView.findViewById<TextView>(R.id.contentText)
                    text.text = "暂无该日期的排行信息"
                } else {
                    refreshView.visibility = View.GONE
                }
            }

            // Turns the raw body text into an AppListEntity through its parseResult method before
            // onSuccess sees it.
            override fun convertResponse(response: Response?): AppListEntity {
                val content = AppListEntity()
                content.parseResult(response?.body()!!.string())
                return content
            }
        })
    }

    /**
     * Lightens a color for the nav bar by lowering the HSV saturation by 0.1 and raising the value
     * by 0.1, keeping the hue. For example, saturation 0.8 and value 0.5 become 0.7 and 0.6.
     */
    private fun adjustColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[1] -= 0.1F
        hsv[2] += 0.1F
        return Color.HSVToColor(hsv)
    }

    /**
     * Builds the three pages, wires up the date controls and tabs, and starts the first load. It
     * must run after setContentView, and after onCreate has set themeColor and the date bounds.
     */
    private fun initView() {
        showLoadingView()
        // Text color for unselected tabs: white with bb alpha, so partly transparent. Selected
        // text is plain white.
        var selectTextColor = Color.parseColor("#bbFFFFFF")
        val viewPager = findViewById<MyViewPager>(R.id.vp)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        val bottomLayout = findViewById<LinearLayout>(R.id.nav_title)
        bottomLayout.setBackgroundColor(adjustColor(themeColor))
        contentRoot = findViewById(R.id.ll_root)

        val titles = ArrayList<String>()
        titles.add("日排行榜")
        titles.add("周排行榜")
        titles.add("月排行榜")
        // Each pass builds one page, and all the per-page lists grow together so their indices
        // stay matched.
        for (i in 0 until titles.size) {
            loadedFlags.add(0)
            tabLayout.addTab(tabLayout.newTab())
            val rankListView = layoutInflater.inflate(R.layout.item_user_ranking, null)
            rankViews.add(rankListView)
            refreshViews.add(rankListView.findViewById(R.id.ll_refresh))
            val headerView = layoutInflater.inflate(R.layout.view_app_rank_head, null)
            val adapter = RankAdapter(currentActivity)
            val listView = rankListView.findViewById<ListView>(R.id.lv_userlist)
            // The header is stored in the tag so that loadRankList and refreshStatus can reach it
            // from the ListView alone.
            listView.addHeaderView(headerView)
            listView.tag = headerView
            listView.adapter = adapter
            listViews.add(listView)
            adapters.add(adapter)
        }

        beforePage = findViewById(R.id.beforePage)
        middleContent = findViewById(R.id.middleContent)
        afterPage = findViewById(R.id.afterPage)
        // Steps the current page's Calendar back one unit and refuses with a toast at the lower
        // bound. Otherwise it shows the new label and reloads that page.
        beforePage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var date = ""
                var date2 = ""
                when (currentPage) {
                    0 -> {
                        val dateFormat = SimpleDateFormat("yyyy年MM月dd日")
                        // The day is moved first and moved back if it is no longer after minDate,
                        // so the earliest reachable day is the one after minDate.
                        currentDayDate.add(Calendar.DATE, -1)
                        if (!currentDayDate.after(minDate)) {
                            currentDayDate.add(Calendar.DATE, 1)
                            UiHelper.showToast(currentActivity, "到头了")
                            return
                        }
                        date = dateFormat.format(currentDayDate.time)
                        middleContent.text = date
                        // Stripping the markers from the yyyy年MM月dd日 label gives yyyy-MM-dd. For
                        // example, month 5 day 9 ends as 05-09.
                        date2 = date.replace("年", "-").replace("月", "-").replace("日", "")
                        loadRankList(currentPage, date2)
                    }
                    1 -> {
                        // The week page uses its own fixed lower limit by year and week number
                        // rather than minDate.
                        if (currentWeekDate[Calendar.YEAR] == 2018 && TimeUtil.getWeekOfYear(currentWeekDate.time) <= 51) {
                            UiHelper.showToast(currentActivity, "到头了")
                            return
                        }
                        // Moving 7 days keeps the weekday, so the Calendar lands in the previous
                        // week. The year and week number are then read back from it.
                        currentWeekDate.add(Calendar.DAY_OF_YEAR, -7)
                        date = currentWeekDate[Calendar.YEAR].toString() + "年" + TimeUtil.getWeekOfYear(currentWeekDate.time) + "周"
                        middleContent.text = date
                        date2 = date.replace("年", "").replace("周", "")
                        loadRankList(currentPage, date2)
                    }
                    2 -> {
                        val dateFormat = SimpleDateFormat("yyyy年MM月")
                        // The step is refused once the month reaches minDate's month in minDate's
                        // year. Otherwise the Calendar moves one month back.
                        if (currentMonthDate[Calendar.YEAR] == minDate[Calendar.YEAR] && currentMonthDate[Calendar.MONTH] <= minDate[Calendar.MONTH]) {
                            UiHelper.showToast(currentActivity, "到头了")
                            return
                        }
                        currentMonthDate.add(Calendar.MONTH, -1)
                        date = dateFormat.format(currentMonthDate.time)
                        middleContent.text = date
                        // The yyyy年MM月 label becomes yyyy-MM.
                        date2 = date.replace("年", "-").replace("月", "")
                        loadRankList(currentPage, date2)
                    }
                }
            }
        })
        // Steps the current page's Calendar forward one unit and refuses with a toast at the
        // newest allowed period.
        afterPage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var date = ""
                var date2 = ""
                when (currentPage) {
                    0 -> {
                        val dateFormat = SimpleDateFormat("yyyy年MM月dd日")
                        // The check comes before the move. The day page starts at yesterday, which
                        // is maxDate, so the first tap there is refused. After one step back, one
                        // step forward is allowed again.
                        if (!currentDayDate.before(maxDate)) {
                            UiHelper.showToast(currentActivity, "到底了")
                            return
                        }
                        currentDayDate.add(Calendar.DATE, 1)
                        date = dateFormat.format(currentDayDate.time)
                        middleContent.text = date
                        date2 = date.replace("年", "-").replace("月", "-").replace("日", "")
                        loadRankList(currentPage, date2)
                    }
                    1 -> {
                        // The newest week allowed is the one a week ago. Within that year, a week
                        // number at or past it is refused.
                        val todayCalendar = Calendar.getInstance()
                        todayCalendar.add(Calendar.DAY_OF_YEAR, -7)
                        if (currentWeekDate[Calendar.YEAR] == todayCalendar[Calendar.YEAR]) {
                            if (TimeUtil.getWeekOfYear(currentWeekDate.time) >= TimeUtil.getWeekOfYear(todayCalendar.time)) {
                                UiHelper.showToast(currentActivity, "到底了")
                                return
                            }
                        }
                        beforePage.isEnabled
                        currentWeekDate.add(Calendar.DAY_OF_YEAR, 7)
                        date = currentWeekDate[Calendar.YEAR].toString() + "年" + TimeUtil.getWeekOfYear(currentWeekDate.time) + "周"
                        middleContent.text = date
                        date2 = date.replace("年", "").replace("周", "")
                        loadRankList(currentPage, date2)
                    }
                    2 -> {
                        val dateFormat = SimpleDateFormat("yyyy年MM月")
                        // endDate is the first day of last month, and currentMonthDate keeps its
                        // day of month. For example, on the 15th of last month currentMonthDate is
                        // after endDate, so the step is refused.
                        val endDate = Calendar.getInstance()
                        endDate.add(Calendar.MONTH, -1)
                        endDate[Calendar.DAY_OF_MONTH] = 1
                        if (!currentMonthDate.before(endDate)) {
                            UiHelper.showToast(currentActivity, "到底了")
                            return
                        }
                        beforePage.isEnabled
                        currentMonthDate.add(Calendar.MONTH, 1)
                        date = dateFormat.format(currentMonthDate.time)
                        middleContent.text = date
                        date2 = date.replace("年", "-").replace("月", "")
                        loadRankList(currentPage, date2)
                    }
                }
            }
        })
        // A tap on the label opens a DatePopupWindow whose mode (1, 2 or 3) matches the page. The
        // chosen value is then checked, shown and loaded.
        middleContent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (currentPage) {
                    0 -> {
                        val popupWindow = DatePopupWindow(currentActivity, true, 1)
                        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                        popupWindow.setListener(object : DatePopupWindow.DateSelectListener {
                            override fun onDateSelected(year: Int, month: Int, day: Int) {
                                val date = Calendar.getInstance()
                                // The picker gives a one-based month, hence month - 1 for
                                // Calendar. The label pads month and day to two digits, while the
                                // request key comes from the Calendar in yyyy-MM-dd form.
                                date.set(year, month - 1, day)
                                val formatter = SimpleDateFormat("yyyy-MM-dd")
                                if (!date.after(minDate)) {
                                    UiHelper.showToast(currentActivity, "到头了")
                                    return
                                }
                                if (!date.before(maxDate)) {
                                    UiHelper.showToast(currentActivity, "到底了")
                                    return
                                }
                                // currentDayDate is replaced only after both bound checks pass.
                                currentDayDate = date
                                var monthText = when {
                                    month < 10 -> "0$month"
                                    else -> month.toString()
                                }
                                val dayText = when {
                                    day < 10 -> "0$day"
                                    else -> day.toString()
                                }
                                val dateText = year.toString() + "年" + monthText + "月" + dayText + "日"
                                middleContent.text = dateText
                                loadRankList(currentPage, formatter.format(currentDayDate.time))
                            }
                        })
                    }
                    1 -> {
                        val popupWindow = DatePopupWindow(currentActivity, true, 2)
                        val now = Calendar.getInstance()
                        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                        popupWindow.setListener(object : DatePopupWindow.DateSelectListener {
                            override fun onDateSelected(year: Int, month: Int, day: Int) {
                                val date = Calendar.getInstance()
                                // The picker's month argument is used as the week of year, with
                                // Monday as the first day. The same value appears in both the
                                // label and the key.
                                date[Calendar.YEAR] = year
                                date.firstDayOfWeek = Calendar.MONDAY
                                date[Calendar.WEEK_OF_YEAR] = month
                                if (date[Calendar.YEAR] == 2018 && TimeUtil.getWeekOfYear(date.time) < 51) {
                                    UiHelper.showToast(currentActivity, "到头了")
                                    return
                                }
                                // In the current year, the current week and any later week are
                                // refused.
                                if (date[Calendar.YEAR] == now[Calendar.YEAR]) {
                                    if (TimeUtil.getWeekOfYear(date.time) >= TimeUtil.getWeekOfYear(now.time)) {
                                        UiHelper.showToast(currentActivity, "到底了")
                                        return
                                    }
                                }
                                val dateText = year.toString() + "年" + month + "周"
                                middleContent.text = dateText
                                loadRankList(currentPage, dateText.replace("年", "").replace("周", ""))
                                // Assigned after the load starts. loadRankList does not read
                                // currentWeekDate, so this order does not change the request.
                                currentWeekDate = date
                            }
                        })
                    }
                    2 -> {
                        val popupWindow = DatePopupWindow(currentActivity, true, 3)
                        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                        popupWindow.setListener(object : DatePopupWindow.DateSelectListener {
                            override fun onDateSelected(year: Int, month: Int, day: Int) {
                                val date = Calendar.getInstance()
                                date[Calendar.YEAR] = year
                                date[Calendar.MONTH] = month - 1
                                // The day of month is copied from currentMonthDate, so the picked
                                // month keeps the same day, just as the previous and next steps
                                // do.
                                date[Calendar.DAY_OF_MONTH] = currentMonthDate[Calendar.DAY_OF_MONTH]

                                if (date[Calendar.YEAR] == minDate[Calendar.YEAR] && date[Calendar.MONTH] < minDate[Calendar.MONTH]) {
                                    UiHelper.showToast(currentActivity, "到头了")
                                    return
                                }
                                val monthText = when {
                                    month < 10 -> "0$month"
                                    else -> month.toString()
                                }
                                val dateText = year.toString() + "年" + monthText + "月"
                                middleContent.text = dateText
                                currentMonthDate = date
                                // The yyyy-MM key is built from the padded label.
                                loadRankList(currentPage, dateText.replace("年", "-").replace("月", ""))
                            }
                        })
                    }
                }
            }
        })
        // The page views go into the pager in title order, so tab i shows page i.
        val detailAdapter = DetailAdapter(rankViews)
        detailAdapter.setTitles(titles)
        viewPager.adapter = detailAdapter
        viewPager.addOnPageChangeListener(pageChangeListener)
        tabLayout.setupWithViewPager(viewPager)

        for (i in 0 until titles.size) {
            val view = layoutInflater.inflate(R.layout.item_tab_custom, null)
            tabLayout.getTabAt(i)?.setCustomView(view)
            val tabView = tabLayout.getTabAt(i)?.customView
            val tabTextView = tabView?.findViewById<TextView>(R.id.tv_tab)
            tabTextView?.setTextColor(Color.WHITE)
            tabTextView?.text = titles[i]
            // Tab 0 is bolded by hand because TabColorChangeListener, added below, only reacts to
            // later selection changes.
            if (i == 0) {
                tabTextView?.paint?.setFakeBoldText(true)
                tabTextView?.postInvalidate()
            }
        }
        tabLayout.setBackgroundColor(themeColor)
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5F))
        tabLayout.setTabTextColors(selectTextColor, Color.WHITE)
        tabLayout.addOnTabSelectedListener(TabColorChangeListener(selectTextColor))

        // The back button's id comes from another package's R class.
        val backButton = findViewById<ColorPressChangeTextView>(com.leto.game.fcm.R.id.btn_back)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // A non-empty rankType extra skips the first load here. Otherwise the day page loads
        // yesterday.
        val rankType = intent.getStringExtra("rankType")
        val calendar = Calendar.getInstance()
        // The week Calendar is moved to the current week, with Monday as the first day, then 7
        // days back to the previous week.
        currentWeekDate.firstDayOfWeek = Calendar.MONDAY
        currentWeekDate[Calendar.YEAR] = calendar[Calendar.YEAR]
        currentWeekDate[Calendar.WEEK_OF_YEAR] = TimeUtil.getWeekOfYear(calendar.time)
        currentWeekDate.add(Calendar.DAY_OF_YEAR, -7)
        // This calendar object becomes currentDayDate after moving to yesterday, so later day
        // steps change this same object.
        calendar.add(Calendar.DATE, -1)
        currentDayDate = calendar
        if (StringUtils.isEmpty(rankType)) {
            val dateFormat = SimpleDateFormat("yyyy年MM月dd日")
            val dateText = dateFormat.format(calendar.time)
            middleContent.text = dateText
            val replacedText = dateText.replace("年", "-").replace("月", "-").replace("日", "")
            loadRankList(0, replacedText)
        }
    }

    /**
     * Message 2 refreshes the download buttons, drops any pending message 2, and schedules one
     * more 1000 ms later. At most one stays queued, however many loads have sent it.
     */
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        if (msg?.what == 1) {
            HiddenSplash(false)
        }
        if (msg?.what == 2) {
            refreshStatus()
            stateHolder.removeMessages(2)
            stateHolder.sendEmptyMessageDelayed(2, 1000)
        }
    }

    /**
     * Order matters here. The layout is set before any view lookup, and the theme color and date
     * fields are set before initView reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)
        themeColor = AppPreferences.getSkinColorValue()
        // The month argument of Calendar.set is zero-based.
        minDate.set(2018, 11, 12)
        maxDate.add(Calendar.DATE, -1)
        // The month page starts one month back, on the same day of month.
        currentMonthDate.add(Calendar.MONTH, -1)
        initSplash()
        registerBroadcastReceiver()
        initView()
    }

    /**
     * Removing messages 1 and 2 ends the refresh loop, so refreshStatus is not called after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stateHolder.removeMessages(1)
        stateHolder.removeMessages(2)
    }

    /**
     * Runs on each tick of the loop. It rebinds the podium buttons from their tagged entities,
     * compares the network type with the last pass, then walks the visible rows of the current
     * page. Each row's button and progress text are updated from DownloadManager2's record for the
     * app's id and version code.
     */
    fun refreshStatus() {
        val listView = listViews[currentPage]
        // childCount counts only the row views currently laid out, so rows off screen are not
        // touched.
        val count = listView.childCount


        var networkType = NetworkUtils.getNetworkType(currentActivity)
        // 1: no network; 2: changed to type 0; 3: changed to type 1
        var networkChange = 0
        if (networkType == -1) {
            networkChange = 1
        }
        // A type equal to the last pass's gives 0, so pausing and restarting happen once per
        // change, not every second. For example, two passes on type 1 give 3 and then 0.
        if (networkType == 0 && lastNetworkType != networkType) {
            networkChange = 2
        }
        if (networkType == 1 && lastNetworkType != networkType) {
            networkChange = 3
        }

        val view = rankViews[currentPage]
        val listView1 = view.findViewById<ListView>(R.id.lv_userlist)
        val headerView = listView1.tag as View
        val btnDownload1 = headerView.findViewById<ProgressButtonColor>(R.id.first_btn)
        val btnDownload2 = headerView.findViewById<ProgressButtonColor>(R.id.second_btn)
        val btnDownload3 = headerView.findViewById<ProgressButtonColor>(R.id.third_btn)
        // A null tag means the current page never filled its podium, so no rows are processed.
        // lastNetworkType is still updated at the end.
        if (btnDownload1.tag != null) {
            DownloadButtonHelper.bindAppButtonState(btnDownload1.tag as AppEntity, btnDownload1, currentActivity, true)
            DownloadButtonHelper.bindAppButtonState(btnDownload2.tag as AppEntity, btnDownload2, currentActivity, true)
            DownloadButtonHelper.bindAppButtonState(btnDownload3.tag as AppEntity, btnDownload3, currentActivity, true)

            var hasAuto = false
            for (i in 0 until count) {
                val itemView = listView.getChildAt(i)
                // A row may use either btn_download or btn_start. Rows with neither are skipped.
                var itemDownloadButton = itemView.findViewById<ProgressButtonColor>(com.leto.game.fcm.R.id.btn_download)
                if (itemDownloadButton == null) {
                    itemDownloadButton = itemView.findViewById(R.id.btn_start)
                }
                val tvProgress = itemView.findViewById<TextView>(R.id.tv_progress)
                val llProgress = itemView.findViewById<LinearLayout>(R.id.ll_progress)
                if (itemDownloadButton != null) {
                    val item = itemDownloadButton.tag as AppEntity
                    val downloadEntity = DownloadManager2.getDownload(item.appId, item.versionCode)
                    var downloadUrl = ""
                    // downloadUrl stays empty unless fileLink is non-empty and contains neither
                    // '#' nor 'http' in any letter case. For example, a plain link 'abc' becomes
                    // downloadUrl and turns the row into a grey button whose tap shows it in a
                    // toast.
                    if (!StringUtils.isEmpty(item.fileLink)) {
                        if (!item.fileLink.toLowerCase().contains("#") && !item.fileLink.toLowerCase().contains("http")) {
                            downloadUrl = item.fileLink
                        }
                    }
                    if (StringUtils.isEmpty(downloadUrl)) {
                        itemDownloadButton.setmBackgroundColor(themeColor)
                        // A row with a record shows its progress or status from that record.
                        // Without one, the matching else branch shows button state 0 with the
                        // helper's status text.
                        if (downloadEntity != null) {
                            // Status 2 shows button state 3 with the helper's text and hides the
                            // progress line.
                            if (downloadEntity.status == 2) {
                                tvProgress?.text = ""
                                tvProgress?.visibility = View.GONE
                                llProgress?.visibility = View.VISIBLE
                                itemDownloadButton.setState(3)
                                val downloadStatusText = AppDownloadHelper.getDownloadStatusText(currentActivity, item)
                                // For one fixed package name whose status text is the launch
                                // label, the button is disabled.
                                if (item.packageName == "com.norvinor.market" && downloadStatusText == "启动") {
                                    itemDownloadButton.isEnabled = false
                                }
                                itemDownloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, item))
                            } else {
                                // Running tasks (status 0) are paused (1) and stopped when the
                                // network changes. On change 3 the task is put back to 0 and
                                // started again straight away. hasAuto records that some task was
                                // touched, for the dialog below.
                                if (downloadEntity.status == 0 && networkChange != 0) {
                                    downloadEntity.status = 1
                                    DownloadController.stopDownload(currentActivity, downloadEntity)
                                    DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity)
                                    if (networkChange == 3) {
                                        downloadEntity.status = 0
                                        DownloadController.restart(currentActivity, downloadEntity)
                                        DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity)
                                    }
                                    hasAuto = true
                                }
                                tvProgress?.visibility = View.VISIBLE
                                llProgress?.visibility = View.GONE
                                var currentSize = downloadEntity.downloadSize
                                val beforeSize = downloadEntity.downloadBeforeSize
                                // downloadBeforeSize is overwritten with the current size on every
                                // pass.
                                downloadEntity.downloadBeforeSize = currentSize
                                // At 0 bytes the start text is shown. Otherwise the text shows
                                // size, speed and remaining time, measured against the app's
                                // listed size.
                                if (currentSize == 0L) {
                                    tvProgress?.setText(R.string.download_progress_start)
                                } else {
                                    tvProgress?.text = DensityUtils.formatSpeedWithEta(currentSize, downloadEntity.getmCurrentSpeed(), item.size)
                                }
                                val status = downloadEntity.status
                                // Record status maps to button state: 0 gives state 1 with a
                                // percentage, 1 gives state 2 with the wait text, and any other
                                // status gives state 0 with the status text.
                                when (status) {
                                    0 -> {
                                        itemDownloadButton.setState(1)
                                        // The progress is a whole-number percentage using integer
                                        // division. For example, 512 of 2048 gives 25. A size of 0
                                        // shows 0.
                                        itemDownloadButton.setProgressText("", if (downloadEntity.size > 0) 100 * currentSize / downloadEntity.size else 0L)
                                    }
                                    1 -> {
                                        tvProgress?.setText(R.string.download_progress_wait)
                                        itemDownloadButton.setState(2)
                                        itemDownloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, item))
                                    }
                                    else -> {
                                        itemDownloadButton.setState(0)
                                        tvProgress?.visibility = View.GONE
                                        llProgress?.visibility = View.VISIBLE
                                        itemDownloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, item))
                                    }
                                }
                            }
                        } else {
                            tvProgress?.text = ""
                            tvProgress?.visibility = View.GONE
                            llProgress?.visibility = View.VISIBLE
                            itemDownloadButton.setState(0)
                            itemDownloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, item))
                        }
                    } else {
                        // The button's click listener is replaced, so a tap only shows
                        // downloadUrl.
                        itemDownloadButton.setCurrentText("下载")
                        itemDownloadButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                UiHelper.showToast(currentActivity, downloadUrl)
                            }
                        })
                        itemDownloadButton.setmBackgroundColor(Color.GRAY)
                    }
                }
            }

            // The dialog appears only when leaving network type 1, tasks were auto-touched, and
            // the user has the reminder turned on. Choosing "continue" re-runs the row pass,
            // setting status 0 and restarting each unfinished task.
            if ((networkChange == 1 || networkChange == 2) &&
                    lastNetworkType == 1 && hasAuto && AppPreferences.isWifiRemind()) {
                // The handler re-reads the visible rows of the listView and count captured on this
                // pass, so rows scrolled into view since then are not covered.
                val buttonClick = DialogInterface.OnClickListener { dialogInterface, i ->
                    for (j in 0 until count) {
                        val itemView = listView.getChildAt(j)
                        var itemDownloadButton = itemView.findViewById<ProgressButtonColor>(com.leto.game.fcm.R.id.btn_download)
                        if (itemDownloadButton == null) {
                            itemDownloadButton = itemView.findViewById(R.id.btn_start)
                        }
                        val tvProgress = itemView.findViewById<TextView>(R.id.tv_progress)
                        val llProgress = itemView.findViewById<LinearLayout>(R.id.ll_progress)
                        if (itemDownloadButton != null) {
                            val appEntity = itemDownloadButton.tag as AppEntity
                            val downloadEntity = DownloadManager2.getDownload(appEntity.appId, appEntity.versionCode)
                            if (downloadEntity != null) {
                                if (downloadEntity.status == 2) {
                                    tvProgress?.text = ""
                                    tvProgress?.visibility = View.GONE
                                    llProgress?.visibility = View.VISIBLE
                                    itemDownloadButton.setState(3)
                                    itemDownloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appEntity))
                                } else {
                                    // Each record not at status 2 is set to status 0, restarted
                                    // and saved, whatever its status was before.
                                    downloadEntity.status = 0
                                    DownloadController.restart(currentActivity, downloadEntity)
                                    DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity)
                                    tvProgress?.visibility = View.VISIBLE
                                    llProgress?.visibility = View.GONE
                                    val currentSize = downloadEntity.downloadSize
                                    downloadEntity.downloadBeforeSize = currentSize
                                    if (currentSize == 0L) {
                                        tvProgress?.setText(R.string.download_progress_start)
                                    } else {
                                        tvProgress?.text = DensityUtils.formatSpeedWithEta(currentSize, downloadEntity.getmCurrentSpeed(), appEntity.size)
                                    }
                                    val status = downloadEntity.status
                                    when (status) {
                                        0 -> {
                                            itemDownloadButton.setState(1)
                                            itemDownloadButton.setProgressText("", if (downloadEntity.size > 0) 100 * currentSize / downloadEntity.size else 0L)
                                        }
                                        1 -> {
                                            tvProgress?.setText(R.string.download_progress_wait)
                                            itemDownloadButton.setState(2)
                                            DownloadController.enqueue(currentActivity, downloadEntity)
                                            itemDownloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appEntity))
                                        }
                                        else -> {
                                            tvProgress?.visibility = View.GONE
                                            llProgress?.visibility = View.VISIBLE
                                            itemDownloadButton.setState(0)
                                            itemDownloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appEntity))
                                        }
                                    }
                                }
                            } else {
                                tvProgress?.text = ""
                                tvProgress?.visibility = View.GONE
                                llProgress?.visibility = View.VISIBLE
                                itemDownloadButton.setState(0)
                                itemDownloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appEntity))
                            }
                        }
                    }
                }
                // Only the continue button has a listener. Cancel passes null, so nothing here
                // restarts the paused tasks.
                UiHelper.showDialog(currentActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", buttonClick, "取消", null)
            }
        }
        // Stored on every pass, whether or not the row pass ran.
        lastNetworkType = networkType
    }

    /**
     * Styles the tab custom views on selection: selected text is white and bold, unselected text
     * takes the given color at regular weight. Tabs without a custom view are left alone.
     */
    class TabColorChangeListener(private val color: Int) : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            val tabView = tab.customView
            if (tabView != null) {
                val textView = tabView.findViewById<TextView>(R.id.tv_tab)
                textView.setTextColor(color)
                val tv = textView.paint
                tv.setFakeBoldText(false)
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            val tabView = tab.customView
            if (tabView != null) {
                val textView = tabView.findViewById<TextView>(R.id.tv_tab)
                textView.setTextColor(Color.WHITE)
                val tv = textView.paint
                tv.setFakeBoldText(true)
            }
        }
    }
}
