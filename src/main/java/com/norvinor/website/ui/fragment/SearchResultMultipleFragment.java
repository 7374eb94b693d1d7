/*
 * Shows paged search results for a keyword in a pull-to-refresh list and keeps each visible row's
 * download button in step with the download queue. search posts the keyword and page to the search
 * service, and the response either replaces the list (page 1) or is appended on load-more. The
 * fields loading, noMoreData, keyword and pageIndex are shared by the refresh listener, the
 * load-more listener and the request callbacks. A WeakHandler message loop calls
 * updateDownloadButtons once a second from onViewCreated until onDestroyView removes the pending
 * message. Each successful search also checks whether the daily search task still needs to be
 * reported today.
 */
package com.norvinor.website.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;


import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.HomeUiEntity;
import com.norvinor.website.data.entity.MissionEntity;
import com.norvinor.website.data.entity.MyViewEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.NewSearchActivity;
import com.norvinor.website.ui.adapter.SearchResultUiParentAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host activity is cast to NewSearchActivity in onCreateView, so this fragment can only be
 * attached to that activity type; the cast throws otherwise.
 */
@SuppressLint("ValidFragment")
public class SearchResultMultipleFragment extends Fragment
        implements MessageCallback {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private SearchResultUiParentAdapter adapter;
    /**
     * Held as the concrete activity type and used as the Context for requests, adapters, dialogs
     * and download calls.
     */
    private NewSearchActivity activity;
    private EmptyView emptyView;
    /**
     * Network type from the previous button-update tick; -1 at start means the first tick sees a
     * change as soon as the network type is 0 or 1.
     */
    private int lastNetworkType = -1;

    /**
     * Last keyword passed to search; it is stored even when empty, before the empty check returns.
     */
    private String keyword = "";
    /**
     * Page number taken from the server response, not from the requested page; load-more asks for
     * this value plus one.
     */
    private int pageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (activity == null) {
            // Resolved only once, so later calls reuse the same reference.
            activity = (NewSearchActivity) getActivity();
        }

        return inflater.inflate(R.layout.scrollview_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The handler must exist before the first message is sent and before onDestroyView can
        // remove messages.
        handler = new WeakHandler<>(this);
        initViews(view);
        // What 1 equals WHAT_PROGRESS, so this starts the one-second download-button loop
        // immediately.
        handler.sendEmptyMessage(1);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removing the pending progress message ends the loop, because handleMessage only
        // reschedules when it runs.
        handler.removeMessages(WHAT_PROGRESS);
        super.onDestroyView();
    }

    private void initViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefresh.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        // Pull-to-refresh always reloads page 1 of the current keyword.
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setPadding(0, 0, 0, 0);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new SearchResultUiParentAdapter(activity, null);
        // Binding before setting the load-more listener lets the adapter attach its load-more
        // footer to this RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // noMoreData is set once the server returns an empty page, and is cleared again
                // when a first page is requested.
                if (!noMoreData) {
                    search(pageIndex + 1, keyword, false);
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        }, recyclerView);

        emptyView = view.findViewById(com.vallavan.lib.minigame.R.id.emptyView);
        // Text shown when the first page comes back empty or with a non-zero code.
        emptyView.setText("没有找到该信息");
    }

    //<editor-fold desc="搜索">
    private boolean loading;
    /**
     * Set once a page returns no items; load-more then just ends instead of requesting again.
     */
    private boolean noMoreData = false;

    public void search(final int pageIndex, String keyword, boolean checkSame) {
        // With checkSame, repeating the current keyword does nothing, so a caller can pass every
        // keyword change without reloading the same results.
        if (checkSame && keyword.equals(this.keyword)) return;
        // Only one request at a time; a call while one is in flight is dropped, including a
        // refresh or a load-more.
        if (loading) return;
        this.keyword = keyword;
        // An empty keyword still replaces this.keyword above but sends no request.
        if (keyword.isEmpty()) return;
        loading = true;
        // A first-page request resets the end-of-data flag so load-more works again for the new
        // result set.
        if (pageIndex == 1) noMoreData = false;
        if (pageIndex == 1 && swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        PostRequest<HomeUiEntity> postRequest = RequestFactory.postRequest("https://search.25game.com/Search_Market.aspx", activity);
        postRequest.params("Page", pageIndex);
        postRequest.params("Key", keyword);
        // ToastCallback is built with the activity, and its own onError runs first in the override
        // below before the load-more footer is failed.
        postRequest.execute(new ToastCallback<HomeUiEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<HomeUiEntity> response) {
                HomeUiEntity body = response.body();
                // A null body leaves the list untouched; onFinish still clears the loading flag.
                if (body == null) return;
                // Each parsed response triggers the daily-task check, whatever its code.
                checkDailyTask();
                if (body.getCode() == 0) {
                    // Stored before the empty check so that a server-reported page of 1 is what
                    // decides whether the list is cleared.
                    SearchResultMultipleFragment.this.pageIndex = body.getPageIndex();
                    List<MyViewEntity> ui = body.getUI();
                    if (ui.isEmpty()) {
                        // An empty page 1 clears old results and shows the empty view; an empty
                        // later page keeps the rows already shown.
                        if (SearchResultMultipleFragment.this.pageIndex == 1) {
                            adapter.setNewData(null);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        noMoreData = true;
                        adapter.loadMoreEnd(true);
                    } else {
                        // Page 1 replaces the adapter data and later pages are appended, chosen by
                        // the page index in the body.
                        emptyView.setVisibility(View.GONE);
                        showResults(ui, body.getPageIndex() == 1);
                    }
                } else {
                    // A non-zero code shows the empty view only when the stored page is 1, and
                    // marks load-more as failed so the user can retry.
                    if (SearchResultMultipleFragment.this.pageIndex == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                // onFinish clears the flag after success or failure, which reopens search for the
                // next call.
                loading = false;
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<HomeUiEntity> response) {
                super.onError(response);
                // Lets the load-more footer offer a retry after a network or parse error.
                adapter.loadMoreFail();
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onStart(Request<HomeUiEntity, ? extends Request> request) {
                // Set again when the request actually starts; search has already set it before
                // execute.
                loading = true;
            }

            @Override
            public HomeUiEntity convertResponse(okhttp3.Response response) throws Throwable {
                // Parses the raw body text into HomeUiEntity with fastjson instead of the default
                // converter.
                return JSON.parseObject(response.body().string(), HomeUiEntity.class);
            }
        });
    }

    private void showResults(List<MyViewEntity> data, boolean isRefresh) {
        // Sorts only the items of this page, ascending by getSort; items of earlier pages are not
        // re-sorted together with them.
        Collections.sort(data, new Comparator<MyViewEntity>() {
            @Override
            public int compare(MyViewEntity myViewEntity, MyViewEntity t1) {
                if (myViewEntity.getSort() > t1.getSort()) {
                    return 1;
                } else if (myViewEntity.getSort() == t1.getSort()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        if (isRefresh) {
            adapter.setNewData(data);
            // After a refresh the list scrolls back to the first row.
            recyclerView.smoothScrollToPosition(0);
        } else {
            adapter.addData(data);
        }
        // Hides the load-more footer so the next scroll to the end can request another page.
        adapter.loadMoreComplete();
    }
    //</editor-fold>

    //<editor-fold desc="每日任务">
    private void checkDailyTask() {
        // Nothing is reported when no user identifier is stored.
        if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) return;
        String dailySearchTime = AppPreferences.getDailySearchGame();
        // No stored time means the task was never reported, so it is requested right away.
        if (StringUtils.isEmpty(dailySearchTime)) {
            requestDailyTask();
        } else {
            // 判断是否在同一天
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
            try {
                // The stored value is written with seconds, but parse(String) does not need to
                // consume the whole text, so the trailing seconds are ignored.
                Date date = format.parse(dailySearchTime);
                Date curDate = new Date(System.currentTimeMillis());
                Calendar calendarDate = Calendar.getInstance();
                Calendar calendarNow = Calendar.getInstance();
                calendarDate.setTime(date);
                calendarNow.setTime(curDate);
                int year1 = calendarDate.get(Calendar.YEAR);
                int month1 = calendarDate.get(Calendar.MONTH);
                int day1 = calendarDate.get(Calendar.DAY_OF_MONTH);

                int year2 = calendarNow.get(Calendar.YEAR);
                int month2 = calendarNow.get(Calendar.MONTH);
                int day2 = calendarNow.get(Calendar.DAY_OF_MONTH);

                // The task is requested again only when the stored time falls on a different
                // calendar day from now, compared field by field in the default time zone. A
                // stored time that cannot be parsed skips the request.
                if (year1 != year2 || month1 != month2 || day1 != day2) {
                    requestDailyTask();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    private void requestDailyTask() {
        // Posts the user identifier with the action name for the daily search task.
        PostRequest<MissionEntity> request = RequestFactory.postRequest("https://service.25game.com/v99/User/MyTask.aspx", activity);
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("Act","DailySearchGame");
        request.execute(new ToastCallback<MissionEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> response) {
                MissionEntity body = response.body();
                // The time is stored only on code 0, so a failed report is retried on the next
                // successful search.
                if(body.getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    // This time is what checkDailyTask compares against, so later searches on the
                    // same calendar day skip the request.
                    AppPreferences.setDailySearchGame(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(date));
                }
            }

            @Override
            public MissionEntity convertResponse(okhttp3.Response response) throws Throwable {
                MissionEntity missionEntity = new MissionEntity();
                // MissionEntity parses the raw body text itself.
                missionEntity.parseResult(response.body().string());
                return missionEntity;
            }
        });
    }
    //</editor-fold>

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            search(1, keyword, false);
            // Cleared here too, so the flag is reset even when search returned early because a
            // request was already running.
            noMoreData = false;
        }
    };

    //<editor-fold desc="下载">
    private void updateDownloadButtons() {
        // Only row views attached to the RecyclerView are visited, not every item in the adapter.
        final int count = recyclerView.getChildCount();
        int networkType = DeviceUtils3.getNetworkType(activity);
        // 0：网络未变化，1：无网络，2：切换到类型0的网络，3：切换到类型1的网络
        int networkChange;
        // A network type of -1 yields change 1; any other type starts at 0 and is changed below
        // only on a switch.
        if (networkType == -1) {
            networkChange = 1;
        } else {
            networkChange = 0;
        }

        // Example: last type 1 and current type 0 gives change 2; last type 0 and current type 1
        // gives change 3; the same type on both ticks keeps 0.
        if (networkType == 0 && lastNetworkType != networkType)
            networkChange = 2;

        if (networkType == 1 && lastNetworkType != networkType)
            networkChange = 3;

        boolean hasDownloading = false;
        // Marks whether any queued download has status 0; the network dialog below is only shown
        // when one does.
        for (DownloadEntity downloadEntity : DownloadManager2.getDownloads()) {
            if (downloadEntity.getStatus() == 0) {
                hasDownloading = true;
                break;
            }
        }

        for(int i = 0; i < count; i++) {
            View itemView = recyclerView.getChildAt(i);
            ProgressButtonColor btnDownload = itemView.findViewById(R.id.btn_download);// 下载按钮
            TextView progressText = itemView.findViewById(R.id.progressText); // 进度文本
            LinearLayout hintText = itemView.findViewById(R.id.hintText); // 提示区域
            AppEntity appEntity;
            if (btnDownload != null) {
                // 获取该控件的游戏信息
                if (btnDownload.getTag() instanceof AppEntity) {
                    appEntity = (AppEntity) btnDownload.getTag();
                } else {
                    // 不是游戏数据则跳过该项
                    continue;
                }
                String link = "";
                // Only a non-empty file link that contains neither "#" nor "http"
                // (case-insensitive) takes the link branch; every other app goes through the
                // download queue.
                if (!StringUtils.isEmpty(appEntity.getFileLink()) && !appEntity.getFileLink().toLowerCase().contains("#") && !appEntity.getFileLink().toLowerCase().contains("http")) {
                    link = appEntity.getFileLink();
                }
                // 如果不是外链游戏
                if (StringUtils.isEmpty(link)) {
                    // 如果该游戏已经添加至下载队列
                    DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                    if (downloadEntity != null) {
                        // 初始化下载按钮
                        if (downloadEntity.getStatus() == 2) {
                            progressText.setText("");
                            progressText.setVisibility(View.GONE);
                            hintText.setVisibility(View.VISIBLE);
                            btnDownload.setState(3);
                            btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                        } else {
                            // 继续下载事件
                            if (downloadEntity.getStatus() == 0 && networkChange != 0) {
                                downloadEntity.setStatus(1);
                                DownloadController.stopDownload(activity, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                                if (networkChange == 3) {
                                    downloadEntity.setStatus(0);
                                    DownloadController.enqueue(activity, downloadEntity);
                                    DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                                }
                            }
                            progressText.setVisibility(View.VISIBLE);
                            hintText.setVisibility(View.GONE);
                            // The current size is saved as the before-size for the next one-second
                            // tick.
                            long downloadSize = downloadEntity.getDownloadSize();
                            downloadEntity.getDownloadBeforeSize();
                            downloadEntity.setDownloadBeforeSize(downloadSize);
                            // Before any bytes arrive the default progress string is shown instead
                            // of a speed and time estimate.
                            if (downloadSize == 0) {
                                progressText.setText(R.string.progress_default);
                            } else {
                                // Formats from the downloaded bytes, the current speed and the
                                // app's listed size.
                                progressText.setText(DensityUtils.formatSpeedWithEta(downloadSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize()));
                            }
                            // The button state follows the download status: 0 maps to state 1 with
                            // a percentage, 1 to state 2 with status text, and any other value to
                            // state 0 with the hint area.
                            switch (downloadEntity.getStatus()) {
                                case 0:
                                    btnDownload.setState(1);
                                    // The percentage is computed in integer arithmetic. For
                                    // example, 512 bytes of 2048 gives 51200 / 2048 = 25. A
                                    // getSize() of 0 shows 0.
                                    btnDownload.setProgressText("", downloadEntity.getSize() > 0 ? (downloadSize * 100) / downloadEntity.getSize() : 0);
                                    break;
                                case 1:
                                    btnDownload.setState(2);
                                    btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                    break;
                                default:
                                    btnDownload.setState(0);
                                    progressText.setVisibility(View.GONE);
                                    hintText.setVisibility(View.VISIBLE);
                                    btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                    break;
                            }
                        }
                    } else {
                        // 初始化下载按钮
                        progressText.setText("");
                        progressText.setVisibility(View.GONE);
                        hintText.setVisibility(View.VISIBLE);
                        btnDownload.setState(0);
                        btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                    }
                } else {
                    // 外链游戏下载事件
                    btnDownload.setCurrentText("下载");
                    final String finalLink = link;
                    // The click listener is set again on every tick; pressing the button only
                    // shows the link in a toast.
                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UiHelper.showToast(activity, finalLink);
                        }
                    });
                    // The gray background marks the link-only button apart from queue-backed
                    // buttons.
                    btnDownload.setmBackgroundColor(Color.GRAY);
                }
            }
        }

        // 网络发生改变
        if ((networkChange == 1 || networkChange == 2)
            && lastNetworkType == 1 && hasDownloading
            && AppPreferences.isWifiRemind()) { // 并且有下载项正在进行中
            // Choosing to continue re-reads the attached rows at click time and resumes each
            // queued, non-status-2 download by setting status 0, enqueuing it and saving it.
            // Cancel does nothing.
            UiHelper.showDialog(activity, "网络提醒",
                    "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            for(int j = 0; j < recyclerView.getChildCount(); j++) {
                                View view = recyclerView.getChildAt(j);
                                ProgressButtonColor btnDownload = view.findViewById(R.id.btn_download);// 下载按钮
                                TextView progressText = view.findViewById(R.id.progressText); // 进度文本
                                LinearLayout hintText = view.findViewById(R.id.hintText); // 提示区域
                                if (btnDownload != null && btnDownload.getTag() instanceof AppEntity) {
                                    // Here the tag is cast after the same instanceof check used
                                    // above.
                                    AppEntity appEntity = (AppEntity) btnDownload.getTag();
                                    DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                                    if (downloadEntity != null) {
                                        // 初始化下载按钮
                                        if (downloadEntity.getStatus() == 2) {
                                            progressText.setText("");
                                            progressText.setVisibility(View.GONE);
                                            hintText.setVisibility(View.VISIBLE);
                                            btnDownload.setState(3);
                                            btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                        } else {
                                            // 继续下载事件
                                            downloadEntity.setStatus(0);
                                            DownloadController.enqueue(activity, downloadEntity);
                                            DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                                            progressText.setVisibility(View.VISIBLE);
                                            hintText.setVisibility(View.GONE);
                                            long downloadSize = downloadEntity.getDownloadSize();
                                            downloadEntity.getDownloadBeforeSize();
                                            downloadEntity.setDownloadBeforeSize(downloadSize);
                                            if (downloadSize == 0) {
                                                progressText.setText(R.string.progress_default);
                                            } else {
                                                progressText.setText(DensityUtils.formatSpeedWithEta(downloadSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize()));
                                            }
                                            switch (downloadEntity.getStatus()) {
                                                case 0:
                                                    btnDownload.setState(1);
                                                    // Same integer percentage as in the regular tick,
                                                    // with 0 when the total size is 0.
                                                    btnDownload.setProgressText("", downloadEntity.getSize() > 0 ? (downloadSize * 100) / downloadEntity.getSize() : 0);
                                                    break;
                                                case 1:
                                                    btnDownload.setState(2);
                                                    btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                                    break;
                                                default:
                                                    btnDownload.setState(0);
                                                    progressText.setVisibility(View.GONE);
                                                    hintText.setVisibility(View.VISIBLE);
                                                    btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                                    break;
                                            }
                                        }
                                    } else {
                                        // 初始化下载按钮
                                        progressText.setText("");
                                        progressText.setVisibility(View.GONE);
                                        hintText.setVisibility(View.VISIBLE);
                                        btnDownload.setState(0);
                                        btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                    }
                                }
                            }
                        }
                    }, "取消", null);
        }
        // Saved after the dialog check, which needs the previous type.
        lastNetworkType = networkType;
    }
    //</editor-fold>

    //<editor-fold desc="WeakHandler">
    private static final int WHAT_PROGRESS = 1;

    /**
     * Shared by the view callbacks and handleMessage; it is created in onViewCreated.
     */
    private WeakHandler<MessageCallback> handler;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_PROGRESS:
                // Updates the visible buttons, then schedules the next run one second later.
                updateDownloadButtons();
                // Clears any other pending progress message so only one tick stays queued.
                handler.removeMessages(WHAT_PROGRESS);
                handler.sendEmptyMessageDelayed(WHAT_PROGRESS, 1000);
                break;
        }
    }
    //</editor-fold>

}
