/*
 * Robolectric tests of the app ranking screen against the stub server's seeded ranks. They cover
 * the day ranking's top three, paging back one day, a ranking with only two games, and reaching
 * the screen from a home block's more button. The ranking loads asynchronously, so each test waits
 * on a title's text with StubServerRule.await before reading the first, second and third title
 * views.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.find;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRankListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theDayRankingShowsItsTopThree() {
        // the home cards and AppJumper start it with a plain intent
        AppRankListActivity activity = Robolectric.buildActivity(AppRankListActivity.class).setup().get();
        // The first title is polled until it shows the expected app, which also covers the view
        // not existing yet. The other two titles are then read directly, since the same response
        // fills them.
        assertTrue(StubServerRule.await(() -> {
            TextView first = activity.findViewById(R.id.first_title);
            return first != null && "方块农场".equals(first.getText().toString());
        }));
        assertEquals("星海远航", ((TextView) activity.findViewById(R.id.second_title)).getText().toString());
        assertEquals("极速赛道", ((TextView) activity.findViewById(R.id.third_title)).getText().toString());
    }

    @Test
    public void theDayBeforeShowsThatDaysRanking() {
        AppRankListActivity activity = Robolectric.buildActivity(AppRankListActivity.class).setup().get();
        TextView first = activity.findViewById(R.id.first_title);
        // The first ranking must be shown before paging back. Otherwise the later wait could pass
        // on text that was already there.
        assertTrue(StubServerRule.await(() -> "方块农场".equals(first.getText().toString())));
        tap(activity.findViewById(R.id.beforePage));
        // The same TextView is kept across paging, so a change in its text shows that the earlier
        // day's data has arrived.
        assertTrue("the ranking of the day before", StubServerRule.await(() -> "极速赛道".equals(first.getText().toString())));
        // On the earlier day the apps change places, so the app that led today ranks second.
        assertEquals("方块农场", ((TextView) activity.findViewById(R.id.second_title)).getText().toString());
    }

    @Test
    public void aDayRankingOfTwoGamesListsThemBoth() {
        // Replaces the seeded ranking under key "1" with apps 3 and 1 only, so just two entries
        // exist.
        server.store().object("app_ranks").put("1", JSONArray.parseArray("[3, 1]"));
        AppRankListActivity activity = Robolectric.buildActivity(AppRankListActivity.class).setup().get();
        assertTrue(StubServerRule.await(() -> ForumTestSteps.shows(activity, "方块农场") && ForumTestSteps.shows(activity, "星海远航")));
        // No text "4" should appear, meaning no fourth rank row is drawn for a two-entry list.
        assertFalse("no row ranks fourth", ForumTestSteps.shows(activity, "4"));
    }

    @Test
    public void theHomeRankBlocksMoreOpensTheRanking() {
        // A home block with one rank tab is parsed from JSON. Its Data then gets app 4 from the
        // store so the block has content.
        JSONObject block = JSONObject.parseObject("{\"Style\": 15, \"RankData\": [{\"Title\": \"新游榜\", \"RankType\": \"1\"}]}");
        block.getJSONArray("RankData").getJSONObject(0).put("Data", new Object[]{server.store().find("apps", "AppId", 4)});
        // Inserted at index 0 so the block is the first one on the home page.
        server.store().list("home_ui").add(0, block);
        NewHomeActivity home = NewHomeActivityTest.openHome();
        // The more button sits beside the tab title: it is found under the parent of the view that
        // shows the title.
        tap(((View) find(NewHomeActivityTest.homePage(home, "新游榜"), "新游榜").getParent()).findViewById(R.id.morex));
        // The test passes only if follow finds that the home screen started AppRankListActivity.
        follow(home, AppRankListActivity.class);
    }
}
