/*
 * onCreate fills the static fields once per process, so getInstance and getmApplicationContext
 * return null only when called before it has run. The user entity lives on that single instance,
 * in memory only, until replaced.
 */
package com.norvinor.website;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.norvinor.website.data.entity.UserEntity;

/**
 * The app's Application: keeps the application context, a handler on the main looper and the
 * signed-in user's entity (set by the home screen once the user info has loaded); sets up the HTTP
 * client at start.
 */
public class AppApplication extends Application {

    private static AppApplication instance;
    private static Context mApplicationContext;
    public static Handler mainHandler;

    private UserEntity userEntity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mApplicationContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // The HTTP client is initialised here with the application, so callers need not set it up
        // themselves.
        OkGo.getInstance().init(this);
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getmApplicationContext() {
        return mApplicationContext;
    }

    public static Handler getMainHandler() {
        // mainHandler is public and can be cleared elsewhere; this rebuilds it on the main looper
        // when it is null.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }
}
