/*
 * Posts and clears the app's system notifications for incoming messages, download progress, unzip
 * progress and available app updates. Each method fetches the NotificationManager and cancels its
 * own notification when there is nothing to show. It then creates its channel on Android O and
 * later, builds the notification with NotificationCompat and posts it. Every kind uses a fixed id
 * that matches its channel id string: 1 for downloads, 2 for unzipping, 3 for updates and 4 for
 * messages. A later call therefore replaces or cancels the earlier notification of the same kind.
 */
package com.norvinor.website.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.ui.activity.DownloadActivity;
import com.norvinor.website.ui.activity.NewHomeActivity;
import com.norvinor.website.util.network.http.BaseEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class NotificationHelper {

    /**
     * 显示推送消息通知
     */
    public static void showMessageNotification(BaseEntity data, Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // A row count of zero or less removes any message notification already showing under id 4
        // instead of posting one.
        if(data.getRowCount() <= 0){
            notificationManager.cancel(4);
            return;
        }

        String title = context.getString(R.string.you_got_many_messages,String.valueOf(data.getRowCount()));
        // The suffix 等 ("etc.") follows the message only when more than one message is counted, so
        // a count of 3 shows the message followed by 等.
        String moreMsg = data.getRowCount() > 1 ? "等": "";
        String code = context.getString(R.string.you_got_many_messages2,data.getMessage() + moreMsg, String.valueOf(data.getRowCount()));

        // Tapping opens NewHomeActivity with extra_type 3, and FLAG_ACTIVITY_CLEAR_TOP reuses an
        // instance already in the task by clearing the activities above it.
        Intent contentIntent = new Intent(context, NewHomeActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent.putExtra("extra_type", 3);

        // Channels exist only from Android O, where one must be created before posting to it;
        // creating an existing channel id again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("4", "newGame", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // FLAG_ONE_SHOT lets the PendingIntent fire only once, auto-cancel removes the
        // notification when tapped, and DEFAULT_ALL adds the default sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "4")
                .setContentTitle(title)
                .setContentText(code)
                .setContentIntent(PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT))
                .setTicker(title)
                .setWhen(System.currentTimeMillis())//设置通知时间，默认为系统发出通知的时间，通常不用设置
                .setPriority(Notification.PRIORITY_HIGH) //优先级: 高
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon((R.mipmap.ic_launcher));

        NotificationManagerCompat.from(context).notify(4, builder.build());
    }

    /**
     * Shows download progress in a custom layout. A null entity or a total size that is not
     * positive cancels id 1, which also keeps the division below from dividing by zero.
     */
    public static void showDownloadProgressNotification(DownloadEntity entity, Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        if(entity == null || entity.getSize() <= 0){
            notificationManager.cancel(1);
            return;
        }

        // Glide fetches the icon asynchronously and writes it into this RemoteViews when it
        // arrives; the notification below is built and posted without waiting for it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_download_progress_notification);
        Glide.with(context)
                .asBitmap()
                .load(ImageLoader.buildGlideUrl(entity.getIcon()))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        remoteViews.setBitmap(R.id.ivIcon, "setImageBitmap", resource);
                    }
                });


        // Multiplying by the long 100L keeps the product in long arithmetic before the division,
        // so 512 of 2048 gives 25; the result is truncated toward zero.
        int percentage = (int) (entity.getDownloadSize() * 100L / entity.getSize());

        // The title format gets an empty second argument, because the percentage goes into its own
        // tvProgress text.
        String notificationTitle = context.getString(R.string.download_progress_notification_title,entity.getTitle(),"");
        String notificationTime = percentage + "%";
        String notificationTicker = context.getResources().getString(R.string.notice_download_progress_start, entity.getTitle());
        remoteViews.setTextViewText(R.id.tvTitle,notificationTitle);
        remoteViews.setTextViewText(R.id.tvProgress,notificationTime);
        remoteViews.setProgressBar(R.id.pbProgress,100, percentage, false);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1")
                .setContent(remoteViews)
                .setTicker(notificationTicker)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_LOW) //设置该通知优先级
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_download);

        // A content intent that opens DownloadActivity is attached only when getCN() is not
        // negative; otherwise tapping the notification opens nothing.
        if(entity.getCN() >= 0){
            Intent intent = new Intent(context, DownloadActivity.class);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "downloadProgress", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        // Assigning FLAG_ONGOING_EVENT replaces every flag the builder set and leaves only that
        // bit, which keeps the notification from being swiped away.
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManagerCompat.from(context).notify(1, notification);
    }



    /**
     * Mirrors the download notification for unzip progress under id and channel 2. It cancels that
     * notification when the entity is null or getmUnzipSize() is not positive.
     */
    public static void showUnzipProgressNotification(DownloadEntity entity,  Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        if(entity == null || entity.getmUnzipSize() <=0 ){
            notificationManager.cancel(2);
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_download_progress_notification);
        Glide.with(context)
                .asBitmap()
                .load(ImageLoader.buildGlideUrl(entity.getIcon()))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        remoteViews.setBitmap(R.id.ivIcon, "setImageBitmap", resource);
                    }
                });

        final String CHANNEL_ID = "2";
        // Progress is getZipSize() over getmUnzipSize() as a percentage, computed in long
        // arithmetic and truncated, then put into the title; the tvProgress text is left unset.
        int percentage = (int) (entity.getZipSize() * 100L / entity.getmUnzipSize());
        String notificationTitle = context.getString(R.string.unzip_progress_notification_title,entity.getTitle(),percentage + "%");
        String notificationTicker = context.getResources().getString(R.string.notice_unzip_start, entity.getTitle());

        remoteViews.setTextViewText(R.id.tvTitle,notificationTitle);
        remoteViews.setProgressBar(R.id.pbProgress,100, percentage,false);


        // Unlike the download notification, this one always attaches the tap intent to
        // DownloadActivity.
        Intent intent = new Intent(context, DownloadActivity.class);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContent(remoteViews)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setTicker(notificationTicker)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_LOW) //设置该通知优先级
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_unzip);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "unzipProgress", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // The channel id string is parsed, so the notification id is 2 and matches the cancel
        // above.
        NotificationManagerCompat.from(context)
                .notify(Integer.parseInt(CHANNEL_ID), notification);
    }

    /**
     * 显示应用更新通知
     */
    public static void showAppUpdateNotification(List<AppEntity> data, Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // A null or empty list cancels the update notification under id 3.
        if(data == null || data.size() <= 0){
            notificationManager.cancel(3);
            return;
        }

        // The update count fills the title. The tap opens NewHomeActivity with extra_type 2, and
        // request code 3 keeps this PendingIntent apart from the message one, which uses 0.
        String code = context.getResources().getString(R.string.you_got_many_updates,data.size() + "");

        Intent contentIntent = new Intent(context, NewHomeActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent.putExtra("extra_type", 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("3", "appUpdate", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "3")
                .setContentTitle(code)
                .setContentIntent(PendingIntent.getActivity(context, 3, contentIntent, PendingIntent.FLAG_ONE_SHOT))
                .setTicker(code)
                .setWhen(System.currentTimeMillis())//设置通知时间，默认为系统发出通知的时间，通常不用设置
                .setPriority(Notification.PRIORITY_HIGH) //优先级: 高
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon((R.mipmap.ic_launcher));

        NotificationManagerCompat.from(context).notify(3, builder.build());
    }


}
