/*
 * Shows the user-center screen of the home activity: a collapsing header with avatar, nickname,
 * level, gold and honor, and a set of entries that each open another activity. Profile data comes
 * from the host activity's userEntity, which refreshUserInfo copies into the views and mirrors
 * into AppPreferences, or asks the host to fetch when it is missing. Three counters (messages,
 * missions, tasks) drive the badges, and whenever all three are zero the host is told through
 * displayReadNumVisible. A broadcast receiver registered in onCreateView and unregistered in
 * onDestroyView refreshes the honor label. Views are bound only in onViewCreated, so the public
 * update methods check for unbound views first.
 */
package com.norvinor.website.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.core.graphics2.LogUtil;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.AppManagerActivity;
import com.norvinor.website.ui.activity.BrowseRecordActivity;
import com.norvinor.website.ui.activity.ColorPickerActivity;
import com.norvinor.website.ui.activity.EditUserInfoActivity;
import com.norvinor.website.ui.activity.GiftActivity;
import com.norvinor.website.ui.activity.GoldRecordActivity;
import com.norvinor.website.ui.activity.GoodsListActivity;
import com.norvinor.website.ui.activity.GoogleActivity;
import com.norvinor.website.ui.activity.HelpActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.activity.MissionActivity;
import com.norvinor.website.ui.activity.MyNoticeActivity;
import com.norvinor.website.ui.activity.MySubjectActivity;
import com.norvinor.website.ui.activity.NewHomeActivity;
import com.norvinor.website.ui.activity.NewUCContentActivity;
import com.norvinor.website.ui.activity.SettingActivity;
import com.norvinor.website.ui.activity.TopicOfMineActivity;
import com.norvinor.website.ui.activity.UserRankActivity;
import com.norvinor.website.ui.activity.UserRankingListActivity;
import com.norvinor.website.ui.activity.WebActivity;
import com.norvinor.website.ui.broadcast.UserRankUpdateReceiver;
import com.norvinor.website.ui.widget.CustomView.SWImageView;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.ui.ViewHelper2;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserCenterFragment extends Fragment {

    /**
     * Host set in onCreateView by a cast, so this fragment only works when attached to
     * NewHomeActivity; click handlers and refreshUserInfo read its userEntity and call back into
     * it.
     */
    private NewHomeActivity activity;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout toolbarLayout;
    /**
     * Large profile block that fades out as the app bar collapses, the opposite of titleView
     * fading in.
     */
    private View headerView;

    private TextView titleView;
    private SWImageView avatarView;
    private TextView groupView;
    private TextView levelView;
    private TextView goldView;
    private TextView nickNameView;
    private TextView userIdView;
    private TextView honorView;

    private View noticeView;
    /**
     * Visibility is decided only by updateCountBadgeVisibility from the stored record version.
     */
    private View countBadgeView;

    private TextView messageBadge;
    private TextView taskBadge;
    private TextView missionBadge;

    /**
     * Recomputed from DownloadManager2 on every updateTaskBadge call; unlike the other two
     * counters it has no setter.
     */
    private int taskCount;
    private LinearLayout infoLayout;
    private LinearLayout loggedInLayout;
    /**
     * Non-null from onCreateView until onDestroyView; a new instance is made each time the view is
     * created.
     */
    private RankUpdateReceiver updateReceiver;


    /**
     * Changed from outside through setMessageCount; the badge is not redrawn until
     * updateMessageBadge or refreshBadges runs.
     */
    private int messageCount = 0;    //消息数
    private int missionCount = 0;    //任务数
    /**
     * Empty while logged out; passed to TopicOfMineActivity when the topic entry is tapped.
     */
    private String avatarUrl = "";


    public static UserCenterFragment createInstance() {
        return new UserCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is stored before inflation because the receiver registration just below needs
        // it.
        activity = (NewHomeActivity) getActivity();

        //注册荣誉变更广播
        updateReceiver = new RankUpdateReceiver();
        IntentFilter filter1 = new IntentFilter(UserRankUpdateReceiver.Companion.getAction());
        // Registered on the activity, so onDestroyView must unregister through the same activity
        // reference.
        activity.registerReceiver(updateReceiver, filter1);

        return inflater.inflate(R.layout.fragment_usercenter, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the field after unregistering makes a second pass skip the call instead of
        // unregistering twice.
        if (updateReceiver != null) {
            activity.unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made in the profile editor or login
        // screen show up here.
        refreshUserInfo();
        updateTaskBadge(null);
        applyThemeColor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appBarLayout = view.findViewById(R.id.appBar);
        toolbarLayout = view.findViewById(R.id.collapsingToolbarLayout);
        headerView = view.findViewById(R.id.llTop);
        titleView = ViewHelper2.getTitleView(view);
        countBadgeView = view.findViewById(R.id.uc_count_badge);


        // Top padding equal to the status bar height keeps the header content below the status
        // bar.
        appBarLayout.setPadding(appBarLayout.getPaddingLeft(), ScreenUtil.getStatusBarHeight(getContext()), appBarLayout.getPaddingRight(), appBarLayout.getPaddingBottom());
        ViewHelper2.setTitle2(view, "");
        ViewHelper2.setRightIcon2(view, R.drawable.ic_setting);
        ViewHelper2.setRightClickListener(view, view1 -> startActivity(new Intent(activity, SettingActivity.class)));

        // Starts in the expanded state: title hidden, header fully shown.
        titleView.setAlpha(0);
        headerView.setAlpha(1);


        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            // Collapse fraction: offset -150 with a scroll range of 300 gives 0.5, which is below
            // 0.6 and is set to 0, so the title stays hidden and the header opaque; offset -240
            // gives 0.8, so the title gets alpha 0.8 and the header 0.2.
            float v = Math.abs(verticalOffset) * 1f / appBarLayout1.getTotalScrollRange();
            if (v < 0.6f) {
                v = 0;
            }
            titleView.setAlpha(v);
            headerView.setAlpha(1 - v);
        });

        bindViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May run before the view exists, which is why applyThemeColor and the badge methods check
        // their views for null.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            // Light status bar icons over the coloured app bar.
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .init();
            applyThemeColor();
            // Asks the host to reload the profile each time this page becomes visible.
            if (activity != null) {
                activity.requestUserInfo();
            }
            updateTaskBadge(null);
            updateCountBadgeVisibility();
            updateMessageBadge();
            updateMissionBadge();
        }
    }

    /**
     * Skipped until onViewCreated has bound the app bar; the collapsing toolbar is bound at the
     * same time, so it is not checked separately.
     */
    private void applyThemeColor() {
        if (appBarLayout != null) {
            // The same skin colour fills the bar, the collapsed scrim and the status bar scrim, so
            // collapsing causes no colour change.
            appBarLayout.setBackgroundColor(AppPreferences.getSkinColorValue());
            toolbarLayout.setContentScrimColor(AppPreferences.getSkinColorValue());
            toolbarLayout.setStatusBarScrimColor(AppPreferences.getSkinColorValue());
        }

    }

    private void bindViews(View view) {
        // When this flag is false, four entries (gift, app manager, shop, browse record) are
        // hidden, though their listeners are still attached.
        boolean isAgreed = AppPreferences.isFullScreen();
        infoLayout = view.findViewById(R.id.uc_info_ll);
        loggedInLayout = view.findViewById(R.id.logged_in_ll);

        (view.findViewById(R.id.userinfo_comment_ll)).setOnClickListener(clickListener);
        noticeView = view.findViewById(R.id.userinfo_forum_ll);
        noticeView.setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_discount_ll)).setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_mission_ll)).setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_logoff)).setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_password_ll)).setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_contact_ll)).setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_notice_ll)).setOnClickListener(clickListener);
        View giftView = view.findViewById(R.id.userinfo_gift_ll);
        if (!isAgreed) {
            giftView.setVisibility(View.GONE);
        }
        giftView.setOnClickListener(clickListener);


        (view.findViewById(R.id.userinfo_question_ll)).setOnClickListener(clickListener);
        (view.findViewById(R.id.uc_store_ll)).setOnClickListener(clickListener);
        (view.findViewById(R.id.uc_gold_ll)).setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_rank_ll)).setOnClickListener(clickListener);

        View appManagerView = (view.findViewById(R.id.userinfo_appmanager_ll));
        if (!isAgreed) {
            appManagerView.setVisibility(View.GONE);
        }
        appManagerView.setOnClickListener(clickListener);


        (view.findViewById(R.id.userinfo_theme_ll)).setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_kefu_ll)).setOnClickListener(clickListener);
        View googleView = (view.findViewById(R.id.userinfo_shop_ll));
        if (!isAgreed) {
            googleView.setVisibility(View.GONE);
        }
        googleView.setOnClickListener(clickListener);
        View viewBrowseRecord = (view.findViewById(R.id.userinfo_browserecord_ll));//浏览记录
        if (!isAgreed) {
            viewBrowseRecord.setVisibility(View.GONE);
        }
        viewBrowseRecord.setOnClickListener(clickListener);
        (view.findViewById(R.id.userinfo_topic_ll)).setOnClickListener(clickListener);

        avatarView = view.findViewById(R.id.riv_userhead);
        // Avatar drawn with a white border 2 wide.
        avatarView.setType(0);
        avatarView.setBorder_color(0xFFFFFFFF);
        avatarView.setBorder_width(2);

        groupView = view.findViewById(R.id.tv_user_group);
        levelView = view.findViewById(R.id.tv_user_level);
        goldView = view.findViewById(R.id.tv_user_gold);
        nickNameView = view.findViewById(R.id.tv_nickname);
        userIdView = view.findViewById(R.id.tv_userid);
        honorView = view.findViewById(R.id.tv_honor_name);
        honorView.setOnClickListener(clickListener);
        avatarView.setOnClickListener(v -> {
            // Login is judged by a non-empty stored user identifier, not by whether the profile
            // entity has been loaded.
            if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier()))
            {
                // Logged in but profile not loaded yet: the tap is ignored.
                if (activity.userEntity == null) {
                    return;
                }
                Intent i = new Intent(activity, EditUserInfoActivity.class);
                i.putExtra("extra_useravatar", activity.userEntity.getmAvatar());
                i.putExtra("extra_userbirthday", activity.userEntity.getmBirthday());
                i.putExtra("extra_usercity", activity.userEntity.getmCity());
                i.putExtra("extra_usergender", activity.userEntity.getmGender());
                i.putExtra("extra_wxbind", activity.userEntity.isBindWX());
                i.putExtra("extra_qqbind", activity.userEntity.isBindQQ());

                // A null username is sent as an empty string; the other profile fields are passed
                // as returned, possibly null.
                i.putExtra("extra_username", activity.userEntity.getmUserName() != null ? activity.userEntity.getmUserName().trim() : "");

                i.putExtra("extra_usernickname", activity.userEntity.getmNickName());
                Date regdate = activity.userEntity.getmRegTime();
                if (regdate != null) {
                    // Registration date formatted as year-month-day, for example 2020-03-05; the
                    // extra is left out when the date is null.
                    SimpleDateFormat simpleReader = new SimpleDateFormat("yyyy-MM-dd");
                    i.putExtra("extra_regtime", simpleReader.format(regdate));
                }
                String mobile = activity.userEntity.getmPhoneNumber();
                if (mobile != null && mobile.length() > 0) {
                    // result stays 0 if parsing fails, for example for "abc" or "138 0000 0000"
                    // (trim strips only the ends), so the range test then fails; "13800000000"
                    // parses inside the range and sets the flag true.
                    long result = 0;
                    try {
                        result = Long.parseLong(mobile.trim());
                    } catch (Exception e) {
                    }
                    if (result > 10000000000l && result < 20000000000l) {
                        i.putExtra("extra_mobilebind", true);
                    } else {
                        i.putExtra("extra_mobilebind", false);
                    }
                } else {
                    i.putExtra("extra_mobilebind", false);
                }
                startActivity(i);
            }
            else //未登录
            {
                Intent i = new Intent(activity, LoginActivity.class);
                i.putExtra("extra_newlogin",1);
                // Started through the host with request code 1, so the login result goes to the
                // activity rather than this fragment.
                activity.startActivityForResult(i, 1);
            }

        });

        //badge
        messageBadge = view.findViewById(R.id.tv_message_count);
        updateMessageBadge();

        // Once all badge views are bound, they are synced with the counts stored so far.
        taskBadge = view.findViewById(R.id.tv_task_num);
        missionBadge = view.findViewById(R.id.tv_mission_count);
        updateMessageBadge();
        updateMissionBadge();
    }


    /**
     * One listener serves every entry and dispatches on the clicked view's id; ids with no case do
     * nothing.
     */
    private final View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.userinfo_comment_ll:
                Intent cmtIntent = new Intent(activity, NewUCContentActivity.class);
                cmtIntent.putExtra("uc_title", "我的评论");
                // uc_id picks which list NewUCContentActivity shows, and uc_title is its display
                // title; other entries below use 6, 2 and 4.
                cmtIntent.putExtra("uc_id", 1);
                activity.startActivity(cmtIntent);
                break;
            case R.id.userinfo_discount_ll:
                Intent discountIntent = new Intent(activity, NewUCContentActivity.class);
                discountIntent.putExtra("uc_title", "点播游戏");
                discountIntent.putExtra("uc_id", 6);
                activity.startActivity(discountIntent);
                break;
            case R.id.userinfo_mission_ll:
                Intent missionIntent = new Intent(activity, MissionActivity.class);
                // Started through the host with request code 3, so the host receives the result.
                activity.startActivityForResult(missionIntent, 3);
                // Opening missions takes one off the count, never going below 0; with a count of
                // 12 it becomes 11 and shows "9+", and with 1 it becomes 0 and the badge is
                // hidden.
                missionCount--;
                if (missionCount < 0) {
                    missionCount = 0;
                }
                if (missionCount == 0) {
                    missionBadge.setVisibility(View.GONE);
                } else {
                    if (missionCount >= 10) {
                        missionBadge.setText("9+");
                    } else {
                        missionBadge.setText(missionCount + "");
                    }
                    missionBadge.setVisibility(View.VISIBLE);
                }
                // When no task, message or mission count remains, the host is told so it can
                // update its own indicator.
                if (taskCount == 0 && messageCount == 0 && missionCount == 0) {
                    activity.displayReadNumVisible();
                }
                break;

            case R.id.userinfo_forum_ll:
                // Without a valid device identifier the login screen opens instead, and the break
                // skips the notice screen.
                if (AppPreferences.isDeviceIdentifierInvalid()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    break;
                }
                Intent myTieZiIntent = new Intent(activity, MyNoticeActivity.class);
                activity.startActivity(myTieZiIntent);
                break;
            case R.id.userinfo_notice_ll:
                Intent sysIntent = new Intent(activity, NewUCContentActivity.class);
                sysIntent.putExtra("uc_title", "通知信息");
                sysIntent.putExtra("uc_id", 2);
                activity.startActivity(sysIntent);
                // 纠正reddot的值
                messageCount = 0;
                // The text is cleared as well as hidden, so a stale number is not shown if the
                // badge becomes visible again.
                messageBadge.setVisibility(View.GONE);
                messageBadge.setText("");

                if (taskCount == 0 && messageCount == 0 && missionCount == 0) {
                    activity.displayReadNumVisible();
                }
                break;
            case R.id.userinfo_appmanager_ll:
                Intent appManagerIntent = new Intent(activity, AppManagerActivity.class);
                startActivity(appManagerIntent);
                // Opening the app manager changes no counter; it only repeats the all-zero check.
                if (taskCount == 0 && messageCount == 0 && missionCount == 0) {
                    activity.displayReadNumVisible();
                }
                break;
            case R.id.userinfo_kefu_ll:
                // The help-desk page is opened in WebActivity, with the user identifier, device
                // model and app version appended as query parameters.
                String url = "https://service.helpdesk.example/v99/Service/KeFu.aspx?UserId=" + AppPreferences.getUserIdentifier()
                        + "&GameName=客户端首页" + "&Phone=" + Build.MODEL
                        + "&AppVersion=" + DensityUtils.getVersionName(activity);

                Intent kfIntent = new Intent(activity, WebActivity.class);
                kfIntent.putExtra("extra_title", "在线客服");
                kfIntent.putExtra("extra_url", url);
                activity.startActivity(kfIntent);
                break;
            case R.id.userinfo_theme_ll:
                Intent themeIntent = new Intent(activity, ColorPickerActivity.class);
                startActivity(themeIntent);
                break;
            case R.id.uc_gold_ll:
                Intent siIntent = new Intent(activity, GoldRecordActivity.class);
                activity.startActivity(siIntent);
                break;
            case R.id.userinfo_rank_ll:
                Intent rankIntent = new Intent(activity, UserRankingListActivity.class);
                activity.startActivity(rankIntent);
                break;
            case R.id.userinfo_question_ll:
                Intent iIntent = new Intent(activity, HelpActivity.class);
                iIntent.putExtra("extra_type", 2);
                activity.startActivity(iIntent);
                break;
            case R.id.uc_store_ll:
                // The store entry needs level and required experience from the profile, so it does
                // nothing until the profile is loaded.
                if (activity.userEntity == null) {
                    return;
                }
                Intent uc_store = new Intent(activity, HelpActivity.class);
                // extra_type 3 selects a different HelpActivity mode from the question entry's 2.
                uc_store.putExtra("extra_type", 3);
                uc_store.putExtra("extra_userlevel", activity.userEntity.getmLevel());
                uc_store.putExtra("extra_needexp", activity.userEntity.getmNeedExp());
                activity.startActivity(uc_store);
                break;

            case R.id.userinfo_browserecord_ll:
                Intent browser2 = new Intent(activity, BrowseRecordActivity.class);
                activity.startActivity(browser2);
                break;

            case R.id.userinfo_gift_ll:
                Intent giftIntent = new Intent(activity, GiftActivity.class);
                activity.startActivity(giftIntent);
                break;
            case R.id.userinfo_password_ll:
                Intent goodsIntent = new Intent(activity, GoodsListActivity.class);
                activity.startActivity(goodsIntent);
                break;
            case R.id.userinfo_topic_ll:
                // Uses cached preference values and the last loaded avatarUrl instead of
                // userEntity, so it still opens before the profile loads.
                TopicOfMineActivity.Companion.start(activity, AppPreferences.getUserNickName(), avatarUrl, AppPreferences.getUserHonorName());
                break;


            case R.id.userinfo_shop_ll:

                Intent shopIntent = new Intent(activity, GoogleActivity.class);
                activity.startActivity(shopIntent);
                break;

            case R.id.userinfo_logoff:
                Intent myIntent = new Intent(activity, MySubjectActivity.class);
                activity.startActivity(myIntent);
                break;

            case R.id.userinfo_contact_ll:
                Intent infoIntent = new Intent(activity, NewUCContentActivity.class);
                infoIntent.putExtra("uc_title", "黑名单");
                infoIntent.putExtra("uc_id", 4);
                activity.startActivity(infoIntent);
                break;
            case R.id.tv_honor_name:
                Intent userRankIntent = new Intent(activity, UserRankActivity.class);
                activity.startActivity(userRankIntent);
                break;
        }
    };


    public void refreshUserInfo() {
        // A null layout means bindViews has not run yet, so there are no views to fill.
        if (loggedInLayout == null) {
            return;
        }
        String account = AppPreferences.getUserIdentifier();
        if (StringUtils.isEmpty(account)) {
            // Logged-out state: prompt text, default avatar, and every logged-in section and label
            // hidden.
            nickNameView.setText("点击头像登录");
            userIdView.setVisibility(View.GONE);
            avatarUrl = "";
            Glide.with(activity).load(R.drawable.default_useravatar).into(avatarView);
            loggedInLayout.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            honorView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            titleView.setText("");
        } else {

            loggedInLayout.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            // Fills the header and mirrors avatar, gold, nickname, mobile, account and honor into
            // AppPreferences; the topic entry and the honor receiver read those stored values.
            if (activity.userEntity != null) {
                String avatar = activity.userEntity.getmAvatar();
                avatarUrl = avatar;
                ImageLoader.loadPlaceholderImage(activity, avatar, avatarView);
                AppPreferences.setUserAvatar(avatar);

                groupView.setText(activity.userEntity.getmUserGroup());
                levelView.setText("Lv" + activity.userEntity.getmLevel());
                AppPreferences.setUserGold(account, activity.userEntity.getmGold());
                goldView.setText(String.valueOf(activity.userEntity.getmGold()));
                nickNameView.setText(activity.userEntity.getmNickName());
                userIdView.setVisibility(View.VISIBLE);
                userIdView.setText("(ID:" + activity.userEntity.getmUserId() + ")");

                LogUtil.log("UserCenterFragment", "userIdView:" + userIdView.getText());
                AppPreferences.setUserNickName(activity.userEntity.getmNickName());
                titleView.setText(activity.userEntity.getmNickName());

                if (activity.userEntity.getmPhoneNumber() == null) {
                    AppPreferences.setUserMobile(null);
                } else {
                    // Spaces are removed before storing, so "138 0000 0000" is saved as
                    // "13800000000".
                    AppPreferences.setUserMobile(activity.userEntity.getmPhoneNumber().replace(" ", ""));
                }
                AppPreferences.setUserAccount(activity.userEntity.getmUserName());
                String honor = activity.userEntity.getHonorName();
                AppPreferences.setUserHonorName(honor);
                setHonorName(honor);
            } else {
                // No profile yet: the host is asked to fetch it, and the fields that depend on it
                // stay hidden or empty.
                activity.requestUserInfo();
                honorView.setVisibility(View.GONE);
                titleView.setText("");
                userIdView.setVisibility(View.GONE);
            }
        }
    }

    public void updateMessageBadge() {
        if (messageBadge == null) {
            return;
        }
        // Badge rule: 0 hides it, 1 to 9 show the digit, and 10 or more show "9+";
        // updateMissionBadge uses the same rule.
        if (messageCount == 0) {
            messageBadge.setVisibility(View.GONE);
        } else {
            if (messageCount >= 10) {
                messageBadge.setText("9+");
            } else {
                messageBadge.setText(messageCount + "");
            }
            messageBadge.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 更新任务的数字
     */
    public void updateMissionBadge() {
        if (missionBadge == null) {
            return;
        }
        if (missionCount == 0) {
            missionBadge.setVisibility(View.GONE);
        } else {
            if (missionCount >= 10) {
                missionBadge.setText("9+");
            } else {
                missionBadge.setText(missionCount + "");
            }
            missionBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the value; call refreshBadges or updateMessageBadge to redraw.
     */
    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setMissionCount(int missionCount) {
        this.missionCount = missionCount;
    }


    public void updateTaskBadge(String from) {
        if (activity != null) {

            // The task count is whatever DownloadManager2.getPageIndex returns, or 0 when there is
            // no host activity.
            int taskCount2 = DownloadManager2.getPageIndex();
            if (taskCount2 != 0) {
                this.taskCount = taskCount2;
            } else {
                taskCount = 0;
            }
        } else
            taskCount = 0;

        if (taskBadge != null) {
            if (taskCount == 0) {
                taskBadge.setVisibility(View.GONE);
            } else {
                // Unlike the other two badges there is no "9+" cap, so a count of 15 shows "15".
                taskBadge.setText("" + taskCount);
                taskBadge.setVisibility(View.VISIBLE);
            }
        }

        // Reached only when all three counts are zero, the same condition the click handler checks
        // before notifying the host.
        if (taskCount == 0) {
            if (messageCount == 0) {
                if (missionCount == 0) {
                    if (activity != null) {
                        activity.displayReadNumVisible();
                    }
                }
            }
        }
    }


    private void updateCountBadgeVisibility() {

        // The badge is shown only when the stored record version has not been marked as tipped and
        // is above 1000: 1200 not tipped is shown, 900 is hidden, and any tipped version is
        // hidden.
        int recordVersion = AppPreferences.getRecordVersion(false);
        boolean isTipedOld = AppPreferences.isRecordVersionTip(false, recordVersion);

        if (countBadgeView != null) {
            if (isTipedOld) {
                countBadgeView.setVisibility(View.GONE);
            } else if (!isTipedOld && recordVersion > 1000) {
                countBadgeView.setVisibility(View.VISIBLE);
            } else {
                countBadgeView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Redraws the message and mission badges from the stored counts; the task badge is refreshed
     * separately through updateTaskBadge.
     */
    public void refreshBadges() {
        updateMessageBadge();
        updateMissionBadge();
    }

    /**
     * 荣誉更新广播接收
     */
    class RankUpdateReceiver extends UserRankUpdateReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The honor name is read from preferences rather than from the intent, so the label
            // shows whatever value is stored when the broadcast arrives.
            String honorName = AppPreferences.getUserHonorName();
            setHonorName(honorName);
        }

    }

    /**
     * 荣誉更新
     */
    private void setHonorName(String name) {
        // Always makes the label visible; a blank name shows the "申请头衔" placeholder instead of an
        // empty label.
        honorView.setVisibility(View.VISIBLE);
        honorView.setText(StringUtils.isBlank(name) ? "申请头衔" : name);
    }
}
