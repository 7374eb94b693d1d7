package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.ForumTestSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chinalwb.are.span.AreImageSpan;
import com.norvinor.website.R;
import com.norvinor.website.data.database.TopicDraftDao;
import com.norvinor.website.testing.StubServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TopicDraftTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aSavedDraftReopensInTheEditor() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        Intent intent = EditTopicActivity.createIntent(RuntimeEnvironment.getApplication(), "攻略,求助", 1, "综合讨论");
        EditTopicActivity editor = Robolectric.buildActivity(EditTopicActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_topic_title)).setText("还没写完的攻略");
        ((EditText) editor.findViewById(R.id.et_topic_content)).setText("第一关先往左走");
        tap(editor.findViewById(R.id.btn_save_draft));
        assertTrue("the draft is kept", StubServerRule.await(() -> TopicDraftDao.getDraftCount() == 1));

        EditTopicActivity next = Robolectric.buildActivity(EditTopicActivity.class, intent).setup().get();
        tap(next.findViewById(R.id.btn_drafts));
        ShadowActivity.IntentForResult box = shadowOf(next).getNextStartedActivityForResult();
        assertEquals(TopicDraftActivity.class.getName(), box.intent.getComponent().getClassName());
        TopicDraftActivity drafts = Robolectric.buildActivity(TopicDraftActivity.class, box.intent).setup().get();
        assertTrue("the drafts box lists it", StubServerRule.await(() -> shows(drafts, "还没写完的攻略")));
        RecyclerView list = drafts.findViewById(R.id.rlv_list);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(drafts.isFinishing());

        shadowOf(next).receiveResult(box.intent, shadowOf(drafts).getResultCode(), shadowOf(drafts).getResultIntent());
        assertEquals("还没写完的攻略", ((EditText) next.findViewById(R.id.et_topic_title)).getText().toString());
        assertEquals("第一关先往左走", ((EditText) next.findViewById(R.id.et_topic_content)).getText().toString());
    }

    @Test
    public void savingANewTopicTwiceKeepsOneDraft() throws Exception {
        int drafts = TopicDraftDao.getDraftCount();
        EditTopicActivity editor = newTopic("还没写完的攻略");
        EditText content = editor.findViewById(R.id.et_topic_content);
        content.setText("第一关先往左走");
        tap(editor.findViewById(R.id.btn_save_draft));
        content.append("，再跳过河");
        tap(editor.findViewById(R.id.btn_save_draft));
        assertTrue("the second save replaces the first", StubServerRule.await(() -> TopicDraftDao.getDraftCount() == drafts + 1
                && TopicDraftDao.getDrafts().get(0).getContent().contains("再跳过河")));
        // the database outlives a case: the drafts box is left as it was found
        TopicDraftDao.deleteDrafts(Collections.singletonList(TopicDraftDao.getDrafts().get(0).getId()));
    }

    /** A signed-in player's new topic on board 1, titled. */
    private EditTopicActivity newTopic(String title) throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        Intent intent = EditTopicActivity.createIntent(RuntimeEnvironment.getApplication(), "攻略,求助", 1, "综合讨论");
        EditTopicActivity editor = Robolectric.buildActivity(EditTopicActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_topic_title)).setText(title);
        return editor;
    }

    @Test
    public void boldTextAndAnEmojiFromThePanelArePosted() throws Exception {
        EditTopicActivity editor = newTopic("加粗和表情");
        ViewGroup toolbar = editor.findViewById(R.id.toolbar);
        tap(toolbar.getChildAt(0)); // bold
        EditText content = editor.findViewById(R.id.et_topic_content);
        content.getText().insert(content.getSelectionStart(), "第一关");
        tap(toolbar.getChildAt(2)); // the emotion panel
        ForumTestSteps.laidOut(editor.getWindow().getDecorView());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.emotionLayout).getVisibility());
        RecyclerView emojis = editor.findViewById(R.id.are_emotion_page_recycler_view);
        tap(ForumTestSteps.laidOut(emojis, 600).getChildAt(0));

        tap(editor.findViewById(R.id.btn_post));
        assertTrue("the editor closes once posted", StubServerRule.await(editor::isFinishing));
        String stored = server.store().find("topics", "Title", "加粗和表情").getString("Content");
        assertTrue(stored, stored.contains("[b]第一关"));
        assertTrue(stored, stored.contains(new String(Character.toChars(0x1F600))));
    }

    /** A noisy photo, as a camera's: its JPEG is well over 200 KB. */
    private static File photo(File file) throws IOException {
        int[] pixels = new int[800 * 600];
        Random noise = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | noise.nextInt(0x1000000);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Luban decodes the photo as a phone does
    public void aPickedImageIsPostedAsItsUploadedLink() throws Exception {
        EditTopicActivity editor = newTopic("带图的攻略");
        ViewGroup toolbar = editor.findViewById(R.id.toolbar);
        tap(toolbar.getChildAt(1)); // image
        Intent pick = shadowOf(editor).getNextStartedActivity();
        File picked = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/map.jpg"));
        assertTrue("over Luban's 200 KB: compressed before the upload", picked.length() > 200 * 1024);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        EditText content = editor.findViewById(R.id.et_topic_content);
        assertTrue("the picture shows in the editor", StubServerRule.await(
                () -> content.getText().getSpans(0, content.length(), AreImageSpan.class).length == 1));

        tap(editor.findViewById(R.id.btn_post));
        assertTrue("the editor closes once posted", StubServerRule.await(editor::isFinishing));
        String stored = server.store().find("topics", "Title", "带图的攻略").getString("Content");
        assertTrue(stored, stored.contains("[img]" + server.store().list("uploads").get(0) + "[/img]"));
    }
}
