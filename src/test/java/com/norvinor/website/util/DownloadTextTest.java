/*
 * Builds AppEntity values, installs packages on Robolectric's shadow package manager and puts
 * records into the static DownloadManager2 list. It then reads the text that
 * AppDownloadHelper.getDownloadStatusText gives for each case.
 */
package com.norvinor.website.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.DownloadManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download button's text per state (AppDownloadHelper.getDownloadStatusText, as the lists
 * call it): from the installed version when there is no download, else from the download record.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTextTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The package name comes from the id, so each app has its own install state; the file size of
     * 1000 is the whole in the percent test below.
     */
    private static AppEntity app(long id, int versionCode) {
        AppEntity app = new AppEntity();
        app.setAppId(id);
        app.setTitle("game " + id);
        app.setPackageName("com.example.game" + id);
        app.setVersionCode(versionCode);
        app.setFileSize(1000);
        return app;
    }

    /**
     * Registers a PackageInfo with the shadow package manager, so a lookup of this package finds
     * it at versionCode.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void withoutADownloadTheTextFollowsTheInstalledVersion() {
        AppEntity fresh = app(1, 5);
        // With no package installed the text is download; installed version 4 below the app's 5
        // gives update, and installed 5 gives downloaded.
        assertEquals(context.getString(R.string.download), AppDownloadHelper.getDownloadStatusText(context, fresh));
        AppEntity older = app(2, 5);
        install(older.getPackageName(), 4);
        assertEquals(context.getString(R.string.update_app), AppDownloadHelper.getDownloadStatusText(context, older));
        AppEntity same = app(3, 5);
        install(same.getPackageName(), 5);
        assertEquals(context.getString(R.string.downloaded), AppDownloadHelper.getDownloadStatusText(context, same));
        AppEntity web = app(4, 5);
        // Class type 4 gives the online-run text, with no package installed.
        web.setGameClassType(4);
        assertEquals(context.getString(R.string.online_run), AppDownloadHelper.getDownloadStatusText(context, web));
    }

    @Test
    public void aDownloadShowsItsPercentPauseOrInstallStep() {
        AppEntity app = app(10, 7);
        DownloadEntity download = new DownloadEntity();
        download.setAppId(10);
        download.setVersionCode(7);
        download.setApkDownloadSize(250);
        download.setStatus(DownloadEntity.STATUS_DOWNLOADING);
        DownloadManager2.getDownloads().add(download);
        // The record sets no file size, so 250 is read against the app's 1000: 250 / 1000 = 0.25,
        // shown as "25.00%".
        assertEquals("25.00%", AppDownloadHelper.getDownloadStatusText(context, app));
        download.setStatus(DownloadEntity.STATUS_PAUSE);
        assertEquals(context.getString(R.string.pause), AppDownloadHelper.getDownloadStatusText(context, app));
        download.setStatus(DownloadEntity.STATUS_SUCCESS);
        // A finished download shows an install step: install status 1 picks entry 1 of the
        // cache_status array.
        download.setInstallStatus(1);
        assertEquals(context.getResources().getStringArray(R.array.cache_status)[1],
                AppDownloadHelper.getDownloadStatusText(context, app));
        // Empties the static list again for later tests.
        DownloadManager2.getDownloads().remove(download);
    }
}
