/*
 * Shows one subject (album) taken from the launching intent: a collapsing header filled by a
 * detail request, a two-page pager holding a game-list fragment and a reply fragment, a reply
 * input, a follow toggle and a share board. onCreate and onNewIntent both run initViews, which
 * reads the subject and finds the views, then setupTabs, which needs those views and the subject,
 * then loadDetail(1) and recordHits. The page-1 detail response is kept in appInfo and feeds
 * bindDetail, the follow label, follow syncing and the user button, so those paths rely on a first
 * successful load. The busy flags loadingFlag, replyBusy and followBusy drop repeat taps while
 * their request is in flight. A successful share may also report a daily share task, at most once
 * per calendar day as judged from a stored timestamp.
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
import com.norvinor.website.data.database.SubjectHistoryDao;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.MissionEntity;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.TaskCallback;
import com.norvinor.website.ui.adapter.MainTabAdapter;
import com.norvinor.website.ui.content.FollowDataHelper;
import com.norvinor.website.ui.fragment.SubjectGameDetailFragment;
import com.norvinor.website.ui.fragment.SubjectReplyFragment;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton;
import com.norvinor.website.ui.widget.CustomView.RoundButton;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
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

public class SubjectDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * True from the follow request's onStart to its onFinish; toggleFollow returns early while it
     * is set, so repeated taps send one request.
     */
    private boolean followBusy;
    /**
     * 1 when a user identifier was stored at creation, otherwise 0; sent as the Login parameter of
     * every detail request and set only in onCreate.
     */
    private int loginState;
    /**
     * Read in initViews; an empty value shows the guest panel instead of the user reply panel.
     */
    private String userId;
    /**
     * Read from EXTRA_SUBJECT; its album id keys every request, the local favorite and suggestion
     * lookups, and both fragments.
     */
    private SubjectEntity subject;
    /**
     * Background of the header strip; falls back to a half-transparent black when the intent
     * carries no EXTRA_COLOR.
     */
    private int headerColor;
    /**
     * Parallel to tabTitles: index 0 is the game list and index 1 the replies, matching the
     * positions the tab and page listeners switch on.
     */
    private List<Fragment> fragmentList;
    private List<String> tabTitles;
    /**
     * Recreated by each setupTabs call, so it always belongs to the current subject; stopPolling
     * is called on it before the screen closes.
     */
    private SubjectGameDetailFragment gameFragment;
    private SubjectReplyFragment replyFragment;
    //reply panel
    private RelativeLayout userPanel;
    /**
     * Shown instead of the user panel when no user identifier is stored; it holds the login
     * button.
     */
    private RelativeLayout guestPanel;
    private RoundButton loginButton;
    private RoundButton replyButton;
    private EditText replyInput;
    /**
     * Incremented once per reply the server accepts with code 0.
     */
    private int replyCount = 0;
    /**
     * Set in the reply request's onStart and cleared in onFinish; postReply returns early while it
     * is true.
     */
    private boolean replyBusy;
    /**
     * Empty means the reply targets the album itself; otherwise it is sent as toUserId. Set by
     * replyTargetListener and cleared after a successful reply.
     */
    private String replyToUserId = "";
    /**
     * Mirrors the local favorite table, refreshed in refreshFollowCount; the follow button sends a
     * cancel when true and an add when false.
     */
    private boolean followed = false;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private com.norvinor.website.ui.widget.CustomTabLayout.TabLayout tabLayout;
    private RelativeLayout bottomBar;
    /**
     * Enabled only while the app bar is fully expanded, see onOffsetChanged.
     */
    private SwipeRefreshLayout refreshLayout;
    private MainTabAdapter tabAdapter;
    /**
     * Custom tab view for position 0, inflated in initViews and attached in setupTabs.
     */
    private View gameTabView;
    /**
     * Custom tab view for position 1; it is attached only after a detail load finds two tabs,
     * because it carries the reply count badge.
     */
    private View replyTabView;
    private TextView gameTabText;
    private TextView replyTabText;
    /**
     * Shows the reply total from the detail response; its border follows the reply tab's selected
     * colour.
     */
    private BorderTextView replyCountBadge;
    private RelativeLayout replyPanel;
    private View headerView;
    private RelativeLayout headerContainer;
    private TextView titleText;
    private TextView levelText;
    private TextView headerTitle;
    /**
     * Used only as a coloured strip whose background is headerColor.
     */
    private TextView headerBar;
    private UMShareListener shareListener;
    private ShareAction shareAction;
    private UMShareAPI shareApi;
    /**
     * Guards loadDetail; cleared in onFinish so a failed request does not block later loads.
     */
    private boolean loadingFlag;
    /**
     * Last page-1 detail response; null until the first successful load, and read by the follow
     * label, follow syncing and the user button.
     */
    private AppListEntity appInfo;

    /**
     * Stops the game fragment's polling before finishing, the same steps the in-layout back button
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (gameFragment != null) {
            gameFragment.stopPolling();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout, receiver and splash come first; initViews below finds views in this layout, so
        // setContentView must precede it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);
        registerBroadcastReceiver();
        initSplash();

        DeviceUtils3.getNetworkType(currentActivity);
        // Login state is fixed here from the stored identifier and is not recomputed in
        // onNewIntent.
        if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
            loginState = 1;
        } else {
            loginState = 0;
        }
        initSplash();
        // Order matters: initViews sets subject and finds viewPager, tabLayout and the tab texts
        // that setupTabs uses, and loadDetail attaches the reply tab view only once setupTabs has
        // created two tabs.
        initViews();
        setupTabs();
        loadDetail(1);
        // Message 1 on the inherited handler is removed again in onDestroy.
        stateHolder.sendEmptyMessage(1);
        // Counts a hit for the album, at most once per album as recorded in the local suggestion
        // table.
        recordHits();
    }

    /**
     * Clears pending message 1 so the handler does not act on a destroyed screen, and drops the
     * share listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateHolder.removeMessages(1);
        shareListener = null;
    }

    /**
     * Rebuilds the screen only when the new intent names a different album; the same album keeps
     * the current pages and input.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SubjectEntity newSubject = (SubjectEntity) intent.getSerializableExtra(EXTRA_SUBJECT);
        if (subject != null && subject.getAlbumId() != newSubject.getAlbumId()) {
            // setIntent must come before initViews, which reads the subject and colour from
            // getIntent().
            this.setIntent(intent);
            initViews();
            setupTabs();
            loadDetail(1);
            recordHits();
        }
    }

    /**
     * An offset of 0 means the app bar is fully expanded; at any other offset swipe-to-refresh is
     * disabled so a downward drag scrolls the collapsed header instead of refreshing.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Reloads page 1; if a load is already running, loadDetail returns at once and that request's
     * onFinish stops the spinner.
     */
    @Override
    public void onRefresh() {
        loadDetail(1);
    }

    /**
     * Renders the whole window into a bitmap, then mergeBitmaps appends the share2 drawable below
     * it; the result is the image handed to the share action.
     */
    private Bitmap takeShareScreenshot() {
        // The decor view covers the entire window, so the capture is what is on screen at the
        // moment of the share board click.
        View v = getWindow().getDecorView();
        // ARGB_4444 takes two bytes per pixel, so a 1080 by 1920 window needs about 4 MB;
        // Bitmap.createBitmap throws when the view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Drawing into the canvas copies the current view tree's pixels into bitmap.
        v.draw(canvas);
        //上面是将view里面的控件显示在bitmap里面
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.share2);
        //合并
        return mergeBitmaps(bitmap, bitmap2);
    }

    /**
     * Reports the daily share task for the stored user; a code 0 reply stores the current time in
     * preferences, and the share listener compares that value's day with today.
     */
    private void reportDailyShare() {
        PostRequest request = (PostRequest) RequestFactory.<MissionEntity>postRequest("https://service.portal.example/v99/User/MyTask.aspx", currentActivity);
        // Each params call passes an empty boolean array as OkGo's replace flag argument.
        request.params("Act", "DailyShare", new boolean[0]);
        request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
        request.execute(new com.lzy.okgo.callback.AbsCallback<MissionEntity>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> response) {
                MissionEntity result = response.body();
                // Only code 0 stores the time, so a failed report leaves the old value and the
                // next share tries again.
                if (result.getCode() == 0) {
                    Date dt = new Date(System.currentTimeMillis());
                    // Written with seconds; the share listener reads it with a pattern ending at
                    // minutes, and DateFormat.parse(String) ignores the trailing seconds, so only
                    // the date fields are compared.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    String date = sdf.format(dt);
                    AppPreferences.setDailyShare(date);
                }
            }

            @Override
            public MissionEntity convertResponse(Response response) throws Throwable {
                MissionEntity message = new MissionEntity();
                message.parseResult(response.body().string());
                return message;
            }
        });
    }

    /**
     * Builds the two pages for the current subject and wires tab styling; the lists are cleared
     * rather than recreated so a second call from onNewIntent does not add a third or fourth
     * entry.
     */
    private void setupTabs() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        } else {
            fragmentList.clear();
        }
        // Captured as final so the tab listener below paints selected text in the skin colour read
        // at setup time.
        final int bgColor = AppPreferences.getSkinColorValue();
        //设置游戏列表
        gameFragment = new SubjectGameDetailFragment();
        // The game fragment gets the album id and the subject's style.
        gameFragment.setAlbum(subject.getAlbumId(), subject.getStyle());
        replyFragment = new SubjectReplyFragment();
        // The reply fragment gets replyTargetListener so tapping a reply there retargets the input
        // on this screen.
        replyFragment.bindAlbum(subject.getAlbumId(), replyTargetListener);
        fragmentList.add(gameFragment);
        fragmentList.add(replyFragment);
        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
        } else {
            tabTitles.clear();
        }
        tabTitles.add("游戏");
        tabTitles.add("评论");
        // Old tabs are removed before setupWithViewPager creates one tab per adapter page.
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
        }
        // The reply tab text is set now, but its view is attached as tab 1's custom view only when
        // loadDetail succeeds.
        replyTabText.setText("评论");
        tabAdapter = new MainTabAdapter(getSupportFragmentManager(), fragmentList, tabTitles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 is styled as selected here because the pager starts on page 0 and no selection
        // event fires for it.
        tabLayout.getTabAt(0).setCustomView(gameTabView);
        gameTabText.setText(tabTitles.get(0));
        gameTabText.setTextColor(bgColor);
        gameTabText.getPaint().setFakeBoldText(true);
        tabLayout.setSelectedTabIndicatorColor(AppPreferences.getSkinColorValue());
        // The indicator height is 2.5 dp converted to pixels, e.g. 8 px at a density of 3 once
        // rounded.
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5f));
        // These colours apply to default tab text; the custom tab views are painted by hand in the
        // listener below.
        tabLayout.setTabTextColors(
                Color.BLACK,
                AppPreferences.getSkinColorValue());
        // Unselected tabs go back to black normal-weight text; a selected tab takes the skin
        // colour and fake bold, and position 1 also recolours the badge border.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //发表评论栏
                if (tab.getPosition() == 1) {
                    replyTabText.setTextColor(Color.BLACK);
                    replyTabText.getPaint().setFakeBoldText(false);
                    replyCountBadge.setBorderStateColors(Color.BLACK, Color.BLACK, Color.BLACK);
                } else {
                    gameTabText.setTextColor(Color.BLACK);
                    gameTabText.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting the game list expands the header with animation; selecting replies
                // collapses it so the reply list fills the screen.
                switch (tab.getPosition()) {
                    case 0: {
                        //游戏列表模式
                        appBarLayout.setExpanded(true, true);
                        gameTabText.setTextColor(bgColor);
                        gameTabText.getPaint().setFakeBoldText(true);
                        break;
                    }
                    case 1: {
                        //发表评论页面
                        appBarLayout.setExpanded(false, true);
                        replyTabText.setTextColor(bgColor);
                        replyTabText.getPaint().setFakeBoldText(true);
                        replyCountBadge.setBorderStateColors(bgColor, bgColor, bgColor);
                        break;
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Swaps the bottom controls with the page: page 1 shows the reply panel and hides the share
     * bar, page 0 does the reverse.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0: {
                    replyPanel.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    replyPanel.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the share bar's layout space while the reply panel is shown,
                    // so nothing below it shifts.
                    bottomBar.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Reads subject and colour from the intent, finds views, wires click handlers and the share
     * board, sizes the toolbar and header from the status bar height, inflates both tab views and
     * picks the reply panel by login state; setupTabs and loadDetail depend on all of this.
     */
    private void initViews() {
        //初始化数据
        subject = (SubjectEntity) getIntent().getSerializableExtra(EXTRA_SUBJECT);
        // Read from preferences on every call, so a login done elsewhere is seen here when the
        // screen is rebuilt.
        userId = AppPreferences.getUserIdentifier();
        headerColor = getIntent().getIntExtra(EXTRA_COLOR, Color.parseColor("#7F000000"));
        headerTitle = findViewById(R.id.tv_subject_detail_title);
        headerBar = findViewById(R.id.tv_subject_detail_bg);
        // The title from the intent shows at once; bindDetail later replaces it with the server's
        // title.
        headerTitle.setText(subject.getTitle());
        headerBar.setBackgroundColor(headerColor);
        userPanel = findViewById(R.id.layout_with_user_panel);
        guestPanel = findViewById(R.id.layout_with_guest_panel);
        loginButton = findViewById(R.id.btn_reply_login);
        replyButton = findViewById(R.id.btn_reply_publish);
        replyInput = findViewById(R.id.input_reply_content);
        titleText = findViewById(R.id.tv_title);
        replyPanel = findViewById(R.id.reply_panel);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent login = new Intent(currentActivity, LoginActivity.class);
                startActivity(login);
            }
        });
        // Checks run in order: empty text, fewer than 5 characters, more than 5000, then a
        // 60-second cooldown; lengths count UTF-16 units, so each Chinese character counts as one.
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = replyInput.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    UiHelper.showToast(currentActivity, "请填写回复内容");
                    return;
                }
                if (content.length() < 5) {
                    UiHelper.showToast(currentActivity, "评论不少于5个字");
                    return;
                }
                if (content.length() > 5000) {
                    UiHelper.showToast(currentActivity, "您的字数太多了,请酌情评价");
                    return;
                }
                // The cooldown start is saved only after an accepted reply. Example: a reply
                // accepted at time t, a tap at t plus 45000 ms gives 45000, not over 60000, so the
                // toast shows; a tap at t plus 60001 ms posts.
                long coldTime = AppPreferences.getCommentColdTime();
                long now = System.currentTimeMillis();
                //冷却
                if (now - coldTime > 60 * 1000) {
                    postReply(content);
                } else {
                    UiHelper.showToast(currentActivity, "您的提交速度过快，请稍后再试");
                }
            }
        });
        viewPager = findViewById(R.id.subject_viewpage);
        viewPager.addOnPageChangeListener(pageChangeListener);
        appBarLayout = findViewById(R.id.app_bar);
        tabLayout = findViewById(R.id.subject_tab);
        // Paired with HiddenSplash(false) in the detail request's onFinish.
        HiddenSplash(true);
        shareListener = new ShareListener(currentActivity);
        // One share API instance serves the install checks in the board callback.
        shareApi = UMShareAPI.get(this);
        // The board lists eight targets; a click captures the screen, builds an image and shares
        // it through the reused shareAction with shareListener as callback.
        shareAction = new ShareAction(this)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                        , SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL
                )
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Only WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE and QQ are checked for an
                        // installed app; SINA, QZONE, SMS and EMAIL go straight to sharing.
                        boolean ready = true;
                        if ((share_media == SHARE_MEDIA.WEIXIN
                                || share_media == SHARE_MEDIA.WEIXIN_CIRCLE
                                || share_media == SHARE_MEDIA.WEIXIN_FAVORITE
                                || share_media == SHARE_MEDIA.QQ)) {
                            if (!shareApi.isInstall(currentActivity, share_media)) {
                                Toast.makeText(currentActivity, "您未安装" + platformName(share_media) + "无法分享", Toast.LENGTH_SHORT).show();
                                ready = false;
                            }
                        }
                        if (ready) {
                            // The screenshot is taken per click, so it shows the screen as it is
                            // when the board target is chosen.
                            Bitmap bt = takeShareScreenshot();
                            UMImage image = new UMImage(currentActivity, bt);
                            // The launcher icon serves as thumbnail, and QUALITY compression is
                            // applied to the large screenshot.
                            image.setThumb(new UMImage(currentActivity, R.drawable.ic_launcher));
                            image.compressStyle = UMImage.CompressStyle.QUALITY;
                            // withMedia and setPlatform overwrite the previous click's values on
                            // the same ShareAction instance.
                            shareAction
                                    .withMedia(image)
                                    .setPlatform(share_media)
                                    .setCallback(shareListener)
                                    .share();
                        }

                    }
                });
        final ColorPressChangeButton btnBack = findViewById(R.id.btn_back);
        // One listener handles back, user, follow and share clicks by switching on the view id.
        btnBack.setOnClickListener(clickListener);
        findViewById(R.id.btn_user).setOnClickListener(clickListener);
        bottomBar = findViewById(R.id.layout_bottom_bar);
        bottomBar.setOnClickListener(clickListener);
        levelText = findViewById(R.id.tv_detail_level);
        //处理缩放顶部
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapse_toolbar);
        // The collapsing layout's own title is off because the header draws its own title text;
        // the scrim uses the skin colour when collapsed.
        collapsingToolbarLayout.setTitleEnabled(false);
        collapsingToolbarLayout.setContentScrimColor(AppPreferences.getSkinColorValue());
        AppBarLayout app_bar_layout = findViewById(R.id.app_bar);
        app_bar_layout.addOnOffsetChangedListener(this);
        refreshLayout = findViewById(R.id.swipe_container);
        // The refresh spinner travels from 0 to 100 px below the top.
        refreshLayout.setProgressViewOffset(false, 0, 100);
        refreshLayout.setColorSchemeColors(AppPreferences.getSkinColorValue());
        refreshLayout.setOnRefreshListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Toolbar height is 50 dp plus half the status bar. Example: density 3 and a 72 px status
        // bar give 150 + 36 = 186 px, which becomes the app bar's minimum (collapsed) height,
        // while the toolbar itself is 286 px tall.
        int toolbarHeight = DensityUtils.dpToPx(currentActivity, 50f) + (statusBarHeight1 / 2);
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        app_bar_layout.setMinimumHeight(toolbarHeight);
        layoutParams.height = toolbarHeight + 100;
        toolbar.setLayoutParams(layoutParams);

        headerView = findViewById(R.id.subject_header);
        headerContainer = headerView.findViewById(R.id.layout_subject_detail_header_wrap);

        LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        // The header wrap is 38 dp plus the full status bar height, e.g. 114 + 72 = 186 px at
        // density 3 with a 72 px status bar.
        linearLayout.height = DensityUtils.dpToPx(currentActivity, 38f) + statusBarHeight1;
        headerContainer.setLayoutParams(linearLayout);


        // Inflated with a null parent, so the root's XML layout params are not applied; the tab
        // layout sizes the view once it becomes a custom view.
        gameTabView = layoutInflater.inflate(R.layout.tab_subject, null);
        gameTabText = gameTabView.findViewById(R.id.layout_subject_tab_column);
        // A second inflation of the same layout, so each tab owns its own text and badge views.
        replyTabView = layoutInflater.inflate(R.layout.tab_subject, null);
        replyTabText = replyTabView.findViewById(R.id.layout_subject_tab_column);
        replyCountBadge = replyTabView.findViewById(R.id.layout_subject_tab_badge);
        // Panel visibility is set only here, so it reflects the login state at the time initViews
        // ran.
        if (!StringUtils.isEmpty(userId)) {
            userPanel.setVisibility(View.VISIBLE);
            guestPanel.setVisibility(View.GONE);
        } else {
            userPanel.setVisibility(View.GONE);
            guestPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Label text is the follow string followed by appInfo's follow count; the selected state is
     * the inverse of followed, so a selected button means not yet followed. Needs appInfo to be
     * set.
     */
    private void refreshFollowCount() {
        TextView follow = findViewById(R.id.btn_detail_follow);
        follow.setText(getString(R.string.string_follow) + appInfo.getFollowCount());
        // Favorite type 1 is the same type the follow request sends as fType and that FavoriteDao
        // calls use.
        followed = FavoriteDao.isFavorite(subject.getAlbumId(), 1);
        follow.setSelected(!followed);
    }

    /**
     * Sends one AlbumHits count per album; the local suggestion row of type 4 marks it done and is
     * written only after code 0, so a failed count is retried the next time the screen opens.
     */
    private void recordHits() {
        if (SuggestDao.hasSuggestion(currentActivity, subject.getAlbumId(), 4)) {
            //已经统计过了就不要再请求了
            return;
        }
        PostRequest postRequest = (PostRequest) RequestFactory.<BaseEntity>postRequest("https://service.portal.example/v99/Method/Count.aspx", currentActivity);
        postRequest.params("Act", "AlbumHits", new boolean[0]);
        postRequest.params("AlbumId", subject.getAlbumId(), new boolean[0]);
        postRequest.execute(new com.lzy.okgo.callback.AbsCallback<BaseEntity>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity result = response.body();
                if (result.getCode() == 0) {
                    SuggestDao.insertSuggestionAsync(currentActivity, subject.getAlbumId(), 4);
                }
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity message = new BaseEntity();
                message.parseResult(response.body().string());
                return message;
            }
        });
    }

    /**
     * Only one detail request runs at a time; page 1 replaces appInfo and rebinds the header,
     * while any successful page refreshes the reply count badge.
     */
    private void loadDetail(final int pageIndex) {
        if (loadingFlag) {
            return;
        }
        loadingFlag = true;
        PostRequest request = (PostRequest) RequestFactory.<AppListEntity>postRequest("https://service.portal.example/v99/Info/AlbumDetail.aspx", currentActivity);
        // Login is 1 or 0 from onCreate; UserId is added only when an identifier is stored now.
        request.params("Login", loginState, new boolean[0]);
        request.params("AlbumId", subject.getAlbumId(), new boolean[0]);
        request.params("Page", pageIndex, new boolean[0]);
        String uid = AppPreferences.getUserIdentifier();
        if (!StringUtils.isEmpty(uid)) {
            request.params("UserId", uid, new boolean[0]);
        }
        request.execute(new ToastCallback<AppListEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                AppListEntity result = response.body();
                if (result.getCode() == 0) {
                    // Only the first page replaces appInfo, so later pages never change the
                    // header, follow count or user target.
                    if (result.getPageIndex() == 1) {
                        appInfo = result;
                        bindDetail(appInfo);
                        // 保存我的上次浏览记录
                        SubjectHistoryDao.saveSubjectHistoryAsync(subject);
                        // A level of 0 or less hides the level text; a level of 3, say, shows
                        // Lv.3.
                        if (result.getLevel() <= 0) {
                            levelText.setVisibility(View.GONE);
                        } else {
                            levelText.setVisibility(View.VISIBLE);
                            levelText.setText("Lv." + result.getLevel());
                        }
                    }
                    // The reply tab view is attached once there are exactly two tabs, and the
                    // badge is reset to a black border with the response's reply total as text.
                    if (tabLayout != null && tabLayout.getTabCount() == 2) {
                        tabLayout.getTabAt(1).setCustomView(replyTabView);
                        replyCountBadge.setBorderStateColors(Color.BLACK, Color.BLACK, Color.BLACK);
                        replyCountBadge.setText(result.getSubjectReplySum() + "");
                        replyCountBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    UiHelper.showToast(currentActivity, result.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after success or error, so the flag, splash and spinner are
                // always reset here.
                HiddenSplash(false);
                loadingFlag = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity message = new AppListEntity();
                message.parseResult(response.body().string());
                return message;
            }
        });
    }

    /**
     * Posts the reply with the album id, user id, device model and, if a target is set, toUserId;
     * replyBusy is set only in onStart, so the guard covers taps after the request has started.
     */
    private void postReply(final String content) {
        if (replyBusy) {
            return;
        }
        PostRequest request = (PostRequest) RequestFactory.<BaseEntity>postRequest("https://service.portal.example/v99/Method/Post.aspx", currentActivity);
        request.params("Act", "ReplyAlbum", new boolean[0]);
        request.params("AlbumId", subject.getAlbumId(), new boolean[0]);
        request.params("Content", content, new boolean[0]);
        request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
        request.params("Phone", Build.MODEL, new boolean[0]);
        if (!TextUtils.isEmpty(replyToUserId)) {
            request.params("toUserId", replyToUserId, new boolean[0]);
        }
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                replyBusy = true;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity result = response.body();
                // On code 0 the cooldown clock restarts, the input and hint reset, the reply
                // target clears and the reply list reloads from page 1; on any other code the
                // typed text is kept.
                if (result.getCode() == 0) {
                    replyCount++;
                    //设置冷却时间
                    AppPreferences.setCommentColdTime(System.currentTimeMillis());
                    UiHelper.showToast(currentActivity, result.getMessage());
                    replyInput.setText("");
                    replyInput.setHint("请输入评论内容");
                    replyToUserId = "";
                    //回复成功，需要重新加载评论列表
                    if (replyFragment != null) {
                        // Reloading page 1 shows the newly posted reply at its place in the list.
                        replyFragment.loadReplies(1);
                    }
                } else {
                    UiHelper.showToast(currentActivity, result.getMessage());
                }
            }

            @Override
            public void onFinish() {
                replyBusy = false;
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity message = new BaseEntity();
                message.parseResult(response.body().string());
                return message;
            }
        });
    }

    /**
     * Called by the reply fragment when a reply is tapped; the first argument becomes
     * replyToUserId and is sent as toUserId with the next post.
     */
    private TaskCallback replyTargetListener = new TaskCallback() {
        @Override
        public void onResult(String replyId, String authorName) {
            //点击回复
            replyToUserId = replyId;
            // Clears any text typed for the previous target and shows the author's name after an
            // at sign as the hint.
            replyInput.setText("");
            replyInput.setHint("@" + authorName);
            super.onResult(replyId, authorName);
        }
    };

    /**
     * Runs when the follow request returns code 1: it fetches follow data for fType 1 and the
     * given type, then adjusts appInfo's count by one, up for tType 0 and down for any other, and
     * redraws the label. Needs appInfo to be set.
     */
    private void syncFollow(final int type) {
        FollowDataHelper.fetchFollowData(
                1,
                type,
                subject.getAlbumId(),
                currentActivity,
                new FollowDataHelper.FollowDataCallback() {
                    @Override
                    public void onFollowDataLoaded(int fType, int tType, long appId) {
                        switch (tType) {
                            case 0:
                                appInfo.setFollowCount(appInfo.getFollowCount() + 1);
                                break;
                            default:
                                appInfo.setFollowCount(appInfo.getFollowCount() - 1);
                                break;
                        }
                        //直接刷新
                        refreshFollowCount();
                    }
                });
    }

    /**
     * Stacks the screenshot over the banner: the result is as wide as the top bitmap and as tall
     * as both, with the banner centred below. Example: top 1080 wide, banner 720 wide gives gap
     * 540 - 360 = 180, so the banner spans 180 to 900 and white strips fill 0 to 180 and 900 to
     * 1080.
     */
    private Bitmap mergeBitmaps(Bitmap topBitmap, Bitmap bottomBitmap) {
        int top_width = topBitmap.getWidth();
        int bottom_width = bottomBitmap.getWidth();
        int top_height = topBitmap.getHeight();
        int bottom_height = bottomBitmap.getHeight();
        int half_top_width = top_width / 2;//上半部分宽
        int half_bottom_width = bottom_width / 2;//下半部分宽度
        int gap = half_top_width - half_bottom_width;//宽度差
        Bitmap bitmap = Bitmap.createBitmap(top_width, top_height + bottom_height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(topBitmap, 0, 0, null);
        // With a wider banner, gap is negative, so the banner starts left of the edge and both
        // sides are cut off equally.
        canvas.drawBitmap(bottomBitmap, gap, top_height, null);
        // The side strips are created only when the banner is narrower, since createBitmap needs a
        // positive width.
        if (bottom_width < top_width) {
            System.out.println("绘制");
            Bitmap leftBB = Bitmap.createBitmap(gap, bottom_height, Bitmap.Config.ARGB_4444);
            Canvas canvasLeft = new Canvas(leftBB);
            canvasLeft.drawColor(Color.WHITE);
            canvas.drawBitmap(leftBB, 0, top_height, null);
            Bitmap rightBB = Bitmap.createBitmap(gap, bottom_height, Bitmap.Config.ARGB_4444);
            Canvas canvasRight = new Canvas(rightBB);
            canvasRight.drawColor(Color.WHITE);
            canvas.drawBitmap(rightBB, half_top_width + half_bottom_width, top_height, null);
        }
        canvas.save();
        canvas.restore();
        // Both inputs are recycled, so callers must not use them after this returns.
        topBitmap.recycle();
        bottomBitmap.recycle();
        return bitmap;
    }

    /**
     * Fills the header from the page-1 entity: cover and avatar with placeholders, title, text,
     * relative modified time, honour name, follow label and hit count.
     */
    private void bindDetail(AppListEntity entity) {
        ImageView subjectCover = findViewById(R.id.iv_detail_cover);
        ImageLoader.loadImageWithPlaceholder(currentActivity, entity.getSubjectCover(), subjectCover, R.drawable.bg_default_icon);
        headerTitle.setText(entity.getSubjectTitle());
        TextView subjectDesc = findViewById(R.id.tv_detail_desc);
        subjectDesc.setText(entity.getSubjectContent());
        TextView subjectTime = findViewById(R.id.tv_detail_time);
        subjectTime.setText(getString(R.string.string_modify) + DateUtils.formatRelativeDate(entity.getSubjectPostdate()));
        ImageView userAvatar = findViewById(R.id.iv_subject_user_avatar);
        ImageLoader.loadPlaceholderCroppedImage(currentActivity, entity.getAvatar(), userAvatar, R.drawable.personal_photo);
        TextView userName = findViewById(R.id.tv_subject_user_name);
        userName.setText(entity.getNickName());
        // This local levelText is a different view from the field of the same name, which shows
        // the subject's Lv. value.
        TextView levelText = findViewById(R.id.tv_user_level);
        String levelSpan = entity.getHonorName();
        // An empty or null honour name hides its text view.
        if (TextUtils.isEmpty(levelSpan)) {
            levelText.setVisibility(View.GONE);
        } else {
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(levelSpan);
        }
        titleText.setText(entity.getSubjectTitle());
        // refreshFollowCount reads appInfo, which loadDetail assigns before calling this method.
        refreshFollowCount();
        ((TextView) findViewById(R.id.btn_detail_follow)).setOnClickListener(clickListener);
        // Zero hits are shown as 1; for example 0 hits reads as the hits label followed by 1,
        // while 25 reads as 25.
        TextView hitsTip = findViewById(R.id.tv_detail_hits);
        hitsTip.setText(getString(R.string.string_game_detail_hits)
                + (entity.getSubjectHits() > 0 ? entity.getSubjectHits() : 1));
    }

    /**
     * Type 0 adds a follow and any other value cancels; a follow already in flight or a missing
     * login stops the call, and when checkLoginAndNavigate returns true nothing is sent.
     */
    private void toggleFollow(final int type, final long appId) {
        if (followBusy) {
            return;
        }
        if (UiHelper.checkLoginAndNavigate(this, true)) {
            return;
        }
        PostRequest request = (PostRequest) RequestFactory.<BaseEntity>postRequest("https://service.portal.example/v99/Method/Post.aspx", currentActivity);
        request.params("Act", (type == 0 ? "AddFollow" : "CancelFollow"), new boolean[0]);
        request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
        request.params("AppId", appId, new boolean[0]);
        // fType 1 matches the favorite type used with FavoriteDao, so the server follow and the
        // local favorite row track the same kind of item.
        request.params("fType", 1, new boolean[0]);
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                followBusy = true;
                showLoadingView();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity result = response.body();
                // Code 0 updates the count locally and adds or removes the local favorite row,
                // whose DAO callback redraws the label; code 1 resyncs through syncFollow; any
                // other code shows the server message.
                switch (result.getCode()) {
                    case 0: {
                        // The DAO is called only when the local table disagrees with the new
                        // state, which keeps a duplicate favorite row from being inserted.
                        if (type == 0) {
                            //用户关注
                            appInfo.setFollowCount(appInfo.getFollowCount() + 1);
                            if (!FavoriteDao.isFavorite(subject.getAlbumId(), 1)) {
                                FavoriteDao.addFavoriteAsync(subject.getAlbumId(),
                                        1, (resultType, rowId) -> {
                                            //直接刷新
                                            refreshFollowCount();
                                        });
                            }
                        } else {
                            //用户取消
                            appInfo.setFollowCount(appInfo.getFollowCount() - 1);
                            // Removal runs only when a favorite row exists for this album and
                            // type.
                            if (FavoriteDao.isFavorite(subject.getAlbumId(), 1)) {
                                FavoriteDao.removeFavoriteAsync(subject.getAlbumId(),
                                        1, (resultType, rowId) -> {
                                            //直接刷新
                                            refreshFollowCount();
                                        });
                            }
                        }
                        break;
                    }
                    case 1: {
                        syncFollow(type);
                        break;
                    }
                    default: {
                        UiHelper.showToast(currentActivity, result.getMessage());
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or error, so the busy flag and loading view never stay on.
                followBusy = false;
                dismissLoadingView();
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity message = new BaseEntity();
                message.parseResult(response.body().string());
                return message;
            }
        });
    }

    /**
     * Follow sends a cancel when followed and an add otherwise; back stops polling and finishes;
     * user opens the subject owner's profile; the bottom bar opens the share board.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_detail_follow: {
                    //用户关注
                    if (followed) {
                        toggleFollow(1, subject.getAlbumId());
                    } else {
                        toggleFollow(0, subject.getAlbumId());
                    }
                    break;
                }
                case R.id.btn_back: {
                    if (gameFragment != null) {
                        gameFragment.stopPolling();
                    }
                    finish();
                    break;
                }
                case R.id.btn_user: {
                    // Needs appInfo from a successful load; Long.parseLong throws
                    // NumberFormatException when the stored owner id is not a decimal number.
                    UserInfoActivity.startActivity(currentActivity, Long.parseLong(appInfo.getmOUserId()));
                    break;
                }
                case R.id.layout_bottom_bar: {
                    //分享
                    shareAction.open();
                    break;
                }
            }
        }
    };

    /**
     * Receives share results; it holds the activity through a weak reference, and its toasts use
     * whatever activityRef.get() returns.
     */
    private class ShareListener implements UMShareListener {
        private final WeakReference<SubjectDetailActivity> activityRef;

        private ShareListener(BaseActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * A WEIXIN_FAVORITE result toasts with the platform name; other platforms toast unless
         * they are in the listed exclusions, where SMS is not excluded but EMAIL is. Either toast
         * path then checks, for a logged-in user, whether the daily share task is still due today.
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), platform + " 分享成功，感谢您支持青木乐园", Toast.LENGTH_SHORT).show();
                if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    String date = AppPreferences.getDailyShare();
                    // An empty stored value means no daily share has been recorded yet, so the
                    // report goes out at once.
                    if (StringUtils.isEmpty(date)) {
                        //表示今天没有任务哟
                        reportDailyShare();
                    } else {
                        //检测是否是新的一天
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                        // Days are compared by year, month and day of month in the default time
                        // zone. Example: a share stored at 23:59 and a new share at 00:01 the next
                        // day differ in DATE, so the task is reported again.
                        try {
                            Date oldDt = sdf.parse(date);
                            Date currentTime = new Date(System.currentTimeMillis());
                            Calendar oldc = Calendar.getInstance();
                            Calendar nowc = Calendar.getInstance();
                            oldc.setTime(oldDt);
                            nowc.setTime(currentTime);
                            int oldYear = oldc.get(Calendar.YEAR);
                            int oldMon = oldc.get(Calendar.MONTH);
                            int oldDay = oldc.get(Calendar.DATE);
                            int nowYear = nowc.get(Calendar.YEAR);
                            int nowMon = nowc.get(Calendar.MONTH);
                            int nowDay = nowc.get(Calendar.DATE);
                            //当天没分享过
                            if (!(oldYear == nowYear && oldMon == nowMon && oldDay == nowDay)) {
                                reportDailyShare();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                // Same toast and daily task check as the favorite branch, minus the platform name
                // in the text.
                Toast.makeText(activityRef.get(), "分享成功，感谢您支持青木乐园", Toast.LENGTH_SHORT).show();
                if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    String date = AppPreferences.getDailyShare();
                    if (StringUtils.isEmpty(date)) {
                        //表示今天没有任务哟
                        reportDailyShare();
                    } else {
                        //检测是否是新的一天
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                        try {
                            Date oldDt = sdf.parse(date);
                            Date currentTime = new Date(System.currentTimeMillis());
                            Calendar oldc = Calendar.getInstance();
                            Calendar nowc = Calendar.getInstance();
                            oldc.setTime(oldDt);
                            nowc.setTime(currentTime);
                            int oldYear = oldc.get(Calendar.YEAR);
                            int oldMon = oldc.get(Calendar.MONTH);
                            int oldDay = oldc.get(Calendar.DATE);
                            int nowYear = nowc.get(Calendar.YEAR);
                            int nowMon = nowc.get(Calendar.MONTH);
                            int nowDay = nowc.get(Calendar.DATE);
                            //当天没分享过
                            if (!(oldYear == nowYear && oldMon == nowMon && oldDay == nowDay)) {
                                reportDailyShare();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * The failure toast is suppressed for the listed platforms, which unlike in onResult
         * include SMS; the error message, when present, is logged under the tag throw.
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(activityRef.get(), platformName(platform) + " 未分享成功", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }

        }

        /**
         * WEIXIN_FAVORITE gets a cancel-collect message; every other platform gets a cancel-share
         * message.
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                Toast.makeText(activityRef.get(), "您已经取消收藏", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), "您已经取消分享", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Maps share targets to display names: SINA and QZONE get their own labels, the three WEIXIN
     * targets share one, and anything else returns the enum name, e.g. QQ gives QQ and SMS gives
     * SMS.
     */
    private String platformName(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return "新浪";
            case QZONE:
                return "QQ";
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                return "微信";
            default:
                return platform.name();
        }
    }

    /**
     * Intent key for the Serializable SubjectEntity; initViews reads it without a null check, so
     * every launch must supply it.
     */
    public static final String EXTRA_SUBJECT = "extra_subject";
    /**
     * Intent key for an int header colour; optional, with half-transparent black as the fallback.
     */
    public static final String EXTRA_COLOR = "extra_color";

}
