/*
 * Shows article search results for a keyword in a pull-to-refresh list that loads further pages as
 * the user scrolls. loadData posts the keyword and page number, convertResponse parses the JSON
 * reply, and onSuccess either replaces the list for page 1 or appends later pages through
 * showData. The fields keyword, pageIndex, isEnd and isLoading are shared by the refresh listener,
 * the load-more listener and the request callbacks. isLoading lets one request run at a time, and
 * isEnd stops paging once a page comes back empty. The views exist only after onViewCreated has
 * run initViews.
 */
package com.norvinor.website.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.norvinor.website.data.entity.ArticleEntity;
import com.norvinor.website.data.entity.ArticleListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.ArticleDetailActivity;
import com.norvinor.website.ui.adapter.SearchResultUiArticleListAdapter;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.vallavan.lib.minigame.R;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.List;

/**
 * @描述: 资讯
 */
@SuppressLint("ValidFragment")
public class SearchResultArticleFragment extends Fragment {
    /**
     * Taken from the host on the first onCreateView and then kept; used as the context for the
     * layout manager, detail intents and requests.
     */
    private BaseActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchResultUiArticleListAdapter adapter;
    private EmptyView emptyView;
    private String keyword = "";

    /**
     * Page number reported by the last successful reply, 0 before any; load-more asks for the page
     * after it.
     */
    private int pageIndex = 0;

    /**
     * Set when a page returns no items and cleared by a new keyword or a pull-to-refresh; while
     * set, load-more only tells the adapter the list has ended.
     */
    private boolean isEnd = false;
    /**
     * True from the start of loadData until onFinish, so calls that arrive meanwhile are dropped
     * rather than queued.
     */
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return inflater.inflate(R.layout.item_search_result_p2rlv_r, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        // The spinner background follows the skin color stored in preferences.
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is off so the list does not pass its scroll on to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new SearchResultUiArticleListAdapter(null);
        adapter.setHideFirstItem(true);
        adapter.bindToRecyclerView(recyclerView);
        // The row position indexes the adapter's data directly; a null entry is ignored, otherwise
        // its article id is sent as the "id" extra.
        adapter.setOnItemClickListener((adapter, view12, position) -> {
            ArticleEntity entity = (ArticleEntity) adapter.getData().get(position);
            if (entity == null) {
                return;
            }
            Intent intent = new Intent(activity, ArticleDetailActivity.class);
            intent.putExtra("id", entity.getArticleId());
            activity.startActivity(intent);
        });

        // Asks for pageIndex plus one, so after page 3 has arrived the next request is for page 4.
        adapter.setOnLoadMoreListener(() -> {
            if (!isEnd) {
                loadData(pageIndex + 1, keyword, false);
            } else {
                adapter.loadMoreEnd(true);
            }
        }, recyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setText("没有找到该文章");
    }

    /**
     * Reloads page 1 for the stored keyword with force off, so it runs even though the keyword is
     * unchanged, then clears isEnd so paging can resume.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener =
            () -> {
                loadData(1, keyword, false);
                isEnd = false;
            };

    /**
     * @param pageNumber 第一页为1
     * @param key        搜索关键字
     * @param force      为true时关键字未变则不加载
     */
    public void loadData(int pageNumber, String key, boolean force) {
        // With force on, a repeat of the stored keyword is ignored, so two calls with "abc" load
        // once; with force off the same keyword loads again.
        if (force && key.equals(this.keyword))
            return;
        // The keyword is stored before the empty check, so an empty key clears it, and later
        // refreshes and load-mores then do nothing.
        if (!key.equals(this.keyword)) isEnd = false;
        this.keyword = key;
        if (key.isEmpty()) return;
        if (isLoading) return;

        isLoading = true;
        // Only the first page shows the swipe spinner; later pages rely on the adapter's load-more
        // footer.
        if (pageNumber == 1 && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // IndexType is fixed to "5" here, while the emulator search sends "2" to the same
        // endpoint.
        PostRequest<ArticleListEntity> request =
                RequestFactory.<ArticleListEntity>postRequest("https://search.portal.example/Search_Market.aspx", activity)
                        .params("Act", "Page")
                        .params("Page", pageNumber)
                        //isLogin   1登陆 0未登陆
                        .params("isLogin", AppPreferences.getUserIdentifier().isEmpty() ? "0" : "1")
                        .params("Key", key)
                        .params("IndexType", "5");
        request.execute(
                new ToastCallback<ArticleListEntity>(activity) {

                    @Override
                    public void onSuccess(Response<ArticleListEntity> responseWrapper) {
                        ArticleListEntity entity = responseWrapper.body();
                        // A null body leaves the list untouched; onFinish still clears isLoading.
                        if (entity == null) return;
                        if (entity.getCode() != 0) {
                            // pageIndex has not yet been updated from this reply, so this tests
                            // the page of the previous success.
                            if (pageIndex == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            if (adapter != null)
                                adapter.loadMoreFail();
                            return;
                        }
                        // The page number comes from the reply rather than from pageNumber, and it
                        // drives the next load-more.
                        pageIndex = entity.getPageIndex();
                        List<ArticleEntity> list = entity.getData();
                        // An empty page 1 clears the list and shows the empty view; an empty page
                        // of any number ends paging.
                        if (list.isEmpty()) {
                            if (pageIndex == 1) {
                                adapter.setNewData(null);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            isEnd = true;
                            adapter.loadMoreEnd(true);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            showData(list, entity.getPageIndex() == 1);
                        }
                    }

                    @Override
                    public void onStart(Request<ArticleListEntity, ? extends Request> request) {
                        isLoading = true;
                    }

                    @Override
                    public void onFinish() {
                        // Called after both success and error, so this is where the loading guard
                        // and the spinner are released.
                        isLoading = false;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Response<ArticleListEntity> response) {
                        super.onError(response);
                        // Marks the pending load-more as failed instead of leaving it waiting.
                        adapter.loadMoreFail();

                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public ArticleListEntity convertResponse(okhttp3.Response response) throws Throwable {
                        // Reads the raw body as a string and maps it with fastjson onto
                        // ArticleListEntity, which onSuccess then reads as the response body.
                        return JSON.parseObject(response.body().string(), ArticleListEntity.class);
                    }
                });
    }

    /**
     * A first page replaces the data and scrolls to the top; any other page is appended. Either
     * way, loadMoreComplete re-arms the load-more trigger.
     */
    private void showData(List<ArticleEntity> list, boolean isSwipe) {
        if (isSwipe) {
            adapter.setNewData(list);
            recyclerView.smoothScrollToPosition(0);
        } else {
            adapter.addData(list);
        }
        adapter.loadMoreComplete();
    }
}
