package com.norvinor.website.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.util.AppCacheUtils;
import com.norvinor.website.util.EmulatorUtil;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.dialog.ApkInstallUtils;

/**
 * Background service started with the home screen so the app's process stays up while downloads
 * and installs run; while it runs it receives broadcast action 5 (a finished download to install,
 * the record in "extra_object": 安装 on a finished download, or the auto-install when a download
 * ends) and hands the downloaded package to the system installer, and action 6 (a download's
 * message for the user in "extra_object") and shows it as a toast.
 */
public class MessageService extends Service {

    private BroadcastActions installActions;

    @Override
    public void onCreate() {
        super.onCreate();
        installActions = new BroadcastActions(this, new int[]{5, 6});
        installActions.setListener(msg -> {
            if (msg.what == 6 && msg.obj instanceof String) {
                Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            // An emulator game (a negative CN) is no package to install.
            if (msg.obj instanceof DownloadEntity && ((DownloadEntity) msg.obj).getCN() >= 0) {
                installPackage(this, (DownloadEntity) msg.obj);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        installActions.unregister();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Installs the APK downloaded for this record; an emulator game's (a negative CN) is opened
     * with its emulator.
     */
    public static void installPackage(Context context, DownloadEntity entity) {
        if (context == null || entity == null) {
            return;
        }
        if (entity.getCN() < 0) {
            EmulatorUtil.Companion.getInstance().launchGame(context, entity);
            return;
        }
        ApkInstallUtils.installApk(context, AppCacheUtils.getApkPath(entity.getFileLink()));
    }
}
