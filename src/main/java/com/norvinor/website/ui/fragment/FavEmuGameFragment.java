/*
 * Shows the user's followed emulator games in a paged, pull-to-refresh list. The user can tick
 * entries and unfollow them in one batch, and each visible row's download button is kept in step
 * with its download record. initViews wires the views, starts a handler message that reposts
 * itself every second, and loads page 1. loadData fills the adapter and pageInfo, and each
 * finished request refreshes the selection bar. Selection lives only in the entities' checked
 * flags, which the count, clear, back-press and unfollow paths all read or reset.
 */
package com.norvinor.website.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.entity.EmuGameListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.adapter.EmuGameFavAdapter;
import com.norvinor.website.ui.widget.AlertDialogFragment;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.page.PageStateLayout;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.JsonUtils;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.ui.activity.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

/**
 * 关注模拟器游戏Fragment
 * <p>
 * 实现模拟器游戏关注列表的展示、批量选择、下载与取消关注操作。
 */
public class FavEmuGameFragment extends BaseFragment implements MessageCallback {
    /**
     * Paging state taken from the last successful list response: the page index, and whether that
     * page came back shorter than a full page, which ends load-more.
     */
    private final AppListEntity pageInfo = new AppListEntity();
    private Activity activity;
    private RelativeLayout statusBarLayout;
    private DownloadButton downloadButton;
    private EmuGameFavAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout selectBar;
    private PageStateLayout pageStateLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Network type seen on the previous refresh tick. It is -1 until initViews reads the current
     * type, and it is compared with the new type so downloads are paused or resumed only when the
     * type changes.
     */
    private int lastNetworkState = -1;
    /**
     * Stays -1 when the platform has no status_bar_height dimension; initStatusBar applies the
     * value as the header height either way.
     */
    public int statusBarHeight = -1;
    private WeakHandler<MessageCallback> handler;
    /**
     * Search text sent as the Key parameter; null is sent as an empty string.
     */
    private String keyword = null;

    /**
     * 下拉刷新监听器
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            FavEmuGameFragment.this.loadData(1, true);
        }
    };
    /**
     * True while a list request is in flight and cleared in onFinish. loadData returns early while
     * it is set, so refresh, retry and load-more never run two requests at once.
     */
    private boolean loading;
    /**
     * 选择状态变化监听器
     */
    private final EmuGameFavAdapter.EmuCheckListener selectionListener = new EmuGameFavAdapter.EmuCheckListener() {
        @Override
        public void onCheckChanged() {
            // Each tick or untick recounts the whole list, so the bar visibility and button text
            // follow the selection.
            FavEmuGameFragment.this.updateSelectBar();
        }
    };
    /**
     * 点击事件监听器（返回按钮、取消关注按钮）
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    FavEmuGameFragment.this.activity.finish();
                    break;
                case R.id.db_cancel: {
                    // The cancel button only opens a confirmation dialog; nothing is unfollowed
                    // until the positive button runs.
                    final AlertDialogFragment.AlertDialogBuilder dialogBuilder = new AlertDialogFragment.AlertDialogBuilder(FavEmuGameFragment.this.activity);
                    dialogBuilder.setMessage("即将删除您选中的所有游戏，是否确认继续删除？");
                    dialogBuilder.setPositiveButton("确认", (dialog, which) -> {
                        // cancelFollow clears the checked flags before it returns, so the notify
                        // and updateSelectBar that follow redraw the rows unticked and hide the
                        // bar. The server-driven reload comes later, on success.
                        FavEmuGameFragment.this.cancelFollow();
                        FavEmuGameFragment.this.adapter.notifyDataSetChanged();
                        FavEmuGameFragment.this.updateSelectBar();
                        dialog.dismiss();
                    });
                    dialogBuilder.setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    dialogBuilder.show(FavEmuGameFragment.this.getChildFragmentManager());
                    break;
                }
            }
        }
    };

    /**
     * 取消关注选中游戏
     */
    private void cancelFollow() {
        // Checked ids are joined with a trailing "|"; for example, ids 12 and 40 give "12|40|".
        // With nothing checked, the request still goes out with an empty AppId.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < adapter.getData().size(); i++) {
            EmuGameEntity entity = (EmuGameEntity) adapter.getData().get(i);
            if (entity.isChecked()) {
                builder.append(entity.getLongId()).append("|");
                // The local favorite record of type 6 is removed only when present, and this
                // happens before and regardless of the server reply.
                if (FavoriteDao.isFavorite(entity.getLongId(), 6)) {
                    FavoriteDao.removeFavorite(entity.getLongId(), 6);
                }
            }
        }
        // Flags are reset locally at once rather than after the server answers.
        setAllChecked(false);
        PostRequest request = (PostRequest) RequestFactory.postRequest("https://api.gameservice.example/v99/Method/Post.aspx", activity);
        request.params("Act", "CancelFollow");
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("AppId", builder.toString());
        request.params("fType", 6);
        request.execute(new ToastCallback<BaseEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                // Only code 0 reloads page 1. Any other code leaves the current entries in place,
                // and they are already unticked.
                if (response.body().getCode() == 0) {
                    FavEmuGameFragment.this.loadData(1, true);
                }
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                // The raw body is parsed into a BaseEntity whose code onSuccess then checks.
                BaseEntity result = new BaseEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }

