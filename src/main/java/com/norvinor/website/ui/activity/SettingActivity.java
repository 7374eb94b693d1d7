/*
 * Builds the settings screen: it binds each row and switch to a stored preference in
 * AppPreferences, shows the download thread count, and opens dialogs for ad blocking, install
 * location and cache clearing. Clicks go through one shared click listener and switch changes
 * through one shared state listener, and each of them writes the matching preference. Cache sizes
 * are held in three fields. calculateCacheSize fills them and sends code 12290, and the clear
 * dialog sends code 12289; handleMessage reacts to both codes. The update check posts a request,
 * compares the server's version code with the installed one and offers a download dialog.
 */
package com.norvinor.website.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.cache.DownloadManager2;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.UpdateEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.TaskExecutor;
import com.norvinor.website.ui.widget.AlertDialogFragment;
import com.norvinor.website.ui.widget.CustomView.SwitchView;
import com.norvinor.website.util.AppCacheUtils;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.baidu.mobstat.StatService;

import okhttp3.Response;

/**
 * 设置显示页面
 */
public class SettingActivity extends BaseActivity{
    /**
     * calculateCacheSize fills these three sizes, and the clear dialog reads them. All three stay
     * zero until the first calculation runs, so a clear confirmed before then reports that there
     * is nothing to clean.
     */
    private long cacheTotal = 0;
    private long downloadCacheSize = 0;
    private long otherCacheSize = 0;

    /**
     * Shows the formatted total cache size when handleMessage receives code 12290.
     */
    private TextView cacheSizeView;
    private TextView versionText;
    /**
     * Mirrors the stored download thread count, which the add and subtract buttons keep between 1
     * and 5.
     */
    private TextView threadCountView;
    /**
     * The code checks this for null in updateBadgeVisibility, because that method is also reached
     * from the update callback.
     */
    private View updateBadge;

    /**
     * refreshAccessibilitySwitch looks this up lazily on its first call.
     */
    private SwitchView accessibilitySwitch;

