/*
 * A single test that the notices screen of the user centre opens the topic a notice is about. It
 * signs in the player, builds NewUCContentActivity with the extras the user centre sends, waits
 * for the moderator's notice, taps the first row and checks the started intent.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.ForumTestSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserNoticeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aNoticeOpensTheCommentedTopic() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        // What the user centre's notices entry sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewUCContentActivity.class)
                .putExtra("uc_title", "通知信息").putExtra("uc_id", 2);
        NewUCContentActivity notices = Robolectric.buildActivity(NewUCContentActivity.class, intent).setup().get();
        assertTrue("the moderator's comment is a notice",
                StubServerRule.await(() -> shows(notices, "版主阿强")));
        // laidOut gives the list its rows and sizes, which tap requires before it will touch a
        // row.
        RecyclerView list = laidOut(notices.findViewById(R.id.lv_commemt));
        tap(list.getChildAt(0));
        Intent started = shadowOf(notices).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing extra fail, as it differs from 101.
        assertEquals(101L, started.getLongExtra("topic_id", 0));
    }
}
