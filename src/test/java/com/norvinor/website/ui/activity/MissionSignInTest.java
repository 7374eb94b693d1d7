/*
 * Covers the mission screen's gold rewards for user 10001, who starts with 100 gold in both the
 * app cache and the server store. A daily sign-in raises gold to 105 everywhere and locks the
 * sign-in area against more taps. Claiming a finished mission adds 10 to make 110. The mission is
 * first marked done by posting to the server directly, the same call the search screen makes. Each
 * test compares the on-screen coin text, the server store and, for sign-in, the cached gold.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MissionSignInTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void loggedIn() {
        // What LoginActivity stores after a login, and the gold the user centre caches.
        AppPreferences.setUserIdentifier("10001");
        AppPreferences.setUserGold("10001", 100L);
    }

    /**
     * Reads a TextView's current text from the activity by id.
     */
    private static String text(MissionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads gold from the server store, independently of what the screen or the cache shows.
     */
    private int serverGold() {
        return server.store().find("users", "UserId", "10001").getIntValue("Gold");
    }

    @Test
    public void signingInGrowsGoldOnceAndTakesNoSecondTap() throws InterruptedException {
        MissionActivity activity = Robolectric.buildActivity(MissionActivity.class).setup().get();
        // The sign-in title only reaches its not-yet-signed-in text after the mission data loads,
        // so the tap waits for it.
        assertTrue(StubServerRule.await(() -> "点我签到".equals(text(activity, R.id.signInTitleText))));
        assertEquals("100", text(activity, R.id.coinsText));

        Thread.sleep(1100); // past the app-wide repeated-tap guard, which an earlier test's tap may hold
        tap(activity.findViewById(R.id.signInLayout));
        assertTrue(StubServerRule.await(() -> "今日已签到".equals(text(activity, R.id.signInTitleText))));
        // A sign-in is worth 5 gold: 100 + 5 = 105, checked on screen and on the server.
        assertEquals("105", text(activity, R.id.coinsText));
        assertEquals(105, serverGold());

        assertFalse("signed in, the sign-in area takes no more taps", activity.findViewById(R.id.signInLayout).isClickable());
        // The cached gold follows the server, so other screens that read AppPreferences see 105
        // too.
        assertEquals(105L, (long) AppPreferences.getUserGold("10001"));
    }

    /** What the search screen reports once the user searched a game today (SearchActivity). */
    private static void searchedAGameToday() throws Exception {
        // The form is posted straight to the stub server's MyTask endpoint, whose address comes
        // from the "stub.server" system property. This marks today's search-game task as done
        // before the mission list loads.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("stub.server") + "/v99/User/MyTask.aspx").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write("UserId=10001&Act=DailySearchGame".getBytes(StandardCharsets.UTF_8));
        // A 200 status also forces the request to be sent, since HttpURLConnection sends a posted
        // body only when a response is requested.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void claimingAFinishedMissionAddsItsGold() throws Exception {
        searchedAGameToday();
        // the claim plays the reward sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.achievement), new ShadowMediaPlayer.MediaInfo());
        MissionActivity activity = Robolectric.buildActivity(MissionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for the "搜索游戏" row to exist after a layout pass, so its claim button can be read.
        assertTrue(StubServerRule.await(() -> ForumTestSteps.item(ForumTestSteps.laidOut(list), "搜索游戏") != null));
        ProgressButtonColor claim = ForumTestSteps.item(list, "搜索游戏").findViewById(R.id.ptv_go);
        assertEquals("领取", claim.getCurrentText().toString());

        tap(claim);
        // The mission is worth 10 gold: 100 + 10 = 110, shown once the claim has gone through.
        assertTrue(StubServerRule.await(() -> "110".equals(text(activity, R.id.coinsText))));
        assertEquals(110, serverGold());
        // The row is looked up again after layout because the list redraws it once claimed, and
        // the old view may no longer be the one shown.
        assertEquals("已完成", ((ProgressButtonColor) ForumTestSteps.item(ForumTestSteps.laidOut(list), "搜索游戏")
                .findViewById(R.id.ptv_go)).getCurrentText().toString());
    }
}
