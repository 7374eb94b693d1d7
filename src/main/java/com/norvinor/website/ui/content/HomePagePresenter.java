/*
 * Drives the home list from its constructor on. It wires pull-to-refresh, the empty view's tap and
 * the adapter's load-more to loadData, then starts the first load. Each reply replaces the list on
 * page 1 or appends to it otherwise, and updates pageIndex and hasMore. onFinish stops the spinner
 * and shows the empty view only when the adapter holds no rows. The scroll listener keeps
 * firstVisiblePosition current and pushes the back-to-top state to the tab once bindScrollListener
 * has supplied it, and after unregister, replies no longer touch the views.
 */
package com.norvinor.website.ui.content;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.norvinor.website.data.entity.HomeUiEntity;
import com.norvinor.website.data.entity.MyViewEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.HomeUiAdapter;
import com.norvinor.website.ui.widget.CustomView.AlphaView;

import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * The body of the home tab (HomeFragment): the server-driven home list (/v99/Find.aspx, one page
 * at a time, each page in the order of its entries' sort values), pull-to-refresh, load-more and
 * an empty view that retries. The bottom tab is told when the list has scrolled past its third
 * item, so it can offer "back to top".
 */
public class HomePagePresenter {

    /** From this position on the home tab shows its back-to-top state. */
    private static final int TOP_ICON_POSITION = 3;

    private final Activity activity;
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final View emptyView;
    private final HomeUiAdapter adapter;
    /**
     * Holds the page number the server last reported, not the one asked for; the next load-more
     * asks for this plus one.
     */
    private int pageIndex = 1;
    /**
     * Becomes false when a page comes back with no items; load-more then ends the list without a
     * request until a later reply sets it again.
     */
    private boolean hasMore = true;
    /**
     * Set by unregister and never cleared here, so a released presenter stays released.
     */
    private boolean released;
    private AlphaView homeTab;

    /** The first list item on screen, kept up to date while the list scrolls. */
    public int firstVisiblePosition;

    public HomePagePresenter(Activity activity, View view) {
        this.activity = activity;
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_view);
        refreshLayout.setColorSchemeColors(0xFFFFFFFF);
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        // Pull-to-refresh always starts again from page 1.
        refreshLayout.setOnRefreshListener(() -> loadData(1));
        // Tapping the empty view retries page 1 with the spinner showing, as the pull gesture
        // would.
        emptyView.setOnClickListener(v -> {
            refreshLayout.setRefreshing(true);
            loadData(1);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HomeUiAdapter(activity, null);
        adapter.bindToRecyclerView(recyclerView);
        // Example: once page 2 has loaded with items, pageIndex is 2 and the next request asks for
        // page 3; after an empty page the adapter is told the list has ended.
        adapter.setOnLoadMoreListener(() -> {
            if (hasMore) {
                loadData(pageIndex + 1);
            } else {
                adapter.loadMoreEnd();
            }
        }, recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                RecyclerView.LayoutManager manager = rv.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // Only a LinearLayoutManager is asked; with any other manager the last value
                    // is kept.
                    firstVisiblePosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                }
                if (homeTab != null) {
                    // Example: a first visible position of 3 or more turns the back-to-top state
                    // on, and scrolling back to 2 turns it off.
                    homeTab.setShowOtherStatus(firstVisiblePosition >= TOP_ICON_POSITION);
                }
            }
        });
        refreshLayout.setRefreshing(true);
        loadData(1);
    }

    /**
     * Reloads the first page (the fragment's view was made again).
     */
    public void refresh() {
        // Re-reads the skin colour so a changed skin also shows on the spinner.
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayout.setRefreshing(true);
        loadData(1);
    }

    /**
     * The home tab to keep in step with the scroll position.
     */
    public void bindScrollListener(AlphaView homeTab) {
        this.homeTab = homeTab;
    }

    public void scrollToTop() {
        // Stops any fling first so it does not carry on after the jump.
        recyclerView.stopScroll();
        recyclerView.scrollToPosition(0);
        // Set directly so the stored value and the tab agree at once, without waiting for a scroll
        // callback.
        firstVisiblePosition = 0;
        if (homeTab != null) {
            homeTab.setShowOtherStatus(false);
        }
    }

    public void stopScroll() {
        recyclerView.stopScroll();
    }

    /**
     * The fragment is going away: replies that arrive later are dropped.
     */
    public void unregister() {
        // The views are kept. The flag only makes the callbacks return early, and dropping homeTab
        // stops scroll updates to it.
        released = true;
        homeTab = null;
    }

    private void loadData(final int page) {
        Request request = RequestFactory.postRequest("https://service.example/v99/Find.aspx", activity);
        request.params("Page", page);
        ((PostRequest) request).execute(new ToastCallback<HomeUiEntity>(activity) {
            @Override
            public void onStart(Request<HomeUiEntity, ? extends Request> request) {
                super.onStart(request);
                // Hidden at the start of each load so it does not show over the spinner; onFinish
                // decides again.
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<HomeUiEntity> response) {
                // A reply arriving after unregister is dropped so it does not touch the fragment's
                // views.
                if (released) {
                    return;
                }
                HomeUiEntity entity = response.body();
                if (entity == null) {
                    return;
                }
                if (entity.getCode() == 0) {
                    // Paging follows the server's page number, so a reply for a different page
                    // than asked moves pageIndex to that page.
                    pageIndex = entity.getPageIndex();
                    List<MyViewEntity> items = entity.getUI();
                    // Sorts this page in place, ascending by sort value; rows already on screen
                    // are not re-sorted.
                    Collections.sort(items, (a, b) -> Integer.compare(a.getSort(), b.getSort()));
                    // Page 1 replaces all rows, which is how a refresh clears older pages. Later
                    // pages are appended and end the load-more spinner.
                    if (entity.getPageIndex() == 1) {
                        adapter.setNewData(items);
                    } else {
                        adapter.addData(items);
                        adapter.loadMoreComplete();
                    }
                    // Example: a page with 0 items sets hasMore to false, so the next load-more
                    // calls loadMoreEnd instead of requesting.
                    hasMore = items.size() > 0;
                } else {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<HomeUiEntity> response) {
                // super shows the error toast, and it does so even after unregister.
                super.onError(response);
                if (!released) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                if (released) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // Example: a failed first load leaves no rows, so the empty view appears and waits
                // for a retry tap; any rows keep it hidden.
                emptyView.setVisibility(adapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public HomeUiEntity convertResponse(Response response) throws Throwable {
                // Parses the whole body with fastjson into HomeUiEntity.
                return JSON.parseObject(response.body().string(), HomeUiEntity.class);
            }
        });
    }
}
