/*
 * Robolectric test of the complaint form. It opens AppealAppActivity for app 1, picks a complaint
 * type, types the content and submits. It then checks that the activity finishes, that the stub
 * server stored the complaint with the chosen type and text, and that a success toast appeared.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppealAppActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aComplaintIsSentAndTheFormCloses() {
        // what the game detail sends ("我要催更" under the game's title)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppealAppActivity.class).putExtra("extra_app_id", 1L);
        AppealAppActivity activity = Robolectric.buildActivity(AppealAppActivity.class, intent).setup().get();
        // rb_cwx is the choice whose stored type equals the appeal_type_cannot_run string, as the
        // assertion below shows.
        tap(activity.findViewById(R.id.rb_cwx));
        ((EditText) activity.findViewById(R.id.et_content)).setText("打开后黑屏");
        tap(activity.findViewById(R.id.btn_submit));

        // The form finishes once the submit has been handled, so the store is read only after
        // that.
        assertTrue(StubServerRule.await(activity::isFinishing));
        // The app id is matched as the string "1", although the intent carried the long 1L.
        JSONObject complaint = server.store().find("complaints", "AppId", "1");
        assertEquals(activity.getString(R.string.appeal_type_cannot_run), complaint.getString("ComplainType"));
        // endsWith allows the stored content to start with text added before what was typed.
        assertTrue(complaint.getString("Content").endsWith("打开后黑屏"));
        assertEquals("提交成功，感谢您的反馈", ForumTestSteps.toast());
    }
}
