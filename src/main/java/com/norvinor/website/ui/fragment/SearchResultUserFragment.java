/*
 * Shows a paged list of user search results for a keyword, loaded by POST and parsed with
 * fastjson. requestPage is the one loading path: callers outside pass a new keyword,
 * pull-to-refresh asks for page 1, and the adapter's load-more hook asks for pageIndex + 1. The
 * fields keyword, pageIndex, loading and noMoreData carry state between those callers and the
 * network callback, which replaces the list for page 1 and appends for later pages.
 */
package com.norvinor.website.ui.fragment;

import android.annotation.SuppressLint;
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
import com.norvinor.website.data.entity.SearchResultUserListEntity;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.SearchResultUserListAdapter;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.vallavan.lib.minigame.R;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.List;

import okhttp3.Response;

@SuppressLint("ValidFragment")
public class SearchResultUserFragment extends Fragment {

    private BaseActivity activity;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchResultUserListAdapter adapter;

    private EmptyView emptyView;

    /**
     * Last keyword given to requestPage, reused by refresh and load-more; while it is empty they
     * request nothing.
     */
    private String keyword = "";
    /**
     * Page number the server reported in the last successful response; load-more asks for this
     * value plus one.
     */
    private int pageIndex = 0;
    /**
     * Set from the start of a request until its onFinish, so requests never overlap.
     */
    private boolean loading;
    /**
     * Set once a page comes back empty so load-more stops; a page-1 request clears it.
     */
    private boolean noMoreData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned only when still null, so the activity first seen is kept.
        if (activity == null) activity = (BaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.item_search_result_p2rlv_r, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new SearchResultUserListAdapter(activity, null);
        adapter.setIsTop(true);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(() -> {
            // After an empty page the footer is ended instead of sending another request.
            if (!noMoreData) {
                requestPage(pageIndex + 1, keyword, false);
            } else {
                adapter.loadMoreEnd(true);
            }
        }, recyclerView);
        emptyView = rootView.findViewById(R.id.emptyView);
        emptyView.setText("没有找到该用户");
    }

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestPage(1, keyword, false);
            // requestPage clears this flag when it starts page 1; clearing it here also covers a
            // call that returned early.
            noMoreData = false;
        }
    };

    /**
     * With force true and the same keyword the call returns; the keyword is stored before the
     * empty check, so an empty keyword replaces the stored one and sends no request.
     */
    public void requestPage(int page, String keyword, boolean force) {
        if (force && keyword.equals(this.keyword)) return;

        if (loading) return;

        this.keyword = keyword;

        if (keyword.isEmpty()) return;

        loading = true;
        if (page == 1) noMoreData = false;

        // Page 1 shows the refresh spinner; later pages use the load-more footer.
        if (page == 1 && null != refreshLayout) refreshLayout.setRefreshing(true);

        PostRequest postRequest = (PostRequest) RequestFactory.postRequest("https://search.example/Search_Market.aspx", activity);
        postRequest
                .params("Act", "Page")
                .params("Page", page)
                .params("isLogin", AppPreferences.getUserIdentifier().isEmpty() ? "0" : "1")
                .params("Key", keyword)
                .params("IndexType", "4")
                .execute(new ToastCallback<SearchResultUserListEntity>(activity) {
                    @Override
                    public void onFinish() {
                        // Clears the loading flag and the spinner after success and after error
                        // alike.
                        loading = false;
                        if (null != refreshLayout) refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onStart(Request<SearchResultUserListEntity, ? extends Request> request) {
                        loading = true;
                    }

                    @Override
                    public SearchResultUserListEntity convertResponse(Response response) throws Throwable {
                        // A parse failure throws out of this method.
                        String content = response.body().string();
                        return JSON.parseObject(content, SearchResultUserListEntity.class);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<SearchResultUserListEntity> data) {
                        SearchResultUserListEntity entity = data.body();
                        if (null != entity) {
                            if (entity.getCode() == 0) {
                                // Taken from the reply, not from the page requested, so load-more
                                // continues from what the server reports.
                                pageIndex = entity.getPageIndex();
                                List<UserEntity> userEntityList = entity.getData();
                                // An empty page stops further load-more until a first-page
                                // request; the empty view appears only when page 1 had no results.
                                if (userEntityList.isEmpty()) {
                                    if (pageIndex == 1) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        // Passing null clears the list after an empty first page.
                                        adapter.setNewData(null);
                                    }
                                    noMoreData = true;
                                    adapter.loadMoreEnd(true);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    showUsers(userEntityList, entity.getPageIndex() == 1);
                                }
                            } else {
                                // Shows the empty view when the stored page is 1 and marks the
                                // footer failed; a null body changes nothing.
                                if (pageIndex == 1) emptyView.setVisibility(View.VISIBLE);
                                if (null != adapter) {
                                    adapter.loadMoreFail();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<SearchResultUserListEntity> data) {
                        super.onError(data);
                        // Marks the footer failed so load-more can be retried, and stops the
                        // spinner at once.
                        adapter.loadMoreFail();
                        if (null != refreshLayout) refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * force replaces the data and scrolls to the top, otherwise items are appended;
     * loadMoreComplete lets the next load-more fire.
     */
    private void showUsers(List<UserEntity> userEntityList, boolean force) {
        if (force) {
            adapter.setNewData(userEntityList);
            recyclerView.smoothScrollToPosition(0);
        } else {
            adapter.addData(userEntityList);
        }
        adapter.loadMoreComplete();
    }
}
