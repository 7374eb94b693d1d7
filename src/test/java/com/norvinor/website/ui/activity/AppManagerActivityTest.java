package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The update notification's intent (NewHomeActivity): the manager on its update tab. */
    private static AppManagerActivity openUpdates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class).putExtra("extra_type", 1);
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        StubServerRule.await(() -> true);
        return activity;
    }

    @Test
    public void anIgnoredUpdateStaysIgnored() {
        AppPreferences.setUserIdentifier("10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // what the home screen's update check found: the catalogue's 2.1.0 of an installed game
        AppEntity update = new AppEntity();
        update.setAppId(1);
        update.setTitle("星海远航");
        update.setPackageName("org.sample.starvoyage");
        update.setVersionCode(21);
        DownloadManager2.setAppResults(Collections.singletonList(update));

        AppManagerActivity activity = openUpdates();
        assertEquals("共1个应用更新", ((TextView) activity.findViewById(R.id.tv_update_count)).getText().toString());
        tap(activity.findViewById(R.id.tv_ignore_all));
        assertEquals("共0个应用更新", ((TextView) activity.findViewById(R.id.tv_update_count)).getText().toString());
        assertEquals("共1个已经忽略的更新", ((TextView) activity.findViewById(R.id.tv_ignore_header)).getText().toString());

        // the next visit finds it among the ignored ones, once the ignore is stored (type 3: an ignored update)
        assertTrue("the ignore is stored", StubServerRule.await(() -> SuggestDao.hasSuggestion(RuntimeEnvironment.getApplication(), 1, 3)));
        AppManagerActivity again = openUpdates();
        assertEquals("共1个已经忽略的更新", ((TextView) again.findViewById(R.id.tv_ignore_header)).getText().toString());
    }

    @Test
    public void anApkRowInstallsItsOwnFileAndADataPackageUnzipsInItsRow() throws Exception {
        // a data package (the game's installer and its data in one archive) on the device's storage
        File storage = dataPackageOnStorage();
        // and an installer beside it
        File apk = new File(storage, "Android/data/org.sample.game/other.apk");
        new FileOutputStream(apk).close();
        PackageInfo apkInfo = new PackageInfo();
        apkInfo.packageName = "org.sample.other";
        apkInfo.versionName = "1.0";
        apkInfo.applicationInfo = new ApplicationInfo();
        apkInfo.applicationInfo.packageName = apkInfo.packageName;
        apkInfo.applicationInfo.nonLocalizedLabel = "另一款游戏";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), apkInfo);
        mount(storage);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class).putExtra("extra_type", 2);
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_zip);
        assertTrue("the package is listed", StubServerRule.await(() ->
                list.getHeaderViewsCount() == 0 && ForumTestSteps.find(ForumTestSteps.laidOut(list), "game.xapk") != null
                        && ForumTestSteps.find(list, "另一款游戏") != null));
        tap(ForumTestSteps.find(list, "另一款游戏"));
        Intent apkInstaller = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("the installer gets that row's file", apkInstaller.getData().getPath().endsWith("/other.apk"));

        View row = ForumTestSteps.find(list, "game.xapk");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // clicked without letting the unzip run on, to see its progress in the row
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals("the row shows the progress", View.VISIBLE, row.findViewById(R.id.p_bar).getVisibility());
        assertEquals("取消", ((ProgressButtonColor) row.findViewById(R.id.button_use)).getCurrentText().toString());

        Intent installer = DownloadActivityTest.installerOpened();
        assertEquals("解压成功！", ForumTestSteps.toast());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(View.GONE, row.findViewById(R.id.p_bar).getVisibility());
    }

    @Test
    public void aDataPackageUnzippingAfterARowTapStopsOnItsCancelButton() throws Exception {
        File storage = dataPackageOnStorage();
        mount(storage);
        AppManagerActivity activity = packagesListed();
        ListView list = activity.findViewById(R.id.lv_zip);

        // the unzip's work waits until the user has pressed 取消
        List<Runnable> unzipWork = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(unzipWork::add);
        tap(ForumTestSteps.find(list, "game.xapk"));
        View row = ForumTestSteps.find(list, "game.xapk");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.p_bar).getVisibility());
        tap(ForumTestSteps.find(row, "取消"));
        unzipWork.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("the progress is gone", View.GONE, row.findViewById(R.id.p_bar).getVisibility());
        assertEquals("安装", ((ProgressButtonColor) row.findViewById(R.id.button_use)).getCurrentText().toString());
        assertNotEquals("nothing is unpacked", "解压成功！", ForumTestSteps.toast());
    }

    @Test
    public void aDataPackageIsNotKeptOpenOnceListedHereAndInTheFileExplorer() throws Exception {
        // the package on the device's one storage root, which the file explorer opens in
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        assertTrue(new File(dataPackageOnStorage(), "Android").renameTo(new File(storage, "Android")));
        mount(storage);
        AppManagerActivity activity = packagesListed();
        // the manager's 浏览 button, then down to the package's folder
        FileExplorerActivity.startActivity(activity);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView files = explorer.findViewById(R.id.listview);
        for (String folder : new String[]{"Android", "data", "org.sample.game"}) {
            assertTrue(folder, StubServerRule.await(() -> ForumTestSteps.find(ForumTestSteps.laidOut(files), folder) != null));
            tap(ForumTestSteps.find(files, folder));
        }
        assertTrue("the package is listed there", StubServerRule.await(() -> ForumTestSteps.find(ForumTestSteps.laidOut(files), "game.xapk") != null));
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("no file handle is left on it", new File(storage, "Android/data/org.sample.game/game.xapk").getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    /** The manager's data packages (extra_type 2), once game.xapk is listed there. */
    private static AppManagerActivity packagesListed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class).putExtra("extra_type", 2);
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_zip);
        assertTrue("the package is listed", StubServerRule.await(() ->
                list.getHeaderViewsCount() == 0 && ForumTestSteps.find(ForumTestSteps.laidOut(list), "game.xapk") != null));
        return activity;
    }

    /** A data package, game.xapk (the game's installer and its data), on a storage root the app may read; returns the root. */
    private static File dataPackageOnStorage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File storage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        File archive = new File(storage, "Android/data/org.sample.game/game.xapk");
        archive.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("game.apk"));
            zip.write(new byte[4096]);
            zip.putNextEntry(new ZipEntry("Android/obb/org.sample.game/main.obb"));
            zip.write(new byte[8192]);
        }
        return storage;
    }

    private static void mount(File storage) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        StorageManager storageManager = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("sd", storage, "SD", Process.myUserHandle(), "mounted").build());
    }
}
