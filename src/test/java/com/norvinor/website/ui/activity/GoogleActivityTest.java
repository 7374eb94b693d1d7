package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.GoogleItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void tappingAServiceDownloadsItAndOpensTheInstaller() {
        AppDetailXuanTingActivityTest.onWifi();
        GoogleActivity activity = Robolectric.buildActivity(GoogleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoogleActivity.class)).setup().get();
        GoogleItem framework = activity.findViewById(R.id.item_sv_framework);
        assertTrue("the list loads", StubServerRule.await(() -> "未安装".equals(framework.getmTvStatus())));

        tap(framework);
        assertTrue("the file is served", StubServerRule.await(() -> server.store().counter("served gsf_28.apk") > 0));
        // the installer queue is looked at every half second
        Intent[] install = new Intent[1];
        assertTrue("the installer opens", StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            install[0] = shadowOf(activity).getNextStartedActivity();
            return install[0] != null;
        }));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().toString(), install[0].getData().toString().endsWith("gsf_28.apk"));
    }
}
