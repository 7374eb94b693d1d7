/*
 * Turns a tap on an app, update or emulator-game entry into the right action: showing a status
 * label, asking about old-Android or mobile-data use, starting, pausing or resuming a download,
 * re-extracting data, verifying a finished APK, routing it to an installer, or launching the
 * installed app. Every entry point first reads the download record from DownloadManager2 and
 * branches on its status, where 0 is handled as running, 1 as paused and any other value as past
 * the download step. State changes are written to the entity, persisted with
 * DownloadDao.updateDownloadStatusAsync and handed to DownloadController or DownloadFileHelper, so
 * the record and the worker stay in step. Launches record the launch in the database and start
 * GameLaunchTimeLogService.
 */
package com.norvinor.website.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvinor.website.AppApplication;
import com.norvinor.website.R;
import com.norvinor.website.data.database.AppDataBase;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.service.GameLaunchTimeLogService;
import com.norvinor.website.service.MessageService;
import com.norvinor.website.ui.activity.DTCheckActivity;
import com.norvinor.website.ui.activity.DownloadActivity;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.broadcast.DownloadFileHelper;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Holds only static methods and no fields, so all state lives in the download records, the
 * database and AppPreferences.
 */
public class AppDownloadHelper {

    /**
     * 开始下载应用（统一入口）
     */
    public static void startDownload(Context mContext, AppEntity appEntity) {
        // Passes true for isInstalledOpen, so a plain start goes through the same max-SDK warning
        // and download flow as the checked entry point.
        startDownloadWithSdkCheck(mContext, appEntity, true);
    }

    /**
     * 获取应用下载状态文字
     */
    public static String getDownloadStatusText(Context mContext, AppEntity app) {
        // H5 games return the online-run label before any download record or installed version is
        // looked up.
        GameTypeEnum gameTypeEnum = GameTypeEnum.Companion.fromCode(app.getGameClassType());
        if (gameTypeEnum == GameTypeEnum.GAME_TYPE_H5) {
            return mContext.getString(R.string.online_run);
        }

        // The record is keyed by app id and version code, so a record for an older version does
        // not match and the label falls back to comparing the installed version.
        DownloadEntity mDownloadEntity = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
        // A result of -1 from getAppVersionCode is treated as not installed by every check below.
        int nowVersion = DeviceUtils3.getAppVersionCode(mContext, app.getPackageName());
        String downloadProgress;
        if (mDownloadEntity == null) {
            // Example: installed 12 and offered 12 gives the downloaded label; installed 10 and
            // offered 12 gives the update label; installed 14, newer than offered, or not
            // installed at all gives the download label.
            if (nowVersion != -1) {
                if (nowVersion == app.getVersionCode()) {
                    downloadProgress = mContext.getString(R.string.downloaded);
                } else if (nowVersion < app.getVersionCode()) {
                    downloadProgress = mContext.getString(R.string.update_app);
                } else {
                    downloadProgress = mContext.getString(R.string.download);
                }
            } else {
                downloadProgress = mContext.getString(R.string.download);
            }
        } else {
            // Status 0 shows the downloaded share of the app size with two decimals, e.g. 512 of a
            // size of 1024 gives 51200 / 1024 = 50 and the text "50.00%"; a size of 0 returns
            // "100%" instead of dividing.
            if (mDownloadEntity.getStatus() == 0) {
                if (app.getSize() == 0) {
                    downloadProgress = "100%";
                } else {
                    DecimalFormat df = new DecimalFormat("#0.00");
                    downloadProgress = df.format(
                            (float) ((mDownloadEntity.getDownloadSize() * 100) /
                                    app.getSize())) + "%";
                }
            } else if (mDownloadEntity.getStatus() == 1) {
                downloadProgress = mContext.getString(R.string.pause);
            } else {
                // Extraction counts as in progress while there is data to unzip, zipStatus is not
                // 1 and no cancel was requested; the click handlers below use the same three-part
                // test to choose between cancelling and installing.
                if (mDownloadEntity.getmUnzipSize() > 0
                        && mDownloadEntity.getZipStatus() != 1
                        && !mDownloadEntity.isCancelZip()) {
                    downloadProgress = mContext.getString(R.string.unzipping);
                } else if (nowVersion != -1
                        && nowVersion == app.getVersionCode()) {
                    downloadProgress = mContext.getString(R.string.downloaded);
                } else {
                    // The install status indexes the cache_status string array, so it must lie
                    // within that array's bounds or the lookup throws.
                    downloadProgress = mContext
                            .getResources()
                            .getStringArray(R.array.cache_status)[mDownloadEntity
                            .getInstallStatus()];
                }
            }
        }
        return downloadProgress;
    }

