/*
 * Drives the full publishing flow for a user's own album: creating it locally, giving it a cover
 * and description, adding two games, uploading it to the stub server and finding it under the
 * uploaded tab. Every step goes through the upload action on the album's detail screen. That
 * action first offers cover setup, then game picking, and only uploads once both are present.
 * After each sub-screen the detail controller is cycled through its lifecycle so it shows the
 * saved changes. pickAndCrop answers the system picker and crop intents with JPEG files made by
 * picture, and is package-visible for other tests.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SubjectPublishTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The page index is used as the pager's child index, so this holds only while the child views
     * sit in page order. The test reads page 0 for local albums and page 1 for uploaded ones.
     */
    private static GridView grid(MySubjectActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return pager.getChildAt(page).findViewById(R.id.grid);
    }

    /**
     * Writes an 80x40 ARGB bitmap as a JPEG at quality 90, creating any missing parent folders. It
     * returns the same file it was given, so calls can be chained.
     */
    static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the system's picker with a new picture of that name, then its crop screen (as both upload steps do). */
    static void pickAndCrop(Activity activity, String name) throws IOException {
        // Order matters here. The picker intent must be taken before its result is delivered,
        // because handling that result starts the crop screen, which is then read as the next
        // started intent.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The cropped file is written at the path from the crop intent's EXTRA_OUTPUT URI, which
        // is where the app reads it back.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Taps the album's "upload" action; the dialog or screen it leads to. */
    private static void upload(MySubjectDetailActivity detail) {
        tap(detail.findViewById(R.id.share_editor));
        // The share_editor tap opens a dialog. Tapping rl_upload in it either shows a prompt or
        // performs the upload, depending on what the album still lacks.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_upload));
    }

    @Test
    public void myAlbumWithTwoGamesIsPublishedAndListed() throws IOException {
        AppPreferences.setUserIdentifier("10001");  // as LoginActivity stores it
        // The picture files are written under the external storage directory, so its state is set
        // to mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // a device with storage
        ActivityController<MySubjectActivity> mineController = Robolectric.buildActivity(MySubjectActivity.class).setup();
        MySubjectActivity mine = mineController.get();
        // The imgBtnRefresh tap opens the create dialog. Confirming it with a title adds exactly
        // one local album, as the count of 1 checks.
        tap(mine.findViewById(R.id.imgBtnRefresh));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.text_ctrl_title_1)).setText("我的冒险合集");
        tap(create.findViewById(R.id.btn_yes_dialog));
        GridView local = grid(mine, 0);
        assertEquals(1, local.getAdapter().getCount());
        // performItemClick needs a row view, so the adapter's own view for position 0 is built and
        // passed with id 0.
        local.performItemClick(local.getAdapter().getView(0, null, local), 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        // The detail screen is built from the exact intent the list started, so it gets the extras
        // the app set.
        ActivityController<MySubjectDetailActivity> detailController = Robolectric.buildActivity(MySubjectDetailActivity.class, open).setup();
        MySubjectDetailActivity detail = detailController.get();

        // No cover yet: the upload offers to set one.
        upload(detail);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));  // "上传"
        EditMySubjectActivity edit = Robolectric.buildActivity(EditMySubjectActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        tap(edit.findViewById(R.id.cover));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));  // "确定"
        pickAndCrop(edit, "cover.jpg");
        tap(edit.findViewById(R.id.description_l));
        Dialog describe = ShadowDialog.getLatestDialog();
        ((EditText) describe.findViewById(R.id.et_content)).setText("收录两款冬天适合慢慢玩的冒险游戏");
        tap(describe.findViewById(R.id.ok));
        edit.finish();
        // This lifecycle round trip replays a return from the edit screen, so the detail screen
        // refreshes before the next upload.
        detailController.pause().stop().restart().start().resume();

        // No games yet: the upload offers to add them.
        upload(detail);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));  // "添加"
        SearchSubjectActivity search = Robolectric.buildActivity(SearchSubjectActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView games = search.findViewById(R.id.recyclerView);
        // The search list fills from the server asynchronously. At least two rows are needed
        // because the loop below adds positions 0 and 1.
        assertTrue(StubServerRule.await(() -> games.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) games.getAdapter()).getData().size() >= 2));
        for (int position = 0; position < 2; position++) {
            // The list is laid out first, as laidOut does with 4000, so
            // findViewHolderForAdapterPosition has a holder for both rows. Each add then asks for
            // a reason in a dialog, which is confirmed before the next row.
            tap(laidOut(games, 4000).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_download));
            Dialog reason = ShadowDialog.getLatestDialog();
            ((EditText) reason.findViewById(R.id.et_input)).setText("画面精美值得一玩");
            tap(reason.findViewById(R.id.btn_confirm));
        }
        search.finish();
        detailController.pause().stop().restart().start().resume();

        // The cover bytes are read from the icon path of the first album saved in preferences,
        // before uploading. They are compared byte for byte below with what the server serves.
        byte[] cover = Files.readAllBytes(new File(JSON.parseArray(AppPreferences.getMySubject(), SubjectEntity.class).get(0).getIcon()).toPath());
        upload(detail);
        // The detail screen finishes once the upload has gone through; that is the signal that the
        // album is stored.
        assertTrue(StubServerRule.await(detail::isFinishing));
        JSONObject album = server.store().find("albums", "Title", "我的冒险合集");
        assertNotNull(album);
        assertEquals("10001", album.getString("UserId"));
        assertEquals(2, album.getJSONArray("Apps").size());
        assertEquals("审核中", album.getString("Status"));
        // The stored Cover is a path appended to the stub.server system property. Fetching it
        // proves the uploaded file equals the local cover.
        try (InputStream in = new URL(System.getProperty("stub.server") + album.getString("Cover")).openStream()) {
            assertArrayEquals(cover, IOUtils.toByteArray(in));  // the cover, as the album lists load it
        }

        // Back in my albums, which turn to the uploaded tab.
        shadowOf(mine).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        mineController.pause().resume();
        assertTrue(StubServerRule.await(() -> grid(mine, 1).getAdapter().getCount() == 1));
    }
}
