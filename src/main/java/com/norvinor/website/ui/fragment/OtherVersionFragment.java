/*
 * For one AppEntity taken from the arguments, shows either its gift packs or a list of related
 * apps in a single RecyclerView, and can restyle the download buttons of the rows on screen.
 * onViewCreated reads the entity and calls setAppEntity, which picks the gift path when the gift
 * count is above 0 and the other-apps path otherwise. The retry view uses the same test to repeat
 * the matching load. Each load hides the retry view and posts the entity's identifiers, then fills
 * the adapter or shows the empty view on success, or shows the retry view on failure. The public
 * refreshDownloadStates updates each visible row's button from its download task and pauses or
 * restarts running tasks when the network type changes, with downloadState carrying the type
 * between calls.
 */
package com.norvinor.website.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.GiftEntity;
import com.norvinor.website.data.entity.GiftsEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.GiftLoadAdapter;
import com.norvinor.website.ui.adapter.AppRecyclerAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class OtherVersionFragment extends Fragment {

    /**
     * Read from the arguments in onViewCreated, or set through setAppEntity. Both loaders and the
     * retry click read its ids and gift count, so it must be set before any load runs.
     */
    private AppEntity appEntity;
    private BaseActivity activity;
    /**
     * Replaced wholesale by the body of each gift reply.
     */
    private GiftsEntity giftsEntity = new GiftsEntity();
    private RecyclerView recyclerView;
    private View retryView;
    private View emptyView;
    private GiftLoadAdapter giftAdapter;

    /**
     * Replaced by the list in each successful other-apps reply.
     */
    private List<AppEntity> otherApps = new ArrayList<>();
    private AppRecyclerAdapter appAdapter;
    /**
     * The network type recorded at view creation. refreshDownloadStates compares against it and
     * then stores the current type in it.
     */
    private int downloadState = -1;

    private void loadGifts() {
        // Hiding the retry view first means it only comes back if this request fails.
        this.retryView.setVisibility(View.GONE);
        PostRequest<GiftsEntity> request = RequestFactory.postRequest("https://service.appstore.example/v99/Info/Gift.aspx", this.activity);
        // Always asks for the first page; gifts are not paged here.
        request.params("Page", 1);
        request.params("AppId", this.appEntity.getAppId());
        request.execute(new ToastCallback<GiftsEntity>(this.activity) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<GiftsEntity> response) {
                giftsEntity = response.body();
                if (giftsEntity.getCode() == 0) {
                    List<GiftEntity> gifts = new ArrayList<>();
                    //名字含“专属”的礼包，在未登录或未安装对应应用时不显示
                    for (GiftEntity gift : giftsEntity.getGifts()) {
                        // A gift whose name has the marker is dropped when there is no user
                        // identifier, or when the version-code lookup for its package returns -1.
                        // A gift without the marker is always kept.
                        if (gift.getName().contains("专属")
                                && (StringUtils.isEmpty(AppPreferences.getUserIdentifier()) || DeviceUtils3.getAppVersionCode(activity, gift.getPackageName()) == -1)) {
                            continue;
                        }
                        gifts.add(gift);
                    }
                    if (gifts.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Adapters are set to null in onDestroy, so a reply arriving after that still
                    // updates the empty view but skips the adapter.
                    if (giftAdapter != null) {
                        giftAdapter.setNewData(gifts);
                    }
                } else {
                    UiHelper.showToast(activity, giftsEntity.getMessage());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<GiftsEntity> response) {
                super.onError(response);
                // Any request failure brings back the retry view, whose click repeats whichever
                // load the gift count selects.
                retryView.setVisibility(View.VISIBLE);
            }

            @Override
            public GiftsEntity convertResponse(Response response) throws Throwable {
                GiftsEntity result = new GiftsEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }

    private void loadOtherApps() {
        this.retryView.setVisibility(View.GONE);
        PostRequest<AppListEntity> request = RequestFactory.postRequest("https://service.appstore.example/v99/App/OtherList.aspx", this.activity);
        request.params("AppId", this.appEntity.getAppId());
        // Posts the app id, view id and category, with no page number, so one reply holds the
        // whole list.
        request.params("ViewId", this.appEntity.getViewId());
        request.params("Category", this.appEntity.getCategoryId());
        request.execute(new ToastCallback<AppListEntity>(this.activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                AppListEntity result = response.body();
                if (result.getCode() == 0) {
                    otherApps = result.getApps();
                    if (otherApps.size() > 0) {
                        if (appAdapter != null) {
                            // Clearing before adding makes each successful reply replace the rows
                            // instead of appending to them; the notify call then redraws them all.
                            appAdapter.clearItems();
                            appAdapter.addItems(otherApps);
                            appAdapter.notifyDataSetChanged();
                        }
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // An empty reply shows the empty view and leaves the adapter's current
                        // rows in place.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    UiHelper.showToast(activity, result.getMessage());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> response) {
                super.onError(response);
                retryView.setVisibility(View.VISIBLE);
            }

            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity result = new AppListEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }

    public void refreshDownloadStates() {
        // Does nothing unless the view exists and the host activity is on top. It works on the row
        // views currently attached to the RecyclerView, not on the adapter data.
        if (this.recyclerView != null && UiHelper.isActivityOnTop(this.activity)) {
            int childCount = this.recyclerView.getChildCount();
            int networkType = DeviceUtils3.getNetworkType(this.activity);
            //根据网络状态及其变化决定如何重新处理下载中的任务
            int restartMode;
            // restartMode is 1 for network type -1. It is 0 when the type equals the one last
            // recorded. It is 2 for a change to type 0 and 3 for a change to type 1.
            if (networkType == -1) {
                restartMode = 1;
            } else {
                restartMode = 0;
            }
            // For example, with a stored type of 1 and a current type of 0, the mode becomes 2. A
            // second call that still sees 0 gives mode 0, so running tasks are not stopped again.
            if (networkType == 0 && this.downloadState != networkType) {
                restartMode = 2;
            }
            if (networkType == 1 && this.downloadState != networkType) {
                restartMode = 3;
            }
            // Stored only after the mode is decided, so the next call compares against this call's
            // type.
            this.downloadState = networkType;
            for (int index = 0; index < childCount; index++) {
                View view = this.recyclerView.getChildAt(index);
                ProgressButtonColor progressButton = view.findViewById(R.id.btn_download);
                TextView txtStatus = view.findViewById(R.id.txt_download_status);
                LinearLayout layoutSize = view.findViewById(R.id.selection_layout);
                // Rows without a download button are skipped. A row that has one is expected to
                // also have the status text and size layout.
                if (progressButton != null) {
                    // The button's tag must hold the row's AppEntity, or the cast fails.
                    final AppEntity taskEntity = (AppEntity) progressButton.getTag();
                    String link = "";
                    // A link is kept only when the file link is non-empty and, ignoring case,
                    // contains neither '#' nor 'http'. A file link containing 'http' leaves link
                    // empty and takes the normal download path.
                    if (!StringUtils.isEmpty(taskEntity.getFileLink())
                            && !taskEntity.getFileLink().toLowerCase().contains("#")
                            && !taskEntity.getFileLink().toLowerCase().contains("http")) {
                        link = taskEntity.getFileLink();
                    }
                    if (StringUtils.isEmpty(link)) {
                        // The download task is looked up by the app id together with the version
                        // code.
                        DownloadEntity task = DownloadManager2.getDownload(taskEntity.getAppId(), taskEntity.getVersionCode());
                        if (task != null) {
                            // Status 2 shows button state 3 with the helper's status text and the
                            // size layout instead of the status line.
                            if (task.getStatus() == 2) {
                                txtStatus.setText("");
                                txtStatus.setVisibility(View.GONE);
                                layoutSize.setVisibility(View.VISIBLE);
                                progressButton.setState(3);
                                progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, taskEntity));
                            } else {
                                // Running tasks (status 0) are paused and stopped whenever
                                // restartMode is not 0. Mode 3 then also sets the status back to 0
                                // and restarts the task, so the status is saved twice.
                                if (task.getStatus() == 0 && restartMode != 0) {
                                    task.setStatus(1);
                                    DownloadController.stopDownload(this.activity, task);
                                    DownloadDao.updateDownloadStatusAsync(this.activity, task);
                                    if (restartMode == 3) {
                                        task.setStatus(0);
                                        DownloadController.restart(this.activity, task);
                                        DownloadDao.updateDownloadStatusAsync(this.activity, task);
                                    }
                                }
                                txtStatus.setVisibility(View.VISIBLE);
                                layoutSize.setVisibility(View.GONE);
                                long currentSize = task.getDownloadSize();
                                task.getDownloadBeforeSize();
                                // The current size becomes the task's before-size, so the next
                                // refresh starts from this call's value.
                                task.setDownloadBeforeSize(currentSize);
                                if (currentSize == 0) {
                                    // A size of 0 shows the connecting text; otherwise the line
                                    // shows speed and remaining time based on the entity's total
                                    // size.
                                    txtStatus.setText(R.string.download_connecting);
                                } else {
                                    txtStatus.setText(DensityUtils.formatSpeedWithEta(currentSize, task.getmCurrentSpeed(), taskEntity.getSize()));
                                }
                                // The status is read again after any stop or restart above. For
                                // example, in mode 2 a running task now has status 1, so it gets
                                // button state 2.
                                int status = task.getStatus();
                                if (status == 0) {
                                    progressButton.setState(1);
                                    // The percentage uses long math. For example, 30 of 120 gives
                                    // 25. A task size of 0 shows 0.
                                    progressButton.setProgressText("", task.getSize() > 0 ? currentSize * 100 / task.getSize() : 0);
                                } else if (status == 1) {
                                    progressButton.setState(2);
                                    progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, taskEntity));
                                } else {
                                    // Any status other than 0 or 1 shows button state 0 with the
                                    // size layout and no status line.
                                    progressButton.setState(0);
                                    txtStatus.setVisibility(View.GONE);
                                    layoutSize.setVisibility(View.VISIBLE);
                                    progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, taskEntity));
                                }
                            }
                        } else {
                            // An app with no recorded task shows button state 0 and the helper's
                            // status text.
                            txtStatus.setText("");
                            txtStatus.setVisibility(View.GONE);
                            layoutSize.setVisibility(View.VISIBLE);
                            progressButton.setState(0);
                            progressButton.setState(0);
                            progressButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, taskEntity));
                        }
                    } else {
                        // On the link path, the button's click listener is replaced so that a tap
                        // shows the link as a toast, and the button is drawn gray.
                        progressButton.setCurrentText("下载");
                        final String finalLink = link;
                        progressButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiHelper.showToast(activity, finalLink);
                            }
                        });
                        progressButton.setmBackgroundColor(Color.GRAY);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        // The activity is filled only when still null, so one passed through setActivity
        // beforehand is kept.
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onDestroy() {
        // Setting the adapters to null makes late network replies skip their adapter updates.
        this.giftAdapter = null;
        this.appAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records the current network type as the baseline, so the first refresh only restarts or
        // stops tasks if the type has changed since creation.
        this.downloadState = DeviceUtils3.getNetworkType(this.activity);
        // The arguments must hold the entity under this key, as newInstance provides; without
        // arguments, this line throws.
        this.appEntity = (AppEntity) this.getArguments().getSerializable("appEntity");
        this.recyclerView = view.findViewById(R.id.ahead_news_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.retryView = view.findViewById(R.id.layout_retry);
        // The empty view id comes from a different R class than the other ids in this file.
        this.emptyView = view.findViewById(com.vallavan.lib.minigame.R.id.emptyView);
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same gift-count test as setAppEntity, so retry repeats the load that
                // failed.
                if (appEntity.getGiftCount() > 0) {
                    loadGifts();
                } else {
                    loadOtherApps();
                }
            }
        });
        // Called only after recyclerView and retryView are set, because setAppEntity needs the
        // RecyclerView and both loaders touch the retry view.
        this.setAppEntity(this.appEntity);
    }

    public static OtherVersionFragment newInstance(AppEntity appEntity) {
        // Stores the entity under the key that onViewCreated reads back.
        OtherVersionFragment fragment = new OtherVersionFragment();
        Bundle args = new Bundle();
        args.putSerializable("appEntity", appEntity);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(BaseActivity activity) {
        // Lets a caller supply the activity before onCreateView, which fills it only when it is
        // still null.
        this.activity = activity;
    }

    /**
     * 设置游戏实体
     */
    public void setAppEntity(AppEntity appEntity) {
        this.appEntity = appEntity;
        // Before the fragment is added or has an activity, only the field is stored. onViewCreated
        // later replaces it with the argument entity and calls this again.
        if (this.activity != null && this.isAdded()) {
            if (this.appEntity.getGiftCount() > 0) {
                if (this.recyclerView != null) {
                    // Each call builds a new adapter and reloads, so calling it again resets the
                    // list.
                    this.giftAdapter = new GiftLoadAdapter(null, true);
                    this.giftAdapter.setAppEntity(this.appEntity);
                    this.giftAdapter.bindToRecyclerView(this.recyclerView);
                    this.loadGifts();
                }
            } else {
                if (this.recyclerView != null) {
                    this.appAdapter = new AppRecyclerAdapter(activity);
                    // The related-apps list shows section headers, and opening an app from it does
                    // not finish the host.
                    this.appAdapter.setShowSectionHeaders(true);
                    this.appAdapter.setFinishOnOpen(false);
                    this.recyclerView.setAdapter(this.appAdapter);
                    this.loadOtherApps();
                }
            }
        }
    }
}
