/*
 * Replaces the cover of published album 31 from the album editor and checks the server's record.
 * The editor is started with a SubjectEntity holding only the id and title, as the album's detail
 * screen passes it. The test taps the cover, confirms the dialog, then picks and crops an image
 * through SubjectPublishTest's shared step. Once the upload toast shows, the stored album must
 * have a cover path under /upload/ and its status back at 编辑中.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


/** The cover of my published album, replaced from the album editor. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCoverTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aNewCoverIsUploadedAndTheAlbumGoesBackToEditing() throws Exception {
        // The user is set before the editor is built, so every request the editor sends runs as
        // album 31's author.
        AppPreferences.setUserIdentifier(ForumTestSteps.MODERATOR);  // the author of album 31
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // what my album's detail sends for an album on the server
        SubjectEntity album = new SubjectEntity();
        album.setAlbumId(31);
        album.setTitle("冬日必玩冒险游戏");
        // setup runs the activity through create, start and resume, so its views exist for the
        // taps that follow.
        EditMySubjectActivity edit = Robolectric.buildActivity(EditMySubjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditMySubjectActivity.class).putExtra("editsubjectdetail", album)).setup().get();
        tap(edit.findViewById(R.id.cover));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));  // "确定"
        SubjectPublishTest.pickAndCrop(edit, "winter.jpg");
        // The upload answers off the main thread, so the test polls for its toast instead of
        // checking once.
        assertTrue(StubServerRule.await(() -> "图片上传成功".equals(ForumTestSteps.toast())));
        JSONObject stored = server.store().find("albums", "AlbumId", 31);
        // The stored path doubles as the failure message, so a wrong prefix shows what was saved.
        assertTrue(stored.getString("Cover"), stored.getString("Cover").startsWith("/upload/"));
        assertEquals("编辑中", stored.getString("Status"));
    }
}
