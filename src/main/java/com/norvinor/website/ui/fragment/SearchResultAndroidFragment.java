/*
 * Shows search results for a keyword as a paged app list with five category tabs, and polls once a
 * second to keep each visible row's download button in step with the download manager.
 * loadSearchResults posts the keyword, page and category, then replaces the adapter data for page
 * 1 or appends later pages. The adapter's load-more listener and the swipe refresh both feed back
 * into loadSearchResults. Fields shared by these paths are keyword, pageIndex, classType,
 * isLoading and noMoreData. A WeakHandler message 1 starts in onViewCreated, re-posts itself each
 * tick until onDestroyView, and on each tick calls refreshDownloadStates, which also reacts to
 * network-type changes.
 */
package com.norvinor.website.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.graphics2.DrawableUtil;
import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.SearchResultAndroidListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.adapter.SearchResultUiAppListAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.List;

import okhttp3.Response;

/**
 * Android版搜索结果页面
 */
@SuppressLint("ValidFragment")
public class SearchResultAndroidFragment extends Fragment implements MessageCallback {
    /**
     * Host activity, captured once in onCreateView; the cast there requires the fragment to sit in
     * a BaseActivity.
     */
    private BaseActivity activity;
    /**
     * Carries the repeating message 1 that drives the once-a-second download refresh.
     */
    private WeakHandler<MessageCallback> messageHandler;
    private SearchResultUiAppListAdapter appAdapter;

    // 防止重复请求
    private boolean isLoading;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyView emptyView;

    /**
     * Network type seen on the previous tick; -1 at start, so the first tick counts as a change
     * for types 0 and 1.
     */
    private int lastNetworkState = -1;
    /**
     * Last keyword passed to loadSearchResults, reused by tab clicks, swipe refresh and load-more.
     */
    private String keyword = "";
    /**
     * Page number reported by the server in the last successful response; load-more asks for
     * pageIndex + 1.
     */
    private int pageIndex = 0;
    private boolean noMoreData = false; // 记录是否已加载完所有数据
    private int classType = 0; // 当前选中的分类标签下标

    // TAB按钮
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private TextView fourthTab;
    private TextView fifthTab;

    private HorizontalScrollView tabScrollView;
    /**
     * Fill used for unselected tabs: white while the list is scrolled to the top, #F4F4F4
     * otherwise (see the scroll listener in initViews).
     */
    private int currentBackgroundColor = Color.WHITE;

    /**
     * Each tab view must carry a String tag holding its numeric index, or parseInt throws.
     * Clicking the already selected tab does nothing; otherwise the new index is stored before
     * loadSearchResults reads it as ClassType, and page 1 is requested.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt((String) v.getTag());
            if (classType == index) {
                return;
            }

            classType = index;

            // Reset before highlight: highlightTab only paints the chosen tab, so skipping the
            // reset would leave the old tab coloured too.
            resetTabStyles();
            highlightTab(index);
            loadSearchResults(1, keyword, false);
        }
    };

    /**
     * Paints all five tabs gray on the current fill colour; highlightTab then overrides the one
     * selected tab.
     */
    private void resetTabStyles() {
        firstTab.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        secondTab.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        thirdTab.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        fourthTab.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        fifthTab.setTextColor(activity.getResources().getColor(R.color.text_color_gray));

        firstTab.setBackground(DrawableUtil.createBackground(activity, currentBackgroundColor, getResources().getDimension(R.dimen.tab_corner_radius)));
        secondTab.setBackground(DrawableUtil.createBackground(activity, currentBackgroundColor, getResources().getDimension(R.dimen.tab_corner_radius)));
        thirdTab.setBackground(DrawableUtil.createBackground(activity, currentBackgroundColor, getResources().getDimension(R.dimen.tab_corner_radius)));
        fourthTab.setBackground(DrawableUtil.createBackground(activity, currentBackgroundColor, getResources().getDimension(R.dimen.tab_corner_radius)));
        fifthTab.setBackground(DrawableUtil.createBackground(activity, currentBackgroundColor, getResources().getDimension(R.dimen.tab_corner_radius)));
    }

