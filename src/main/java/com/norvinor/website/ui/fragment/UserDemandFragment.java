/*
 * Fetches and shows a paged list of one user's DemandListEntity items, with pull-to-refresh,
 * load-more and separate empty and error views. Pull-to-refresh, load-more and the first load all
 * go through loadDemands, which sends nothing while userId is 0 or below or while another request
 * is running. The reply's page index and item count update pageIndex and isLastPage for the next
 * load-more; page 1 replaces the adapter data and toggles the empty view, and later pages append.
 */
package com.norvinor.website.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.DemandListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.DemandAdapter;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.lib.minigame.R;

import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

public class UserDemandFragment extends Fragment {
    /**
     * loadDemands does nothing while this is 0 or negative, so setUserId must run before
     * onViewCreated, or nothing loads until a refresh after it is set.
     */
    private long userId = 0;
    private BaseActivity activity;
    private RecyclerView recyclerView;
    private DemandAdapter adapter;
    private View errorView;
    private EmptyView emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Held from request start to onFinish, so only one request runs at a time.
     */
    private boolean isLoading;
    private int pageIndex = 1;
    private boolean isLastPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An activity kept from an earlier onCreateView is reused.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return inflater.inflate(R.layout.fragment_demand_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.p2rlv);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_33B5E5));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setText("该用户还没有点播游戏!");
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView = view.findViewById(R.id.rlv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new DemandAdapter(activity, null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isLastPage) {
                    adapter.loadMoreEnd(true);
                } else if (isLoading) {
                    // A load-more arriving mid-request is marked failed so the footer offers a
                    // retry instead of waiting.
                    adapter.loadMoreFail();
                } else {
                    loadDemands(pageIndex + 1, false);
                }
            }
        }, recyclerView);
        // The first page loads without the refresh spinner.
        loadDemands(1, false);
        super.onViewCreated(view, savedInstanceState);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * showLoading only matters for page 1: pull-to-refresh passes true to show the spinner, and
     * the initial load passes false.
     */
    private void loadDemands(final int targetIndex, final boolean showLoading) {
        if (userId <= 0) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (targetIndex <= 1) {
            refreshLayout.setRefreshing(showLoading);
        }
        // Hidden at the start of each request; onError shows it again only if the list is still
        // empty.
        errorView.setVisibility(View.GONE);
        PostRequest<DemandListEntity> request = (PostRequest<DemandListEntity>) RequestFactory
                .<DemandListEntity>postRequest("https://service.portal.example/v99/User/DianBo.aspx", activity)
                .params("toUserId", userId)
                .params("Page", targetIndex);
        request.execute(new ToastCallback<DemandListEntity>(activity) {
            @Override
            public DemandListEntity convertResponse(Response response) throws Throwable {
                // The entity parses the raw body itself, and its code decides success in
                // onSuccess.
                DemandListEntity result = new DemandListEntity();
                result.parseResult(response.body().string());
                return result;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<DemandListEntity> responseWrapper) {
                DemandListEntity demandListEntity = responseWrapper.body();
                if (demandListEntity.getCode() == 0) {
                    pageIndex = demandListEntity.getPageIndex();
                    // With a page size of 20, a reply of 12 items marks the last page and stops
                    // further load-more requests.
                    isLastPage = demandListEntity.getmDemandGame().size() < demandListEntity.getPageSize();
                    if (demandListEntity.getPageIndex() <= 1) {
                        // INVISIBLE hides the empty view but keeps its space in the layout.
                        if (demandListEntity.getmDemandGame().size() > 0) {
                            emptyView.setVisibility(View.INVISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.setNewData(demandListEntity.getmDemandGame());
                    } else {
                        adapter.addData(demandListEntity.getmDemandGame());
                        adapter.loadMoreComplete();
                    }
                } else {
                    // A non-zero code toasts the server message and lets the footer retry.
                    UiHelper.showToast(activity, demandListEntity.getMessage());
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, stopping the spinner and then clearing isLoading.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                isLoading = false;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<DemandListEntity> responseWrapper) {
                adapter.loadMoreFail();
                // The error view appears only when no rows are shown; otherwise the footer's
                // failed state is the only signal.
                if (adapter.getData().size() <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Pull-to-refresh reloads page 1 with the spinner shown.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadDemands(1, true);
        }
    };
}
