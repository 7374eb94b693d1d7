/*
 * Shows emulator game search results, filtered by a row of type tabs, in a pull-to-refresh list
 * that pages on scroll, and keeps the download button of each visible row in step with its
 * download state. setupTabs builds one tab per emulator type plus a leading type-0 tab. Tapping a
 * tab sets classType and reloads page 1, and loadData sends the keyword, page and classType, with
 * replies parsed in convertResponse and applied through showData. Each load that sends a request
 * takes a new loadToken value, and its callbacks return early once a newer load exists. A
 * WeakHandler message repeats every second to run updateDownloadButtons, and a scroll listener
 * swaps the tab bar colors depending on whether the list has left its top.
 */
package com.norvinor.website.ui.fragment;

import android.annotation.SuppressLint;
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
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.entity.EmuGameListEntity;
import com.norvinor.website.data.entity.EmuGameTypeEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.activity.EmuGameDetailActivity;
import com.norvinor.website.ui.adapter.SearchResultUiEmuGameListAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.EmulatorUtil;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @描述: 模拟器游戏列表
 */
@SuppressLint("ValidFragment")
public class SearchResultEmuFragment extends Fragment implements MessageCallback {
    private BaseActivity activity;
    /**
     * Calls back into handleMessage and carries the once-a-second button refresh; it is created in
     * onViewCreated before the first message is sent.
     */
    private WeakHandler<MessageCallback> handler;
    private RecyclerView recyclerView;
    private SearchResultUiEmuGameListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EmptyView emptyView;
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;
    private String keyword = "";

    /**
     * Page number from the last successful reply, 0 before any; load-more requests the page after
     * it.
     */
    private int pageIndex = 0;

    private boolean isEnd = false;
    /**
     * True while a request is in flight, and loadData drops calls meanwhile; a tab tap clears it
     * first.
     */
    private boolean isLoading;
    /**
     * Counter bumped by each loadData that sends a request. Callbacks compare their captured copy
     * against it, so only the newest load updates the list, the guard and the spinner.
     */
    private int loadToken;

    /**
     * Emulator type of the selected tab, sent as ClassType; 0 is the leading tab added in
     * setupTabs.
     */
    private int classType = 0;

    /**
     * Fill color used for unselected tabs. It is -1, which as an int equals Color.WHITE, while the
     * list is at its top, and the parsed #F4F4F4 value once the list has scrolled. The scroll
     * listener compares against it so tabs are repainted only when the state flips.
     */
    private int backgroundState = -1;