    /**
     * 开始下载应用（带 SDK 版本检查）
     */
    public static void startDownloadWithSdkCheck(final Context context, AppEntity app, Boolean isInstalledOpen) {
        // A max SDK of 0 or less means no upper limit. With a limit, a device at or above it gets
        // a confirm dialog first, e.g. limit 29 on a device at 30 asks, while a device at 28 goes
        // straight on; the cancel button passes no listener.
        if (app.getMaxSdkVersion() > 0) {
            if (android.os.Build.VERSION.SDK_INT >= app.getMaxSdkVersion()) {
                UiHelper.showDialog(context, "版本提醒", "此游戏专为旧版Android打造，因此可能无法正常运行。\n"
                        + "请确认是否继续下载。", "继续", (dialog, which) ->
                        startDownloadFlow(context, app, isInstalledOpen), "取消", null);
            } else {
                startDownloadFlow(context, app, isInstalledOpen);
            }
        } else {
            startDownloadFlow(context, app, isInstalledOpen);
        }
    }

    /**
     * 开始下载流程
     */
    private static void startDownloadFlow(Context context, AppEntity app, Boolean isInstalledOpen) {
        // The lookup uses the offered version code, so only a record for this exact version counts
        // as an existing download.
        final DownloadEntity downloadEntity = DownloadManager2.getDownload(app.getAppId(),
                app.getVersionCode());
        if (downloadEntity == null) {
            // With no record, an installed copy at exactly the offered version is launched instead
            // of downloaded; a version code of 0 or less skips that check.
            if (app.getVersionCode() > 0) {
                int nowVersion = DeviceUtils3.getAppVersionCode(context, app.getPackageName());
                if (nowVersion > -1 && nowVersion == app.getVersionCode()) {
                    // Launch order is: record the launch in the database, start the app, then
                    // start the launch-time log service; the same three steps repeat at every
                    // launch point in this class.
                    AppDataBase.Companion.getDatabase(context).getLaunchLogDao().recordAppLaunch(app);
                    AppLauncher.launchApp(context, app.getPackageName());
                    context.startService(new Intent(context, GameLaunchTimeLogService.class));
                    return;
                }
            }
            // A missing install and a version mismatch both go through the network check, which
            // may ask before anything is queued.
            checkNetworkAndDownload(context, app);
        } else {
            // A negative CN sends the record through the shared button handler, which checks the
            // files on disk itself; a CN of 0 or more goes through the version, checksum and
            // installer checks of handleDownloadState.
            if (downloadEntity.getCN() < 0) {
                handleExistingDownload(context, app, downloadEntity);
            } else {
                handleDownloadState(context, app, isInstalledOpen, downloadEntity);
            }
        }
    }

    /**
     * 重置下载状态并开始下载
     */
    private static void resetAndDownload(Context context, DownloadEntity entity) {
        // Every progress counter and the extraction state are zeroed and the status set to 0
        // before DownloadController.restart, so neither the worker nor the label carries over
        // partial sizes; the record is persisted asynchronously afterwards.
        entity.setCancelZip(false);
        entity.setDataDownloadSize(0);
        entity.setApkDownloadSize(0);
        entity.setDownloadBeforeSize(0);
        entity.setZipSize(0);
        entity.setZipStatus(0);
        entity.setStatus(0);
        DownloadController.restart(context, entity);
        DownloadDao.updateDownloadStatusAsync(context, entity);
    }

    /**
     * Acts on a download record as its button does: pause, resume, unpack or install.
     */
    public static void handleDownload(Context context, DownloadEntity downloadEntity) {
        // A download record carries the app fields too, so it is passed as both the app and the
        // record.
        handleExistingDownload(context, downloadEntity, downloadEntity);
    }

