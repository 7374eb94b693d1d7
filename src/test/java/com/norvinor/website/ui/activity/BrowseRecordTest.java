/*
 * Robolectric test that opening a game's detail adds the game to the browse history. It opens game
 * 2 through the detail test's helper, then starts BrowseRecordActivity and waits for the game's
 * title to appear there.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static org.junit.Assert.assertTrue;

import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseRecordTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aViewedGameIsInTheHistory() {
        // Opening the detail is the only step that could have recorded the visit.
        AppDetailXuanTingActivityTest.open(2, "古城谜踪");

        BrowseRecordActivity history = Robolectric.buildActivity(BrowseRecordActivity.class).setup().get();
        assertTrue("the game is in the history", StubServerRule.await(() -> shows(history, "古城谜踪")));
    }
}