    /**
     * A pull to refresh reloads page 1 of the current keyword and clears the end-of-list flag so
     * load-more works again.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadSearchResults(1, keyword, false);
            noMoreData = false;
        }
    };

    /**
     * Runs on every handler tick and restyles each attached row's download button from the
     * download manager's state. It first works out taskAction from the network type. taskAction is
     * 1 on every tick with type -1. It is 2 when the type changes to 0 and 3 when it changes to 1.
     * Any other case leaves it at 0. Example: last tick type 1, now type 0 gives taskAction 2.
     */
    private void refreshDownloadStates() {
        int childCount = recyclerView.getChildCount();
        int networkState = DeviceUtils3.getNetworkType(activity);
        // 根据网络状态的变化决定如何处理正在下载的任务
        int taskAction = 0;

        if (networkState == -1) {
            taskAction = 1;
        }

        if (networkState == 0 && lastNetworkState != networkState) {
            taskAction = 2;
        }

        if (networkState == 1 && lastNetworkState != networkState) {
            taskAction = 3;
        }

        // Checked before the row loop below moves running downloads to status 1, so it records
        // whether anything was running at the start of this tick; the dialog test at the end
        // depends on that.
        boolean hasDownloadingTask = false;
        List<DownloadEntity> downloads = DownloadManager2.getDownloads();
        for (DownloadEntity download : downloads) {
            if (download.getStatus() == 0) {
                hasDownloadingTask = true;
                break;
            }
        }

        // Only attached child views are visited, so rows scrolled off screen are not updated until
        // they come back into view.
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            ProgressButtonColor button = childAt.findViewById(R.id.btn_download);
            TextView itemProgressTextView = childAt.findViewById(R.id.tv_app_size);
            LinearLayout appSizeLayout = childAt.findViewById(R.id.ll_app_info);

            if (button != null) {
                // A button whose tag is not an AppEntity ends the whole pass here, including the
                // dialog check and the lastNetworkState update below.
                if (!(button.getTag() instanceof AppEntity)) {
                    return;
                }
                final AppEntity entity = (AppEntity) button.getTag();

                // link stays empty unless fileLink is non-empty and contains neither "#" nor
                // "http" (case-insensitive); a non-empty link switches the row to the gray toast
                // button in the else branch.
                String link = "";
                if (!StringUtils.isEmpty(entity.getFileLink()) && !entity.getFileLink().toLowerCase().contains("#") && !entity.getFileLink().toLowerCase().contains("http")) {
                    link = entity.getFileLink();
                }

                if (StringUtils.isEmpty(link)) {
                    // Downloads are looked up by app id and version code, so a different version
                    // of the same app counts as not downloaded.
                    DownloadEntity download = DownloadManager2.getDownload(entity.getAppId(), entity.getVersionCode());
                    if (download != null) {
                        if (download.getStatus() == 2) {
                            // 显示APP详情
                            itemProgressTextView.setText("");
                            itemProgressTextView.setVisibility(View.GONE);
                            appSizeLayout.setVisibility(View.VISIBLE);

                            // Status 2 maps to button state 3 with the status text from
                            // AppDownloadHelper.
                            button.setState(3);
                            button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                        } else {
                            // When the network changed, a running download (status 0) is moved to
                            // status 1 (paused), stopped and persisted. On a switch to type 1 it
                            // is then put back to status 0, restarted and persisted again. Both
                            // writes are async, so the order of these calls decides which status
                            // is stored last.
                            if (download.getStatus() == 0 && taskAction != 0) {
                                download.setStatus(1);
                                DownloadController.stopDownload(activity, download);
                                DownloadDao.updateDownloadStatusAsync(activity, download);

                                if (taskAction == 3) {
                                    download.setStatus(0);
                                    DownloadController.restart(activity, download);
                                    DownloadDao.updateDownloadStatusAsync(activity, download);
                                }
                            }

                            itemProgressTextView.setVisibility(View.VISIBLE);
                            appSizeLayout.setVisibility(View.GONE);

                            // The current byte count is stored as the "before" size for the next
                            // tick.
                            long downloadSize = download.getDownloadSize();
                            download.getDownloadBeforeSize();
                            download.setDownloadBeforeSize(downloadSize);

                            // Zero bytes so far shows the connecting text; otherwise the line
                            // shows progress with speed and remaining time for the entity's total
                            // size.
                            if (downloadSize == 0) {
                                itemProgressTextView.setText(R.string.download_connecting);
                            } else {
                                itemProgressTextView.setText(DensityUtils.formatSpeedWithEta(downloadSize, download.getmCurrentSpeed(), entity.getSize()));
                            }

                            // Status 0 shows a progress bar, status 1 the paused state 2, and any
                            // other status falls back to the idle layout with state 0.
                            switch (download.getStatus()) {
                                case 0:
                                    button.setState(1);
                                    // Percent is computed in long arithmetic: 25 000 000 of 100
                                    // 000 000 bytes gives 25. A size of 0 shows 0 rather than
                                    // dividing by zero.
                                    button.setProgressText("", download.getSize() > 0 ? downloadSize * 100 / download.getSize() : 0);
                                    break;

                                case 1:
                                    button.setState(2);
                                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                                    break;

                                default:
                                    // 显示APP详情
                                    itemProgressTextView.setVisibility(View.GONE);
                                    appSizeLayout.setVisibility(View.VISIBLE);

                                    button.setState(0);
                                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                                    break;
                            }
                        }
                    } else {
                        // No download record: the row shows the app info and an idle button (state
                        // 0).
                        itemProgressTextView.setText("");
                        itemProgressTextView.setVisibility(View.GONE);
                        appSizeLayout.setVisibility(View.VISIBLE);

                        button.setState(0);
                        button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                    }
                } else {
                    // Rows with a link get a fixed label, a gray fill and a click that only shows
                    // the link in a toast.
                    button.setCurrentText("下载");

                    final String finalLink = link;
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiHelper.showToast(activity, finalLink);
                        }
                    });
                    button.setmBackgroundColor(Color.GRAY);
                }
            }
        }
        
        // The warning needs: taskAction 1 or 2, type 1 on the previous tick, a download running at
        // the start of this tick, and the reminder preference on. Because lastNetworkState is
        // updated below, it shows once per move away from type 1. Example: type 1 then -1 gives
        // the dialog; the next -1 tick fails the lastNetworkState == 1 test.
        if ((taskAction == 1 || taskAction == 2) && lastNetworkState == 1 && hasDownloadingTask && AppPreferences.isWifiRemind()) {
            UiHelper.showDialog(
                    activity,
                    "网络提醒",
                    "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                    "继续",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming walks the rows attached when the dialog is clicked,
                            // counted at click time. Every download not yet at
                            // status 2 is set to status 0, restarted and persisted, whatever its
                            // previous status was.
                            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                                View childAt = recyclerView.getChildAt(i);
                                ProgressButtonColor button = childAt.findViewById(R.id.btn_download);
                                TextView itemProgressTextView = childAt.findViewById(R.id.tv_app_size);
                                LinearLayout appSizeLayout = childAt.findViewById(R.id.ll_app_info);

                                if (button != null && button.getTag() instanceof AppEntity) {
                                    final AppEntity entity = (AppEntity) button.getTag();

                                    DownloadEntity download = DownloadManager2.getDownload(entity.getAppId(), entity.getVersionCode());
                                    if (download != null) {
                                        if (download.getStatus() == 2) {
                                            // 显示APP详情
                                            itemProgressTextView.setText("");
                                            itemProgressTextView.setVisibility(View.GONE);
                                            appSizeLayout.setVisibility(View.VISIBLE);

                                            button.setState(3);
                                            button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                                        } else {
                                            // The download is queued and restarted, and its status
                                            // is persisted. The row then repeats the same layout
                                            // choices as the polling loop above.
                                            download.setStatus(0);
                                            DownloadController.enqueue(activity, download);
                                            DownloadController.restart(activity, download);
                                            DownloadDao.updateDownloadStatusAsync(activity, download);

                                            itemProgressTextView.setVisibility(View.VISIBLE);
                                            appSizeLayout.setVisibility(View.GONE);

                                            long downloadSize = download.getDownloadSize();
                                            download.getDownloadBeforeSize();
                                            download.setDownloadBeforeSize(downloadSize);

                                            if (downloadSize == 0) {
                                                itemProgressTextView.setText(R.string.download_connecting);
                                            } else {
                                                itemProgressTextView.setText(DensityUtils.formatSpeedWithEta(downloadSize, download.getmCurrentSpeed(), entity.getSize()));
                                            }

                                            switch (download.getStatus()) {
                                                case 0:
                                                    button.setState(1);
                                                    button.setProgressText("", download.getSize() > 0 ? downloadSize * 100 / download.getSize() : 0);
                                                    break;

                                                case 1:
                                                    button.setState(2);
                                                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                                                    break;

                                                default:
                                                    // 显示APP详情
                                                    itemProgressTextView.setVisibility(View.GONE);
                                                    appSizeLayout.setVisibility(View.VISIBLE);

                                                    button.setState(0);
                                                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                                                    break;
                                            }
                                        }
                                    } else {
                                        itemProgressTextView.setText("");
                                        itemProgressTextView.setVisibility(View.GONE);
                                        appSizeLayout.setVisibility(View.VISIBLE);

                                        button.setState(0);
                                        button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                                    }
                                }
                            }
                        }
                    },
                    "取消",
                    null);
        }

        // Stored last so the next tick compares against this one; the dialog test above needs the
        // previous value.
        lastNetworkState = networkState;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // Only message 1 is handled. Removing pending copies before re-posting keeps a single tick
        // scheduled, so the refresh runs about once a second.
        if (msg.what == 1) {
            refreshDownloadStates();

            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set once; later calls keep the first activity.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }

        View view = inflater.inflate(R.layout.item_search_result_android_p2rlv_r, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The handler must exist before initViews and before the first message is sent.
        messageHandler = new WeakHandler<MessageCallback>(this);
        initViews(view);

        // The first tick runs as soon as the message is handled; each tick schedules the next in
        // handleMessage.
        messageHandler.sendEmptyMessage(1);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removing message 1 stops the polling loop, so refreshDownloadStates does not run after
        // the view is gone.
        if (messageHandler != null) {
            messageHandler.removeMessages(1);
        }
        super.onDestroyView();
    }

    /**
     * Paints the selected tab with the skin colour and white text. An index outside 0 to 4 matches
     * no case, which leaves every tab in its reset style.
     */
    private void highlightTab(int index) {
        switch (index) {
            case 0:
                firstTab.setTextColor(Color.WHITE);
                firstTab.setBackground(DrawableUtil.createBackground(activity, AppPreferences.getSkinColorValue(), getResources().getDimension(R.dimen.tab_corner_radius)));
                break;
            case 1:
                secondTab.setTextColor(Color.WHITE);
                secondTab.setBackground(DrawableUtil.createBackground(activity, AppPreferences.getSkinColorValue(), getResources().getDimension(R.dimen.tab_corner_radius)));
                break;
            case 2:
                thirdTab.setTextColor(Color.WHITE);
                thirdTab.setBackground(DrawableUtil.createBackground(activity, AppPreferences.getSkinColorValue(), getResources().getDimension(R.dimen.tab_corner_radius)));
                break;
            case 3:
                fourthTab.setTextColor(Color.WHITE);
                fourthTab.setBackground(DrawableUtil.createBackground(activity, AppPreferences.getSkinColorValue(), getResources().getDimension(R.dimen.tab_corner_radius)));
                break;
            case 4:
                fifthTab.setTextColor(Color.WHITE);
                fifthTab.setBackground(DrawableUtil.createBackground(activity, AppPreferences.getSkinColorValue(), getResources().getDimension(R.dimen.tab_corner_radius)));
                break;
        }
    }

    /**
     * Changes only the selection and tab styling; it does not reload. The tab views must already
     * be set by initViews, since both helpers dereference them.
     */
    public void setClassType(int classType) {
        this.classType = classType;
        resetTabStyles();
        highlightTab(this.classType);
    }

    private void initViews(View view) {
        firstTab = view.findViewById(R.id.tv_first);
        firstTab.setOnClickListener(tabClickListener);
        secondTab = view.findViewById(R.id.tv_second);
        secondTab.setOnClickListener(tabClickListener);
        thirdTab = view.findViewById(R.id.tv_third);
        thirdTab.setOnClickListener(tabClickListener);
        fourthTab = view.findViewById(R.id.tv_fourth);
        fourthTab.setOnClickListener(tabClickListener);
        fifthTab = view.findViewById(R.id.tv_fifth);
        fifthTab.setOnClickListener(tabClickListener);

        tabScrollView = view.findViewById(R.id.hsv_tab);
        // The first tab is highlighted here while classType starts at 0, so the UI and the field
        // agree.
        resetTabStyles();
        highlightTab(0);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView = view.findViewById(R.id.rv_img_list);

        // 设置线性布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        // canScrollVertically(-1) is true once the list has moved away from the top. The tabs are
        // restyled only when the fill colour actually flips, not on every scroll event.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.canScrollVertically(-1)) {
                    if (currentBackgroundColor != Color.parseColor("#F4F4F4")) {
                        currentBackgroundColor = Color.parseColor("#F4F4F4");
                        tabScrollView.setBackgroundResource(R.color.refresh_arrow_color);
                        resetTabStyles();
                        highlightTab(classType);
                    }
                } else {
                    if (currentBackgroundColor != Color.WHITE) {
                        currentBackgroundColor = Color.WHITE;
                        tabScrollView.setBackgroundResource(R.color.tab_bar_background);
                        resetTabStyles();
                        highlightTab(classType);
                    }
                }
            }
        });

        // The adapter starts with no data; the first successful page-1 response fills it through
        // setNewData.
        appAdapter = new SearchResultUiAppListAdapter(activity, null);
        appAdapter.bindToRecyclerView(recyclerView);
        // Opens the detail screen with the tapped AppEntity under "extra_app"; a null entry is
        // ignored.
        appAdapter.setOnItemClickListener((adapter, items, position) -> {
            AppEntity entity = (AppEntity) adapter.getData().get(position);
            if (entity == null) {
                return;
            }

            Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
            intent.putExtra("extra_app", entity);
            activity.startActivity(intent);
        });
        // After the server returns an empty page, noMoreData stays true, so further load-more
        // calls end the footer at once and send no request.
        appAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!noMoreData) {
                    loadSearchResults(pageIndex + 1, keyword, false);
                } else {
                    appAdapter.loadMoreEnd(true);
                }
            }
        }, recyclerView);

        emptyView = view.findViewById(com.vallavan.lib.minigame.R.id.emptyView);
        emptyView.setText("没有找到该游戏");
    }

    /**
     * @param page         页码
     * @param searchKey    关键字
     * @param checkIfSame  是否需要检查两次请求的keyword是否相同
     */
    public void loadSearchResults(int page, String searchKey, boolean checkIfSame) {
        // With checkIfSame, repeating the current keyword is ignored. Tab clicks and refreshes
        // pass false, so they always reach the request.
        if (checkIfSame && searchKey.equals(keyword)) {
            return;
        }

        // The keyword is stored before the empty check, so an empty key clears it and sends no
        // request.
        this.keyword = searchKey;
        if (searchKey.isEmpty()) {
            return;
        }

        // Only one request runs at a time; calls made while one is in flight are dropped. onFinish
        // clears the flag.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // Page 1 means a fresh result set: the end-of-list flag is reset and the refresh spinner
        // is shown.
        if (page == 1) {
            noMoreData = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }

        PostRequest<SearchResultAndroidListEntity> request = RequestFactory.postRequest("https://search.market.example/Search_Market.aspx", activity);
        request.params("Act", "Page");
        request.params("Page", page);
        // isLogin is "1" when a user identifier is stored and "0" when it is empty.
        request.params("isLogin", AppPreferences.getUserIdentifier().isEmpty() ? "0" : "1");
        request.params("Key", searchKey);
        request.params("IndexType", "1");
        request.params("ClassType", classType);
        request.execute(new ToastCallback<SearchResultAndroidListEntity>(activity) {

            @Override
            public SearchResultAndroidListEntity convertResponse(Response response) throws Throwable {
                // The raw body is parsed with fastjson into the list entity before onSuccess sees
                // it.
                SearchResultAndroidListEntity entity = JSON.parseObject(response.body().string(), SearchResultAndroidListEntity.class);
                return entity;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SearchResultAndroidListEntity> response) {
                SearchResultAndroidListEntity entity = response.body();
                if (entity != null) {
                    // Code 0 is success. pageIndex is taken from the server, so the next load-more
                    // asks for the page after the one actually returned.
                    if (entity.getCode() == 0) {
                        pageIndex = entity.getPageIndex();
                        List<AppEntity> dataList = entity.getData();
                        // An empty page ends paging. The empty view is shown only when the empty
                        // page is page 1.
                        if (dataList.isEmpty()) {
                            if (pageIndex == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            noMoreData = true;
                            appAdapter.loadMoreEnd(true);
                            return;
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                        // The server's page number decides the mode: page 1 replaces the adapter
                        // data, later pages append.
                        showAppList(dataList, entity.getPageIndex() == 1);
                    } else {
                        // On a non-zero code the empty view is shown only when the last stored
                        // page is 1; the load-more footer switches to its retry state.
                        if (pageIndex == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        if (appAdapter != null) {
                            appAdapter.loadMoreFail();
                        }
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<SearchResultAndroidListEntity> response) {
                // The spinner is stopped here as well as in onFinish.
                super.onError(response);
                appAdapter.loadMoreFail();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinish() {
                // Clearing isLoading here lets the next tab click, refresh or load-more through
                // the guard in loadSearchResults.
                isLoading = false;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onStart(Request<SearchResultAndroidListEntity, ? extends Request> request) {
                isLoading = true;
            }
        });
    }

    /**
     * On refresh, data is replaced and the list scrolls back to the first row; otherwise rows are
     * appended. In both cases the load-more footer is reset for the next page.
     */
    private void showAppList(List<AppEntity> dataList, boolean fromRefresh){
        if(fromRefresh){
            appAdapter.setNewData(dataList);
            recyclerView.smoothScrollToPosition(0);
        } else {
            appAdapter.addData(dataList);
        }
        appAdapter.loadMoreComplete();
    }
}
