/*
 * Shows a home tab that fetches a paged list of UI sections from a POST endpoint and lists them in
 * a RecyclerView with pull-to-refresh and load-more, plus buttons for downloads, search, QR
 * scanning and the user profile. The first page loads lazily: onCreate sets pendingRefresh, and
 * whichever of onViewCreated or setUserVisibleHint first sees a created view while the fragment is
 * visible calls loadData(1) and clears the flag. Between onResume and onPause a WeakHandler polls
 * the active download count once a second. Scanning asks for the camera permission through
 * PermissionRequester, which answers through requestPermissionsSuccess or requestPermissionsFail.
 */
package com.norvinor.website.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.HomeUiEntity;
import com.norvinor.website.data.entity.MyViewEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.activity.DownloadActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.activity.MipcaActivityCapture;
import com.norvinor.website.ui.activity.NewHomeActivity;
import com.norvinor.website.ui.activity.NewSearchActivity;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.adapter.HomeUiAdapter;
import com.norvinor.website.ui.permission.PermissionRequester;
import com.norvinor.website.ui.permission.PermissionCallback;
import com.norvinor.website.ui.widget.CustomView.RoundRelativeLayout;
import com.norvinor.website.ui.widget.CustomView.VPSwipeRefreshLayout;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.theme.ThemeListener;
import com.norvinor.website.util.theme.ThemeManager;
import com.alibaba.fastjson.JSON;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

public class WorthPlayingFragment extends Fragment implements MessageCallback, PermissionCallback, ThemeListener {

    /**
     * The first view this instance was given; setUserVisibleHint ignores visibility changes while
     * it is null.
     */
    private View rootView;
    /**
     * True until the first page-1 request has been sent for this instance; resetState sets it
     * again.
     */
    private boolean pendingRefresh;

    private VPSwipeRefreshLayout refreshLayout;
    private HomeUiAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Page number last reported by the server, not the one requested; load-more asks for this plus
     * one.
     */
    private int pageIndex;
    public NewHomeActivity activity;
    /**
     * Cleared when a successful page holds no items, after which load-more ends instead of
     * requesting.
     */
    private boolean hasMore = true;
    private View emptyView;

    public PermissionRequester permissionHelper;//相机权限
    private WeakHandler<MessageCallback> handler;
    private TextView countView;


    /**
     * 重置数据
     */
    private void resetState() {
        pendingRefresh = true;
        rootView = null;
    }

