/*
 * Shows the favorited games of the user from AppPreferences in a paged, pull-to-refresh list, lets
 * rows be checked and removed from favorites in bulk, and keeps each visible row's download button
 * in step with its download record. initViews binds the views, starts a handler loop that posts
 * message 1 every second, and loads page 1. Each tick runs refreshDownloadStates, which compares
 * the current network type with lastNetworkState and may pause or re-enqueue downloads.
 * loadFavorites is guarded by the loading flag and keeps paging state in listEntity for load-more.
 * Checked flags live on the adapter's AppEntity items, and refreshSelectionState rebuilds the
 * bottom bar from them after each change.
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
import android.widget.TextView;

import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.adapter.FavAdapter;
import com.norvinor.website.ui.widget.AlertDialogFragment;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.page.PageStateLayout;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseFragment;
import com.leto.game.fcm.R;

import okhttp3.Response;

/**
 * Implements MessageCallback so the WeakHandler can deliver the once-a-second refresh tick to
 * handleMessage.
 */
public class FavGameFragment extends BaseFragment implements MessageCallback {

    private PageStateLayout pageStateLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout selectionBar;
    private DownloadButton downloadButton;
    private Activity activity;
    private FavAdapter adapter;
    /**
     * True while a favorites request is in flight; set in loadFavorites and cleared in onFinish,
     * so refresh, load-more or keyword requests made meanwhile are dropped.
     */
    private boolean loading;
    /**
     * Holds only paging state (last page index and whether all pages are fetched); the rows
     * themselves live in the adapter.
     */
    private final AppListEntity listEntity = new AppListEntity();
    private WeakHandler<MessageCallback> handler;
    /**
     * Network type seen on the previous tick, seeded in initViews and rewritten at the end of
     * every refreshDownloadStates.
     */
    private int lastNetworkState = -1;
    /**
     * Null or empty means no filter; a null keyword is sent as an empty "Key" parameter.
     */
    private String keyword = null;

    /**
     * Pull-to-refresh always restarts from page 1 and keeps the spinner showing while loading.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> loadFavorites(1, true);
    private final FavAdapter.AppCheckListener selectionListener = () -> refreshSelectionState();
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    activity.finish();
                    break;
                // Nothing is removed until the user confirms in the dialog.
                case R.id.btn_delete:
                    AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(activity);
                    builder.setMessage("即将删除您选中的所有游戏，是否确认继续删除？");
                    builder.setPositiveButton("确认",(dialog, which) -> {
                        // cancelFollowSelected clears every check before the adapter redraws and
                        // refreshSelectionState runs, so the bottom bar ends up hidden.
                        cancelFollowSelected();
                        adapter.notifyDataSetChanged();
                        refreshSelectionState();
                        dialog.dismiss();
                    });
                    builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                    builder.show(getChildFragmentManager());
                    break;
            }
        }
    };

    /**
     * Only changes the items' flags; callers must notify the adapter themselves to redraw.
     */
    private void setAllChecked(boolean checked) {
        for (AppEntity item : this.adapter.getData()){
            item.setChecked(checked);
        }
    }

    /**
     * Builds a pipe-terminated id list from checked rows, e.g. checked ids 12 and 40 give
     * "12|40|", and removes each from the local FavoriteDao store with type 0 as it goes. It then
     * clears all checks and posts one CancelFollow request with fType 0; only a reply with code 0
     * reloads page 1.
     */
    private void cancelFollowSelected(){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.adapter.getData().size(); i++) {
            AppEntity app = this.adapter.getData().get(i);
            if(app.isChecked()){
                sb.append(app.getAppId());
                sb.append("|");

                // Removes the local favorite only when it is present.
                if(FavoriteDao.isFavorite(app.getAppId(), 0)){
                    FavoriteDao.removeFavorite(app.getAppId(), 0);
                }
            }
        }
        setAllChecked(false);

        RequestFactory.<BaseEntity>postRequest("https://api.portal.example/v99/Method/Post.aspx", activity)
                .params("Act", "CancelFollow")
                .params("UserId", AppPreferences.getUserIdentifier())
                .params("AppId", sb.toString())
                .params("fType", 0)
                .execute(new ToastCallback<BaseEntity>(this.activity) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                        BaseEntity result = response.body();
                        if (result.getCode() == 0) {
                            loadFavorites(1, true);
                        }
                    }

