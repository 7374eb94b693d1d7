/*
 * Tests that feedback is submitted from the settings screen to the stub server. A non-blank text
 * sent with the commit button must close the screen and appear as "Content" in the store's
 * "feedback" list. Whitespace-only text must show the feedback error toast, keep the screen open
 * and store nothing.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Feedback as the settings screen opens it. */
    private FeedbackActivity open() {
        // The route goes through the settings entry rather than building FeedbackActivity
        // directly, so the screen gets the intent that the settings screen sends.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_setting_feedback));
        return follow(settings, FeedbackActivity.class);
    }

    @Test
    public void feedbackIsSent() {
        FeedbackActivity feedback = open();
        ((EditText) feedback.findViewById(R.id.input)).setText("下载速度有点慢");
        tap(feedback.findViewById(R.id.btn_commit));
        // Finishing is the signal that the server has answered the send.
        assertTrue("the screen closes once sent", StubServerRule.await(feedback::isFinishing));
        assertEquals("下载速度有点慢", server.store().list("feedback").getJSONObject(0).getString("Content"));
    }

    @Test
    public void anEmptyFeedbackIsRefused() {
        FeedbackActivity feedback = open();
        ((EditText) feedback.findViewById(R.id.input)).setText("   ");
        tap(feedback.findViewById(R.id.btn_commit));
        // Idling the main looper runs the posted work, so the toast exists before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(feedback.getString(R.string.error_feedback_content), ForumTestSteps.toast());
        assertFalse(feedback.isFinishing());
        // The refusal happened before any request, because the store's list stays empty.
        assertTrue(server.store().list("feedback").isEmpty());
    }
}
