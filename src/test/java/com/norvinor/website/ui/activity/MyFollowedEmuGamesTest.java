/*
 * Robolectric tests for MyNoticeActivity. Each test adds one follow row for ForumTestSteps.PLAYER
 * straight to the stub server's "follows" list, then builds the screen and checks which games it
 * lists. Any change to the "apps" data has to come before followedAndOpened, because that helper
 * builds the activity at its end. The two download tests hold the store's lock while they tap a
 * row's download button, so the row can be checked while the download is still running.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** My follows' emulator-games tab lists the emulator games I follow, and only those; a followed game's row shows its download. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowedEmuGamesTest {

    /**
     * Each test gets its own stub server, so a follow row added in one test never shows in
     * another.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** My follows, opened after a game was followed as its detail's follow button stores it (AddFollow: fType 0 a game, 6 an emulator game). */
    private MyNoticeActivity followedAndOpened(String fType, String appId) {
        // The identifier is set before the activity is built, so the user the screen runs as
        // matches the UserId of the seeded follow row.
        AppPreferences.setUserIdentifier(ForumTestSteps.PLAYER);
        JSONObject follow = new JSONObject();
        follow.put("UserId", ForumTestSteps.PLAYER);
        follow.put("fType", fType);
        follow.put("AppId", appId);
        // The row is appended to the store directly, in the shape the follow button would store
        // it, so no detail screen has to be driven.
        server.store().list("follows").add(follow);
        return Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
    }

    @Test
    public void theEmulatorGamesTabListsTheOnesIFollow() {
        MyNoticeActivity follows = followedAndOpened("6", "3");
        ((ViewPager) follows.findViewById(R.id.viewpager_result_content)).setCurrentItem(1);
        assertTrue("the followed game is listed", StubServerRule.await(() -> shows(follows, "勇者传说")));
        // "像素骑士" has no follow row, so it must not appear on the tab.
        assertFalse("a game not followed is not", shows(follows, "像素骑士"));
    }

    @Test
    public void aFollowedGamesRowShowsItsDownloadProgress() {
        // Wi-Fi and free space are set up before the screen is built, so tapping download starts
        // the transfer at once.
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        MyNoticeActivity follows = followedAndOpened("0", "1");
        assertTrue("关注游戏 lists the game", StubServerRule.await(() -> shows(follows, "星海远航2.1.0")));
        View row = ForumTestSteps.item(follows.getWindow().getDecorView(), "星海远航2.1.0");
        synchronized (server.store()) {  // the file comes once the row shows the download running
            tap(row.findViewById(R.id.btn_download));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the list's one-second redraw
            TextView progress = row.findViewById(R.id.tv_downsize);
            // Both checks stay inside the locked block, while the download is still running; after
            // the block ends the file may arrive and the progress text may change.
            assertTrue("the row shows its progress", progress.isShown() && progress.getText().length() > 0);
        }
    }

    @Test
    public void aFollowedGameOfUnknownSizeShowsItsDownloadRunning() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        // With FileSize 0, the next test asserts only that the progress view is shown, not that it
        // has text as this one does.
        server.store().find("apps", "AppId", "1").put("FileSize", 0);  // the catalogue gives no size for it
        MyNoticeActivity follows = followedAndOpened("0", "1");
        assertTrue("关注游戏 lists the game", StubServerRule.await(() -> shows(follows, "星海远航2.1.0")));
        View row = ForumTestSteps.item(follows.getWindow().getDecorView(), "星海远航2.1.0");
        synchronized (server.store()) {  // the file comes once the row shows the download running
            tap(row.findViewById(R.id.btn_download));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the list's one-second redraw
            // Unlike the sized case, only visibility is asserted here, because with no size there
            // is no length to compare.
            assertTrue("the row shows its download", row.findViewById(R.id.tv_downsize).isShown());
        }
    }
}