    /**
     * 处理已存在的下载任务（通用安装逻辑）
     */
    private static void handleExistingDownload(Context context, AppEntity app, DownloadEntity downloadEntity) {
        // With no record, a new download starts behind the network check.
        if (downloadEntity == null) {
            checkNetworkAndDownload(context, app);
        } else if (downloadEntity.getStatus() == 0) {
            // Tapping a running download pauses it: status 1 is set and persisted before the
            // controller stops the worker.
            downloadEntity.setStatus(1);
            DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
            DownloadController.stopDownload(context, downloadEntity);
        } else if (downloadEntity.getStatus() == 1) {
            // A paused download is resumed by setting status 0 and enqueuing it again; unlike
            // resetAndDownload, the saved sizes are not cleared.
            downloadEntity.setStatus(0);
            DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
            DownloadController.enqueue(context, downloadEntity);
        } else {
            // During extraction the tap only raises the cancel flag and persists it; nothing here
            // stops the extraction directly.
            if (downloadEntity.getmUnzipSize() > 0
                    && downloadEntity.getZipStatus() != 1
                    && !downloadEntity.isCancelZip()) {
                downloadEntity.setCancelZip(true);
                DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
            } else {
                // Two paths are compared below: fullname is built from CN, rom name and link,
                // while dataFullname comes from getDownloadPath for the whole record.
                String fullname = AppCacheUtils.getDownloadFilePath(
                        downloadEntity.getCN(), downloadEntity.getRomName(),
                        downloadEntity.getFileLink());
                String dataFullname = AppCacheUtils.getDownloadPath(downloadEntity);
                // For a record with data to unzip: if the dataFullname path exists, action 5 is
                // broadcast with the record; if only fullname exists, the extraction state is
                // reset and EmulatorUtil prepares the game again; with neither, the download
                // restarts from zero.
                if (downloadEntity.getmUnzipSize() > 0) {
                    if (FileUtils2.fileExists(dataFullname)) {
                        Intent intent = new Intent(BroadcastActions
                                .getAction(context, 5));
                        intent.putExtra("extra_object", downloadEntity);
                        context.sendBroadcast(intent);
                    } else if (FileUtils2.fileExists(fullname)) {
                        downloadEntity.setCancelZip(false);
                        downloadEntity.setZipSize(0);
                        downloadEntity.setZipStatus(0);
                        DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
                        EmulatorUtil.Companion.getInstance().prepareGame(downloadEntity);
                    } else {
                        resetAndDownload(context, downloadEntity);
                    }
                } else {
                    // A record without data needs only the fullname file: if it is present, action
                    // 5 is broadcast; if it is missing, the download restarts in full.
                    if (FileUtils2.fileExists(fullname)) {
                        Intent intent = new Intent(BroadcastActions
                                .getAction(context, 5));
                        intent.putExtra("extra_object", downloadEntity);
                        context.sendBroadcast(intent);
                    } else {
                        resetAndDownload(context, downloadEntity);
                    }
                }
            }
        }
    }

