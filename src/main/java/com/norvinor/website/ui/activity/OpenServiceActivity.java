/*
 * Shows two tabbed lists of apps, fetched page by page from a server, and refreshes each visible
 * row's download button once a second from DownloadManager2. onCreate starts a repeating message
 * 1, builds the pager and tabs in initView, and loads the first list; the second list is only set
 * up the first time its page is selected. handleMessage refreshes whichever page is current
 * through refreshStatus or refreshSoonStatus. Those two methods share lastNetworkState, and on a
 * network change they stop, persist or re-enqueue downloads and may ask the user to resume.
 * loadApps is the only loader for both tabs; one shared loading flag lets a single request run at
 * a time.
 */
package com.norvinor.website.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.adapter.DetailAdapter;
import com.norvinor.website.ui.adapter.OpenServiceListAdapter;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.MyViewPager;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 开服表
 */

public class OpenServiceActivity extends BaseActivity {
    /**
     * Index of the selected pager page: 0 is the first tab and 1 the second. handleMessage uses it
     * to decide which list gets its download state refreshed.
     */
    private int currentPage = 0;
    /**
     * Network type seen on the previous tick. onCreate sets it before the first tick, and both
     * refresh methods overwrite it at their end, so each change in type is acted on during one
     * tick only.
     */
    private int lastNetworkState = -1;

    /**
     * Shown by onError only when that tab's list has no data; a click on either one reloads page 1
     * of its tab.
     */
    private View todayEmptyView, soonEmptyView;
    /**
     * The two inflated page layouts: index 0 holds the first tab's list and index 1 the second's.
     * DetailAdapter displays them, and initTodayPage and initSoonPage look up their widgets inside
     * them.
     */
    private final List<View> pageViews = new ArrayList<>();

    private SwipeRefreshLayout todayRefreshLayout, soonRefreshLayout;
    private RecyclerView todayRecyclerView, soonRecyclerView;
    private OpenServiceListAdapter todayAdapter, soonAdapter;

    /**
     * Stays true until the second tab's first successful reply. While it is true, every selection
     * of page 1 runs initSoonPage again, which rebinds the list and requests page 1.
     */
    private boolean soonLoadPending = true;

    /**
     * Last page loaded per tab. Load-more requests the page after it, and a successful reply
     * overwrites it with the server's page index.
     */
    private int todayPageIndex = 1, soonPageIndex = 1;

    /**
     * loading is shared by both tabs: it is set in onStart and cleared in onFinish, and while it
     * is set loadApps drops new calls. A noMore flag is set when a reply holds fewer apps than its
     * page size, for example 7 apps with a page size of 10.
     */
    private boolean loading, todayNoMore, soonNoMore;

