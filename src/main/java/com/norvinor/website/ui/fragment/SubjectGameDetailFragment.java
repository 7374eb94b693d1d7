/*
 * Shows the games of one topic album in a RecyclerView and keeps each visible row's download
 * button in step with the download records. setAlbum must supply the album id and list type before
 * the view is created. onViewCreated then picks the adapter for that type and requests page 1, and
 * later pages are requested as the list scrolls. While the fragment is resumed, a WeakHandler
 * message repeats every second and refreshes button states from DownloadManager2. On each tick it
 * also compares the network type with the previous tick, which can pause, resume or re-queue
 * downloads and can ask the user before continuing on non-wifi data.
 */
package com.norvinor.website.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.AppSynopsisypeEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.OnRecycleViewScrollListener;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.PlayerActivity;
import com.norvinor.website.ui.adapter.AppRecyclerAdapter;
import com.norvinor.website.ui.adapter.BigPictureAppListAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.DividerLine;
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

import java.util.List;

import okhttp3.Response;

/**
 * Implements MessageCallback so that the WeakHandler in pollHandler delivers its what==1 ticks to
 * handleMessage.
 */
public class SubjectGameDetailFragment extends Fragment implements com.norvinor.website.util.handler.MessageCallback {

    private RecyclerView recyclerView;
    private AppRecyclerAdapter appAdapter;
    private BigPictureAppListAdapter bigPictureAdapter;
    private EmptyView emptyView;
    private BaseActivity activity;

    /**
     * 0 selects AppRecyclerAdapter with scroll-based paging; any other value selects
     * BigPictureAppListAdapter. Only 0 and 2 are refreshed by the download poll, and only 2 wires
     * the download and video buttons.
     */
    private int listType;

    /**
     * Holds the paging state, and for list type 0 also the apps accumulated across pages. The
     * big-picture adapter keeps its own data instead.
     */
    private AppListEntity appList = new AppListEntity();
    private long albumId;
    /**
     * Set while a page request is in flight so that scroll and load-more callbacks cannot start
     * overlapping requests. onFinish clears it.
     */
    private boolean loading;

    /**
     * Network type seen on the previous poll tick. It starts at -1, so the first tick on type 0 or
     * type 1 counts as a change and yields state 2 or 3.
     */
    private int lastNetworkType = -1;
    /**
     * Used only for list type 0. The next page is requested only while the server has not yet
     * returned a short page.
     */
    private final OnRecycleViewScrollListener scrollListener = new OnRecycleViewScrollListener() {
        @Override
        protected void onLoadMore() {
            if (!appList.isHasGetAll()) {
                loadPage(appList.getPageIndex() + 1);
            }
        }
    };

    /**
     * Created at the end of onViewCreated. Until then the onResume, onPause and stopPolling calls
     * do nothing.
     */
    protected WeakHandler<MessageCallback> pollHandler;

