package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.ScreenshotEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.adapter.EmuGameScreenshotAdapter;
import com.norvinor.website.ui.fragment.EmuGameImportTest;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.ui.widget.transform.RoundedCornersTransform;
import com.norvinor.website.util.AppCacheUtils;
import com.norvinor.website.util.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EmuGameDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void openingAnEmulatorGameShowsItsDetail() {
        // the game with two screenshots (the seed's games have none)
        server.store().object("emu_details").getJSONObject("1").put("Screenshot", "/art/shot1.png|/art/shot2.png");
        // What the emulator tab's lists send (EmuGameDetailActivity.start)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmuGameDetailActivity.class).putExtra("game_id", 1);
        EmuGameDetailActivity activity = Robolectric.buildActivity(EmuGameDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        assertTrue(StubServerRule.await(() -> "像素骑士".equals(title.getText().toString())));
        RecyclerView shots = activity.findViewById(R.id.rvScreenshot);
        assertTrue("the screenshots show", StubServerRule.await(() -> shots.getChildCount() == 2
                && ((ImageView) shots.getChildAt(1).findViewById(R.id.iv_image)).getDrawable() != null));
    }

    @Test
    public void openOnAFinishedDownloadStartsTheEmulatorWithTheRom() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        // the FC emulator (seed "emulators") installed, and the emulators as the emulator tab stores them
        DownloadActivityTest.installed("org.sample.fcemu", 1);
        EmuGameImportTest.emulatorsAsTheTabStoresThem();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmuGameDetailActivity.class).putExtra("game_id", 1);
        EmuGameDetailActivity activity = Robolectric.buildActivity(EmuGameDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        assertTrue(StubServerRule.await(() -> "像素骑士".equals(title.getText().toString())));
        DownloadButton button = activity.findViewById(R.id.downloadBtn);
        // 下载, then 打开 once the ROM has arrived
        UserTaps.tap(button);
        assertTrue("downloaded", StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            DownloadEntity download = DownloadManager2.getDownload(1L, -666);
            return download != null && download.getStatus() == DownloadEntity.STATUS_SUCCESS
                    && "打开".equals(button.getCurrentText());
        }));
        UserTaps.tap(button);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("the emulator runs the game", "org.sample.fcemu", started.getComponent().getPackageName());
        DownloadEntity download = DownloadManager2.getDownload(1L, -666);
        assertEquals(AppCacheUtils.getEmuFullPath(download.getCN(), download.getRomName(), download.getFileLink()),
                started.getStringExtra("extraMarketPath"));
    }

    // A screenshot row taken for another picture and at once for its own again (a quick scroll) keeps
    // its own picture's shape when the other picture comes later.
    @Test
    public void aScreenshotRowBoundAgainKeepsItsOwnPicture() throws Exception {
        server.store().object("emu_details").getJSONObject("1").put("Screenshot", "/art/shot1.png");
        ByteArrayOutputStream wide = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", wide);
        server.store().list("uploads").add("/upload/wide.png");
        server.store().object("upload_files").put("/upload/wide.png", wide.toByteArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmuGameDetailActivity.class).putExtra("game_id", 1);
        EmuGameDetailActivity activity = Robolectric.buildActivity(EmuGameDetailActivity.class, intent).setup().get();
        RecyclerView shots = activity.findViewById(R.id.rvScreenshot);
        assertTrue(StubServerRule.await(() -> shots.getChildCount() == 1
                && ((ImageView) shots.getChildAt(0).findViewById(R.id.iv_image)).getDrawable() != null));
        EmuGameScreenshotAdapter adapter = (EmuGameScreenshotAdapter) shots.getAdapter();
        ScreenshotEntity other = new ScreenshotEntity();
        other.setUrl("/upload/wide.png");
        adapter.getData().add(other);
        BaseViewHolder row = (BaseViewHolder) shots.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        // the wide picture fetched as the row fetches it, to know when it has come
        FutureTarget<?> came = Glide.with(activity).asBitmap().load(ImageLoader.buildGlideUrl("/upload/wide.png"))
                .transform(new RoundedCornersTransform(10, true)).submit();
        assertTrue(StubServerRule.await(came::isDone));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = row.itemView.findViewById(R.id.iv_image);
        assertEquals("square, as shot1", image.getLayoutParams().height, image.getLayoutParams().width);
    }
}
