/*
 * Covers the screen that installs the service packages listed by the stub server. The first test
 * waits for the framework item to show its not-installed status, taps it, and follows the APK from
 * the server's served-file counter to the installer intent the app fires. The second test edits
 * the seeded service list so one entry needs SDK 99, then checks that the screen still reaches its
 * one-tap install state.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.GoogleItem;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void tappingAServiceDownloadsItAndOpensTheInstaller() {
        // The device is set to report Wi-Fi before the activity starts, so the download begins as
        // soon as it is tapped.
        AppDetailXuanTingActivityTest.onWifi();
        GoogleActivity activity = Robolectric.buildActivity(GoogleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoogleActivity.class)).setup().get();
        GoogleItem framework = activity.findViewById(R.id.item_sv_framework);
        assertTrue("the list loads", StubServerRule.await(() -> "未安装".equals(framework.getmTvStatus())));

        tap(framework);
        // The store counts each file it serves, so a nonzero count proves the APK was actually
        // fetched.
        assertTrue("the file is served", StubServerRule.await(() -> server.store().counter("served gsf_28.apk") > 0));
        Intent install = DownloadActivityTest.installerOpened();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("gsf_28.apk"));
    }

    @Test
    public void aServiceListWithoutTheStoreStillOpens() {
        // the server leaves out the Play Store, which needs a newer system than the phone's
        server.store().list("google_services").getJSONObject(3).put("MinSdk", 99);
        GoogleActivity activity = Robolectric.buildActivity(GoogleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoogleActivity.class)).setup().get();
        ProgressButtonColor action = activity.findViewById(R.id.action_button);
        assertTrue(StubServerRule.await(() -> "一键安装".equals(String.valueOf(action.getCurrentText()))));
    }
}
