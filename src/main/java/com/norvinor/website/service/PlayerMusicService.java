package com.norvinor.website.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the home screen while a download is running and stopped when none is, so the process
 * is kept alive in the background for the downloads.
 */
public class PlayerMusicService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
