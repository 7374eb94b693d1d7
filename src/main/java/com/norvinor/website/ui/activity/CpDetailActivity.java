/*
 * Shows the detail screen for one CP record, whose id arrives in the EXTRA_CPID extra. initView
 * looks up the views and reads the extras, then ends with setupTabs. setupTabs builds a game-list
 * fragment and a comment fragment and starts loadCpDetail, which fills the collapsing header.
 * Pull-to-refresh reloads the header and page 1 of both fragments. The follow button posts an add
 * or cancel action and mirrors the result into followCount, isFollowed and FavoriteDao. The send
 * button posts a reply, at most once per minute. The share button captures the screen, appends a
 * footer image and shares it through ShareAction, and a successful share reports a daily-share
 * task at most once per calendar day.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvinor.website.R;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.entity.CpInfoEntity;
import com.norvinor.website.data.entity.MissionEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.TaskCallback;
import com.norvinor.website.ui.adapter.MainTabAdapter;
import com.norvinor.website.ui.content.FollowDataHelper;
import com.norvinor.website.ui.fragment.CpCommentFragment;
import com.norvinor.website.ui.fragment.CppGameListFragment;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton;
import com.norvinor.website.ui.widget.CustomView.ExpandTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.CustomView.RoundButton;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * The activity is its own swipe-refresh listener and its own app bar offset listener, so onRefresh
 * and onOffsetChanged below are invoked directly by those widgets.
 */
