/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not on Maven Central), a plain stand-in:
 * nothing is sent to another app. isInstall asks the package manager whether the platform's app is installed. A sign-in (doOauthVerify, getPlatformInfo) answers onStart then onCancel, as when the user backs out, unless a test has set an identity for that platform with setTestIdentity: then onComplete with it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI sInstance;
    private static final Map<SHARE_MEDIA, Map<String, String>> sTestIdentities =
            Collections.synchronizedMap(new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class));

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) sInstance = new UMShareAPI();
        return sInstance;
    }

    /** For tests: the profile a sign-in with this platform answers (null: the user cancels). */
    public static void setTestIdentity(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) sTestIdentities.remove(platform);
        else sTestIdentities.put(platform, new HashMap<>(data));
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String packageName = platform.getPackageName();
        if (packageName == null) return true;
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
    }

    private void signIn(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        final Map<String, String> identity = sTestIdentities.get(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (identity != null) {
                    listener.onComplete(platform, action, new HashMap<>(identity));
                } else {
                    listener.onCancel(platform, action);
                }
            }
        });
    }

    /**
     * Empty in this stub, so no listener is ever called from here. In the Umeng SDK an activity
     * passes its own onActivityResult on to this method so that a share or sign-in answered by
     * another app reaches its listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
