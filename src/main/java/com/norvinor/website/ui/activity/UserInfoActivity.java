/*
 * Shows one user's profile. It reads a user id from the launching intent, posts a detail request,
 * and on a successful reply fills the header, builds five tab pages and wires the follow and
 * follower-list actions. currentUser, set in that reply, is shared by the follow button, the list
 * links and the tab pages, so those actions only work after the profile has loaded. Following or
 * unfollowing posts a second request, then adjusts the shown fan count and the local favorite
 * record, and redraws the button from that record. A listener on the app bar fades the header as
 * the bar collapses.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.MainTabAdapter;
import com.norvinor.website.ui.content.FollowDataHelper;
import com.norvinor.website.ui.fragment.TopicListFragment;
import com.norvinor.website.ui.fragment.UserCommentFragment;
import com.norvinor.website.ui.fragment.UserDemandFragment;
import com.norvinor.website.ui.fragment.UserFavFragment;
import com.norvinor.website.ui.fragment.UserSubjectFragment;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.ui.widget.CustomView.RoundRelativeLayout;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

/**
 * One screen per viewed user. A new id arriving through onNewIntent reuses the same views and
 * requests the profile again.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * 0 means no user was given. Both network methods return early unless this is positive.
     */
    private long userId = 0;
    private AppBarLayout appBarLayout;
    private View headerView;
    private ImageView avatarImage;
    private TextView idText,followCountText,fansCountText,levelText,titleText,regTimeText;
    private DownloadButton followButton;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indexed by tab position. Titles are appended in the same order as the fragments, so each
     * index pairs a title with its page.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Decides whether a click follows or unfollows. It is seeded from the local favorite record
     * after loading and flipped after each successful follow reply.
     */
    private boolean isFollowed = false;
    /**
     * Raised in onStart and cleared in onFinish of the follow request, so taps made while a
     * request is in flight are ignored.
     */
    private boolean isRequesting;
    private TopicListFragment topicFragment;
    private ImageView backgroundImage,genderIcon;
    private RoundRelativeLayout levelContainer;
    /**
     * Looks up the views and applies the static styling. It must run after setContentView, and
     * after userId is read, because it writes the id label.
     */
    private void init()
    {
        appBarLayout = findViewById(R.id.app_bar_layout);
        headerView =  findViewById(R.id.transparent_view);
        avatarImage =  findViewById(R.id.avatar_image);
        followButton =  findViewById(R.id.btn_follow);
        followCountText = findViewById(R.id.tv_userfollowcount);
        fansCountText = findViewById(R.id.tv_userfanscount);
        regTimeText = findViewById(R.id.tv_user_regtime);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        toolbar = findViewById(com.leto.game.fcm.R.id.toolbar);
        Button id_custom_header_back = findViewById(R.id.id_custom_header_back);
        titleText = findViewById(com.leto.game.fcm.R.id.tv_title);
        LinearLayout fansLayout = findViewById(R.id.id_rel_user_fans);
        LinearLayout followingLayout = findViewById(R.id.id_rel_user_following);
        TextView followText = findViewById(R.id.tv_userfollow);
        TextView fansText = findViewById(R.id.tv_userfans);
        backgroundImage = findViewById(R.id.background_image);
        levelContainer = findViewById(R.id.id_user_level_container);
        levelText = findViewById(R.id.id_user_level);
        genderIcon = findViewById(R.id.id_user_gender);
        idText = findViewById(R.id.tv_userid);
        // Pushes the app bar's content below the status bar by statusBarHeight1, which comes from
        // the base activity.
        appBarLayout.setPadding(appBarLayout.getLeft(),statusBarHeight1,appBarLayout.getRight(),appBarLayout.getBottom());
        idText.setText("ID:"+userId);
        tabLayout.setSelectedTabIndicatorColor(AppPreferences.getSkinColorValue());
        tabLayout.setTabTextColors(Color.BLACK, AppPreferences.getSkinColorValue());
        tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.dp_2));
        fansLayout.setOnClickListener(followListClickListener);
        followingLayout.setOnClickListener(followListClickListener);
        id_custom_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Fades the header from fully visible to fully transparent as the bar collapses. The
        // scroll range is the bar's measured height minus the toolbar's bottom edge.
        appBarLayout.addOnOffsetChangedListener((barLayout, verticalOffset) -> {
            int toolbareHeight = barLayout.getMeasuredHeight() - toolbar.getBottom();
            // The US locale forces a '.' decimal separator. Float.parseFloat rejects a ','
            // separator, which some device locales would produce.
            DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            // Example: a bar height of 600 and a toolbar bottom of 200 give a range of 400. An
            // offset of -100 gives a progress of 0.25, so the alpha is 0.75.
            float progress = (float) Math.abs(verticalOffset) / toolbareHeight;
            progress = Float.parseFloat(df.format(progress));
            headerView.setAlpha(1 - progress);
        });
    }
    /**
     * Fetches the profile and, only on a reply code of 0, builds the tabs and fills every header
     * field. Any other code only shows the server message. The splash is hidden in onFinish
     * whatever the outcome.
     */
    private void requestUserInfo()
    {
        if(userId > 0) {
            PostRequest request = (PostRequest) RequestFactory.<UserEntity>postRequest("https://service.gamehub.example/v99/User/UserDetail.aspx", currentActivity);
            // Sends both the signed-in viewer's identifier and the viewed user's id, so the reply
            // can describe the relation between the two.
            request.params("UserId", AppPreferences.getUserIdentifier());
            request.params("toUserId", userId);
            request.execute(new ToastCallback<UserEntity>(currentActivity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<UserEntity> wrapper) {
                    UserEntity entity = wrapper.body();
                    if (entity.getCode() == 0) {
                        currentUser = entity;
                        List<Fragment> mFragmentList = new ArrayList<>();
                        UserSubjectFragment idanfragment = new UserSubjectFragment();
                        idanfragment.setUserId(userId);
                        UserFavFragment idanfragment2 = new UserFavFragment();
                        idanfragment2.setUserId(userId);
                        UserDemandFragment idanfragment3 = new UserDemandFragment();
                        idanfragment3.setUserId(userId);
                        UserCommentFragment idanfragment4 = new UserCommentFragment();
                        idanfragment4.setUserId(userId);
                        // Page order is comments, posts, favorites, subjects, demands. This must
                        // match the title order added below, because MainTabAdapter receives both
                        // lists.
                        mFragmentList.add(idanfragment4);
                        String avatar = currentUser.getmAvatar();
                        // TextUtils.isEmpty is true for null as well, so a missing avatar reaches
                        // the topic page as an empty string rather than null.
                        if(TextUtils.isEmpty(avatar))
                            avatar="";
                        topicFragment = TopicListFragment.Companion.newInstance(userId,currentUser.getmNickName(),avatar,currentUser.getHonorName());
                        mFragmentList.add(topicFragment);
                        mFragmentList.add(idanfragment2);
                        mFragmentList.add(idanfragment);
                        mFragmentList.add(idanfragment3);
                        String ta;
                        // Only the exact male gender value selects "his" for the title prefix. Any
                        // other value, including null, selects "her".
                        if ("男".equals(currentUser.getmGender())) ta="他的";
                        else ta = "她的";
                        tabTitles.add(ta+"评论");
                        tabTitles.add(ta+"帖子");
                        tabTitles.add(ta+"收藏");
                        tabTitles.add(ta+"专题");
                        tabTitles.add(ta+"点播");
                        MainTabAdapter mAdapter = new MainTabAdapter(getSupportFragmentManager(), mFragmentList, tabTitles);
                        viewPager.setAdapter(mAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                        // The listener below only reacts to later changes, so every tab is styled
                        // once here, with tab 0 marked as selected.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            updateTabStyle(i, i == 0);
                        }
                        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                updateTabStyle(tab.getPosition(), false);
                            }

                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                updateTabStyle(tab.getPosition(), true);
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                        // Both the button and isFollowed read the same local favorite record, not
                        // the server reply. A follow made on another device shows only after the
                        // record changes.
                        updateFollowButton();
                        isFollowed = FavoriteDao.isFavorite(currentUser.getToUserId(),9);
                        followButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Drops rapid double taps before any dialog or request is started.
                                if(UiHelper.isRepeatedClick())
                                    return;
                                if(!isFollowed)
                                {
                                    // Only following needs a login check here. The dialog's
                                    // confirm button opens the login screen and nothing is retried
                                    // afterwards.
                                    if(StringUtils.isEmpty(AppPreferences.getUserIdentifier()))
                                    {
                                        UiHelper.showDialog(currentActivity, "登录提醒", "请登录以后再关注", "取消", null, "去登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(currentActivity, LoginActivity.class);
                                                startActivity(intent);
                                            }
                                        });
                                        return ;
                                    }
                                    toggleFollow(0);
                                }
                                else
                                    toggleFollow(1);
                            }
                        });
                        followCountText.setText(""+currentUser.getmFollowCount());
                        fansCountText.setText(""+currentUser.getmFansCount());
                        // The registration age is shown in whole days, split into years when it
                        // passes 365. Every year counts as 365 days.
                        int days = DateUtils.daysBetween(currentUser.getmRegTime(),new Date(System.currentTimeMillis()));
                        // Example: 800 days gives year 2 and days 70, shown as "2年70天". Exactly
                        // 365 days is not greater than 365, so it shows "365天".
                        if(days > 365)
                        {
                            int year = days / 365;
                            days = days % 365;
                            regTimeText.setText(year+"年"+days+"天");
                        }
                        else
                            regTimeText.setText(days+"天");
                        if("男".equals(currentUser.getmGender()))
                            genderIcon.setImageResource(R.drawable.ic_gender_male);
                        else
                            genderIcon.setImageResource(R.drawable.ic_gender_female);
                        // The placeholder drawable stands in while the avatar loads or when it is
                        // missing. The trailing 1 and -1 are passed through to the helper
                        // unchanged.
                        ImageLoader.loadBorderedImage(currentActivity,currentUser.getmAvatar(),avatarImage,R.drawable.ic_avatar_placeholder,1,-1);
                        titleText.setText(currentUser.getmNickName());
                        // A level of 0 or below hides the whole level badge instead of showing
                        // "Lv0".
                        if(currentUser.getmLevel() > 0)
                            levelText.setText(" Lv" + currentUser.getmLevel());
                        else
                            levelContainer.setVisibility(View.GONE);
                        // The header background is a heavily blurred copy of the avatar. Without
                        // an avatar it falls back to the skin color.
                        if(!StringUtils.isEmpty(currentUser.getmAvatar()))
                        {
                            RequestBuilder<Drawable> requestBuilder = Glide.with(currentActivity).load((ImageLoader.buildGlideUrl(currentUser.getmAvatar())));
                            RequestOptions requestOptions = new RequestOptions().dontAnimate().error(R.color.user_header_blur_error);
                            // The blurred result goes into a plain target rather than the view, so
                            // only the finished drawable is set, and only if loading succeeds.
                            requestBuilder.apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 20))).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    backgroundImage.setImageDrawable(resource);
                                }
                            });
                        }
                        else
                            backgroundImage.setBackgroundColor(AppPreferences.getSkinColorValue());
                    } else
                        UiHelper.showToast(currentActivity, entity.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and error, so the splash shown in onCreate
                    // is always removed.
                    HiddenSplash(false);
                }

                @Override
                public UserEntity convertResponse(Response response) throws Throwable {
                    // Reads the raw body text and lets the entity parse its own code, message and
                    // fields, which onSuccess then checks.
                    UserEntity entity = new UserEntity();
                    String data = response.body().string();
                    entity.parseResult(data);
                    return entity;
                }
            });
        }

    }
    /**
     * Shared by the following and fans rows. Both open the same list screen with the user id, a
     * follow type and a gender flag.
     */
    private final View.OnClickListener followListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.id_rel_user_following:
                    // Needs the loaded profile for the gender flag, so taps made before the detail
                    // reply arrives do nothing.
                    if(currentUser == null)
                        return;
                    Intent userIdanintent = new Intent(currentActivity, UserFollowActivity.class);
                    userIdanintent.putExtra("extra_userid",userId);
                    // followtype 0 opens the users this person follows. 1, in the fans branch,
                    // opens their followers.
                    userIdanintent.putExtra("extra_followtype",0);
                    // Sends 0 for male and 1 for any other gender value, following the same rule
                    // as the tab titles.
                    userIdanintent.putExtra("extra_usersex","男".equals(currentUser.getmGender())?0:1);
                    startActivity(userIdanintent);
                    break;
                case R.id.id_rel_user_fans:
                    if(currentUser == null)
                        return;
                    Intent userfollowintent = new Intent(currentActivity, UserFollowActivity.class);
                    userfollowintent.putExtra("extra_userid",userId);
                    userfollowintent.putExtra("extra_followtype",1);
                    userfollowintent.putExtra("extra_usersex","男".equals(currentUser.getmGender())?0:1);
                    startActivity(userfollowintent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entry point for other screens. The extra name must match the one read in onCreate and
     * onNewIntent.
     */
    public static void startActivity(Context context,long id)
    {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("extra_user_id",id);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Read before init, because init writes this id into the label.
        userId = getIntent().getLongExtra("extra_user_id",0L);
        initSplash();
        init();
        // finish() does not stop onCreate, so requestUserInfo still runs next. Its own positive-id
        // check is what prevents a request here.
        if(userId <= 0)
        {
            UiHelper.showToast(this,"请选择一个用户以查看资料");
            finish();
        }
        requestUserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the label and data are refreshed. getIntent() still returns the first intent, so
        // the id is kept in the field.
        userId = intent.getLongExtra("extra_user_id",0L);
        idText.setText("ID:"+userId);
        requestUserInfo();
    }

    //根据本地关注记录刷新关注按钮的状态
    private void updateFollowButton() {
        // Drawn from the local record rather than isFollowed, so the button matches whatever the
        // record holds. currentUser must already be loaded.
        boolean bt = FavoriteDao.isFavorite(currentUser.getToUserId(),9);
        if (bt) {
            followButton.setmBackgroundColor(AppPreferences.getSkinColorValue());
            followButton.setCurrentText("已关注");
            followButton.setState(0);
        } else {
            followButton.setCurrentText("关注");
            followButton.setmBackgroundColor(Color.WHITE);
            // Followed shows the skin color with state 0. Not followed shows white with state 4.
            // These state numbers are the button's own values.
            followButton.setState(4);
        }

    }

    /**
     * Used when the follow reply has code 1. The helper reports back whether an add (0) or a
     * cancel happened, and the count and flag follow that report.
     */
    private void updateFollowViaService(int type)
    {
        FollowDataHelper.fetchFollowData(9, type, currentUser.getToUserId(), currentActivity, new FollowDataHelper.FollowDataCallback() {
            @Override
            public void onFollowDataLoaded(int favtype, int addorcancel, long aid) {
                // The count is changed locally by one, not reloaded. Example: 10 fans become 11
                // after an add, or 9 after a cancel.
                if(addorcancel == 0)
                {
                    fansCountText.setText(""+(currentUser.getmFansCount()+1));
                    currentUser.setmFansCount(currentUser.getmFansCount()+1);
                    isFollowed = true;
                }
                else
                {
                    fansCountText.setText(""+(currentUser.getmFansCount()-1));
                    currentUser.setmFansCount(currentUser.getmFansCount()-1);
                    isFollowed = false;
                }
                updateFollowButton();
            }
        });
    }
    /**
     * Type 0 follows and any other value unfollows. The choice sets the request's Act parameter
     * and the local update done on code 0.
     */
    private void toggleFollow(int type)
    {
        if(userId <= 0)
            return ;
        // Only one follow request may run at a time. The flag is set in onStart and cleared in
        // onFinish.
        if(isRequesting)
            return ;
        PostRequest request = (PostRequest) RequestFactory.<BaseEntity>postRequest("https://service.gamehub.example/v99/Method/Post.aspx",currentActivity);
        request.params("Act",type == 0?"FollowUser":"CancelFollowUser");
        request.params("UserId",AppPreferences.getUserIdentifier());
        request.params("toUserId",userId);
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> wrapper) {
                BaseEntity body = wrapper.body();
                switch (body.getCode())
                {
                    // Code 0 adjusts the fan count at once. The local favorite record is changed
                    // only if it disagrees, and the button redraws when that async write
                    // completes.
                    case 0:
                        if(type == 0)
                        {
                            fansCountText.setText(""+(currentUser.getmFansCount()+1));
                            currentUser.setmFansCount(currentUser.getmFansCount()+1);
                            isFollowed = true;
                            // This check prevents a duplicate local record. If the record already
                            // exists, no write is made and the button keeps its current look.
                            if(!FavoriteDao.isFavorite(currentUser.getToUserId(),9))
                                FavoriteDao.addFavoriteAsync(currentUser.getToUserId(), 9, (type1, id) -> updateFollowButton());
                        }
                        else
                        {
                            fansCountText.setText(""+(currentUser.getmFansCount()-1));
                            currentUser.setmFansCount(currentUser.getmFansCount()-1);
                            isFollowed = false;
                            if(FavoriteDao.isFavorite(currentUser.getToUserId(),9))
                                FavoriteDao.removeFavoriteAsync(currentUser.getToUserId(), 9, (type12, id) -> updateFollowButton());
                        }
                        break;
                    case 1:
                        // Code 1 hands the outcome to FollowDataHelper, which decides the final
                        // state and updates the count.
                        updateFollowViaService(type);
                        break;
                    // Only code 500 shows the message. Any other code leaves the screen unchanged.
                    case 500:
                        UiHelper.showToast(currentActivity,body.getMessage());

                        break;
                }
            }
            @Override
            public void onFinish() {
                // Runs on success and on failure, so the loading view and the request lock are
                // always released.
                dismissLoadingView();
                isRequesting = false;
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                // The lock is set when the request starts, not when toggleFollow is called, so a
                // second call made before onStart would still go through.
                showLoadingView();
                isRequesting = true;
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity body = new BaseEntity();
                String data = response.body().string();
                body.parseResult(data);
                return body;
            }
        });
    }
    /**
     * Builds each tab's custom view on first use and later only recolors it. The selected tab uses
     * the skin color in fake bold, and the others are black and regular.
     */
    private void updateTabStyle(int position, boolean isSelected) {
        // Positions outside 0 to tabCount-1 are ignored, so callers may pass any index without
        // checking it.
        if (position < 0 || position > tabLayout.getTabCount() - 1) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        TextView textView = null;
        // The custom view is inflated once per tab, with its title taken from tabTitles at the
        // same index. Later calls reuse that view.
        if (customView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            customView = inflater.inflate(R.layout.custom_tab, null);
            int padding = getResources().getDimensionPixelOffset(R.dimen.icon_size_small);
            customView.setPadding(padding, 0, padding, 0);
            textView = customView.findViewById(R.id.bottom_tab_name);
            textView.setText(tabTitles.get(position));
            tab.setCustomView(customView);
        }
        // Set only on first inflation. On later calls the text view is found again inside the view
        // already attached to the tab.
        if (textView == null) {
            textView = customView.findViewById(R.id.bottom_tab_name);
        }
        TextPaint paint = textView.getPaint();
        // Fake bold is applied through the paint, so the font stays the same and only the weight
        // changes with selection.
        if (isSelected) {
            textView.setTextColor(AppPreferences.getSkinColorValue());
            paint.setFakeBoldText(true);
        } else {
            textView.setTextColor(Color.BLACK);
            paint.setFakeBoldText(false);
        }
    }
}