public class CpDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Long extra holding the record id, read in initView and again in onNewIntent; when it is
     * absent, 0 is used and sent to the server as is.
     */
    public static final String EXTRA_CPID = "EXTRA_CPID";
    /**
     * Int extra; the value 1 makes setupTabs open the comment page, and any other value leaves
     * page 0 selected.
     */
    public static final String EXTRA_COMMENT = "EXTRA_COMMENT";
    private ImageView mCoverImage;
    private ImageView mLogoImage;
    private TextView mNameTextView;
    private TextView mFollowCountTextView;
    private ExpandTextView mProfileTextView;
    private RelativeLayout mFollowLayout;
    private Toolbar toolbar;
    private ProgressButtonColor mFollowButton;
    private ColorPressChangeButton mBackButton;
    private RelativeLayout mShareLayout;
    /**
     * Built in setupTabs and given to every share; it holds the activity only through a
     * WeakReference.
     */
    private UMShareListener shareCallback;
    /**
     * Assigned in setupTabs, which runs at the end of initView, so it exists before the share
     * layout can be tapped.
     */
    private ShareAction shareAction;

    private UMShareAPI shareApi;
    private View gameTabView, commentTabView;
    private TextView gameTabTextView, commentTabTextView;
    private BorderTextView borderTextView;

    private AppBarLayout appBarLayout;
    private CppGameListFragment gameListFragment;
    private CpCommentFragment commentFragment;
    private List<Fragment> fragments;
    private List<String> titles;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MainTabAdapter tabAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Header state used by onOffsetChanged: 0 partly scrolled, 1 fully expanded, 2 fully
     * collapsed; comparing against it makes visibility changes run once per transition, not on
     * every offset event.
     */
    private int state = 0;
    /**
     * Sent as a parameter in the detail, reply and follow requests and handed to both fragments,
     * so it must be set before setupTabs runs.
     */
    private long cpId = 0;
    /**
     * Seeded from the server in loadCpDetail, then changed locally by +1 or -1 after follow
     * actions; a decrement never takes it below 0.
     */
    private int followCount = 0;
    /**
     * Decides what a follow tap does: true sends action 1 (cancel), false sends action 0 (add). It
     * is loaded from FavoriteDao and flipped after successful follow responses.
     */
    private boolean isFollowed = false;
    /**
     * Copied from EXTRA_COMMENT in initView and checked in setupTabs to choose the starting page.
     */
    private int tabIndex = 0;

    private View headerView;
    private RelativeLayout headerLayout;
    private TextView tv_title;
    private ImageView iv_heade;
    private RelativeLayout commentLayout;
    /**
     * rl_submit holds the reply input shown to signed-in users; bl_commit is shown instead when no
     * user identifier is stored.
     */
    private RelativeLayout bl_commit, rl_submit;
    private RoundButton ib_commit;
    private RoundButton rl_send;
    private EditText et_info;

    /**
     * Order matters here: the views must be found before listeners are attached, cpId must be read
     * before setupTabs sends it, and setupTabs must come last because it uses tabLayout, viewPager
     * and the two tab views inflated below.
     */
    private void initView() {
        registerBroadcastReceiver();
        initSplash();
        // HiddenSplash(true) is paired with HiddenSplash(false) in the onFinish of loadCpDetail's
        // request, which runs once the detail request ends.
        HiddenSplash(true);
        rl_submit = findViewById(R.id.rl_submit);
        bl_commit = findViewById(R.id.rl_commit);
        ib_commit = findViewById(R.id.ibt_comment);
        rl_send = findViewById(R.id.rl_send);
        et_info = findViewById(R.id.et_info);
        iv_heade = findViewById(R.id.iv_header_image);
        tv_title = findViewById(R.id.tv_title);
        commentLayout = findViewById(R.id.comment_layout);
        // clickListener is an instance field with an initializer, so it is already set when
        // initView runs from onCreate.
        ib_commit.setOnClickListener(clickListener);
        rl_send.setOnClickListener(clickListener);


        mBackButton = findViewById(R.id.bg_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mShareLayout = findViewById(R.id.lay_share);
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share board configured in setupTabs; choosing a platform there runs
                // the ShareBoardlistener defined there.
                shareAction.open();
            }
        });

        Intent intent = getIntent();
        // A missing extra gives 0 for both values, which means no valid id and the game tab first.
        cpId = intent.getLongExtra(EXTRA_CPID, 0);
        tabIndex = intent.getIntExtra(EXTRA_COMMENT, 0);
        mLogoImage = findViewById(R.id.cp_logo);
        mCoverImage = findViewById(R.id.cp_cover);
        mNameTextView = findViewById(R.id.cp_name);
        mFollowCountTextView = findViewById(R.id.follow_count);
        mProfileTextView = findViewById(R.id.profile);
        mFollowLayout = findViewById(R.id.follow_layout);

        mFollowButton = findViewById(R.id.follow_flag);
        mFollowButton.setOnClickListener(clickListener);
        mFollowLayout.setOnClickListener(clickListener);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        // The collapsing title is disabled because tv_title and iv_heade are shown manually by
        // onOffsetChanged once the bar is collapsed.
        collapsingToolbarLayout.setTitleEnabled(false);
        collapsingToolbarLayout.setContentScrimColor(AppPreferences.getSkinColorValue());

        appBarLayout = findViewById(R.id.barLayout);
        appBarLayout.addOnOffsetChangedListener(this);//增加滑动状态监听

        refreshLayout = findViewById(R.id.swipe_container);
        // The refresh spinner starts at the top and comes to rest 100 px below it.
        refreshLayout.setProgressViewOffset(false, 0, 100);
        refreshLayout.setColorSchemeColors(AppPreferences.getSkinColorValue());
        refreshLayout.setOnRefreshListener(this);//刷新监听

        toolbar = findViewById(R.id.toolbar);
        // The collapsed height is 50 dp plus half the status bar height. For example, at density 3
        // with statusBarHeight1 = 72, this gives 150 + 36 = 186 px; the toolbar is then made 100
        // px taller (286 px), while the app bar may shrink to 186 px.
        int actionBarHeight = getToolbarHeight() + statusBarHeight1 / 2;
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.height = actionBarHeight + 100;
        // The minimum height is where the collapse stops, so the collapsed state that
        // onOffsetChanged detects leaves this much of the bar visible.
        appBarLayout.setMinimumHeight(actionBarHeight);
        toolbar.setLayoutParams(layoutParams);
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        tabLayout = findViewById(R.id.tabLayout);

        headerView = findViewById(R.id.header);
        headerLayout = headerView.findViewById(R.id.cl_game_Header);
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header grows by the status bar height, so its content moves down by that amount; the
        // addition is made once, in initView only.
        headerParams.height = headerParams.height + statusBarHeight1;
        headerLayout.setLayoutParams(headerParams);


        // Inflated without a parent so they can be set as tab custom views; setupTabs reuses these
        // same two view objects every time it rebuilds the tabs.
        gameTabView = layoutInflater.inflate(R.layout.item_tab_layout2, null);
        gameTabTextView = gameTabView.findViewById(R.id.tv_auther);
        gameTabTextView.setText("");
        // The game tab starts bold because page 0 is the default page; onTabSelected and
        // onTabUnselected restyle the tabs from then on.
        gameTabTextView.getPaint().setFakeBoldText(true);

        commentTabView = layoutInflater.inflate(R.layout.item_tab_layout2, null);
        commentTabTextView = commentTabView.findViewById(R.id.tv_auther);
        borderTextView = commentTabView.findViewById(R.id.btv_auther);

        // An empty user identifier means signed out: the guest bar is shown and the reply input is
        // hidden, and the reverse applies when an identifier is stored.
        if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
            rl_submit.setVisibility(View.GONE);
            bl_commit.setVisibility(View.VISIBLE);
        } else {
            rl_submit.setVisibility(View.VISIBLE);
            bl_commit.setVisibility(View.GONE);
        }
        setupTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there reads from it.
        setContentView(R.layout.activity_cp_detail);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        long newCpId = intent.getLongExtra(EXTRA_CPID, 0);
        if (newCpId != cpId) {
            cpId = newCpId;
            HiddenSplash(true);
            setupTabs();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(verticalOffset == 0);//向上滑动时refreshLayout为false,下拉刷新不可用
        }
        if (verticalOffset == 0) {
            // The title and the small header icon are hidden only when entering the expanded
            // state, not again on later zero offsets.
            if (state != 1) {
                if (iv_heade != null) {
                    iv_heade.setVisibility(View.GONE);
                }
                if (tv_title != null) {
                    tv_title.setVisibility(View.GONE);
                }
                mBackButton.setText("");
            }
            state = 1;//展开状态
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != 2) {
                if (iv_heade != null) {
                    iv_heade.setVisibility(View.VISIBLE);
                }
                if (tv_title != null) {
                    tv_title.setVisibility(View.VISIBLE);
                }
                mBackButton.setText("");
            }
            state = 2;//折叠状态
        } else {
            state = 0;//中间状态
        }

    }

    @Override
    public void onRefresh() {
        loadCpDetail();
        if (gameListFragment != null) {
            gameListFragment.loadCpDetail(1);
        }
        if (commentFragment != null) {
            commentFragment.loadReplies(1);
        }

    }

    /**
     * One listener is shared by the follow button, the follow layout, the guest comment button and
     * the send button, and it branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.follow_flag:
                case R.id.follow_layout:
                    // Returns early when UiHelper.isRepeatedClick reports true, so no second
                    // follow request is sent for that tap.
                    if (UiHelper.isRepeatedClick()) {
                        return;
                    }
                    toggleFollow(isFollowed ? 1 : 0);
                    break;
                case R.id.ibt_comment:
                    // This button opens LoginActivity with no further checks.
                    Intent intent = new Intent(currentActivity, LoginActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_send:
                    // A send tap with no stored user identifier goes to LoginActivity instead of
                    // posting.
                    if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                        Intent loginIntent = new Intent(currentActivity, LoginActivity.class);
                        startActivity(loginIntent);
                    } else {
                        String text1 = et_info.getText().toString();
                        // Empty input shows a toast and posts nothing.
                        if (StringUtils.isEmpty(text1)) {
                            UiHelper.showToast(currentActivity, "");
                            return;
                        }

                        // The text passes through SensitiveWordChecker.filter before it is posted,
                        // so the filtered text is what the server receives.
                        text1 = SensitiveWordChecker.filter(text1, 2, "");

                        long lastTime = AppPreferences.getCommentColdTime();
                        // Posting is allowed only when more than 60,000 ms have passed since the
                        // last successful post, which postReply stores. For example, a last post
                        // at 1,000,000 ms and a tap at 1,050,000 ms gives 50,000, which is not
                        // greater than 60,000, so the toast is shown.
                        boolean temp = System.currentTimeMillis() - lastTime > 1000 * 60L;
                        if (temp) {
                            postReply(text1);
                        } else {
                            UiHelper.showToast(currentActivity, "您的提交速度过快，请稍后再试");
                        }
                    }
                    break;
            }
        }
    };
    private TaskCallback mReplyCallback = new TaskCallback() {
        @Override
        public void onResult(String commentId, String replyUser) {
            replyCommentId = commentId;
            et_info.setText("");
            et_info.setHint("@" + replyUser);
            super.onResult(commentId, replyUser);
        }
    };
    /**
     * Sent with a reply only when non-empty, and reset to empty after a successful post.
     */
    private String replyCommentId;

    private Bitmap takeShareScreenshot() {
        // Draws the whole window into a bitmap the size of the decor view, using ARGB_4444 to
        // halve memory compared with ARGB_8888. It needs a laid-out view, because createBitmap
        // rejects a zero width or height.
        View view = getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        view.draw(c);
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.footer_bg);
        // mergeBitmaps recycles both inputs, so neither b nor logoBitmap may be used after this
        // call.
        return mergeBitmaps(b, logoBitmap);
    }

    private void reportDailyShare() {
        // Reports a daily-share task for the stored user. On code 0 it saves the current time, and
        // ShareCallback.onResult compares that time by calendar day.
        PostRequest<MissionEntity> request = RequestFactory.postRequest("https://service.example/v99/User/MyTask.aspx", currentActivity);
        request.params("Act", "DailyShare");
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.execute(new com.lzy.okgo.callback.AbsCallback<MissionEntity>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> response) {
                MissionEntity missionEntity = response.body();
                if (missionEntity.getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    // Saved with seconds; the reader parses only up to minutes, which is enough
                    // for its comparison of year, month and day.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    AppPreferences.setDailyShare(sdf.format(date));
                }
            }

            @Override
            public MissionEntity convertResponse(Response response) throws Throwable {
                MissionEntity missionEntity = new MissionEntity();
                missionEntity.parseResult(response.body().string());
                return missionEntity;
            }
        });
    }

    private int getToolbarHeight() {
        // 50 dp converted to pixels for this device's density, used as the base toolbar height.
        return DensityUtils.dpToPx(currentActivity, 50);
    }

    /**
     * Rebuilds the two pages for the current cpId. The fragment and title lists are reused and
     * cleared, new fragment instances and a new adapter are created, the two tabs are re-added
     * with the shared custom views, and the share action is recreated.
     */
    private void setupTabs() {
        DensityUtils.applyStatusBar(currentActivity);
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        // Started before the tabs are rebuilt; its result arrives asynchronously on the main
        // thread, by which time the two tabs exist for the count check in onSuccess.
        loadCpDetail();
        // Final so the anonymous tab listener can read it; it is the skin color at setup time.
        final int mColor = AppPreferences.getSkinColorValue();
        gameListFragment = new CppGameListFragment();
        gameListFragment.setCpId(cpId);

        commentFragment = new CpCommentFragment();
        // The reply callback lets a comment in the fragment become the target of the next post
        // from this activity's input.
        commentFragment.setCpInfo(cpId, mReplyCallback);

        // Index 0 is the game list and index 1 the comments; the tab listener, onPageSelected and
        // tabIndex all depend on this order.
        fragments.add(gameListFragment);
        fragments.add(commentFragment);

        if (titles == null) {
            titles = new ArrayList<>();
        } else {
            titles.clear();
        }
        // One title per fragment, kept the same length as fragments for MainTabAdapter; the
        // visible labels come from the custom tab views.
        titles.add("");
        titles.add("");
        if (tabLayout != null) {
            // Clearing the old tabs keeps the count at exactly two, which loadCpDetail checks
            // before it fills in the reply-count badge.
            tabLayout.removeAllTabs();
        }
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setCustomView(gameTabView);
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setCustomView(commentTabView);
        tabLayout.addTab(tab2);

        // The first tab is styled as selected by hand, because the selection listener is added
        // only afterwards.
        View tabView1 = tabLayout.getTabAt(0).getCustomView();
        TextView textView1 = tabView1.findViewById(R.id.tv_auther);
        textView1.setTextColor(mColor);
        textView1.getPaint().setFakeBoldText(true);
        commentTabTextView.setText("");
        // The reply-count badge stays hidden until loadCpDetail sets its number and makes it
        // visible.
        borderTextView.setVisibility(View.GONE);
        tabAdapter = new MainTabAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(AppPreferences.getSkinColorValue());
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5f));
        tabLayout.setTabTextColors(Color.BLACK, AppPreferences.getSkinColorValue());
        // Position 1 restyles the comment tab's text and badge border, and every other position
        // restyles the game tab; selected uses mColor and bold, unselected uses black and regular.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    commentTabTextView.setTextColor(Color.BLACK);
                    commentTabTextView.getPaint().setFakeBoldText(false);
                    borderTextView.setBorderStateColors(Color.BLACK,
                            Color.BLACK,
                            Color.BLACK);
                } else {
                    gameTabTextView.setTextColor(Color.BLACK);
                    gameTabTextView.getPaint().setFakeBoldText(false);

                }

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    commentTabTextView.setTextColor(mColor);
                    commentTabTextView.getPaint().setFakeBoldText(true);
                    borderTextView.setBorderStateColors(mColor,
                            mColor,
                            mColor);
                } else {
                    gameTabTextView.setTextColor(mColor);
                    gameTabTextView.getPaint().setFakeBoldText(true);
                }
            }
        });
        if (tabIndex == 1) {
            // Moving to page 1 triggers onPageSelected, which shows the comment bar and hides the
            // share button.
            viewPager.setCurrentItem(1);
        }
        // A new callback is created on each rebuild; it keeps only a weak reference to this
        // activity for its toasts.
        shareCallback = new ShareCallback(currentActivity);
        shareApi = UMShareAPI.get(this);

        // The share board lists eight platforms; tapping one runs onclick below rather than
        // sharing straight away.
        shareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Only the WEIXIN variants and QQ are checked for installation; every
                        // other listed platform is treated as available.
                        boolean hasInstall = true;
                        if (share_media == SHARE_MEDIA.WEIXIN
                                || share_media == SHARE_MEDIA.WEIXIN_CIRCLE
                                || share_media == SHARE_MEDIA.WEIXIN_FAVORITE
                                || share_media == SHARE_MEDIA.QQ) {
                            hasInstall = shareApi.isInstall(currentActivity, share_media);
                            if (!hasInstall) {
                                Toast.makeText(currentActivity, "" + platformName(share_media) + "", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (hasInstall) {
                            // A fresh screenshot is taken for each share, so it shows the screen
                            // as it is when the platform is chosen.
                            Bitmap b = takeShareScreenshot();
                            UMImage image = new UMImage(currentActivity, b);
                            UMImage thumb = new UMImage(currentActivity, R.drawable.share_logo);
                            image.setThumb(thumb);
                            // QUALITY compression is set on the image before it is attached;
                            // share_logo is its thumbnail.
                            image.compressStyle = UMImage.CompressStyle.QUALITY;
                            shareAction.withMedia(image).setPlatform(share_media).setCallback(shareCallback).share();
                        }
                    }
                });
    }

    private void updateFollowState() {
        // Reads the follow flag from the local favorite store with type 2, the same type that
        // toggleFollow writes and sends as fType.
        isFollowed = FavoriteDao.isFavorite(cpId, 2);
        if (isFollowed) {
            mFollowButton.setCurrentText("");
        } else {
            mFollowButton.setCurrentText("");
        }
    }

    /**
     * Posts cpId, the user identifier and page 1. Only a non-null response with code 0 and page
     * index 1 updates the header, but onFinish runs after every request, success or not.
     */
    private void loadCpDetail() {
        PostRequest<CpInfoEntity> request = RequestFactory.postRequest("https://service.example/v99/Info/CpDetail.aspx", currentActivity);
        request.params("", cpId);
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("Page", 1);
        request.execute(new ToastCallback<CpInfoEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CpInfoEntity> response) {
                CpInfoEntity cpInfoEntity = response.body();
                if (cpInfoEntity != null && cpInfoEntity.getCode() == 0
                        && cpInfoEntity.getPageIndex() == 1) {
                    // The same logo is loaded into the large header logo and into the small icon
                    // shown when collapsed, with corner radius 5 and ic_cp_null as the
                    // placeholder.
                    ImageLoader.loadCornerImage(currentActivity, cpInfoEntity.getCpLogo(), mLogoImage, R.drawable.ic_cp_null, 5);

                    ImageLoader.loadCornerImage(currentActivity, cpInfoEntity.getCpLogo(), iv_heade, R.drawable.ic_cp_null, 5);
                    // The follow state comes from the local FavoriteDao, not from this response.
                    updateFollowState();
                    // The cover view is hidden when the response has no cover URL, so no
                    // placeholder is left in its place.
                    if (!StringUtils.isEmpty(cpInfoEntity.getCover())) {
                        mCoverImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithPlaceholder(currentActivity, cpInfoEntity.getCover(), mCoverImage, R.drawable.default_image_title);
                    } else {
                        mCoverImage.setVisibility(View.GONE);
                    }
                    tv_title.setText(cpInfoEntity.getCpName());
                    mNameTextView.setText(cpInfoEntity.getCpName());
                    mFollowCountTextView.setText("" + cpInfoEntity.getFollowCount());
                    if (!StringUtils.isEmpty(cpInfoEntity.getProfile())) {
                        // The profile text is prefixed with two wide spaces to indent its first
                        // line, and the view is hidden when the profile is empty.
                        mProfileTextView.setText("　　" + cpInfoEntity.getProfile());
                        mProfileTextView.setVisibility(View.VISIBLE);
                    } else {
                        mProfileTextView.setVisibility(View.GONE);
                    }
                    // This count is the base that later follow and unfollow responses add to or
                    // subtract from.
                    followCount = cpInfoEntity.getFollowCount();
                    // Re-attaches the same comment tab view, sets a black badge border and shows
                    // the server's reply count in the badge.
                    if (tabLayout != null && tabLayout.getTabCount() == 2) {
                        tabLayout.getTabAt(1).setCustomView(commentTabView);
                        borderTextView.setBorderStateColors(Color.BLACK,
                                Color.BLACK,
                                Color.BLACK);
                        borderTextView.setText("" + cpInfoEntity.getReplyCount());
                        borderTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Hides the splash and stops the pull-to-refresh spinner whether or not the
                // response was usable.
                HiddenSplash(false);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public CpInfoEntity convertResponse(Response response) throws Throwable {
                CpInfoEntity cpInfoEntity = new CpInfoEntity();
                cpInfoEntity.parseResult(response.body().string());
                return cpInfoEntity;
            }
        });
    }

    /**
     * Page 0 shows the share button and hides the comment bar; page 1 does the opposite; any other
     * position changes nothing.
     */
    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    commentLayout.setVisibility(View.GONE);
                    mShareLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    commentLayout.setVisibility(View.VISIBLE);
                    mShareLayout.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Used when the follow request returns code 1. After FollowDataHelper calls back, action 0
     * adds one follower and sets isFollowed, and any other action subtracts one, never going below
     * 0. For example, a count of 0 becomes -1, then 0.
     */
    private void syncFollowState(int action) {
        FollowDataHelper.fetchFollowData(2, action, cpId, currentActivity, new FollowDataHelper.FollowDataCallback() {
            @Override
            public void onFollowDataLoaded(int fType, int action, long aId) {
                if (action == 0) {
                    followCount = followCount + 1;
                    mFollowCountTextView.setText("" + followCount);
                    mFollowButton.setCurrentText("");
                    isFollowed = true;
                } else {
                    followCount = followCount - 1;
                    if (followCount <= 0) {
                        followCount = 0;
                    }
                    mFollowCountTextView.setText("" + followCount);
                    mFollowButton.setCurrentText("");
                    isFollowed = false;
                }
            }
        });

    }

    /**
     * Set in the request's onStart and cleared in its onFinish; postReply returns at once while it
     * is true, so a second tap during a pending post sends nothing.
     */
    private boolean isSentReply = false;

    private void postReply(String content) {
        if (isSentReply) return;
        PostRequest<BaseEntity> request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", currentActivity);
        request.params("Act", "ReplyCP");
        request.params("", cpId);
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("Content", content);
        // The device model from Build.MODEL is sent with each reply.
        request.params("Phone", Build.MODEL);

        // The reply target's id is added only when a comment was chosen through mReplyCallback and
        // has not yet been cleared.
        if (!TextUtils.isEmpty(replyCommentId)) {
            request.params("", replyCommentId);
        }
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity entity = response.body();
                // Code 0 starts the one-minute cooldown, clears the reply target, the text and the
                // hint, hides the keyboard and reloads page 1 of the comments; any other code
                // shows the server's message.
                if (entity.getCode() == 0) {
                    AppPreferences.setCommentColdTime(System.currentTimeMillis());
                    replyCommentId = "";
                    et_info.setText("");
                    et_info.setHint("");
                    UiHelper.hideSoftInput(currentActivity, et_info);
                    if (commentFragment != null) {
                        commentFragment.loadReplies(1);
                    }
                } else {
                    UiHelper.showToast(currentActivity, entity.getMessage());
                }
            }

            @Override
            public void onFinish() {
                isSentReply = false;
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                isSentReply = true;
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {

                BaseEntity entity = new BaseEntity();
                entity.parseResult(response.body().string());
                return entity;
            }
        });
    }

    /**
     * Action 0 adds a follow and action 1 cancels one. It returns without a request when
     * checkLoginAndNavigate reports true, and it shows the loading view from the request's start
     * until it finishes.
     */
    private void toggleFollow(final int action) {
        if (UiHelper.checkLoginAndNavigate(this, true)) {
            return;
        }
        PostRequest<BaseEntity> request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", currentActivity);
        request.params("Act", action == 0 ? "AddFollow" : "CancelFollow");
        request.params("fType", 2);
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("Serial", DeviceUtils2.getSerialNumber());
        request.params("AppId", cpId);
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity entity = response.body();
                // On code 0 the counter, the button text, isFollowed and the local favorite row
                // are all updated to match the action; a cancel never takes the count below 0, and
                // the DAO checks avoid adding or removing a row twice.
                if (entity.getCode() == 0) {
                    if (action == 1) {
                        followCount = followCount - 1;
                        if (followCount <= 0) {
                            followCount = 0;
                        }
                        mFollowCountTextView.setText("" + followCount);
                        mFollowButton.setCurrentText("");
                        isFollowed = false;
                        if (FavoriteDao.isFavorite(cpId, 2)) {
                            FavoriteDao.removeFavorite(cpId, 2);
                        }
                    }
                    if (action == 0) {
                        followCount = followCount + 1;
                        mFollowCountTextView.setText("" + followCount);
                        mFollowButton.setCurrentText("");
                        isFollowed = true;
                        if (!FavoriteDao.isFavorite(cpId, 2)) {
                            FavoriteDao.addFavorite(cpId, 2);
                        }
                    }
                }
                // Code 1 hands the same action to syncFollowState; codes other than 0 and 1 change
                // nothing on this screen.
                if (entity.getCode() == 1) {
                    syncFollowState(action);
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingView();
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                showLoadingView();
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                entity.parseResult(response.body().string());
                return entity;
            }
        });

    }

    /**
     * 根据两张图片生成一张新图片
     *
     * @param bitmap1 图片1
     * @param bitmap2 图片2
     */
    private Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        // Stacks bitmap2 under bitmap1, centered horizontally, in a bitmap w1 wide and h1 + h2
        // tall. For example, with w1 = 1080 and w2 = 600: w3 = 540, w4 = 300, w5 = 240, so bitmap2
        // covers x 240 to 840.
        int w1 = bitmap1.getWidth();
        int w2 = bitmap2.getWidth();
        int h1 = bitmap1.getHeight();
        int h2 = bitmap2.getHeight();
        int w3 = w1 / 2;
        int w4 = w2 / 2;
        int w5 = w3 - w4;
        Bitmap result = Bitmap.createBitmap(w1, h1 + h2, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap1, 0f, 0f, null);
        // When bitmap2 is at least as wide as bitmap1, w5 is zero or negative, so it is drawn
        // starting at or left of the edge and cropped to the result's width.
        canvas.drawBitmap(bitmap2, w5, h1, null);

        // Side strips are drawn only when bitmap2 is narrower, since createBitmap would reject a
        // width w5 of 0 or less. In the example, two white 240-wide strips fill x 0 to 240 and x
        // 840 to 1080.
        if (w2 < w1) {
            //绘制剩余矩形
            System.out.println("");

            //左边
            Bitmap bitmap3 = Bitmap.createBitmap(w5, h2, Bitmap.Config.ARGB_4444);
            Canvas canvas3 = new Canvas(bitmap3);
            canvas3.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap3, 0f, h1, null);
            //右侧
            Bitmap bitmap5 = Bitmap.createBitmap(w5, h2, Bitmap.Config.ARGB_4444);
            Canvas canvas5 = new Canvas(bitmap5);
            canvas5.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap5, w3 + w4, h1, null);
        }

        canvas.save();
        canvas.restore();
        // Both inputs are recycled here, so callers must create new bitmaps for each call, as
        // takeShareScreenshot does.
        bitmap1.recycle();
        bitmap2.recycle();
        return result;
    }


    private String platformName(SHARE_MEDIA share_media) {
        // Starts from the enum constant's name. The WEIXIN variants and SINA get fixed labels, QQ
        // and QZONE both become "QQ", and the listed other platforms keep their constant name.
        String result = share_media.name();
        switch (share_media) {
            case WEIXIN_CIRCLE:
            case WEIXIN:
            case WEIXIN_FAVORITE:
                result = "";
                break;
            case SINA:
                result = "";
                break;
            case EMAIL:
            case EVERNOTE:
            case FLICKR:
            case FOURSQUARE:
            case GOOGLEPLUS:
            case LINKEDIN:
            case LAIWANG:
            case LAIWANG_DYNAMIC:
            case POCKET:
            case YNOTE:
            case TUMBLR:
            case PINTEREST:
            case YIXIN:
            case KAKAO:
            case INSTAGRAM:
            case YIXIN_CIRCLE:
            case MORE:
            case DOUBAN:
                break;
            case QQ:
                result = "QQ";
                break;
            case QZONE:
                result = "QQ";
                break;
        }
        return result;
    }


    /**
     * Share result handler; the toasts use the activity held in a WeakReference, so the callback
     * does not keep the screen alive.
     */
    private class ShareCallback implements UMShareListener {
        private final WeakReference<BaseActivity> activityWeakReference;

        private ShareCallback(BaseActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A WEIXIN_FAVORITE success and a success on any platform outside the else-if list
            // both toast and run the same daily-share check; the listed platforms only return.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityWeakReference.get(), platform + "", Toast.LENGTH_SHORT).show();
                // The daily-share task is reported only for signed-in users.
                if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    String dailyShare = AppPreferences.getDailyShare();
                    // With no stored daily-share time, the task is reported at once.
                    if (StringUtils.isEmpty(dailyShare)) {
                        reportDailyShare();
                    } else {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                        try {
                            Date date1 = dateFormat.parse(dailyShare);
                            Date date2 = new Date(System.currentTimeMillis());
                            Calendar startDate = Calendar.getInstance();
                            Calendar endDate = Calendar.getInstance();
                            startDate.setTime(date1);
                            endDate.setTime(date2);
                            int lasYear = startDate.get(Calendar.YEAR); // 获取年份
                            int lastMonth = startDate.get(Calendar.MONTH); // 获取月份
                            int lastDay = startDate.get(Calendar.DATE); // 获取日

                            int nowYear = endDate.get(Calendar.YEAR); // 获取年份
                            int nowMonth = endDate.get(Calendar.MONTH); // 获取月份
                            int nowDay = endDate.get(Calendar.DATE); // 获取日
                            // The stored time and now are compared by year, month and day in the
                            // default calendar. A stored time late yesterday and a share early
                            // today differ, so the task is reported; a stored time from earlier
                            // today does not.
                            if (!(lasYear == nowYear && lastMonth == nowMonth && lastDay == nowDay)) {
                                reportDailyShare();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (platform == SHARE_MEDIA.MORE || platform == SHARE_MEDIA.EMAIL || platform == SHARE_MEDIA.FLICKR || platform == SHARE_MEDIA.FOURSQUARE || platform == SHARE_MEDIA.TUMBLR || platform == SHARE_MEDIA.POCKET || platform == SHARE_MEDIA.PINTEREST || platform == SHARE_MEDIA.INSTAGRAM || platform == SHARE_MEDIA.GOOGLEPLUS || platform == SHARE_MEDIA.YNOTE || platform == SHARE_MEDIA.EVERNOTE) {
                // no toast and no daily share task for these platforms
            } else {
                Toast.makeText(activityWeakReference.get(), "", Toast.LENGTH_SHORT).show();
                if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    String dailyShare = AppPreferences.getDailyShare();
                    if (StringUtils.isEmpty(dailyShare)) {
                        reportDailyShare();
                    } else {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                        try {
                            Date date1 = dateFormat.parse(dailyShare);
                            Date date2 = new Date(System.currentTimeMillis());
                            Calendar startDate = Calendar.getInstance();
                            Calendar endDate = Calendar.getInstance();
                            startDate.setTime(date1);
                            endDate.setTime(date2);
                            int lasYear = startDate.get(Calendar.YEAR); // 获取年份
                            int lastMonth = startDate.get(Calendar.MONTH); // 获取月份
                            int lastDay = startDate.get(Calendar.DATE); // 获取日

                            int nowYear = endDate.get(Calendar.YEAR); // 获取年份
                            int nowMonth = endDate.get(Calendar.MONTH); // 获取月份
                            int nowDay = endDate.get(Calendar.DATE); // 获取日
                            if (!(lasYear == nowYear && lastMonth == nowMonth && lastDay == nowDay)) {
                                reportDailyShare();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Error toasts and logs are skipped for the listed platforms; unlike onResult's list,
            // this one also includes SMS.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(activityWeakReference.get(), platformName(platform) + "", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // WEIXIN_FAVORITE gets a message saying the saving was cancelled; every other platform
            // gets one saying the sharing was cancelled.
            if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                Toast.makeText(activityWeakReference.get(), "您已经取消收藏", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityWeakReference.get(), "您已经取消分享", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    }
}