    /**
     * Pull-to-refresh on the first tab reloads page 1 with the spinner kept on, since the gesture
     * has already shown it.
     */
    private final SwipeRefreshLayout.OnRefreshListener todayRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadApps(1, 0, true);
        }
    };
    /**
     * Same as the first tab's listener, but with tab index 1, so the request carries the extra
     * "Act" parameter.
     */
    private final SwipeRefreshLayout.OnRefreshListener soonRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadApps(1, 1, true);
        }
    };

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check means the listener only closes the activity when it is attached to the
            // back button, which is the only place onCreate attaches it.
            if (v.getId() == com.leto.game.fcm.R.id.btn_back) {
                finish();
            }
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page is recorded first, so the next tick in handleMessage refreshes the rows of
            // the page now shown.
            currentPage = position;
            // The second page's views and adapter are only built when it is first shown. A failed
            // first load leaves soonLoadPending set, so the next visit tries again.
            if (currentPage == 1 && soonLoadPending) {
                initSoonPage();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void initView() {
        // Translucent white used for unselected tab titles; the selected title uses opaque white.
        final int inactiveColor = Color.parseColor("#bbFFFFFF");

        // Both pages inflate the same layout. They differ only in which fields and adapters are
        // bound to their widgets later.
        pageViews.add(layoutInflater.inflate(R.layout.details_current_layout, null));
        pageViews.add(layoutInflater.inflate(R.layout.details_current_layout, null));

        MyViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(AppPreferences.getSkinColorValue());
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5f));
        tabLayout.setTabTextColors(inactiveColor, Color.WHITE);

        List<String> list = new ArrayList<>();
        list.add("今日开服");
        list.add("即将开服");

        // The adapter receives the titles list, and the same list fills the custom tab headers
        // below, so the order here fixes which title goes with which page.
        DetailAdapter detailsAdapter = new DetailAdapter(pageViews);
        viewPager.setAdapter(detailsAdapter);
        detailsAdapter.setTitles(list);
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets its own header view, so its title TextView can be restyled alone when the
        // selection changes.
        View v1 = layoutInflater.inflate(R.layout.layout_section_head, null);
        View v2 = layoutInflater.inflate(R.layout.layout_section_head, null);

        TabLayout.Tab tab1 = tabLayout.getTabAt(0);
        tab1.setCustomView(v1);

        TabLayout.Tab tab2 = tabLayout.getTabAt(1);
        tab2.setCustomView(v2);

        // The starting style matches the starting selection: tab 0 bold and white, tab 1
        // translucent and not bold. The listener below then switches these styles on every
        // selection change.
        TextView title1 = (TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.header_title);
        title1.setText(list.get(0));
        title1.setTextColor(Color.WHITE);
        title1.getPaint().setFakeBoldText(true);

        TextView title2 = (TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.header_title);
        title2.setText(list.get(1));
        title2.setTextColor(inactiveColor);

        // The null checks skip tabs that have no custom view. Both tabs above do have one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView title = tab.getCustomView().findViewById(R.id.header_title);
                    title.setTextColor(Color.WHITE);
                    title.getPaint().setFakeBoldText(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView title = tab.getCustomView().findViewById(R.id.header_title);
                    title.setTextColor(inactiveColor);
                    title.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Only the first page is set up and loaded here. The second waits for pageChangeListener.
        initTodayPage();
    }

    /**
     * Runs once per tick while page 0 is shown. It reads the network type, updates each visible
     * row's button from its download record, and on a network change pauses or restarts downloads.
     * It ends by storing the type for the next tick.
     */
    private void refreshStatus() {
        // Only row views currently attached to the RecyclerView are counted, not the whole data
        // set. The dialog callback below reuses this count later.
        final int nSize = todayRecyclerView.getChildCount();

        int networkType = DeviceUtils3.getNetworkType(currentActivity);
        // 0: unchanged, 1: no network, 2: switched to mobile data, 3: switched to WIFI
        int networkChange = 0;
        // The checks run in order, and a later match overrides an earlier one. Example:
        // lastNetworkState 1 and type 0 gives 2. A type equal to the last one gives 0, except type
        // -1, which gives 1 on every tick.
        if (networkType == -1)
            networkChange = 1;
        if (networkType == 0 && lastNetworkState != networkType) // 流量网络
            networkChange = 2;
        if (networkType == 1 && lastNetworkState != networkType) // WIFI
            networkChange = 3;

        // Looks at every download the manager holds, not just visible rows. It runs before the row
        // loop pauses any of them, so a download paused on this tick still counts.
        boolean hasWaiting = false;
        for (DownloadEntity downloadEntity : DownloadManager2.getDownloads()) {
            if (downloadEntity.getStatus() == 0) {
                hasWaiting = true;
                break;
            }
        }

        for (int i = 0; i < nSize; i++) {
            View view = todayRecyclerView.getChildAt(i);
            // Rows without a download button are skipped.
            final ProgressButtonColor btn = view.findViewById(com.leto.game.fcm.R.id.btn_download);

            if (btn != null) {
                // Each row's AppEntity is read from its button's tag.
                AppEntity app = (AppEntity) btn.getTag();
                String link = "";
                // A link is kept only when fileLink is non-empty and contains neither "#" nor
                // "http" in any case. Such rows never touch the download manager: they show the
                // link in a toast instead.
                if (!StringUtils.isEmpty(app.getFileLink()) && !app.getFileLink().toLowerCase().contains("#") && !app.getFileLink().toLowerCase().contains("http")) {
                    link = app.getFileLink();
                }

                if (StringUtils.isEmpty(link)) {
                    // Download records are matched by both app id and version code, so a different
                    // version has its own record or none.
                    DownloadEntity downloadEntity = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
                    if (downloadEntity != null) {
                        // Status 2 shows button state 3 with zero progress, and it is left out of
                        // the network handling below.
                        if (downloadEntity.getStatus() == 2) {
                            btn.setProgressText("", 0.0f);
                            btn.setState(3);
                            btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                        } else {
                            // On any network change a status-0 entry is stopped, set to status 1
                            // and persisted. Only a change to WIFI (3) re-enqueues it at once as
                            // status 0. So with no network or mobile data the entry ends up
                            // paused.
                            if (downloadEntity.getStatus() == 0 && networkChange != 0) {
                                downloadEntity.setStatus(1);
                                DownloadController.stopDownload(currentActivity, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                                if (networkChange == 3) {
                                    downloadEntity.setStatus(0);
                                    DownloadController.enqueue(currentActivity, downloadEntity);
                                    DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                                }
                            }
                            // 设置进度
                            long currentSize = downloadEntity.getDownloadSize();
                            // The current byte count is stored as the before-size, so the record
                            // carries this tick's size into the next tick.
                            downloadEntity.getDownloadBeforeSize();
                            downloadEntity.setDownloadBeforeSize(currentSize);

                            // Download status maps to button state: 0 gives 1 with a percentage, 1
                            // gives 2 with status text, and any other value gives 0.
                            switch (downloadEntity.getStatus()) {
                                case 0:
                                    btn.setState(1);
                                    // Percentage from bytes, for example 30 of 120 gives 25.
                                    // Integer division truncates, and a size of 0 shows 0.
                                    btn.setProgressText("", downloadEntity.getSize() > 0 ? currentSize * 100 / downloadEntity.getSize() : 0);
                                    break;
                                case 1:
                                    btn.setState(2);
                                    btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                    break;
                                default:
                                    btn.setState(0);
                                    btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                    break;
                            }
                        }
                    } else {
                        // An app with no download record shows button state 0.
                        btn.setState(0);
                        btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                    }
                } else {
                    // Rows with a link get a gray button whose click shows the link. The listener
                    // is replaced on every tick.
                    btn.setCurrentText("下载");
                    final String finalLink = link;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UiHelper.showToast(currentActivity, finalLink);
                        }
                    });
                    btn.setmBackgroundColor(Color.GRAY);
                }
            }
        }

        // A dialog is only offered when the network was lost or switched to mobile data from WIFI
        // (last type 1). It also needs a status-0 download in hasWaiting and the wifi reminder
        // preference to be enabled. The cancel button has no listener, so cancelling leaves the
        // downloads paused.
        if (networkChange == 1 || networkChange == 2) {
            if (lastNetworkState == 1) // 之前是WIFI
            {
                if (hasWaiting && AppPreferences.isWifiRemind())
                    UiHelper.showDialog(currentActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Walks the same number of rows as the tick that opened the dialog,
                            // and reads them again when the user confirms.
                            for (int s = 0; s < nSize; s++) {
                                View view = todayRecyclerView.getChildAt(s);
                                ProgressButtonColor button = view.findViewById(com.leto.game.fcm.R.id.btn_download);
                                TextView tv_speed = view.findViewById(R.id.itemDownloadSpeedTextView);
                                LinearLayout ll_status = view.findViewById(R.id.appLogoAndStatusLayout);
                                if (button != null) {
                                    AppEntity app = (AppEntity) button.getTag();
                                    DownloadEntity downloadEntity = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
                                    if (downloadEntity != null) {
                                        if (downloadEntity.getStatus() == 2) {
                                            button.setProgressText("", 0.0f);
                                            tv_speed.setVisibility(View.GONE);
                                            ll_status.setVisibility(View.VISIBLE);
                                            button.setProgress(0.0f);
                                            button.setState(3);
                                            button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                        } else {
                                            // Every record other than status 2 is forced to status
                                            // 0, stopped, re-enqueued and persisted, which resumes
                                            // it on the current network.
                                            downloadEntity.setStatus(0);
                                            DownloadController.stopDownload(currentActivity, downloadEntity);
                                            DownloadController.enqueue(currentActivity, downloadEntity);
                                            DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);

                                            tv_speed.setVisibility(View.VISIBLE);
                                            ll_status.setVisibility(View.GONE);

                                            // 设置进度
                                            long currentSize = downloadEntity.getDownloadSize();
                                            downloadEntity.getDownloadBeforeSize(); // 游戏之前停留的下载大小
                                            downloadEntity.setDownloadBeforeSize(currentSize);

                                            // A zero byte count shows the waiting text. Otherwise
                                            // the text is built from downloaded bytes, current
                                            // speed and the app's size.
                                            if (currentSize == 0) {
                                                tv_speed.setText(R.string.appDetailsActivityWaiting);
                                            } else {
                                                tv_speed.setText(DensityUtils.formatSpeedWithEta(currentSize, downloadEntity.getmCurrentSpeed(), app.getSize()));
                                            }

                                            switch (downloadEntity.getStatus()) {
                                                case 0:
                                                    button.setState(1);
                                                    button.setProgressText("", downloadEntity.getSize() > 0 ? currentSize * 100 / downloadEntity.getSize() : 0);
                                                    break;
                                                case 1:
                                                    tv_speed.setText(R.string.txtPause);
                                                    button.setState(2);
                                                    DownloadController.stopDownload(currentActivity, downloadEntity);
                                                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                                    break;
                                                default:
                                                    button.setState(0);
                                                    tv_speed.setVisibility(View.GONE);
                                                    ll_status.setVisibility(View.VISIBLE);
                                                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                                    break;
                                            }
                                        }
                                    } else {
                                        tv_speed.setText("");
                                        tv_speed.setVisibility(View.GONE);
                                        ll_status.setVisibility(View.VISIBLE);
                                        button.setState(0);
                                        button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                    }
                                }
                            }
                        }
                    }, "取消", null);
            }
        }

        // Must stay last: the change checks and the WIFI test above read the previous value.
        lastNetworkState = networkType;
    }

    /**
     * Message 1 is the one-second tick. Only the visible page's rows are refreshed. Removing
     * pending copies before posting keeps at most one tick queued, even if message 1 is sent from
     * elsewhere.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (currentPage == 0)
                refreshStatus();
            if (currentPage == 1)
                refreshSoonStatus();
            stateHolder.removeMessages(1);
            stateHolder.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_service);
        registerBroadcastReceiver();
        initSplash();
        // Starting from the current type means the first tick sees no change, unless the type is
        // -1.
        lastNetworkState = DeviceUtils3.getNetworkType(currentActivity);
        ((ColorPressChangeTextView) findViewById(com.leto.game.fcm.R.id.btn_back)).setOnClickListener(backClickListener);
        // Starts the tick loop. handleMessage reads todayRecyclerView, which only initView
        // assigns, on the next line.
        stateHolder.sendEmptyMessage(1);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are dropped before teardown, so no refresh runs against destroyed views.
        stateHolder.removeMessages(1);
        super.onDestroy();
    }

    // Sets up the "today" page list and loads its first page
    private void initTodayPage() {
        // All widgets for the first tab are looked up inside page view 0.
        todayRefreshLayout = (SwipeRefreshLayout) pageViews.get(0).findViewById(R.id.swipe_refresh_layout);
        todayRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        todayRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());

        todayEmptyView = pageViews.get(0).findViewById(R.id.tv_empty_view);
        todayEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries page 1 with the spinner off.
                loadApps(1, 0, false);
            }
        });

        todayRefreshLayout.setOnRefreshListener(todayRefreshListener);
        todayRecyclerView = todayRefreshLayout.findViewById(R.id.recycler_view);
        todayRecyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
        // The adapter starts with no data. loadApps fills it through setNewData or addData.
        todayAdapter = new OpenServiceListAdapter(currentActivity, null);
        todayAdapter.bindToRecyclerView(todayRecyclerView);
        // After a short reply, load-more just ends. Otherwise it asks for the page after the last
        // one loaded: a stored index of 2 requests page 3.
        todayAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (todayNoMore) {
                    todayAdapter.loadMoreEnd();
                } else {
                    loadApps(todayPageIndex + 1, 0, false);
                }
            }
        }, todayRecyclerView);

        // The first load keeps the spinner off. The splash from onCreate is hidden in onFinish.
        loadApps(1, 0, false);
    }

    // Sets up the "soon" page list and loads its first page
    private void initSoonPage() {
        // Same setup as initTodayPage, but on page view 1 with tab index 1. It may run more than
        // once while soonLoadPending is set.
        soonRefreshLayout = (SwipeRefreshLayout) pageViews.get(1).findViewById(R.id.swipe_refresh_layout);
        soonRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        soonRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());

        soonEmptyView = pageViews.get(1).findViewById(R.id.tv_empty_view);
        soonEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadApps(1, 1, false);
            }
        });

        soonRefreshLayout.setOnRefreshListener(soonRefreshListener);
        soonRecyclerView = soonRefreshLayout.findViewById(R.id.recycler_view);
        soonRecyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
        soonAdapter = new OpenServiceListAdapter(currentActivity, null);
        soonAdapter.bindToRecyclerView(soonRecyclerView);
        soonAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (soonNoMore) {
                    soonAdapter.loadMoreEnd();
                } else {
                    loadApps(soonPageIndex + 1, 1, false);
                }
            }
        }, soonRecyclerView);

        loadApps(1, 1, false);
    }

    /**
     * The page-1 counterpart of refreshStatus, with simpler network rules. It pauses status-0
     * downloads only when there is no network or the type has just become 0, and it never
     * re-enqueues them on WIFI by itself.
     */
    private void refreshSoonStatus() {
        boolean isPause = false;
        final int nSize = soonRecyclerView.getChildCount();

        int networkType = DeviceUtils3.getNetworkType(currentActivity);
        // isPause is true on every tick with no network, but only on the first tick after
        // switching to type 0.
        if (networkType == -1)
            isPause = true;
        if (networkType == 0 && lastNetworkState != networkType) // 流量网络
            isPause = true;

        for (int i = 0; i < nSize; i++) {
            View view = soonRecyclerView.getChildAt(i);
            final ProgressButtonColor btn = view.findViewById(com.leto.game.fcm.R.id.btn_download);

            if (btn != null) {
                AppEntity app = (AppEntity) btn.getTag();
                String link = "";
                if (!StringUtils.isEmpty(app.getFileLink()) && !app.getFileLink().toLowerCase().contains("#") && !app.getFileLink().toLowerCase().contains("http")) {
                    link = app.getFileLink();
                }

                if (StringUtils.isEmpty(link)) {
                    DownloadEntity downloadEntity = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
                    if (downloadEntity != null) {
                        if (downloadEntity.getStatus() == 2) {
                            btn.setProgressText("", 0.0f);
                            btn.setState(3);
                            btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                        } else {
                            // Paused entries stay at status 1 until the dialog's confirm button or
                            // another path enqueues them again.
                            if (downloadEntity.getStatus() == 0 && isPause) {
                                downloadEntity.setStatus(1);
                                DownloadController.stopDownload(currentActivity, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                            }
                            // 设置进度
                            long currentSize = downloadEntity.getDownloadSize();
                            downloadEntity.getDownloadBeforeSize();
                            downloadEntity.setDownloadBeforeSize(currentSize);

                            switch (downloadEntity.getStatus()) {
                                case 0:
                                    btn.setState(1);
                                    btn.setProgressText("", downloadEntity.getSize() > 0 ? currentSize * 100 / downloadEntity.getSize() : 0);
                                    break;
                                case 1:
                                    btn.setState(2);
                                    btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                    break;
                                default:
                                    btn.setState(0);
                                    btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                    break;
                            }
                        }
                    } else {
                        btn.setState(0);
                        btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                    }
                } else {
                    btn.setCurrentText("下载");
                    final String finalLink = link;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UiHelper.showToast(currentActivity, finalLink);
                        }
                    });
                    btn.setmBackgroundColor(Color.GRAY);
                }
            }
        }

        // Unlike refreshStatus, the dialog does not require the previous type to be WIFI or any
        // download to be at status 0. Example: a switch from -1 to 0 with the preference on still
        // opens it.
        if (isPause && networkType == 0) {
            if (AppPreferences.isWifiRemind())
                UiHelper.showDialog(currentActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        for (int s = 0; s < nSize; s++) {
                            View view = soonRecyclerView.getChildAt(s);
                            ProgressButtonColor button = view.findViewById(com.leto.game.fcm.R.id.btn_download);
                            TextView tv_speed = view.findViewById(R.id.itemDownloadSpeedTextView);
                            LinearLayout ll_status = view.findViewById(R.id.appLogoAndStatusLayout);
                            if (button != null) {
                                AppEntity app = (AppEntity) button.getTag();
                                DownloadEntity downloadEntity = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
                                if (downloadEntity != null) {
                                    // Status 2 hides the speed text, shows the status layout, and
                                    // resets the button to state 3 with zero progress.
                                    if (downloadEntity.getStatus() == 2) {
                                        tv_speed.setText("");
                                        tv_speed.setVisibility(View.GONE);
                                        ll_status.setVisibility(View.VISIBLE);
                                        button.setProgressText("", 0.0f);
                                        button.setState(3);
                                        button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                    } else {
                                        // Confirming forces each other record to status 0, then
                                        // stops, re-enqueues and persists it, resuming it on
                                        // mobile data.
                                        downloadEntity.setStatus(0);
                                        DownloadController.stopDownload(currentActivity, downloadEntity);
                                        DownloadController.enqueue(currentActivity, downloadEntity);
                                        DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);

                                        tv_speed.setVisibility(View.VISIBLE);
                                        ll_status.setVisibility(View.GONE);

                                        // 设置进度
                                        long currentSize = downloadEntity.getDownloadSize();
                                        downloadEntity.getDownloadBeforeSize(); // 游戏之前停留的下载大小
                                        downloadEntity.setDownloadBeforeSize(currentSize);

                                        if (currentSize == 0) {
                                            tv_speed.setText(R.string.appDetailsActivityWaiting);
                                        } else {
                                            tv_speed.setText(DensityUtils.formatSpeedWithEta(currentSize, downloadEntity.getmCurrentSpeed(), app.getSize()));
                                        }

                                        switch (downloadEntity.getStatus()) {
                                            case 0:
                                                button.setState(1);
                                                button.setProgressText("", downloadEntity.getSize() > 0 ? currentSize * 100 / downloadEntity.getSize() : 0);
                                                break;
                                            case 1:
                                                tv_speed.setText(R.string.txtPause);
                                                button.setState(2);
                                                DownloadController.stopDownload(currentActivity, downloadEntity);
                                                button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                                break;
                                            default:
                                                button.setState(0);
                                                tv_speed.setVisibility(View.GONE);
                                                ll_status.setVisibility(View.VISIBLE);
                                                button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                                break;
                                        }
                                    }
                                } else {
                                    tv_speed.setText("");
                                    tv_speed.setVisibility(View.GONE);
                                    ll_status.setVisibility(View.VISIBLE);
                                    button.setState(0);
                                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                }
                            }
                        }
                    }
                }, "取消", null);
        }

        // Shared with refreshStatus, so switching pages carries the last seen type across.
        lastNetworkState = networkType;
    }

    /**
     * Requests one page for one tab. page starts at 1 and tabIndex is 0 or 1. silence is passed
     * straight to setRefreshing: true keeps the spinner on, false keeps it off. It only affects
     * page-1 calls.
     */
    private void loadApps(final int page, final @IntRange(from = 0, to = 1) int tabIndex, boolean silence) {
        // While any request is running, on either tab, the call is dropped. Load-more calls report
        // loadMoreFail so their adapter can offer a retry; page-1 calls just return.
        if (loading) {
            if (page > 1) {
                if (tabIndex == 0) {
                    todayAdapter.loadMoreFail();
                } else {
                    soonAdapter.loadMoreFail();
                }
            }
            return;
        }

        // Only page-1 calls touch the spinner; load-more uses the adapter's footer instead.
        if (page <= 1) {
            if (tabIndex == 0) {
                todayRefreshLayout.setRefreshing(silence);
            } else {
                soonRefreshLayout.setRefreshing(silence);
            }
        }

        // The first tab sends only "Page". The second also sends "Act" set to "soon".
        PostRequest<AppListEntity> request = (PostRequest<AppListEntity>) RequestFactory.<AppListEntity>postRequest("https://service.portal.example/v99/Info/OpenServer.aspx", currentActivity);
        request.params("Page", page);
        if (tabIndex == 1) {
            request.params("Act", "soon");
        }
        request.execute(new ToastCallback<AppListEntity>(currentActivity) {
            @Override
            public void onStart(com.lzy.okgo.request.base.Request<AppListEntity, ? extends com.lzy.okgo.request.base.Request> request) {
                // loading is set in onStart and cleared in onFinish, which bracket the request.
                // Any empty view is hidden while it runs.
                loading = true;
                if (tabIndex == 0) {
                    if (todayEmptyView != null) {
                        todayEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (soonEmptyView != null) {
                        soonEmptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> rw) {
                AppListEntity entity = rw.body();
                // Code 0 means success. Any other code shows the server's message and marks
                // load-more as failed.
                if (entity.getCode() == 0) {
                    if (tabIndex == 0) {
                        // Example: a page size of 10 with 7 apps sets noMore, so the next
                        // load-more only ends the list.
                        todayNoMore = entity.getApps().size() < entity.getPageSize();
                        // The page index is taken from the server reply, not from the value
                        // requested. A later load-more therefore continues from what the
                        // server says was returned.
                        todayPageIndex = entity.getPageIndex();
                        // The page index from the reply decides the outcome: 1 or lower replaces
                        // the list, and anything higher appends and closes the load-more footer.
                        if (entity.getPageIndex() <= 1) {
                            todayAdapter.setNewData(entity.getApps());
                        } else {
                            todayAdapter.addData(entity.getApps());
                            todayAdapter.loadMoreComplete();
                        }
                    } else {
                        // Cleared only on success, so a failed first load is retried on the next
                        // selection of page 1.
                        soonLoadPending = false;
                        soonNoMore = entity.getApps().size() < entity.getPageSize();
                        soonPageIndex = entity.getPageIndex();
                        if (entity.getPageIndex() <= 1) {
                            soonAdapter.setNewData(entity.getApps());
                        } else {
                            soonAdapter.addData(entity.getApps());
                            soonAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    UiHelper.showToast(currentActivity, entity.getMessage());
                    if (tabIndex == 0) {
                        todayAdapter.loadMoreFail();
                    } else {
                        soonAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> rw) {
                super.onError(rw);
                if (tabIndex == 0) {
                    // The empty view only appears when the list has no data, so an error during
                    // load-more leaves the loaded items in place.
                    if (todayAdapter.getData().size() <= 0 && todayEmptyView != null) {
                        todayEmptyView.setVisibility(View.VISIBLE);
                    }

                    todayAdapter.loadMoreFail();
                } else {
                    if (soonAdapter.getData().size() <= 0 && soonEmptyView != null) {
                        soonEmptyView.setVisibility(View.VISIBLE);
                    }

                    soonAdapter.loadMoreFail();
                }
            }

            // Reads the whole response body as a string and lets AppListEntity.parseResult fill a
            // new entity. onSuccess then reads that entity from rw.body().
            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity paging = new AppListEntity();
                paging.parseResult((response.body().string()));
                return paging;
            }

            @Override
            public void onFinish() {
                // Runs after success or error. It releases the shared loading flag, hides the
                // splash from onCreate, and stops the spinner of the tab that was requested.
                loading = false;
                HiddenSplash(false);
                if (tabIndex == 0) {
                    todayRefreshLayout.setRefreshing(false);
                } else {
                    soonRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
