/*
 * Shows the user's mission list and a daily sign-in header, all fed by one task endpoint that is
 * called with different Act parameters. loadMyTasks runs on every resume. It keeps the raw
 * response in missionList for the sign-in header and hands filtered copies of the missions to
 * MissionAdapter. Tapping a mission's button either navigates by the mission's jump type or, once
 * the mission is completed, claims its reward. Signing in and claiming rewards add gold to the
 * locally stored balance and refresh the coin text without a reload. An ad mission's progress is
 * advanced locally when the ad screen returns.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.MissionEntity;
import com.norvinor.website.data.entity.MissionListEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.MissionAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.CustomView.SignInWeekView;
import com.norvinor.website.ui.widget.CustomView.WaterRippleView;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public class MissionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for AdActivity. onActivityResult reacts to it only when the result code is 1.
     */
    public static final int REQUEST_AD_CODE = 0;
    /**
     * Extra key on the result intent handed back to the caller when a mission jumps to the home or
     * forum page; its value is one of the two constants below.
     */
    public static final String EXTRA_MISSION_RESULT_PAGE = "page";
    public static final String EXTRA_MISSION_RESULT_PAGE_HOME = "home";
    public static final String EXTRA_MISSION_RESULT_PAGE_BBS = "bbs";
    public static final int EXTRA_MISSIONINDEX = 3;
    private MissionAdapter missionAdapter;
    private String userId;
    /**
     * Raw server response from the last successful task load. The sign-in header and the
     * daily-login handler read and change it, while the adapter holds separate copies of the
     * missions, so edits on one side are not seen on the other.
     */
    private MissionListEntity missionList;

    private LinearLayout signInLayout;
    private TextView coinsText;
    private TextView signInTitleText;
    private TextView rewardText;
    private TextView subtitleText;
    private ProgressButtonColor signInButton;
    private SignInWeekView signInWeekView;
    private View emptyView;
    /**
     * Adapter position of the ad mission that was started, read back when the ad screen returns.
     */
    private int pendingIndex;

    /**
     * Kept in a field so the popup's own confirm button can dismiss it.
     */
    private PopupWindow rewardPopup;
    private WaterRippleView rippleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mission_list);

        userId = AppPreferences.getUserIdentifier();
        registerBroadcastReceiver();

        initView();

        initSplash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(rippleView != null){
            rippleView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes progress after returning from a mission's target
        // screen, the gold record or the ad screen. onActivityResult runs before onResume, so its
        // local progress update is replaced once this reload arrives.
        loadMyTasks();
    }

    private void initView() {
        findViewById(R.id.goldRecordBtn).setOnClickListener(this);
        // The loading text also serves as the empty and error view; tapping it retries the load
        // through onClick.
        emptyView = findViewById(R.id.loadingTextView);
        emptyView.setBackgroundColor(Color.WHITE);
        emptyView.setOnClickListener(this);
        rippleView = findViewById(R.id.missionListHeaderView);
        signInLayout = findViewById(R.id.signInLayout);
        coinsText = findViewById(R.id.coinsText);
        // Starts from the locally stored gold balance; sign-in and reward claims update it later.
        setCoinsText(String.valueOf(AppPreferences.getUserGold(userId)));
        signInTitleText = findViewById(R.id.signInTitleText);
        rewardText = ((TextView) findViewById(R.id.rewardText));
        rewardText.setTextColor(AppPreferences.getSkinColorValue());
        subtitleText = ((TextView) findViewById(R.id.subtitleText));
        signInButton = ((ProgressButtonColor) findViewById(R.id.signInButton));
        signInWeekView = ((SignInWeekView) findViewById(R.id.signInWeekView));

        RecyclerView recyclerView = findViewById(com.leto.game.fcm.R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(currentActivity);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no data; loadMyTasks fills it through setNewData.
        missionAdapter = new MissionAdapter(null, currentActivity);
        missionAdapter.bindToRecyclerView(recyclerView);

        missionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Only a row's go button reacts. Completion state 0 means not done and 1 means
                // done but unclaimed; state 2, set after a claim or sign-in, makes the tap do
                // nothing.
                if (view.getId() == R.id.ptv_go) {
                    MissionEntity missionEntity = (MissionEntity) adapter.getData().get(position);
                    if (missionEntity == null) {
                        return;
                    }

                    if (missionEntity.getMissionCompleted() == 0) {
                        // Jump types 1 and 4 close this screen and tell the caller, through the
                        // result extra, which page to show. Type 2 waits for the ad result, and
                        // type 5 opens the news list and also closes this screen.
                        switch (missionEntity.getJumpType()) {
                            case 1: // open the home page
                                Intent homeIntent = new Intent(currentActivity, NewHomeActivity.class);
                                homeIntent.putExtra(EXTRA_MISSION_RESULT_PAGE, EXTRA_MISSION_RESULT_PAGE_HOME);
                                currentActivity.setResult(RESULT_OK, homeIntent);
                                currentActivity.finish();
                                break;
                            case 2: // watch an ad
                                // Remembered so onActivityResult knows which row the ad belongs
                                // to.
                                pendingIndex = position;
                                Intent intent = new Intent(currentActivity, AdActivity.class);
                                currentActivity.startActivityForResult(intent, REQUEST_AD_CODE);
                                break;
                            case 3: // search games
                                Intent searchIntent = new Intent(currentActivity, NewSearchActivity.class);
                                currentActivity.startActivity(searchIntent);
                                break;
                            case 4: // open the forum page
                                homeIntent = new Intent(currentActivity, NewHomeActivity.class);
                                homeIntent.putExtra(EXTRA_MISSION_RESULT_PAGE, EXTRA_MISSION_RESULT_PAGE_BBS);
                                currentActivity.setResult(RESULT_OK, homeIntent);
                                currentActivity.finish();
                                break;
                            case 5: // browse news
                                ArticleListActivity.startActivity(currentActivity, "游戏资讯");
                                currentActivity.finish();
                                break;
                            case 6: // open a game's detail page
                                AppEntity appEntity = new AppEntity();
                                // Only the app id is filled in; the detail screen receives the
                                // entity under the extra_app key.
                                appEntity.setAppId(missionEntity.getParamData().getAppId());
                                Intent downloadIntent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
                                downloadIntent.putExtra("extra_app", appEntity);
                                startActivity(downloadIntent);
                                break;
                            default:
                                break;

                        }
                    } else if (missionEntity.getMissionCompleted() == 1) {
                        receiveAward(missionEntity.getMissionNo(), position);
                    }
                }
            }
        });

        findViewById(com.leto.game.fcm.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ad screen signals a watched ad with result code 1, not RESULT_OK.
        if (requestCode == REQUEST_AD_CODE && resultCode == 1) {
            // Returned from the ad page: update the progress of the pending mission
            int currentProgress = missionAdapter.getData().get(pendingIndex).getCurrentProgress();
            int totalProgress = missionAdapter.getData().get(pendingIndex).getTotalProgress();
            // When only one step remains, the mission becomes completed. With total 3 and current
            // 2, the label turns to 3/3 and state 1 makes the button claim the reward. Otherwise,
            // for example current 0 of 3, only the label advances, to 1/3.
            if ((totalProgress - 1) == currentProgress) {
                missionAdapter.getData().get(pendingIndex).setMissionProgress("完成进度(" + totalProgress + "/" + totalProgress + ")");
                missionAdapter.getData().get(pendingIndex).setMissionCompleted(1);
                missionAdapter.notifyItemChanged(pendingIndex);
            } else {
                missionAdapter.getData().get(pendingIndex).setCurrentProgress(currentProgress);
                missionAdapter.getData().get(pendingIndex).setMissionProgress("完成进度(" + (currentProgress + 1) + "/" + totalProgress + ")");
                missionAdapter.notifyItemChanged(pendingIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goldRecordBtn: {
                Intent intent = new Intent(currentActivity, GoldRecordActivity.class);
                currentActivity.startActivity(intent);
                break;
            }
            case R.id.signInLayout: {
                // The sign-in layout has this listener only while today's sign-in is pending;
                // refreshSignInView attaches it.
                if (UiHelper.isRepeatedClick()) return;
                reportDailyLogin();
                break;
            }
            case R.id.loadingTextView:
                // Retry after a failed or rejected load.
                loadMyTasks();
                break;
            default:
                break;
        }
    }

    private void setCoinsText(String text) {
        coinsText.setText(text);
    }

    private void reportDailyLogin() {
        // Same endpoint as the task load; Act=DailyLogin selects the sign-in action.
        Request dailyLoginRequest = RequestFactory.<BaseEntity>postRequest("https://service.taskhub.example/v99/User/MyTask.aspx", currentActivity);
        dailyLoginRequest.params("UserId", userId);
        ((PostRequest) dailyLoginRequest.params("Act", "DailyLogin")).execute(new com.lzy.okgo.callback.AbsCallback<BaseEntity>() {

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity baseEntity = new BaseEntity();
                String content = response.body().string();
                baseEntity.parseResult(content);
                return baseEntity;
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                // The loading view stays up from onStart until onFinish.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity baseEntity = response.body();
                if (baseEntity.getCode() == 0) {

                    MissionEntity missionEntity = null;
                    // Searches the full server list, because the sign-in mission (id 1) never
                    // reaches the adapter.
                    for (MissionEntity me : missionList.getMissionEntityList()) {
                        if (me.getMissionId() == 1) {
                            missionEntity = me;
                            break;
                        }
                    }

                    if (missionEntity == null) {
                        return;
                    }
                    // Marks sign-in as done on the raw list entry, which refreshSignInView reads.
                    missionEntity.setMissionCompleted(2);

                    int reward = 0;
                    try {
                        // signed counts the days already signed, so it indexes today's reward
                        // before it is incremented. With signed 2 the reward is entry 2, and
                        // signed then becomes 3. If the lookup throws, the reward stays 0.
                        reward = missionList.getSignInReward().get(missionList.getSigned());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The balance is updated locally instead of by reloading the task list.
                    long goldValue = AppPreferences.getUserGold(userId) + reward;
                    AppPreferences.setUserGold(userId, goldValue);
                    setCoinsText(String.valueOf(goldValue));
                    missionList.setSigned(missionList.getSigned() + 1);

                    // Re-renders the header as signed; it now reads the reward at signed minus
                    // one.
                    refreshSignInView();
                } else {
                    // Non-zero codes show the server's message and change nothing.
                    UiHelper.showToast(currentActivity, baseEntity.getMessage());
                }
            }
        });
    }

    private void loadMyTasks() {

        Request myTaskRequest = RequestFactory.<MissionListEntity>postRequest("https://service.taskhub.example/v99/User/MyTask.aspx", currentActivity);
        // Only the user id is sent; the sign-in and claim requests add an Act parameter to the
        // same endpoint.
        myTaskRequest.params("UserId", userId);
        ((PostRequest) myTaskRequest).execute(new ToastCallback<MissionListEntity>(currentActivity) {

            @Override
            public MissionListEntity convertResponse(Response response) throws Throwable {
                MissionListEntity missionListEntity = new MissionListEntity();
                String content = response.body().string();
                missionListEntity.parseResult(content);
                return missionListEntity;
            }

            @Override
            public void onFinish() {
                // Hides the splash whether the load succeeded or failed.
                HiddenSplash(false);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<MissionListEntity> response) {
                super.onError(response);
                // Shows the tappable retry view after a failed request.
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionListEntity> response) {
                // Replaces the previous response before its code is checked.
                missionList = response.body();
                if (missionList.getCode() == 0) {
                    emptyView.setVisibility(View.GONE);
                    List<MissionEntity> missionEntityList = missionList.getMissionEntityList();
                    // The sign-in mission (id 1) is left out; mission 6 is only listed when isBusinessAdvertVideo() is set
                    List<MissionEntity> missionEntityLinkedList = new ArrayList<>();

                    if (missionEntityList != null && missionEntityList.size() >= 1) {
                        for (int i = 0; i < missionEntityList.size(); i++) {
                            MissionEntity missionEntity = missionEntityList.get(i);

                            // Each mission is copied into a new entity, so the adapter's rows are
                            // independent of missionList. The progress label is built here from
                            // current and total progress, so 1 and 5 give 1/5. The description
                            // comes from getExplain.
                            MissionEntity newMission = new MissionEntity();

                            newMission.setMissionCompleted(missionEntity.getMissionCompleted());
                            newMission.setMissionExp(missionEntity.getMissionExp());
                            newMission.setMissionGold(missionEntity.getMissionGold());
                            newMission.setCurrentProgress(missionEntity.getCurrentProgress());
                            newMission.setTotalProgress(missionEntity.getTotalProgress());
                            newMission.setMissionNo(missionEntity.getMissionNo());
                            newMission.setMissionProgress("完成进度(" + newMission.getCurrentProgress() + "/" + newMission.getTotalProgress() + ")");
                            newMission.setMissionTitle(missionEntity.getMissionTitle());
                            newMission.setMissionInfo(missionEntity.getExplain());
                            newMission.setMissionId(missionEntity.getMissionId());
                            newMission.setJumpType(missionEntity.getJumpType());
                            newMission.setParamData(missionEntity.getParamData());
                            
                            if (missionEntity.getMissionId() != 1) {
                                if (missionEntity.getMissionId() == 6) {
                                    if ( AppPreferences.isBusinessAdvertVideo()) {
                                        missionEntityLinkedList.add(newMission);
                                    }
                                } else {
                                    missionEntityLinkedList.add(newMission);
                                }
                            }

                        }
                    }
                    // A null or empty server list gives an empty adapter list instead of leaving
                    // the old rows.
                    missionAdapter.setNewData(missionEntityLinkedList);
                    refreshSignInView();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    UiHelper.showToast(currentActivity, missionList.getMessage());
                }
            }
        });
    }

    private void refreshSignInView() {
        // Nothing to render until the first successful load.
        if (missionList == null) return;

        MissionEntity missionEntity = null;
        for (MissionEntity me : missionList.getMissionEntityList()) {
            if (me.getMissionId() == 1) {
                missionEntity = me;
                break;
            }
        }

        if (missionEntity == null) {
            return;
        }

        int theme = AppPreferences.getSkinColorValue();
        int gray = getResources().getColor(R.color.aiwu_color_background_grey);

        // While sign-in is pending, the layout becomes tappable, the title takes the theme color,
        // the button is gray and the ripple animates. The signed state swaps those colors and
        // stops the ripple.
        if (missionEntity.getMissionCompleted() == 0) {   // 任务未完成
            signInLayout.setOnClickListener(this);
            signInTitleText.setText("点我签到");
            signInTitleText.setTextColor(theme);
            subtitleText.setText("今日还未签到,快点击上方签到按钮进行签到吧");
            signInButton.setCurrentText("未签到");
            signInButton.setmBackgroundColor(gray);
            rippleView.start();
        } else {
            // Turns off taps; the listener attached earlier stays set.
            signInLayout.setClickable(false);
            signInTitleText.setText("今日已签到");
            signInTitleText.setTextColor(gray);
            subtitleText.setText("今日已签到,金币和经验已发放哦");
            signInButton.setCurrentText("已签到");
            signInButton.setmBackgroundColor(theme);
            rippleView.stop();
        }


        int gold = 0;
        int exp = 0;
        try {
            // Before signing, entry signed is the reward about to be given. After signing, signed
            // has already been incremented, so signed minus one is today's entry. With signed 0
            // and the mission already completed, the index is -1, the lookup throws and 0/0 is
            // shown.
            if (missionEntity.getMissionCompleted() == 0) {
                gold = missionList.getSignInReward().get(missionList.getSigned());
                exp = missionList.getSignInEXP().get(missionList.getSigned());
            } else {
                gold = missionList.getSignInReward().get(missionList.getSigned() - 1);
                exp = missionList.getSignInEXP().get(missionList.getSigned() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        rewardText.setText(String.format(Locale.CHINESE,
                "+%s金币 +%s经验", gold, exp));

        // The week view receives the full reward list and the number of signed days.
        signInWeekView.setSignInData(missionList.getSignInReward(), missionList.getSigned());
    }

    /**
     * Claims the reward of a completed mission; position is the adapter row to mark as claimed.
     */
    private void receiveAward(int taskNo, final int position) {
        Request myTaskRequest = RequestFactory.<BaseEntity>postRequest("https://service.taskhub.example/v99/User/MyTask.aspx", currentActivity);
        myTaskRequest.params("UserId", userId);
        ((PostRequest) ((PostRequest) myTaskRequest.params("TaskNo", taskNo)).params("Act", "ReceiveAward")).execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity baseEntity = new BaseEntity();
                String content = response.body().string();
                baseEntity.parseResult(content);
                return baseEntity;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity baseEntity = response.body();
                if (baseEntity.getCode() == 0) {
                    View rootView = findViewById(R.id.header);
                    // The popup is anchored to the header view; the server supplies the gold,
                    // experience and message text.
                    showRewardDialog(rootView, "+" + baseEntity.getRewardGold(), "+" + baseEntity.getRewardExp(), baseEntity.getMessage(), false);
                    // State 2 makes the row's button do nothing on later taps.
                    missionAdapter.getData().get(position).setMissionCompleted(2);
                    missionAdapter.notifyItemChanged(position);

                    // The reward gold arrives as text and is parsed to a long before it is added
                    // to the stored balance.
                    long goldAmount = AppPreferences.getUserGold(userId) + Long.parseLong(
                            baseEntity.getRewardGold());
                    AppPreferences.setUserGold(userId, goldAmount);
                    setCoinsText(String.valueOf(goldAmount));
                }
            }
        });
    }

    private void showRewardDialog(View rootView, String goldCount, String expCount,
                                  String message, boolean needGold) {
        // Show a popup with the rewards and play a sound

        View view = getLayoutInflater().inflate(R.layout.layout_mission_result, null);

        TextView messageTextView = view.findViewById(R.id.messageText);
        TextView goldCountTextView = view.findViewById(R.id.tvGoldCount);
        TextView expCountTextView = view.findViewById(R.id.tvExpCount);
        messageTextView.setText(message);
        goldCountTextView.setText(goldCount);
        expCountTextView.setText(expCount);

        // Also changes the activity window's own background to black.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        view.findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardPopup.dismiss();
            }
        });

        // Fills the whole screen, and the mask color becomes its background.
        rewardPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ColorDrawable cd = new ColorDrawable(getResources()
                .getColor(R.color.aiwu_color_mask)); // mask color
        rewardPopup.setBackgroundDrawable(cd);
        // With a background drawable set, outside-touchable plus focusable lets an outside tap or
        // the back key dismiss the popup, besides the confirm button.
        rewardPopup.setOutsideTouchable(true);

        rewardPopup.setFocusable(true);
        rewardPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // A new player is created each time the popup is shown.
        MediaPlayer player = MediaPlayer.create(this, R.raw.achievement);
        player.start();
    }
}
