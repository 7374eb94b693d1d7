/*
 * Lets the user install, update and uninstall four Google service packages, and shows overall
 * progress. initView builds four rows in a fixed order and fetches a server list, which onSuccess
 * sorts into four matching slots. updateStatuses compares each slot with the version on the
 * device, then sets each row's status, the percent view and the button text. Clicks go through
 * handleAction to downloadItem, which reuses a cached APK whose MD5 matches or downloads a fresh
 * one. Verified paths are queued in pendingInstalls, and handleMessage hands one to the installer
 * every 500 ms. onRestart recomputes statuses after the user returns and continues a pending
 * one-key install.
 */
package com.norvinor.website.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lzy.okgo.callback.StringCallback;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.GoogleItem;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.CustomView.SecureView;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.ApkInstallUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message code for the install-queue tick: posted once in onCreate, re-posted by handleMessage
     * every 500 ms, and removed only in onDestroy.
     */
    private static final int ACTION_REQUEST_CHECK = 1;

    private SecureView percentView;
    private GoogleItem frameworkItem;
    private GoogleItem playServiceItem;
    private GoogleItem accountItem;
    private GoogleItem playStoreItem;
    private ProgressButtonColor actionButton;
    /**
     * Holds server entries by slot 0..3, matching the row order in items; it is set to an empty
     * list when the response lacked any of the four packages.
     */
    private List<AppEntity> serviceEntities = new ArrayList<>();
    /**
     * Rows in the fixed order framework, play service, account, store, so index i must match
     * serviceEntities index i; the first three must all reach 1002 before the store row (index 3)
     * is processed.
     */
    private List<GoogleItem> items = new ArrayList<>();
    private View loadingView;
    /**
     * Rebuilt on each updateStatuses with every slot found on the device, whether current or
     * outdated; uninstallAll removes exactly these, and it stays null until updateStatuses first
     * runs.
     */
    private List<AppEntity> installedApps;
    /**
     * Set by the one-key button; it skips the mobile-data prompt and makes onRestart continue the
     * chain, and is cleared when the chain finishes or a download fails.
     */
    private boolean installRequested = false;
    /**
     * Set once the user accepts the mobile-data prompt, so later downloads in this activity are
     * not asked about again.
     */
    private boolean mobileDataConfirmed = false;
    /**
     * FIFO of verified APK paths: queueInstall appends without de-duplicating, and installApk
     * removes the head after passing it to the installer.
     */
    private List<String> pendingInstalls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google);
        registerBroadcastReceiver();
        initSplash();
        initView();
        // Starts the install-queue loop, which runs on its own timer, separate from the fetch that
        // initView already started.
        stateHolder.sendEmptyMessage(ACTION_REQUEST_CHECK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the 500 ms loop before the handler reference is cleared.
        stateHolder.removeMessages(ACTION_REQUEST_CHECK);
        stateHolder=null;
    }

    private void confirmQuit() {
        boolean isDown = false;
        // Checks only the first three rows (size - 1), so a running store download alone ends the
        // activity without the prompt.
        for (int i = 0; i < items.size() - 1; i++) {
            if (items.get(i).getStatus() == 1001) {
                isDown = true;
                break;
            }
        }
        if (isDown) {
            // The continue button has no listener and only dismisses the dialog; only the quit
            // button finishes.
            UiHelper.showDialogWithFlags(currentActivity, "提示",
                    "谷歌服务下载中，退出将取消下载操作", "继续下载", null,
                    "退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, true, false);
        } else
            finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring repeat count 0 means a held back key prompts only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmQuit();
        }
        // Returns false for every key, including the back key already routed to confirmQuit.
        return false;
    }

    /**
     * Runs when the fetch fails or returns a nonzero Code: it shows load_layout, whose click
     * listener calls fetchServiceList again, and disables the button and rows until a later
     * success calls enableItems.
     */
    private void lockWhileInstalling() {
        HiddenSplash(false);
        findViewById(R.id.copyRightTextView).setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        actionButton.setEnabled(false);
        for (GoogleItem item : items) {
            item.setClickable(false);
        }
    }

    private void fetchServiceList() {
        // A dialog offering a search appears only on sys_emui ROMs where the GMS core check
        // reports uninstalled; the request below is still sent either way.
        if (DeviceUtils3.getRomType().toLowerCase().equals("sys_emui")) {
            if(DeviceUtils3.isGmsCoreUninstalled(currentActivity)) {
                UiHelper.showDialog(currentActivity, "提示",
                        "华为手机需要安装华为专用的GMS安装器安装谷歌服务后才能使用此安装器，请在乐游搜索下载专用GMS安装器", "进入安装", null,
                        "下载GMS安装器", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(currentActivity, NewSearchActivity.class);
                                intent.putExtra("searchKeyword", "GMS安装器");
                                startActivity(intent);
                            }
                        });
            }
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        // Sends SdkVersion, plus Cpu only when getCpu returns non-null; getCpu is evaluated twice.
        PostRequest request = (PostRequest) RequestFactory.postRequest("https://service.gamesite.example/v99/Method/GooglePlay.aspx", currentActivity);
        request.params("SdkVersion",sdkVersion);
        if (getCpu() != null) {
            request.params("Cpu", getCpu());
        }
        request.execute(new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // Hides the retry layout as soon as the request starts, so it cannot be clicked
                // again while the request is pending.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                // Only Code 0 is treated as success; any other value takes the same retry path as
                // onError.
                if (jsonObject.getIntValue("Code") == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    // Slots: 0 for an exact gsf name, 1 for names containing gms, 2 for gsf.login,
                    // 3 for vending. A later entry for the same slot overwrites an earlier one,
                    // and unmatched packages are dropped.
                    AppEntity[] list = new AppEntity[4];
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        AppEntity appEntity = new AppEntity();
                        appEntity.setPackageName(jsonObject2.getString("PackageName"));
                        appEntity.setFileLink(jsonObject2.getString("DownUrl"));
                        appEntity.setVersionCode(jsonObject2.getIntValue("VersionCode"));
                        appEntity.setFileSize(jsonObject2.getLongValue("FileSize"));
                        appEntity.setMD5(jsonObject2.getString("MD5"));
                        if (jsonObject2.getString("PackageName").equals("com.google.android.gsf")) {
                            list[0] = appEntity;
                        } else if (jsonObject2.getString("PackageName").contains("com.google.android.gms")) {
                            list[1] = appEntity;
                        } else if (jsonObject2.getString("PackageName").contains("com.google.android.gsf.login")) {
                            list[2] = appEntity;
                        } else if (jsonObject2.getString("PackageName").contains("com.android.vending")) {
                            list[3] = appEntity;
                        }
                    }
                    // If any slot is still null, the list becomes empty, so updateStatuses leaves
                    // the rows untouched and reports 0 percent with the install text.
                    serviceEntities = Arrays.asList(list).contains(null) ? new ArrayList<AppEntity>() : Arrays.asList(list);
                    updateStatuses();
                    enableItems();
                } else {
                    lockWhileInstalling();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                lockWhileInstalling();
            }
        });
    }

    /**
     * Recomputes row statuses, installedApps, button text and percent from serviceEntities and the
     * device. It is called after a fetch, on every onRestart, and after a relevant package event.
     */
    private void updateStatuses() {
        // 需要安装或更新的服务数量，列表不完整时按全部未安装处理
        int currentProgress = 4;
        installedApps = new ArrayList<>();
        // Per-row statuses change only when all four slots are present.
        if (serviceEntities.size() >= 4) {
            currentProgress = 0;
            boolean isInstall = true;
            for (int i = 0; i < serviceEntities.size(); i++) {
                AppEntity appEntity = serviceEntities.get(i);
                // A server VersionCode of 0 sets the row to 999 without checking the device and
                // without adding to currentProgress.
                if (appEntity.getVersionCode() == 0) {
                    items.get(i).setStatus(999);
                }
                else {
                    int version = DeviceUtils3.getAppVersionCode(currentActivity, appEntity.getPackageName());
                    // A result of -1 is treated as not installed.
                    if (version != -1) {
                        // Example: server 120 and device 120 give 1002; server 121 and device 120
                        // give 1003 and count one more package to install.
                        if (appEntity.getVersionCode() <= version) {
                            items.get(i).setStatus(1002);
                        }
                        else {
                            items.get(i).setStatus(1003);
                            currentProgress++;
                        }
                        installedApps.add(appEntity);
                    }
                    else {
                        items.get(i).setStatus(1000);
                        currentProgress++;
                        // The cache path is the storage path plus the apps directory plus the
                        // link's last segment, leading slash included; a link ending in /gms.apk
                        // maps to .../apps/gms.apk. downloadItem builds the same path, so both
                        // find the same file.
                        String path = DeviceUtils2.getStoragePath(this) + "/Android/data/com.norvinor.market/apps" + serviceEntities.get(i).getFileLink().substring(serviceEntities.get(i).getFileLink().lastIndexOf("/"));
                        File file = new File(path);
                        String fileMD5 = FileUtils2.getFileMd5(file);
                        // When a cached file matches the MD5, only the row text changes and the
                        // status stays 1000; onRestart checks that text.
                        if (file.exists() && !StringUtils.isEmpty(fileMD5) && fileMD5.equals(serviceEntities.get(i).getMD5())) {
                            items.get(i).setPercent("已下载");
                        } else {
                            items.get(i).setStatus(1000);
                        }
                        // isInstall becomes false only when slot 0 or 1 is missing from the
                        // device, and only then can the brand dialog below appear.
                        if (i == 0 || i == 1) {
                            isInstall = false;
                        }
                    }
                }
            }
            // When Build.BRAND contains htc and a base slot is missing, the dialog's button opens
            // the detail screen for app id 20120 and finishes this activity.
            if (Build.BRAND.toLowerCase().contains("htc")) {
                if (!isInstall) {
                    UiHelper.showDialogWithFlags(currentActivity, "提示",
                            "HTC手机第一次安装需要使用专用的GMS安装器安装谷歌服务后才能使用此安装器，请在乐游搜索下载HTC专用GMS安装器", "", null,
                            "下载GMS安装器", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
                                    AppEntity appEntity = new AppEntity();
                                    appEntity.setAppId(20120L);
                                    intent.putExtra("extra_app", appEntity);
                                    startActivity(intent);
                                    finish();
                                }
                            }, false, false);
                }
            }
        }
        // Zero packages to install selects the launch text; onClick compares against this text, so
        // the button label also acts as state.
        if (currentProgress == 0) {
            actionButton.setCurrentText("启动谷歌商店");
        }
        else {
            actionButton.setCurrentText("一键安装");
        }
        // Percent is (1 - n/4) * 100, truncated: n=1 gives 75, n=3 gives 25, n=4 gives 0.
        currentProgress = (int) Float.valueOf((1 - ((float) currentProgress / 4.0F)) * 100).floatValue();
        percentView.setPercent(currentProgress);
    }

    /**
     * Undoes lockWhileInstalling after a successful fetch, re-enabling the button and the row
     * clicks.
     */
    private void enableItems() {
        HiddenSplash(false);
        actionButton.setEnabled(true);
        for (GoogleItem item : items) {
            item.setClickable(true);
        }
    }

    private void uninstallAll() {
        if (currentActivity != null && installedApps != null){
            if (installedApps.size() < 1) {
                UiHelper.showToast(currentActivity, "暂无安装任何谷歌服务");
                return;
            }
            UiHelper.showConfirmDialog(currentActivity, "确认卸载谷歌服务？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uninstall requests are issued one after another for each recorded package;
                    // statuses are not recomputed here.
                    for (int i = 0; i < installedApps.size(); i++) {
                        ApkInstallUtils.uninstall(currentActivity, installedApps.get(i).getPackageName());
                    }
                }
            }, null);
        }
    }

    private void initView() {
        ColorPressChangeTextView backTv = findViewById(R.id.btn_back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });
        ((ColorPressChangeTextView) findViewById(R.id.btn_uninstall_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallAll();
            }
        });
        // The load layout doubles as the retry control used by lockWhileInstalling.
        loadingView = findViewById(R.id.load_layout);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchServiceList();
            }
        });
        percentView = findViewById(R.id.percent_view);
        // The order of the items.add calls below sets the index that every status check and
        // serviceEntities lookup relies on.
        frameworkItem = findViewById(R.id.item_sv_framework);
        frameworkItem.setText("Google 服务框架");
        frameworkItem.setOnClickListener(this);
        items.add(frameworkItem);
        playServiceItem = findViewById(R.id.item_play_service);
        playServiceItem.setText("Google Play 服务");
        playServiceItem.setOnClickListener(this);
        items.add(playServiceItem);
        accountItem = findViewById(R.id.item_account);
        accountItem.setText("Google 账户管理程序");
        accountItem.setOnClickListener(this);
        items.add(accountItem);
        playStoreItem = findViewById(R.id.item_play_store);
        playStoreItem.setText("Google Play 商店");
        playStoreItem.setOnClickListener(this);
        items.add(playStoreItem);
        actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        // Exceptions thrown while building the request fall back to the retry state; failures that
        // arrive later go through onError.
        try {
            fetchServiceList();
        }
        catch (Exception e) {
            lockWhileInstalling();
        }
    }

    /**
     * Joins the device ABIs with commas and leaves a trailing comma; for example, arm64-v8a and
     * armeabi-v7a give "arm64-v8a,armeabi-v7a,".
     */
    public String getCpu() {
        String[] abis;
        if(Build.VERSION.SDK_INT >= 21){
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        // The pre-21 array always has two entries, so null is returned only when SUPPORTED_ABIS is
        // empty.
        if(abis.length > 0){
            StringBuilder sb = new StringBuilder();
            for(String abi : abis) {
                sb.append(abi).append(',');
            }
            return sb.toString();
        }else{
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (ACTION_REQUEST_CHECK == msg.what) {
            // 每500毫秒取出队列中的下一个安装包进行安装
            stateHolder.removeMessages(ACTION_REQUEST_CHECK);
            stateHolder.sendEmptyMessageDelayed(ACTION_REQUEST_CHECK, 500);
            if (pendingInstalls.size() < 1)
                return;
            // Hands one path per tick, so three queued packages reach the installer over three
            // ticks about 500 ms apart.
            installApk(pendingInstalls.get(0));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recomputes the rows after the user returns, such as from the system installer. Once the
        // first three rows are all 1002 and a one-key install is pending, handleAction(4) moves on
        // to the store.
        updateStatuses();
        if (items.get(0).getStatus() == 1002 && items.get(1).getStatus() == 1002 && items.get(2).getStatus() == 1002) {
            if (installRequested)
                handleAction(4);
        }
        else {
            // 基础服务中任一已下载或可更新时，恢复按钮可点击
            if (items.get(0).getmTvStatus().equals("已下载") || items.get(0).getStatus() == 1003 ||
                    items.get(1).getmTvStatus().equals("已下载") || items.get(1).getStatus() == 1003 ||
                    items.get(2).getmTvStatus().equals("已下载") || items.get(2).getStatus() == 1003) {
                // Clears the pending one-key flag so the next return does not resume the chain
                // automatically.
                installRequested = false;
                actionButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first three rows go straight to handleAction; the store row is allowed only
            // after all base rows are 1002.
            case R.id.item_sv_framework:
                handleAction(0);
                break;
            case R.id.item_play_service:
                handleAction(1);
                break;
            case R.id.item_account:
                handleAction(2);
                break;
            case R.id.item_play_store:
                if (items.get(0).getStatus() == 1002 && items.get(1).getStatus() == 1002 && items.get(2).getStatus() == 1002) {
                    handleAction(3);
                }
                else {
                    showMessage2("为保证商店正常运行，请先安装基础服务");
                }
                break;
            case R.id.action_button:
                if (actionButton.getCurrentText().equals("启动谷歌商店")) {
                    try {
                        // Launches the store only when a version code above 0 is found; an
                        // exception, such as one caused by a missing launch intent, shows a toast
                        // instead.
                        if (DeviceUtils3.getAppVersionCode(currentActivity, "com.android.vending") > 0) {
                            startActivity(getPackageManager().getLaunchIntentForPackage("com.android.vending"));
                        }
                    }
                    catch (Exception e) {
                        showMessage2("打开谷歌商店出错，请确保安装正确");
                    }
                    break;
                }
                // The button stays disabled until handleAction finishes the chain or a download
                // error re-enables it.
                installRequested = true;
                actionButton.setEnabled(false);
                handleAction(4);
                break;
            default:
                break;
        }
    }

    /**
     * Indexes 0 to 3 act on one row, and 4 runs the one-key sequence over all rows.
     */
    private void handleAction(int index) {
        if (index >= 0 && index <= 2) {
            downloadItem(index);
        }
        else if (index == 3) {
            if (items.get(0).getStatus() == 1002 && items.get(1).getStatus() == 1002 && items.get(2).getStatus() == 1002) {
                downloadItem(3);
            }
        }
        else if (index == 4) {
            // Processes the base rows first; the store is processed only when all three are
            // already 1002, usually on a later onRestart.
            for (int i = 0; i < items.size() - 1; i++)
                downloadItem(i);
            if (items.get(0).getStatus() == 1002 && items.get(1).getStatus() == 1002 && items.get(2).getStatus() == 1002) {
                downloadItem(3);
                // The chain is complete, so the pending flag is cleared and the button is
                // re-enabled.
                installRequested = false;
                actionButton.setEnabled(true);
            }
        }
    }

    private void downloadItem(final int aIndex) {
        // Acts only on statuses 1000, 1003 and 998. Setting 1001 first makes repeated clicks and
        // repeated one-key passes do nothing while a download is running; 999 and 1002 are never
        // downloaded.
        if (items.get(aIndex).getStatus() == 1000 || items.get(aIndex).getStatus() == 1003 || items.get(aIndex).getStatus() == 998) {
            items.get(aIndex).setStatus(1001);
            final String path = DeviceUtils2.getStoragePath(this) + "/Android/data/com.norvinor.market/apps" + serviceEntities.get(aIndex).getFileLink().substring(serviceEntities.get(aIndex).getFileLink().lastIndexOf("/"));
            File file = new File(path);
            String fileMD5 = FileUtils2.getFileMd5(file);
            // A cached file whose MD5 matches is queued straight for install, with no network
            // request.
            if (file.exists() && !StringUtils.isEmpty(fileMD5) && fileMD5.equals(serviceEntities.get(aIndex).getMD5())) {
                queueInstall(path);
            } else {
                // A stale or partial file is deleted before a fresh download starts.
                FileUtils2.deleteFile(file, false);
                int networkType = DeviceUtils3.getNetworkType(currentActivity);
                // Network type 1 and negative types download without asking; other types ask
                // unless the reminder setting is off, the user already confirmed, or a one-key
                // install is running.
                if (networkType != 1 && networkType >= 0){
                    if (!AppPreferences.isWifiRemind() || mobileDataConfirmed || installRequested) {
                        startDownload(aIndex, serviceEntities.get(aIndex).getFileLink(), path);
                    } else {
                        UiHelper.showDialogWithFlags(currentActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                                "继续", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startDownload(aIndex, serviceEntities.get(aIndex).getFileLink(), path);
                                        mobileDataConfirmed = true;
                                    }
                                }, "取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling restores status 1000 so the row can be tapped
                                        // again.
                                        items.get(aIndex).setStatus(1000);
                                    }
                                }, false, false);
                    }
                }
                else {
                    startDownload(aIndex, serviceEntities.get(aIndex).getFileLink(), path);
                }
            }
        }
    }

    private void queueInstall(String path) {
        pendingInstalls.add(path);
    }

    private void showMessage2(String msg) {
        if (currentActivity != null)
            UiHelper.showToast(currentActivity,msg);
        else return;
    }

    /**
     * The head is removed only when currentActivity is non-null; otherwise the path stays for the
     * next tick, because handleMessage always passes get(0).
     */
    private void installApk(String path) {
        if (currentActivity != null)
            ApkInstallUtils.install(currentActivity,path);
        else return;
        pendingInstalls.remove(0);
    }

    private void startDownload(final int aIndex, String aFileLink, final String aFileLoc) {
        if (!TextUtils.isEmpty(aFileLink) && !TextUtils.isEmpty(aFileLoc)){
            GetRequest<File> request = (GetRequest<File>) RequestFactory.<File>getRequest(aFileLink, currentActivity);
            request.headers("Referer", "http://www.gamesite.example/");
            // FileCallback gets the directory and the file name, split at the last slash of the
            // target path.
            request.execute(new com.lzy.okgo.callback.FileCallback(aFileLoc.substring(0,aFileLoc.lastIndexOf("/")),aFileLoc.substring(aFileLoc.lastIndexOf("/"))) {
                @Override
                public void onSuccess(Response<File> response) {
                    File file = new File(response.body().getAbsolutePath());
                    String fileMD5 = FileUtils2.getFileMd5(file);
                    // The MD5 is checked again after download; a mismatch sets 998, so
                    // downloadItem will download again instead of queueing the file.
                    if (file.exists() && !StringUtils.isEmpty(fileMD5) && fileMD5.equals(serviceEntities.get(aIndex).getMD5())) {
                        queueInstall(response.body().getAbsolutePath());
                    } else {
                        UiHelper.showToast(currentActivity, "当前下载文件可能已损坏，如果无法安装，请尝试重新下载");
                        items.get(aIndex).setStatus(998);
                    }
                }

                @Override
                public void downloadProgress(Progress progress) {
                    // Fraction runs from 0 to 1, so 0.425 shows as 42 percent after truncation.
                    Float percent = progress.fraction * 100;
                    items.get(aIndex).setPercent(percent.intValue());
                    items.get(aIndex).setmCurrStatus(1001);
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    // On error the row becomes 998, and the one-key state is reset so the button
                    // can start the chain again.
                    items.get(aIndex).setStatus(998);
                    installRequested = false;
                    actionButton.setEnabled(true);
                }
            });
        }
        else {
            UiHelper.showToast(currentActivity,"下载出错");
        }
    }

    @Override
    protected void cancelDownloadsForPackage(String packageName) {
        super.cancelDownloadsForPackage(packageName);
        // Reacts only to events for the four service packages; each relevant event recomputes all
        // rows.
        if (packageName.contains("com.google.android.gsf") || packageName.contains("com.google.android.gms")
                || packageName.contains("com.google.android.gsf.login") || packageName.contains("com.android.vending"))
            updateStatuses();
    }
}
