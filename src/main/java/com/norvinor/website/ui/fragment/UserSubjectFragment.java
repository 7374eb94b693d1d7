/*
 * Shows the topics one user has published, in a paged list with pull-to-refresh and load-more.
 * loadSubjects checks the user id and the loading flag, then loadAlbums posts the request. The
 * callback fills or extends the adapter, moves pageIndex and sets lastPage. The empty view covers
 * a first page with no topics, and the placeholder view covers a failed request while the list is
 * empty. Nothing is requested while userId is 0 or less, so setUserId has to come before
 * onViewCreated for the first load to run.
 */
package com.norvinor.website.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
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

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.entity.SubjectListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.SubjectAdapter;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.lib.minigame.R;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

public class UserSubjectFragment extends Fragment {
    private BaseActivity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SubjectAdapter adapter;
    /**
     * Set while a request is in flight; onFinish clears it, and loadSubjects drops calls while it
     * is set.
     */
    private boolean loading;
    private long userId = 0L;
    /**
     * Shown by onError when the list is empty and hidden again at the start of each request.
     */
    private View placeholderView;
    /**
     * Set from each successful page: true when that page held fewer topics than the page size.
     */
    private boolean lastPage;
    /**
     * The page number the server last returned; load-more asks for the page after it.
     */
    private int pageIndex = 1;
    private EmptyView emptyView;
    /**
     * 下拉刷新，重新加载第一页
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadSubjects(1, true);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return inflater.inflate(R.layout.item_p2rlv_r, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        placeholderView = view.findViewById(R.id.placeholderView);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(Color.WHITE);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        ImageView ivHeaderView = new ImageView(activity);
        int height = getResources().getDimensionPixelSize(R.dimen.header_height);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        ivHeaderView.setBackgroundColor(getResources().getColor(R.color.tab_bar_background));
        ivHeaderView.setLayoutParams(layoutParams);
        adapter = new SubjectAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.addHeaderView(ivHeaderView);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (lastPage) {
                    adapter.loadMoreEnd(true);
                } else {
                    // pageIndex moves up only when the server answers, so a failed or dropped
                    // request asks for the same page again.
                    loadSubjects(pageIndex + 1, false);
                }
            }
        }, recyclerView);

        emptyView = view.findViewById(com.vallavan.lib.minigame.R.id.emptyView);
        emptyView.setText("该用户并没有发表任何专题");

        refreshLayout.setOnRefreshListener(refreshListener);
        // The first load passes refresh false, so no pull spinner shows, unlike the pull listener,
        // which passes true.
        loadSubjects(1, false);
    }

    private void loadAlbums(int page) {
        PostRequest<SubjectListEntity> request = RequestFactory.<SubjectListEntity>postRequest("https://api.example/v99/Info/AlbumList.aspx", activity)
                .params("Act", "OtherUserAlbum")
                .params("Page", page)
                .params("toUserId", userId);
        request.execute(new ToastCallback<SubjectListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SubjectListEntity> response) {
                SubjectListEntity subjectList = response.body();
                if (subjectList.getCode() == 0) {
                    // For example, 4 topics with a page size of 10 ends paging, while a full page
                    // of 10 allows another load.
                    lastPage = subjectList.getSubjects().size() < subjectList.getPageSize();
                    // Keeps the page number the server returned, so that it is the base for
                    // the next page.
                    pageIndex = subjectList.getPageIndex();
                    // A first page replaces the list and shows the empty view only when it holds
                    // no topics.
                    if (subjectList.getPageIndex() <= 1) {
                        if (subjectList.getSubjects().size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        adapter.setNewData(subjectList.getSubjects());
                    } else {
                        adapter.addData(subjectList.getSubjects());
                        adapter.loadMoreComplete();
                    }
                } else {
                    // A nonzero code shows the server's message and marks load-more as failed,
                    // leaving pageIndex and lastPage as they were.
                    UiHelper.showToast(activity, subjectList.getMessage());
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<SubjectListEntity> response) {
                // After the base error handling, the placeholder shows only when the list has no
                // rows yet.
                super.onError(response);
                if (adapter.getData().size() <= 0) {
                    placeholderView.setVisibility(View.VISIBLE);
                }
                adapter.loadMoreFail();
            }

            @Override
            public SubjectListEntity convertResponse(Response response) throws Throwable {
                // Parses the raw body text into a fresh SubjectListEntity, which onSuccess then
                // receives as response.body().
                SubjectListEntity entity = new SubjectListEntity();
                entity.parseResult(response.body().string());
                return entity;
            }
        });
    }

    /**
     * Must be set above zero before loadSubjects sends anything.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    private void loadSubjects(int page, boolean refresh) {
        // An id of 0 or less returns before loading is set, so neither a request nor a spinner
        // starts.
        if (userId <= 0) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // Page 1 shows the spinner only when refresh is true; later pages leave it as it is.
        if (page <= 1) {
            refreshLayout.setRefreshing(refresh);
        }
        // Hides the placeholder before each request; onError shows it again if the list is still
        // empty.
        placeholderView.setVisibility(View.INVISIBLE);
        loadAlbums(page);
    }
}
