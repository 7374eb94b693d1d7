/*
 * Runs the app's main screen: a bottom bar over a pager of fragments, plus start-up network calls
 * that fill shared preferences and drive badges, dialogs and notifications. onCreate styles the
 * views and sends the requests, and requestAppInit's callback (success or error) builds the pages
 * through initView. Whether there are five pages or two follows the server's full-mode flag, and
 * initView ends by routing the launch intent through handleIntent. Later intents reach
 * handleIntent through onNewIntent, and a message code 4 on stateHolder repeats the reminder
 * request hourly until onStop removes it. Most callbacks write AppPreferences values that other
 * methods here read back, such as the update filter, the ignored versions and the notice counters.
 */
package com.norvinor.website.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.norvinor.core.graphics.ShadowDrawable;
import com.norvinor.website.util.JsonUtil;
import com.norvinor.website.AppApplication;
import com.norvinor.website.R;
import com.norvinor.website.data.database.FavoriteAppDao;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.AdvertEntity;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppInitEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.HomeNoticeEntity;
import com.norvinor.website.data.entity.ModeratorAuthorityType;
import com.norvinor.website.data.entity.ModeratorEntity;
import com.norvinor.website.data.entity.UpdateEntity;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.data.entity.VersionDataEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.main.data.DisplayTypeEnum;
import com.norvinor.website.main.data.GameTypeEnum;
import com.norvinor.website.main.ui.HomeEmuGameListContainerFragment;
import com.norvinor.website.main.ui.ModuleGameListContainerFragment;
import com.norvinor.website.service.MessageService;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.TaskExecutor;
import com.norvinor.website.ui.adapter.NoticeAdapter;
import com.norvinor.website.ui.content.FollowDataHelper;
import com.norvinor.website.ui.fragment.HomeFragment;
import com.norvinor.website.ui.fragment.MainTypeFragment;
import com.norvinor.website.ui.fragment.SessionFragment;
import com.norvinor.website.ui.fragment.UserCenterFragment;
import com.norvinor.website.ui.widget.CustomView.AlphaLinearLayout;
import com.norvinor.website.ui.widget.CustomView.AlphaView;
import com.norvinor.website.ui.widget.MyViewPager;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.NotificationHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * 应用主界面
 */
public class NewHomeActivity extends BaseActivity {

    /**
     * Extra holding an app id; onCreate opens that app's detail screen when the value is above
     * zero, and the default of 0 opens nothing.
     */
    public static final String EXTRA_FORAPPUPDATE = "extra_forappupdate";


    /**
     * 按下的时间
     */
    private long lastBackPressTime;
    /**
     * Copied from the "extra_needrefreash" boolean extra in onCreate, defaulting to false; nothing
     * else here reads it.
     */
    public boolean isfinish = false;

    /**
     * Int extra read by handleIntent and written by jumpActivityByType; its values are the TYPE_
     * constants below, and the default 0 matches none of them.
     */
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * 下载界面
     */
    public final static int TYPE_DOWNLOAD = 1;
    /**
     * 应用更新管理界面
     */
    public final static int TYPE_APP_UPDATE = 2;
    /**
     * 最新游戏界面
     */
    public final static int TYPE_NEW_GAME = 3;
    /**
     * 模拟游戏界面
     */
    public final static int TYPE_EMU_GAME = 4;
    /**
     * 发现页面-分类
     */
    public final static int TYPE_SORT = 5;
    /**
     * 发现页面-模拟器周边
     */
    public final static int TYPE_COMPANY = 6;

    /**
     * 底部菜单
     */
    private AlphaLinearLayout bottomBar;
    /**
     * Home tab view, looked up only in full mode; the page-change listener and
     * onWindowFocusChanged use it.
     */
    private AlphaView homeTab;
    /**
     * Tab for the emulator game page, also only set in full mode; it is handed to emuGameFragment
     * through setAlphaView.
     */
    private AlphaView emuGameTab;
    /**
     * User-centre tab view whose badge the reminder and app-update callbacks show and
     * displayReadNumVisible hides.
     */
    private AlphaView badgeView;
    /**
     * 阴影
     */
    private View shadowView;
    /**
     * Pager taken from the layout in onCreate, before initView attaches listeners and the adapter
     * to it.
     */
    private MyViewPager viewPager;
    /**
     * 当前页面索引
     */
    private int currentPageIndex = 0;
    /**
     * The page fragments are created anew on each initView call, so code that runs before it finds
     * these fields null and checks for that.
     */
    private HomeFragment homeFragment;
    private MainTypeFragment mainTypeFragment;
    private UserCenterFragment userCenterFragment;
    private HomeEmuGameListContainerFragment emuGameFragment;
    private SessionFragment sessionFragment;
    /**
     * Last user profile returned with code 0 by requestUserInfo; it is also passed to the
     * application object.
     */
    public UserEntity userEntity;
    /**
     * Pages in pager order, owned by the adapter in initView: home, emulator, types, sessions,
     * user centre in full mode, or sessions and user centre otherwise.
     */
    private final List<Fragment> pageFragments = new ArrayList<>();
    /**
     * Installed user apps collected on a worker thread by loadLocalApps; buildCheckAppList reads
     * them, and the version request's onFinish drops the list again.
     */
    private List<AppEntity> appList = new ArrayList<>();
    /**
     * Starts true and is overwritten by the init response; if the init request fails, initView
     * still runs with the five-page layout.
     */
    private boolean isFullMode = true;

