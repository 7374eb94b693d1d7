/*
 * Robolectric tests of the app manager's update list. Each test gets its rows from updateRows,
 * which signs a user in, grants storage permissions, sets up Wi-Fi with free space, feeds two
 * catalogue updates to DownloadManager2, and starts AppManagerActivity. The tests tap the first
 * row's update or menu button. They read results from the views and from DownloadManager2's record
 * keyed by app id and version code, here 5 and 108. Download timing is held back by locking the
 * stub server's store and moved forward by advancing the main looper. One test switches the active
 * network to mobile while a download runs.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.widget.CustomView.ProgressButton;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

/**
 * Robolectric shadows the looper, dialogs, popups and package manager in the JVM. Each test builds
 * its own activity on top of them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityUpdateTest {

    /**
     * Supplies the stub server and its data store for each test. The tests read server.store() and
     * also lock it as a monitor.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void tappingUpdateOnARowDownloadsTheNewVersion() {
        // Row 0 is the first entry given to setAppResults, app 5. Its title is checked first so
        // the tap is known to hit that app.
        RecyclerView rows = updateRows();
        assertEquals("极速赛道", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        tap(rows.getChildAt(0).findViewById(R.id.btn_update));

        // The record is found by app id and version code, 5 and 108, the values seeded in
        // updateRows.
        DownloadEntity download = DownloadManager2.getDownload(5L, 108);
        assertNotNull("a download record is made", download);
        // await returns a boolean that assertTrue checks, so the test fails if the status never
        // reaches STATUS_SUCCESS.
        assertTrue("the new version downloads", StubServerRule.await(() -> download.getStatus() == DownloadEntity.STATUS_SUCCESS));
    }

    @Test
    public void theRowsButtonShowsTheDownloadWhileItRunsAndASecondTapPausesIt() {
        View row = updateRows().getChildAt(0);
        ProgressButton button = row.findViewById(R.id.btn_update);
        // Both taps must happen inside this block. If the lock were released earlier, the download
        // could finish and the pause check after the block would see success.
        synchronized (server.store()) {  // the file comes once the pause is in
            tap(button);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));  // the screen's status tick
            // The button shows its running text while the progress line still shows its preparing
            // text, because the file has not been served yet.
            assertEquals("下载中", button.getCurrentText());
            assertEquals("准备中", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
            // A second tap on the same running button is what pauses the download.
            tap(button);
        }
        // Another 1.5 s of looper time lets the status tick pick up the pause before the record
        // and the button text are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(DownloadEntity.STATUS_PAUSE, DownloadManager2.getDownload(5L, 108).getStatus());
        assertEquals("paused", "继续", button.getCurrentText());
    }

    /**
     * Switching to mobile data mid-download should pause it and raise the network prompt;
     * answering the prompt with OK should resume it to success.
     */
    @Test
    public void continueOnTheNetworkPromptResumesTheDownloadAndARowWithoutOneStillReadsDownload() {
        RecyclerView rows = updateRows();
        synchronized (server.store()) {  // the file comes once the prompt is answered
            tap(rows.getChildAt(0).findViewById(R.id.btn_update));
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network becomes a connected mobile one after the download began on Wi-Fi.
            // The pause and the prompt checked below follow from this change.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));  // the screen's status tick
            // The pause is checked while the lock is still held, so it cannot be mistaken for a
            // finished download.
            assertEquals("paused", DownloadEntity.STATUS_PAUSE, DownloadManager2.getDownload(5L, 108).getStatus());
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertEquals("网络提醒", ((TextView) prompt.findViewById(R.id.tv_dialog_title)).getText().toString());
            // Tapping the dialog's OK button answers the prompt. The resumed download can complete
            // only after the block releases the lock.
            tap(prompt.findViewById(R.id.btn_ok_dialog));
        }
        DownloadEntity download = DownloadManager2.getDownload(5L, 108);
        assertTrue("the download resumes", StubServerRule.await(() -> download.getStatus() == DownloadEntity.STATUS_SUCCESS));
        // Row 1 is app 3, which was never tapped, so its button keeps its idle text.
        assertEquals("下载", ((ProgressButton) rows.getChildAt(1).findViewById(R.id.btn_update)).getCurrentText());
        // There is no record for app 3 at 301, which shows that answering the prompt started
        // nothing for the other row.
        assertNull("nothing started for the other row", DownloadManager2.getDownload(3L, 301));
    }

    @Test
    public void theRowsMenuButtonOpensItsMenu() {
        tap(updateRows().getChildAt(0).findViewById(R.id.btn_actionShow));

        // The application shadow keeps the last shown PopupWindow, so the row's menu can be
        // reached without a view reference.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the row's menu opens", menu);
        assertTrue(menu.isShowing());
        // containsAll lets the menu hold more entries than the three checked.
        assertTrue(ForumTestSteps.texts(menu.getContentView()).containsAll(Arrays.asList("详情", "忽略更新", "导出安装包")));
    }

    /**
     * Exporting an app whose installed copy is flagged as a system app should fail with a toast
     * and leave no progress dialog showing.
     */
    @Test
    public void exportingAnAppThatCameWithThePhoneSaysSoAndClosesTheSpinner() {
        // the phone came with 1.0.7 of app 5 built in
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.sample.speedtrack";
        installed.versionCode = 107;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "org.sample.speedtrack";
        // FLAG_SYSTEM marks the installed copy as built into the phone, which is the case under
        // test.
        installed.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        tap(updateRows().getChildAt(0).findViewById(R.id.btn_actionShow));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view is passed through laidOut before tv_export is found and tapped.
        tap(ForumTestSteps.laidOut(menu.getContentView()).findViewById(R.id.tv_export));

        assertEquals("导出安装包出错，请稍后再试", ForumTestSteps.toast());
        Dialog spinner = ShadowDialog.getLatestDialog();
        // Either no dialog was ever shown or the latest one has been dismissed; both count as the
        // spinner being closed.
        assertTrue("the spinner closes", spinner == null || !spinner.isShowing());
    }

    /** The app manager's update list, showing the catalogue's 1.0.8 of app 5 and 3.0.1 of app 3, laid out. */
    private static RecyclerView updateRows() {
        // A user id is stored so the activity runs for a signed-in user.
        AppPreferences.setUserIdentifier("10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reuses the detail test's Wi-Fi and free-space setup, so downloads start on Wi-Fi. The
        // network prompt test later switches away from that state.
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        // what the home screen's update check found: the catalogue's 1.0.8 of app 5 and 3.0.1 of app 3
        AppEntity update = new AppEntity();
        update.setAppId(5);
        update.setTitle("极速赛道");
        update.setPackageName("org.sample.speedtrack");
        update.setVersionCode(108);
        update.setVersion("1.0.8");
        update.setFileLink("https://down.appsite.example/v99/Down/speedtrack_108.apk");
        update.setFileSize(32768);
        AppEntity other = new AppEntity();
        other.setAppId(3);
        other.setTitle("方块农场");
        other.setPackageName("org.sample.blockfarm");
        other.setVersionCode(301);
        other.setVersion("3.0.1");
        other.setFileLink("https://down.appsite.example/v99/Down/blockfarm_301.apk");
        other.setFileSize(16384);
        // The list order sets the row order: app 5 is row 0 and app 3 is row 1, and the tests
        // depend on this.
        DownloadManager2.setAppResults(Arrays.asList(update, other));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class).putExtra("extra_type", 1);
        // setup() takes the activity through create, start and resume before the list is read.
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        // The condition is already true, so the wait is used only to let queued work settle before
        // layout.
        StubServerRule.await(() -> true);
        // A RecyclerView that has not been laid out has no child views. Laying it out here lets
        // getChildAt return rows.
        return ForumTestSteps.laidOut((RecyclerView) activity.findViewById(R.id.update_recycler_view));
    }
}
