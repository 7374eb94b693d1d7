/*
 * Lets the user request a game by name, URL and description, and lists matching existing requests
 * below the form. Leaving the name field runs a paged search of requests from the server into
 * DemandAdapter, and scrolling loads later pages. In draft mode, submitting stores the request as
 * JSON in a per-user preference list of at most five entries. Otherwise it posts the request, and
 * on success the matching stored draft is removed or updated. A once-a-second handler tick hides
 * the page-number badge a few seconds after each page load.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.DemandGameEntity;
import com.norvinor.website.data.entity.DemandListEntity;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.DemandAdapter;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.HTTP.helper.UserAgentHelper;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public class DemandGameActivity extends BaseActivity {

    private BorderTextView pageIndexView;
    private EditText nameEdit;
    private EditText urlEdit;
    private EditText descEdit;
    private RelativeLayout contentLayout;
    private RecyclerView demandRecycler;

    private String searchKey;
    private DemandAdapter demandAdapter;
    /**
     * Set from the intent: isDraft picks save-locally over post. draftId is the index of the
     * stored draft being edited, and -1 means none. surplus and surplusMessage can block posting.
     */
    private boolean isDraft = false;
    private int draftId = -1;
    private int surplus = -99;
    private String surplusMessage = "";

    /**
     * Counts handler ticks since the badge was last refreshed, and handleMessage hides the badge
     * when it reaches 2.
     */
    private int tickCount = 0;
    /**
     * pageNumber holds the page index the server last returned, and load-more asks for the page
     * after it.
     */
    private int pageNumber = 1;
    private boolean noMoreData;
    /**
     * submitting and loadingPage are set in the request's onStart and cleared in onFinish, so
     * repeat calls return while a request is in flight.
     */
    private boolean submitting = false;
    private boolean loadingPage;

    public static final String EXTRA_DEMANDDRAFT = "extra_demanddraft";
    public static final String EXTRA_DEMANDDRAFTID = "extra_draftid";
    public static final String EXTRA_DEMANDNAME = "extra_demandname";
    public static final String EXTRA_DEMANDURL = "extra_demandurl";
    public static final String EXTRA_DEMANDOTRHER = "extra_demandother";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_game);
        registerBroadcastReceiver();
        initView();
        // Starts the repeating tick that handleMessage runs for what == 1, and that method keeps
        // it going.
        stateHolder.sendEmptyMessage(1);
    }

    private void initView() {
        pageIndexView = findViewById(R.id.page_index);
        pageIndexView.setSelected(true);
        pageIndexView.setStateColors(Color.WHITE, AppPreferences.getSkinColorValue());

        isDraft = getIntent().getBooleanExtra(EXTRA_DEMANDDRAFT, false);
        // Draft saving needs the user's avatar, level and nickname, so the profile is fetched when
        // it is missing.
        if (currentUser == null && isDraft) {
            loadUserInfo();
        }
        nameEdit = findViewById(R.id.cet_gamename);
        urlEdit = findViewById(R.id.cet_gameurl);
        descEdit = findViewById(R.id.cet_gamedesc);
        Button submitButton = findViewById(R.id.btn_submit);
        Button cancelButton = findViewById(R.id.btn_cancel);
        contentLayout = findViewById(R.id.content_layout);

        String name = getIntent().getStringExtra(EXTRA_DEMANDNAME);
        String url = getIntent().getStringExtra(EXTRA_DEMANDURL);
        String extra = getIntent().getStringExtra(EXTRA_DEMANDOTRHER);

        draftId = getIntent().getIntExtra(EXTRA_DEMANDDRAFTID, -1);
        // Only the values -1 and -2 matter below, where they stop the post and show surplusMessage
        // instead.
        surplus = getIntent().getIntExtra("extra_demandsurplus", -99);
        surplusMessage = getIntent().getStringExtra("extra_demandmessage");
        if (!StringUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
        if (!StringUtils.isEmpty(url)) {
            urlEdit.setText(url);
        }
        if (!StringUtils.isEmpty(extra)) {
            descEdit.setText(extra);
        }

        demandRecycler = findViewById(R.id.recyclerView);
        demandRecycler.setLayoutManager(new LinearLayoutManager(currentActivity));

        demandAdapter = new DemandAdapter(currentActivity, null);
        // The one-pixel-high header view draws a divider line above the first list item.
        AbsListView.LayoutParams headerViewParam = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        ImageView headerView = new ImageView(currentActivity);
        headerView.setBackgroundColor(getResources().getColor(R.color.gray_divider));
        headerView.setLayoutParams(headerViewParam);
        demandAdapter.addHeaderView(headerView);
        demandAdapter.bindToRecyclerView(demandRecycler);
        demandAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // For example, with page size 10 and only 7 items returned, noMoreData is true and
                // the adapter is told the list has ended, with no further request.
                if (noMoreData) {
                    demandAdapter.loadMoreEnd(true);
                } else {
                    loadDemandList(pageNumber + 1, searchKey);
                }
            }
        }, demandRecycler);

        ((ColorPressChangeTextView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The search runs only when the name field loses focus, not on every keystroke.
        nameEdit.setOnFocusChangeListener(nameFocusListener);

        if (isDraft) {
            submitButton.setText("");
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UiHelper.isRepeatedClick screens out rapid taps before any checks run, and
                // postDemand's own flag guards a request already in flight.
                if (UiHelper.isRepeatedClick()) {
                    UiHelper.showToast(currentActivity, "哎呀客官您手速好快，不用急星游风里雨里都在等您");
                    return;
                }

                String name = nameEdit.getText().toString();
                String url = urlEdit.getText().toString();
                String content = descEdit.getText().toString();
                if (StringUtils.isEmpty(name)) {
                    UiHelper.showToast(currentActivity, "请填写要点播的游戏名称");
                } else if (name.trim().length() <= 1) {
                    UiHelper.showToast(currentActivity, "游戏名称不能少于2个字");
                } else if (StringUtils.isEmpty(url)) {
                    UiHelper.showToast(currentActivity, "请填写游戏地址");
                } else if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    UiHelper.showToast(currentActivity, "游戏地址必须http://或https://开头");
                } else if (StringUtils.isEmpty(content)) {
                    UiHelper.showToast(currentActivity, "请填写游戏说明");
                } else {
                    // The description is filtered before it is either stored as a draft or posted.
                    content = SensitiveWordChecker.filter(content, 2, "");
                    if (isDraft) {
                        if (currentUser == null) {
                            UiHelper.showToast(currentActivity, "数据有误，请稍后重新尝试");
                            loadUserInfo();
                        } else {
                            // Drafts live under a key made from the user id, so each user on the
                            // device keeps a separate list.
                            String key = "dianbo_" + AppPreferences.getUserIdentifier();
                            String dPs = AppPreferences.getStringPreference(key);
                            List<DemandGameEntity> demandGameEntities = null;
                            if (StringUtils.isEmpty(dPs)) {
                                demandGameEntities = new ArrayList<>();
                            } else {
                                try {
                                    // An unparseable stored value is treated as no drafts.
                                    demandGameEntities = JSON.parseArray(dPs, DemandGameEntity.class);
                                } catch (Exception e) {
                                    demandGameEntities = new ArrayList<>();
                                }
                            }
                            String postDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                    Locale.CHINESE).format(new Date(System.currentTimeMillis()));
                            DemandGameEntity demandGameEntity = new DemandGameEntity();
                            demandGameEntity.setStatus("");
                            demandGameEntity.setAvatar(currentUser.getmAvatar());
                            demandGameEntity.setContent(content);
                            demandGameEntity.setLevel(currentUser.getmLevel());
                            demandGameEntity.setNickName(currentUser.getmNickName());
                            demandGameEntity.setPostDate(postDate);
                            demandGameEntity.setUserGroup(currentUser.getmUserGroup());
                            demandGameEntity.setUrl(urlEdit.getText().toString());
                            demandGameEntity.setTitle(nameEdit.getText().toString());
                            // At five drafts nothing is saved, yet the code below still opens the
                            // request list.
                            if (demandGameEntities == null || demandGameEntities.size() >= 5) {
                                UiHelper.showToast(currentActivity, "您已有5条预存点播信息，请删除后再预存");
                            } else {
                                // The newest draft goes at index 0, so draftId indexes count from
                                // the latest save.
                                demandGameEntities.add(0, demandGameEntity);
                                AppPreferences.setStringPreference(key, JSON.toJSONString(demandGameEntities));
                                UiHelper.showToast(currentActivity, "预存成功，请至我的点播处查看");
                                UiHelper.hideSoftInput(currentActivity, view);
                            }

                            Intent demandIntent = new Intent(DemandGameActivity.this, NewUCContentActivity.class);
                            demandIntent.putExtra("uc_title", "");
                            demandIntent.putExtra("extra_returnmydemand", true);
                            demandIntent.putExtra("", 6);
                            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing NewUCContentActivity
                            // in the task instead of stacking a new one on top of it.
                            demandIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(demandIntent);
                        }
                    } else {
                        // When surplus holds -1 or -2, the message from the intent is shown and
                        // nothing is posted.
                        if ((surplus == -1) || (surplus == -2)) {
                            UiHelper.showToast(currentActivity, surplusMessage);
                        } else {
                            postDemand(name, url, content);
                        }
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) { // 定时任务
            if (pageIndexView.getVisibility() == View.VISIBLE) {
                // The badge hides on the tick after tickCount reaches 2, which is about two to
                // three seconds after loadDemandList resets the count.
                if (tickCount == 2) {
                    pageIndexView.setVisibility(View.GONE);
                } else {
                    tickCount++;
                }
            } else {
                // While hidden, the count stays at zero, so each new showing of the badge gets the
                // full delay.
                tickCount = 0;
            }
            // Removing pending messages before rescheduling keeps exactly one tick chain, even if
            // message 1 is sent again.
            stateHolder.removeMessages(1);
            stateHolder.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void loadUserInfo() {
        String url = "https://service.appportal.example/v99/User/UserInfo.aspx";
        PostRequest postRequest = RequestFactory.postRequest(url, currentActivity);
        postRequest.params("UserId", AppPreferences.getUserIdentifier());
        postRequest.execute(new ToastCallback<UserEntity>(currentActivity) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<UserEntity> response) {
                UserEntity userEntity = response.body();
                // Only a code of 0 replaces currentUser, so a failed lookup leaves the draft path
                // still asking to retry.
                if (userEntity.getCode() == 0) {
                    currentUser = userEntity;
                    AppPreferences.setDeviceAlias(currentUser.getmUserId());
                }
            }

            @Override
            public UserEntity convertResponse(Response response) throws Throwable {
                UserEntity userEntity = new UserEntity();
                // The raw response body is parsed by UserEntity itself, not by a JSON converter.
                userEntity.parseResult(response.body().string());
                return userEntity;
            }
        });
    }

    private void postDemand(String gameName, String gameUrl, String gameDesc) {
        if (submitting) {
            return;
        }
        // System info, user agent, device info and mobile area are joined with "|" into the single
        // UserInfo field.
        String messageExtra = DeviceUtils2.getSystemInfo() + "|" +
                UserAgentHelper.getUserAgent(currentActivity) + "|" +
                DeviceUtils2.getDeviceInfo(currentActivity) + "|" +
                AppPreferences.getMobileArea();
        String url = "https://service.appportal.example/v99/User/DianBo.aspx";
        PostRequest postRequest = RequestFactory.postRequest(url, currentActivity);
        postRequest.params("Act", "AddDianBo");
        postRequest.params("Title", gameName);
        postRequest.params("Url", gameUrl);
        postRequest.params("UserId", AppPreferences.getUserIdentifier());
        postRequest.params("Content", gameDesc);
        postRequest.params("UserInfo", messageExtra);
        postRequest.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                super.onStart(request);
                // Set in onStart and cleared in onFinish, so the flag covers the whole life of the
                // request, including failures.
                submitting = true;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity baseEntity = response.body();
                // The server's message is shown whatever the result code is.
                UiHelper.showToast(DemandGameActivity.this.currentActivity, baseEntity.getMessage());

                String key = "dianbo_" + AppPreferences.getUserIdentifier();
                String dPs = AppPreferences.getStringPreference(key);
                // With no stored drafts, there is nothing to reconcile, and the screen closes only
                // on success.
                if (StringUtils.isEmpty(dPs)) {
                    if (baseEntity.getCode() == 0) {
                        DemandGameActivity.this.finish();
                    }
                    return;
                }
                List<DemandGameEntity> demandGameEntities = null;
                try {
                    demandGameEntities = JSON.parseArray(dPs, DemandGameEntity.class);
                } catch (Exception e) {
                    demandGameEntities = new ArrayList<>();
                }
                // Without a valid index from 0 to 4 into a non-empty list, the drafts are left as
                // they are.
                if (demandGameEntities == null ||
                        demandGameEntities.size() <= 0 ||
                        draftId < 0 ||
                        draftId > 4) {
                    return;
                }
                try {
                    // On success, the posted draft is removed from the stored list and the screen
                    // closes.
                    if (baseEntity.getCode() == 0) {
                        demandGameEntities.remove(draftId);
                        AppPreferences.setStringPreference(key, JSON.toJSONString(demandGameEntities));
                        DemandGameActivity.this.finish();
                    } else {
                        // On failure, the draft at the same index is replaced with the current
                        // form text, so the user's edits survive for a retry.
                        DemandGameEntity demandGameEntity = demandGameEntities.get(draftId);
                        demandGameEntities.remove(draftId);
                        demandGameEntity.setTitle(nameEdit.getText().toString());
                        demandGameEntity.setUrl(urlEdit.getText().toString());
                        demandGameEntity.setContent(SensitiveWordChecker.filter(descEdit.getText().toString(), 2, ""));
                        demandGameEntities.add(draftId, demandGameEntity);
                        AppPreferences.setStringPreference(key, JSON.toJSONString(demandGameEntities));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                submitting = false;
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity baseEntity = new BaseEntity();
                baseEntity.parseResult(response.body().string());
                return baseEntity;
            }
        });
    }

    private void loadDemandList(int page, String key) {
        // A second page request while one is loading returns without doing anything, so rapid
        // scroll triggers cannot fetch the same page twice.
        if (loadingPage) {
            return;
        }
        String url = "https://service.appportal.example/v99/User/DianBo.aspx";
        PostRequest postRequest = RequestFactory.postRequest(url, currentActivity);
        postRequest.params("Page", page);
        postRequest.params("Key", key);
        postRequest.execute(new ToastCallback<DemandListEntity>(currentActivity) {
            @Override
            public void onStart(Request<DemandListEntity, ? extends Request> request) {
                loadingPage = true;
            }

            @Override
            public void onFinish() {
                loadingPage = false;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<DemandListEntity> response) {
                DemandListEntity demandListEntity = response.body();

                if (demandListEntity.getCode() == 0) {
                    // pageNumber comes from the server's page index, not from the page requested,
                    // so the next load-more follows the server's count.
                    pageNumber = demandListEntity.getPageIndex();
                    // A page shorter than the page size marks the end. A full final page leaves
                    // noMoreData false, so the next load-more requests one more page.
                    noMoreData = demandListEntity.getmDemandGame().size() < demandListEntity.getPageSize();
                    // Page 1, from a new search, replaces the list, and later pages are appended.
                    if (demandListEntity.getPageIndex() == 1) {
                        demandAdapter.setNewData(demandListEntity.getmDemandGame());
                    } else {
                        demandAdapter.addData(demandListEntity.getmDemandGame());
                        demandAdapter.loadMoreComplete();
                    }
                    // The badge appears once the user is past page 2.
                    if (pageIndexView.getVisibility() == View.GONE && demandListEntity.getPageIndex() > 2) {
                        pageIndexView.setVisibility(View.VISIBLE);
                    }
                    // Resetting the tick count restarts the badge's hide delay on every loaded
                    // page.
                    tickCount = 0;
                    pageIndexView.setText(demandListEntity.getPageIndex() + "");
                    contentLayout.setVisibility(View.VISIBLE);
                    demandRecycler.setVisibility(View.VISIBLE);
                } else {
                    UiHelper.showToast(DemandGameActivity.this.currentActivity, demandListEntity.getMessage());
                    // An error code marks the load-more as failed, so the adapter can offer a
                    // retry.
                    demandAdapter.loadMoreFail();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<DemandListEntity> response) {
                demandAdapter.loadMoreFail();
            }

            @Override
            public DemandListEntity convertResponse(Response response) throws Throwable {
                DemandListEntity demandListEntity = new DemandListEntity();
                demandListEntity.parseResult(response.body().string());
                return demandListEntity;
            }
        });
    }

    private final View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // On focus loss, the trimmed name becomes the search key, and page 1 of matching
            // requests is loaded. A blank name skips the search.
            if (!b) {
                searchKey = nameEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(searchKey)) {
                    loadDemandList(1, searchKey);
                }
            }
        }
    };
}
