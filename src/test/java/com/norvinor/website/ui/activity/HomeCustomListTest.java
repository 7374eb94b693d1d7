/*
 * Checks that a home block's button opens the server-defined list it names. The test opens the
 * home screen, taps the block's "更多" button, follows the CustomActivity it starts, and waits until
 * that screen shows the page title and an entry that appears only on the target page, so a list
 * copied from home's own block would fail.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.find;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A home block's button of JumpType 99 opens the server-defined list its Action and Param name. */
@RunWith(RobolectricTestRunner.class)
public class HomeCustomListTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theSeededHomeBlockOpensItsCustomList() {
        // openHome and homePage come from NewHomeActivityTest, so this test depends on the home
        // screen's loading steps there.
        NewHomeActivity home = NewHomeActivityTest.openHome();
        View more = find(NewHomeActivityTest.homePage(home, "更多"), "更多");
        tap(more);
        CustomActivity list = follow(home, CustomActivity.class);
        // 王城争霸 is on the "popular" page only, not on home's own block.
        assertTrue("the page of the block's Param shows", StubServerRule.await(() -> shows(list, "人气总榜") && shows(list, "王城争霸")));
    }
}
