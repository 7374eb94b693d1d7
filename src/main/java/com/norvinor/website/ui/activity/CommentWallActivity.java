/*
 * Paged message wall shown in a two-column staggered grid. loadPage posts a page number, and its
 * callback replaces the list for page 1 or appends later pages, records the page the server
 * returned and whether it was the last. Scrolling to the end requests the next page until the last
 * page arrives. An isLoading flag blocks overlapping requests, and the view shown after an error
 * reloads page 1 when tapped.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.CommentWallListEntity;
import com.norvinor.website.ui.OnRecycleViewScrollListener;
import com.norvinor.website.ui.adapter.CommentWallAdapter;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

/**
 * 留言墙
 */

public class CommentWallActivity extends BaseActivity
{
    private RecyclerView wallRecycler;
    private CommentWallAdapter wallAdapter;
    private View loadingView;
    private TextView emptyView;
    /**
     * Set in loadPage and cleared in onFinish, so repeated scroll callbacks cannot start a second
     * request.
     */
    private boolean isLoading = false;
    /**
     * True once a page returns fewer items than the server's page size, e.g. 7 of 10; onLoadMore
     * then stops asking.
     */
    private boolean isLastPage;
    /**
     * Holds the page index reported by the server rather than the one requested; it stays 0 until
     * the first successful load.
     */
    private int currentPage = 0;


    private void initView()
    {
        TextView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Acts as a retry control: it is shown on error, and a tap reloads page 1, which clears
        // the list.
        loadingView = currentActivity.findViewById(R.id.pb_loading_more);
        loadingView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadPage(1);
            }
        });
        wallAdapter = new CommentWallAdapter(currentActivity);
        wallRecycler = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        wallRecycler.setLayoutManager(staggeredGridLayoutManager);
        wallRecycler.setAdapter(wallAdapter);
        wallRecycler.addOnScrollListener(new OnRecycleViewScrollListener()
        {
            @Override
            protected void onLoadMore()
            {
                // Requests currentPage + 1, e.g. page 3 after page 2 has loaded; loadPage drops
                // the call if a request is still running.
                if (!isLastPage)
                {
                    loadPage(currentPage + 1);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycleview_layout);
        registerBroadcastReceiver();
        // The splash is hidden in onFinish through HiddenSplash, whether the first load succeeds
        // or fails.
        initSplash();
        initView();
        loadPage(1);
    }


    private void loadPage(int page)
    {
        // A call made while a request is in flight is dropped, not queued.
        if (isLoading)
        {
            return;
        }
        isLoading = true;
        PostRequest postRequest = RequestFactory.postRequest("https://service.site.example/v99/Info/CommentWall.aspx", currentActivity);
        postRequest.params("Page", page);
        postRequest.execute(new ToastCallback<CommentWallListEntity>(currentActivity)
        {
            @Override
            public CommentWallListEntity convertResponse(Response response) throws Throwable
            {
                CommentWallListEntity result = new CommentWallListEntity();
                String temp = response.body().string();
                result.parseResult(temp);
                return result;
            }

            @Override
            public void onFinish()
            {
                // Cleared on success and on error, so later loads are not blocked.
                isLoading = false;
                HiddenSplash(false);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CommentWallListEntity> responseWrapper)
            {
                super.onError(responseWrapper);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart(Request<CommentWallListEntity, ? extends Request> request)
            {
                super.onStart(request);
                // Hides the retry view while a request is running.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CommentWallListEntity> responseWrapper)
            {
                CommentWallListEntity resultEntity = responseWrapper.body();
                if (resultEntity.getCode() == 0)
                {
                    int size = resultEntity.getCommentWalls().size();
                    // A page index of 1 or lower replaces the list instead of appending to it.
                    if (resultEntity.getPageIndex() <= 1 && wallAdapter != null)
                    {
                        wallAdapter.clearItems();
                    }
                    currentPage = resultEntity.getPageIndex();
                    // A short page marks the end: with a page size of 10, 10 items keep paging on
                    // and 9 items stop it.
                    isLastPage = size < resultEntity.getPageSize();
                    // An empty first page shows the empty view; an empty later page only ends
                    // paging.
                    if (size <= 0)
                    {
                        if (wallAdapter == null)
                        {
                            wallAdapter = new CommentWallAdapter(currentActivity);
                        }
                        if (resultEntity.getPageIndex() <= 1)
                        {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (resultEntity.getPageIndex() <= 1)
                        {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (wallAdapter == null)
                        {
                            wallAdapter = new CommentWallAdapter(currentActivity);
                        }
                        // Reattaches the adapter if the recycler has lost it, so the appended
                        // items can be displayed.
                        if (wallRecycler.getAdapter() == null)
                        {
                            wallRecycler.setAdapter(wallAdapter);
                        }
                        // Items are appended; page 1 was cleared above, so it starts a fresh list.
                        wallAdapter.addItems(resultEntity.getCommentWalls());
                        wallAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