    /**
     * Each clickable row wired in initViews shares this listener, and it dispatches on the view
     * id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_setting_wap:
                    Intent wapIntent = new Intent(currentActivity, About.class);
                    startActivity(wapIntent);
                    break;
                case R.id.tv_setting_userAgreement:
                    SessionDetailActivity.Companion.launch(SettingActivity.this.currentActivity, 7);
                    break;
                case R.id.tv_setting_version_update:
                    checkUpdate();
                    break;
                case R.id.tv_about_helpcenter:
                    Intent helpIntent = new Intent(currentActivity,HelpActivity.class);
                    helpIntent.putExtra("extra_type",1);
                    startActivity(helpIntent);
                    break;
                case R.id.tv_setting_feedback:
                    startActivity(new Intent(currentActivity, FeedbackActivity.class));
                    break;
                case R.id.llBlankAds:
                {
                    // Ignores repeated taps so that a second ad dialog is not built on top of the
                    // first.
                    if (SettingActivity.this.isRapidClick()) {
                        return;
                    }
                    String[] str = {"关闭第三方开屏广告", "隐藏任务栏视频任务"};
                    // Each box is checked when the feature is off. For example, with splash ads
                    // enabled the first box starts unchecked.
                    boolean[] initState = {!AppPreferences.isSplashAdEnabled(),
                            !AppPreferences.isVideoTaskShown()};
                    AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(SettingActivity.this.currentActivity);
                    builder.setTitle("屏蔽广告");
                    // The change listener writes into initState in place, so the array carries the
                    // user's choice to the dismiss listener.
                    builder.setMultiChoiceItems(str, initState, (dialog, which, isChecked) -> initState[which] = isChecked);
                    builder.setNegativeButton("关闭弹框", (dialog, which) -> dialog.dismiss());
                    // Saving happens on dismiss, however the dialog closes, so the close button
                    // keeps the changes too. Index 0 goes to the splash ad preference and every
                    // other index to the video task preference, each saved as the negation of its
                    // box.
                    builder.setOnDismissListener(dialog -> {
                        for (int i = 0; i < initState.length; i++) {
                            if (i == 0) {
                                AppPreferences.setSplashAdEnabled(!initState[i]);
                            } else {
                                AppPreferences.setVideoTaskShown(!initState[i]);
                            }
                        }
                    });
                    builder.show(SettingActivity.this.getSupportFragmentManager());
                    break;
                }
                case R.id.tv_setting_exit:
                    // Despite its id, this row opens the clear cache dialog.
                    showClearCacheDialog();
                    break;
                case R.id.tv_setting_install_location:
                {
                    //change install location
                    showChoiceDialog();
                    break;
                }
                case R.id.tv_download_thread_subtract:
                {
                    //subtract one thread
                    int threadCount = AppPreferences.getDownloadThread();
                    // The lower bound is one thread. At 1 the tap changes nothing, and at 3 it
                    // stores 2.
                    if(threadCount>1) {
                        int newThreadCount = threadCount - 1;
                        threadCountView.setText(String.valueOf(newThreadCount));
                        AppPreferences.setDownloadThread(newThreadCount);
                        // The download manager is notified only after the new count is stored and
                        // shown.
                        DownloadManager2.getInstance(currentActivity).updateMaxRequests();
                    }
                    break;
                }
                case R.id.tv_download_thread_add:
                {
                    //add one thread
                    int threadCount = AppPreferences.getDownloadThread();
                    // The upper bound is five threads. At 4 the tap stores 5, and later taps are
                    // ignored.
                    if(threadCount<5){
                        int newThreadCount = threadCount+1;
                        threadCountView.setText(String.valueOf(newThreadCount));
                        AppPreferences.setDownloadThread(newThreadCount);
                        DownloadManager2.getInstance(currentActivity).updateMaxRequests();
                    }
                    break;
                }
                case R.id.ll_setting_vpn:
                {
                    // Turning the VPN off is always allowed, but turning it on needs a network.
                    // refreshVpnSwitch re-reads the preference in every branch, so the switch
                    // matches the stored value even when enabling is refused.
                    if(AppPreferences.isVpnEnabled()){
                        AppPreferences.setVpnEnabled(false);
                        refreshVpnSwitch();
                    }else {
                        if (DeviceUtils3.isNetworkAvailable(currentActivity)) {
                            AppPreferences.setVpnEnabled(true);
                            refreshVpnSwitch();
                        } else {
                            UiHelper.showToastRes(currentActivity,R.string.no_network_alert_message);
                            refreshVpnSwitch();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Both callbacks set the switch's visual state first, then use the view id to pick which
     * preference to write.
     */
    private final SwitchView.OnStateChangedListener switchListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(SwitchView v) {
            v.setOpened(true);
            switch (v.getId()){
                case R.id.ll_setting_using_alarm:
                    AppPreferences.setUsingAlarm(true);
                    break;
                case R.id.ll_setting_no_install_dialog:
                    AppPreferences.setNoInstallDialog(true);
                    break;
                case R.id.ll_setting_show_download_error:
                    AppPreferences.setShowDownloadError(true);
                    break;
                case R.id.ll_recall:
                    AppPreferences.setRecall(true);
                    break;
                case R.id.ll_setting_download_retry:
                    AppPreferences.setDownloadRetry(true);
                    break;
                case R.id.ll_setting_new_game_remind:
                    AppPreferences.setNewGame(true);
                    break;
                case R.id.ll_setting_version_code:
                    AppPreferences.setTestVersion(true);
                    // The update check reads isTestVersion, so the preference is saved before
                    // checkUpdate runs and the check already uses debug mode.
                    checkUpdate();
                    break;
                case R.id.ll_setting_notice_dialog:
                    AppPreferences.setNoticeDialog(true);
                    break;
                case R.id.ll_setting_ignore_apk:
                    AppPreferences.setIgnoreApk(true);
                    break;
                case R.id.ll_anti_kill:
                    AppPreferences.setAntiKill(true);
                    break;
                case R.id.ll_setting_accessibility_switch:
                {
                    // Opens the system accessibility settings instead of writing a feature
                    // preference. onResume re-reads the real service state through
                    // refreshAccessibilitySwitch when the user comes back.
                    Intent anti_intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(anti_intent);
                    AppPreferences.setAccessibilitySettingOpened(true);
                    AppPreferences.setAccessibilityChecked(true);
                    break;
                }
                case R.id.ll_setting_wifi_auto_play:
                    AppPreferences.setWifiAutoPlay(true);
                    break;
            }
        }

