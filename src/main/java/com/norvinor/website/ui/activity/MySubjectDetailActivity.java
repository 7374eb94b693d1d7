/*
 * Shows one of the user's own subjects (a list of apps) in one of two modes. In online mode it is
 * fetched page by page from the server by albumId. In local mode it is read from the JSON list
 * saved in AppPreferences and matched by localId. onCreate reads the intent extras, picks one list
 * adapter by style, attaches a single shared header view, then calls loadAlbumDetail or
 * showLocalSubject; onRestart repeats that call. Removing an app or changing its recommendation
 * text goes through editAlbumApp when online, or re-saves the whole local list when local. The
 * action dialog built in clickListener leads to edit, delete, submit-for-audit and uploadAlbum,
 * and finishing paths report localUpLoad back through setResult.
 */
package com.norvinor.website.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.AppSynopsisypeEntity;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.adapter.BigPictureAppListAdapter;
import com.norvinor.website.ui.adapter.MySubjectDetailAdapter;
import com.norvinor.website.ui.widget.ActionPopupWindow;
import com.norvinor.website.ui.widget.DividerLine;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Description： 我的专题详情activity
 */
public class MySubjectDetailActivity extends BaseActivity {
    /**
     * Intent extra keys: MYSUBJECT_ALBUMID carries the server id as a long, MYSUBJECT_LOCALID the
     * saved subject's int id, and MYSUBJECT_STYLE the int that selects the list layout; the last
     * two are also passed on to SearchSubjectActivity.
     */
    public static final String MYSUBJECT_ALBUMID = "mysubject_albumid";
    public static final String MYSUBJECT_LOCALID = "mysubject_localid";
    public static final String MYSUBJECT_STYLE = "mysubject_style";


    public static final String MYSUBJECT_OBJ = "mysubject_obj";

    /**
     * onCreate creates exactly one of these two adapters depending on style, and the other stays
     * null, which is why later code null-checks both before calling into them.
     */
    private MySubjectDetailAdapter appAdapter;
    private BigPictureAppListAdapter bigPictureAdapter;


    private TextView titleView, statusView, contentView;
    private TextView countView, explainView, hitsView, followView;

    private ImageView coverView;
    private TextView coverHint;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout infoLayout;


    /**
     * Becomes true only when albumId > 0 and localId <= 0. Every other combination, including both
     * ids set or both missing, leaves local mode.
     */
    private boolean isOnline = false;

    /**
     * Read from the intent in onCreate with a default of 0, so a missing extra never passes the ">
     * 0" mode tests.
     */
    private long albumId = 0;
    private int localId = 0;
    private int style = 0;

    /**
     * Set in the request's onStart and cleared in onFinish, so pull-to-refresh, load-more and
     * onRestart cannot start overlapping album requests.
     */
    private boolean requesting;
    private LayoutInflater inflater;


    /**
     * Holds the most recently built action dialog; its item handlers cancel it, and onDestroy
     * cancels it if it is still showing.
     */
    private AlertDialog actionDialog;

    /**
     * The last successful server page, replaced on each success. Its pageIndex, pageSize and
     * hasGetAll steer the next load-more, and it stays null until the first success, so the action
     * menu returns early while it is null.
     */
    private AppListEntity albumDetail;
    /**
     * Points at the element of localSubjects whose localId matches. It is the same object held in
     * that list, so serializing localSubjects also writes any change made through it.
     */
    private SubjectEntity currentSubject;

    private List<SubjectEntity> localSubjects;


    /**
     * Set to true only after uploadAlbum succeeds; finishing paths that call setResult put this
     * flag in the result intent under "localUpLoad".
     */
    private boolean localUpLoad = false;


    /**
     * 外部设置游戏数
     */

    public void SetCountValue(String value) {
        countView.setText(value);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysubject_detail_layout);
        registerBroadcastReceiver();
        initSplash();


        // Kept in a field because the action dialog layout is inflated with it later, not only the
        // header here.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both id extras default to 0, so a screen opened without either id fails both mode checks
        // below and runs in local mode.
        albumId = getIntent().getLongExtra(MYSUBJECT_ALBUMID, 0);
        localId = getIntent().getIntExtra(MYSUBJECT_LOCALID, 0);
        style = getIntent().getIntExtra(MYSUBJECT_STYLE, 0);


        LinearLayout btn_share = this.findViewById(R.id.share_editor);


        titleView = this.findViewById(R.id.tv_title);

        // The header is inflated once and handed to whichever adapter is built below, so every
        // header view lookup here reads from this one view.
        View headerView = inflater.inflate(R.layout.item_mysubject_header, null);

        ImageView headerBack = headerView.findViewById(R.id.iv_photo);
        statusView = headerView.findViewById(R.id.tv_title);
        contentView = headerView.findViewById(R.id.tv_subject_content);

        explainView = headerView.findViewById(R.id.tv_subject_explain);


        countView = headerView.findViewById(R.id.tv_window);

        hitsView = headerView.findViewById(R.id.tv_hits);
        followView = headerView.findViewById(R.id.tv_follow);

