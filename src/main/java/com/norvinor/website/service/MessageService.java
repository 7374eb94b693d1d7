package com.norvinor.website.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.util.AppCacheUtils;
import com.norvinor.website.util.dialog.ApkInstallUtils;

/**
 * Background service started with the home screen so the app's process stays up while downloads
 * and installs run; it also hands downloaded packages to the system installer.
 */
public class MessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Installs the APK downloaded for this record.
     */
    public static void installPackage(Context context, DownloadEntity entity) {
        if (context == null || entity == null) {
            return;
        }
        ApkInstallUtils.installApk(context, AppCacheUtils.getApkPath(entity.getFileLink()));
    }
}
