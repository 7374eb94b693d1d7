/*
 * Shows a paged list of a user's follow relations: either the users they follow or the users
 * following them, chosen by the followType extra. handleIntent reads the extras, sets up labels,
 * the refresh layout, the retry view and the adapter, then loads page 1; it runs again on every
 * new intent. loadFollowList posts a page request whose callback either replaces the list for page
 * 1 or appends to it, tracking pageIndex and noMoreData for load-more. loadGeneration ties each
 * callback to the intent that started it, so replies from an earlier intent are ignored.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.UserListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.UserListAdapter;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.broadcast.BroadcastListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

public class UserFollowActivity extends BaseActivity implements MessageCallback, BroadcastListener {

    public static final String EXTRA_USERID = "extra_userid";
    public static final String EXTRA_USERSEX = "extra_usersex";
    public static final String EXTRA_FOLLOWTYPE = "extra_followtype";

    private UserListAdapter adapter;
    private RecyclerView recyclerView;

    private long userId = 0;
    /**
     * 0 lists the users userId follows (sent as myUserId); any other value lists the users
     * following them (sent as toUserId).
     */
    private int followType = 0;
    /**
     * Last page index reported by the server; load-more asks for the one after it.
     */
    private int pageIndex = 1;
    private boolean loading;
    /**
     * Set when a page returns fewer users than the page size; load-more then ends instead of
     * requesting.
     */
    private boolean noMoreData;
    /**
     * Bumped on each handleIntent; callbacks compare their captured value and do nothing once it
     * has changed.
     */
    private int loadGeneration;
    private View retryView;
    /**
     * 0 selects the male wording in the title and empty text, any other value the female wording.
     */
    private int userSex = 0;
    private SwipeRefreshLayout refreshLayout;
    private EmptyView emptyView;

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads page 1 and keeps the spinner on (isResent true).
            loadFollowList(1, true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userfollow);

        registerBroadcastReceiver();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        initSplash();

        userId = intent.getLongExtra(EXTRA_USERID, 0);
        userSex = intent.getIntExtra(EXTRA_USERSEX, 0);
        followType = intent.getIntExtra(EXTRA_FOLLOWTYPE, 0);
        // An invalid id shows a toast and finishes, but setup below still runs; loadFollowList
        // then returns at its own id check.
        if (userId <= 0) {
            UiHelper.showToast(this, "请选择一个用户查看");
            finish();
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(currentActivity.getResources().getColor(R.color.colorOrange));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());

        ColorPressChangeTextView btnBack = findViewById(R.id.btn_back);
        emptyView = findViewById(R.id.emptyView);
        // E.g. followType 0 with userSex 1 titles the screen as the users she follows; a non-zero
        // followType switches to the users following him or her.
        if (followType == 0) {
            if (userSex == 0) {
                btnBack.setText("他关注的人");
                emptyView.setText("他还没有关注用户哦");
            } else {
                btnBack.setText("她关注的人");
                emptyView.setText("她还没有关注用户哦");
            }
        } else {
            if (userSex == 0) {
                btnBack.setText("关注他的人");
                emptyView.setText("还没有人关注他哦");
            } else {
                btnBack.setText("关注她的人");
                emptyView.setText("还没有人关注她哦");
            }
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retryView = findViewById(R.id.retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1 without the refresh spinner.
                loadFollowList(1, false);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));

        refreshLayout.setOnRefreshListener(refreshListener);
        // Invalidating the old generation and clearing loading lets this intent's load start even
        // while a request for the previous user is still in flight.
        loadGeneration++;
        loading = false;
        // A new adapter per intent drops the previous user's rows.
        adapter = new UserListAdapter(null);
        adapter.setClickMode(followType);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (noMoreData) {
                    adapter.loadMoreEnd(true);
                } else {
                    // Requests the next page; pageIndex only takes the server's page index on
                    // success.
                    loadFollowList(pageIndex + 1, false);
                }
            }
        }, recyclerView);

        // The overlay is switched on here and off in onFinish of the first load.
        HiddenSplash(true);
        loadFollowList(1, false);
    }



    private void loadFollowList(final int page, final boolean isResent) {
        if (this.userId <= 0) {
            return;
        }
        // Only one request at a time; it is set in onStart and cleared in onFinish or by a new
        // intent, so a load-more or refresh during a load is dropped.
        if (loading) {
            return;
        }
        // Only page-1 loads touch the spinner: refresh shows it, while the initial load and retry
        // hide it.
        if (page <= 1) {
            refreshLayout.setRefreshing(isResent);
        }
        // Captured so this request's callbacks can tell whether a newer intent replaced it.
        final int generation = loadGeneration;
        PostRequest<UserListEntity> request = RequestFactory.<UserListEntity>postRequest("https://api.example/v99/User/FollowList.aspx", currentActivity);
        request.params("Page", page);
        if (followType == 0) {
            request.params("myUserId", userId);
        } else {
            request.params("toUserId", userId);
        }
        request.execute(new ToastCallback<UserListEntity>(currentActivity) {
            @Override
            public void onSuccess(Response<UserListEntity> responseWrapper) {
                if (generation != loadGeneration) {
                    return;
                }
                UserListEntity response = responseWrapper.body();
                // Code 0 means success; any other code shows the server's message and marks
                // load-more as failed.
                if (response.getCode() == 0) {
                    // E.g. a page size of 20 with 12 users returned sets noMoreData, so the next
                    // scroll to the end calls loadMoreEnd instead of requesting.
                    noMoreData = response.getUsers().size() < response.getPageSize();
                    pageIndex = response.getPageIndex();
                    // A first page replaces the data and shows the empty view when it has no
                    // users; later pages are appended.
                    if (response.getPageIndex() <= 1) {
                        if (response.getUsers().size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        adapter.setNewData(response.getUsers());
                    } else {
                        adapter.addData(response.getUsers());
                        adapter.loadMoreComplete();
                    }
                } else {
                    UiHelper.showToast(currentActivity, response.getMessage());
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the spinner, the loading guard and the
                // splash overlay are always released for the current user's request.
                if (generation != loadGeneration) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                loading = false;
                HiddenSplash(false);
            }

            @Override
            public void onError(final Response<UserListEntity> responseWrapper) {
                super.onError(responseWrapper);
                if (generation != loadGeneration) {
                    return;
                }
                // The retry view appears only when nothing is listed yet; with rows already shown
                // only the load-more footer reports the failure.
                if (adapter.getData().size() <= 0) {
                    retryView.setVisibility(View.VISIBLE);
                }
                adapter.loadMoreFail();
            }

            @Override
            public void onStart(Request<UserListEntity, ? extends Request> request) {
                // Marks the request in progress and hides a retry view left from an earlier
                // failure.
                loading = true;
                retryView.setVisibility(View.GONE);
            }

            @Override
            public UserListEntity convertResponse(okhttp3.Response response) throws Throwable {
                UserListEntity listEntity = new UserListEntity();
                listEntity.parseResult(response.body().string());
                return listEntity;
            }
        });
    }
}