    /**
     * Runs on every onViewCreated, so listeners, the adapter and the handler are rebuilt for each
     * new view even when rootView is already set.
     */
    private void initViews(View view) {
        adjustStatusBarHeight(view);
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries from page 1, and also fetches the user info if the activity has none
                // yet.
                loadData(1);
                if (activity.userEntity == null) {
                    activity.requestUserInfo();
                }
            }
        });
        countView = view.findViewById(R.id.tv_count);

        ImageButton downloadBtn = view.findViewById(R.id.btn_download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //下载管理
                Intent intent = new Intent(activity, DownloadActivity.class);
                startActivity(intent);
            }
        });
        RoundRelativeLayout searchView = view.findViewById(R.id.search_bar);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //全站搜索
                Intent intent = new Intent(activity, NewSearchActivity.class);
                activity.startActivity(intent);
            }
        });
        ImageView scanView = view.findViewById(R.id.item_scan_btn);
        scanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {//拍照权限
                if (permissionHelper == null) {
                    permissionHelper = new PermissionRequester(activity, WorthPlayingFragment.this);
                }
                // Request code 0 is the value requestPermissionsSuccess compares against to start
                // the scanner.
                permissionHelper.requestPermissions(getPermissionsRequestCode());
            }
        });

        RelativeLayout userInfoLayout = view.findViewById(R.id.btn_userInfo);
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored user identifier the login screen opens; the result goes to the
                // activity under request code 1, not to this fragment.
                if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    //进入登录
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("extra_newlogin", 1);
                    activity.startActivityForResult(intent, 1);
                }else {
                    // When logged in but userEntity has not arrived yet, the tap does nothing;
                    // otherwise the id string is parsed as a long.
                    if (activity.userEntity != null) {
                        UserInfoActivity.startActivity(activity, Long.parseLong(activity.userEntity.getmUserId()));
                    }
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(view.getResources().getColor(R.color.theme_color_dark));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        // Registered here on every view creation and unregistered only in onDestroy.
        ThemeManager.getInstance().register(this);
        refreshLayout.setOnRefreshListener(() -> {
            loadData(1);
            if (activity.userEntity == null) {
                activity.requestUserInfo();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        // Starts with no data; items arrive through loadData's setNewData or addData.
        adapter = new HomeUiAdapter(activity, null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(() -> {
            // hasMore reflects only the last successful page, so a failed page leaves it unchanged
            // and the next scroll retries.
            if (hasMore) {
                loadData(pageIndex + 1);
            } else {
                adapter.loadMoreEnd();
            }
        }, recyclerView);
        handler = new WeakHandler<>(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 1 is handled: it refreshes the download badge and reschedules itself.
        switch (msg.what) {
            case 1:
                int count = DownloadManager2.countActive();
                // For example 3 active downloads show "3"; 0 hides the badge with INVISIBLE, so it
                // keeps its layout space.
                countView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                countView.setText("" + count);
                // Dropping any queued copy before posting keeps a single one-second polling chain
                // even if onResume posted another.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = (NewHomeActivity) getActivity();
        return inflater.inflate(R.layout.fragment_worth_playing, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes initViews has run, since the handler is created there.
        handler.removeMessages(1);
        resetState();
        ThemeManager.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops the polling chain; onResume starts it again after a one-second delay.
            handler.removeMessages(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On the first view the load may start here, but refreshLayout is still null because
        // initViews runs afterwards, so the spinner is not turned on.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint() && pendingRefresh) {
                loadData(1);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                pendingRefresh = false;
            }
        }
        initViews(view);
    }

    /**
     * 启动扫描
     */
    @Override
    public void requestPermissionsSuccess(int requestCode) {
        // The scanner opens through the activity with request code 10, so the scan result is
        // delivered to the activity.
        if (requestCode == getPermissionsRequestCode()) {
            Intent intent = new Intent();
            intent.setClass(activity, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 10);
        }
    }

    /**
     * 权限失败，弹出设置引导修改权限信息
     */
    @Override
    public void requestPermissionsFail(final int requestCode) {
        UiHelper.showDialogWithFlags(activity,
                "权限提醒",
                "星河盒子需要相机权限，请点击允许好让盒子继续为您服务",
                "允许",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Below API 23 the allow button does nothing. On 23 and above it asks
                        // again if the system still allows a rationale, otherwise it opens this
                        // app's details page in system settings.
                        if (Build.VERSION.SDK_INT >= 23) {
                            // getPermissions()[0] is the camera permission, the only entry.
                            if (permissionHelper != null && activity.shouldShowRequestPermissionRationale(getPermissions()[0])) {
                                permissionHelper.requestPermissions(requestCode);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivity(intent);
                            }
                        }
                    }
                },
                "取消", null, true, true);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{android.Manifest.permission.CAMERA};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 0;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }

        // Covers the case where the view existed before the fragment became visible; the view must
        // exist, since refreshLayout is used directly.
        if (pendingRefresh && isVisibleToUser) {
            loadData(1);
            refreshLayout.setRefreshing(true);
            pendingRefresh = false;
        }
    }

    /**
     * Sets the height of the view_bar placeholder to the system status bar height so content
     * starts below it; layouts without that view are left alone.
     */
    protected void adjustStatusBarHeight(View rootView) {
        RelativeLayout view = rootView.findViewById(R.id.view_bar);
        if (view == null) return;
        // If the system dimension is not found the height stays -1, the value of MATCH_PARENT.
        int statusBarHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = statusBarHeight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Only the spinner background follows the skin color; the spinner arrow color is set once in
     * initViews.
     */
    @Override
    public void onThemeChanged(int themeId) {
        if (refreshLayout != null) {
            refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        }
    }


    /**
     * Posts the requested page number; convertResponse turns the raw body into a HomeUiEntity with
     * fastjson before onSuccess runs.
     */
    private void loadData(final int aPageIndex) {
        Request request = RequestFactory.postRequest("https://service.example/v99/Find.aspx", activity);
        request.params("Page", aPageIndex);
        ((PostRequest) request).execute(new ToastCallback<HomeUiEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<HomeUiEntity> response) {
                HomeUiEntity entity = response.body();
                // A null body returns without telling the adapter, so a pending load-more stays in
                // progress.
                if (entity == null) return;
                if (entity.getCode() == 0) {
                    // The stored page index comes from the server, so load-more continues from
                    // whatever page the server says it sent.
                    pageIndex = entity.getPageIndex();
                    List<MyViewEntity> myViewEntities = entity.getUI();
                    // Orders sections by ascending sort value, for example 3, 1, 2 becomes 1, 2,
                    // 3; Collections.sort is stable, so sections with equal sort values keep their
                    // server order.
                    Collections.sort(myViewEntities, new Comparator<MyViewEntity>() {
                        @Override
                        public int compare(MyViewEntity entity1, MyViewEntity entity2) {
                            if (entity1.getSort() > entity2.getSort()) {
                                return 1;
                            } else if (entity1.getSort() == entity2.getSort()) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                    // Page 1 replaces the list, as on refresh or retry; any later page is appended
                    // and closes the load-more state.
                    if (entity.getPageIndex() == 1) {
                        adapter.setNewData(myViewEntities);
                    } else {
                        adapter.addData(myViewEntities);
                        adapter.loadMoreComplete();
                    }
                    hasMore = myViewEntities.size() > 0;
                } else {
                    // A non-zero code marks load-more as failed so the footer can offer a retry.
                    if (adapter != null)
                        adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or error, so the spinner always stops and the empty view
                // appears whenever the adapter holds no items.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(adapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<HomeUiEntity> response) {
                super.onError(response);
                if (adapter != null)
                    adapter.loadMoreFail();
            }

            @Override
            public void onStart(Request<HomeUiEntity, ? extends Request> request) {
                super.onStart(request);
                // Hides the empty view while a request is in flight; onFinish decides whether to
                // show it again.
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public HomeUiEntity convertResponse(Response response) throws Throwable {
                return JSON.parseObject(response.body().string(), HomeUiEntity.class);
            }
        });
    }
}