    /**
     * 统计当前选中的条目数
     */
    private int countChecked() {
        // Counts over every loaded entry, not only the rows on screen.
        int count = 0;

        for (EmuGameEntity entity : adapter.getData()) {
            if (entity.isChecked()) {
                count++;
            }
        }

        return count;
    }

    /**
     * 将列表中所有条目的 checked 状态设置为 checked。
     *
     * @param checked 是否选中
     */
    private void setAllChecked(boolean checked) {
        for (EmuGameEntity entity : adapter.getData()) {
            entity.setChecked(checked);
        }
    }

    private void updateSelectBar() {
        // A count of zero hides the bar and restores the cancel label. Otherwise the count fills
        // the db_checked string; for example, 3 ticked entries pass "3".
        int count = countChecked();
        if (count <= 0) {
            this.downloadButton.setCurrentText(this.getString(R.string.action_cancel));
            this.selectBar.setVisibility(View.GONE);
        } else {
            this.downloadButton.setCurrentText(this.getString(R.string.db_checked, count + ""));
            this.selectBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新下载状态
     */
    private void refreshDownloadState() {
        // Only rows currently attached to the RecyclerView are visited on each tick.
        final int childCount = this.recyclerView.getChildCount();
        int netType = DeviceUtils3.getNetworkType(this.activity);
        // msgType 0 means take no action. It is 1 whenever netType is -1, 2 when netType becomes 0
        // from another type, and 3 when it becomes 1 from another type. For example, last 1 and
        // now 0 gives 2.
        int msgType = 0;
        if (netType == -1) {
            msgType = 1;
        }
        if (netType == 0 && this.lastNetworkState != netType) {
            msgType = 2;
        }
        if (netType == 1 && this.lastNetworkState != netType) {
            msgType = 3;
        }
        boolean needPause = false;
        for (int i = 0; i < childCount; i++) {
            // Rows without a btn_download view are skipped.
            ProgressButtonColor btnDownload = (ProgressButtonColor) this.recyclerView.getChildAt(i).findViewById(R.id.btn_download);
            if (btnDownload == null) {
                continue;
            }
            // Relies on the button tag holding the row's EmuGameEntity; the record lookup uses its
            // id.
            final EmuGameEntity entity = (EmuGameEntity) btnDownload.getTag();
            DownloadEntity download = DownloadManager2.getDownload(entity.getLongId(), -666);
            String downloadUrl = "";
            // A link is kept only when it is non-empty and contains neither "#" nor "http",
            // compared in lower case. Such rows show "下载" in gray, and a click toasts the link
            // text. This branch is checked before the download record.
            if (!StringUtils.isEmpty(entity.getFileLink()) && !entity.getFileLink().toLowerCase().contains("#") && !entity.getFileLink().toLowerCase().contains("http")) {
                downloadUrl = entity.getFileLink();
            }
            if (!StringUtils.isEmpty(downloadUrl)) {
                btnDownload.setCurrentText("下载");
                final String finalDownloadUrl = downloadUrl;
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiHelper.showToast(FavEmuGameFragment.this.activity, finalDownloadUrl);
                    }
                });
                btnDownload.setmBackgroundColor(Color.GRAY);
            } else if (download == null) {
                btnDownload.setState(0);
                btnDownload.setCurrentText(AppDownloadHelper.getEmuStatusText(this.activity, entity));
            } else if (download.getStatus() == 2) {
                btnDownload.setState(3);
                btnDownload.setCurrentText(AppDownloadHelper.getEmuStatusText(this.activity, entity));
            } else {
                // An active record (status 0) is stopped and saved as status 1 whenever msgType is
                // nonzero. For msgType 3 it is set back to 0, enqueued and saved again right away,
                // yet needPause stays true.
                if (download.getStatus() == 0 && msgType != 0) {
                    download.setStatus(1);
                    DownloadController.stopDownload(this.activity, download);
                    DownloadDao.updateDownloadStatusAsync(this.activity, download);
                    needPause = true;
                    if (msgType == 3) {
                        download.setStatus(0);
                        DownloadController.enqueue(this.activity, download);
                        DownloadDao.updateDownloadStatusAsync(this.activity, download);
                    }
                }

                long downloadSize = download.getDownloadSize();
                download.getDownloadBeforeSize();
                // The before-size is overwritten with the current size on every tick.
                download.setDownloadBeforeSize(downloadSize);
                // Button state follows the record status: 0 shows progress (state 1), 1 shows
                // state 2, and any other status falls back to state 0 with the status text.
                switch (download.getStatus()) {
                    case 0:
                        btnDownload.setState(1);
                        // A size of 0 (not yet known) shows 0 percent. Example: 512 downloaded of
                        // 2048 gives 512*100/2048
                        // = 25 percent.
                        btnDownload.setProgressText("", download.getSize() > 0 ? downloadSize * 100L / download.getSize() : 0);
                        continue;
                    case 1:
                        btnDownload.setState(2);
                        btnDownload.setCurrentText(AppDownloadHelper.getEmuStatusText(this.activity, entity));
                        continue;
                    default:
                        btnDownload.setState(0);
                        btnDownload.setCurrentText(AppDownloadHelper.getEmuStatusText(this.activity, entity));
                }
            }
        }

