/*
 * Shows the users the current user follows in a RecyclerView, with pull-to-refresh and the
 * adapter's load-more callback. loadUserList is the single entry point. It does nothing without a
 * stored user identifier or while a request is running; otherwise it posts the identifier and a
 * page number. A page-1 reply replaces the adapter data and toggles the empty view, while later
 * pages are appended and complete the adapter's load-more state. pageIndex and noMoreData, updated
 * from each successful reply, decide what the next load-more request asks for.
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
import com.norvinor.website.data.entity.UserListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.UserListAdapter;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.lib.minigame.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public class MyNoticeUserListFragment extends Fragment {
    private BaseActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyFooterView;
    private EmptyView emptyView;
    private UserListAdapter adapter;
    /**
     * The last page index. Load-more requests the page after it, and a success overwrites it
     * with the page the server reports.
     */
    private int pageIndex = 1;//页索引
    private boolean noMoreData;//没有更多数据
    /**
     * True from a request's onStart to its onFinish. During that time, loadUserList calls return
     * without doing anything.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is filled only when still null, so a reference set earlier is kept.
        if (activity == null) {
            this.activity = (BaseActivity) getActivity();
        }
        return inflater.inflate(R.layout.item_p2rlv_r, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page without a spinner.
        this.loadUserList(1, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The shared layout shows the other lists' refresh layout; this list takes its place.
        view.findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
        this.refreshLayout.setVisibility(View.VISIBLE);
        this.refreshLayout.setColorSchemeColors(this.activity.getResources().getColor(R.color.refresh_arrow_color));
        this.refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        // This retry layout is shown only when a request fails with an empty list. Tapping it
        // reloads page 1 with the spinner.
        this.emptyFooterView = view.findViewById(R.id.layout_retry);
        this.emptyFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNoticeUserListFragment.this.loadUserList(1, true);
            }
        });

        //recyclerView
        this.recyclerView = view.findViewById(R.id.list_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        //emptyView部分
        this.emptyView = view.findViewById(R.id.emptyView);
        this.emptyView.setText("还没有关注用户哦，快去关注吧");
        //下拉刷新部分
        this.refreshLayout.setOnRefreshListener(this.refreshListener);
        //UserListAdapter
        this.adapter = new UserListAdapter(null);
        this.adapter.bindToRecyclerView(this.recyclerView);
        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Once a short page has been seen, the adapter is told the data has ended instead
                // of firing another request.
                if (noMoreData) {
                    adapter.loadMoreEnd(true);
                } else {
                    // Asks for the page after the last one the server reported. For example, after
                    // page 2 arrives, the next request is for page 3.
                    loadUserList(pageIndex + 1, false);
                }
            }
        }, this.recyclerView);
    }

    /**
     * 下拉刷新侦听器
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            MyNoticeUserListFragment.this.loadUserList(1, true);
        }
    };

    /**
     * 加载用户列表
     */
    private void loadUserList(final int page, final boolean showProgress) {
        String userId = AppPreferences.getUserIdentifier();
        // Without a user identifier, nothing is requested and no view changes, so a spinner turned
        // on by the refresh gesture is not reset here.
        if (StringUtils.isEmpty(userId)) return;

        if (this.loading) return;
        if (page <= 1) {
            // The spinner is set only for first-page loads, and passing false hides one already
            // showing. Load-more pages rely on the adapter's own footer instead.
            this.refreshLayout.setRefreshing(showProgress);
        }
        PostRequest<UserListEntity> request = RequestFactory.postRequest("https://service.appstore.example/v99/User/FollowList.aspx", this.activity);
        request.params("UserId", userId);
        request.params("Page", page);
        request.execute(new ToastCallback<UserListEntity>(this.activity) {
            @Override
            public void onStart(Request<UserListEntity, ? extends Request> request) {
                MyNoticeUserListFragment.this.loading = true;
                MyNoticeUserListFragment.this.emptyView.setVisibility(View.INVISIBLE);
                MyNoticeUserListFragment.this.emptyFooterView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<UserListEntity> response) {
                UserListEntity result = response.body();
                if (result.getCode() == 0) {
                    MyNoticeUserListFragment.this.pageIndex = result.getPageIndex();
                    // A reply shorter than its page size marks the end. For example, 7 users on a
                    // page size of 20 sets noMoreData, so the next load-more call ends loading.
                    MyNoticeUserListFragment.this.noMoreData = result.getUsers().size() < result.getPageSize();
                    if (result.getPageIndex() <= 1) {
                        if (result.getUsers().size() > 0) {
                            MyNoticeUserListFragment.this.emptyView.setVisibility(View.GONE);
                        } else {
                            MyNoticeUserListFragment.this.emptyView.setVisibility(View.VISIBLE);
                        }
                        // A first-page reply replaces all rows, so a refresh drops previously
                        // appended pages.
                        MyNoticeUserListFragment.this.adapter.setNewData(result.getUsers());
                    } else {
                        MyNoticeUserListFragment.this.adapter.addData(result.getUsers());
                        // Appended pages must end the adapter's load-more state, or it keeps
                        // showing as loading.
                        MyNoticeUserListFragment.this.adapter.loadMoreComplete();
                    }
                } else {
                    UiHelper.showToast(MyNoticeUserListFragment.this.activity, result.getMessage());
                    // A server error also marks load-more as failed, on the first page as well as
                    // later ones.
                    MyNoticeUserListFragment.this.adapter.loadMoreFail();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<UserListEntity> response) {
                super.onError(response);
                MyNoticeUserListFragment.this.adapter.loadMoreFail();
                // The retry view appears only when the list has no rows, so a failed later page
                // keeps the rows already shown.
                if (MyNoticeUserListFragment.this.adapter.getData().size() <= 0) {
                    MyNoticeUserListFragment.this.emptyFooterView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                MyNoticeUserListFragment.this.loading = false;
                // Runs after both success and error, so the guard and the spinner are always
                // reset.
                MyNoticeUserListFragment.this.refreshLayout.setRefreshing(false);
            }

            @Override
            public UserListEntity convertResponse(Response response) throws Throwable {
                // Builds a fresh entity from the raw body text, and onSuccess receives that entity
                // as response.body().
                UserListEntity result = new UserListEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }
}