    /**
     * 同步本地收藏的应用
     */
    private void syncFavorites() {
        // With no login token there is no account to upload favourites to.
        if (UiHelper.isTokenEmpty())
            return;
        // The sync key is per user and device: user "u7" on device key "d1" gives "u7_d1", while a
        // blank user id leaves the bare device key.
        String userId = AppPreferences.getUserIdentifier();
        String deviceKey = DeviceUtils2.getDeviceKey();
        if (!StringUtils.isEmpty(userId)) {
            // Only the local key changes here; the request still sends the raw userId, which may
            // be empty.
            deviceKey = userId + "_" + deviceKey;
        }
        // isFavSynced is true while no sync is recorded for the key, so the method returns early
        // once the key is recorded and the update flag is set; an unrecorded key uploads.
        if (!AppPreferences.isFavSynced(deviceKey) && AppPreferences.isFavUpdate())
            return;
        // Copied into a final local so the anonymous callback can record the sync under the same
        // key.
        final String key = deviceKey;
        // Nothing is sent when the local favourites table is empty or returns null.
        List<AppEntity> entityList = FavoriteAppDao.loadFavoriteApps(currentActivity);
        if (entityList != null && entityList.size() > 0) {
            // App ids are joined with a trailing pipe each, so ids 5 and 8 give "5|8|".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < entityList.size(); i++) {
                builder.append(entityList.get(i).getAppId()).append("|");
            }
            // AddFollow with fType 0 adds the whole joined list in one request.
            RequestFactory.<BaseEntity>postRequest("https://service.appstore.example/v99/Method/Post.aspx", currentActivity)
                    .params("Act", "AddFollow")
                    .params("UserId", userId)
                    .params("AppId", builder.toString())
                    .params("fType", 0)
                    .execute(new ToastCallback<BaseEntity>(currentActivity) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> entityResult) {
                            // Only a code-0 reply marks the key as synced; any other code leaves
                            // it unrecorded so a later launch tries again.
                            if (entityResult.body().getCode() == 0) {
                                AppPreferences.setFavSynced(key);
                                AppPreferences.setFavUpdate(true);
                            }
                        }

                        @Override
                        public BaseEntity convertResponse(Response response) throws Throwable {
                            // The raw body text is parsed by BaseEntity itself rather than by a
                            // generic converter.
                            BaseEntity result = new BaseEntity();
                            result.parseResult(response.body().string());
                            return result;
                        }
                    });
        }
    }

    private void requestCityInfo() {
        // The city lookup answers with a JSON object embedded in surrounding script text, so the
        // raw body is kept as a String.
        RequestFactory.<String>getRequest("http://pv.sohu.com/cityjson?ie=utf-8", currentActivity)
                .execute(new ToastCallback<String>(currentActivity) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> res) {
                        String result = res.body();
                        try {
                            if (!StringUtils.isEmpty(result)) {
                                // Cuts from the first "{" to the first "}" inclusive, which holds
                                // only for a flat object; a body with no brace makes substring
                                // throw, and the catch then blanks both values.
                                JSONObject jo = JSON.parseObject(result.substring(result.indexOf("{"), result.indexOf("}") + 1));
                                String cip = (String) jo.get("cip");
                                String cname = (String) jo.get("cname");
                                if (!StringUtils.isEmpty(cip)) {
                                    AppPreferences.setMobileIp(cip);
                                } else {
                                    AppPreferences.setMobileIp("");
                                }
                                if (!StringUtils.isEmpty(cname)) {
                                    AppPreferences.setMobileArea(cname);
                                } else {
                                    AppPreferences.setMobileArea("");
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or extraction failure clears both stored values the same
                            // way an empty field does.
                            AppPreferences.setMobileIp("");
                            AppPreferences.setMobileArea("");
                        }
                    }

                    @Override
                    public String convertResponse(Response response) throws Throwable {
                        return response.body().string();
                    }
                });
    }

    private void loadLocalApps() {
        // The installed-app scan and version check happen only while the app-update preference is
        // on.
        if (AppPreferences.isAppUpdate()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a TaskExecutor thread, so the package scan stays off the UI thread;
                    // the field is replaced, not appended to.
                    appList = DeviceUtils3.getInstalledUserApps(currentActivity);
                    DownloadManager2.setApps(appList);
                    // Chained here so the version request starts only after appList is filled;
                    // calling it earlier would send an empty app list.
                    requestNewAppVersions();
                }
            });
        }
    }

    private void requestAppUpdateFilter() {
        RequestFactory.<BaseEntity>postRequest("https://service.appstore.example/v99/App/AppUpdateFilter.aspx", currentActivity)
                .execute(new ToastCallback<BaseEntity>(currentActivity) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> entityResult) {
                        // The filter list arrives as the message text of a code-0 reply.
                        BaseEntity result = entityResult.body();
                        if (result.getCode() == 0) {
                            // Wrapping in pipes lets every entry be matched as "|name|": a message
                            // "a.b|c.d" is stored as "|a.b|c.d|", which includes "|a.b|" but not
                            // "|a.bx|".
                            AppPreferences.setAppUpdateFilter("|" + result.getMessage() + "|");
                        }
                    }

                    @Override
                    public BaseEntity convertResponse(Response response) throws Throwable {
                        BaseEntity result = new BaseEntity();
                        result.parseResult(response.body().string());
                        return result;
                    }
                });
    }

    /**
     * 拼接需要检测更新的应用列表
     */
    private String buildCheckAppList() {
        // Output form is "package,versionCode" pairs joined by "|", skipping filtered packages.
        StringBuilder updateApp = new StringBuilder();
        for (AppEntity entity : appList) {
            // Uses the pipe-wrapped filter from requestAppUpdateFilter; with filter "|b|", apps a
            // (version 10) and b (version 5) give "a,10|" before the trim below.
            if (!AppPreferences.getAppUpdateFilter().contains("|" + entity.getPackageName() + "|")) {
                updateApp.append(entity.getPackageName()).append(",").append(entity.getVersionCode()).append("|");
            }
        }
        // Drops the one trailing "|", so "a,10|" becomes "a,10"; an empty builder is left empty,
        // since substring on it would throw.
        if (!StringUtils.isEmpty(updateApp.toString())) {
            updateApp = new StringBuilder(updateApp.substring(0, updateApp.length() - 1));
        }
        return updateApp.toString();
    }

    /**
     * 请求提醒信息
     */
    private void requestRemindInfo() {
        // Keyed on the device identifier, not the user id; with none stored no request is sent.
        String userId = AppPreferences.getDeviceIdentifier();
        if (StringUtils.isEmpty(userId))
            return;
        RequestFactory.<BaseEntity>postRequest("https://service.appstore.example/v99/Method/Get.aspx", currentActivity)
                .params("Act", "getRemindInfo")
                .params("UserId", userId)
                .execute(new ToastCallback<BaseEntity>(currentActivity) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> entityResult) {
                        BaseEntity result = entityResult.body();
                        if (result.getCode() == 0) {
                            int userInfo = result.getUserInfoCount();
                            int reward = result.getRewardInfo();
                            // The user-centre badge is shown when either count is positive, even
                            // if the fragment below is missing.
                            if (userInfo > 0 || reward > 0) {
                                badgeView.showBadge();
                                // Before initView has run there is no fragment, so only the tab
                                // badge changes.
                                if (userCenterFragment == null)
                                    return;
                                // Counts are capped at 10, so a value of 12 is passed as 10 while
                                // 9 stays 9.
                                if (userInfo > 9) {
                                    userCenterFragment.setMessageCount(10);
                                } else {
                                    userCenterFragment.setMessageCount(userInfo);
                                }
                                if (reward > 9) {
                                    userCenterFragment.setMissionCount(10);
                                } else {
                                    userCenterFragment.setMissionCount(reward);
                                }
                                userCenterFragment.refreshBadges();
                            }
                        }
                    }

                    @Override
                    public BaseEntity convertResponse(Response response) throws Throwable {
                        BaseEntity result = new BaseEntity();
                        result.parseResult(response.body().string());
                        return result;
                    }
                });
    }

    private void checkNotificationPermission() {
        // The preference acts as an opt-in flag; it is turned off for good by the dialog's "不再提示"
        // choice below.
        if (!AppPreferences.isNotificationPermission())
            return;
        if (!DeviceUtils3.isNotificationEnabled(currentActivity)) {
            // The dialog appears only when the system reports notifications off for this app;
            // confirming dismisses it and opens the system settings.
            UiHelper.showFullDialog(currentActivity, "温馨提示",
                    "检测到您没有打开通知权限，是否去打开",
                    "确定", (dialog, which) -> {
                        dialog.dismiss();
                        DeviceUtils3.openNotificationSettings(currentActivity);
                    }, "取消", null, true, true, "不再提示", (dialog, which) -> AppPreferences.setNotificationPermission(false));
        }
    }

    /**
     * 拷贝AppName数据库
     */
    private void copyAppNameDb() {
        // The copy runs on a worker thread so the UI thread does not block on file I/O.
        TaskExecutor.getInstance().execute(() -> {
            // The target path is built from the data directory and the package name given in the
            // format arguments.
            String databaseFilePath = String.format("/data%s/%s/appname.db", Environment.getDataDirectory().getAbsolutePath(), "com.norvinor.market");
            InputStream myInput = null;
            FileOutputStream myOutput = null;
            try {
                // The source is the bundled raw resource appname; any failure is swallowed and the
                // copy is left as far as it got.
                myInput = getResources().openRawResource(R.raw.appname);
                myOutput = new FileOutputStream(databaseFilePath);
                int index;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytes actually read, at most 1024.
                while ((index = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, index);
                }
            } catch (Exception ignored) {
            } finally {
                // Each stream is closed in its own try, so a failing close on the input still lets
                // the output be closed.
                try {
                    if (myInput != null)
                        myInput.close();
                } catch (IOException ignored) {
                }
                try {
                    if (myOutput != null)
                        myOutput.close();
                } catch (IOException ignored) {
                }
            }
        });
    }

    /**
     * 检测应用版本更新
     */
    private void checkAppUpdate() {
        // The request states whether this build is a test version, so the server can answer with
        // the matching update channel.
        RequestFactory.<UpdateEntity>postRequest("https://service.appstore.example/v99/Method/CheckUpdate.aspx", currentActivity)
                .params("isDebug", AppPreferences.isTestVersion())
                .params("PackageName", "com.norvinor.website")
                .execute(new ToastCallback<UpdateEntity>(currentActivity) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<UpdateEntity> entityResult) {
                        UpdateEntity entity = entityResult.body();
                        // Version tips are recorded for every code-0 reply, before and apart from
                        // the comparison with the installed version.
                        if (entity.getCode() == 0) {
                            AppEntity app = entity.getAppEntity();
                            AppPreferences.setRecordVersionTip(entity.isDebug(), app.getVersionCode(), true);
                            //比对版本号
                            if (app.getVersionCode() > DeviceUtils2.getAppVersionCode(currentActivity)) {
                                // A forced update shows a dialog with only the update button; the
                                // other dialog options are passed as null or false.
                                if (entity.isForce()) {
                                    UiHelper.showDialogWithFlags(currentActivity, "发现新版本" + app.getVersion(),
                                            app.getUpdateInfo(), "马上更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppDownloadHelper.startDownloadWithSdkCheck(currentActivity, app, false);
                                                }
                                            }, null, null, false, false);
                                } else {
                                    // A version the user chose to ignore is skipped: with 120
                                    // stored, a reply of 120 shows nothing, while 121 shows the
                                    // dialog again.
                                    if (AppPreferences.getIgnoreUpdateMarket() == app.getVersionCode())
                                        return;
                                    UiHelper.showFullDialog(currentActivity, "发现新版本" + app.getVersion(),
                                            app.getUpdateInfo(), "马上更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppDownloadHelper.startDownloadWithSdkCheck(currentActivity, app, false);
                                                }
                                            }, "下次再说", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }, true, true, "忽略此版本", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Stores the offered version code, which the check
                                                    // above compares against on later launches.
                                                    AppPreferences.setIgnoreUpdateMarket(app.getVersionCode());
                                                }
                                            });
                                }
                            }
                        }
                    }

                    @Override
                    public UpdateEntity convertResponse(Response response) throws Throwable {
                        UpdateEntity entity = new UpdateEntity();
                        entity.parseResult(response.body().string());
                        return entity;
                    }
                });
    }

    /**
     * 收藏列表
     */
    private void syncFavoriteStatus() {
        // The favourite-list marker is stored per device key and user identifier pair.
        String deviceId = DeviceUtils2.getDeviceKey();
        String deviceKey = AppPreferences.getUserIdentifier();
        String favList = AppPreferences.getAppFavList(deviceId, deviceKey);
        // Only a missing marker triggers a fetch, so each device and user pair fetches at most
        // once after a successful load.
        if (StringUtils.isEmpty(favList)) {
            FollowDataHelper.fetchFollowData(25, currentActivity, new FollowDataHelper.FollowDataCallback() {
                @Override
                public void onFollowDataLoaded(int i, int i1, long l) {
                    // The stored value is only the "_fav" marker; the loaded data itself is not
                    // kept here.
                    AppPreferences.setAppFavList(deviceId, deviceKey, "_fav");
                }
            });
        }
    }

    /**
     * 获取初始化信息
     */
    private void requestAppInit() {
        // Init reply carries host names, the full-mode flag, advert, version and notice data; its
        // arrival is what builds the pages.
        RequestFactory.<AppInitEntity>postRequest("https://service.appstore.example/v99/Method/Init.aspx", currentActivity)
                .params("Channel", "qq")
                .params("PackageName", "com.norvinor.website")
                .execute(new ToastCallback<AppInitEntity>(currentActivity) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<AppInitEntity> entityResult) {
                        // This callback checks for a null response and body, because convertResponse
                        // below returns null when the HTTP body is missing.
                        if (entityResult == null) {
                            return;
                        }
                        AppInitEntity entity = entityResult.body();
                        // A null body or non-zero code still builds the pages, with the
                        // preferences left as they were.
                        if (entity == null || entity.getCode() != 0) {
                            initView();
                            return;
                        }
                        // Hosts are stored only when non-empty, so an empty field keeps the
                        // previously stored host.
                        if (!StringUtils.isEmpty(entity.getAppHost())) {
                            AppPreferences.setAppHost(entity.getAppHost());
                        }
                        AppPreferences.setEmotionShow(entity.getEmoticon());
                        if (!StringUtils.isEmpty(entity.getImageHost())) {
                            AppPreferences.setImageHost(entity.getImageHost());
                        }
                        if (!StringUtils.isEmpty(entity.getVideoHost())) {
                            AppPreferences.setVideoHost(entity.getVideoHost());
                        }
                        if (!StringUtils.isEmpty(entity.getCommentTag())) {
                            AppPreferences.setCommentTag(entity.getCommentTag());
                        }
                        // Must be set before initView, which reads it to choose five pages or two.
                        isFullMode = entity.getFull();
                        AppPreferences.setFullScreen(isFullMode);
                        initView();
                        // The reminder counts go to the user centre, which initView has just made.
                        requestRemindInfo();
                        //广告
                        List<AdvertEntity> entities = entity.getAdvertList();
                        // Only the first advert in the list is used.
                        if (entities != null && entities.size() > 0) {
                            AdvertEntity adEntity = entities.get(0);
                            // The advert is stored as "name|icon|appId|advertId", and only when
                            // name and icon are non-empty and the app id is positive.
                            if (adEntity != null && !StringUtils.isEmpty(adEntity.getGameName()) && !StringUtils.isEmpty(adEntity.getGameIcon()) && adEntity.getAppId() > 0) {
                                AppPreferences.setAdInfo(adEntity.getGameName() + "|" + adEntity.getGameIcon() + "|" + adEntity.getAppId() + "|" + adEntity.getAdvertId());
                            }
                        }
                        List<VersionDataEntity> versionDataEntityList = entity.getVersionList();
                        if (versionDataEntityList != null && versionDataEntityList.size() > 0) {
                            // Entries are stored by their beta flag, so a later entry with the
                            // same flag overwrites an earlier one.
                            for (int i = 0, count = versionDataEntityList.size(); i < count; i++) {
                                VersionDataEntity versionDataEntity = versionDataEntityList.get(i);
                                AppPreferences.setRecordVersion(versionDataEntity.isBeta(), versionDataEntity.getVersionCode());
                                AppPreferences.setRecordVersionName(versionDataEntity.isBeta(), versionDataEntity.getVersionName());
                            }
                        }
                        //消息弹框
                        List<HomeNoticeEntity> noticeEntities = entity.getNoticeList();
                        if (noticeEntities != null && noticeEntities.size() > 0) {
                            HomeNoticeEntity noticeEntity = noticeEntities.get(0);
                            if (noticeEntity != null && !StringUtils.isEmpty(noticeEntity.getContent())) {
                                // A notice the user chose not to see again stops processing here;
                                // since this is the last step, returning skips nothing else.
                                if (AppPreferences.getIgnoreNoticeId() == noticeEntity.getNoticeId())
                                    return;
                                // The notice dialog is considered only when this preference
                                // returns false.
                                if (!AppPreferences.shouldShowNoticeDialog()) {
                                    int num = AppPreferences.getNoticeIgnoreNum();
                                    // The stored count skips early passes: from 0 the first six
                                    // passes raise it to 6 and return, and from then on every pass
                                    // goes on.
                                    if (num <= 5) {
                                        AppPreferences.setNoticeIgnoreNum(num + 1);
                                        return;
                                    }
                                    // Slashes become dashes so the times match the yyyy-MM-dd
                                    // HH:mm:ss pattern below.
                                    String releaseTime = noticeEntity.getReleaseTime();
                                    if (releaseTime != null) releaseTime = releaseTime.replace("/", "-");
                                    String endTime = noticeEntity.getEndTime();
                                    if (endTime != null) endTime = endTime.replace("/", "-");
                                    // A forced notice skips the date window and the display limit,
                                    // and shows on every pass that gets this far.
                                    if (noticeEntity.isForce()) {
                                        String bottomButtonText;
                                        // Button label: the notice's own text, else "查看详情" when
                                        // there is a jump URL, else "朕知道了".
                                        if (!StringUtils.isEmpty(noticeEntity.getButtonText())) {
                                            bottomButtonText = noticeEntity.getButtonText();
                                        } else if (!StringUtils.isEmpty(noticeEntity.getJumpUrl())) {
                                            bottomButtonText = "查看详情";
                                        } else {
                                            bottomButtonText = "朕知道了";
                                        }
                                        AppPreferences.setNoticeAlertId(noticeEntity.getNoticeId());
                                        // The confirm action opens the jump URL in WebActivity
                                        // when present, else cancels the dialog; "不再提示" stores the
                                        // notice id so the check above blocks it.
                                        UiHelper.showImageDialog(currentActivity, noticeEntity.getTitle(), noticeEntity.getCover(), noticeEntity.getContent(), bottomButtonText, (dialog, which) -> {
                                            if (!StringUtils.isEmpty(noticeEntity.getJumpUrl())) {
                                                Intent intent = new Intent(currentActivity, WebActivity.class);
                                                intent.putExtra("extra_title", noticeEntity.getTitle());
                                                intent.putExtra("extra_url", noticeEntity.getJumpUrl());
                                                currentActivity.startActivity(intent);
                                            } else {
                                                dialog.cancel();
                                            }
                                        }, true, true, "不再提示", (dialog, which) -> AppPreferences.setIgnoreNoticeId(noticeEntity.getNoticeId()));
                                        // Returning keeps the forced notice from also going
                                        // through the dated path.
                                        return;
                                    }
                                    // A null or unparseable release time throws ParseException,
                                    // which is caught below, so no dialog appears.
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                                    try {
                                        Date beginDate = dateFormat.parse(releaseTime);
                                        // A missing end time defaults to the start of 2099, which
                                        // leaves the notice open-ended.
                                        Date endDate = dateFormat.parse(StringUtils.isEmpty(endTime) ? "2099-01-01 00:00:00" : endTime);
                                        Date curDate = new Date(System.currentTimeMillis());
                                        if (curDate.getTime() > endDate.getTime() || curDate.getTime() < beginDate.getTime())
                                            return;
                                        // A new notice id restarts the shown-count at zero; the
                                        // same id keeps counting.
                                        if (noticeEntity.getNoticeId() != AppPreferences.getNoticeAlertId()) {
                                            AppPreferences.setNoticeAlertNum(0);
                                        }
                                        int hasDisplaySum = AppPreferences.getNoticeAlertNum();
                                        // A display limit of zero or less is raised to 1, so such
                                        // a notice still shows once.
                                        if (noticeEntity.getDisplaySum() <= 0) {
                                            noticeEntity.setDisplaySum(1);
                                        }
                                        // With a limit of 2 the first pass shows and stores 1, the
                                        // second shows and stores 2, and the third fails 3 <= 2.
                                        if (hasDisplaySum + 1 <= noticeEntity.getDisplaySum()) {
                                            String bottomButtonText;
                                            if (!StringUtils.isEmpty(noticeEntity.getButtonText())) {
                                                bottomButtonText = noticeEntity.getButtonText();
                                            } else if (!StringUtils.isEmpty(noticeEntity.getJumpUrl())) {
                                                bottomButtonText = "查看详情";
                                            } else {
                                                bottomButtonText = "朕知道了";
                                            }
                                            AppPreferences.setNoticeAlertId(noticeEntity.getNoticeId());
                                            // The id and the new count are saved before the dialog
                                            // opens, so the count rises even if the dialog is
                                            // never acted on.
                                            AppPreferences.setNoticeAlertNum(hasDisplaySum + 1);
                                            UiHelper.showImageDialog(currentActivity, noticeEntity.getTitle(), noticeEntity.getCover(), noticeEntity.getContent(), bottomButtonText, (dialog, which) -> {
                                                if (!StringUtils.isEmpty(noticeEntity.getJumpUrl())) {
                                                    Intent intent = new Intent(currentActivity, WebActivity.class);
                                                    intent.putExtra("extra_title", noticeEntity.getTitle());
                                                    intent.putExtra("extra_url", noticeEntity.getJumpUrl());
                                                    currentActivity.startActivity(intent);
                                                } else {
                                                    dialog.cancel();
                                                }
                                            }, true, true, "不再提示", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppPreferences.setIgnoreNoticeId(noticeEntity.getNoticeId());
                                                }
                                            });
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<AppInitEntity> response) {
                        super.onError(response);
                        initView();
                    }

                    @Override
                    public AppInitEntity convertResponse(Response response) throws Throwable {
                        if (response != null && response.body() != null) {
                            String data = response.body().string();
                            return JsonUtil.parseObject(data, AppInitEntity.class);
                        }
                        return null;
                    }
                });
    }

    /**
     * 主要是检测用户的应用
     */
    private void requestNewAppVersions() {
        // Sent from loadLocalApps' worker thread after appList is filled; the AppList parameter is
        // the string from buildCheckAppList.
        RequestFactory.<AppListEntity>postRequest("https://search.appstore.example/Function_Market.aspx", currentActivity)
                .params("Act", "GetAppNewVersion")
                .params("AppList", buildCheckAppList())
                .execute(new ToastCallback<AppListEntity>(currentActivity) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> entityResult) {
                        AppListEntity entity = entityResult.body();
                        if (entity.getCode() == 0) {
                            // Old results are cleared on any code-0 reply, so an empty result list
                            // leaves nothing stored.
                            DownloadManager2.clearAppResults();
                            if (!entity.getApps().isEmpty()) {
                                List<AppEntity> list = entity.getApps();
                                DownloadManager2.setAppResults(list);
                                List<AppEntity> finalList = new ArrayList<>();
                                for (AppEntity item : list) {
                                    // The full list goes to DownloadManager2, but apps with a
                                    // type-3 entry in SuggestDao are left out of the badge and
                                    // notification.
                                    if (!SuggestDao.hasSuggestion(currentActivity, item.getAppId(), 3)) {
                                        finalList.add(item);
                                    }
                                }
                                if (finalList.size() > 0) {
                                    // The remaining count is passed to setPageIndex, and the
                                    // user-centre badge and an update notification follow only
                                    // when it is positive.
                                    DownloadManager2.setPageIndex(finalList.size());
                                    badgeView.showBadge();
                                    NotificationHelper.showAppUpdateNotification(finalList, currentActivity);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, dropping the scanned app list once it has
                        // been sent.
                        appList = null;
                    }

                    @Override
                    public AppListEntity convertResponse(Response response) throws Throwable {
                        AppListEntity result = new AppListEntity();
                        result.parseResult(response.body().string());
                        return result;
                    }
                });
    }

    private void ensureMessageService() {
        // Looks the service up by class name string and starts MessageService only when that name
        // is not running.
        boolean isServiceRunning = DeviceUtils2.isServiceRunning(this, "com.norvinor.market.service.MessageService");
        if (!isServiceRunning) {
            Intent i = new Intent(this, MessageService.class);
            startService(i);
        }
    }

    private void initView() {
        // New fragment instances each call, so pages are rebuilt rather than reused from an
        // earlier call.
        homeFragment = new HomeFragment();
        mainTypeFragment = MainTypeFragment.newInstance();
        userCenterFragment = UserCenterFragment.createInstance();
        emuGameFragment = HomeEmuGameListContainerFragment.Companion.newInstance("移植", GameTypeEnum.SIMULATION_GAME, DisplayTypeEnum.DISPLAY_TYPE_STANDARD, null);
        sessionFragment = new SessionFragment();
        bottomBar = findViewById(R.id.bottom_bar);
        // Full mode shows the first three bottom-bar children and kicks off the installed-app
        // update check.
        if (isFullMode) {
            bottomBar.getChildAt(0).setVisibility(View.VISIBLE);
            bottomBar.getChildAt(1).setVisibility(View.VISIBLE);
            bottomBar.getChildAt(2).setVisibility(View.VISIBLE);
            loadLocalApps();
            // Clearing first keeps a repeated call from adding the pages twice.
            pageFragments.clear();
            pageFragments.add(homeFragment);
            pageFragments.add(emuGameFragment);
            pageFragments.add(mainTypeFragment);
            pageFragments.add(sessionFragment);
            pageFragments.add(userCenterFragment);
            // A double tap on bar position 0 scrolls the home list to the top.
            bottomBar.setOnDoubleClickListener((v, position) -> {
                if (position == 0) {
                    if (homeFragment != null && homeFragment.musicController != null) {
                        homeFragment.musicController.scrollToTop();
                    }
                }
            });
            homeTab = findViewById(R.id.home_bottom_tab);
            homeTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the home tab while on page 0 scrolls to the top instead of
                    // switching; from another page it jumps to page 0 without animation.
                    if (viewPager.getCurrentItem() == 0) {
                        if (homeFragment != null && homeFragment.musicController != null) {
                            homeFragment.musicController.scrollToTop();
                        }
                    } else {
                        viewPager.setCurrentItem(0, false);
                    }
                }
            });
            emuGameTab = findViewById(R.id.home_try_game);
            // Same pattern for page 1: a tap on the current page refreshes its content, otherwise
            // it switches without animation.
            emuGameTab.setOnClickListener(v -> {
                if (viewPager.getCurrentItem() == 1) {
                    if (emuGameFragment != null && emuGameFragment.getContentFragment() != null) {
                        emuGameFragment.refreshContent();
                    }
                } else {
                    viewPager.setCurrentItem(1, false);
                }
            });
            // Gives the emulator fragment the tab view, so the fragment can change that tab's look
            // itself.
            emuGameFragment.setAlphaView(emuGameTab);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Only pages 0 and 1 get the alternate tab state; every other page locks both
                    // tabs in their plain state.
                    currentPageIndex = position;
                    // The selected tab is unlocked and reset, then the other tab is reset and
                    // locked.
                    if (currentPageIndex == 0 || currentPageIndex == 1) {
                        if (currentPageIndex == 0) {
                            homeTab.unlockStatus();
                            homeTab.setShowOtherStatus(false);
                            // The home tab switches to its other state only when the home list's
                            // first visible position is 3 or more.
                            if (homeFragment != null && homeFragment.musicController != null && homeFragment.musicController.firstVisiblePosition >= 3) {
                                homeTab.setShowOtherStatus(true);
                            }
                            // Leaving the emulator page stops its content list's scrolling, as the
                            // home list's is stopped.
                            if (emuGameFragment != null && emuGameFragment.getContentFragment() != null) {
                                emuGameFragment.reloadContent();
                            }
                            emuGameTab.unlockStatus();
                            emuGameTab.setShowOtherStatus(false);
                            emuGameTab.lockStatus();
                        }
                        if (currentPageIndex == 1) {
                            emuGameTab.unlockStatus();
                            emuGameTab.setShowOtherStatus(false);
                            // The emulator tab uses its item count instead, switching when there
                            // are 3 or more items.
                            if (emuGameFragment != null && emuGameFragment.getContentFragment() != null && emuGameFragment.getItemCount() >= 3) {
                                emuGameTab.setShowOtherStatus(true);
                            }
                            if (homeFragment != null && homeFragment.musicController != null) {
                                homeFragment.musicController.stopScroll();
                            }
                            homeTab.unlockStatus();
                            homeTab.setShowOtherStatus(false);
                            homeTab.lockStatus();
                        }
                    } else {
                        // The home list's scrolling is stopped whenever the home page is left for
                        // a page other than 1.
                        if (homeFragment != null && homeFragment.musicController != null) {
                            homeFragment.musicController.stopScroll();
                        }
                        homeTab.unlockStatus();
                        homeTab.setShowOtherStatus(false);
                        homeTab.lockStatus();
                        if (emuGameFragment != null && emuGameFragment.getContentFragment() != null) {
                            emuGameFragment.reloadContent();
                        }
                        emuGameTab.unlockStatus();
                        emuGameTab.setShowOtherStatus(false);
                        emuGameTab.lockStatus();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            pageFragments.clear();
            pageFragments.add(sessionFragment);
            pageFragments.add(userCenterFragment);
            // Each removal shifts the next child to index 0, so three calls at index 0 take out
            // the first three children.
            bottomBar.removeViewAt(0);
            bottomBar.removeViewAt(0);
            bottomBar.removeViewAt(0);
        }
        // destroyItem only hides a fragment and instantiateItem shows it, so pages stay added to
        // the manager and keep their state.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Fragments come from pageFragments by position, so the list order is the page
                // order.
                Fragment fragment = pageFragments.get(position);
                getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The base call finds or adds the fragment; it is then shown again in case an
                // earlier destroyItem hid it.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
                return fragment;
            }
        };
        // Flag set on the custom pager before the adapter is attached.
        viewPager.setNotScrollX(true);
        viewPager.setAdapter(pagerAdapter);
        // Links the bottom bar to the pager once the adapter is in place.
        bottomBar.setViewPager(viewPager);
        // Deep links and type extras are handled once the pages and adapter exist.
        handleIntent(getIntent());
    }

    /**
     * 点击EditText以外区域隐藏软键盘
     */
    public static boolean isShouldHideKeyboard(View view, MotionEvent event) {
        // Decides whether a touch should close the keyboard: true only when the focused view is an
        // EditText and the touch lands outside its window rectangle, with edges counting as
        // outside.
        try {
            if ((view instanceof EditText)) {//判断得到的焦点控件是否是EditText
                // The view's window position is compared with the event's X and Y; for events
                // reaching the activity's dispatch these are window coordinates.
                int[] leftTop = {0, 0};
                view.getLocationInWindow(leftTop);//获取此控件在窗口中的位置
                int left = leftTop[0], top = leftTop[1], bottom = top + view.getHeight(),
                        right = left + view.getWidth();
                // Example: an EditText at left 100, width 200 covers 100 to 300, so a touch at x
                // 350 hides the keyboard and one at x 150 does not.
                return event.getX() <= left || event.getX() >= right || event.getY() <= top || event.getY() >= bottom;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null focus, a focus that is not an EditText, or an exception all give false.
        return false;
    }

    /**
     * 按类型跳转到主界面
     */
    public static void jumpActivityByType(Activity activity, int type) {
        // Any other calling activity is finished, so this screen replaces it; the caller is kept
        // when it is already this screen.
        if (!(activity instanceof NewHomeActivity)) {
            activity.finish();
        }
        Intent intent = new Intent(activity, NewHomeActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checked on ACTION_DOWN only; the event is always passed on, so the keyboard check never
        // swallows a touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                UiHelper.hideSoftInput(v.getContext(), v);
            }
        }
        // A null focus gives false above, so v is never dereferenced when nothing has focus.
        return super.dispatchTouchEvent(event);
    }

    public void displayReadNumVisible() {
        // Hides the user-centre tab badge that the reminder and update callbacks show.
        badgeView.hideBadge();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message code 4 is the hourly reminder refresh scheduled in onCreate.
        if (msg.what == 4) {
            //定时获取提醒信息
            requestRemindInfo();
            // Removing before re-sending keeps a single pending message, so the hourly chain never
            // doubles.
            stateHolder.removeMessages(4);
            stateHolder.sendEmptyMessageDelayed(4, 1000 * 60 * 60);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; data is read only in those branches.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 3:
                // A "page" extra of "home" selects page 0 and "bbs" page 3, which is the session
                // page in the five-page order.
                String page = data.getStringExtra("page");
                if (page != null) {
                    if (page.equals("home")) {
                        setPageIndex(0);
                    } else if (page.equals("bbs")) {
                        setPageIndex(3);
                    }
                }
                break;
            // Results with request code 1250 are forwarded to the home fragment.
            case 1250:
                homeFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                // After request code 1 the refresh runs only if a user id is now stored.
                if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    requestRemindInfo();
                    syncFavoriteStatus();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit: the first records the time and shows a toast, and a
        // second within the window ends the process.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            UiHelper.showToastRes(currentActivity, R.string.tips_app_exit);
        } else {
            // System.exit ends the process here.
            System.exit(0);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);
        // badgeView is taken from the layout before any request is sent, because the reminder and
        // update callbacks call showBadge on it.
        badgeView = findViewById(R.id.alpha_user_center);
        // Called for its side effect of setting up the shared DownloadManager2 instance before the
        // requests below.
        DownloadManager2.getInstance();
        ensureMessageService();
        requestCityInfo();
        // The pager is taken here, but adapter and listeners wait for initView, which runs only
        // after the init reply.
        viewPager = findViewById(R.id.view_pager);
        shadowView = findViewById(R.id.shadow_view);
        // Builds a white shape with a 10%-alpha black shadow offset upward by one line height and
        // applies it to the shadow view.
        ShadowDrawable.Builder builder = new ShadowDrawable.Builder(this);
        builder.setShapeColor(Color.WHITE);
        builder.setShadowColorWithAlpha(Color.BLACK, 0.1f);
        builder.setShadowRadius(getResources().getDimensionPixelSize(R.dimen.pecial_line_height));
        builder.setShadowDy(-getResources().getDimensionPixelSize(R.dimen.pecial_line_height));
        builder.setShadowSlides(1);
        builder.into(shadowView);
        //定时获取提醒信息
        stateHolder.sendEmptyMessageDelayed(4, 1000 * 60 * 60);
        // Read once at creation; onNewIntent does not update it.
        isfinish = getIntent().getBooleanExtra("extra_needrefreash", false);
        copyAppNameDb();
        syncFavorites();
        // 1000*60*60*24*2 is 172,800,000 ms, two days; the update filter and version check run at
        // most that often, and the stored time is reset when they run.
        if (System.currentTimeMillis() - AppPreferences.getLastCheckUpdate() > 1000 * 60 * 60 * 24 * 2) {
            requestAppUpdateFilter();
            checkAppUpdate();
            AppPreferences.setLastCheckUpdate();
        }
        // Every three days (259,200,000 ms) the stored flag is cleared and its timestamp reset.
        if (System.currentTimeMillis() - AppPreferences.getLastCheckRemindReset() > 1000 * 60 * 60 * 24 * 3) {
            AppPreferences.setNeverOpenJingMo(false);
            AppPreferences.setLastCheckRemindReset();
        }
        requestUserInfo();
        requestBBSInfo();
        // An app id above zero opens the detail screen on top of this one at launch.
        int appId = getIntent().getIntExtra(EXTRA_FORAPPUPDATE,0);
        if(appId>0){
            // The entity carries only the app id.
            AppEntity entity = new AppEntity();
            entity.setAppId(appId);
            Intent intent = new Intent(currentActivity,AppDetailXuanTingActivity.class);
            intent.putExtra("extra_app",entity);
            startActivity(intent);
        }
        // Starts the request whose callback builds the pages, so initView and handleIntent run
        // only after it answers.
        requestAppInit();
        checkNotificationPermission();
        syncFavoriteStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes the new intent's deep link or type extra through the same code used at first
        // launch.
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The home fragment gets first claim on permission results and the base class runs only if
        // it does not consume them.
        if (homeFragment.permissionRequester != null && homeFragment.permissionRequester.onPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        // Refreshes profile, reminders and moderation badge each time the screen comes back from
        // stopped.
        super.onRestart();
        requestUserInfo();
        requestRemindInfo();
        requestBBSInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the pending hourly message, so the repeated reminder chain ends here; onRestart
        // makes a single direct request instead.
        stateHolder.removeMessages(4);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus gain binds the home list's scroll listener to the home tab, which drives its
        // alternate state.
        if (hasFocus) {
            if (homeFragment != null && homeFragment.musicController != null) {
                homeFragment.musicController.bindScrollListener(homeTab);
            }
        }
    }

    public void requestBBSInfo() {
        // Without a user id the session-tab badge is hidden and no request is sent.
        if (AppPreferences.getUserIdentifier().isEmpty()) {
            ((AlphaView) findViewById(R.id.alpha_sentmessage)).hideBadge();
            return;
        }
        // Users without moderator rights send no request, and the badge keeps whatever state it
        // had.
        if (!AppPreferences.hasModeratorAuthority())
            return;
        RequestFactory.<BaseEntity>postRequest("https://service.appstore.example/v99/Method/Get.aspx", currentActivity)
                .params("Act", "getBBsStatus")
                .params("UserId", AppPreferences.getUserIdentifier())
                .execute(new ToastCallback<BaseEntity>(currentActivity) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> entityResult) {
                        BaseEntity result = entityResult.body();
                        // Any message other than the exact text "False" shows the badge, including
                        // an empty or missing message.
                        if (!"False".equals(result.getMessage())) {
                            ((AlphaView) findViewById(R.id.alpha_sentmessage)).showBadge();
                        } else {
                            ((AlphaView) findViewById(R.id.alpha_sentmessage)).hideBadge();
                        }
                    }

                    @Override
                    public BaseEntity convertResponse(Response response) throws Throwable {
                        BaseEntity result = new BaseEntity();
                        result.parseResult(response.body().string());
                        return result;
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public void requestUserInfo() {
        // No request is made when no user id is stored.
        final String userId = AppPreferences.getUserIdentifier();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        RequestFactory.<UserEntity>postRequest("https://service.appstore.example/v99/User/UserInfo.aspx", currentActivity)
                .params("UserId", userId).execute(new ToastCallback<UserEntity>(this) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<UserEntity> entityResult) {
                        UserEntity entity = entityResult.body();
                        if (entity.getCode() == 0) {
                            if (currentActivity == null)
                                return;
                            // The profile is kept here and on the application object, and the
                            // alias is taken from it.
                            userEntity = entity;
                            AppApplication.getInstance().setUserEntity(userEntity);
                            AppPreferences.setDeviceAlias(userEntity.getmUserId());
                            // Authorities are cleared first and rebuilt from this reply, so rights
                            // dropped on the server also vanish locally.
                            AppPreferences.clearModeratorAuthorities();
                            List<ModeratorEntity> moderatorEntities = userEntity.getModeratorEntityList();
                            if (moderatorEntities != null && moderatorEntities.size() > 0) {
                                // The default permission string is prefixed to each moderator
                                // entry's authority before splitting on "|".
                                for (ModeratorEntity moderatorEntity : moderatorEntities) {
                                    String auth = moderatorEntity.getAuthority();
                                    // If the prefix were "1|" and the authority "4|7", the split
                                    // would give 1, 4 and 7, each stored for that entry's session
                                    // id.
                                    auth = ModeratorAuthorityType.getDefaultPermission() + auth;
                                    String[] auths = auth.split("\\|");
                                    if (auths.length == 0)
                                        break;
                                    for (String s : auths) {
                                        // A part that is not an integer, such as an empty piece,
                                        // throws and is skipped without affecting the others.
                                        try {
                                            AppPreferences.setModeratorAuthority(moderatorEntity.getSessionId(), Integer.parseInt(s));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                            // The user-centre view is refreshed only while that fragment is
                            // resumed.
                            if (userCenterFragment != null && userCenterFragment.isResumed()) {
                                userCenterFragment.refreshUserInfo();
                            }
                        }
                    }

                    @Override
                    public UserEntity convertResponse(Response response) throws Throwable {
                        UserEntity result = new UserEntity();
                        result.parseResult(response.body().string());
                        return result;
                    }
                });
    }

    public void setPageIndex(int index) {
        // Negative indices and ones above the page count are ignored; the switch is made without
        // animation.
        if (index >= 0 && index <= pageFragments.size()) {
            viewPager.setCurrentItem(index, false);
        }
    }

    private void handleIntent(Intent intent) {
        // A deep link takes priority over the type extra; after handling it, the method returns
        // without reading the type.
        Uri uri = intent.getData();
        // Only links starting with this scheme, host and path are treated as deep links.
        if (uri != null && uri.toString().startsWith("25scheme://com.norvinor.market/home")) {
            try {
                String noticeTypeStr = uri.getQueryParameter("noticeType");
                String detailIdStr = uri.getQueryParameter("fromId");
                // A missing noticeType or fromId becomes -1, which ends handling; a non-numeric
                // value throws and is swallowed by the empty catch.
                int noticeType = noticeTypeStr != null ? Integer.parseInt(noticeTypeStr) : -1;
                long detailId = detailIdStr != null ? Long.parseLong(detailIdStr) : -1;
                // Both values must be present before the target is opened through NoticeAdapter.
                if (noticeType == -1 || detailId == -1)
                    return;
                NoticeAdapter.openNoticeTarget(noticeType, detailId, currentActivity);
            } catch (Exception e) {
            }
            return;
        }
        // The default of 0 matches no TYPE_ constant, so a plain launch does nothing here.
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        // TYPE_DOWNLOAD opens the download screen and TYPE_APP_UPDATE opens the app manager with
        // an extra_type of 1.
        if(type == TYPE_DOWNLOAD){
            Intent appManagerIntent = new Intent(this, DownloadActivity.class);
            startActivity(appManagerIntent);
        }else if(type == TYPE_APP_UPDATE){
            Intent appManagerIntent = new Intent(this, AppManagerActivity.class);
            appManagerIntent.putExtra("extra_type", 1);
            startActivity(appManagerIntent);
        }else if (type == TYPE_NEW_GAME) {
            // TYPE_NEW_GAME opens a container activity holding the game-list fragment for the
            // "最新游戏" module.
            ContainerEmptyActivity.Companion.launchWithFragment(currentActivity, ModuleGameListContainerFragment.Companion.newInstance("最新游戏"));
        } else if (type == TYPE_EMU_GAME) {
            setPageIndex(1);
        }else if (type == TYPE_SORT) {
            // Page indices 1 and 2 here follow the five-page order; TYPE_SORT selects types tab 0
            // and TYPE_COMPANY tab 2 when the types fragment exists.
            setPageIndex(2);
            if(mainTypeFragment != null){
                mainTypeFragment.setCurrentTab(0);
            }
        } else if (type == TYPE_COMPANY) {
            setPageIndex(2);
            if(mainTypeFragment != null){
                mainTypeFragment.setCurrentTab(2);
            }
        }
    }

}
