/*
 * Downloads an APK from the URL passed in the start intent, shows its progress in a notification
 * and offers the file for installation. onStartCommand builds the target path,
 * showStartNotification posts notification 0, and downloadApk starts the HTTP download whose
 * callbacks update that same notification. Success and failure are forwarded as messages to
 * UpdateHandler, which replaces notification 0 with a final one. Fields such as apkPath, apkName,
 * notification and notificationManager are shared between these steps, so showStartNotification
 * must run before any callback fires.
 */
package com.norvinor.website.util.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.norvinor.website.ui.activity.NewHomeActivity;
import com.norvinor.website.util.HTTP.HttpResult;
import com.norvinor.website.util.HTTP.callback.HttpCallback;
import com.norvinor.website.util.HTTP.client.HttpHelper;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.leto.game.fcm.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import org.apache.http.HttpException;

/**
 * 更新服务
 */
public class UpdateServer extends Service {

    private String downloadUrl = "";
    private RemoteViews remoteViews;
    private String apkPath;
    private NotificationManager notificationManager;

    private Notification notification;// 通知栏信息
    private Intent homeIntent;
    private String apkName;

    public UpdateServer() {
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int paramInt1, int paramInt2) {
        try {
            if (intent != null) {
                downloadUrl = intent.getStringExtra("downurl");
                // The file name is the URL's hash code, so the same URL always maps to the same
                // path. A missing "downurl" extra makes hashCode throw, and the catch below
                // absorbs that.
                apkName = downloadUrl.hashCode() + "";// 每个文件是不一样的，因此需要动态创建
                String member_id = DeviceUtils2.getExternalStoragePath(this);
                String path = member_id + "/Android/data/com.norvinor.market/apps/" + apkName + ".apk";
                // The notification is shown before the download starts because the progress
                // callback writes into the remoteViews and notification set up there.
                showStartNotification();
                downloadApk(downloadUrl, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, paramInt1, paramInt2);
    }

    private static void installApk(File file, Context context) {
        context.startActivity(buildInstallIntent(file));
    }

    /**
     * Takes the text after the last dot: for "123.apk" that is "apk", which gives the
     * package-archive type. A name without a dot is compared whole, since lastIndexOf gives -1 and
     * the substring starts at 0.
     */
    private static String getMimeType(File file) {
        String substring = file.getName();
        substring = substring.substring(substring.lastIndexOf(".") + 1, substring.length());
        return substring.equals("apk") ? "application/vnd.android.package-archive" : "*/*";
    }

    /**
     * Shared by the immediate install in onSuccess and the tap-to-install notification in
     * UpdateHandler, so both open the file the same way.
     */
    private static Intent buildInstallIntent(File file) {
        Uri uri = Uri.fromFile(file);
        String mimeType = getMimeType(file);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(268435456);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    private PendingIntent pendingIntent;

    /**
     * 显示通知栏
     */
    @SuppressWarnings("deprecation")
    private void showStartNotification() {
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // At this point pendingIntent still holds its previous value, which is null on the first
        // start. The contentIntent assigned further down is what the notification ends up using.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("星辰乐园");
        builder.setContentText("下载：0%");
        builder.setSmallIcon(R.drawable.ic_notify_download);
        builder.setContentIntent(pendingIntent);
        notification = builder.getNotification();
        notification.icon = R.mipmap.ic_notify_large;
        notification.tickerText = "开始下载";
        remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_item);
        remoteViews.setTextViewText(R.id.title, "正在下载");
        remoteViews.setTextViewText(R.id.progress, "0%");
        remoteViews.setProgressBar(R.id.download_progress, 100, 0, false);
        // RemoteViews填入Notification中
        notification.contentView = remoteViews;

        homeIntent = new Intent(this, NewHomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);
        notification.contentIntent = pendingIntent;

        // Every notify call in this class uses id 0, so progress, failure and success updates all
        // replace this one notification.
        notificationManager.notify(0, notification);
    }

    private void downloadApk(String downloadUrl, String fileName) {
        // Stored in a field because onSuccess and UpdateHandler read the path later, after this
        // method has returned.
        this.apkPath = fileName;// 设置下载路径
        HttpHelper udHttpUtils = new HttpHelper();
        // Created on the thread running onStartCommand, so its messages are handled there. what=1
        // means success; what=0 means failure, with the error text in obj.
        final UpdateHandler handler = new UpdateHandler(this);
        udHttpUtils.download(downloadUrl, fileName, new HttpCallback<File>() {
            @Override
            public void onSuccess(HttpResult<File> result) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
                // Installation starts right away here, as well as through the notification the
                // handler posts for what=1.
                installApk(new File(apkPath), UpdateServer.this);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Message msg2 = handler.obtainMessage();
                msg2.what = 0;
                msg2.obj = msg;
                handler.sendMessage(msg2);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

                DecimalFormat df = new DecimalFormat("0.00");
                // Progress is rounded to two decimals and then scaled to a whole percent: 256 of
                // 1024 bytes gives "0.25" and then 25%.
                String format = df.format(current * 1.0 / total);

                remoteViews.setTextViewText(R.id.progress,
                        (int) (Float.parseFloat(format) * 100) + "%");
                remoteViews.setProgressBar(R.id.download_progress, 100,
                        (int) (Float.parseFloat(format) * 100), false);
                // Re-posting the same notification object is what makes the RemoteViews changes
                // appear.
                notificationManager.notify(0, notification);
            }
        });
    }

    /**
     * Holds the service only weakly, so pending messages do not keep it reachable after it is
     * destroyed.
     */
    static class UpdateHandler extends Handler {

        final WeakReference<UpdateServer> serverRef;

        UpdateHandler(UpdateServer server) {
            serverRef = new WeakReference<>(server);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateServer server = serverRef.get();
            switch (msg.what) {
                // Failure builds a fresh notification titled with apkName that disappears when
                // tapped.
                case 0:
                    Notification.Builder builder2 = new Notification.Builder(server);
                    builder2.setContentTitle(server.apkName);
                    builder2.setContentText("下载失败");
                    builder2.setSmallIcon(R.drawable.ic_notify_download);
                    builder2.setAutoCancel(true);// 用户点击后通知自动消失
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        server.notification = builder2.build();
                    } else {
                        server.notification = builder2.getNotification();
                    }
                    server.notificationManager.notify(0, server.notification);

                    break;
                case 1:

                    // Success builds a replacement notification that opens the same install intent
                    // as installApk when tapped and then clears itself.
                    File file = new File(server.apkPath);
                    Intent intent = buildInstallIntent(file);

                    // 更新通知
                    // 最终结果必须让用户点击安装，需要设置pendingintent
                    Notification.Builder builder = new Notification.Builder(server);
                    builder.setContentTitle(server.apkName);
                    builder.setContentText("下载成功，点击安装");
                    builder.setSmallIcon(R.drawable.ic_notify_download);
                    builder.setAutoCancel(true);// 用户点击后通知自动消失
                    server.pendingIntent = PendingIntent.getActivity(server, 0,
                            intent, 0);
                    server.notification.contentIntent = server.pendingIntent;
                    server.notification.flags |= Notification.FLAG_AUTO_CANCEL;// 设置点击后通知消失
                    builder.setContentIntent(server.pendingIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        server.notification = builder.build();
                    } else {
                        server.notification = builder.getNotification();
                    }
                    server.notificationManager.notify(0, server.notification);

                    server.stopService(server.homeIntent);
                    break;
                default:
                    server.stopService(server.homeIntent);
                    break;
            }
        }
    }

}