    /**
     * Paints every tab as unselected, gray text on a backgroundState fill. This also wipes the
     * selected tab, so highlightTab must follow it.
     */
    private void updateTabColors() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView textView = (TextView) tabContainer.getChildAt(i);
            textView.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
            textView.setBackground(
                    DrawableUtil.createBackground(
                            activity, backgroundState, getResources().getDimension(R.dimen.tab_corner_radius)));
        }
    }

    private final SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads page 1 for the stored keyword and current type even when nothing
                    // changed, since force is off.
                    loadData(1, keyword, false);
                    isEnd = false;
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return inflater.inflate(R.layout.item_search_result_emu_p2rlv_r, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        handler = new WeakHandler<>(this);
        initViews(view);
        // The first refresh message is sent after initViews, so recyclerView is set when
        // updateDownloadButtons first runs; each run then schedules the next.
        handler.sendEmptyMessage(1);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        tabScrollView = view.findViewById(R.id.tabScrollView);
        // setupTabs fills tabContainer before highlightTab(0) looks for the tab tagged 0.
        setupTabs(view);
        highlightTab(0);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // canScrollVertically(-1) is true once the list can scroll up, that is,
                        // once it is no longer at its top.
                        if (recyclerView.canScrollVertically(-1)) {
                            if (backgroundState != Color.parseColor("#F4F4F4")) {
                                backgroundState = Color.parseColor("#F4F4F4");
                                tabScrollView.setBackgroundResource(R.color.refresh_arrow_color);
                                updateTabColors();
                                // Highlights the selected tab again because updateTabColors has
                                // just painted it as unselected.
                                highlightTab(classType);
                            }
                        } else {
                            if (backgroundState != -1) {
                                backgroundState = -1;
                                tabScrollView.setBackgroundResource(R.color.tab_bar_background);
                                updateTabColors();
                                highlightTab(classType);
                            }
                        }
                    }
                });

        adapter = new SearchResultUiEmuGameListAdapter(new ArrayList<>());
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            // A null item is skipped; otherwise the detail screen opens for the game id.
            EmuGameEntity entity = (EmuGameEntity) adapter.getItem(position);
            if (entity != null) {
                EmuGameDetailActivity.Companion.start(activity, entity.getId());
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page after pageIndex, or signals the end of the list once isEnd is
                // set.
                if (!isEnd) {
                    loadData(pageIndex + 1, keyword, false);
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        }, recyclerView);

        emptyView = view.findViewById(com.vallavan.lib.minigame.R.id.emptyView);
        emptyView.setText("没有找到该游戏");
    }

    private void setupTabs(View view) {
        // A type-0 entry named "全部" is inserted first, so the first tab matches the starting
        // classType of 0.
        List<EmuGameTypeEntity> data = EmulatorUtil.Companion.getInstance().getEmuGameList();
        EmuGameTypeEntity defaultEntity = new EmuGameTypeEntity();
        defaultEntity.setEmuName("全部");
        defaultEntity.setEmuType(0);
        data.add(0, defaultEntity);

        tabContainer = view.findViewById(R.id.tabContainer);

        for (int i = 0; i < data.size(); i++) {
            EmuGameTypeEntity entity = data.get(i);

            View view1 = LayoutInflater.from(activity).inflate(R.layout.item_search_result_emu_type, null);
            TextView tv = view1.findViewById(R.id.tv);
            tv.setText(entity.getEmuName());
            // The tag holds the emulator type as an Integer; the click listener and highlightTab
            // cast it back to int.
            tv.setTag(entity.getEmuType());
            tv.setOnClickListener(v -> {
                int classType = (int) v.getTag();
                // Tapping the already selected tab does nothing. Otherwise isLoading is cleared so
                // a load still in flight cannot block the switch, and the new token turns that
                // older load's callbacks into no-ops.
                if (this.classType == classType) return;
                setClassType(classType);
                isLoading = false;
                loadData(1, keyword, false);
            });
            tabContainer.addView(view1);

            // The tab was inflated without a parent, so these are the default params tabContainer
            // assigned in addView, copied here so margins can be set.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(view1.getLayoutParams());

            int paddingInDp = 10;
            // Every tab gets a 10dp left margin and only the last one also gets a 10dp right
            // margin. With three tabs, there is 10dp before each tab and 10dp after the third.
            layoutParams.setMargins(
                    DensityUtils.dpToPx(activity, paddingInDp),
                    0,
                    i == data.size() - 1 ? DensityUtils.dpToPx(activity, paddingInDp) : 0,
                    0);
            view1.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the tab whose tag equals clickedType is painted, with white text on the skin color.
     * Other tabs are left as they are, so when the selection changes updateTabColors runs first.
     */
    private void highlightTab(int clickedType) {
        // 遍历所有标签
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tv = (TextView) tabContainer.getChildAt(i);

            if (clickedType == (int) tv.getTag()) {
                // 选中的标签使用皮肤色背景
                tv.setTextColor(Color.WHITE);
                tv.setBackground(
                        DrawableUtil.createBackground(
                                activity,
                                AppPreferences.getSkinColorValue(),
                                getResources().getDimension(R.dimen.tab_corner_radius)));
            }
        }
    }

    /**
     * Only rows currently attached to the RecyclerView are updated, each reading its game from the
     * tag on its btn_download view; rows without that view are skipped.
     */
    private void updateDownloadButtons() {
        if (recyclerView == null) return;

        DeviceUtils3.getNetworkType(activity);
        int visibleItemCount = recyclerView.getChildCount();
        for (int j = 0; j < visibleItemCount; j++) {
            View view = recyclerView.getChildAt(j);
            ProgressButtonColor btnDownload = view.findViewById(R.id.btn_download);
            if (btnDownload != null) {
                EmuGameEntity entity = (EmuGameEntity) btnDownload.getTag();
                // The file link is kept only when it is non-empty and contains neither "#" nor
                // "http"; otherwise url is empty. An empty url leads to the download-state display
                // and a kept link to a gray "下载" button, so a link containing "http" takes the
                // download-state path.
                String url =
                        entity.getFileLink().isEmpty()
                                || entity.getFileLink().toLowerCase(Locale.CHINESE).contains("#")
                                || entity.getFileLink().toLowerCase(Locale.CHINESE).contains("http")
                                ? ""
                                : entity.getFileLink();
                if (url.isEmpty()) {
                    DownloadEntity downloadEntity =
                            DownloadManager2.getDownload(Long.parseLong("" + entity.getId()), -666);

                    String emuStatus = AppDownloadHelper.getEmuStatusText(activity, entity);

                    if (downloadEntity != null) {
                        // Status 2 with the installing text shows unzip progress; status 2 with
                        // any other text shows state 3 with that text.
                        if (downloadEntity.getStatus() == 2) {
                            if (activity.getString(R.string.installing).equals(emuStatus)) {
                                btnDownload.setState(1);
                                float progress = 0;
                                try {
                                    // Progress is the zip size over the unzipped size in percent,
                                    // so 30 of 120 gives 25.
                                    progress = ((float) downloadEntity.getZipSize() * 100f / (float) downloadEntity.getmUnzipSize());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                btnDownload.setProgressText(emuStatus, progress);

                            } else {
                                btnDownload.setState(3);
                                btnDownload.setCurrentText(emuStatus);
                            }
                        } else {
                            long size = downloadEntity.getDownloadSize();
                            // Status 0 shows progress, 1 maps to state 2, and any other value maps
                            // to state 0, each with the status text.
                            switch (downloadEntity.getStatus()) {
                                case 0:
                                    btnDownload.setState(1);
                                    btnDownload.setCurrentText(emuStatus);
                                    // Integer percent first, e.g. 45 of 200 bytes gives 22, then
                                    // made a float; a size of 0 shows 0.
                                    btnDownload.setProgressText("", downloadEntity.getSize() > 0 ? size * 100L / downloadEntity.getSize() + 0.0F : 0.0F);
                                    break;
                                case 1:
                                    btnDownload.setState(2);
                                    btnDownload.setCurrentText(emuStatus);
                                    break;
                                default:
                                    btnDownload.setState(0);
                                    btnDownload.setCurrentText(emuStatus);
                                    break;
                            }
                        }
                    } else {
                        // With no download record, the button shows plain state 0 with the status
                        // text.
                        btnDownload.setState(0);
                        btnDownload.setCurrentText(emuStatus);
                    }
                } else {
                    btnDownload.setCurrentText("下载");
                    btnDownload.setmBackgroundColor(Color.GRAY);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 每秒刷新一次下载按钮状态
        if (msg.what == 1) {
            updateDownloadButtons();
            // Removing any pending message 1 before queueing the next keeps at most one such
            // message waiting on this handler.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Updates the filter and repaints the tabs without loading; the tab click listener follows it
     * with loadData for page 1.
     */
    public void setClassType(int classType) {
        this.classType = classType;
        updateTabColors();
        highlightTab(classType);
    }

    /**
     * @param pageNumber 第一页为1
     * @param key        搜索关键字
     * @param force      为true时关键字未变则不加载
     */
    public void loadData(int pageNumber, String key, boolean force) {
        // With force on, an unchanged keyword is ignored. The keyword is stored before the empty
        // check, so an empty key clears it and stops later refreshes and load-mores.
        if (force && key.equals(this.keyword))
            return;

        this.keyword = key;
        if (key.isEmpty()) return;
        if (isLoading) return;

        isLoading = true;
        // Bumped only once the guards pass, so dropped calls leave the current load's callbacks
        // active.
        final int token = ++loadToken;
        // Any first-page load resets isEnd, which covers new keywords, refreshes and tab switches
        // alike.
        if (pageNumber == 1) {
            isEnd = false;
        }
        if (pageNumber == 1 && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        PostRequest<EmuGameListEntity> request =
                RequestFactory.<EmuGameListEntity>postRequest("https://search.portal.example/Search_Market.aspx", activity)
                        .params("Act", "Page")
                        .params("Page", pageNumber)
                        .params("Key", key)
                        .params("IndexType", "2")
                        .params("ClassType", classType);
        request.execute(
                new ToastCallback<EmuGameListEntity>(activity) {

                    @Override
                    public void onSuccess(Response<EmuGameListEntity> responseWrapper) {
                        // A reply for an older load is ignored, for example page 2 of a previous
                        // type arriving after a tab switch.
                        if (token != loadToken) return;
                        EmuGameListEntity entity = responseWrapper.body();
                        if (entity == null) return;
                        if (entity.getCode() != 0) {
                            // pageIndex still holds the page of the previous success here, not the
                            // page just requested.
                            if (pageIndex == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            if (adapter != null) {
                                adapter.loadMoreFail();
                            }
                            return;
                        }
                        // The reply's page number is kept and drives the next load-more.
                        pageIndex = entity.getPageIndex();
                        List<EmuGameEntity> list = entity.getData();
                        if (list.isEmpty()) {
                            if (pageIndex == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                // An empty first page replaces the list with an empty one, so
                                // results for a previous type or keyword do not stay on screen.
                                adapter.setNewData(new ArrayList<>());
                            }
                            isEnd = true;
                            adapter.loadMoreEnd(true);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            showData(list, entity.getPageIndex() == 1);
                        }
                    }

                    @Override
                    public void onStart(Request<EmuGameListEntity, ? extends Request> request) {
                        isLoading = true;
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and error, releasing the loading guard and the
                        // spinner unless a newer load has started.
                        if (token != loadToken) return;
                        isLoading = false;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Response<EmuGameListEntity> response) {
                        super.onError(response);
                        // The check comes after super.onError, so a stale error still gets the
                        // base callback's handling but leaves the adapter and spinner alone.
                        if (token != loadToken) return;
                        adapter.loadMoreFail();

                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public EmuGameListEntity convertResponse(okhttp3.Response response) throws Throwable {
                        // Parses the raw body text with fastjson into EmuGameListEntity, which
                        // onSuccess reads as the body.
                        return JSON.parseObject(response.body().string(), EmuGameListEntity.class);
                    }
                });
    }

    /**
     * A first page replaces the data and scrolls to the top, other pages are appended, and
     * loadMoreComplete re-arms paging.
     */
    private void showData(List<EmuGameEntity> list, boolean isSwipe) {
        if (isSwipe) {
            adapter.setNewData(list);
            recyclerView.smoothScrollToPosition(0);
        } else {
            adapter.addData(list);
        }
        adapter.loadMoreComplete();
    }
}
