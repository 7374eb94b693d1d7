/*
 * Runs the app from its manifest launcher through the first screens a user reaches. A StubServer
 * runs on a free local port, and its base URL is published through the stub.server property. Each
 * later screen is built with Robolectric from the intent the previous one recorded, the main
 * looper is drained, and the visible texts are printed by report and collect. The steps run in a
 * fixed order: confirm buttons, permission result, splash tap, then following started activities.
 * The server is stopped in finally even when a step throws.
 */
package com.norvinor.website;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvinor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the manifest's launcher activity the way Android would, with the
 * server stand-in on this machine, accepts the agreement, grants the permissions, follows each
 * screen the app starts, and prints what the user sees (screens reached, their visible texts),
 * saving a PNG of the last screen to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, so baseUrl is read after start rather than
        // fixed in advance.
        StubServer server = StubServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
        try {
            // The intent comes from the manifest, so the run follows whichever activity is the
            // launcher without naming it.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            assertNotNull("no launcher activity in the manifest", launch);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Drains tasks posted during setup so that dialogs and fragments exist before anything
            // is clicked.
            idle();
            // The user's steps on the way in: accept the agreement, allow the permissions, tap once.
            click(activity.getWindow().getDecorView().getRootView(), "sureButton");
            // The confirm button may sit in a DialogFragment's own window rather than in the
            // activity's, so every fragment with a dialog is searched as well. Fragments without a
            // dialog are skipped.
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                    click(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), "sureButton");
                }
            }
            idle();
            String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE};
            // Granting in the shadow makes later permission checks pass. Calling
            // onRequestPermissionsResult directly delivers an all-granted answer, as if the system
            // prompt had returned.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            report(activity);
            View root = activity.findViewById(android.R.id.content);
            ((View) root).performClick();
            click(root, "rl_splash_container");
            idle();
            Intent next;
            int screens = 0;
            // At most five intents are followed, implicit ones included, because screens++ runs
            // whenever an intent was popped. A sixth intent is popped and then dropped.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && screens++ < 5) {
                // An implicit intent has no component to build, so only its action is printed.
                if (next.getComponent() == null) {
                    System.out.println("-> asks the system: " + next.getAction());
                    continue;
                }
                System.out.println("-> starts " + next.getComponent().getClassName());
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Twenty rounds of idle plus a 100 ms sleep give background threads about two
                // seconds to answer and post results back to the main looper.
                for (int i = 0; i < 20; i++) {
                    idle();
                    Thread.sleep(100);
                }
                report(activity);
            }
            // Only the last activity reached is drawn, whether that is the launcher or a followed
            // screen.
            savePng(activity, new File("target/start/screen.png"));
        } finally {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, String idName) {
        // getIdentifier returns 0 for an unknown id name. A missing id or view is skipped
        // silently, so an absent step does not fail the run.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view != null) {
            view.performClick();
        }
    }

    private static void report(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone subtrees are skipped whole, so text inside hidden containers is not
        // reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped. Buttons are included, since they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before a layout pass the decor view may have zero size, so a 1080x1920 bitmap is used in
        // that case.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The mkdirs result is ignored. If the folder cannot be made, the stream below throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }
}