        // The dialog appears only when msgType is 1 or 2, the previous type was 1, at least one
        // download was stopped on this tick, and the isWifiRemind preference is on. For example,
        // going from 1 to 0 with an active download stops it and offers to continue.
        if ((msgType == 1 || msgType == 2) && this.lastNetworkState == 1 && needPause && AppPreferences.isWifiRemind()) {
            UiHelper.showDialog(this.activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the number of attached children when the button is pressed, so the
                    // loop only visits rows that still exist.
                    for (int i = 0; i < FavEmuGameFragment.this.recyclerView.getChildCount(); i++) {
                        ProgressButtonColor btnDownload = (ProgressButtonColor) FavEmuGameFragment.this.recyclerView.getChildAt(i).findViewById(R.id.btn_download);
                        if (btnDownload != null) {
                            EmuGameEntity entity = (EmuGameEntity) btnDownload.getTag();
                            DownloadEntity download = DownloadManager2.getDownload(entity.getLongId(), -666);
                            if (download != null && download.getStatus() != 2) {
                                // Continue restarts every visible record whose status is not 2,
                                // including ones not stopped on this tick. Each is set to 0,
                                // stopped, enqueued and saved.
                                download.setStatus(0);
                                DownloadController.stopDownload(FavEmuGameFragment.this.activity, download);
                                DownloadController.enqueue(FavEmuGameFragment.this.activity, download);
                                DownloadDao.updateDownloadStatusAsync(FavEmuGameFragment.this.activity, download);
                                long downloadSize = download.getDownloadSize();
                                download.getDownloadBeforeSize();
                                download.setDownloadBeforeSize(downloadSize);
                            }

                            btnDownload.setCurrentText(AppDownloadHelper.getEmuStatusText(FavEmuGameFragment.this.activity, entity));
                        }
                    }
                }
            }, "取消", null);
        }

        // Stored last so the next tick compares against this one.
        this.lastNetworkState = netType;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1 reruns the refresh and posts itself again after 1000 ms. Removing pending
        // copies first keeps at most one queued.
        if (msg.what == 1) {
            this.refreshDownloadState();
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the one-second refresh loop ends with the fragment.
        this.handler.removeMessages(1);
    }

    @Override
    public boolean interceptBackPress() {
        // The back press is consumed only while the bar is visible: it clears every check and
        // hides the bar. Returning false lets the caller handle back as usual. selectBar is null
        // before initViews runs.
        if (this.selectBar != null && this.selectBar.getVisibility() == View.VISIBLE) {
            this.setAllChecked(false);
            this.adapter.notifyDataSetChanged();
            this.updateSelectBar();
            return true;
        }

        return false;
    }

    public String getKeyword() {
        return this.keyword;
    }

    private void initStatusBar(View view) {
        // getIdentifier returns 0 when the platform has no such dimension, so the height is then
        // left at -1.
        int statusBarId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            this.statusBarHeight = this.getResources().getDimensionPixelSize(statusBarId);
        }

        this.statusBarLayout = view.findViewById(R.id.navigationHeader);
        if (this.statusBarLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.statusBarLayout.getLayoutParams();
            // Sizes the header to the status bar height so the content below it starts under the
            // bar.
            layoutParams.height = this.statusBarHeight;
            this.statusBarLayout.setLayoutParams(layoutParams);
        }
    }

    private void initViews2(View view) {
        this.pageStateLayout = view.findViewById(R.id.pager_state_layout);
        // Retrying from the error page reloads page 1 without the refresh spinner.
        this.pageStateLayout.setOnPageErrorClickListener(v -> {
            FavEmuGameFragment.this.loadData(1, false);
        });
        this.refreshLayout = view.findViewById(R.id.refreshLayout);
        this.refreshLayout.setColorSchemeColors(this.activity.getResources().getColor(R.color.primary));
        this.refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.selectBar = view.findViewById(R.id.select_bar);
        this.downloadButton = view.findViewById(R.id.db_cancel);
        this.downloadButton.setOnClickListener(this.clickListener);
        // The adapter starts without data; loadData supplies each page.
        this.adapter = new EmuGameFavAdapter(null, this.activity);
        adapter.bindToRecyclerView(recyclerView);
        this.adapter.setListener(this.selectionListener);
        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests pageIndex + 1 unless the last response was a short page; in that case
                // load-more is ended.
                if (!FavEmuGameFragment.this.pageInfo.isHasGetAll()) {
                    FavEmuGameFragment.this.loadData(FavEmuGameFragment.this.pageInfo.getPageIndex() + 1, false);
                } else {
                    FavEmuGameFragment.this.adapter.loadMoreEnd(true);
                }
            }
        }, recyclerView);
        this.refreshLayout.setOnRefreshListener(this.refreshListener);
    }

    public void setKeyword(String keyword) {
        // Going from empty to empty, with null and "" treated alike, only stores the value and
        // does not reload. Null clears the keyword and reloads; a non-empty value equal to the
        // current one returns; anything else is stored and page 1 is reloaded with the spinner.
        // For example, "" then "mario" reloads, and "mario" again does nothing.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(this.keyword)) {
            this.keyword = keyword;
        } else {
            if (keyword == null) {
                this.keyword = null;
            } else {
                if (keyword.equals(this.keyword)) {
                    return;
                }
                this.keyword = keyword;
            }

            this.loadData(1, true);
        }
    }

    private void loadData(final int page, boolean showProgress) {
        // Overlapping calls are ignored outright, so a load-more arriving during a refresh is
        // dropped rather than queued.
        if (this.loading) {
            return;
        }

        this.loading = true;
        // The spinner is shown only when showProgress is set; onFinish always hides it.
        this.refreshLayout.setRefreshing(showProgress);

        PostRequest request = (PostRequest) RequestFactory.postRequest("https://api.gameservice.example/v99/App/EmuGameList.aspx", this.activity);
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("Key", keyword == null ? "" : keyword);
        request.params("Page", page);
        request.execute(new ToastCallback<EmuGameListEntity>(this.activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<EmuGameListEntity> response) {
                // The content view is shown even when the response code is nonzero.
                FavEmuGameFragment.this.pageStateLayout.showContent();
                EmuGameListEntity entity = response.body();
                if (entity.getCode() == 0) {
                    FavEmuGameFragment.this.pageInfo.setPageIndex(entity.getPageIndex());
                    // A short page marks the end. For example, 7 items with a page size of 10 stop
                    // load-more, while exactly 10 lets it ask for another page.
                    FavEmuGameFragment.this.pageInfo.setHasGetAll(entity.getData().size() < entity.getPageSize());
                    // Page index 1 or less replaces all data and shows the empty state when no
                    // items came back; later pages are appended and load-more is marked complete.
                    if (entity.getPageIndex() <= 1) {
                        adapter.setNewData(entity.getData());
                        if (entity.getData().size() <= 0) {
                            FavEmuGameFragment.this.pageStateLayout.showEmpty();
                        }
                    } else {
                        adapter.addData(entity.getData());
                        adapter.loadMoreComplete();
                    }
                } else {
                    // A nonzero code marks load-more as failed.
                    adapter.loadMoreFail();
                }
            }

            @Override
            public EmuGameListEntity convertResponse(Response response) throws Throwable {
                String body = response.body().string();
                return JsonUtils.parseObject(body, EmuGameListEntity.class);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and error. It hides the spinner, releases the
                // loading guard, and recounts the selection, since replaced data brings its own
                // checked flags.
                FavEmuGameFragment.this.refreshLayout.setRefreshing(false);
                FavEmuGameFragment.this.loading = false;
                FavEmuGameFragment.this.updateSelectBar();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<EmuGameListEntity> response) {
                super.onError(response);
                if (adapter != null) {
                    adapter.loadMoreFail();
                }
                // Only a failed first page switches to the error state; a failed later page keeps
                // the list and shows the load-more failure.
                if (page == 1) {
                    FavEmuGameFragment.this.pageStateLayout.showError();
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        // Order matters: the activity is needed by the helpers, the handler must exist before the
        // first tick, and lastNetworkState is read so the first tick sees no type change. The
        // views are built before the tick and loadData use refreshLayout and recyclerView.
        this.activity = this.getActivity();
        DensityUtils.init(this.activity);
        this.handler = new WeakHandler<>(this);
        this.initStatusBar(view);
        this.lastNetworkState = DeviceUtils3.getNetworkType(this.activity);
        this.initViews2(view);
        // The first refresh tick runs at once, and handleMessage then repeats it every second.
        this.handler.sendEmptyMessage(1);
        this.loadData(1, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fav_emu_game;
    }

}