    /**
     * Runs once per poll tick. It reduces the network type to networkState, updates each attached
     * child row, and may show a non-wifi dialog. It also mutates DownloadEntity status and
     * persists it, so it is not a pure view refresh.
     */
    private void updateDownloadStates() {
        if (recyclerView == null) {
            return;
        }

        int count = recyclerView.getChildCount();
        int mCurrentNetworkType = DeviceUtils3.getNetworkType(activity);
        int networkState;

        //-1是断网，1是wifi
        if (mCurrentNetworkType == -1) {
            // State 1 means offline. It is set on every offline tick, not only on the change, so
            // running downloads are stopped on each offline tick.
            networkState = 1;
        } else {
            // State 0 means connected and the type is unchanged since the last tick. Only this
            // state leaves running downloads untouched.
            networkState = 0;
        }
        if (mCurrentNetworkType == 0 && lastNetworkType != mCurrentNetworkType) {
            // State 2 means the network just switched to type 0. For example, a last type of 1 and
            // a current type of 0 gives 2.
            networkState = 2;
        }
        if (mCurrentNetworkType == 1 && lastNetworkType != mCurrentNetworkType) {
            // State 3 means the network just switched to wifi. Running downloads are stopped and
            // then immediately re-queued below.
            networkState = 3;
        }

        // Scans every download record, not only the visible rows, and runs before the loops below
        // change any status. A download that is paused on this same tick still counts toward
        // showing the dialog.
        boolean hasWating = false;
        for (DownloadEntity entity : DownloadManager2.getDownloads()) {
            if (entity.getStatus() == 0) {
                hasWating = true;
            }
        }

        // Type 0 rows carry a progress text and an operation layout besides the button. The code
        // finds them by id and uses them without a null check once the button is present.
        if (listType == 0) {
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                ProgressButtonColor btn = view.findViewById(R.id.btn_download);
                TextView tvProgress = view.findViewById(R.id.tv_download_progress);
                LinearLayout llOperation = view.findViewById(R.id.ll_operation);

                if (btn == null) {
                    continue;
                }

                // The row's AppEntity is read back from the button tag. Rows without a tag get a
                // gray placeholder button whose click only shows a toast.
                AppEntity appEntity = (AppEntity) btn.getTag();

                if (appEntity == null) {
                    btn.setCurrentText("下载");
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiHelper.showToast(activity, "");
                        }
                    });
                    btn.setmBackgroundColor(Color.GRAY);
                    continue;
                }


                //只有空链接或含有 # / http 的链接才走下载状态
                String fileMD5 = !StringUtils.isEmpty(appEntity.getFileLink()) && !appEntity.getFileLink().toLowerCase().contains("#") && !appEntity.getFileLink().toLowerCase().contains("http") ? appEntity.getFileLink() : "";
                if (StringUtils.isEmpty(fileMD5)) {
                    // A download record is keyed by app id plus version code, so a new version of
                    // the same app has no record and shows the plain download state.
                    DownloadEntity entity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                    if (entity != null) {
                        // Status 2 shows button state 3 with the operation layout visible, and
                        // skips the network handling and progress code entirely.
                        if (entity.getStatus() == 2) {
                            tvProgress.setText("");
                            tvProgress.setVisibility(View.GONE);
                            llOperation.setVisibility(View.VISIBLE);
                            btn.setState(3);
                            btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            continue;
                        }

                        // A status-0 download on any tick other than state 0 is set to 1, stopped
                        // and persisted. On state 3 it is then put back to 0 and enqueued, which
                        // restarts it on wifi.
                        if (entity.getStatus() == 0
                                && networkState != 0) {
                            entity.setStatus(1);
                            DownloadController.stopDownload(activity, entity);
                            DownloadDao.updateDownloadStatusAsync(activity, entity);

                            if (networkState == 3) {
                                entity.setStatus(0);
                                DownloadController.enqueue(activity, entity);
                                DownloadDao.updateDownloadStatusAsync(activity, entity);
                            }
                        }
                        tvProgress.setVisibility(View.VISIBLE);
                        llOperation.setVisibility(View.GONE);

                        //当前大小
                        long downloadSize = entity.getDownloadSize();

                        //上次大小
                        long downloadLastSize = entity.getDownloadBeforeSize();
                        // Stores the current size as the "before" size, so the next tick reads it
                        // as the previous value.
                        entity.setDownloadBeforeSize(downloadSize);
                        int status = entity.getStatus();

                        // A size of zero shows the connecting text. Otherwise the text is
                        // formatted from the bytes done, the current speed and the app's listed
                        // size.
                        if (downloadSize == 0) {
                            tvProgress.setText(R.string.download_connecting);
                        } else {
                            tvProgress.setText(DensityUtils.formatSpeedWithEta(downloadSize, entity.getmCurrentSpeed(), appEntity.getSize()));
                        }
                        if (status == 0) {
                            btn.setState(1);
                            // Integer percentage, for example 512 of 2048 bytes gives 25.
                            // An entity.getSize() of 0 shows 0.
                            btn.setProgressText("", entity.getSize() > 0 ? downloadSize * 100 / entity.getSize() : 0);
                        } else if (status == 1) {
                            btn.setState(2);
                            btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                        } else {
                            // Statuses other than 0, 1 and 2, such as -1, fall here and show the
                            // idle button with the operation layout.
                            btn.setState(0);
                            tvProgress.setVisibility(View.GONE);
                            llOperation.setVisibility(View.VISIBLE);
                            btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                        }
                    } else {
                        // With no download record the row resets to the idle button and an empty,
                        // hidden progress text.
                        tvProgress.setText("");
                        tvProgress.setVisibility(View.GONE);
                        llOperation.setVisibility(View.VISIBLE);
                        btn.setState(0);
                        btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                    }
                }
            }

            // The dialog is offered only when the previous tick was wifi (type 1), the network is
            // now offline or type 0, some download was at status 0, and the wifi reminder
            // preference is on. With 取消 there is no listener, so the downloads stay paused.
            if ((networkState == 1 || networkState == 2)
                    && lastNetworkType == 1
                    && hasWating
                    && AppPreferences.isWifiRemind()) {
                UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // count was taken when the dialog was built, and the loop reads the rows
                        // attached at click time.
                        for (int i = 0; i < count; i++) {
                            View view = recyclerView.getChildAt(i);
                            ProgressButtonColor btn = view.findViewById(R.id.btn_download);
                            TextView tvProgress = view.findViewById(R.id.tv_download_progress);
                            LinearLayout llOperation = view.findViewById(R.id.ll_operation);

                            if (btn == null) {
                                continue;
                            }

                            // This loop skips rows with no tag but does not apply the fileMD5 link
                            // filter that the poll loop uses.
                            AppEntity appEntity = (AppEntity) btn.getTag();
                            if (appEntity == null) {
                                continue;
                            }
                            DownloadEntity entity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                            if (entity != null) {
                                if (entity.getStatus() == 2) {
                                    tvProgress.setText("");
                                    tvProgress.setVisibility(View.GONE);
                                    llOperation.setVisibility(View.VISIBLE);
                                    btn.setState(3);
                                    btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                } else {
                                    // Every record not at status 2 is forced to status 0, stopped,
                                    // re-enqueued and persisted. This includes records that were
                                    // paused before the network change.
                                    entity.setStatus(0);
                                    DownloadController.stopDownload(activity, entity);
                                    DownloadController.enqueue(activity, entity);
                                    DownloadDao.updateDownloadStatusAsync(activity, entity);
                                    tvProgress.setVisibility(View.VISIBLE);
                                    llOperation.setVisibility(View.GONE);

                                    //当前大小
                                    long downloadSize = entity.getDownloadSize();

                                    //上次大小
                                    long downloadLastSize = entity.getDownloadBeforeSize();
                                    entity.setDownloadBeforeSize(downloadSize);
                                    int status = entity.getStatus();

                                    if (downloadSize == 0) {
                                        tvProgress.setText(R.string.download_connecting);
                                    } else {
                                        tvProgress.setText(DensityUtils.formatSpeedWithEta(downloadSize, entity.getmCurrentSpeed(), appEntity.getSize()));
                                    }
                                    if (status == 0) {
                                        btn.setState(1);
                                        btn.setProgressText("", entity.getSize() > 0 ? downloadSize * 100 / entity.getSize() : 0);
                                    } else if (status == 1) {
                                        btn.setState(2);
                                        btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                    } else {
                                        btn.setState(0);
                                        tvProgress.setVisibility(View.GONE);
                                        llOperation.setVisibility(View.VISIBLE);
                                        btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                    }
                                }
                            } else {
                                tvProgress.setText("");
                                tvProgress.setVisibility(View.GONE);
                                llOperation.setVisibility(View.VISIBLE);
                                btn.setState(0);
                                btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            }
                        }
                    }
                }, "取消", null);
            }
        } else if (listType == 2) {
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                ProgressButtonColor btn = view.findViewById(R.id.tv_download);

                if (btn == null) {
                    continue;
                }

                AppEntity appEntity = (AppEntity) btn.getTag();

                // Unlike type 0, no click listener is set here, so the row keeps whatever listener
                // the adapter gave it.
                if (appEntity == null) {
                    btn.setCurrentText("下载");
                    btn.setmBackgroundColor(Color.GRAY);
                    continue;
                }


                //只有空链接或含有 # / http 的链接才走下载状态
                String fileMD5 = !StringUtils.isEmpty(appEntity.getFileLink()) && !appEntity.getFileLink().toLowerCase().contains("#") && !appEntity.getFileLink().toLowerCase().contains("http") ? appEntity.getFileLink() : "";
                if (StringUtils.isEmpty(fileMD5)) {
                    DownloadEntity entity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                    if (entity != null) {
                        if (entity.getStatus() == 2) {
                            btn.setState(3);
                            btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            continue;
                        }

                        if (entity.getStatus() == 0
                                && networkState != 0) {
                            entity.setStatus(1);
                            DownloadController.stopDownload(activity, entity);
                            DownloadDao.updateDownloadStatusAsync(activity, entity);

                            if (networkState == 3) {
                                entity.setStatus(0);
                                DownloadController.enqueue(activity, entity);
                                DownloadDao.updateDownloadStatusAsync(activity, entity);
                            }
                        }

                        //当前大小
                        long downloadSize = entity.getDownloadSize();

                        //上次大小
                        long downloadLastSize = entity.getDownloadBeforeSize();
                        entity.setDownloadBeforeSize(downloadSize);
                        int status = entity.getStatus();

                        if (status == 0) {
                            btn.setState(1);
                            btn.setProgressText("", entity.getSize() > 0 ? downloadSize * 100 / entity.getSize() : 0);
                        } else if (status == 1) {
                            btn.setState(2);
                            btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                        } else {
                            btn.setState(0);
                            btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                        }
                    } else {
                        btn.setState(0);
                        btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                    }
                }
            }

            // The same non-wifi confirmation as type 0, applied to the type 2 rows.
            if ((networkState == 1 || networkState == 2)
                    && lastNetworkType == 1
                    && hasWating
                    && AppPreferences.isWifiRemind()) {
                UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < count; i++) {
                            View view = recyclerView.getChildAt(i);
                            ProgressButtonColor btn = view.findViewById(R.id.tv_download);

                            if (btn == null) {
                                continue;
                            }

                            AppEntity appEntity = (AppEntity) btn.getTag();
                            if (appEntity == null) {
                                continue;
                            }
                            DownloadEntity entity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                            if (entity != null) {
                                if (entity.getStatus() == 2) {
                                    btn.setState(3);
                                    btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                } else {
                                    // Same restart as in type 0: status 0, stop, enqueue and
                                    // persist, then redraw the button from the new status.
                                    entity.setStatus(0);
                                    DownloadController.stopDownload(activity, entity);
                                    DownloadController.enqueue(activity, entity);
                                    DownloadDao.updateDownloadStatusAsync(activity, entity);

                                    //当前大小
                                    long downloadSize = entity.getDownloadSize();

                                    //上次大小
                                    long downloadLastSize = entity.getDownloadBeforeSize();
                                    entity.setDownloadBeforeSize(downloadSize);
                                    int status = entity.getStatus();

                                    if (status == 0) {
                                        btn.setState(1);
                                        btn.setProgressText("", entity.getSize() > 0 ? downloadSize * 100 / entity.getSize() : 0);
                                    } else if (status == 1) {
                                        btn.setState(2);
                                        btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                    } else {
                                        btn.setState(0);
                                        btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                                    }
                                }

                            } else {
                                btn.setState(0);
                                btn.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            }
                        }
                    }
                }, "取消", null);
            }
        }

        // Updated last, after the dialog decision, so that every comparison above uses the
        // previous tick's value.
        lastNetworkType = mCurrentNetworkType;
    }

    /**
     * Each what==1 message refreshes the rows and schedules the next one a second later.
     * removeMessages first drops any extra pending tick, so only one stays queued.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            updateDownloadStates();
            pollHandler.removeMessages(1);
            pollHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Cancels the pending tick. Polling starts again on the next onResume.
     */
    public void stopPolling() {
        if (pollHandler != null) {
            pollHandler.removeMessages(1);
        }
    }

    /**
     * The host activity must be a BaseActivity, or the cast throws. Inflating with a null parent
     * means the root's layout params from XML are not applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        DensityUtils.init(activity);
        AppPreferences.getUserIdentifier();

        View root = inflater.inflate(R.layout.fragment_cp_gamelist, null);

        return root;
    }

    /**
     * Removing the pending message stops the self-rescheduling loop while the fragment is not
     * visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pollHandler != null) {
            pollHandler.removeMessages(1);
        }
    }

    /**
     * Starts the loop with a first tick one second later. On first creation pollHandler already
     * exists here, because onViewCreated runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pollHandler != null) {
            pollHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * listType and albumId are read here, so setAlbum has to be called before the fragment's view
     * is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rv_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // Type 0 uses the shared scroll listener for paging. Header sections are turned off and
        // opening an app does not finish the activity.
        if (listType == 0) {
            recyclerView.addOnScrollListener(scrollListener);
            appAdapter = new AppRecyclerAdapter(activity);
            appAdapter.setFinishOnOpen(false);
            appAdapter.setShowSectionHeaders(false);
            recyclerView.setAdapter(appAdapter);
        } else {
            DividerLine.Builder builder = new DividerLine.Builder(activity);
            builder.setColorRes(R.color.divider_color);
            builder.setDividerSize(0.5F);
            builder.setInset(10.0F);
            recyclerView.addItemDecoration(builder.build());
            // Item width is the screen width minus 15 dp on each side. For example, a 1080 px
            // screen where 15 dp is 45 px gives 1080 − 90 = 990. The third argument is listType +
            // 6, so type 2 passes 8.
            bigPictureAdapter = new BigPictureAppListAdapter(null, DensityUtils.getActivityScreenWidth(activity) - DensityUtils.dpToPx(activity, 15.0F) * 2, listType + 6);
            bigPictureAdapter.bindToRecyclerView(recyclerView);
            if (listType == 2) {
                // Only type 2 routes child clicks. The download button goes to startDownload, and
                // the video thumbnail opens PlayerActivity only when the app has a video.
                bigPictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        AppEntity appEntity = (AppEntity) adapter.getData().get(position);
                        if (view.getId() == R.id.tv_download) {
                            startDownload(appEntity);
                        } else if (view.getId() == R.id.iv_video_thumbnail) {
                            if (TextUtils.isEmpty(appEntity.getVideo())) {
                                return;
                            }
                            Intent intent = new Intent(activity, PlayerActivity.class);
                            intent.putExtra("extra_app", appEntity);
                            startActivity(intent);
                        }
                    }
                });
            }
            // A tap on a row opens the detail activity with the AppEntity under the key
            // "extra_app".
            bigPictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    AppEntity appEntity = (AppEntity) adapter.getData().get(position);
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", appEntity);
                    startActivity(intent);
                }
            });
            // The adapter's load-more asks for the next page. Once every page is in, it calls
            // loadMoreEnd, which stops further requests.
            bigPictureAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    if (!appList.isHasGetAll()) {
                        loadPage(appList.getPageIndex() + 1);
                    } else {
                        bigPictureAdapter.loadMoreEnd();
                    }
                }
            }, recyclerView);
        }

        emptyView = view.findViewById(com.vallavan.lib.minigame.R.id.emptyView);
        // The empty view is shown only when page 1 comes back with no apps.
        emptyView.setText("当前专题游戏已全部下架");

        // Page 1 is requested before pollHandler exists, and the poll only starts with the
        // following onResume.
        loadPage(1);
        pollHandler = new WeakHandler<>(this);
    }


    /**
     * Posts the album request for the given page. While a request is in flight, calls are dropped
     * silently, and the big-picture adapter's load-more indicator stays in loading until that
     * request ends.
     */
    private void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        String userId = AppPreferences.getUserIdentifier();

        PostRequest<AppListEntity> request = RequestFactory.postRequest("https://service.example/v99/Info/AlbumDetail.aspx", activity);
        // Login is 1 when a user identifier is stored and 0 otherwise. UserId is sent only in the
        // logged-in case.
        request.params("Login", StringUtils.isEmpty(userId) ? 0 : 1);
        request.params("AlbumId", albumId);
        request.params("Page", page);
        if (!StringUtils.isEmpty(userId)) {
            request.params("UserId", userId);
        }
        request.execute(new ToastCallback<AppListEntity>(activity) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> responseEntity) {
                final AppListEntity entity = responseEntity.body();
                // A code of 0 means success. Any other code shows the server message as a toast
                // and marks a big-picture load-more as failed.
                if (entity.getCode() == 0) {
                    //匹配app 的专题介绍
                    List<AppSynopsisypeEntity> appSubjectSynopsis = entity.getAppSynopsisype();
                    // Copies each app's topic synopsis from the separate synopsis list, matching
                    // by app id. The first match wins, and apps with no match keep their current
                    // value.
                    for (int ii = 0; ii < entity.getApps().size(); ii++) {
                        AppEntity appInfoEntity = entity.getApps().get(ii);
                        for (AppSynopsisypeEntity subjectSynopsisEntity : appSubjectSynopsis) {
                            if (appInfoEntity.getAppId() == subjectSynopsisEntity.getAppId()) {
                                appInfoEntity.setSubjectSynopsis(subjectSynopsisEntity.getSynopsis());
                                break;
                            }
                        }
                    }
                    //匹配专题介绍结束
                    appList.setPageIndex(entity.getPageIndex());
                    // The last page is detected by a short page. For example, a page size of 20
                    // with 12 apps returned marks the list complete, and so does an empty later
                    // page.
                    appList.setHasGetAll(entity.getApps().size() < entity.getPageSize());
                    // Page 1 with no apps shows the empty view and returns before touching either
                    // adapter. An empty later page still hides the view and continues.
                    if (entity.getPageIndex() > 1 || entity.getApps().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (listType == 0) {
                        if (entity.getPageIndex() <= 1) {
                            // Page 1 replaces the accumulated list, and later pages append to it.
                            // The adapter is then cleared and refilled with the whole list each
                            // time.
                            appList.getApps().clear();
                        }
                        appList.getApps().addAll(entity.getApps());
                        appAdapter.clearItems();
                        appAdapter.addItems(appList.getApps());
                        appAdapter.notifyDataSetChanged();
                    } else {
                        // Page 1 replaces the adapter data. Later pages append and end the
                        // load-more indicator, and the next load-more request then finds the list
                        // complete.
                        if (entity.getPageIndex() <= 1) {
                            bigPictureAdapter.setNewData(entity.getApps());
                        } else {
                            bigPictureAdapter.addData(entity.getApps());
                            bigPictureAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    UiHelper.showToast(activity, entity.getMessage());
                    if (bigPictureAdapter != null) {
                        bigPictureAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after success, failure or a non-zero code alike, so the next page
                // can be requested.
                loading = false;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> response) {
                // Network or parse errors keep the base callback's handling and also release the
                // load-more indicator.
                super.onError(response);
                if (bigPictureAdapter != null) {
                    bigPictureAdapter.loadMoreFail();
                }
            }

            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {

                // The raw body text is parsed by AppListEntity itself. onSuccess reads its code,
                // apps, page index, page size and synopsis list.
                AppListEntity entity = new AppListEntity();
                entity.parseResult(response.body().string());
                return entity;
            }


        });
    }

    /**
     * Only stores the values. Calling it after the view exists changes later requests but not the
     * adapter already chosen.
     */
    public void setAlbum(long albumId, int listType) {
        this.albumId = albumId;
        this.listType = listType;
    }


    /**
     * Handles the type 2 download button. Apps whose link passes the filter show the link text as
     * a toast and never reach the download helpers.
     */
    private void startDownload(final AppEntity appInfoEntity) {
        String fileMD5 = !StringUtils.isEmpty(appInfoEntity.getFileLink()) && !appInfoEntity.getFileLink().toLowerCase().contains("#") && !appInfoEntity.getFileLink().toLowerCase().contains("http") ? appInfoEntity.getFileLink() : "";
        if (StringUtils.isEmpty(fileMD5)) {
            // With no stored record for this app id and version, a new download starts through
            // AppDownloadHelper.startDownload.
            final DownloadEntity entity = DownloadManager2.getDownload(appInfoEntity.getAppId(), appInfoEntity.getVersionCode());
            if (entity != null) {
                int netWorkType = DeviceUtils3.getNetworkType(activity);
                // On wifi (1) or a negative type, an existing record goes straight to
                // handleUnknownSourcePermission.
                if (netWorkType == 1 || netWorkType < 0) {
                    AppDownloadHelper.handleUnknownSourcePermission(activity, entity);
                } else {
                    // On other network types, a record at status 1 or -1 asks for confirmation
                    // first when the wifi reminder is on. Records with any other status continue
                    // without asking.
                    if (entity.getStatus() == 1 || entity.getStatus() == -1) {
                        if (AppPreferences.isWifiRemind()) {
                            UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppDownloadHelper.handleUnknownSourcePermission(activity, entity);
                                }
                            }, "取消", null);

                        } else {
                            AppDownloadHelper.handleUnknownSourcePermission(activity, entity);
                        }
                    } else {
                        AppDownloadHelper.handleUnknownSourcePermission(activity, entity);
                    }
                }
            } else {
                AppDownloadHelper.startDownload(activity, appInfoEntity);
            }
        } else {
            UiHelper.showToast(activity, fileMD5);
        }
    }

}
