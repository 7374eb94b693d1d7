/*
 * Tests the splash screen's start-up order: agreement dialog, then permission request, then
 * hand-off to the next screen. Each test builds SplashActivity, idles the main looper so posted
 * work runs, and grants permissions by replaying the last request into onRequestPermissionsResult.
 * A stored agreement version of 3 skips the dialog. A deep-link intent redirects the hand-off to
 * the game detail.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The three permissions the splash must ask for together; grantPermissions answers each with a
     * grant, so the grant array's length must match this one.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Returns the first DialogFragment the activity holds, or null when none has been added.
     */
    private static DialogFragment agreementDialog(SplashActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private static void grantPermissions(SplashActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("permissions were not asked", request);
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void acceptingTheAgreementAsksPermissionsThenHandsOffToHomeOnce() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper runs posted work, so the dialog is there before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = agreementDialog(activity);
        assertNotNull("the agreement dialog shows", dialog);
        assertNull("no permission is asked before agreement", shadowOf(activity).getLastRequestedPermission());

        tap(dialog.getDialog().findViewById(R.id.sureButton));
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores agreement version 3 under "agreement"; the second test relies on that
        // same value to skip the dialog.
        assertEquals(3, activity.getSharedPreferences("agreement", Context.MODE_PRIVATE).getInt("version", 0));
        grantPermissions(activity);
        // The empty loop drains every intent started so far, so the assertions below see only the
        // hand-off.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the system's permission screen
        }

        // Both the countdown and the container are tapped, and exactly one start must follow.
        tap(activity.findViewById(R.id.count_down));
        tap(activity.findViewById(R.id.rl_splash_container));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull("handed off once", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedAgreementVersion3SkipsTheDialog() {
        // commit() writes at once, before the activity is built and reads the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("agreement", Context.MODE_PRIVATE)
                .edit().putInt("version", 3).commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(agreementDialog(activity));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void appDetailDeepLinkOpensTheGameDetail() {
        RuntimeEnvironment.getApplication().getSharedPreferences("agreement", Context.MODE_PRIVATE)
                .edit().putInt("version", 3).commit();
        // The deep link names AppDetail with AppId=42; after the container tap the detail must
        // receive an AppEntity with that id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("25scheme://AppDetail?AppId=42"));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        grantPermissions(activity);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the system's permission screen
        }
        tap(activity.findViewById(R.id.rl_splash_container));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42L, ((AppEntity) next.getSerializableExtra("extra_app")).getAppId());
    }
}