    /**
     * 处理下载状态（通用安装逻辑）
     */
    private static void handleDownloadState(Context context, AppEntity app, Boolean isInstalledOpen,
                                            DownloadEntity downloadEntity) {
        // The installed version is read once up front because both the null branch and the
        // finished branch compare it with the offered version.
        int nowVersion = DeviceUtils3.getAppVersionCode(context, app.getPackageName());
        if (downloadEntity == null) {
            // isInstalledOpen chooses between launching a matching installed copy and always
            // downloading; with false, even a matching installed copy is downloaded again.
            if (isInstalledOpen) {
                if (nowVersion != -1 && nowVersion == app.getVersionCode()) {
                    AppDataBase.Companion.getDatabase(context).getLaunchLogDao().recordAppLaunch(app);
                    AppLauncher.launchApp(context, app.getPackageName());
                    context.startService(new Intent(context, GameLaunchTimeLogService.class));
                } else {
                    checkNetworkAndDownload(context, app);
                }
            } else {
                checkNetworkAndDownload(context, app);
            }
        } else {
            // Pause and resume mirror handleExistingDownload: the new status is persisted first,
            // then the worker is stopped or enqueued.
            if (downloadEntity.getStatus() == 0) {
                downloadEntity.setStatus(1);
                DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
                DownloadController.stopDownload(context, downloadEntity);
            } else if (downloadEntity.getStatus() == 1) {
                downloadEntity.setStatus(0);
                DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
                DownloadController.enqueue(context, downloadEntity);
            } else {
                if (downloadEntity.getmUnzipSize() > 0
                        && downloadEntity.getZipStatus() != 1
                        && !downloadEntity.isCancelZip()) {
                    downloadEntity.setCancelZip(true);
                    DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
                } else {
                    // A finished download whose version is already installed is launched rather
                    // than installed again.
                    if (nowVersion != -1 && nowVersion == app.getVersionCode()) {
                        AppDataBase.Companion.getDatabase(context).getLaunchLogDao().recordAppLaunch(app);
                        AppLauncher.launchApp(context, app.getPackageName());
                        context.startService(new Intent(context, GameLaunchTimeLogService.class));
                    } else {
                        // Which file must exist depends on mUnzipSize: a record without data needs
                        // the APK path, and a record with data needs the data path; a missing file
                        // means the whole download is reset and restarted.
                        String apkFileName = AppCacheUtils.getApkPath(downloadEntity.getFileLink());
                        String dataFileName = AppCacheUtils.getDataPath(downloadEntity.getFileLink());
                        if ((downloadEntity.getmUnzipSize() <= 0 && !FileUtils2.fileExists(apkFileName))
                                || (downloadEntity.getmUnzipSize() > 0 && !FileUtils2
                                .fileExists(dataFileName))) {
                            resetAndDownload(context, downloadEntity);
                        } else {
                            // A record with data is re-queued through DownloadFileHelper after its
                            // cancel flag, zip size and zip status are cleared; the record is
                            // persisted after the enqueue.
                            if (downloadEntity.getmUnzipSize() > 0) {
                                downloadEntity.setCancelZip(false);
                                downloadEntity.setZipSize(0);
                                downloadEntity.setZipStatus(0);
                                DownloadFileHelper.enqueue(context, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
                            } else {
                                // Links containing ".25" skip the checksum check and go straight
                                // to installer routing.
                                if (!downloadEntity.getFileLink().contains(".25")) {
                                    // md5Matched starts true, so a missing file or an empty stored
                                    // MD5 lets installation go on; only a computed hash that is
                                    // empty or differs from the stored one blocks it. Only the
                                    // computed hash is upper-cased, so the stored value must
                                    // already be upper case to match.
                                    boolean md5Matched = true;
                                    try {
                                        File downloadFile;
                                        if (downloadEntity.getmUnzipSize() > 0) {
                                            downloadFile = new File(AppCacheUtils.getDataPath(downloadEntity.getFileLink()));
                                        } else {
                                            downloadFile = new File(AppCacheUtils.getApkPath(downloadEntity.getFileLink()));
                                        }
                                        if (downloadFile.exists()) {
                                            String md5 = FileUtils2.getFileMd5(downloadFile);
                                            if (!StringUtils.isEmpty(downloadEntity.getMD5())
                                                    && (StringUtils.isEmpty(md5)
                                                    || !md5.toUpperCase().equals(downloadEntity.getMD5()))) {
                                                md5Matched = false;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // If reading or hashing throws, the check passes only when
                                        // no MD5 was stored.
                                        md5Matched = StringUtils.isEmpty(downloadEntity.getMD5());
                                    }
                                    // A mismatch broadcasts action 16 with the record and returns
                                    // before any installer is chosen.
                                    if (!md5Matched) {
                                        Intent intent = new Intent(BroadcastActions
                                                .getAction(context, 16));
                                        intent.putExtra("extra_object", downloadEntity);
                                        context.sendBroadcast(intent);
                                        return;
                                    }
                                }
                                // Installer routing: with Jingmo installed, action 11 is broadcast
                                // and DownloadActivity is opened instead of installing here.
                                if (AppPreferences.isJingmoInstalled()) {
                                    Intent jingmoIntent = new Intent(BroadcastActions
                                            .getAction(context, 11));
                                    context.sendBroadcast(jingmoIntent);
                                    Intent exeIntent = new Intent(context, DownloadActivity.class);
                                    context.startActivity(exeIntent);
                                } else {
                                    // A ROM type equal to the literal below, or an enabled
                                    // accessibility service, goes straight to the permission check
                                    // and install.
                                    String RomType = DeviceUtils3.getRomType();
                                    if (!StringUtils.isEmpty(RomType) && RomType.equals("sys_miui")) {
                                        handleUnknownSourcePermission(context, downloadEntity);
                                    } else {
                                        if (UiHelper.isAccessibilityEnabled(context)) {
                                            handleUnknownSourcePermission(context, downloadEntity);
                                        } else {
                                            // Otherwise the Shengxin flags decide. If its state
                                            // flag is set, a set close flag installs and an unset
                                            // one offers to re-enable accessibility. If the state
                                            // flag is not set, a set installed flag installs and
                                            // an unset one prompts to enable it.
                                            if (AppPreferences.isShengxinStateInstalled()) {
                                                if (AppPreferences.isShengxinCloseInstalled()) {
                                                    handleUnknownSourcePermission(context, downloadEntity);
                                                } else {
                                                    // Opening settings sets the installed flag first;
                                                    // closing installs through MessageService directly,
                                                    // without the unknown-source check; the extra option
                                                    // sets the close flag, so later taps take the
                                                    // install path above instead of this prompt.
                                                    UiHelper.showFullDialog(context, "温馨提示", "省心装意外关闭，是否需要重新开启", "马上开启",
                                                            (dialog, which) -> {
                                                                AppPreferences.setShengxinInstalled(true);
                                                                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                                                                context.startActivity(intent);
                                                            },
                                                            "关闭", (dialog, which) -> MessageService.installPackage(context, downloadEntity),
                                                            true, true, "不再提醒", (dialog, which) -> AppPreferences.setShengxinCloseInstalled(true));
                                                }
                                            } else {
                                                if (AppPreferences.isShengxinInstalled()) {
                                                    handleUnknownSourcePermission(context, downloadEntity);
                                                } else {
                                                    // Here closing still goes through
                                                    // handleUnknownSourcePermission, and the extra
                                                    // option sets the installed flag, which the check
                                                    // above then reads as set, so this prompt is skipped
                                                    // afterwards.
                                                    UiHelper.showFullDialog(context, "温馨提示", "开启省心装自动安装应用，无需手动点击", "马上开启",
                                                            (dialog, which) -> {
                                                                AppPreferences.setShengxinInstalled(true);
                                                                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                                                                context.startActivity(intent);
                                                            },
                                                            "关闭", (dialog, which) -> handleUnknownSourcePermission(context, downloadEntity),
                                                            true, true, "不再提醒", (dialog, which) -> AppPreferences.setShengxinInstalled(true));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查网络并下载
     */
    public static void checkNetworkAndDownload(final Context context, final AppEntity app) {
        // With the reminder off, or on network type 1 or a negative type, no prompt is shown; any
        // other type needs the user to confirm data use before queuing.
        if (AppPreferences.isWifiRemind()) {
            int nowNet = DeviceUtils3.getNetworkType(context);
            if (nowNet == 1 || nowNet < 0) {
                // For the package named in the literal, DownloadActivity is opened in addition to
                // queuing the download.
                if (app.getPackageName().equals("com.norvinor.market")) {
                    Intent exeIntent = new Intent(context, DownloadActivity.class);
                    context.startActivity(exeIntent);
                }
                // onlyAdd is false here, so an app with net-disk entries goes to DTCheckActivity
                // instead of being queued.
                openOrInstallApp(context, app, false);
            } else {
                UiHelper.showDialog(context, "网络提醒",
                        "当前使用非wifi流量下载，请确认是否继续",
                        "继续", (dialog, which) -> {
                            if (app.getPackageName().equals("com.norvinor.market")) {
                                Intent exeIntent = new Intent(context, DownloadActivity.class);
                                context.startActivity(exeIntent);
                            }
                            openOrInstallApp(context, app, false);
                        },
                        "取消", null);
            }
        } else {
            if (app.getPackageName().equals("com.norvinor.market")) {
                Intent exeIntent = new Intent(context, DownloadActivity.class);
                context.startActivity(exeIntent);
            }
            openOrInstallApp(context, app, false);
        }
    }

    /**
     * 获取模拟游戏下载状态文字
     */
    public static String getEmuStatusText(Context context, EmuGameEntity game) {
        // The game id serves as the download key and the game's file size as the total for the
        // percentage.
        return getStatusText(game.getId(), game.getFileSize());
    }

    /**
     * 检查网络并下载更新版本
     */
    private static void checkWifiAndDownloadUpdate(Context context, AppEntity app, AppEntity newApp) {
        if (AppPreferences.isWifiRemind()) {
            int nowNet = DeviceUtils3.getNetworkType(context);
            // An update also skips the prompt when the old and new version names differ, so only a
            // same-name update on another network type asks first.
            if (nowNet == 1 || nowNet < 0 || !app.getVersion().equals(newApp.getVersion())) {
                // onlyAdd is true, so the new version is always queued directly and never routed
                // through DTCheckActivity.
                openOrInstallApp(context, newApp, true);
            } else {
                UiHelper.showDialog(context, "网络提醒",
                        "当前使用非wifi流量下载，请确认是否继续",
                        "继续", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                openOrInstallApp(context, newApp, true);
                            }
                        },
                        "取消", null);
            }
        } else {
            openOrInstallApp(context, newApp, true);
        }
    }

    /**
     * 开始更新应用（统一入口）
     */
    public static void startUpdateDownload(Context context, AppEntity app, AppEntity newApp, Boolean isInstalledOpen) {
        // The record is looked up by the old app's id with the new version code. newApp takes the
        // old app's net-disk value, so the queued update carries it.
        DownloadEntity downloadEntity = DownloadManager2.getDownload(app.getAppId(), newApp.getVersionCode());
        int nowVersion = DeviceUtils3.getAppVersionCode(context, newApp.getPackageName());
        newApp.setNetDisk(app.getNetDisk());
        if (downloadEntity == null) {
            if (isInstalledOpen) {
                if (nowVersion != -1 && nowVersion == newApp.getVersionCode()) {
                    AppDataBase.Companion.getDatabase(context).getLaunchLogDao().recordAppLaunch(app);
                    AppLauncher.launchApp(context, app.getPackageName());
                    context.startService(new Intent(context, GameLaunchTimeLogService.class));
                } else {
                    checkWifiAndDownloadUpdate(context, app, newApp);
                }
            } else {
                checkWifiAndDownloadUpdate(context, app, newApp);
            }
        } else {
            // Unlike the other handlers, pause and resume here call the controller before
            // persisting the status.
            if (downloadEntity.getStatus() == 0) {
                downloadEntity.setStatus(1);
                DownloadController.stopDownload(context, downloadEntity);
                DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
            } else if (downloadEntity.getStatus() == 1) {
                downloadEntity.setStatus(0);
                DownloadController.enqueue(context, downloadEntity);
                DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
            } else {
                if (downloadEntity.getmUnzipSize() > 0
                        && downloadEntity.getZipStatus() != 1
                        && !downloadEntity.isCancelZip()) {
                    downloadEntity.setCancelZip(true);
                    DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
                } else {
                    // This finished branch compares the installed version with the old app's
                    // version code and launches the old package name.
                    if (nowVersion != -1 && nowVersion == app.getVersionCode()) {
                        AppDataBase.Companion.getDatabase(context).getLaunchLogDao().recordAppLaunch(app);
                        AppLauncher.launchApp(context, app.getPackageName());
                        context.startService(new Intent(context, GameLaunchTimeLogService.class));
                    } else {
                        String apkFileName = AppCacheUtils.getApkPath(downloadEntity.getFileLink());
                        String dataFileName = AppCacheUtils.getDataPath(downloadEntity.getFileLink());
                        if ((downloadEntity.getmUnzipSize() <= 0 && !FileUtils2.fileExists(apkFileName))
                                || (downloadEntity.getmUnzipSize() > 0 && !FileUtils2
                                .fileExists(dataFileName))) {
                            // A missing file resets the counters the same way resetAndDownload
                            // does, but queues with DownloadController.enqueue instead of restart.
                            downloadEntity.setCancelZip(false);
                            downloadEntity.setDataDownloadSize(0);
                            downloadEntity.setApkDownloadSize(0);
                            downloadEntity.setDownloadBeforeSize(0);
                            downloadEntity.setZipSize(0);
                            downloadEntity.setZipStatus(0);
                            downloadEntity.setStatus(0);
                            DownloadController.enqueue(context, downloadEntity);
                            DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
                        } else {
                            if (downloadEntity.getmUnzipSize() > 0) {
                                downloadEntity.setCancelZip(false);
                                downloadEntity.setZipSize(0);
                                downloadEntity.setZipStatus(0);
                                DownloadFileHelper.enqueue(context, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
                            } else {
                                // Routing matches handleDownloadState, except that every path
                                // installs through MessageService.installPackage directly, with no
                                // checksum or unknown-source check.
                                if (AppPreferences.isJingmoInstalled()) {
                                    Intent jingmoIntent = new Intent(BroadcastActions
                                            .getAction(context, 11));
                                    context.sendBroadcast(jingmoIntent);
                                    Intent exeIntent = new Intent(context, DownloadActivity.class);
                                    context.startActivity(exeIntent);
                                } else {
                                    String RomType = DeviceUtils3.getRomType();
                                    if (!StringUtils.isEmpty(RomType) && RomType.equals("sys_miui")) {
                                        MessageService.installPackage(context, downloadEntity);
                                    } else {
                                        if (UiHelper.isAccessibilityEnabled(context)) {
                                            MessageService.installPackage(context, downloadEntity);
                                        } else {
                                            if (AppPreferences.isShengxinStateInstalled()) {
                                                if (AppPreferences.isShengxinCloseInstalled()) {
                                                    MessageService.installPackage(context, downloadEntity);
                                                } else {
                                                    UiHelper.showFullDialog(context, "温馨提示", "省心装意外关闭，是否需要重新开启",
                                                            "马上开启", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface arg0, int arg1) {
                                                                    AppPreferences.setShengxinInstalled(true);
                                                                    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                                                                    context.startActivity(intent);
                                                                }
                                                            }, "关闭", new DialogInterface.OnClickListener() {@Override
                                                                public void onClick(DialogInterface arg0, int arg1) {
                                                                    MessageService.installPackage(context, downloadEntity);
                                                                }}, true, true, "不再提醒", new DialogInterface.OnClickListener() {@Override
                                                                public void onClick(DialogInterface arg0, int arg1) {
                                                                    AppPreferences.setShengxinCloseInstalled(true);
                                                                }});
                                                }
                                            } else {
                                                if (AppPreferences.isShengxinInstalled()) {
                                                    MessageService.installPackage(context, downloadEntity);
                                                } else {
                                                    UiHelper.showFullDialog(context, "温馨提示", "开启省心装自动安装应用，无需手动点击",
                                                            "马上开启", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface arg0, int arg1) {
                                                                    AppPreferences.setShengxinInstalled(true);
                                                                    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                                                                    context.startActivity(intent);
                                                                }
                                                            }, "关闭", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface arg0, int arg1) {
                                                                    MessageService.installPackage(context, downloadEntity);
                                                                }
                                                            }, true, true, "不再提醒", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface arg0, int arg1) {
                                                                    AppPreferences.setShengxinInstalled(true);
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理未知来源安装权限
     */
    public static void handleUnknownSourcePermission(Context context, DownloadEntity downloadEntity) {
        // A download not yet finished is paused (running) or resumed (paused or failed) instead.
        if (downloadEntity.getStatus() != 2) {
            // Example: status 0 becomes 1, and any other status that is not 2 becomes 0;
            // applyStatus hands the new status to the controller after the write is queued.
            downloadEntity.setStatus(downloadEntity.getStatus() == 0 ? 1 : 0);
            DownloadDao.updateDownloadStatusAsync(context, downloadEntity);
            DownloadController.applyStatus(context, downloadEntity);
            return;
        }
        // Only status 2 gets here. The system permission check runs when Shengxin is marked closed
        // or its state flag is unset; otherwise the re-enable prompt is shown.
        if (AppPreferences.isShengxinCloseInstalled()
                || !AppPreferences.isShengxinStateInstalled()) {
            // Without install permission, the dialog links to the unknown-sources settings and
            // nothing is installed, so the user must tap again after granting; the cast means the
            // context must be an Activity on this path.
            if (!UiHelper.canInstallPackages(context)) {
                UiHelper.showDialog(context, "申请未知来源安装权限",
                        "您的手机需要授权安装未知来源权限，请先至设置中开启该权限。",
                        "去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UiHelper.openUnknownSourcesSettings((Activity) context);
                            }
                        },
                        "取消", null);
            } else {
                MessageService.installPackage(context, downloadEntity);
            }
        } else {
            // Opening settings sets the installed flag, closing installs through MessageService
            // without the permission check, and the extra option sets the close flag so later
            // calls take the permission check instead.
            UiHelper.showFullDialog(context, "温馨提示", "省心装意外关闭，是否需要重新开启", "马上开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppPreferences.setShengxinInstalled(true);
                    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    context.startActivity(intent);
                }
            }, "关闭", new DialogInterface.OnClickListener() {@Override
                public void onClick(DialogInterface arg0, int arg1) {
                    MessageService.installPackage(context, downloadEntity);
                }}, true, true, "不再提醒", new DialogInterface.OnClickListener() {@Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppPreferences.setShengxinCloseInstalled(true);
                }});
        }
    }

    /**
     * 打开或安装应用
     *
     * @param mContext  上下文
     * @param mAppData  应用信息
     * @param onlyAdd   是否只添加下载任务不跳转详情页
     */
    private static void openOrInstallApp(final Context mContext, final AppEntity mAppData, boolean onlyAdd) {
        // Example: an app needing SDK 30 on a device at 28 asks for confirmation, and the download
        // is queued and the launch recorded only on confirm; on a device at 30 or above, the
        // launch is recorded first and the download is queued at once.
        if (mAppData.getSdkVersion() > android.os.Build.VERSION.SDK_INT) {
            DialogInterface.OnClickListener listener = (arg0, arg1) -> {
                if (onlyAdd) {
                    DownloadManager2.addAppDownload(mContext, mAppData);
                } else {
                    // A net-disk count of 0 queues directly; any other count opens DTCheckActivity
                    // with the app passed as extra_app.
                    if (mAppData.getNetDiskSum() == 0) {
                        DownloadManager2.addAppDownload(mContext, mAppData);
                    } else {
                        Intent it = new Intent(mContext, DTCheckActivity.class);
                        it.putExtra("extra_app", mAppData);
                        mContext.startActivity(it);
                    }
                }
                AppDataBase.Companion.getDatabase(mContext).getLaunchLogDao().recordAppLaunch(mAppData);
            };
            UiHelper.showConfirmDialog(mContext, mContext.getString(R.string.install_app),
                    listener, null);
        } else {
            AppDataBase.Companion.getDatabase(mContext).getLaunchLogDao().recordAppLaunch(mAppData);
            if (onlyAdd) {
                DownloadManager2.addAppDownload(mContext, mAppData);
            } else {
                if (mAppData.getNetDiskSum() == 0) {
                    DownloadManager2.addAppDownload(mContext, mAppData);
                } else {
                    Intent it = new Intent(mContext, DTCheckActivity.class);
                    it.putExtra("extra_app", mAppData);
                    mContext.startActivity(it);
                }
            }
        }
    }

    /**
     * Deletes the download of this app version, its record and its files, so that the next
     * download starts over.
     */
    public static void deleteDownload(Context context, long appId, int versionCode) {
        // If there is no record for this id and version, nothing is removed.
        DownloadEntity downloadEntity = DownloadManager2.getDownload(appId, versionCode);
        if (downloadEntity != null) {
            DownloadManager2.removeDownload(context, downloadEntity, true);
        }
    }

    /**
     * Passes straight to DownloadManager2.cancelDownloadById for the app id and version code;
     * nothing else is done here.
     */
    public static void downloadByAppId(Context context, long appId, int versionCode) {
        DownloadManager2.cancelDownloadById(context, appId, versionCode);
    }

    /**
     * 下载模拟游戏
     *
     * @param context 上下文
     * @param game    游戏实体
     */
    public static void downloadEmuGame(Context context, EmuGameEntity game) {
        // Uses the same network rule as checkNetworkAndDownload; emulator games are queued without
        // SDK checks or net-disk routing.
        if (AppPreferences.isWifiRemind()) {
            int nowNet = DeviceUtils3.getNetworkType(context);
            if (nowNet == 1 || nowNet < 0) {
                DownloadManager2.addEmuGameDownload(context, game);
            } else {
                UiHelper.showDialog(context, "网络提醒",
                        "当前使用非wifi流量下载，请确认是否继续",
                        "继续", (dialog, which) -> DownloadManager2.addEmuGameDownload(context, game),
                        "取消", null);
            }
        } else {
            DownloadManager2.addEmuGameDownload(context, game);
        }
    }

    /**
     * 获取下载状态文字
     *
     * @param downloadKey 下载唯一键
     * @param totalSize   文件总大小
     * @return 状态文字
     */
    public static String getStatusText(long downloadKey, long totalSize) {
        // 固定传 -666 版本号
        DownloadEntity download = DownloadManager2.getDownload(downloadKey, -666);
        // Strings come from the application context, so the label can be built without a caller's
        // Context.
        Context appContext = AppApplication.getmApplicationContext();

        if (download == null) {
            return appContext.getString(R.string.download);
        }

        // Example: 50 of 200 downloaded gives 5000 / 200 = 25 and the text "25.00%"; a total of 0
        // returns "100%" without dividing.
        if (download.getStatus() == 0) {
            // 计算百分比
            if (totalSize == 0) {
                return "100%";
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            return df.format((float) ((download.getDownloadSize() * 100) / totalSize)) + "%";
        } else if (download.getStatus() == 1) {
            return appContext.getString(R.string.pause);
        } else {
            // Past the download step, only an unfinished, uncancelled extraction shows a different
            // label; unlike getDownloadStatusText there is no install-status lookup, and
            // everything else reads as downloaded.
            if (download.getmUnzipSize() > 0
                    && download.getZipStatus() != 1
                    && !download.isCancelZip()) {
                return appContext.getString(R.string.unzipping_status);
            }
            return appContext.getString(R.string.downloaded);
        }
    }
}
