/*
 * Shows one game request with its status and paged replies, and lets a logged-in user post a
 * reply. onCreate reads the request id and loads page 1, and loadDemandDetail is the only loader:
 * page 1 fills the header and replaces the reply list, while later pages are appended through the
 * adapter's load-more callback. The loading and submitting flags drop overlapping requests, and
 * pageIndex, hasMore and replyCountValue are overwritten after each successful load. Tapping a
 * reply sets replyToUserId, which submitReply sends and then clears.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.R;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DemandGameEntity;
import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.DemandReplyAdapter;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.CustomView.RoundButton;
import com.norvinor.website.ui.widget.MessagePop;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * 游戏点播详情页
 */
public class DemandGameDetailActivity extends BaseActivity {
    /**
     * Intent extra key holding the int id of the request to show; a missing extra leaves demandId
     * at 0.
     */
    public static final String EXTRA_DEMANDID = "extra_demandid";
    private TextView timeText;
    private TextView titleText;
    private TextView descriptionText;
    private TextView explainText;
    private TextView nameText;
    private TextView levelText;
    private TextView actionText;
    private TextView replyCountText;
    private ImageView avatarImage;
    private SwipeRefreshLayout refreshLayout;
    private EditText replyInput;
    private RecyclerView replyRecyclerView;
    private ProgressButtonColor statusButton;
    /**
     * True while a detail request is in flight; set before the request is sent and cleared in its
     * onFinish.
     */
    private boolean loading;
    /**
     * True from the reply request's onStart to its onFinish, so repeated taps on submit send one
     * request.
     */
    private boolean submitting;
    private int demandId = 0;
    /**
     * User id of the reply being answered; the empty string means a top-level reply and keeps
     * toUserId out of the request.
     */
    private String replyToUserId = "";
    /**
     * False once a page came back shorter than the server's page size; load-more then ends instead
     * of requesting.
     */
    private boolean hasMore = true;
    /**
     * Last page index confirmed by the server, not the last one requested.
     */
    private int pageIndex = 1;
    private DemandReplyAdapter replyAdapter;
    private MessagePop messagePop;
    /**
     * Kept so a local reply can bump the shown count by one; the next successful load replaces it
     * with the server's count.
     */
    private int replyCountValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_game_detail);
        demandId = getIntent().getIntExtra(EXTRA_DEMANDID, 0);
        registerBroadcastReceiver();
        initSplash();
        initView();
        // showLoading is false here, so the swipe spinner stays hidden on first load and the
        // splash from initSplash covers it until onFinish.
        loadDemandDetail(1, false);
    }

    private void initView() {
        int skinColor = AppPreferences.getSkinColorValue();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headView = inflater.inflate(R.layout.headview_app_demand_reply, null);
        refreshLayout = findViewById(R.id.refresh_layout);
        replyRecyclerView = findViewById(R.id.recycler_view);
        avatarImage = headView.findViewById(R.id.iv_icon);
        descriptionText = headView.findViewById(R.id.tv_description);
        nameText = headView.findViewById(R.id.tv_name);
        timeText = headView.findViewById(R.id.tv_time);
        ImageView icon = headView.findViewById(R.id.ic_ad);
        icon.setColorFilter(skinColor);
        actionText = headView.findViewById(R.id.tv_action);
        actionText.setTextColor(skinColor);
        titleText = headView.findViewById(R.id.tv_title);
        replyCountText = headView.findViewById(R.id.tv_reply_count);
        explainText = headView.findViewById(R.id.tv_explain);
        explainText.setTextColor(skinColor);
        levelText = headView.findViewById(R.id.tv_level);
        statusButton = headView.findViewById(R.id.btn_status);
        replyInput = findViewById(R.id.et_comment_content);

        messagePop = new MessagePop(currentActivity, false);
        replyRecyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));

        // Adapter starts without data; page 1 supplies it through setNewData.
        replyAdapter = new DemandReplyAdapter(null);
        replyAdapter.addHeaderView(headView);
        EmptyView emptyView = new EmptyView(currentActivity);
        emptyView.setText("暂无回复");
        // Empty view height is half the screen width, so on a 1080 px wide screen the "no replies"
        // area is 540 px tall.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth(currentActivity) / 2));
        replyAdapter.setEmptyView(emptyView);
        replyAdapter.bindToRecyclerView(replyRecyclerView);
        // Keeps the request header visible above the empty view when there are no replies.
        replyAdapter.setHeaderAndEmpty(true);

        replyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data list, not the header row.
                ReplyEntity replyEntity = (ReplyEntity) adapter.getData().get(position);
                if (replyEntity == null) {
                    return;
                }
                replyToUserId = replyEntity.getUserId();
                // Clears any draft so text aimed at one user is not sent to another; the hint
                // shows whom the next reply targets.
                replyInput.setText("");
                replyInput.setHint("@" + replyEntity.getNickname());
            }
        });

        replyAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                CharSequence content;
                final ReplyEntity replyEntity = (ReplyEntity) adapter.getData().get(position);
                if (replyEntity == null) {
                    return false;
                }
                // A long-pressed TextView is copied as shown; any other child falls back to the
                // reply's spanned content.
                if (view instanceof TextView) {
                    content = ((TextView) view).getText();
                } else {
                    content = replyEntity.getContentSpanned(view.getContext());
                }
                final CharSequence finalContent = content;
                // The listener is replaced on every long-press, so it always acts on the reply
                // that was pressed last.
                messagePop.setOnMessageClickListener((pop, selectedItem, type) -> {
                    if (type == MessagePop.MessageType.TYPE_COPY) {
                        messagePop.toastAndDismiss(finalContent.toString());
                    } else if (type == MessagePop.MessageType.TYPE_REPORT) {
                        messagePop.reportReply(replyEntity);
                    }
                });
                messagePop.showAtAnchor(view, true);
                return true;
            }
        });

        replyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // hasMore comes from the last page size; the next page is requested, and only
                // a successful response overwrites pageIndex with the server's value.
                if (hasMore) {
                    loadDemandDetail(pageIndex + 1, false);
                } else {
                    replyAdapter.loadMoreEnd(true);
                }
            }
        }, replyRecyclerView);

        ColorPressChangeTextView back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());

        RelativeLayout replyLayout = findViewById(R.id.rl_comment);
        RelativeLayout loginTipLayout = findViewById(R.id.rl_tip_login);
        // Chosen once when the view is built: without a stored user id the input row is hidden and
        // a login button is shown.
        if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
            replyLayout.setVisibility(View.GONE);
            loginTipLayout.setVisibility(View.VISIBLE);
            RoundButton roundButton = findViewById(R.id.btn_login);
            roundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(currentActivity, com.norvinor.website.ui.activity.LoginActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            replyLayout.setVisibility(View.VISIBLE);
            loginTipLayout.setVisibility(View.GONE);

            RoundButton submitReplyButton = findViewById(R.id.btn_submit);
            submitReplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = replyInput.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        UiHelper.showToast(currentActivity, "请输入回复内容");
                        return;
                    }
                    // The time of the last successful reply is kept in preferences and written in
                    // submitReply's success branch.
                    long lastReplyTime = AppPreferences.getCommentColdTime();
                    long currentTime = System.currentTimeMillis();
                    // At least 60 000 ms must have passed, so a reply 45 s after the last one is
                    // refused with a toast.
                    if ((currentTime - lastReplyTime) > 60 * 1000) {
                        submitReply(content);
                    } else {
                        UiHelper.showToast(currentActivity, "您的提交速度过快，请稍后再试");
                    }
                }
            });
        }
    }

    /**
     * Posts the reply and, on success, inserts it locally at the top of the list when the current
     * user is known. Otherwise it reloads page 1.
     */
    private void submitReply(final String content) {
        if (submitting) {
            return;
        }
        PostRequest<BaseEntity> request = RequestFactory.postRequest("https://service.apphub25.example/v99/User/DianBo.aspx", currentActivity);
        request.params("Act", "ReplyDianBo");
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("DianBoId", demandId);
        request.params("Content", content);
        request.params("Phone", Build.MODEL);
        // Set only by tapping a reply, so replies typed without tapping go out as top-level
        // replies.
        if (!replyToUserId.equals("")) {
            request.params("toUserId", replyToUserId);
        }
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity result = response.body();
                // A code of 0 means success; any other code only shows the server's message and
                // keeps the input.
                if (result.getCode() == 0) {
                    AppPreferences.setCommentColdTime(System.currentTimeMillis());
                    // Clears the preference keyed by request and user, e.g. "demand_42_u7" for
                    // request 42 and user u7.
                    AppPreferences.removePreference("demand_" + demandId + "_" + AppPreferences.getUserIdentifier());
                    // Building the local row needs the profile of currentUser; without it the list
                    // is fetched again instead.
                    if (currentUser != null) {
                        ReplyEntity reply = new ReplyEntity();
                        reply.setAvatar(currentUser.getmAvatar());
                        reply.setNickname(currentUser.getmNickName());
                        reply.setHonorName(currentUser.getHonorName());
                        // Post date is formatted in the same pattern as timestamps, e.g.
                        // "2024-01-05 09:30:00".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                        String date = sdf.format(new Date(System.currentTimeMillis()));
                        reply.setPostDate(date);
                        reply.setContent(content);
                        // Index 0 of the data, so the new reply appears just below the header
                        // without a reload.
                        replyAdapter.addData(0, reply);

                        replyCountValue += 1;
                        replyCountText.setText(replyCountValue + "");
                    } else {
                        loadDemandDetail(1, false);
                    }

                    // Reset the reply target and hint so the next reply is top-level again.
                    replyToUserId = "";
                    replyInput.setText("");
                    replyInput.setHint("请输入评论内容");
                    UiHelper.showToast(currentActivity, "回复成功");
                } else {
                    UiHelper.showToast(currentActivity, result.getMessage());
                }
            }

            @Override
            public void onFinish() {
                submitting = false;
                // Runs after success and failure alike, so the flag is always released and the
                // keyboard closed.
                UiHelper.hideSoftInput(currentActivity, replyInput);
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                super.onStart(request);
                submitting = true;
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                // The body is read as a string and parsed into the entity whose code and message
                // onSuccess checks.
                BaseEntity result = new BaseEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }

    /**
     * Requests one page of the request detail with its replies. While a load runs, later calls are
     * dropped, so a pull-to-refresh during load-more just waits for that request's onFinish to
     * stop the spinner.
     */
    private void loadDemandDetail(final int pageIndex, boolean showLoading) {
        if (loading) {
            return;
        }
        loading = true;
        // Only page 1 touches the swipe spinner, and only when it is not already spinning from a
        // user pull.
        if (pageIndex == 1 && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(showLoading);
        }
        PostRequest<DemandGameEntity> request = RequestFactory.postRequest("https://service.apphub25.example/v99/User/DianBoDetail.aspx", currentActivity);
        request.params("DianBoId", demandId);
        request.params("Page", pageIndex);
        request.execute(new ToastCallback<DemandGameEntity>(currentActivity) {
            @Override
            public void onSuccess(final com.lzy.okgo.model.Response<DemandGameEntity> response) {
                DemandGameEntity result = response.body();
                if (result.getCode() == 0) {
                    // Branches on the page the server reports, so the header is refilled only for
                    // page 1.
                    if (result.getPageIndex() == 1) {
                        ImageLoader.loadPlaceholderCroppedImage(currentActivity, result.getAvatar(), avatarImage, R.drawable.default_user_avatar_round);
                        nameText.setText(result.getNickName());
                        levelText.setText(" Lv." + result.getLevel() + " ");
                        timeText.setText(DateUtils.formatRelativeDate(result.getPostDate()));
                        // Default action opens the request's URL in WebActivity; the success case
                        // below can replace it.
                        actionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(currentActivity, WebActivity.class);
                                intent.putExtra("extra_title", result.getTitle());
                                intent.putExtra("extra_url", result.getUrl());
                                currentActivity.startActivity(intent);
                            }
                        });
                        titleText.setText(result.getTitle());
                        descriptionText.setText("说明:" + result.getContent());
                        statusButton.setCurrentText(result.getStatus());

                        avatarImage.setOnClickListener(view -> UserInfoActivity.startActivity(currentActivity, result.getmUserId()));
                        nameText.setOnClickListener(view -> UserInfoActivity.startActivity(currentActivity, result.getmUserId()));
                        // Status text picks the badge colour: red for failed or invalid, blue for
                        // success, the skin colour for any other value.
                        if (!TextUtils.isEmpty(result.getStatus())) {
                            switch (result.getStatus()) {
                                case "点播失败":
                                case "无效点播":
                                    statusButton.setmBackgroundColor(currentActivity.getResources().getColor(R.color.demand_status_red));
                                    break;
                                case "处理成功":
                                    actionText.setText("下载应用");
                                    statusButton.setmBackgroundColor(currentActivity.getResources().getColor(R.color.demand_status_blue));
                                    if (!TextUtils.isEmpty(result.getExplain())) {
                                        // The explain field names an app when it is all digits,
                                        // e.g. "12345" makes the action open app 12345, while "see
                                        // link" keeps the web link.
                                        Pattern pattern = Pattern.compile("[0-9]*");
                                        Matcher isNum = pattern.matcher(result.getExplain());
                                        if (isNum.matches()) {
                                            final long appId = Long.parseLong(result.getExplain());
                                            // A value of 0 keeps the web link and the visible
                                            // explanation.
                                            if (appId > 0) {
                                                explainText.setVisibility(View.GONE);
                                                actionText.setOnClickListener(view -> {
                                                    AppEntity entity = new AppEntity();
                                                    entity.setAppId(appId);
                                                    Intent intent = new Intent(DemandGameDetailActivity.this, AppDetailXuanTingActivity.class);
                                                    intent.putExtra("extra_app", entity);
                                                    startActivity(intent);
                                                });
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    statusButton.setmBackgroundColor(AppPreferences.getSkinColorValue());
                                    break;
                            }
                        }

                        // setText does not change visibility, so an explanation hidden for an app
                        // id stays hidden.
                        if (!StringUtils.isEmpty(result.getExplain())) {
                            explainText.setText("处理结果:" + result.getExplain());
                        } else {
                            explainText.setVisibility(View.GONE);
                        }
                        // Replaces the list so a refresh does not duplicate replies already shown.
                        replyAdapter.setNewData(result.getDemandGameEntityList());
                    } else {
                        // Later pages are appended and the load-more footer is reset for the next
                        // request.
                        replyAdapter.addData(result.getDemandGameEntityList());
                        replyAdapter.loadMoreComplete();
                    }
                    replyCountValue = result.getReplyCount();
                    replyCountText.setText(replyCountValue + "");
                    // Qualified with the outer instance because the parameter of the same name
                    // shadows the field.
                    DemandGameDetailActivity.this.pageIndex = result.getPageIndex();
                    // With a page size of 20, a page of 20 replies leaves hasMore true, while 7
                    // replies ends paging.
                    hasMore = result.getDemandGameEntityList().size() >= result.getPageSize();
                } else {
                    // A non-zero code marks the load-more footer as failed, even on page 1.
                    replyAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                loading = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Hides the splash shown in onCreate after every load, whatever its result.
                HiddenSplash(false);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<DemandGameEntity> response) {
                super.onError(response);
                // Network failures also flag load-more as failed so the footer offers a retry
                // instead of spinning.
                replyAdapter.loadMoreFail();
            }

            @Override
            public DemandGameEntity convertResponse(Response response) throws Throwable {
                DemandGameEntity result = new DemandGameEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }

    //下拉刷新
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //重新加载第一页
            loadDemandDetail(1, true);
        }
    };
}
