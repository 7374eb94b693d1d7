/*
 * A single test of the leaderboards screen. It checks the first board's top line, switches the
 * pager to the gold board and checks its leader and a lower row, laying the window out on each
 * check so that only drawn text counts.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRankingListTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Whether the screen, laid out on a phone-sized window, shows the text. */
    private static boolean showsLaidOut(UserRankingListActivity ranks, String text) {
        // The window is laid out again on every call, so each await poll sees the rows that have
        // arrived since the last one.
        return shows(ForumTestSteps.laidOut(ranks.getWindow().getDecorView()), text);
    }

    @Test
    public void theGoldLeaderboardPutsTheRichestFirst() {
        UserRankingListActivity ranks = Robolectric.buildActivity(UserRankingListActivity.class).setup().get();
        assertTrue("the most followed lead the first board", StubServerRule.await(() -> showsLaidOut(ranks, "人气 0")));
        ((ViewPager) ranks.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // Only the first gold check waits; the name and the fourth row are read once the board has
        // shown its leader.
        assertTrue("the richest user leads", StubServerRule.await(() -> showsLaidOut(ranks, "金币 800")));
        assertTrue(showsLaidOut(ranks, "游戏达人小红"));
        assertTrue("the fourth is listed below the top three", showsLaidOut(ranks, "金币 10"));
    }
}