                    @Override
                    public BaseEntity convertResponse(Response response) throws Throwable {
                        BaseEntity result = new BaseEntity();
                        result.parseResult(response.body().string());
                        return result;
                    }
                });
    }

    /**
     * Counts checked items by scanning all adapter data each call.
     */
    private int countCheckedApps(){
        int size = 0;
        for (AppEntity app : this.adapter.getData()){
            if(app.isChecked()){
                size++;
            }
        }
        return size;
    }

    /**
     * With zero checked rows the bar is hidden and the button reset; with, say, 3 checked the bar
     * shows and the button text is fav_delete formatted with "3".
     */
    private void refreshSelectionState(){
        int size = countCheckedApps();
        if(size <= 0){
            downloadButton.setCurrentText(getString(R.string.fav_cancel_follow));
            selectionBar.setVisibility(View.GONE);
        }else{
            downloadButton.setCurrentText(getString(R.string.fav_delete,size+""));
            selectionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visits only children currently attached to the RecyclerView, looks up each row's
     * DownloadEntity by app id and version code, and sets the button state, progress and size text
     * from its status; network changes since the last tick can also pause or re-enqueue running
     * downloads here.
     */
    private void refreshDownloadStates() {
        int mobileStart = 0;
        int childCount = this.recyclerView.getChildCount();
        int current = DeviceUtils3.getNetworkType(activity);
        // 0: unchanged, 1: no network, 2: changed to type 0, 3: changed to type 1
        int nn = (current == -1 ? 1 : 0);
        if (current == 0 && lastNetworkState != current) nn = 2;
        if (current == 1 && lastNetworkState != current) nn = 3;
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            TextView sizeTextView;
            ProgressButtonColor bTextView = child.findViewById(R.id.btn_download);
            // Children without a btn_download view are skipped.
            if (bTextView == null) continue;
            sizeTextView = child.findViewById(R.id.tv_downsize);
            LinearLayout sizeLayout = child.findViewById(R.id.ll_size);
            // The row's AppEntity is read from the button tag, so the adapter must have set it.
            AppEntity appEntity = (AppEntity) bTextView.getTag();
            DownloadEntity download = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
            // links containing "#" or "http" are not treated as external download links
            String fileUrl = StringUtils.isEmpty(appEntity.getFileLink())||appEntity.getFileLink().toLowerCase().contains("#")||appEntity.getFileLink().toLowerCase().contains("http")
                    ?"":appEntity.getFileLink();
            // Empty fileUrl means the row follows the tracked download; otherwise the row gets the
            // grey "下载" button below, which only toasts the link.
            if (StringUtils.isEmpty(fileUrl)) {
                if (download != null) {
                    // Status 2 shows button state 3 and hides the size text.
                    if (download.getStatus() == 2) {
                        sizeTextView.setText("");
                        sizeTextView.setVisibility(View.GONE);
                        sizeLayout.setVisibility(View.VISIBLE);
                        bTextView.setState(3);
                        bTextView.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, appEntity));
                    } else {
                        // A status-0 download is switched to status 1, applied and saved whenever
                        // the network is lost or changed; mobileStart records this for the
                        // reminder below. On a change to type 1 (nn 3) it is immediately set back
                        // to 0 and re-enqueued.
                        if (download.getStatus() == 0 && (nn != 0)) {
                            download.setStatus(1);
                            DownloadController.applyStatus(this.activity, download);
                            DownloadDao.updateDownloadStatusAsync(this.activity, download);
                            mobileStart = 1;
                            if (nn == 3) {
                                download.setStatus(0);
                                DownloadController.enqueue(this.activity, download);
                                DownloadDao.updateDownloadStatusAsync(this.activity, download);
                            }
                        }
                        sizeTextView.setVisibility(View.VISIBLE);
                        sizeLayout.setVisibility(View.GONE);
                        // The current byte count is stored as the before-size so the next tick
                        // starts from it.
                        long count = download.getDownloadSize();
                        download.getDownloadBeforeSize();
                        download.setDownloadBeforeSize(count);
                        // Zero bytes shows down_init; otherwise speed and remaining time are
                        // formatted from the count, current speed and app size.
                        if (count == 0L) {
                            sizeTextView.setText(R.string.down_init);
                        } else {
                            sizeTextView.setText(DensityUtils.formatSpeedWithEta(count, download.getmCurrentSpeed(), appEntity.getSize()));
                        }
                        // Reads the status after any change above, so a download paused this tick
                        // already shows as paused.
                        switch (download.getStatus()) {
                            case 1:
                                // Status 1 replaces the size text set just above with down_paused.
                                sizeTextView.setText(R.string.down_paused);
                                bTextView.setState(2);
                                bTextView.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, appEntity));
                                break;
                            case 0:
                                bTextView.setState(1);
                                // Percent is count*100/size, e.g. 25 MB of 100 MB gives 25; a zero
                                // total size shows 0.
                                bTextView.setProgressText("", download.getSize() > 0 ? count * 100L / download.getSize() : 0);
                                break;
                            // Any other status shows button state 0 and hides the size text.
                            default:
                                bTextView.setState(0);
                                sizeTextView.setVisibility(View.GONE);
                                sizeLayout.setVisibility(View.VISIBLE);
                                bTextView.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, appEntity));
                        }
                    }
                } else {
                    // Without a download record the row shows button state 0 and no size text.
                    sizeTextView.setText("");
                    sizeTextView.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.VISIBLE);
                    bTextView.setState(0);
                    bTextView.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, appEntity));
                }
            } else {
                bTextView.setCurrentText("下载");
                bTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiHelper.showToast(activity,fileUrl);
                    }
                });
                bTextView.setmBackgroundColor(Color.GRAY);
            }
        }
        // The reminder appears only when nn is 1 or 2, the previous type was 1, at least one
        // download was switched this tick, and the wifi-reminder preference is on.
        if ((nn == 1 || nn == 2) && lastNetworkState == 1 && mobileStart != 0 && AppPreferences.isWifiRemind()) {
            UiHelper.showDialog(activity,"网络提醒","当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Walks the children again at click time, using the child count at that
                    // moment.
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        View child = recyclerView.getChildAt(i);
                        ProgressButtonColor bTextView = child.findViewById(R.id.btn_download);
                        if (bTextView == null) continue;
                        TextView sizeTextView = child.findViewById(R.id.tv_downsize);
                        LinearLayout sizeLayout = child.findViewById(R.id.ll_size);
                        AppEntity appEntity = (AppEntity) bTextView.getTag();
                        DownloadEntity download = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                        // On "continue", every visible download not at status 2 is set to 0,
                        // applied, enqueued and saved, and its size text refreshed the same way as
                        // in the tick above.
                        if (download != null) {
                            if (download.getStatus() == 2) {
                                sizeTextView.setText("");
                                sizeTextView.setVisibility(View.GONE);
                                sizeLayout.setVisibility(View.VISIBLE);
                            } else {
                                download.setStatus(0);
                                DownloadController.applyStatus(activity, download);
                                DownloadController.enqueue(activity, download);
                                DownloadDao.updateDownloadStatusAsync(activity, download);
                                sizeTextView.setVisibility(View.VISIBLE);
                                sizeLayout.setVisibility(View.GONE);
                                long count = download.getDownloadSize();
                                download.getDownloadBeforeSize();
                                download.setDownloadBeforeSize(count);
                                if (count == 0L) {
                                    sizeTextView.setText(R.string.down_init);
                                } else {
                                    sizeTextView.setText(DensityUtils.formatSpeedWithEta(count, download.getmCurrentSpeed(), appEntity.getSize()));
                                }
                            }
                        } else {
                            sizeTextView.setText("");
                            sizeTextView.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.VISIBLE);
                        }
                        bTextView.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                    }
                }
            },"取消", null);
        }
        // Written last so the next tick compares against this tick's network type.
        lastNetworkState = current;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1 reposts itself; removing pending copies first keeps a single tick queued, 1000
        // ms apart.
        if (msg.what == 1) {
            refreshDownloadStates();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick loop so no refresh runs against destroyed views.
        handler.removeMessages(1);
    }

    @Override
    public boolean interceptBackPress() {
        // While the selection bar is showing, back clears all checks and is consumed; otherwise
        // returning false leaves back handling to the caller.
        if (selectionBar != null && selectionBar.getVisibility() == View.VISIBLE) {
            setAllChecked(false);
            adapter.notifyDataSetChanged();
            refreshSelectionState();
            return true;
        }
        return false;
    }

    public String getKeyword() {
        return keyword;
    }
    private void bindViews(View rootView) {
        pageStateLayout = rootView.findViewById(R.id.page_state_layout);
        // Tapping the error page reloads page 1 without the pull spinner.
        pageStateLayout.setOnPageErrorClickListener((View v) -> loadFavorites(1,false));

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.primary_color_green));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        selectionBar = rootView.findViewById(R.id.ll_bottom);
        downloadButton = rootView.findViewById(R.id.btn_delete);
        downloadButton.setOnClickListener(clickListener);

        adapter = new FavAdapter(null, activity);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setListener(selectionListener);
        // Load-more asks for the page after the last one received until listEntity says all are
        // fetched, then ends load-more.
        adapter.setOnLoadMoreListener(() -> {
            if (!listEntity.isHasGetAll()) loadFavorites(listEntity.getPageIndex() + 1, false);
            else adapter.loadMoreEnd(true);
        }, recyclerView);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    public void setKeyword(String keyword) {
        // Both null or empty: the value is stored without reloading, e.g. "" after null. A
        // different non-empty value, or null replacing a non-empty one, reloads page 1; an equal
        // value does nothing. If a request is in flight, the keyword is still stored but the
        // reload is dropped by the loading guard.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(this.keyword)) {
            this.keyword = keyword;
            return;
        }

        if (keyword == null) {
            this.keyword = null;
        } else if (keyword.equals(this.keyword)) {
            return;
        } else {
            this.keyword = keyword;
        }

        loadFavorites(1, true);
    }

    /**
     * Requests one page of favorites filtered by keyword; a page at or below 1 in the reply
     * replaces the list, later pages are appended.
     */
    private void loadFavorites(int pageIndex, boolean showRefresh) {
        if (this.loading) {
            return;
        }
        this.loading = true;
        // The spinner is shown only for refresh-style loads and is cleared in onFinish.
        this.refreshLayout.setRefreshing(showRefresh);
        RequestFactory.<AppListEntity>postRequest("https://api.portal.example/v99/User/Favorite.aspx", this.activity)
                .params("UserId", AppPreferences.getUserIdentifier())
                .params("Page", pageIndex)
                .params("Key", keyword!=null?keyword:"")
                .execute(new ToastCallback<AppListEntity>(this.activity) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                        pageStateLayout.showContent();
                        AppListEntity result = response.body();
                        if (result.getCode() == 0) {
                            listEntity.setPageIndex(result.getPageIndex());
                            // A short page marks the end, e.g. 7 items with page size 10 sets
                            // hasGetAll; exactly 10 leaves it false, so one more request runs and
                            // its empty page ends paging.
                            listEntity.setHasGetAll(result.getApps().size() < result.getPageSize());
                            if (result.getPageIndex() <= 1) {
                                adapter.setNewData(result.getApps());
                                // An empty first page switches the layout to the empty state.
                                if (result.getApps().size() <= 0) {
                                    pageStateLayout.showEmpty();
                                }
                            } else {
                                adapter.addData(result.getApps());
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // A nonzero reply code marks the load-more attempt as failed.
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinish() {
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        refreshSelectionState();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<AppListEntity> response) {
                        super.onError(response);

                        if (adapter != null) {
                            adapter.loadMoreFail();
                        }

                        // Only a failed first page shows the error page; later pages just mark
                        // load-more as failed.
                        if (pageIndex == 1) {
                            pageStateLayout.showError();
                        }
                    }

                    @Override
                    public AppListEntity convertResponse(Response response) throws Throwable {
                        AppListEntity result = new AppListEntity();
                        // A missing body leaves a default AppListEntity.
                        if (response.body() != null) {
                            result.parseResult(response.body().string());
                        }
                        return result;
                    }
                });
    }

    @Override
    public void initViews(View rootView) {
        // The activity and handler must exist before bindViews and the first tick use them.
        this.activity = getActivity();
        DensityUtils.init(this.activity);
        this.handler = new WeakHandler<>(this);
        // Seeding with the current type means the first tick yields nn 0 unless there is no
        // network.
        this.lastNetworkState = DeviceUtils3.getNetworkType(this.activity);
        bindViews(rootView);
        // Starts the tick loop right away; later ticks come from handleMessage.
        handler.sendEmptyMessage(1);
        loadFavorites(1,false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_fav_game;
    }
}
