/*
 * Tests the settings screen: a switch's new state must be written to preferences and restored when
 * the screen opens again, and the about entry must open a screen showing a version line.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void aSwitchIsKeptWhenTheSettingsOpenAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchView retry = settings.findViewById(R.id.ll_setting_download_retry);
        // The starting state is read, not assumed, so the test holds whichever way the preference
        // begins.
        boolean before = retry.isOpened();
        tap(retry);
        assertEquals(!before, retry.isOpened());
        // The tap must also write AppPreferences, not only change the switch.
        assertEquals(!before, AppPreferences.isDownloadRetry());

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new activity reads the stored value, proving the setting outlives the first screen.
        assertEquals(!before, ((SwitchView) again.findViewById(R.id.ll_setting_download_retry)).isOpened());
    }

    @Test
    public void theAboutScreenShowsTheVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_setting_wap));
        About about = follow(settings, About.class);
        // Any shown text starting with "版本 " passes, so the version number itself is not checked.
        assertTrue(ForumTestSteps.texts(about.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("版本 ")));
    }
}
