/*
 * Asks for the phone-state and external-storage permissions and tells a stored callback when all
 * of them are granted. start keeps the callback in a static field and launches this screen;
 * finishWith hands it over once and clears it. Below API 23 permissions are granted at install, so
 * the screen finishes as granted at once.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * A see-through screen that asks for the games' permissions, then tells the caller when they
 * were granted and closes.
 */
public class PermissionRequestActivity extends Activity {

    private static final String EXTRA_REQUEST_TYPE = "request_type";

    private static final String[] PERMISSIONS = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Only one pending callback at a time; a second start before the result overwrites the first,
     * which then is never called.
     */
    private static PermissionCallback pendingCallback;

    public interface PermissionCallback {
        void onGranted();
    }

    public static void start(Context context, PermissionCallback callback, int requestType) {
        pendingCallback = callback;
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(EXTRA_REQUEST_TYPE, requestType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 23) {
            finishWith(true);
            return;
        }
        // The request type doubles as the request code and defaults to 1.
        requestPermissions(PERMISSIONS, getIntent().getIntExtra(EXTRA_REQUEST_TYPE, 1));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which means the request was cancelled, counts as denied; otherwise a
        // single denial makes it false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        finishWith(granted);
    }

    private void finishWith(boolean granted) {
        // The static is cleared before the callback runs, so a callback that starts a new request
        // keeps its own callback.
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        if (granted && callback != null) {
            callback.onGranted();
        }
        finish();
    }
}
