/*
 * Lists the apps of one publisher id with paged loading, and keeps each visible row's download
 * button in step with its download record and the current network type. loadCpDetail adds pages
 * into the shared appList and rebuilds the adapter from it. A scroll listener asks for the next
 * page until a short page arrives. A WeakHandler sends message 1 every second, and each message
 * runs refreshDownloadState. That method reads the network type, pauses or requeues status-0
 * downloads when it changes, can ask the user to confirm in a dialog, and redraws the buttons.
 * setCpId has to be called before the view is created, because the first page is requested there.
 */
package com.norvinor.website.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.CpInfoEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.OnRecycleViewScrollListener;
import com.norvinor.website.ui.adapter.AppRecyclerAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public class CppGameListFragment extends Fragment implements MessageCallback {
    /**
     * Collects every page loaded so far. A response for page 1 or lower clears it first, and the
     * adapter is always refilled from the whole list.
     */
    private final AppListEntity appList = new AppListEntity();
    /**
     * Set in onStart and cleared in onFinish. loadCpDetail returns early while it is true.
     */
    private boolean loading;
    private AppRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private BaseActivity activity;

    /**
     * Sends message 1 back to handleMessage, which drives the once-a-second refresh.
     */
    protected WeakHandler<MessageCallback> handler;

    private View emptyView;
    private long cpId = 0;

    /**
     * The network type seen on the previous refresh. It starts at -1, so the first refresh with
     * type 0 or 1 counts as a change.
     */
    private int lastNetworkType = -1;
    /**
     * Asks for appList's page index plus one, and only while appList is not marked complete.
     */
    private final OnRecycleViewScrollListener scrollListener = new OnRecycleViewScrollListener() {
        @Override
        protected void onLoadMore() {
            if (!appList.isHasGetAll()) {
                loadCpDetail(appList.getPageIndex() + 1);
            }
        }
    };

    /**
     * Runs once a second. It decides from the network type whether status-0 downloads need
     * handling, then walks the rows attached to the RecyclerView and sets each download button
     * from its record. It may show a confirm dialog, and finally stores the network type for the
     * next comparison.
     */
    private void refreshDownloadState() {
        if (recyclerView == null) {
            return;
        }
        int childCount = recyclerView.getChildCount();
        final int networkType = DeviceUtils3.getNetworkType(activity);
        boolean activeTask = false;
        // 刚在网络中断
        if (networkType == -1) {
            activeTask = true;
        }
        // 切换到非wifi网络
        if (networkType == 0 && lastNetworkType != networkType) {
            activeTask = true;
        }
        // 数据改回wifi
        if (networkType == 1 && lastNetworkType != networkType) {
            activeTask = true;
        }
        // Checked over every record in DownloadManager2 before the row loop. The row loop can
        // change statuses, so this reflects the state before this refresh.
        boolean hasPendingTask = false;
        for (DownloadEntity task : DownloadManager2.getDownloadList()) {
            if (task.getStatus() == 0) {
                hasPendingTask = true;
                break;
            }
        }
        // Only rows attached to the RecyclerView at this moment are updated. Rows scrolled off
        // screen are refreshed when they come back into view on a later tick.
        for (int i = 0; i < childCount; i++) {
            View childView = recyclerView.getChildAt(i);
            final ProgressButtonColor progressButton = childView.findViewById(R.id.btn_download);
            TextView tvStatus = childView.findViewById(R.id.tv_download_status);
            LinearLayout linSize = childView.findViewById(R.id.lin_size);
            if (progressButton != null) {
                // Each row's button carries its AppEntity as a tag. A row without a tag gets a
                // grey button that only shows a toast.
                final AppEntity appEntity = (AppEntity) progressButton.getTag();
                if (appEntity != null) {
                    // The link is kept only when it is non-empty and contains neither "#" nor
                    // "http", ignoring case. Rows with such a link skip the download display. For
                    // example, "abc" is skipped, while an empty link or any link with "http" in it
                    // goes on to the record lookup.
                    String link = StringUtils.isEmpty(appEntity.getFileLink()) || appEntity.getFileLink().toLowerCase().contains("#") || appEntity.getFileLink().toLowerCase().contains("http") ? "" : appEntity.getFileLink();
                    if (!StringUtils.isEmpty(link)) {
                        continue;
                    }
                    // Download records are keyed by app id and version code, so another version of
                    // the same app has no record here.
                    DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                    if (downloadEntity != null) {
                        // A record with status 2 shows button state 3 with the size row, and skips
                        // the speed text below.
                        if (downloadEntity.getStatus() == 2) {
                            tvStatus.setText("");
                            tvStatus.setVisibility(View.GONE);
                            linSize.setVisibility(View.VISIBLE);
                            progressButton.setState(3);
                            progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            continue;
                        }
                        // On a network change or loss, a status-0 record is stopped and saved as
                        // status 1. When the new type is 1, it is set back to 0, enqueued and
                        // saved again, so the net effect is a restart.
                        if (downloadEntity.getStatus() == 0 && activeTask) {
                            downloadEntity.setStatus(1);
                            DownloadController.stopDownload(activity, downloadEntity);
                            DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                            // 切换到Wifi网络，重新激活下载任务
                            if (networkType == 1) {
                                downloadEntity.setStatus(0);
                                DownloadController.enqueue(activity, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                            }
                        }
                        tvStatus.setVisibility(View.VISIBLE);
                        linSize.setVisibility(View.GONE);
                        // Saves the current size as the before-size for the next tick.
                        long downloadSize = downloadEntity.getDownloadSize();
                        downloadEntity.getDownloadBeforeSize();
                        downloadEntity.setDownloadBeforeSize(downloadSize);
                        // A size of 0 shows the pending text. Otherwise the text gives the speed
                        // and time left against the app's size.
                        if (downloadSize == 0) {
                            tvStatus.setText(R.string.tips_download_pending);
                        } else {
                            tvStatus.setText(DensityUtils.formatSpeedWithEta(downloadSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize()));
                        }
                        // Status 0 maps to button state 1 with a percentage, status 1 to state 2,
                        // and any other status to state 0 with the size row shown.
                        switch (downloadEntity.getStatus()) {
                            case 0:
                                progressButton.setState(1);
                                // Percentage uses long math. For example, 3,000 of 12,000 bytes
                                // gives 25. A zero getSize() shows 0.
                                progressButton.setProgressText("", downloadEntity.getSize() > 0 ? downloadSize * 100L / downloadEntity.getSize() : 0L);
                                break;
                            case 1:
                                progressButton.setState(2);
                                progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                break;
                            default:
                                progressButton.setState(0);
                                tvStatus.setVisibility(View.GONE);
                                linSize.setVisibility(View.VISIBLE);
                                progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                break;
                        }
                    } else {
                        tvStatus.setText("");
                        tvStatus.setVisibility(View.GONE);
                        linSize.setVisibility(View.VISIBLE);
                        progressButton.setState(0);
                        progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                    }
                } else {
                    progressButton.setCurrentText("下载");
                    progressButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiHelper.showToast(activity, "");
                        }
                    });
                    progressButton.setmBackgroundColor(Color.GRAY);
                }
            }
        }
        // hasPendingTask has to be true here, so !hasPendingTask adds nothing. The dialog shows
        // only when the type changed or is -1, the previous type was 1, a status-0 record existed
        // before the loop, and the reminder preference is on. For example, going from type 1 to 0
        // with a pending record shows it, while staying on type 1 never does.
        if ((activeTask || !hasPendingTask) && lastNetworkType == 1 && hasPendingTask && AppPreferences.isWifiRemind()) {
            // The views are looked up again when the user confirms, as many as are attached then.
            UiHelper.showDialog(activity,
                    "网络提醒",
                    "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                    "继续",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Confirming restarts every attached row's record that is not status
                            // 2. Each one is set to 0, stopped, enqueued and saved. The rows are
                            // then redrawn the same way as in the main loop.
                            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                                View childView = recyclerView.getChildAt(i);
                                final ProgressButtonColor progressButton = childView.findViewById(R.id.btn_download);
                                TextView tvStatus = childView.findViewById(R.id.tv_download_status);
                                LinearLayout linSize = childView.findViewById(R.id.lin_size);
                                if (progressButton != null) {
                                    final AppEntity appEntity = (AppEntity) progressButton.getTag();
                                    if (appEntity == null) {
                                        continue;
                                    }
                                    DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                                    if (downloadEntity != null) {
                                        if (downloadEntity.getStatus() == 2) {
                                            tvStatus.setText("");
                                            tvStatus.setVisibility(View.GONE);
                                            linSize.setVisibility(View.VISIBLE);
                                            progressButton.setState(3);
                                            progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                            continue;
                                        }
                                        downloadEntity.setStatus(0);
                                        DownloadController.stopDownload(activity, downloadEntity);
                                        DownloadController.enqueue(activity, downloadEntity);
                                        DownloadDao.updateDownloadStatusAsync(activity, downloadEntity);
                                        tvStatus.setVisibility(View.VISIBLE);
                                        linSize.setVisibility(View.GONE);
                                        long downloadSize = downloadEntity.getDownloadSize();
                                        downloadEntity.getDownloadBeforeSize();
                                        downloadEntity.setDownloadBeforeSize(downloadSize);
                                        if (downloadSize == 0) {
                                            tvStatus.setText(R.string.tips_download_pending);
                                        } else {
                                            tvStatus.setText(DensityUtils.formatSpeedWithEta(downloadSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize()));
                                        }
                                        switch (downloadEntity.getStatus()) {
                                            case 0:
                                                progressButton.setState(1);
                                                progressButton.setProgressText("", downloadEntity.getSize() > 0 ? downloadSize * 100L / downloadEntity.getSize() : 0L);
                                                break;
                                            case 1:
                                                progressButton.setState(2);
                                                progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                                break;
                                            default:
                                                progressButton.setState(0);
                                                tvStatus.setVisibility(View.GONE);
                                                linSize.setVisibility(View.VISIBLE);
                                                progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                                break;
                                        }
                                    } else {
                                        tvStatus.setText("");
                                        tvStatus.setVisibility(View.GONE);
                                        linSize.setVisibility(View.VISIBLE);
                                        progressButton.setState(0);
                                        progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                    }
                                }
                            }
                        }
                    },
                    "取消",
                    null);
        }
        // Stored last, so the checks above compare against the value from the previous refresh.
        lastNetworkType = networkType;
    }

    @Override
    public void handleMessage(Message msg) {
        // Removing pending 1 messages before scheduling the next keeps one chain of ticks even if
        // something else posted a 1.
        if (msg.what == 1) {
            refreshDownloadState();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.fragment_cpp_game_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new AppRecyclerAdapter(activity);
        adapter.setFinishOnOpen(false);
        adapter.setShowSectionHeaders(false);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(com.vallavan.lib.minigame.R.id.emptyView);
        // The first page is requested before the handler exists, and the first refresh runs about
        // one second later.
        loadCpDetail(1);
        handler = new WeakHandler<>(this);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDestroyView() {
        // Dropping pending 1 messages stops the loop once the view is gone, so no refresh runs
        // without a live RecyclerView.
        if (handler != null) {
            handler.removeMessages(1);
        }
        super.onDestroyView();
    }

    public void loadCpDetail(int page) {
        if (loading) {
            return;
        }
        // Sends cpId, the stored user identifier and the page number. The response is parsed into
        // a CpInfoEntity.
        PostRequest request = RequestFactory.postRequest("https://service.appstore.example/v99/Info/CpDetail.aspx", activity);
        request.params("cpId", cpId, new boolean[0]);
        request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
        request.params("Page", page, new boolean[0]);
        request.execute(new ToastCallback<CpInfoEntity>(activity) {
            @Override
            public void onStart(Request<CpInfoEntity, ? extends Request> request) {
                loading = true;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CpInfoEntity> paramResponse) {
                CpInfoEntity cpInfoEntity = paramResponse.body();
                if (cpInfoEntity.getCode() == 0) {
                    // The server's page index is trusted as the current page, and the next scroll
                    // load requests that value plus one.
                    appList.setPageIndex(cpInfoEntity.getPageIndex());
                    if (cpInfoEntity.getPageIndex() <= 1) {
                        appList.getApps().clear();
                    }
                    // A page shorter than the page size marks the list complete. For example, a
                    // page size of 10 with 4 apps stops further loads.
                    appList.setHasGetAll(cpInfoEntity.getAppEntityList().size() < cpInfoEntity.getPageSize());
                    appList.getApps().addAll(cpInfoEntity.getAppEntityList());

                    // The adapter is cleared and refilled with the whole appList rather than only
                    // the new page.
                    adapter.clearItems();
                    adapter.addItems(appList.getApps());
                    adapter.notifyDataSetChanged();
                    if (appList.getApps().size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero code leaves appList untouched and shows the server's message.
                    UiHelper.showToast(activity, cpInfoEntity.getMessage());
                }
            }

            @Override
            public CpInfoEntity convertResponse(Response paramResponse) throws Throwable {
                CpInfoEntity cpInfoEntity = new CpInfoEntity();
                cpInfoEntity.parseResult(paramResponse.body().string());
                return cpInfoEntity;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CpInfoEntity> paramResponse) {
                super.onError(paramResponse);
                // On a network error with nothing loaded, the empty view stays hidden.
                if (appList.getApps().size() <= 0 && emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                loading = false;
            }
        });
    }

    /**
     * Needs to run before onViewCreated, because the first page request reads cpId.
     */
    public void setCpId(long cpId) {
        this.cpId = cpId;
    }
}
