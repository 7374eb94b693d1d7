/*
 * Shows one user's favourite apps in a paged list with pull-to-refresh, and keeps each visible
 * row's download button in step with its download record. onViewCreated builds the list, requests
 * the first page and starts a one-second handler tick. Each tick reads the network type and walks
 * the visible rows. For each row it looks up the record for the app's id and version and redraws
 * the button, progress text and size block. When the network type changes, the tick pauses or
 * restarts running downloads and may ask whether to keep downloading off wifi. Pages go through
 * loadFavorites, which the loading flag guards.
 */
package com.norvinor.website.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.adapter.FavAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

public class UserFavFragment extends Fragment implements MessageCallback {
    private BaseActivity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FavAdapter adapter;
    /**
     * Network type read on the previous tick, or -1 before the first tick; the settings and
     * network flags in updateDownloadButtons fire only when the new reading differs from this
     * value.
     */
    private int lastDownloadState = -1;
    /**
     * Set while a page request is in flight; loadFavorites drops any call made while it is set,
     * and the request's onFinish clears it.
     */
    private boolean loading;
    private long userId = 0L;
    /**
     * Holds only the paging state (the page index the server last returned and whether every page
     * has been fetched); the rows themselves live in the adapter.
     */
    private final AppListEntity appList = new AppListEntity();
    private EmptyView emptyView;
    /**
     * Page number of the latest request, read by the 404 branch to decide whether to clear the
     * list.
     */
    private int currentPage = 0;
    /**
     * Created in onViewCreated and carries message 1, the refresh tick that re-posts itself every
     * second.
     */
    private WeakHandler<MessageCallback> handler;
    /**
     * 下拉刷新，重新加载第一页
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadFavorites(1, true);
        }

    };

    /**
     * 刷新下载状态
     */
    private void updateDownloadButtons() {

        // 根据网络情况显示或启动下载
        int childCount = recyclerView.getChildCount();
        // A reading of -1 sets disallow on every tick, while 0 and 1 set their flag only on the
        // first tick after the type changes to that value. For example, readings of 1 then 0 set
        // settingsRecommend once, and the next tick sees lastDownloadState 0 and sets nothing.
        final int networkNum = DeviceUtils3.getNetworkType(activity);
        boolean disallow = false;
        boolean settingsRecommend = false;
        boolean networkRecommend = false;
        if (networkNum == -1) {
            disallow = true;
        }
        if (networkNum == 0 && lastDownloadState != networkNum) {
            settingsRecommend = true;
        }
        if (networkNum == 1 && lastDownloadState != networkNum) {
            networkRecommend = true;
        }

        // Becomes true when any running download was paused on this tick; the dialog check after
        // the loop needs it.
        boolean isBegin = false;
        for (int index = 0; index < childCount; index++) {
            View itemView = recyclerView.getChildAt(index);
            // Rows without a download button, such as the header image, are skipped.
            ProgressButtonColor button = itemView.findViewById(R.id.btn_download);
            if (button == null) {
                continue;
            }
            TextView tv_progress = itemView.findViewById(R.id.tv_progress);
            LinearLayout llSize = itemView.findViewById(R.id.ll_size);
            // The row's app is read from the button tag, and its record is looked up by app id and
            // version code.
            AppEntity appEntity = (AppEntity) button.getTag();
            DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());

            String downloadUrl = "";

            // downloadUrl is filled only for a non-empty link that contains neither "#" nor "http"
            // (checked in lower case). Such rows get the grey button further down, and every other
            // row is drawn from its download record.
            if (!StringUtils.isEmpty(appEntity.getFileLink()) && !appEntity.getFileLink().toLowerCase().contains("#") && !appEntity.getFileLink().toLowerCase().contains("http")) {
                downloadUrl = appEntity.getFileLink();
            }
            if (StringUtils.isEmpty(downloadUrl)) {
                if (downloadEntity != null) {
                    // Status 2 hides the progress text, shows the size block and puts the button
                    // in state 3.
                    if (downloadEntity.getStatus() == 2) {
                        tv_progress.setText("");
                        tv_progress.setVisibility(View.GONE);
                        llSize.setVisibility(View.VISIBLE);
                        button.setState(3);
                        button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                    } else {
                        // A running record (status 0) is paused and stopped when any network flag
                        // is set. When networkRecommend is set it is started again at once, so on
                        // that tick the record ends at status 0 with its saved status written twice.
                        if (downloadEntity.getStatus() == 0 && (disallow || settingsRecommend || networkRecommend)) {
                            downloadEntity.setStatus(1);
                            DownloadController.stopDownload(activity, downloadEntity);
                            DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                            if (networkRecommend) {
                                downloadEntity.setStatus(0);
                                DownloadController.enqueue(activity, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                            }

                            isBegin = true;
                        }

                        tv_progress.setVisibility(View.VISIBLE);
                        llSize.setVisibility(View.GONE);
                        // The current byte count is stored as the record's before size for the
                        // next tick.
                        long currentBytes = downloadEntity.getDownloadSize();
                        long beforeBytes = downloadEntity.getDownloadBeforeSize();
                        downloadEntity.setDownloadBeforeSize(currentBytes);
                        // With zero bytes the text reads as connecting; otherwise speed and
                        // remaining time are formatted against the app's listed size.
                        if (currentBytes == 0) {
                            tv_progress.setText(R.string.download_connecting);
                        } else {
                            tv_progress.setText(DensityUtils.formatSpeedWithEta(currentBytes, downloadEntity.getmCurrentSpeed(), appEntity.getSize()));
                        }
                        // The switch reads the status after any change above, so a record paused
                        // on this tick takes case 1 and its pause text replaces the progress text
                        // just set.
                        switch (downloadEntity.getStatus()) {
                            case 1:
                                tv_progress.setText(R.string.pause);
                                button.setState(2);
                                button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                break;
                            case 0:
                                button.setState(1);
                                // The division is on longs and truncates. For example, 512 of 2048
                                // bytes gives 25, and a record size of 0 shows 0.
                                button.setProgressText("", downloadEntity.getSize() > 0 ? currentBytes * 100 / downloadEntity.getSize() : 0);
                                break;
                            // Any other status hides the progress text, shows the size block and
                            // sets button state 0.
                            default:
                                button.setState(0);
                                tv_progress.setVisibility(View.GONE);
                                llSize.setVisibility(View.VISIBLE);
                                button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                        }
                    }
                } else {

                    // A row with no record gets the same layout as the default case.
                    tv_progress.setText("");
                    tv_progress.setVisibility(View.GONE);
                    llSize.setVisibility(View.VISIBLE);
                    button.setState(0);
                    button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                }
            } else {
                // Such a row gets a fixed label, a grey background and a click listener that only
                // shows the link in a toast.
                button.setCurrentText("下载");
                final String link = downloadUrl;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiHelper.showToast(activity, link);
                    }
                });
                button.setmBackgroundColor(Color.GRAY);
            }
        }

        // The dialog needs all four conditions. The network type is -1 or has just changed to 0,
        // the previous tick saw type 1, a download was paused on this tick, and the wifi reminder
        // preference is on. For example, readings of 1 then 0 with one running record pause it and
        // open the dialog, while readings of 1 then 1 never do.
        if ((disallow || settingsRecommend) && lastDownloadState == 1 && isBegin && AppPreferences.isWifiRemind()) {
            //弹窗提示
            UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The click walks the rows again using the childCount taken on the
                            // tick that opened the dialog.
                            for (int index = 0; index < childCount; index++) {
                                View itemView = recyclerView.getChildAt(index);
                                ProgressButtonColor button = itemView.findViewById(R.id.btn_download);
                                if (button == null) {
                                    continue;
                                }
                                TextView tv_progress = itemView.findViewById(R.id.tv_progress);
                                LinearLayout llSize = itemView.findViewById(R.id.ll_size);
                                AppEntity appEntity = (AppEntity) button.getTag();
                                DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                                if (downloadEntity != null) {
                                    // Here status 2 rows only get their progress text hidden and
                                    // their size block shown.
                                    if (downloadEntity.getStatus() == 2) {
                                        tv_progress.setText("");
                                        tv_progress.setVisibility(View.GONE);
                                        llSize.setVisibility(View.VISIBLE);
                                    } else {
                                        // On "继续" every record not at status 2 is set to 0,
                                        // restarted, and its status is saved as 0.
                                        // Either way the button text is then refreshed.
                                        downloadEntity.setStatus(0);
                                        DownloadController.restart(activity, downloadEntity);
                                        DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);

                                        tv_progress.setVisibility(View.VISIBLE);
                                        llSize.setVisibility(View.GONE);
                                        long currentBytes = downloadEntity.getDownloadSize();
                                        long beforeBytes = downloadEntity.getDownloadBeforeSize();
                                        downloadEntity.setDownloadBeforeSize(currentBytes);
                                        if (currentBytes == 0) {
                                            tv_progress.setText(R.string.download_connecting);
                                        } else {
                                            tv_progress.setText(DensityUtils.formatSpeedWithEta(currentBytes, downloadEntity.getmCurrentSpeed(), appEntity.getSize()));
                                        }
                                    }
                                } else {
                                    // Rows without a record are reset to show the size block.
                                    tv_progress.setText("");
                                    tv_progress.setVisibility(View.GONE);
                                    llSize.setVisibility(View.VISIBLE);
                                }
                                button.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            }
                        }
                    }, "取消", null);

        }
        // Stored last, so the dialog check above still compares against the previous reading and
        // the next tick compares against this one.
        lastDownloadState = networkNum;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                updateDownloadButtons();
                // Pending copies are removed before the next one is posted, so only one tick stays
                // queued no matter how many sends reached this method.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity is cached once and cast to BaseActivity; a host of another type fails
        // with ClassCastException.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return inflater.inflate(R.layout.item_p2rlv_r, container, false);
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick so that the refresh loop stops with the fragment.
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The handler is created before initViews, and the first tick is sent with no delay only
        // after initViews has set recyclerView, which updateDownloadButtons reads.
        handler = new WeakHandler<>(this);
        initViews(view);
        handler.sendEmptyMessage(1);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // An empty ImageView of header_height is added as the list header, so the first row starts
        // below it.
        ImageView ivHeaderView = new ImageView(activity);
        int height = getResources().getDimensionPixelSize(R.dimen.header_height);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        ivHeaderView.setLayoutParams(layoutParams);
        // The adapter starts with no data, and the first page fills it through setNewData.
        adapter = new FavAdapter(null, activity);
        adapter.bindToRecyclerView(recyclerView);
        adapter.addHeaderView(ivHeaderView);
        emptyView = view.findViewById(com.vallavan.lib.minigame.R.id.emptyView);
        emptyView.setText("该用户还未收藏任何应用");

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is one past the index the server last returned, not one past
                // currentPage.
                if (!appList.isHasGetAll()) {
                    loadFavorites(appList.getPageIndex() + 1, false);
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        }, recyclerView);

        refreshLayout.setOnRefreshListener(refreshListener);
        // The first page is requested with refresh true, so the spinner shows during the initial
        // load.
        loadFavorites(1, true);
    }

    /**
     * 加载收藏列表
     *
     * @param page    页码
     * @param refresh 刷新
     */
    private void loadFavorites(int page, boolean refresh) {
        // A call made while a request is in flight is dropped, not queued; a pull made during a
        // load-more keeps spinning until that request's onFinish hides it.
        if (loading) {
            return;
        }
        loading = true;
        // Later pages hide any pull spinner. Page 1 shows the spinner only when refresh is true
        // and clears hasGetAll so that load-more can run again.
        if (page > 1) {
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(refresh);
            appList.setHasGetAll(false);
        }
        currentPage = page;
        // Sends the current userId and page number as POST params.
        PostRequest<AppListEntity> request = RequestFactory.<AppListEntity>postRequest("https://api.example/v99/User/Favorite.aspx", activity)
                .params("toUserId", userId)
                .params("Page", page);
        request.execute(new ToastCallback<AppListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                AppListEntity app = response.body();
                // With code 0, hasGetAll turns true when the page holds fewer apps than the page
                // size: 7 apps with size 10 ends paging, while 10 of 10 allows another load. A
                // page index of 1 or less replaces the data and shows the empty view for zero
                // apps, and later pages are appended.
                if (app.getCode() == 0) {
                    appList.setPageIndex(app.getPageIndex());
                    appList.setHasGetAll(app.getApps().size() < app.getPageSize());
                    if (app.getPageIndex() <= 1) {
                        adapter.setNewData(app.getApps());
                        emptyView.setVisibility(app.getApps().size() > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        adapter.addData(app.getApps());
                        adapter.loadMoreComplete();
                    }
                } else {
                    // Any nonzero code marks the load-more as failed, including 404 before its own
                    // handling below.
                    adapter.loadMoreFail();
                }
                // Code 404 also clears the list when the request was for page 1 or lower, and
                // stops further paging.
                if (app.getCode() == 404) {
                    if (currentPage <= 1) {
                        adapter.setNewData(null);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    appList.setHasGetAll(true);
                }
            }

            @Override
            public void onFinish() {
                // Hides the spinner and releases the loading guard once the request ends.
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity entity = new AppListEntity();
                entity.parseResult(response.body().string());
                return entity;
            }
        });
    }

    /**
     * Only requests sent after this call use the new id; the first request goes out from
     * onViewCreated with whatever value is set by then.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
