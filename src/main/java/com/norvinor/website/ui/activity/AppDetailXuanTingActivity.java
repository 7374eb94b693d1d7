/*
 * Shows the detail screen for one app or game: a collapsing header with icon, cover or video,
 * rating, tags and safety marks, a tabbed pager of detail, comment, version or gift, forum and
 * news pages, and a bottom bar whose download button tracks the download state. Data comes from an
 * app-detail POST request that runs on create, on pull-to-refresh and on a new intent. Its success
 * handler replaces the shared `app` field and calls bindAppInfo, which builds the fragments and
 * tabs on the first pass and rebinds them on later passes. A self-reposting message 1 on the
 * inherited stateHolder handler polls once a second while the screen is resumed, recomputing the
 * download button from the download record, the installed version and the network type. Follow,
 * comment, share, topic posting, H5 launch and system notices are handled by listeners and request
 * callbacks that all read `app`.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.database.GameHistoryDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.SessionDetailEntity;
import com.norvinor.website.data.entity.SystemNoticeEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.MainTabAdapter;
import com.norvinor.website.ui.content.FollowDataHelper;
import com.norvinor.website.ui.content.FollowDataHelper.FollowDataCallback;
import com.norvinor.website.ui.fragment.AppArticleFragment;
import com.norvinor.website.ui.fragment.CommentListOfAppDetailFragment;
import com.norvinor.website.ui.fragment.NestedscrollFragment;
import com.norvinor.website.ui.fragment.OtherVersionFragment;
import com.norvinor.website.ui.fragment.PostCommentDialogFragment;
import com.norvinor.website.ui.fragment.TopicListFragment;
import com.norvinor.website.ui.widget.AlertDialogFragment;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.AutoNewLineLayout;
import com.norvinor.website.ui.widget.CustomView.BorderDrawer;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeImageButton;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.ui.widget.CustomView.StarBarView;
import com.norvinor.website.ui.widget.player.SmallPlayer;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ShareCallback;
import com.norvinor.website.util.ShareUtils;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;

public class AppDetailXuanTingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AppBarLayout.OnOffsetChangedListener {
    /**
     * The app being shown. It starts as the intent extra and is replaced by the server entity once
     * requestAppDetail succeeds, so listeners that run later always read the latest copy.
     */
    private AppEntity app;
    private View headerView;
    private Toolbar toolbar;
    private RelativeLayout titleBar;
    private NestedscrollFragment detailFragment;
    private CommentListOfAppDetailFragment commentFragment;
    private OtherVersionFragment otherVersionFragment;
    private AppArticleFragment articleFragment;
    private RelativeLayout collapsedTitleBar;
    private ImageView headerIcon;
    private ImageView collapsedIcon;
    private TextView collapsedTitle;
    private RelativeLayout infoContainer;
    private ImageView videoCover;
    private ImageView headerCover;
    /**
     * Created lazily on the first bindAppInfo call and reused by later refreshes; its single
     * MarkInfo row is replaced on each bind.
     */
    private TagListAdapter tagAdapter;
    private ListView safetyList;
    private TextView scoreText;
    private StarBarView starBar;
    private RelativeLayout commentBar;
    private LinearLayout detailBar;

    private AppBarLayout appBar;
    private View bottomBar;
    private View shadowView;
    private ColorPressChangeImageButton serviceButton;
    private DownloadButton downloadButton;
    private DownloadButton redownloadButton;
    private TopicListFragment topicFragment;
    private UMShareListener shareListener;
    private UMShareAPI shareApi;
    private ShareAction shareAction;
    private RelativeLayout scoreLayout;
    /**
     * Gates the once-a-second download-state poll in handleMessage, so the button is not
     * recomputed while the screen is paused. It is set true in onResume, onRestart and initViews
     * and false in onPause.
     */
    private boolean isResumed = false;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainTabAdapter tabAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Pages handed to MainTabAdapter. The order is detail, comment, other versions, then forum and
     * news when present, and it must match the order of tabTitles, because tabs are matched to
     * pages by index.
     */
    private List<Fragment> fragments;
    /**
     * Tab captions built by setupTabs, in the same order as fragments; updateTabBadge looks up
     * titles by tab position.
     */
    private List<String> tabTitles;

    /**
     * Network type seen on the previous poll. handleMessage compares against it so that the pause
     * and resume of an active download happens only when the type changes, not on every tick. -1
     * until initViews reads the real value.
     */
    private int lastNetworkState = -1;

    // 0 展开中间，1 完全展开，2 完全折叠
    private int appBarState = 0;

    /**
     * Opens the detail screen for an entity the caller already has; onCreate reads it back from
     * the same "extra_app" key.
     */
    public static void startActivity(Context context, AppEntity app) {
        Intent intent = new Intent(context, AppDetailXuanTingActivity.class);
        intent.putExtra("extra_app", app);
        context.startActivity(intent);
    }

    /**
     * Runs once a second while resumed and recomputes the bottom download button from three
     * inputs: the download record for this app id and version code, the installed version code (-1
     * when not installed), and the network type. H5 games skip all of this and always show the
     * enter-game text. The method reposts message 1 with a 1000 ms delay after every message, so a
     * single pending poll is kept alive until onDestroy removes it.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1 && isResumed && app != null) {
            GameTypeEnum typeEnum = GameTypeEnum.Companion.fromCode(app.getGameClassType());
            if (typeEnum != GameTypeEnum.GAME_TYPE_H5) {

                // 1 is the wifi state, per this file's own comments, and 0 the non-wifi network
                // state that triggers the traffic warning below.
                int networkState = DeviceUtils3.getNetworkType(currentActivity);
                String fileLink = "";
                // A non-empty file link without '#' and without "http" is treated as a text to
                // show on a disabled button, not as something to download; any other link leaves
                // fileLink empty and uses the normal state logic.
                if (!StringUtils.isEmpty(app.getFileLink()) && !app.getFileLink().toLowerCase().contains("#") && !app.getFileLink().toLowerCase().contains("http")) {
                    fileLink = app.getFileLink();
                }
                // The badge beside the downloads entry shows how many downloads are active, and is
                // hidden (but keeps its space) at zero.
                TextView txtCountDownloads = findViewById(R.id.txt_count_downloads);
                int count = DownloadManager2.countActive();
                txtCountDownloads.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                txtCountDownloads.setText(count + "");

                // Encodes the network event for this tick. 1 means a -1 reading; 2 means the type
                // changed to 0; 3 means it changed to 1. A repeated 0 or 1 gives 0, so an active
                // download is only paused and resumed once per change.
                int what = 0;
                if (networkState == -1) {
                    what = 1;
                } if (networkState == 0 && lastNetworkState != networkState) {
                    what = 2;
                } if (networkState == 1 && lastNetworkState != networkState) {
                    what = 3;
                }
                DownloadEntity download = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
                int appVersionCode = DeviceUtils3.getAppVersionCode(currentActivity, app.getPackageName());

                // Reset to enabled with the skin color first, so a grey disabled look from an
                // earlier tick does not stick when a branch below does not set it again.
                downloadButton.setEnabled(true);
                downloadButton.setmBackgroundColor(AppPreferences.getSkinColorValue());

                if (StringUtils.isEmpty(fileLink)) {
                    if (download == null) {
                        // Nothing downloaded by the app: the installed version code decides the
                        // label. Equal codes show installed, a lower installed code shows update,
                        // and any other case shows launch.
                        if (appVersionCode != -1) {
                            if (appVersionCode == app.getVersionCode()) {
                                // When the installed package equals this literal name, the
                                // installed button is greyed and disabled rather than left
                                // clickable.
                                if (app.getPackageName().equals("com.norvinor.market")) {
                                    downloadButton.setEnabled(false);
                                    downloadButton.setmBackgroundColor(Color.GRAY);
                                } else {
                                    downloadButton.setEnabled(true);
                                    downloadButton.setmBackgroundColor(AppPreferences.getSkinColorValue());
                                }
                                downloadButton.setCurrentText(getString(R.string.text_download_installed));
                                // The redownload button is shown only when the auto-install remind
                                // preference is on; it is never hidden in this branch, so its
                                // visibility stays as an earlier tick left it.
                                if (AppPreferences.isAutoInstallRemind()) {
                                    redownloadButton.setVisibility(View.VISIBLE);
                                }
                                downloadButton.setState(0);
                            } else if (appVersionCode < app.getVersionCode()) {
                                downloadButton.setCurrentText(getString(R.string.text_download_update));
                                redownloadButton.setVisibility(View.GONE);
                                downloadButton.setState(0);
                            } else {
                                downloadButton.setCurrentText(getString(R.string.text_download_launch));
                                redownloadButton.setVisibility(View.GONE);
                                downloadButton.setState(0);
                            }
                        } else {
                            downloadButton.setCurrentText(getString(R.string.text_download_launch));
                            redownloadButton.setVisibility(View.GONE);
                            downloadButton.setState(0);
                        }
                    } else if (download.getStatus() == 0) {
                        // No event this tick, so the running download is left alone.
                        if (what != 0) {
                            download.setStatus(1);
                            DownloadController.stopDownload(currentActivity, download);
                            DownloadDao.updateDownloadStatusAsync(currentActivity, download);
                            // 非wifi网络下提醒是否继续下载
                            if (what == 2 && AppPreferences.isWifiRemind()) {
                                UiHelper.showDialog(currentActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                                        "继续", (dialog, which) -> {
                                            download.setStatus(0);
                                            DownloadController.enqueue(currentActivity, download);
                                            DownloadDao.updateDownloadStatusAsync(currentActivity, download);
                                        }, "取消", null);
                            }
                            if (what == 3) {
                                download.setStatus(0);
                                DownloadController.enqueue(currentActivity, download);
                                DownloadDao.updateDownloadStatusAsync(currentActivity, download);
                            }
                        }

                        downloadButton.setCurrentText(getString(R.string.text_download_wait));
                        long downloadSize = download.getDownloadSize();
                        // The current size is recorded as the "before" size on the in-memory
                        // record each tick; the button percentage uses integer math, e.g. 3 500
                        // 000 of 10 000 000 bytes gives 35, and a zero or unknown total shows 0 so
                        // no division by zero happens.
                        download.setDownloadBeforeSize(downloadSize);
                        downloadButton.setState(1);
                        downloadButton.setProgressText("", download.getSize() > 0 ? downloadSize * 100 / download.getSize() : 0);
                        redownloadButton.setVisibility(View.GONE);
                    } else if (download.getStatus() == 1) {
                        downloadButton.setCurrentText(getString(R.string.text_download_pause));
                        redownloadButton.setVisibility(View.GONE);
                        downloadButton.setState(2);
                    } else {
                        // 解压状态
                        if (download.getmUnzipSize() <= 0 || download.getZipStatus() == 1 || download.isCancelZip()) {
                            // Installed at exactly this version code shows installed; otherwise
                            // the label is taken from the zip status string array by the
                            // download's install status index.
                            if (appVersionCode != -1 && appVersionCode == app.getVersionCode()) {
                                downloadButton.setCurrentText(getString(R.string.text_download_installed));
                                if (app.getPackageName().equals("com.norvinor.market")) {
                                    downloadButton.setEnabled(false);
                                    downloadButton.setmBackgroundColor(Color.GRAY);
                                    return;
                                }
                                downloadButton.setEnabled(true);
                                downloadButton.setmBackgroundColor(AppPreferences.getSkinColorValue());
                                if (AppPreferences.isAutoInstallRemind()) {
                                    redownloadButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                downloadButton.setCurrentText(getStringArrayItem(download.getInstallStatus(), R.array.zip_status_array));
                                if (AppPreferences.isAutoInstallRemind()) {
                                    redownloadButton.setVisibility(View.VISIBLE);
                                }
                            }
                            downloadButton.setState(3);
                        } else {
                            downloadButton.setCurrentText(getString(R.string.text_download_unzip));
                            downloadButton.setState(3);
                            if (AppPreferences.isAutoInstallRemind()) {
                                redownloadButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // The plain-text file link becomes the button caption and the button is
                    // disabled, so it cannot start a download.
                    downloadButton.setCurrentText(fileLink);
                    downloadButton.setEnabled(false);
                    downloadButton.setmBackgroundColor(Color.GRAY);
                }
                // Stored only after the comparisons above, so the next tick sees this tick's value
                // as the previous one.
                lastNetworkState = networkState;
                // The other-versions page keeps its own download buttons, so it is refreshed on
                // the same one-second tick.
                if (otherVersionFragment != null) {
                    otherVersionFragment.refreshDownloadStates();
                }
            } else {
                downloadButton.setEnabled(true);
                downloadButton.setmBackgroundColor(AppPreferences.getSkinColorValue());
                downloadButton.setCurrentText(this.getString(R.string.text_enter_game_h5));
            }
        }
        // Removing before sending keeps at most one pending poll, even when handleMessage is also
        // triggered by another message.
        stateHolder.removeMessages(1);
        stateHolder.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results return here, so they never reach the share SDK handler at the end.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 3 finishing with OK closes this screen as well.
        if (requestCode == 3) {
            finish();
        } else if (requestCode == 35072) {
            // 发帖返回后刷新论坛列表
            try {
                topicFragment.refreshNewTopics();
                app.setTopicCount(app.getTopicCount() + 1);
                TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
                if (tab != null) {
                    tab.select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The share SDK needs activity results to finish a share that went through another app.
        UMShareAPI.get(currentActivity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Lets the video player leave fullscreen first; the activity closes only when the player
        // did not consume the back press.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail_xuanting);
        // The entity comes from either startActivity overload; a deep-link launch may have none,
        // and loadAppDetail then uses the intent data instead.
        app = (AppEntity) getIntent().getSerializableExtra("extra_app");
        // A relative file link is made absolute by prefixing the app host. Links that contain "#"
        // or "http" are left as they are. For example a link of "/f/a.apk" becomes the host
        // followed by "/f/a.apk".
        if (app != null && !StringUtils.isEmpty(app.getFileLink())  && !app.getFileLink().toLowerCase().contains("#") && !app.getFileLink().toLowerCase().contains("http")) {
            String fileLink = app.getFileLink();
            String fileLinkUrl = AppPreferences.getAppHost() + fileLink;
            app.setFileLink(fileLinkUrl);
        }
        // Read before initViews, because bindAppInfo later uses it as the unselected tab text
        // color.
        titleColor = this.getResources().getColor(R.color.common_app_detail_title);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // References are dropped so that request callbacks that finish after destroy find null
        // views; swipeRefresh is null-checked in requestAppDetail's onFinish for that reason.
        viewPager = null;
        tabLayout = null;
        tabAdapter = null;
        swipeRefresh = null;
        appBar = null;
        commentFragment = null;
        otherVersionFragment = null;
        articleFragment = null;
        shareListener = null;
        shareAction = null;
        shareApi = null;
        headerView = null;
        toolbar = null;
        titleBar = null;
        detailFragment = null;
        collapsedIcon = null;
        collapsedTitle = null;
        headerIcon = null;
        videoCover = null;
        headerCover = null;
        tagAdapter = null;
        safetyList = null;
        commentBar = null;
        detailBar = null;
        fragments = null;
        tabTitles = null;
        // Stops the one-second poll; without this the handler would keep reposting to a dead
        // activity.
        stateHolder.removeMessages(1);
        Jzvd.releaseAllVideos();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because loadAppDetail reads the action and data from getIntent(),
        // not from the argument.
        setIntent(intent);
        app = (AppEntity) intent.getSerializableExtra("extra_app");
        // Only a positive app id triggers a reload; playing videos are released so the old app's
        // video does not keep playing under the new header.
        if (app != null && app.getAppId() > 0) {
            Jzvd.releaseAllVideos();
            HiddenSplash(true);
            refreshFollowState();
            loadAppDetail();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (swipeRefresh != null) {
            // Pull-to-refresh is allowed only when the header is fully expanded, so a downward
            // drag on a partly collapsed header scrolls the app bar instead of starting a refresh.
            swipeRefresh.setEnabled(verticalOffset == 0);
        }
        if (verticalOffset == 0) {
            // 完全展开
            if (appBarState != 1) {
                if (collapsedIcon != null) {
                    collapsedIcon.setVisibility(View.GONE);
                }
                if (collapsedTitle != null) {
                    collapsedTitle.setVisibility(View.GONE);
                }
                if (collapsedTitleBar != null) {
                    collapsedTitleBar.setVisibility(View.VISIBLE);
                }
            }
            appBarState = 1;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // 完全收缩
            if (appBarState != 2) {
                if (collapsedIcon != null) {
                    collapsedIcon.setVisibility(View.VISIBLE);
                }
                if (collapsedTitle != null) {
                    collapsedTitle.setVisibility(View.VISIBLE);
                }
                if (collapsedTitleBar != null) {
                    collapsedTitleBar.setVisibility(View.GONE);
                }
                // The inline player is paused when its header scrolls fully out of view.
                SmallPlayer.goOnPlayOnPause();
            }
            appBarState = 2;
        } else {
            appBarState = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops download-state polling work while another screen is on top; the poll keeps being
        // reposted but does nothing until onResume.
        isResumed = false;
        SmallPlayer.goOnPlayOnPause();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the same way as the first load; requestAppDetail's onFinish
        // stops the spinner.
        loadAppDetail();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isResumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Handles the bottom button. For downloadable apps an existing record is passed to
     * AppDownloadHelper.handleDownload and a missing one starts a new download. For H5 games a
     * token is requested and the game page is opened with it.
     */
    private void handleDownloadClick() {
        if (app == null) {
            return;
        }
        GameTypeEnum typeEnum = GameTypeEnum.Companion.fromCode(app.getGameClassType());
        if (typeEnum != GameTypeEnum.GAME_TYPE_H5) {
            DownloadEntity download = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
            if (download != null) {
                int lastNetworkState = DeviceUtils3.getNetworkType(currentActivity);

                // Only network type 0 (not wifi, not a negative reading) may need the warning.
                // Even then the warning appears only for status 1 or -1 with the wifi-remind
                // preference on; other statuses go straight to handleDownload.
                if (lastNetworkState != 1 && lastNetworkState >= 0) {
                    if (download.getStatus() != 1 && download.getStatus() != -1) {
                        AppDownloadHelper.handleDownload(currentActivity, download);
                    } else if (AppPreferences.isWifiRemind()) {
                        UiHelper.showDialog(currentActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                                "继续", (dialog, which) -> {
                                    AppDownloadHelper.handleDownload(currentActivity, download);
                                }, "取消", null);
                    } else {
                        AppDownloadHelper.handleDownload(currentActivity, download);
                    }
                } else {
                    AppDownloadHelper.handleDownload(currentActivity, download);
                }
            } else {
                AppDownloadHelper.startDownload(currentActivity, app);
            }
        } else {
            // H5 games need a signed-in user, because the user identifier is sent with the token
            // request.
            if (TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                startActivity(new Intent(currentActivity, LoginActivity.class));
                return;
            }
            PostRequest<BaseEntity> request = RequestFactory.<BaseEntity>postRequest("https://service.appsite.example/v99/Method/Get.aspx", currentActivity)
                    .params("Act", "getH5Token")
                    .params("UserId", AppPreferences.getUserIdentifier())
                    .params("GameId", app.getH5GameId());
            request.execute(new ToastCallback<BaseEntity>(currentActivity) {

                @Override
                public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                    BaseEntity entity = new BaseEntity();
                    entity.parseResult(response.body().string());
                    return entity;
                }

                @Override
                public void onSuccess(Response<BaseEntity> response) {
                    BaseEntity entity = response.body();
                    // Code 0 carries the game token in the message field, which is passed on to
                    // the H5 screen.
                    if (entity.getCode() == 0) {
                        H5GameActivity.Companion.start(currentActivity, entity.getMessage(), app.getAppId(), app.getH5GameId(), app.getTitle(), app.getIcon());
                    }
                    // Code 130 asks the user to bind a phone number first; the dialog opens the
                    // binding screen with the "extra_ismobile" flag set to false.
                    if (entity.getCode() == 130) {
                        UiHelper.showDialogWithFlags(currentActivity, "绑定提示", entity.getMessage(),
                                "立即绑定", (dialog, which) -> {
                                    Intent intent = new Intent(currentActivity, BindMobileActivity.class);
                                    intent.putExtra("extra_ismobile", false);
                                    startActivity(intent);
                                },
                                "先不绑定", null,
                                true, true);
                    }
                }
            });
        }
    }

    /**
     * Returns 45 dp in pixels; initViews doubles it for the toolbar height, e.g. 135 px at density
     * 3.
     */
    private int dpToPx() {
        return DensityUtils.dpToPx(currentActivity, 45f);
    }

    /**
     * Forum section data cached from loadSessionDetail. A null sessionId means the section has not
     * been loaded yet, so the post-topic button loads it first.
     */
    private Integer sessionId;
    private String sessionName;
    private String emotion;

    /**
     * Opens the topic editor for the cached section; the 35072 request code is matched in
     * onActivityResult to refresh the forum list after posting.
     */
    private void startTopicEdit() {
        Intent intent = EditTopicActivity.startActivityForLocal(
                currentActivity, emotion, sessionId, sessionName, app.getAppId());
        startActivityForResult(intent, 35072);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    finish();
                    break;
                case R.id.btn_download:
                    // The downloads button first sends the broadcast for action 11, then opens the
                    // downloads screen.
                    Intent intent = new Intent(BroadcastActions.getAction(currentActivity, 11));
                    currentActivity.sendBroadcast(intent);
                    Intent downloadIntent = new Intent(currentActivity, DownloadActivity.class);
                    startActivity(downloadIntent);
                    break;
                case R.id.btn_follow:
                    // An empty type name is used as the sign that detail data has not arrived yet,
                    // so follow is ignored until then.
                    if (StringUtils.isEmpty(app.getTypeName())) {
                        return;
                    }
                    // Toggles: an app already in the local favorites with type 0 is unfollowed
                    // (type 1), otherwise it is followed (type 0).
                    if (FavoriteDao.isFavorite(app.getAppId(), 0)) {
                        changeFollow(String.valueOf(app.getAppId()), 1);
                    } else {
                        changeFollow(String.valueOf(app.getAppId()), 0);
                    }
                    break;
                case R.id.btn_share:
                    shareAction.open();
                    break;
                case R.id.btn_comment:

                    // Drops rapid double taps before any login or install check runs.
                    if (UiHelper.isRepeatedClick()) {
                        return;
                    }
                    if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                        UiHelper.showToastRes(currentActivity, R.string.dialog_login_first_tip);
                        goToLogin();
                        return;
                    }

                    // Apps outside class 4 can only be reviewed once they are installed on the
                    // device, checked by an installed version code other than -1.
                    if (app.getClassId() != 4) {
                        int appVersionCode = DeviceUtils3.getAppVersionCode(currentActivity, app.getPackageName());
                        if (appVersionCode == -1) {
                            UiHelper.showToastRes(currentActivity, R.string.dialog_no_install_tip);
                            return;
                        }
                    }
                    long lastTime = AppPreferences.getCommentColdTime();
                    long now = System.currentTimeMillis();
                    // A comment is allowed only when more than 60 000 ms have passed since the
                    // stored comment time. For example, 30 s after the last comment the too-fast
                    // toast is shown instead.
                    if (now - lastTime > 1000 * 60) {
                        final PostCommentDialogFragment dialog = PostCommentDialogFragment.newInstance(currentActivity, app);
                        if (dialog.isAdded()){
                            dialog.dismiss();
                        } else {
                            dialog.show(getSupportFragmentManager(), "");
                            // On a posted comment the local count goes up by one, the badge on tab
                            // 1 (the comment tab) is updated and the comment list is reloaded.
                            dialog.setOnResultListener(rlt -> {
                                app.setCommentCount(app.getCommentCount() + 1);
                                TabLayout.Tab commentTab = tabLayout.getTabAt(1);
                                if (commentTab != null) {
                                    View view = commentTab.getCustomView();
                                    if (view != null) {
                                        final TextView txtCommentCount = view.findViewById(R.id.text_count);
                                        txtCommentCount.setVisibility(View.VISIBLE);
                                        txtCommentCount.setText(""+app.getCommentCount());
                                    }
                                }
                                commentFragment.refreshComments();
                            });
                        }
                        // The soft keyboard is hidden 300 ms after the dialog closes, giving the
                        // dialog time to leave before focus is checked.
                        dialog.setDismissListener((dln) -> {
                            tabLayout.postDelayed(()->UiHelper.hideSoftInput(currentActivity, tabLayout), 300);
                        });
                    } else {
                        UiHelper.showToast(currentActivity, "您的提交速度过快，请稍后再试");
                    }
                    break;
                case R.id.btn_bottom_download:
                    handleDownloadClick();
                    break;
                case R.id.btn_open_service:
                    Intent service = new Intent(currentActivity, WebActivity.class);
                    service.putExtra("extra_title", "在线客服");
                    // The support page gets the game title, user identifier, app id, device model
                    // and app version name as query parameters; the values are joined without URL
                    // encoding.
                    service.putExtra("extra_url", "https://service.appsite.example/v99/Service/KeFu.aspx?GameName=" + app.getTitle() + "&UserId=" + AppPreferences.getUserIdentifier() +
                            "&AppId=" + app.getAppId() + "&Phone=" + android.os.Build.MODEL + "&AppVersion=" + DensityUtils.getVersionName(currentActivity));
                    currentActivity.startActivity(service);
                    break;
            }
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    bottomBar.setVisibility(View.GONE);
                    commentBar.setVisibility(View.GONE);
                    detailBar.setVisibility(View.VISIBLE);
                    if (detailFragment != null) {
                        // Returning to the detail page scrolls it back to the top so it lines up
                        // with the expanded header.
                        detailFragment.scrollToTop();
                    }
                    break;
                case 1:
                    bottomBar.setVisibility(View.GONE);
                    commentBar.setVisibility(View.VISIBLE);
                    detailBar.setVisibility(View.GONE);
                    break;
                case 3:
                    bottomBar.setVisibility(View.VISIBLE);
                    commentBar.setVisibility(View.GONE);
                    detailBar.setVisibility(View.GONE);
                    break;
                default:
                    bottomBar.setVisibility(View.GONE);
                    commentBar.setVisibility(View.GONE);
                    detailBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void initViews() {
        // Seeds the previous network type so the first poll does not count the current state as a
        // change.
        lastNetworkState = DeviceUtils3.getNetworkType(currentActivity);
        isResumed = true;
        registerBroadcastReceiver();
        initSplash();
        initShare();
        // Starts the one-second download-state poll right away; it reposts itself from
        // handleMessage.
        stateHolder.sendEmptyMessage(1);

        findViewById(R.id.iv_close).setOnClickListener(clickListener);

        findViewById(R.id.btn_download).setOnClickListener(clickListener);

        int skinColor = AppPreferences.getSkinColorValue();
        // Shadow uses the skin color at alpha 114 of 255, roughly 45 % opacity.
        int shadowColor = Color.argb(114, Color.red(skinColor), Color.green(skinColor), Color.blue(skinColor));
        int bgDefaultRadius = getResources().getDimensionPixelOffset(R.dimen.default_radius);
        int bgDefaultElevation = getResources().getDimensionPixelOffset(R.dimen.default_elevation);
        bottomBar = findViewById(R.id.btn_post_topic);
        shadowView = findViewById(R.id.view_shadow);
        BorderDrawer.apply(shadowView, skinColor, bgDefaultRadius, shadowColor, bgDefaultElevation, 0, 0);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting a topic needs a signed-in user; the section is fetched once, and later
                // taps go straight to the editor.
                if (AppPreferences.getUserIdentifier().isEmpty()) {
                    startActivity(new Intent(currentActivity, LoginActivity.class));
                } else if (sessionId == null) {
                    showLoadingView();
                    loadSessionDetail();
                } else {
                    startTopicEdit();
                }
            }
        });

        // collapse
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        // The collapsing title is turned off because this screen switches its own title and icon
        // views in onOffsetChanged.
        collapsingToolbarLayout.setTitleEnabled(false);
        collapsingToolbarLayout.setContentScrimColor(AppPreferences.getSkinColorValue());


        appBar = findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);

        swipeRefresh = findViewById(R.id.swipe_container);
        // Places the refresh spinner between 0 and 100 px from the top, without scaling.
        swipeRefresh.setProgressViewOffset(false, 0, 100);
        swipeRefresh.setColorSchemeColors(AppPreferences.getSkinColorValue());
        swipeRefresh.setOnRefreshListener(this);

        toolbar = findViewById(R.id.toolbar);
        // Toolbar height is two 45 dp units plus half the inherited status bar height, e.g. 270 +
        // 72 / 2 = 306 px at density 3. The same value becomes the app bar minimum height, so the
        // bar stops collapsing at the toolbar.
        int statusBarHeight = dpToPx() * 2 + statusBarHeight1 / 2;
        CollapsingToolbarLayout.LayoutParams toolbarParams = (CollapsingToolbarLayout.LayoutParams)
                toolbar.getLayoutParams();

        toolbarParams.height = statusBarHeight;
        appBar.setMinimumHeight(statusBarHeight);

        toolbar.setLayoutParams(toolbarParams);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout = findViewById(R.id.tabs);

        collapsedTitleBar = findViewById(R.id.title_bar);
        headerView = findViewById(R.id.header);

        titleBar = headerView.findViewById(R.id.rl_title);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // The header title row grows by the full status bar height so its content sits below the
        // status bar.
        titleParams.height += statusBarHeight1;
        titleBar.setLayoutParams(titleParams);

        // 评论按钮区域
        commentBar = findViewById(R.id.comment_bar);
        detailBar = findViewById(R.id.ll_download);
        // The comment bar starts hidden; onPageSelected shows it only on the comment page.
        commentBar.setVisibility(View.GONE);

        scoreLayout = headerView.findViewById(R.id.rl_star_layout);

        serviceButton = findViewById(R.id.btn_open_service);
        serviceButton.setOnClickListener(clickListener);
        // Stays hidden until bindAppInfo reads whether the app shows the service entry.
        serviceButton.setVisibility(View.GONE);

        findViewById(R.id.btn_follow).setOnClickListener(clickListener);

        downloadButton = findViewById(R.id.btn_bottom_download);
        downloadButton.setOnClickListener(clickListener);

        findViewById(R.id.btn_share).setOnClickListener(clickListener);

        findViewById(R.id.btn_comment).setOnClickListener(clickListener);

        redownloadButton = findViewById(R.id.btn_bottom_download_redownload);
        redownloadButton.setCurrentText("重新下载");
        redownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDownloadHelper.deleteDownload(currentActivity, app.getAppId(), app.getVersionCode());
                AppDownloadHelper.checkNetworkAndDownload(currentActivity, app);
            }
        });

        collapsedTitle = findViewById(R.id.tv_title);
        collapsedIcon = findViewById(R.id.iv_icon);

        headerIcon = headerView.findViewById(R.id.iv_header);
        infoContainer = headerView.findViewById(R.id.ll_info_container);

        videoCover = headerView.findViewById(R.id.iv_full_header);
        videoCover.setVisibility(View.GONE);

        headerCover = headerView.findViewById(R.id.iv_header_cover);
        starBar = headerView.findViewById(R.id.starBar);

        scoreText = headerView.findViewById(R.id.tv_score);

        ImageView imageDot = headerView.findViewById(R.id.tv_dot);
        imageDot.setColorFilter(AppPreferences.getSkinColorValue(), PorterDuff.Mode.SRC_ATOP);

        // The loading cover stays up until bindAppInfo finishes and hides it.
        HiddenSplash(true);
        loadAppDetail();
    }

    /**
     * Unselected tab text color, read from resources in onCreate.
     */
    private int titleColor = 0;

    /**
     * Builds the share board. On a platform click it checks that the needed client is installed,
     * builds a web share for this app, and sends the share only after the icon bitmap has loaded,
     * because the thumbnail must be set first.
     */
    private void initShare() {
        shareListener = new ShareCallback(currentActivity);
        shareApi = UMShareAPI.get(currentActivity);
        shareAction = new ShareAction(currentActivity).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL).setShareboardclickCallback(new ShareBoardlistener() {

            @Override
            public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
                boolean isCanShare = false;
                // The WeChat variants and QQ need their client installed; other platforms are
                // allowed without a check.
                if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE
                        || share_media == SHARE_MEDIA.WEIXIN_FAVORITE
                        || share_media == SHARE_MEDIA.QQ) {
                    if (shareApi.isInstall(currentActivity, share_media)) {
                        isCanShare = true;
                    } else {
                        String tip = "您未安装" + ShareUtils.getShareMediaName(share_media) + "无法分享";
                        Toast.makeText(currentActivity, tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isCanShare = true;
                }
                if (!isCanShare) {
                    return;
                }

                final UMWeb web = new UMWeb("https://m.appsite.example/Android/View/" + app.getAppId() + "/");
                web.setTitle(app.getTitle() + " " + app.getVersion() + "安卓游戏下载");//标题
                web.setDescription(app.getContent());
                String url = app.getIcon();
                // A relative icon path gets the image host prefix so the image loader receives a
                // full URL.
                if (!url.contains("http:") && !url.contains("https:")) {
                    url = AppPreferences.getImageHost() + url;
                }
                SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        web.setThumb(new UMImage(currentActivity, resource)); //缩略图

                        new ShareAction(currentActivity).withText(app.getContent())
                                .withMedia(web).setPlatform(share_media)
                                .setCallback(shareListener).share();
                    }
                };
                Glide.with(currentActivity)
                        .asBitmap()
                        .load(ImageLoader.buildGlideUrl(url))
                        .into(simpleTarget);
            }
        });
    }

    private void goToLogin() {
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The follow button is selected when the app is not in the local favorites, so the selected
     * state draws the follow action rather than the followed one.
     */
    private void refreshFollowState() {
        boolean isFollow = FavoriteDao.isFavorite(app.getAppId(), 0);
        TextView btn_follow = findViewById(R.id.btn_follow);
        btn_follow.setSelected(!isFollow);
    }

    /**
     * Builds the tab captions in the same conditional order as the fragments in bindAppInfo, then
     * attaches a custom view with a title and count badge to each tab and selects the first.
     */
    private void setupTabs() {
        tabTitles = new ArrayList<String>();
        tabTitles.add("详情");
        tabTitles.add("评论");

        String tabTitle = "";
        // The third tab shows gifts when the app has any, otherwise the other-versions caption,
        // with the count when it is positive.
        if (app.getGiftCount() > 0) {
            tabTitle = "礼包";
        } else {
            if (app.getOtherVersionCount() > 0) {
                tabTitle = this.getString(R.string.text_other_version,
                        (app.getOtherVersionCount()) + "");
            } else {
                tabTitle = this.getString(R.string.title_other_version);
            }
        }

        tabTitles.add(tabTitle);

        // A negative topic count removes the forum tab; zero still shows it.
        if (app.getTopicCount() >= 0) {
            tabTitles.add("论坛");
        }

        if (app.getmArticleCount() > 0) {
            tabTitles.add("资讯");
        }
        tabAdapter.setTitles(tabTitles);
        tabLayout.setupWithViewPager(viewPager);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Up to four tabs fit in fixed mode (1); five or more use scrollable mode (0) with an
            // extra left padding from resources.
            if (tabAdapter.getCount() < 5) {
                // 固定模式
                tabLayout.setTabMode(1);
                tabLayout.setPadding(tabLayout.getPaddingLeft(), tabLayout.getPaddingTop(),
                        tabLayout.getPaddingRight(), tabLayout.getPaddingBottom());
            } else {
                // 可滚动模式
                tabLayout.setTabMode(0);
                tabLayout.setPadding(this.getResources().getDimensionPixelSize(
                        R.dimen.tab_scroll_padding), tabLayout.getPaddingTop(),
                        tabLayout.getPaddingRight(), tabLayout.getPaddingBottom());
            }
            View tabView;
            TextView title;
            BorderTextView txtCount;
            // Each tab gets a fresh inflated view with plain black text; selected styling is
            // applied later by the tab-selected listener.
            for (int i = 0; i < tabAdapter.getCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (null != tab) {
                    tabView = layoutInflater.inflate(R.layout.bid_tab_item, null, false);
                    title = tabView.findViewById(R.id.text_title);
                    title.setText(tabTitles.get(i));
                    title.setTextColor(Color.BLACK);
                    title.getPaint().setFakeBoldText(false);
                    tab.setCustomView(tabView);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    tabView.setLayoutParams(layoutParams);

                    txtCount = tabView.findViewById(R.id.text_count);
                    updateTabBadge(i, txtCount);
                }
            }

        }
        // Selecting tab 0 fires the tab listener, which styles it and expands the header.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
        }
    }


    /**
     * Fills the header and tabs from `app`. On the first call it creates the fragments, adapter
     * and tab listener; on later calls (refresh or new intent) it resets the pager to page 0 and
     * rebinds the existing fragments, adding or removing the forum and news pages to match the new
     * counts.
     */
    private void bindAppInfo() {
        if (tagAdapter == null) {
            tagAdapter = new TagListAdapter();
        }
        final int skinColor = AppPreferences.getSkinColorValue();
        if (headerView == null) {
            return;
        }
        TextView txtTitle = headerView.findViewById(R.id.tv_app_title);
        txtTitle.setText(app.getTitle());
        txtTitle.setTextColor(getResources().getColor(R.color.common_app_detail_title));

        TextView txtSubTitle = headerView.findViewById(R.id.tv_sub_title);
        final ImageView imgArrow = headerView.findViewById(R.id.arrow_edit);

        GameTypeEnum typeEnum = GameTypeEnum.Companion.fromCode(app.getGameClassType());
        String subTitle = app.getTypeName();
        // Downloadable apps show size and version after the type name, plus the arrow that opens
        // the update-request dialog; H5 games show only the type name.
        if (typeEnum != GameTypeEnum.GAME_TYPE_H5) {
            imgArrow.setVisibility(View.VISIBLE);
            subTitle += " · " + DensityUtils.formatFileSize(app.getSize()) + " · v" + app.getVersion();
        } else {
            imgArrow.setVisibility(View.GONE);
        }
        txtSubTitle.setText(subTitle);
        txtSubTitle.setTextColor(getResources().getColor(R.color.text_sub));
        imgArrow.setOnClickListener(view -> {
            // The tag guards against a second tap while the dialog is being built; it is cleared
            // after show.
            if (view.getTag() != null) {
                return;
            }
            view.setTag(true);
            String titleString = "发现[" + app.getTitle() + "]有新版本？";
            AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(this);
            builder.setMessage(titleString);
            builder.setPositiveButton("我要催更", (dialog, which) -> {
                String aiwuFeedbackTime = AppPreferences.getFeedbackTime();
                DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                Date date = new Date(System.currentTimeMillis());

                // With no stored feedback time the appeal screen opens directly; otherwise it
                // opens only if the stored time is on a different calendar day. A stored time that
                // fails to parse prints the error and opens nothing.
                if (StringUtils.isEmpty(aiwuFeedbackTime)) {
                    Intent intent1 = new Intent(getApplicationContext(), AppealAppActivity.class);
                    intent1.putExtra("extra_app_id", app.getAppId());
                    startActivity(intent1);
                } else {
                    try {
                        Date preData = dataFormat.parse(aiwuFeedbackTime);
                        Calendar calendar = Calendar.getInstance();
                        Calendar calendarD = Calendar.getInstance();
                        calendar.setTime(preData);
                        calendarD.setTime(date);
                        int yearPre = calendar.get(Calendar.YEAR);
                        int monthPre = calendar.get(Calendar.MONTH);
                        int dayPre = calendar.get(Calendar.DAY_OF_MONTH);
                        int yearNow = calendarD.get(Calendar.YEAR);
                        int monthNow = calendarD.get(Calendar.MONTH);
                        int dayNow = calendarD.get(Calendar.DAY_OF_MONTH);
                        // Only year, month and day are compared, so a feedback at 23:59 still
                        // blocks until midnight.
                        if (yearPre == yearNow && monthPre == monthNow && dayPre == dayNow) {
                            UiHelper.showToast(getApplicationContext(), "一天只能反馈一个游戏哦，请明天再反馈吧。");
                        } else {
                            Intent intent1 = new Intent(getApplicationContext(), AppealAppActivity.class);
                            intent1.putExtra("extra_app_id", app.getAppId());
                            startActivity(intent1);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setOutsideCancelable(false);
            builder.setPositiveTextColor(getResources().getColor(R.color.colorAccent));
            builder.show(getSupportFragmentManager());
            view.setTag(null);
        });
        Drawable arrow = null;
        int id=0;
        // The arrow is tinted with the secondary text color when it is shown; if the drawable
        // cannot be loaded the untinted resource is loaded instead.
        if (imgArrow.getVisibility() == View.VISIBLE) {
            id = R.drawable.send_arrow;
            arrow = ContextCompat.getDrawable(this, id);

            if (arrow != null) {
                Drawable tinted = DrawableCompat.wrap(arrow);
                DrawableCompat.setTint(tinted, getResources().getColor(R.color.text_sub));
                imgArrow.setImageDrawable(tinted);
            } else {
                ImageLoader.loadResourceImage(this, R.drawable.send_arrow, imgArrow);
            }
        }

        TextView txtPeopleCount = findViewById(R.id.text_people_count);
        txtPeopleCount.setText(app.getFollowCount() + "人关注");
        txtPeopleCount.setTextColor(getResources().getColor(R.color.text_main));

        ImageView imgBack = findViewById(R.id.iv_back_icon);
        imgBack.clearColorFilter();

        RelativeLayout rlCover = findViewById(R.id.rl_fullscreen);

        // With a cover image the header shows a 16:9 media area above the info block. Without one,
        // a blurred icon fills the header and the title, subtitle, arrow, follow count and back
        // icon switch to white.
        if (!StringUtils.isEmpty(app.getCover())) {
            rlCover.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = rlCover.getLayoutParams();
            // Height is width × 9 / 16 in integer math, e.g. a 1080 px wide screen gives 607 px.
            layoutParams.height = ScreenUtil.getScreenWidth(currentActivity) * 9 / 16;
            rlCover.setLayoutParams(layoutParams);
            headerCover.setVisibility(View.GONE);

            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) infoContainer.getLayoutParams();
            infoParams.setMargins(0, DensityUtils.dpToPx(currentActivity, 20f), 0, 0);
            infoContainer.setLayoutParams(infoParams);
            final SmallPlayer smallPlayer = findViewById(R.id.aiwu_player);
            if (!TextUtils.isEmpty(app.getVideo())) {
                videoCover.setVisibility(View.GONE);
                smallPlayer.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(currentActivity, app.getCover(), smallPlayer.thumbImageView, R.drawable.aiwu_player_loading);
                String url = app.getVideo();
                int lastStart = url.lastIndexOf("/");
                // Only the last path segment is percent-encoded, so spaces or non-ASCII file names
                // load while the directory part stays untouched; for example ".../v/a b.mp4"
                // becomes ".../v/a%20b.mp4".
                url = url.substring(0, lastStart + 1) + Uri.encode(url.substring(lastStart + 1), "utf-8");
                smallPlayer.setContext(currentActivity);
                smallPlayer.setAppEntity(app);
                smallPlayer.setUp(url, app.getTitle(), 0);
                int currentNetworkState = DeviceUtils3.getNetworkType(currentActivity);
                // wifi下自动播放
                if (currentNetworkState == 1 && AppPreferences.isWifiAutoPlay()) {
                    smallPlayer.startVideo();
                }
            } else {
                ImageLoader.loadImageWithPlaceholder(currentActivity, app.getCover(), videoCover, R.drawable.aiwu_player_loading);
                videoCover.setVisibility(View.VISIBLE);
                smallPlayer.setVisibility(View.GONE);
            }
        } else {
            imgBack.setColorFilter(Color.WHITE);
            rlCover.setVisibility(View.GONE);
            headerCover.setVisibility(View.VISIBLE);
            txtTitle.setTextColor(Color.WHITE);
            txtSubTitle.setTextColor(Color.WHITE);
            if (imgArrow.getVisibility() == View.VISIBLE) {
                if (arrow != null) {
                    Drawable tinted = DrawableCompat.wrap(arrow);
                    DrawableCompat.setTint(tinted, Color.WHITE);
                    imgArrow.setImageDrawable(tinted);
                } else {
                    ImageLoader.loadResourceImage(this, id, imgArrow);
                }
            }
            txtPeopleCount.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) infoContainer.getLayoutParams();
            infoParams.setMargins(0, DensityUtils.dpToPx(currentActivity, 60f), 0, 0);
            infoContainer.setLayoutParams(infoParams);

            RequestBuilder<Drawable> request = Glide.with(currentActivity).load(ImageLoader.buildGlideUrl(app.getIcon()));
            RequestOptions options = new RequestOptions().dontAnimate().error(R.color.icon_default_bg);
            // 模糊处理
            request.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 20)))
                    .into(new SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource,
                                                    @Nullable Transition<? super Drawable> transition) {
                            headerCover.setImageDrawable(resource);
                        }
                    });
        }
        if (app.isDisplayService()) {
            serviceButton.setVisibility(View.VISIBLE);
        } else {
            serviceButton.setVisibility(View.GONE);
        }
        collapsedTitle.setText(app.getTitle());
        collapsedTitle.setVisibility(View.GONE);

        ImageLoader.loadCornerImage(currentActivity, app.getIcon(), collapsedIcon, R.drawable.icon_default, 5);
        ImageLoader.loadCornerImage(currentActivity, app.getIcon(), headerIcon, R.drawable.icon_default, 5);

        // A set adapter means the pages already exist, so this is a refresh: the header is
        // expanded without animation and the existing fragments are given the new entity.
        if (viewPager.getAdapter() != null) {
            appBar.setExpanded(true, false);
            viewPager.setCurrentItem(0);

            detailFragment.bindApp(app);
            commentFragment.bindApp(app);
            otherVersionFragment.setAppEntity(app);
            if (app.getTopicCount() >= 0) {
                // The forum and news pages are added or removed here to follow the new counts,
                // keeping the fragments list in the same order as the tab titles built by
                // setupTabs just after.
                if (!fragments.contains(topicFragment)) {
                    topicFragment = TopicListFragment.Companion.newInstance(app.getAppId());
                    fragments.add(topicFragment);
                }
                topicFragment.onLazyLoad();
            } else {
                fragments.remove(topicFragment);
            }

            if (app.getmArticleCount() > 0) {
                if (!fragments.contains(articleFragment)) {
                    articleFragment = AppArticleFragment.newInstance(app);
                    fragments.add(articleFragment);
                }
                articleFragment.setAppEntity(app);
            } else {
                fragments.remove(articleFragment);
            }

            // The adapter must be notified before setupTabs so the tab count matches the changed
            // fragment list.
            viewPager.getAdapter().notifyDataSetChanged();
            setupTabs();
        } else {
            fragments = new ArrayList<>();
            commentFragment = CommentListOfAppDetailFragment.newInstanceForApp(app);
            commentFragment.setActivity(currentActivity);
            otherVersionFragment = OtherVersionFragment.newInstance(app);
            otherVersionFragment.setActivity(currentActivity);
            detailFragment = new NestedscrollFragment();
            detailFragment.setActivity(this);
            detailFragment.withAppEntity(app);

            articleFragment = AppArticleFragment.newInstance(app);

            fragments.add(detailFragment);
            fragments.add(commentFragment);
            fragments.add(otherVersionFragment);
            // The forum page is always created on the first pass, but it is added to the pager
            // only when the topic count is not negative.
            topicFragment = TopicListFragment.Companion.newInstance(app.getAppId());
            if (app.getTopicCount() >= 0) {
                if (!fragments.contains(topicFragment)) {
                    fragments.add(topicFragment);
                }
            } else {
                fragments.remove(topicFragment);
            }
            if (app.getmArticleCount() > 0) {
                if (!fragments.contains(articleFragment)) {
                    fragments.add(articleFragment);
                }
            } else {
                fragments.remove(articleFragment);
            }
            tabAdapter = new MainTabAdapter(getSupportFragmentManager(),
                    fragments);
            // A limit of 4 keeps all of up to five pages alive around the current one, so
            // switching tabs does not rebuild them.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setAdapter(tabAdapter);

            setupTabs();

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    final int position = tab.getPosition();
                    if (tab.getCustomView() != null) {
                        TextView title = tab.getCustomView().findViewById(R.id.text_title);
                        BorderTextView txtCount = tab.getCustomView().findViewById(R.id.text_count);
                        title.setTextColor(skinColor);
                        title.getPaint().setFakeBoldText(true);
                        updateTabBadge(position, txtCount);
                        txtCount.setBorderStateColors(skinColor, skinColor, skinColor);
                    }
                    if (position == 0) {
                        appBar.setExpanded(true, true);
                    } else {
                        appBar.setExpanded(false, true);
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A selected tab takes the reselected styling.
                    onTabReselected(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    final int position = tab.getPosition();
                    if (tab.getCustomView() != null) {
                        TextView title = tab.getCustomView().findViewById(R.id.text_title);
                        BorderTextView txtCount = tab.getCustomView().findViewById(R.id.text_count);
                        title.setTextColor(Color.BLACK);
                        title.getPaint().setFakeBoldText(false);
                        updateTabBadge(position, txtCount);
                        txtCount.setBorderStateColors(Color.BLACK, Color.BLACK, Color.BLACK);
                    }
                }
            });

            tabLayout.setSelectedTabIndicatorColor(AppPreferences.getSkinColorValue());
            tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5f));
            tabLayout.setTabTextColors(titleColor, AppPreferences.getSkinColorValue());
        }

        View tagBar = findViewById(R.id.ll_tag_bar);
        AutoNewLineLayout autoNewLineLayout = findViewById(R.id.layout_tag_manage);
        autoNewLineLayout.removeAllViews();
        // Tags are "|"-separated and at most four are shown; for example "a|b|c|d|e" produces four
        // labels. An empty tag string hides the tag layout.
        if (!StringUtils.isEmpty(app.getTag())) {
            tagBar.setVisibility(View.VISIBLE);
            String tags[] = app.getTag().split("\\|");
            int paddingH = getResources().getDimensionPixelSize(R.dimen.padding_h);
            int paddingV = getResources().getDimensionPixelSize(R.dimen.padding_v);
            final int count = tags.length > 4 ? 4 : tags.length;
            for (int i = 0; i < count; i++) {
                RelativeLayout item = new RelativeLayout(currentActivity);
                ViewGroup.MarginLayoutParams autoLayoutParams = new ViewGroup.MarginLayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                autoLayoutParams.rightMargin = paddingV / 2;

                BorderTextView label = new BorderTextView(currentActivity);
                // With a cover the labels use their selected state with the skin color; without
                // one both state colors are white to stand out on the blurred header.
                if (!StringUtils.isEmpty(app.getCover())) {
                    label.setSelected(true);
                    label.setStateColors(Color.WHITE, skinColor);
                } else {
                    label.setSelected(false);
                    label.setStateColors(Color.WHITE, Color.WHITE);
                }
                label.setTextSize(10);
                label.setGravity(Gravity.CENTER);
                label.setText(tags[i]);
                label.setRadius(20);
                label.setPadding(paddingH, paddingV, paddingH, paddingV);
                item.addView(label, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                autoNewLineLayout.addView(item, autoLayoutParams);
            }
        } else {
            autoNewLineLayout.setVisibility(View.GONE);
        }

        List<MarkInfo> dataList = new ArrayList<MarkInfo>();
        MarkInfo markInfo = new MarkInfo();
        safetyList = headerView.findViewById(R.id.listView);
        // The tip string is four "|"-separated codes: safety (1 or 2), network (3, 4 or 5), Google
        // requirement (6 or 7) and ads (8 or 9). An unknown code, or any field count other than
        // four, leaves that slot with no text and a zero icon resource.
        if (!StringUtils.isEmpty(app.getmTip())) {
            String aiwuTip[] = app.getmTip().split("\\|");
            if (aiwuTip.length == 4) {
                if (aiwuTip[0].equals("1")) {
                    markInfo.safeIconRes = R.drawable.safe;
                    markInfo.safeText = "安全";
                }
                if (aiwuTip[0].equals("2")) {
                    markInfo.safeIconRes = R.drawable.unsafe;
                    markInfo.safeText = "不安全";
                }
                if (aiwuTip[1].equals("3")) {
                    markInfo.networkIconRes = R.drawable.no_network;
                    markInfo.networkText = "无需网络";
                }
                if (aiwuTip[1].equals("4")) {
                    markInfo.networkIconRes = R.drawable.need_network;
                    markInfo.networkText = "需要网络";
                }
                if (aiwuTip[1].equals("5")) {
                    markInfo.networkIconRes = R.drawable.need_network;
                    markInfo.networkText = "需要VPN";
                }
                if (aiwuTip[2].equals("6")) {
                    markInfo.gameIconRes = R.drawable.no_cheater;
                    markInfo.gameText = "免谷歌";
                }
                if (aiwuTip[2].equals("7")) {
                    markInfo.gameIconRes = R.drawable.need_cheater;
                    markInfo.gameText = "需要谷歌";
                }
                if (aiwuTip[3].equals("8")) {
                    markInfo.adIconRes = R.drawable.no_ad;
                    markInfo.adText = "无广告";
                }
                if (aiwuTip[3].equals("9")) {
                    markInfo.adIconRes = R.drawable.have_ad;
                    markInfo.adText = "含广告";
                }
            }
            dataList.add(markInfo);
            if (!StringUtils.isEmpty(app.getCover())) {
                // White row text is used only without a cover, matching the white header styling
                // above.
                tagAdapter.setItems(dataList, false);
            } else {
                tagAdapter.setItems(dataList, true);
            }

            safetyList.setAdapter(tagAdapter);
            safetyList.setVisibility(View.VISIBLE);

            // The list is a fixed single row; disabling it and its scrolling stops it from taking
            // touches or scroll from the header.
            safetyList.setEnabled(false);
            safetyList.setVerticalScrollBarEnabled(false);
            safetyList.setScrollbarFadingEnabled(false);
            safetyList.setFastScrollEnabled(false);

        } else {
            safetyList.setVisibility(View.GONE);
        }
        // Hides the loading cover shown in initViews and onNewIntent.
        HiddenSplash(false);
    }

    /**
     * A VIEW intent loads by the package name in the "id" query parameter, with app id -1;
     * otherwise the app id from the entity is used. With neither, no request runs, so a running
     * refresh spinner is stopped here.
     */
    private void loadAppDetail() {
        final String action = getIntent().getAction();
        if (!StringUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
            final Uri data = getIntent().getData();
            if (data == null) {
                return;
            }
            final String packageName = data.getQueryParameter("id");
            if (!StringUtils.isEmpty(packageName)) {
                requestAppDetail(-1, packageName);
            }
        } else {
            if (app != null && app.getAppId() > 0) {
                requestAppDetail(app.getAppId(), null);
            } else if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    private void loadSessionDetail() {
        // The section id is fixed at 4. On success the section fields are cached and the editor
        // opens; a null body is reported through onError.
        PostRequest<SessionDetailEntity> request = RequestFactory.<SessionDetailEntity>postRequest("https://service.appsite.example/v99/BBS/SessionDetail.aspx", currentActivity)
                .params("SessionId", 4)
                .params("UserId", AppPreferences.getUserIdentifier());
        request.execute(new ToastCallback<SessionDetailEntity>(currentActivity) {

            @Override
            public SessionDetailEntity convertResponse(okhttp3.Response response) throws Throwable {
                SessionDetailEntity entity = null;
                if (response != null && response.body() != null) {
                    entity = JSON.parseObject(response.body().string(), SessionDetailEntity.class);
                }
                return entity;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Response<SessionDetailEntity> response) {
                if (response != null && response.body() != null) {
                    SessionDetailEntity sessionDetailEntity = response.body();
                    sessionId = (int) sessionDetailEntity.getSessionId();
                    sessionName = sessionDetailEntity.getSessionName();
                    emotion = sessionDetailEntity.getEmotion();
                    startTopicEdit();
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(Response<SessionDetailEntity> response) {
                UiHelper.showToast(currentActivity, "加载版块信息失败");
            }
        });
    }

    /**
     * Parses the notice and shows it as a dialog. Forced notices always show; other notices show
     * only inside their release-to-end window and at most displaySum times per post time, with the
     * count and last time kept in preferences keyed by notice id.
     */
    private void showSystemNotice(String notice) {
        if (StringUtils.isEmpty(notice)) {
            return;
        }
        // Brackets are removed before parsing. Slashes in the dates become dashes, so they match the
        // dash patterns used below.
        notice = notice.replace("[", "").replace("]", "");
        final SystemNoticeEntity systemNoticeEntity = new SystemNoticeEntity();
        try {
            systemNoticeEntity.parseEntity(notice);
            if (!StringUtils.isEmpty(systemNoticeEntity.getContent())) {
                // Last stored time for this notice id, used below to detect a newer post of the
                // same notice.
                String date = AppPreferences.getNoticeTime("" + systemNoticeEntity.getmNoticeId());
                if (systemNoticeEntity.isForce()) {
                    String buttonText = "朕知道了";
                    if (!StringUtils.isEmpty(systemNoticeEntity.getButtonText())) {
                        buttonText = systemNoticeEntity.getButtonText();
                    } else {
                        if (!StringUtils.isEmpty(systemNoticeEntity.getJumpUrl())) {
                            buttonText = "查看详情";
                        }
                    }
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!StringUtils.isEmpty(systemNoticeEntity.getJumpUrl())) {
                                Intent intent = new Intent(currentActivity, WebActivity.class);
                                intent.putExtra("extra_title", systemNoticeEntity.getTitle());
                                intent.putExtra("extra_url", systemNoticeEntity.getJumpUrl());
                                currentActivity.startActivity(intent);
                            } else {
                                dialog.cancel();
                            }
                        }
                    };
                    // A forced notice stores its release time, not its post time.
                    AppPreferences.setNoticeTime("" + systemNoticeEntity.getmNoticeId(), dashDate(systemNoticeEntity.getReleaseTime()));
                    UiHelper.showImageDialog(currentActivity, systemNoticeEntity.getTitle(), null, systemNoticeEntity.getContent(), buttonText, listener, true, true, null, null);
                } else {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    try {
                        Date releaseTime = df.parse(dashDate(systemNoticeEntity.getReleaseTime()));
                        // A missing end time is replaced by a fixed far-future value, so the
                        // notice stays open-ended.
                        Date endTime = df.parse(!StringUtils.isEmpty(systemNoticeEntity.getEndTime()) ? dashDate(systemNoticeEntity.getEndTime()) : "2099-01-01 00:00:00");
                        Date postTime = df.parse(dashDate(systemNoticeEntity.getPostTime()));
                        Date preTime = null;
                        if(!StringUtils.isEmpty(date)) {
                            preTime = df.parse(date);
                        }
                        Date now = new Date(System.currentTimeMillis());
                        if (now.getTime() <= endTime.getTime() && now.getTime() >= releaseTime.getTime()) {
                            // A notice posted after the stored time (or never shown) starts
                            // counting again from zero.
                            if (preTime == null || preTime.getTime() < postTime.getTime()) {
                                AppPreferences.setNoticeShowCount(""+systemNoticeEntity.getmNoticeId(), 0);
                            }
                            int count = AppPreferences.getNoticeShowCount(""+systemNoticeEntity.getmNoticeId());
                            // A display sum of zero or less is treated as one showing.
                            if (systemNoticeEntity.getDisplaySum() <= 0) {
                                systemNoticeEntity.setDisplaySum(1);
                            }
                            count = count + 1;
                            // Example with a display sum of 2: the stored count goes 0 → 1
                            // (shown), 1 → 2 (shown), and on the third visit 3 > 2, so it is
                            // skipped.
                            if (count <= systemNoticeEntity.getDisplaySum()) {
                                String buttonText = "朕知道了";
                                if (!StringUtils.isEmpty(systemNoticeEntity.getButtonText())) {
                                    buttonText = systemNoticeEntity.getButtonText();
                                } else {
                                    if (!StringUtils.isEmpty(systemNoticeEntity.getJumpUrl())) {
                                        buttonText = "查看详情";
                                    }
                                }
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!StringUtils.isEmpty(systemNoticeEntity.getJumpUrl())) {
                                            Intent intent = new Intent(currentActivity, WebActivity.class);
                                            intent.putExtra("extra_title", systemNoticeEntity.getTitle());
                                            intent.putExtra("extra_url", systemNoticeEntity.getJumpUrl());
                                            currentActivity.startActivity(intent);
                                        } else {
                                            dialog.cancel();
                                        }
                                    }
                                };
                                // The post time and the new count are stored before the dialog
                                // shows, so a crash in the dialog still counts the showing.
                                AppPreferences.setNoticeTime("" + systemNoticeEntity.getmNoticeId(), dashDate(systemNoticeEntity.getPostTime()));
                                AppPreferences.setNoticeShowCount(""+systemNoticeEntity.getmNoticeId(), count);
                                UiHelper.showImageDialog(currentActivity, systemNoticeEntity.getTitle(), null, systemNoticeEntity.getContent(), buttonText, listener, true, true, null, null);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Turns slash-separated dates into dash-separated ones so they match the parse patterns; null
     * passes through as null.
     */
    private static String dashDate(String value) {
        return value == null ? null : value.replace("/", "-");
    }

    /**
     * Fallback follow path used when the follow request returns code 1; type 0 reports follow
     * success, any other type unfollow success, and the button is refreshed afterwards.
     */
    private void postFollow(final int type) {
        FollowDataHelper.fetchFollowData(0, type, app.getAppId(), currentActivity, new FollowDataCallback() {
            @Override
            public void onFollowDataLoaded(int position, int type, long id) {
                if (type == 0) {
                    UiHelper.showToastRes(currentActivity, R.string.tip_follow_success);
                } else {
                    UiHelper.showToastRes(currentActivity, R.string.tip_unfollow_success);
                }

                refreshFollowState();
            }
        });
    }

    /**
     * Opens the screen with only an id and file link; onCreate makes the link absolute and
     * loadAppDetail fetches the rest because the id is positive.
     */
    public static void startActivity(Context context, long appId, String fileLink) {
        AppEntity appEntity = new AppEntity();
        appEntity.setAppId(appId);
        appEntity.setFileLink(fileLink);
        Intent intent = new Intent(context, AppDetailXuanTingActivity.class);
        intent.putExtra("extra_app", appEntity);
        context.startActivity(intent);
    }

    /**
     * One row of safety marks: an icon resource and a text for each of the four tip categories. A
     * zero icon resource leaves that icon empty.
     */
    private class MarkInfo {
        int safeIconRes;
        int networkIconRes;
        int gameIconRes;
        int adIconRes;
        String safeText;
        String networkText;
        String gameText;
        String adText;
    }

    /**
     * Cached views of the marks row, so getView does not search the layout again when a row view
     * is reused.
     */
    private class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView valueView;
        TextView extraView;
        ImageView safeIcon;
        ImageView networkIcon;
        ImageView gameIcon;
        ImageView adIcon;
    }

    /**
     * Sets a tab's count badge. Position 1 is always comments; other tabs are matched by their
     * title. Counts above 999 show "999+", zero or less hide the badge, and tabs without a count
     * hide it too.
     */
    private void updateTabBadge(final int position, final BorderTextView txtCount) {
        if (position == 1) {
            txtCount.setBorderStateColors(Color.BLACK, Color.BLACK, Color.BLACK);
            if (app.getCommentCount() <= 0) {
                txtCount.setVisibility(View.GONE);
            } else {
                txtCount.setVisibility(View.VISIBLE);
                if (app.getCommentCount() > 999) {
                    txtCount.setText("999+");
                } else {
                    txtCount.setText(app.getCommentCount() + "");
                }
            }
        } else if ("资讯".equals(tabTitles.get(position))) {
            txtCount.setBorderStateColors(Color.BLACK, Color.BLACK, Color.BLACK);
            if (app.getmArticleCount() <= 0) {
                txtCount.setVisibility(View.GONE);
            } else {
                txtCount.setVisibility(View.VISIBLE);
                if (app.getmArticleCount() > 999) {
                    txtCount.setText("999+");
                } else {
                    txtCount.setText(app.getmArticleCount() + "");
                }
            }
        } else if ("礼包".equals(tabTitles.get(position))) {
            txtCount.setBorderStateColors(Color.BLACK, Color.BLACK, Color.BLACK);
            if (app.getGiftCount() <= 0) {
                txtCount.setVisibility(View.GONE);
            } else {
                txtCount.setVisibility(View.VISIBLE);
                if (app.getGiftCount() > 999) {
                    txtCount.setText("999+");
                } else {
                    txtCount.setText(app.getGiftCount() + "");
                }
            }
        } else if ("论坛".equals(tabTitles.get(position))) {
            txtCount.setBorderStateColors(Color.BLACK, Color.BLACK, Color.BLACK);
            if (app.getTopicCount() <= 0) {
                txtCount.setVisibility(View.GONE);
            } else {
                txtCount.setVisibility(View.VISIBLE);
                if (app.getTopicCount() > 999) {
                    txtCount.setText("999+");
                } else {
                    txtCount.setText(app.getTopicCount() + "");
                }
            }
        } else {
            txtCount.setVisibility(View.GONE);
        }
    }

    /**
     * Either an app id or a package name identifies the app; a deep link passes -1 as the id.
     * Success replaces `app` and rebinds the whole screen; any non-zero code shows the server
     * message, returns to the home screen and closes this one.
     */
    private void requestAppDetail(long appId, @Nullable final String packageName) {
        PostRequest<AppEntity> request = RequestFactory.<AppEntity>postRequest("https://service.appsite.example/v99/App/AppDetail.aspx", currentActivity)
                .params("AppId", appId)
                .params("PackageName", packageName);
        request.execute(new ToastCallback<AppEntity>(currentActivity) {

            @Override
            public AppEntity convertResponse(okhttp3.Response response) throws Throwable {
                AppEntity entity = new AppEntity();
                entity.parseResult(response.body().string());
                return entity;
            }

            @Override
            public void onSuccess(Response<AppEntity> response) {
                AppEntity entity = response.body();
                if (entity.getCode() == 0) {
                    app = entity;
                    GameHistoryDao.saveGameHistoryAsync(app);
                    refreshFollowState();
                    if (!StringUtils.isEmpty(app.getCommentStar())) {
                        // 依次为一星到五星的人数
                        String ratings[] = app.getCommentStar().split("\\|");
                        int one = Integer.parseInt(ratings[0], 10);
                        int two = Integer.parseInt(ratings[1], 10);
                        int three = Integer.parseInt(ratings[2], 10);
                        int four = Integer.parseInt(ratings[3], 10);
                        int five = Integer.parseInt(ratings[4], 10);
                        // The score is a weighted average of star counts. For "1|0|2|3|4" there
                        // are 10 people and 1 + 0 + 6 + 12 + 20 = 39 points, giving 3.9, shown
                        // with one decimal. With no votes the score block is hidden.
                        int people = one + two + three + four + five;
                        if (people != 0) {
                            scoreLayout.setVisibility(View.VISIBLE);
                            float rating = (float) (one + two * 2 + three * 3 + four * 4 + five * 5) / (float) people;
                            starBar.setStarMark(rating);

                            DecimalFormat df = new DecimalFormat("0.0");
                            scoreText.setText(df.format(rating));
                        } else {
                            scoreLayout.setVisibility(View.GONE);
                        }
                    }

                    // The notice is checked before binding so its dialog can appear on top of the
                    // filled screen.
                    showSystemNotice(app.getSystemNotice());
                    bindAppInfo();
                } else {
                    UiHelper.showToast(currentActivity, entity.getMessage());
                    Intent intent = new Intent(currentActivity, NewHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    currentActivity.startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFinish() {
                // Null-checked because onDestroy clears the view while a request may still finish.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Type 0 follows and any other type unfollows. Login is checked first, and a redirect to login
     * stops here. Code 0 updates the local favorites only when they disagree; code 1 falls back to
     * postFollow; any other code shows the message and resets the button.
     */
    private void changeFollow(final String appId, final int type) {
        boolean isToLogin = UiHelper.checkLoginAndNavigate(this, true);
        if (isToLogin) {
            return;
        }
        PostRequest<BaseEntity> request = RequestFactory.<BaseEntity>postRequest("https://service.appsite.example/v99/Method/Post.aspx", currentActivity)
                .params("Act", type == 0 ? "AddFollow" : "CancelFollow")
                .params("UserId", AppPreferences.getUserIdentifier())
                .params("AppId", appId)
                .params("fType", 0);
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {

            @Override
            public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                entity.parseResult(response.body().string());
                return entity;
            }


            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request1) {
                super.onStart(request1);
                showLoadingView();
            }


            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Response<BaseEntity> response) {
                BaseEntity entity = response.body();
                if (entity.getCode() == 0) {
                    if (type == 0) {
                        if (!FavoriteDao.isFavorite(app.getAppId(), 0)) {
                            FavoriteDao.addFavoriteAsync(app.getAppId(), 0, (index, id) -> {
                                refreshFollowState();
                            });
                        }
                        UiHelper.showToastRes(currentActivity, R.string.tip_follow_success);
                    } else {
                        if (FavoriteDao.isFavorite(app.getAppId(), 0)) {
                            FavoriteDao.removeFavoriteAsync(app.getAppId(), 0, (index, id) -> {
                                refreshFollowState();
                            });
                        }
                        UiHelper.showToastRes(currentActivity, R.string.tip_unfollow_success);
                    }
                } else if (entity.getCode() == 1) {
                    postFollow(type);
                } else {
                    UiHelper.showToast(currentActivity, entity.getMessage());
                    refreshFollowState();
                }
            }

        });
    }

    /**
     * Adapter for the single safety-marks row. setItems must run before it is attached to a list,
     * because getCount reads the list without a null check; bindAppInfo calls it first.
     */
    private class TagListAdapter extends BaseAdapter {
        private List<MarkInfo> dataList;
        private boolean isWhiteText = false;

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the list holds at most one row.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MarkInfo item = dataList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.aiwu_listitem_settings, null, false);

                holder.titleView = convertView.findViewById(R.id.tv_safe_text);
                holder.subtitleView = convertView.findViewById(R.id.tv_network_text);
                holder.valueView = convertView.findViewById(R.id.tv_game_text);
                holder.extraView = convertView.findViewById(R.id.tv_ad_text);
                holder.safeIcon = convertView.findViewById(R.id.iv_safe_icon);
                holder.networkIcon = convertView.findViewById(R.id.iv_network_icon);
                holder.gameIcon = convertView.findViewById(R.id.iv_game_icon);
                holder.adIcon = convertView.findViewById(R.id.iv_ad_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(item.safeText);
            holder.subtitleView.setText(item.networkText);
            holder.valueView.setText(item.gameText);
            holder.extraView.setText(item.adText);
            // White text is only applied, never reset, so reused row views keep their color; here
            // the single row is always bound with the same flag.
            if (isWhiteText) {
                holder.titleView.setTextColor(Color.WHITE);
                holder.subtitleView.setTextColor(Color.WHITE);
                holder.valueView.setTextColor(Color.WHITE);
                holder.extraView.setTextColor(Color.WHITE);
            }
            holder.safeIcon.setImageResource(item.safeIconRes);
            holder.networkIcon.setImageResource(item.networkIconRes);
            holder.gameIcon.setImageResource(item.gameIconRes);
            holder.adIcon.setImageResource(item.adIconRes);
            return convertView;
        }

        private void setItems(List<MarkInfo> dataList, boolean isWhiteText) {
            this.dataList = dataList;
            this.isWhiteText = isWhiteText;
        }
    }

    /**
     * Returns the item at the given index of a string array resource; an index outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getStringArrayItem(int index, int arrayResId) {
        String[] fileLinkTypeArray = getResources().getStringArray(arrayResId);
        return fileLinkTypeArray[index];
    }
}