        @Override
        public void toggleToOff(SwitchView v) {
            v.setOpened(false);
            switch (v.getId()){
                case R.id.ll_setting_using_alarm:
                    AppPreferences.setUsingAlarm(false);
                    break;
                case R.id.ll_setting_no_install_dialog:
                    AppPreferences.setNoInstallDialog(false);
                    break;
                case R.id.ll_setting_show_download_error:
                    AppPreferences.setShowDownloadError(false);
                    break;
                case R.id.ll_recall:
                    AppPreferences.setRecall(false);
                    break;
                case R.id.ll_setting_download_retry:
                    AppPreferences.setDownloadRetry(false);
                    break;
                case R.id.ll_setting_new_game_remind:
                    AppPreferences.setNewGame(false);
                    break;
                case R.id.ll_setting_version_code:
                    AppPreferences.setTestVersion(false);
                    break;
                case R.id.ll_setting_notice_dialog:
                    AppPreferences.setNoticeDialog(false);
                    break;
                case R.id.ll_setting_ignore_apk:
                    AppPreferences.setIgnoreApk(false);
                    break;
                case R.id.ll_anti_kill:
                    AppPreferences.setAntiKill(false);
                    break;
                case R.id.ll_setting_accessibility_switch:
                {
                    // Turning the switch off takes the same path as turning it on: it opens the
                    // system settings and records both flags. The switch is then corrected in
                    // onResume from the real accessibility state.
                    Intent anti_intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(anti_intent);
                    AppPreferences.setAccessibilitySettingOpened(true);
                    AppPreferences.setAccessibilityChecked(true);
                    break;
                }
                case R.id.ll_setting_wifi_auto_play:
                    AppPreferences.setWifiAutoPlay(false);
                    break;
            }
        }
    };

    /**
     * Looks up the views, hides the bind group when its preference is off, and attaches the shared
     * listeners. It then loads every switch from its preference, calling setOpened before the
     * listener is attached in each pair.
     */
    private void initViews() {
        final View bindOtherGroup = this.findViewById(R.id.bind_other_group);
        final View bindOtherItem = this.findViewById(R.id.tv_setting_bind_other);
        final View version2Divider = this.findViewById(R.id.vition2_divider);
        // The group, its row and the divider are hidden together so that no separator is left
        // behind.
        if(!AppPreferences.isShowBindOther()){
            bindOtherGroup.setVisibility(View.GONE);
            bindOtherItem.setVisibility(View.GONE);
            version2Divider.setVisibility(View.GONE);
        }

        updateBadge = this.findViewById(R.id.tv_update_badge);
        cacheSizeView = this.findViewById(R.id.tv_cache_size);
        versionText = this.findViewById(R.id.tv_version);

        this.findViewById(R.id.tv_setting_install_location).setOnClickListener(clickListener);
        this.findViewById(R.id.tv_setting_version_update).setOnClickListener(clickListener);
        this.findViewById(R.id.tv_setting_userAgreement).setOnClickListener(clickListener);
        this.findViewById(R.id.tv_setting_exit).setOnClickListener(clickListener);
        this.findViewById(R.id.tv_about_helpcenter).setOnClickListener(clickListener);
        this.findViewById(R.id.tv_setting_feedback).setOnClickListener(clickListener);

        View wapView = this.findViewById(R.id.tv_setting_wap);
        wapView.setOnClickListener(clickListener);
        // A long press copies the StatService test device id and the app's own device id to the
        // clipboard as two labelled lines. Returning true consumes the long press, so the normal
        // click does not also fire.
        wapView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String baiduId = StatService.getTestDeviceId(currentActivity); //获取百度设备号
                String appDeviceId = DeviceUtils2.getDeviceId(); //获取本应用设备号
                DeviceUtils3.copyToClipboard(currentActivity, "百度设备号：" + baiduId + "\n" + "应用设备号：" + appDeviceId); //复制设备号到剪切板
                UiHelper.showToast(currentActivity, "设备号复制成功"); //提示复制成功
                return true;
            }
        });

        this.findViewById(R.id.llBlankAds).setOnClickListener(clickListener);
        this.findViewById(R.id.tv_download_thread_subtract).setOnClickListener(clickListener);
        this.findViewById(R.id.tv_download_thread_add).setOnClickListener(clickListener);
        this.findViewById(R.id.ll_setting_vpn).setOnClickListener(clickListener);

        final View installLocationGroup = this.findViewById(R.id.ll_setting_install_location);
        // The install location row is hidden only when the ROM type is exactly "sys_miui". An
        // empty ROM type leaves the row visible.
        String miui = DeviceUtils3.getRomType();
        if(!StringUtils.isEmpty(miui)&&miui.equals("sys_miui")){
            installLocationGroup.setVisibility(View.GONE);
        }

        threadCountView = this.findViewById(R.id.tv_download_thread_count);
        // The empty-string concatenation turns the stored int into text.
        threadCountView.setText(""+AppPreferences.getDownloadThread());

        SwitchView retrySwitch = this.findViewById(R.id.ll_setting_download_retry);
        retrySwitch.setOpened(AppPreferences.isDownloadRetry());
        retrySwitch.setOnStateChangedListener(switchListener);

        SwitchView autoInstallSwitch = this.findViewById(R.id.ll_setting_no_install_dialog);
        autoInstallSwitch.setOpened(AppPreferences.isNoInstallDialog());
        autoInstallSwitch.setOnStateChangedListener(switchListener);

        SwitchView wifiRemindSwitch = this.findViewById(R.id.ll_setting_wifi_auto_play);
        wifiRemindSwitch.setOpened(AppPreferences.isWifiAutoPlay());
        wifiRemindSwitch.setOnStateChangedListener(switchListener);

        SwitchView delApkSwitch = this.findViewById(R.id.ll_recall);
        delApkSwitch.setOpened(AppPreferences.isRecall());
        delApkSwitch.setOnStateChangedListener(switchListener);

        SwitchView appUpdateSwitch = this.findViewById(R.id.ll_setting_ignore_apk);
        appUpdateSwitch.setOpened(AppPreferences.isIgnoreApk());
        appUpdateSwitch.setOnStateChangedListener(switchListener);

        SwitchView newGameReminSwitch = this.findViewById(R.id.ll_setting_new_game_remind);
        newGameReminSwitch.setOpened(AppPreferences.isNewGame());
        newGameReminSwitch.setOnStateChangedListener(switchListener);

        SwitchView testSwitch = this.findViewById(R.id.ll_setting_version_code);
        testSwitch.setOpened(AppPreferences.isTestVersion());
        testSwitch.setOnStateChangedListener(switchListener);

        SwitchView noticeSwitch = this.findViewById(R.id.ll_setting_notice_dialog);
        noticeSwitch.setOpened(AppPreferences.isNoticeDialog());
        noticeSwitch.setOnStateChangedListener(switchListener);

        final SwitchView antiSwitch = this.findViewById(R.id.ll_setting_using_alarm);
        antiSwitch.setOpened(AppPreferences.isUsingAlarm());
        antiSwitch.setOnStateChangedListener(switchListener);

        // The view id, not the variable name, decides the preference: this switch is bound to
        // ll_anti_kill and writes setAntiKill.
        SwitchView wifiAutoPlaySwitch = this.findViewById(R.id.ll_anti_kill);
        wifiAutoPlaySwitch.setOpened(AppPreferences.isAntiKill());
        wifiAutoPlaySwitch.setOnStateChangedListener(switchListener);

        // This switch is bound to the download error row and writes setShowDownloadError.
        SwitchView noVolumeSwitch = this.findViewById(R.id.ll_setting_show_download_error);
        noVolumeSwitch.setOpened(AppPreferences.isShowDownloadError());
        noVolumeSwitch.setOnStateChangedListener(switchListener);

        showDataPath();

        refreshVpnSwitch();
    }

    /**
     * Re-reads the VPN preference into its switch. The VPN click branches call it after every
     * change or refusal.
     */
    private void refreshVpnSwitch() {
        SwitchView noVolumeSwitch = this.findViewById(R.id.ll_setting_vpn);
        noVolumeSwitch.setOpened(AppPreferences.isVpnEnabled());
    }

    /**
     * Builds the displayed path from the current storage path plus a fixed subfolder. It is called
     * again after an install location is chosen, so the text follows the new storage.
     */
    private void showDataPath() {
        final TextView pathTextView = this.findViewById(R.id.tv_setting_package_name);
        pathTextView.setText(DeviceUtils2.getStoragePath(currentActivity) + "/Android/data/com.norvinor.market/");
    }

    /**
     * Each label carries the size from the last calculateCacheSize run, and both boxes start
     * unchecked.
     */
    private void showClearCacheDialog() {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(currentActivity);
        builder.setTitle("清除缓存");
        String[] str = {"下载的文件  " + AppCacheUtils.formatSize(downloadCacheSize), "其它缓存  " + AppCacheUtils.formatSize(otherCacheSize)};
        boolean[] initState = {false, false};

        builder.setMultiChoiceItems(str, initState, (dialog, which, isChecked) -> initState[which] = isChecked);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("确认清除", (dialog, which) -> {
            // The loading view is shown before validation, so every early return below has to
            // dismiss it again.
            showLoadingView();

            // The checks run in order. With nothing selected the user is asked to pick an item.
            // With a total of zero nothing is cleaned. With only downloads selected and
            // downloadCacheSize at zero, or only other cache selected and otherCacheSize at zero,
            // a specific message appears. With both selected and only one size at zero, the clear
            // goes ahead.
            if (!initState[0] && !initState[1]) {
                UiHelper.showToast(currentActivity, "请至少选择一项要清理的缓存");
                dismissLoadingView();
                return;
            }
            if (cacheTotal == 0) {
                UiHelper.showToast(currentActivity, "没有缓存需要清理");
                dismissLoadingView();
                return;
            }
            if (downloadCacheSize == 0 && initState[0] && !initState[1]) {
                UiHelper.showToast(currentActivity, "没有下载的文件");
                dismissLoadingView();
                return;
            }
            if (otherCacheSize == 0 && initState[1] && !initState[0]) {
                UiHelper.showToast(currentActivity, "没有其它缓存");
                dismissLoadingView();
                return;
            }
            // The task always deletes the "/25az/" folder under the storage path, whichever boxes
            // are checked. It then clears both caches, only the download cache, or, in the
            // remaining case where only the second box is checked, only the other cache.
            TaskExecutor.getInstance().execute(() -> {
                try {
                    FileUtils2.deleteFile(DeviceUtils2.getStoragePath(currentActivity) + "/25az/");
                    if (initState[0] && initState[1]) {
                        AppCacheUtils.clearAllCache(currentActivity);
                    } else if (initState[0]) {
                        AppCacheUtils.clearDownloadCache(currentActivity);
                    } else {
                        AppCacheUtils.clearOtherCache(currentActivity);
                    }
                    // Brings the toast and the loading dismissal back to the UI thread, since this
                    // code runs inside the TaskExecutor task.
                    runOnUiThread(() -> {
                        UiHelper.showToastRes(currentActivity, R.string.app_cache_cleared);
                        dismissLoadingView();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure only the loading view is dismissed, and no success toast is
                    // shown.
                    runOnUiThread(this::dismissLoadingView);
                }
                // 12289: dismiss the dialog and recalculate the cache size
                final Message msg = stateHolder.obtainMessage();
                msg.what = 12289;
                msg.obj = dialog;
                stateHolder.sendMessage(msg);
            });
        });
        builder.show(getSupportFragmentManager());
    }

    /**
     * Shows the storage paths as a single-choice list. Picking an entry stores its index as the
     * install location, refreshes the shown path and closes the dialog.
     */
    private void showChoiceDialog(){
        DialogInterface.OnClickListener listener =
                (dialog, which) -> {
                    AppPreferences.setInstallLocation(which);
                    showDataPath();
                    dialog.dismiss();
                };
        try {
            String[] list = DeviceUtils3.getStoragePaths(this);
            int check = AppPreferences.getInstallLocation();
            // A stored index beyond the current list only changes the preselected entry. For
            // example, a stored 2 with one path preselects 0, and the preference is untouched
            // until the user picks.
            if(check>=list.length) {
                check = 0;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.app_choice_install_location);
            builder.setCancelable(true);
            builder.setSingleChoiceItems(list,check,listener);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e){
            // If getting the paths or building the dialog fails, the exception is printed and no
            // dialog appears.
            e.printStackTrace();
        }
    }

    private void checkUpdate(){
        // The check runs in debug mode only when the stored new version code is above 1000 and the
        // test version switch is on.
        boolean checkDebug = false;
        if(AppPreferences.getNewVersionCode(true) > 1000){
            if(AppPreferences.isTestVersion())
                checkDebug = true;
        }

        String url = "https://service.example/v99/Method/CheckUpdate.aspx";
        // Posts the debug flag and a fixed package name. The ToastCallback below handles loading,
        // parsing and the result.
        com.lzy.okgo.request.base.Request request = RequestFactory.<UpdateEntity>postRequest(url,currentActivity);
        ((com.lzy.okgo.request.base.Request)request).params("isDebug",checkDebug);
        ((com.lzy.okgo.request.base.Request)request).params("PackageName","com.norvinor.website");
        ((com.lzy.okgo.request.base.Request)request).execute(new ToastCallback<UpdateEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<UpdateEntity> response){
                final UpdateEntity updateEntity = response.body();
                // Code 0 means the server answered with an app entry. Any other code shows the
                // server's message as a toast.
                if(updateEntity.getCode() == 0){
                    final AppEntity appEntity = updateEntity.getAppEntity();
                    final int mVersionCode = DeviceUtils2.getVersionCode(currentActivity);
                    int versionCode = appEntity.getVersionCode();
                    // Only a strictly higher server version code counts as an update. For example,
                    // server 120 against installed 120 shows the up-to-date toast.
                    if(versionCode > mVersionCode){
                        // The new version is saved before updateBadgeVisibility runs, so the badge
                        // logic sees it.
                        AppPreferences.saveNewVersion(updateEntity.isDebug(),versionCode,true);
                        updateBadgeVisibility();
                        // A forced update gets no second button and passes false for the last two
                        // flags. The normal dialog adds a later button and passes true for both.
                        if(updateEntity.isForce()){
                            UiHelper.showDialogWithFlags(currentActivity, "发现新版本"+appEntity.getVersion(),
                                    appEntity.getUpdateInfo(), "马上更新", (DialogInterface.OnClickListener)((DialogInterface dialog, int which) ->{
                                AppDownloadHelper.startDownloadWithSdkCheck(currentActivity, appEntity, false);
                            }), null, null, false, false);
                        }else{
                            UiHelper.showDialogWithFlags(currentActivity, "发现新版本" + appEntity.getVersion(),
                                    appEntity.getUpdateInfo(), "马上更新", (DialogInterface.OnClickListener)(((DialogInterface dialog, int which) ->{
                                        AppDownloadHelper.startDownloadWithSdkCheck(currentActivity, appEntity, false);
                                    })),
                                    "下次再说", null,   true, true);
                        }
                    }else{
                        UiHelper.showToast(currentActivity, "恭喜您，已经是最新版本");
                    }

                }else{
                    UiHelper.showToast(currentActivity, updateEntity.getMessage());
                }

            }

            @Override
            public void onFinish() {
                // Ends the loading view that onStart showed, for success and failure alike.
                dismissLoadingView();
            }
            @Override
            public void onStart(com.lzy.okgo.request.base.Request<UpdateEntity, ? extends com.lzy.okgo.request.base.Request> request){
                super.onStart(request);
                showLoadingView();
            }
            @Override
            public UpdateEntity convertResponse(Response response)throws Throwable{
                UpdateEntity entity = new UpdateEntity();
                if(response.body()!=null){
                    entity.parseResult(response.body().string());
                }
                return entity;
            }
        });
    }

    /**
     * Computes the other cache size as total minus downloads. For example, a total of 50 MB with
     * 30 MB of downloads gives 20 MB of other cache. It then sends code 12290 so that
     * handleMessage shows the total.
     */
    private void calculateCacheSize(){
        stateHolder.post(() -> {
            cacheTotal = AppCacheUtils.getTotalCacheSize(currentActivity);
            downloadCacheSize = AppCacheUtils.getDownloadCacheSize(currentActivity);
            otherCacheSize = cacheTotal - downloadCacheSize;
            // 12290: show the calculated cache size
            stateHolder.sendEmptyMessage(12290);
        });
    }

    /**
     * Hides the badge when the stored version is marked read. Otherwise it shows the badge only
     * when the stored version code is above 1000, and in that case saves the version again with
     * its last flag set to true.
     */
    private void updateBadgeVisibility() {
        final int versionCode = AppPreferences.getNewVersionCode(false);
        final boolean readed = AppPreferences.isNewVersionRead(false, versionCode);
        if (null != updateBadge) {
            if (readed) {
                updateBadge.setVisibility(View.GONE);
            } else {
                if (versionCode > 1000 && !readed) {
                    updateBadge.setVisibility(View.VISIBLE);
                    AppPreferences.saveNewVersion(false, versionCode, true);
                } else {
                    updateBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Attaches the listener once, on first lookup. Every call sets the switch from whether the
     * accessibility service is actually enabled, not from a stored preference.
     */
    private void refreshAccessibilitySwitch() {
        if (null == this.accessibilitySwitch) {
            this.accessibilitySwitch = this.findViewById(R.id.ll_setting_accessibility_switch);
            this.accessibilitySwitch.setOnStateChangedListener(switchListener);
        }
        this.accessibilitySwitch.setOpened(UiHelper.isAccessibilityEnabled((Context) currentActivity));
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 12290:
                // Shows only the total size. The split sizes are used only in the clear dialog
                // labels.
                this.cacheSizeView.setText(AppCacheUtils.formatSize(this.cacheTotal));
                break;
            case 12289:
                // An exception from dismissing the dialog is printed, and the recalculation below
                // still runs.
                if (null != msg.obj) {
                    try {
                        ((DialogInterface) msg.obj).dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                calculateCacheSize();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_setting);
        showMessage("设置");
        initViews();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // These values can change while the screen is away, for example after returning from the
        // system accessibility settings, so all three are refreshed on each resume.
        refreshAccessibilitySwitch();
        calculateCacheSize();
        updateBadgeVisibility();
    }
}