        refreshLayout = this.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bg_red));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());

        infoLayout = headerView.findViewById(R.id.ll);

        // Local mode has no server pages, so pull-to-refresh is turned off.
        if (albumId <= 0 && localId > 0) {
            isOnline = false;
            refreshLayout.setEnabled(false);
        }
        if (albumId > 0 && localId <= 0) {
            isOnline = true;
            refreshLayout.setEnabled(true);
            // Pull-to-refresh always reloads from page 1, and the adapter replaces its data when
            // pageIndex <= 1.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()

            {
                @Override
                public void onRefresh() {
                    loadAlbumDetail(1);
                }
            });
        }
        RelativeLayout btn_album_set = headerView.findViewById(R.id.rl_share);


        // Tints the header icon with the current skin color, the same color used for the refresh
        // spinner background.
        headerBack.setColorFilter(AppPreferences.getSkinColorValue(), PorterDuff.Mode.SRC_IN);
        coverView = headerView.findViewById(R.id.iv);
        coverHint = headerView.findViewById(R.id.tv_hint);

        RecyclerView recyclerView = this.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));


        HiddenSplash(true);


        // Shared by both adapters: a row tap opens AppDetailXuanTingActivity with the tapped
        // AppEntity under "extra_app".
        BaseQuickAdapter.OnItemClickListener listener = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, int position) {
                AppEntity data = (AppEntity) adapter.getData().get(position);
                if (data == null) {
                    return;
                }
                Intent intent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", data);
                startActivity(intent);
            }
        };

        // When hasGetAll is set, the footer is closed. Otherwise a list shorter than one page
        // reloads page 1, and a full one asks for the next page: with pageSize 20 and pageIndex 1,
        // 20 shown rows request page 2, while 12 shown rows request page 1 again. Only one adapter
        // exists, so one branch fires per call.
        BaseQuickAdapter.RequestLoadMoreListener requestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (albumDetail.isHasGetAll()) {
                    if (bigPictureAdapter != null) {
                        bigPictureAdapter.loadMoreEnd();
                    }
                    if (appAdapter != null) {
                        appAdapter.loadMoreEnd();
                    }
                    return;
                }
                if (bigPictureAdapter != null) {
                    if (bigPictureAdapter.getData().size() < albumDetail.getPageSize()) {
                        loadAlbumDetail(1);
                    } else {
                        loadAlbumDetail(albumDetail.getPageIndex() + 1);
                    }
                }
                if (appAdapter != null) {
                    if (appAdapter.getData().size() < albumDetail.getPageSize()) {
                        loadAlbumDetail(1);
                    } else {
                        loadAlbumDetail(albumDetail.getPageIndex() + 1);
                    }
                }

            }
        };

        // Style 0 uses MySubjectDetailAdapter; any other style uses BigPictureAppListAdapter.
        if (style == 0) {
            appAdapter = new MySubjectDetailAdapter(currentActivity, null);
            appAdapter.addHeaderView(headerView);
            appAdapter.bindToRecyclerView(recyclerView);
            appAdapter.setOnItemClickListener(listener);
            if (isOnline) {
                // Load-more is attached only online; a local subject's app list is shown whole in
                // one setNewData call.
                appAdapter.setOnLoadMoreListener(requestLoadMoreListener, recyclerView);//加载更多
            }
            // In this layout tv_recommend opens the recommendation editor and btn_download asks to
            // remove the app from the subject.
            appAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                    AppEntity entity = (AppEntity) adapter.getData().get(position);
                    if (entity == null) {
                        return;
                    }
                    if (view.getId() == R.id.tv_recommend) {
                        showRecommendDialog(entity, adapter, position);
                    } else if (view.getId() == R.id.btn_download) {
                        confirmRemoveApp(adapter, position);
                    }

                }
            });
        } else {
            // Only the big-picture layout gets a divider decoration: 0.5 in size, inset 10,
            // colored from divider_line.
            DividerLine.Builder builder = new DividerLine.Builder(currentActivity);
            builder.setColorRes(R.color.divider_line);
            builder.setDividerSize(0.5f);
            builder.setInset(10);
            recyclerView.addItemDecoration(builder.build());

            // Item width is the screen width minus 15dp on each side; for example, a 1080px screen
            // at density 3 gives 1080 - 45 * 2 = 990px. style + 2 is passed on unchanged as the
            // third argument.
            bigPictureAdapter = new BigPictureAppListAdapter(null, DensityUtils.getActivityScreenWidth(currentActivity)
                    - DensityUtils.dpToPx(currentActivity, 15) * 2, style + 2);
            bigPictureAdapter.addHeaderView(headerView);
            bigPictureAdapter.bindToRecyclerView(recyclerView);

            // ll_del or btn_remove removes the app, tv_video_size opens PlayerActivity only when
            // the entity has a video value, and tv_recommend or text1 edits the recommendation.
            bigPictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    AppEntity entity = (AppEntity) adapter.getData().get(position);
                    if (view.getId() == R.id.ll_del || view.getId() == R.id.btn_remove) {
                        confirmRemoveApp(adapter, position);
                    } else if (view.getId() == R.id.tv_video_size) {
                        if (TextUtils.isEmpty(entity.getVideo())) {
                            return;
                        }
                        Intent intent = new Intent(currentActivity, PlayerActivity.class);
                        intent.putExtra("extra_app", entity);
                        startActivity(intent);
                    } else if (view.getId() == R.id.tv_recommend || view.getId() == R.id.text1) {
                        showRecommendDialog(entity, adapter, position);
                    }
                }
            });
            bigPictureAdapter.setOnItemClickListener(listener);

            if (isOnline) {
                bigPictureAdapter.setOnLoadMoreListener(requestLoadMoreListener, recyclerView);//加载更多
            }

        }

        // share_topic, the header's rl_share and share_editor all go to the same clickListener,
        // which switches on the view id.
        LinearLayout share_topic = this.findViewById(R.id.share_topic);
        share_topic.setOnClickListener(clickListener);

        btn_album_set.setOnClickListener(clickListener);

        btn_share.setOnClickListener(clickListener);


        // First load. onRestart repeats this same choice.
        if (isOnline) {
            loadAlbumDetail(1);
        } else {
            showLocalSubject();
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels a still-open action dialog before the activity is torn down, so its window does
        // not outlive the activity.
        if (actionDialog != null && (actionDialog != null && actionDialog.isShowing())) {
            actionDialog.cancel();
        }


        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reloads page 1 or re-reads the saved JSON whenever the activity comes back to the
        // foreground after being stopped, for example on return from the editor or search screens
        // it starts.
        if (isOnline) {
            loadAlbumDetail(1);
        } else {
            showLocalSubject();
        }
    }


    /**
     * Closes the screen when its local subject is missing, still reporting localUpLoad back.
     */
    private void closeAsMissing() {
        UiHelper.showToast(currentActivity, "专题不存在请重新添加");
        Intent intent = new Intent();
        intent.putExtra("localUpLoad", localUpLoad);
        // Still reports RESULT_OK with localUpLoad, so the caller gets the same result shape as
        // from the other finishing paths.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 加载本地保存的专题并显示
     */
    private void showLocalSubject() {
        // Local subjects have no hits or likes, so the stats row is hidden.
        HiddenSplash(false);
        infoLayout.setVisibility(View.GONE);

        // An empty saved string means no subjects exist at all, and the screen closes before
        // anything is parsed.
        String json = AppPreferences.getMySubject();
        if (!StringUtils.isEmpty(json)) {
            localSubjects = JSON.parseArray(json, SubjectEntity.class);
        } else {
            closeAsMissing();
            return;
        }
        // Local subjects have no audit status, so the status text is hidden.
        statusView.setVisibility(View.GONE);

        if (localSubjects != null && localSubjects.size() > 0) {
            // Linear search by localId; the first match wins and the loop stops there.
            for (SubjectEntity subject : localSubjects) {
                if (subject.getLocalId() == localId) {
                    currentSubject = subject;
                    // The cover is decoded only if the file still exists at the saved path, but
                    // the "add cover" hint is hidden whenever a path is set, even when the file is
                    // gone.
                    if (!StringUtils.isEmpty(subject.getIcon())) {
                        File file = new File(subject.getIcon());
                        if (file.exists()) {
                            Bitmap bm = BitmapFactory.decodeFile(subject.getIcon());
                            coverView.setImageBitmap(bm);
                        }
                        coverHint.setVisibility(View.GONE);
                    } else {
                        coverHint.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            if (currentSubject != null) {
                // The count is shown against a cap of 50: a subject with 3 saved apps shows
                // "当前游戏数:3/50", and a null or empty list shows 0/50.
                if (currentSubject.getLocalSubjectApps() == null || currentSubject.getLocalSubjectApps().size() <= 0) {
                    countView.setText("当前游戏数:0/50");
                } else {
                    countView.setText("当前游戏数:" + currentSubject.getLocalSubjectApps().size() + "/50");
                }
            }

        } else {
            countView.setText("0/50");
        }

        if (currentSubject == null) {
            closeAsMissing();
            return;
        }

        if (style == 0) {
            // currentSubject is set here; when no saved entry matches localId the screen closes
            // above.
            appAdapter.setNewData(currentSubject.getLocalSubjectApps());
        } else {
            bigPictureAdapter.setNewData(currentSubject.getLocalSubjectApps());
        }

        // Title and content come straight from the saved entity; the content field also feeds the
        // upload checks in clickListener.
        titleView.setText(currentSubject.getTitle());
        contentView.setText(currentSubject.getContent());
    }

    /**
     * The popup is anchored to refreshLayout and centered on the window. The tapped item's index
     * (0, 1 or 2) is passed to openSearch as the data source.
     */
    private void showAddGamePopup() {
        ActionPopupWindow.Builder builder = new ActionPopupWindow.Builder(refreshLayout);
        builder.setWidth(getResources().getDimensionPixelSize(R.dimen.web_action_popup_width));
        builder.setGravity(ActionPopupWindow.GravityType.CENTER_ALIGN_WINDOW);
        builder.setDimAmount(0.4f);
        builder.setTitle("选择添加游戏方式");
        builder.setTitleBackgroundColor(AppPreferences.getSkinColorValue());
        builder.setTitleColor(Color.WHITE);
        builder.setItemTextColor(ContextCompat.getColor(this, R.color.text_dark));
        builder.setItems(new String[]{"全部游戏", "我的关注", "历史浏览"});
        builder.setRadius(R.dimen.corner_5);
        builder.setItemSelectListener((popupWindow, position) -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            openSearch(position);
        });
        builder.showPopup();

    }

    /**
     * 获取专题详情
     *
     * @param page 页码
     */
    private void loadAlbumDetail(int page) {
        // A call made while a request is in flight is dropped, not queued, so the page number it
        // asked for is lost.
        if (requesting) {
            return;
        }
        // The request carries AlbumId, the Page number, Act "MyAlbum" and the current UserId.
        PostRequest request = RequestFactory.<AppListEntity>postRequest("https://service.portal.example/v99/Info/AlbumDetail.aspx", currentActivity);
        request.params("AlbumId", albumId);
        request.params("Page", page);

        request.params("Act", "MyAlbum");
        request.params("UserId", AppPreferences.getUserIdentifier());

        request.execute(new ToastCallback<AppListEntity>(currentActivity) {

            // The raw body string is parsed by the entity's own parseResult, not by a library
            // converter.
            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity result = new AppListEntity();
                result.parseResult(response.body().string());
                return result;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                AppListEntity result = response.body();
                if (result.getCode() == 0) {
                    albumDetail = result;
                    // A page shorter than pageSize marks the album complete. With pageSize 20, a
                    // page of 7 apps sets hasGetAll, and the next load-more just ends the footer.
                    // A final page of exactly 20 leaves it false until an emptier page arrives.
                    albumDetail.setHasGetAll(result.getApps().size() < result.getPageSize());
                    List<AppEntity> apps = result.getApps();
                    List<AppSynopsisypeEntity> entities = result.getAppSynopsisype();
                    // Copies each app's recommendation text from the parallel synopsis list by
                    // matching appId, taking the first match for each app.
                    for (AppEntity app : apps) {
                        for (AppSynopsisypeEntity entity : entities) {
                            if (app.getAppId() == entity.getAppId()) {
                                app.setSubjectSynopsis(entity.getSynopsis());
                                break;
                            }
                        }
                    }
                    // Binds the header and list first; the stats row stays hidden until this first
                    // success.
                    bindAlbum(result);
                    infoLayout.setVisibility(View.VISIBLE);
                    followView.setText("喜欢 " + result.getFollowCount());
                    hitsView.setText("热度 " + result.getSubjectHits());

                } else {
                    UiHelper.showToast(currentActivity, result.getMessage());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> response) {
                super.onError(response);
                // Error handling touches only the adapter that exists, taking its load-more footer
                // out of the loading state.
                if (appAdapter != null) {
                    appAdapter.loadMoreFail();
                }
                if (bigPictureAdapter != null) {
                    bigPictureAdapter.loadMoreFail();
                }
            }

            @Override
            public void onStart(Request<AppListEntity,
                    ? extends Request> request) {
                // Paired with onFinish, which clears the flag and stops the refresh spinner after
                // both success and error.
                requesting = true;
            }

            @Override
            public void onFinish() {
                HiddenSplash(false);
                requesting = false;
                refreshLayout.setRefreshing(false);
            }


        });
    }

    /**
     * Online passes the server id under "mysubject_serverid"; local passes the local id. The style
     * and the chosen data source index go in both cases.
     */
    private void openSearch(int type) {
        Intent intent = new Intent(currentActivity,SearchSubjectActivity.class);
        if (isOnline) {
            intent.putExtra("mysubject_serverid", albumId);
        } else {
            intent.putExtra(MYSUBJECT_LOCALID, localId);
        }
        intent.putExtra(MYSUBJECT_STYLE, style);
        intent.putExtra("mysubject_data_from", type);
        startActivity(intent);
    }

    /**
     * 提交审核
     *
     * @param albumId 专题ID
     */
    private void submitAudit(long albumId) {
        // Sends Act "PostAlbum" with the album and user ids; a loading view covers the request
        // from onStart to onFinish.
        PostRequest request = RequestFactory.<BaseEntity>postRequest("https://service.portal.example/v99/Method/Post.aspx", currentActivity);
        request.params("Act", "PostAlbum");
        request.params("AlbumId", albumId);
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity result = new BaseEntity();
                result.parseResult(response.body().string());
                return result;
            }

            @Override
            public void onFinish() {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity result = response.body();
                if (result.getCode() == 0) {
                    UiHelper.showToast(currentActivity, "提交审核成功");
                    // The header and albumDetail are both set to "审核中", so the next action dialog
                    // hides the submit row, which is shown only for "编辑中" or "未通过".
                    statusView.setText("审核中");
                    albumDetail.setSubjectStatus("审核中");
                } else {
                    UiHelper.showToast(currentActivity, result.getMessage());
                }
            }

            @Override
            public void onStart(Request<BaseEntity,
                    ? extends Request> request) {
                showLoadingView();
            }
        });
    }

    private void bindAlbum(AppListEntity result) {
        // The server cover loads over a placeholder, and the "add cover" hint, which is only
        // meaningful locally, is always hidden.
        ImageLoader.loadImageWithPlaceholder(currentActivity, result.getSubjectCover(), coverView, R.drawable.default_screenshot_bg);

        coverHint.setVisibility(View.GONE);
        titleView.setText(result.getSubjectTitle());

        statusView.setText(result.getSubjectStatus());
        contentView.setText(result.getSubjectContent());

        // The rejection reason is shown only when there is explain text and the status is "未通过" or
        // "编辑中". Other statuses leave the explain view's visibility as it already was.
        if (StringUtils.isEmpty(result.getSubjectExplain())) {
            explainView.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(result.getSubjectStatus())) {
                if (result.getSubjectStatus().equals("未通过") || result.getSubjectStatus().equals("编辑中")) {
                    explainView.setText("未通过理由:" + result.getSubjectExplain());
                    explainView.setVisibility(View.VISIBLE);
                }
            }
        }
        // The count comes from the synopsis list in the response, not from the apps on this page.
        List<AppSynopsisypeEntity> list = result.getAppSynopsisype();

        if (list == null || list.size() <= 0) {
            countView.setText("当前游戏数:0/50");
        } else {
            countView.setText("当前游戏数:" + list.size() + "/50");
        }

        // Page 1 (or lower) replaces the rows. Later pages append rows and close the load-more
        // footer. Both cases replace the adapter's synopsis list with the one in this response.
        if (result.getPageIndex() <= 1) {
            if (appAdapter != null) {
                appAdapter.setNewData(result.getApps());
                appAdapter.setSynopsisList(list);
            }
            if (bigPictureAdapter != null) {
                bigPictureAdapter.setNewData(result.getApps());
                bigPictureAdapter.setSynopsisList(list);
            }
        } else {
            if (appAdapter != null) {
                appAdapter.addData(result.getApps());
                appAdapter.setSynopsisList(list);
                appAdapter.loadMoreComplete();
            }
            if (bigPictureAdapter != null) {
                bigPictureAdapter.addData(result.getApps());
                bigPictureAdapter.setSynopsisList(list);
                bigPictureAdapter.loadMoreComplete();
            }
        }
    }

    /**
     * 移除应用
     *
     * @param adapter
     * @param position
     */
    private <T extends BaseQuickAdapter> void confirmRemoveApp(final T adapter, final int position) {
        final AppEntity entity = (AppEntity) adapter.getData().get(position);
        // An online album must keep at least one app, so removing its last row is refused; a local
        // subject may become empty.
        if (isOnline && adapter.getData().size() == 1) {
            UiHelper.showToast(currentActivity, "至少要保留一个游戏。");
            return;
        }
        UiHelper.showConfirmDialog(currentActivity, "确定删除\"" + entity.getTitle() + "\"吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Online removal builds the new app list and only asks the server. The row itself
                // is removed in editAlbumApp after the server reports success.
                if (isOnline) {
                    List<AppSynopsisypeEntity> list;
                    if (adapter instanceof BigPictureAppListAdapter) {
                        list = ((BigPictureAppListAdapter) adapter).getSynopsisList();
                    } else {
                        list = ((MySubjectDetailAdapter) adapter).getSynopsisList();
                    }
                    if (list == null) {
                        return;
                    }
                    for (AppSynopsisypeEntity synopsis : list) {
                        if (synopsis.getAppId() == entity.getAppId()) {
                            // The removal is made on a new list, so the adapter's synopsis list is
                            // unchanged until the server accepts it.
                            List<AppSynopsisypeEntity> tempList = new ArrayList<>(list);
                            tempList.remove(synopsis);
                            // The remaining ids are joined with "|" and the trailing separator is
                            // then cut off; for example, apps 11, 12 and 13 with 12 removed give
                            // "11|13".
                            StringBuilder builder = new StringBuilder();
                            for (AppSynopsisypeEntity item : tempList) {
                                builder.append(item.getAppId());
                                builder.append("|");
                            }
                            builder = new StringBuilder(builder.substring(0, builder.length() - 1));

                            // The synopsis payload is the JSON array with its square brackets
                            // stripped, leaving comma-joined objects. Type 1 tells editAlbumApp to
                            // remove the row and this synopsis on success.
                            editAlbumApp(albumId, builder.toString(), JSON.toJSONString(tempList)
                                    .replace("[", "")
                                    .replace("]", ""), adapter, position, 1, synopsis, null);

                            break;
                        }
                    }
                } else {
                    // Local removal is immediate: the row is dropped, the count is rewritten from
                    // the adapter size, and the whole subject list is serialized back into
                    // preferences.
                    adapter.remove(position);
                    SetCountValue("当前游戏数:" + adapter.getData().size() + "/50");
                    if (localSubjects == null) {
                        return;
                    }
                    AppPreferences.setMySubject(JSON.toJSONString(localSubjects));
                }
            }
        }, null);
    }

    /**
     * One listener serves the screen buttons and the action dialog rows, which are wired back to
     * it when the dialog is built, and it dispatches on the clicked view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_editor:
                    View actionView = inflater.inflate(R.layout.layout_action_dialog, null);
                    RelativeLayout edit = actionView.findViewById(R.id.rl_edit);
                    RelativeLayout delete = actionView.findViewById(R.id.rl_delete);
                    RelativeLayout upload = actionView.findViewById(R.id.rl_upload);
                    RelativeLayout action = actionView.findViewById(R.id.rl_action);

                    // Online, delete and upload are hidden, and submit is offered only for "编辑中"
                    // or "未通过". Local mode forces upload visible, and the other rows keep the
                    // layout's own visibility.
                    if (isOnline) {
                        if (albumDetail == null) {
                            return;
                        }
                        delete.setVisibility(View.GONE);
                        upload.setVisibility(View.GONE);
                        if (albumDetail.getSubjectStatus().equals("编辑中") || albumDetail.getSubjectStatus().equals("未通过")) {
                            action.setVisibility(View.VISIBLE);
                        } else {
                            action.setVisibility(View.GONE);
                        }
                    } else {
                        upload.setVisibility(View.VISIBLE);
                    }
                    // The dialog is shown first, and then its window gets the custom content and a
                    // width of 75% of the screen width: 1080px gives 810px, with wrap-content
                    // height.
                    actionDialog = new AlertDialog.Builder(currentActivity).create();
                    actionDialog.show();

                    Window window = actionDialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    double sw = DensityUtils.getActivityScreenWidth(currentActivity);
                    lp.width = (int) (sw * 0.75);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setContentView(actionView);
                    window.setAttributes(lp);

                    // These rows reuse this listener, so their taps come back through the rl_edit,
                    // rl_delete, rl_upload and rl_action cases below.
                    edit.setOnClickListener(clickListener);
                    delete.setOnClickListener(clickListener);
                    upload.setOnClickListener(clickListener);
                    action.setOnClickListener(clickListener);
                    break;

                case R.id.rl_edit:
                    SubjectEntity subject = new SubjectEntity();
                    // Online, a fresh SubjectEntity is filled from the server fields and albumId.
                    // Local mode hands the editor the saved currentSubject itself.
                    if (isOnline) {
                        if (albumDetail == null) {
                            return;
                        }
                        subject.setAlbumId(albumId);
                        subject.setContent(albumDetail.getSubjectContent());
                        subject.setTitle(albumDetail.getSubjectTitle());
                        subject.setCover(albumDetail.getSubjectCover());
                    } else {
                        subject = currentSubject;
                    }


                    Intent intent = new Intent(currentActivity, EditMySubjectActivity.class);
                    intent.putExtra("editsubjectdetail", subject);
                    startActivity(intent);


                    actionDialog.cancel();
                    break;

                case R.id.rl_delete:
                    actionDialog.cancel();
                    // Delete applies only to local subjects; online the dialog just closes.
                    if (isOnline) {
                        return;
                    }

                    UiHelper.showDialog(currentActivity, "提醒", "您确定要删除该专题吗？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SubjectEntity del_subject = null;
                            // The loop keeps the last entry whose localId matches, removes it,
                            // saves the list, and finishes without setting a result.
                            for (SubjectEntity subject : localSubjects) {
                                if (subject.getLocalId() == localId) {
                                    del_subject = subject;
                                }
                            }
                            if (del_subject != null) {
                                localSubjects.remove(del_subject);
                            }
                            AppPreferences.setMySubject(JSON.toJSONString(localSubjects));

                            UiHelper.showToast(currentActivity, "删除成功");
                            finish();
                        }
                    }, "取消", null);


                    break;

                case R.id.rl_action:
                    if (isOnline) {
                        if (albumDetail != null) {
                            // Submitting for audit is allowed only from "编辑中" or "未通过"; other
                            // statuses just show a toast.
                            if (albumDetail.getSubjectStatus().equals("编辑中") || albumDetail.getSubjectStatus().equals("未通过")) {
                                submitAudit(albumId);
                            } else {
                                UiHelper.showToast(currentActivity, "该专题状态为" + currentSubject.getSubjectStatus() + " 无需提交审核");
                            }
                        }
                    }
                    if (actionDialog.isShowing()) {
                        actionDialog.cancel();
                    }
                    break;

                case R.id.rl_upload:
                    if (isOnline) {
                        return;
                    }


                    // Upload checks run in this order: a cover path, non-empty content, content of
                    // at least 10 characters, and at least one app. The first failed check offers
                    // a dialog that opens the editor or search screen, closes the action dialog
                    // and stops here.
                    if (StringUtils.isEmpty(currentSubject.getIcon())) {
                        UiHelper.showDialog(currentActivity, "提示", "该专题没有封面图片，请上传图片后再提交审核，现在上传吗", "上传", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(currentActivity, EditMySubjectActivity.class);
                                intent.putExtra("editsubjectdetail", currentSubject);
                                startActivity(intent);
                               
                            }
                        }, "取消", null);

                        if (actionDialog.isShowing()) {
                            actionDialog.cancel();
                        }
                        break;
                    }
                    if (StringUtils.isEmpty(currentSubject.getContent())) {
                        UiHelper.showDialog(currentActivity, "提示", "该专题没有介绍内容，请填写后再提交审核，现在要填写吗", "填写", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(currentActivity, EditMySubjectActivity.class);
                                intent.putExtra("editsubjectdetail", currentSubject);
                                startActivity(intent);
                            }
                        }, "取消", null);

                        if (actionDialog.isShowing()) {
                            actionDialog.cancel();
                        }
                        break;
                    }
                    if (currentSubject.getContent().length() < 10) {
                        UiHelper.showDialog(currentActivity, "提示", "该专题的介绍内容少于10个字，请填写后再提交审核，现在要填写吗", "填写", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(currentActivity, EditMySubjectActivity.class);
                                intent.putExtra("editsubjectdetail", currentSubject);
                                startActivity(intent);
                            }
                        }, "取消", null);

                        if (actionDialog.isShowing()) {
                            actionDialog.cancel();
                        }
                        break;
                    }

                    if (currentSubject.getLocalSubjectApps() == null || currentSubject.getLocalSubjectApps().size() <= 0) {
                        UiHelper.showDialog(currentActivity, "提示",
                                "该专题没有游戏收录，请添加游戏后再上传，现在要添加吗", "添加", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(currentActivity, SearchSubjectActivity.class);
                                        intent.putExtra(MYSUBJECT_LOCALID, currentSubject.getLocalId());
                                        intent.putExtra(MYSUBJECT_STYLE, style);
                                        startActivity(intent);
                                    }
                                }, "取消", null);
                        if (actionDialog.isShowing()) {
                            actionDialog.cancel();
                        }
                        break;
                    }

                    // Each app becomes a JSON object whose AppId is written as a string next to
                    // its Synopsis, and the ids are joined with "|"; apps 5 and 9 give "5|9".
                    JSONArray array = new JSONArray();
                    StringBuilder builder = new StringBuilder();
                    for (AppEntity entity : currentSubject.getLocalSubjectApps()) {
                        builder.append(entity.getAppId());
                        builder.append("|");
                        JSONObject object = new JSONObject();
                        object.put("AppId", entity.getAppId() + "");
                        object.put("Synopsis", entity.getSubjectSynopsis());
                        array.add(object);
                    }
                    builder = new StringBuilder(builder.substring(0, builder.length() - 1));
                    File file = new File(currentSubject.getIcon());
                    // The synopsis array has its brackets stripped in the same way as in
                    // confirmRemoveApp, and the cover is sent as the File at the saved icon path.
                    uploadAlbum(currentSubject.getTitle(), currentSubject.getContent(), builder.toString(), array
                            .toJSONString()
                            .replace("[", "")
                            .replace("]", ""), file);
                    if (actionDialog.isShowing()) {
                        actionDialog.cancel();
                    }

                    break;
                case R.id.rl_share:

                    showAddGamePopup();
                    break;
                case R.id.share_topic:
                    // Leaves the screen with RESULT_OK, telling the caller through localUpLoad
                    // whether an upload succeeded here.
                    Intent intent2 = new Intent();
                    intent2.putExtra("localUpLoad", localUpLoad);
                    setResult(RESULT_OK, intent2);
                    finish();
                    break;


            }

        }
    };

    /**
     * 上传专题
     *
     * @param title        专题标题
     * @param content      专题内容
     * @param ids          游戏id
     * @param synopsisJson 推荐语
     * @param file         封面文件
     */
    private void uploadAlbum(String title, String content, String ids, String synopsisJson, final File file) {
        // The cover File goes in as the "Cover" parameter next to the title, content, app id list,
        // synopsis payload and current style.
        PostRequest request = RequestFactory.<BaseEntity>postRequest("https://file.portal.example/MarketHandle.aspx", currentActivity);
        request.params("Act", "UploadAlbum");
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("Title", title);
        request.params("Content", content);
        request.params("AppIdList", ids);
        request.params("AppSynopsis", synopsisJson);
        request.params("Style", style);
        request.params("Cover", file);
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity result = new BaseEntity();
                result.parseResult(response.body().string());
                return result;
            }

            @Override
            public void onFinish() {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity result = response.body();
                if (result.getCode() == 0) {
                    // On success the subject is taken out of the saved list and the local cover
                    // file is deleted. The screen then finishes with localUpLoad true. On failure
                    // only a toast appears and the local subject stays.
                    localSubjects.remove(currentSubject);
                    AppPreferences.setMySubject(JSON.toJSONString(localSubjects));
                    if (file != null) {
                        file.delete();
                    }
                    UiHelper.showToast(currentActivity, "专题提交成功，请等待审核");
                    localUpLoad = true;

                    Intent intent = new Intent();
                    intent.putExtra("localUpLoad", localUpLoad);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UiHelper.showToast(currentActivity, response.body().getMessage());
                }

            }

            @Override
            public void onStart(Request<BaseEntity,
                    ? extends Request> request) {
                showLoadingView();
            }
        });
    }


    /**
     * @param albumId        专题ID
     * @param ids            游戏ID集合
     * @param synopsisJson   推荐语
     * @param adapter        列表adapter
     * @param entityPosition 位置
     * @param type           类型:0-修改推荐理由;1-删除游戏 同步删除推荐语
     * @param localSynopsis  当前对应的推荐语Entity type为1时传入
     * @param newSynopsis    修改之后的推荐语 type为0时传入
     */
    private void editAlbumApp(long albumId, String ids, String synopsisJson, @NonNull final BaseQuickAdapter adapter, final int entityPosition, @IntRange(from = 0, to = 1) final int type,
                              @Nullable final AppSynopsisypeEntity localSynopsis, @Nullable String newSynopsis) {
        // Sends Act "EditAlbumApp" with the complete new app id list and synopsis payload, not a
        // single change.
        PostRequest request = RequestFactory.<BaseEntity>postRequest("https://service.portal.example/v99/Method/Post.aspx", currentActivity);
        request.params("Act", "EditAlbumApp");
        request.params("AlbumId", albumId);
        request.params("AppIdList", ids);
        request.params("AppSynopsis", synopsisJson);
        request.params("UserId", AppPreferences.getUserIdentifier());

        request.execute(new ToastCallback<BaseEntity>(currentActivity) {

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity result = new BaseEntity();
                result.parseResult(response.body().string());
                return result;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity result = response.body();
                if (result.getCode() == 0) {
                    // Any successful edit sets the header status to "编辑中"; albumDetail's status is
                    // not changed here.
                    statusView.setText("编辑中");
                    // Type 0 writes the new text into both the row's AppEntity and the matching
                    // synopsis entry, then redraws that row.
                    if (type == 0) {
                        AppEntity appEntity = (AppEntity) adapter.getData().get(entityPosition);
                        appEntity.setSubjectSynopsis(newSynopsis);
                        List<AppSynopsisypeEntity> list;
                        if (adapter instanceof BigPictureAppListAdapter) {
                            list = ((BigPictureAppListAdapter) adapter).getSynopsisList();
                        } else {
                            list = ((MySubjectDetailAdapter) adapter).getSynopsisList();
                        }
                        for (AppSynopsisypeEntity entity : list) {
                            if (entity.getAppId() == appEntity.getAppId()) {
                                entity.setSynopsis(newSynopsis);
                                break;
                            }
                        }
                        adapter.refreshNotifyItemChanged(entityPosition);
                    } else {
                        adapter.remove(entityPosition);
                        List<AppSynopsisypeEntity> list;
                        if (adapter instanceof BigPictureAppListAdapter) {
                            list = ((BigPictureAppListAdapter) adapter).getSynopsisList();
                        } else {
                            list = ((MySubjectDetailAdapter) adapter).getSynopsisList();
                        }
                        if (list != null) {
                            list.remove(localSynopsis);
                            SetCountValue("当前游戏数:" + list.size() + "/50");
                        }

                    }
                } else {
                    UiHelper.showToast(currentActivity, result.getMessage());
                }
            }


        });
    }

    /**
     * Online, a new recommendation is sent to the server as a full album edit. Local mode changes
     * the item directly and re-saves the subject list.
     */
    private void showRecommendDialog(AppEntity item, BaseQuickAdapter adapter, int position) {

        View viewDialog = View.inflate(currentActivity, R.layout.comm_input_dialog, null);

        TextView tv_message = viewDialog.findViewById(R.id.content);
        final EditText t = viewDialog.findViewById(R.id.et);
        View privacy = viewDialog.findViewById(R.id.privacy);
        privacy.setVisibility(View.VISIBLE);
        t.setHint("请填写推荐理由");
        t.setSingleLine(false);
        t.setMaxLines(10);
        // Input is limited to 200 characters over up to 10 lines, matching the hint text shown
        // above the field.
        t.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        t.setText(item.getSubjectSynopsis());
        t.setVisibility(View.VISIBLE);
        tv_message.setText("推荐理由最多200个字,至少6个字");
        final AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(viewDialog);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside this AlertDialog bring up the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView tv = window.findViewById(R.id.message_title);
        tv.setText("推荐理由");
        // 确定按钮
        Button btn_cancle = viewDialog.findViewById(R.id.btn_ok);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped before every check, and the stripped text is what gets
                // saved, so "ab cd e" becomes "abcde" (5 characters) and fails the 6-character
                // minimum.
                String content = t.getText().toString().replace(" ", "");
                if (StringUtils.isEmpty(content)) {
                    UiHelper.showToast(currentActivity, "推荐理由不能为空");
                    return;
                }
                if (content.length() < 6) {
                    UiHelper.showToast(currentActivity, "推荐理由至少6个字");
                    return;
                }

                // Text the sensitive-word check flags keeps the dialog open with a toast, so the
                // user can change it.
                if (SensitiveWordChecker.containsSensitiveWord(content, 2)) {
                    UiHelper.showToast(currentActivity, "您输入的内容包含敏感字符，请确认后重新填写");
                } else {
                    dialog.cancel();
                    List<AppSynopsisypeEntity> list;
                    if (isOnline) {
                        if (adapter instanceof BigPictureAppListAdapter) {
                            list = ((BigPictureAppListAdapter) adapter).getSynopsisList();
                        } else {
                            list = ((MySubjectDetailAdapter) adapter).getSynopsisList();
                        }
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getAppId() == item.getAppId()) {

                                // The new list is a copy but shares its entries, so setSynopsis
                                // here already changes the adapter's synopsis entry before the
                                // server answers; the ids and payload are then built as in
                                // confirmRemoveApp.
                                List<AppSynopsisypeEntity> tempList = new ArrayList<>(list);
                                tempList.get(i).setSynopsis(content);
                                StringBuilder builder = new StringBuilder();
                                for (AppSynopsisypeEntity synopsis : tempList) {
                                    builder.append(synopsis.getAppId());
                                    builder.append("|");
                                }
                                builder = new StringBuilder(builder.substring(0, builder.length() - 1));
                                editAlbumApp(albumId, builder.toString(), JSON.toJSONString(tempList)
                                        .replace("[", "")
                                        .replace("]", ""), adapter, position, 0, null, content);
                            }
                        }
                    } else {
                        // Local mode updates the row's entity, redraws it and serializes
                        // localSubjects, whose saved apps are these same objects once
                        // showLocalSubject has loaded them.
                        item.setSubjectSynopsis(content);
                        adapter.refreshNotifyItemChanged(position);
                        AppPreferences.setMySubject(JSON.toJSONString(localSubjects));
                    }
                }


            }
        });
        // 取消按钮
        Button btn_ok = viewDialog.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without saving the typed text.
                dialog.cancel();
            }
        });
    }
}
