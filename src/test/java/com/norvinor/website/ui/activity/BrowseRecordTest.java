package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norvinor.website.R;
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
        AppDetailXuanTingActivity detail = Robolectric.buildActivity(AppDetailXuanTingActivity.class,
                AppDetailXuanTingActivityTest.fromHomeList(2)).setup().get();
        TextView title = detail.findViewById(R.id.tv_app_title);
        assertTrue("the game loads", StubServerRule.await(() -> "古城谜踪".equals(title.getText().toString())));

        BrowseRecordActivity history = Robolectric.buildActivity(BrowseRecordActivity.class).setup().get();
        assertTrue("the game is in the history", StubServerRule.await(() -> shows(history, "古城谜踪")));
    }
}
