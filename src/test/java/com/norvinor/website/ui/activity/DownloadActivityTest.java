package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.service.MessageService;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.util.AppCacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void cancellingAPausedDownloadRemovesItAndItsFile() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        // a download started and paused on the game's detail (app 2 of the seed)
        AppDetailXuanTingActivityTest.startedAndPaused(server, AppDetailXuanTingActivityTest.open(2, "古城谜踪"));
        DownloadEntity download = DownloadManager2.getDownload(2L, 143);
        assertEquals(DownloadEntity.STATUS_PAUSE, download.getStatus());
        File apk = new File(AppCacheUtils.getApkPath(download.getFileLink()));
        assertTrue(StubServerRule.await(() -> apk.exists()));

        RecyclerView list = openDownloads();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("古城谜踪".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        tap(row.findViewById(R.id.ll_close));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否取消下载古城谜踪", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
        tap(confirm.findViewById(R.id.btn_ok_dialog));

        assertTrue("the record is gone", StubServerRule.await(() -> DownloadManager2.getDownload(2L, 143) == null));
        assertFalse("the file is gone", apk.exists());
        ForumTestSteps.laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse("the row is gone", "古城谜踪".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString()));
        }
    }

    @Test
    public void aFinishedDownloadIsHandedToTheInstaller() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        // the service the home screen starts
        Robolectric.buildService(MessageService.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageService.class)).create().startCommand(0, 1);
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(1, "星海远航");
        tap(detail.findViewById(R.id.btn_bottom_download));
        DownloadEntity download = DownloadManager2.getDownload(1L, 21);
        assertTrue(StubServerRule.await(() -> download.getStatus() == DownloadEntity.STATUS_SUCCESS));
        // 安装 on the finished download
        tap(detail.findViewById(R.id.btn_bottom_download));

        Intent installer = installerOpened();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        String apk = new File(AppCacheUtils.getApkPath(download.getFileLink())).getName();
        assertTrue(installer.getData().toString(), installer.getData().getPath().endsWith("/" + apk));
    }

    @Test
    public void pauseAndResumeInTheDownloadsHoldTheDownloadAndFinishIt() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(4, "王城争霸");
        RecyclerView list;
        synchronized (server.store()) {  // the file comes once the pause is in
            tap(detail.findViewById(R.id.btn_bottom_download));
            list = openDownloads();
            UserTaps.tapText(ForumTestSteps.item(list, "王城争霸"), "暂停");
        }
        DownloadEntity download = DownloadManager2.getDownload(4L, 520);
        assertTrue(StubServerRule.await(() -> server.store().counter("served kingdomwar_520.apk") > 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // a redraw of 下载管理
        assertEquals("paused", DownloadEntity.STATUS_PAUSE, download.getStatus());

        synchronized (server.store()) {  // the rest of the file comes once the resume is seen
            UserTaps.tapText(ForumTestSteps.item(ForumTestSteps.laidOut(list), "王城争霸"), "继续");
            assertEquals("resumed", DownloadEntity.STATUS_DOWNLOADING, download.getStatus());
            assertNull("no installer before the end", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        assertTrue("the download finishes", StubServerRule.await(() -> download.getStatus() == DownloadEntity.STATUS_SUCCESS));
        assertEquals(16384, new File(AppCacheUtils.getApkPath(download.getFileLink())).length());
    }

    @Test
    public void theHeadersStandOverTheRunningAndTheFinishedDownloads() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        // 方块农场 started and paused, then 星海远航 downloaded to the end
        DownloadButton first = AppDetailXuanTingActivityTest.startedAndPaused(server, AppDetailXuanTingActivityTest.open(3, "方块农场"));
        tap(AppDetailXuanTingActivityTest.open(1, "星海远航").findViewById(R.id.btn_bottom_download));
        assertTrue(StubServerRule.await(() -> DownloadManager2.getDownload(1L, 21).getStatus() == DownloadEntity.STATUS_SUCCESS));
        synchronized (server.store()) {  // 方块农场 resumed, and running while 下载管理 shows
            tap(first);
            RecyclerView list = openDownloads();
            List<String> headers = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView header = list.getChildAt(i).findViewById(R.id.tv_download_status);
                if (header.isShown()) {
                    headers.add(header.getText() + " over " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText());
                }
            }
            assertEquals(Arrays.asList("下载中 over 方块农场", "已下载 over 星海远航"), headers);
        }
    }

    @Test
    public void pauseAllHoldsTheDownloadsAndARowsOwnButtonOrStartAllFinishesThem() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        View first = AppDetailXuanTingActivityTest.open(farmCopy(31), "方块农场31").findViewById(R.id.btn_bottom_download);
        View second = AppDetailXuanTingActivityTest.open(farmCopy(32), "方块农场32").findViewById(R.id.btn_bottom_download);
        RecyclerView list;
        synchronized (server.store()) {  // the files come once 全部暂停 is in
            tap(first);
            tap(second);
            list = openDownloads();
            UserTaps.tapText(list, "全部暂停");
        }
        DownloadEntity one = DownloadManager2.getDownload(31L, 301);
        DownloadEntity two = DownloadManager2.getDownload(32L, 301);
        assertTrue(StubServerRule.await(() -> server.store().counter("served blockfarm31.apk") > 0
                && server.store().counter("served blockfarm32.apk") > 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // a redraw of 下载管理
        assertEquals("both paused", Arrays.asList(DownloadEntity.STATUS_PAUSE, DownloadEntity.STATUS_PAUSE),
                Arrays.asList(one.getStatus(), two.getStatus()));
        assertEquals("nothing arrived", 0, one.getDownloadSize() + two.getDownloadSize());

        // the row's own button (继续) runs its download to the end, then 全部开始 the other
        tap(ForumTestSteps.item(ForumTestSteps.laidOut(list), "方块农场31").findViewById(R.id.btn_continue));
        assertTrue("the row's download finishes", StubServerRule.await(() -> one.getStatus() == DownloadEntity.STATUS_SUCCESS));
        assertEquals(DownloadEntity.STATUS_PAUSE, two.getStatus());
        UserTaps.tapText(ForumTestSteps.laidOut(list), "全部开始");
        assertTrue("全部开始 finishes the other", StubServerRule.await(() -> two.getStatus() == DownloadEntity.STATUS_SUCCESS));
    }

    @Test
    public void clearingTheFinishedDownloadsKeepsAPausedOneListed() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        AppDetailXuanTingActivityTest.startedAndPaused(server, AppDetailXuanTingActivityTest.open(farmCopy(33), "方块农场33"));
        tap(AppDetailXuanTingActivityTest.open(1, "星海远航").findViewById(R.id.btn_bottom_download));
        assertTrue(StubServerRule.await(() -> DownloadManager2.getDownload(1L, 21).getStatus() == DownloadEntity.STATUS_SUCCESS));
        RecyclerView list = openDownloads();
        tap(ForumTestSteps.item(list, "星海远航").findViewById(R.id.btn_clear_all));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));
        ForumTestSteps.laidOut(list);
        assertFalse("the finished one is cleared", ForumTestSteps.shows(list, "星海远航"));
        assertTrue("the paused one stays listed", ForumTestSteps.shows(list, "方块农场33"));
        // cancelled, as the later tests find the list
        tap(ForumTestSteps.item(list, "方块农场33").findViewById(R.id.ll_close));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));
        assertTrue(StubServerRule.await(() -> DownloadManager2.getDownload(33L, 301) == null));
    }

    @Test
    public void aDownloadWhoseServerIsLostIsMarkedFailed() throws Exception {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        View button = AppDetailXuanTingActivityTest.open(farmCopy(34), "方块农场34").findViewById(R.id.btn_bottom_download);
        synchronized (server.store()) {  // the file's size is asked once the tap is in
            tap(button);
        }
        DownloadEntity download = DownloadManager2.getDownload(34L, 301);
        for (int i = 0; i < 500 && server.store().counter("served blockfarm34.apk") == 0; i++) {
            Thread.sleep(20);  // the main thread left alone, so the size waits there
        }
        // the server out of reach before the size reaches the app, so the file's parts fail
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("stub.server", "http://127.0.0.1:" + closed);
        assertTrue("the download fails", StubServerRule.await(() -> download.getStatus() == -1));
    }

    /** A copy of 方块农场 in the catalogue, with the id and a file of its own (blockfarm31.apk for 31). */
    private long farmCopy(int id) {
        JSONObject game = (JSONObject) server.store().find("apps", "AppId", 3).clone();
        game.put("AppId", id);
        game.put("Title", "方块农场" + id);
        game.put("PackageName", "org.sample.blockfarm" + id);
        game.put("FileLink", game.getString("FileLink").replace("blockfarm_301", "blockfarm" + id));
        game.put("MD5", "");
        server.store().list("apps").add(game);
        server.store().list("files").add(new JSONObject().fluentPut("Name", "blockfarm" + id + ".apk").fluentPut("Size", 16384));
        return id;
    }

    /** 下载管理 opened, its list laid out. */
    private static RecyclerView openDownloads() {
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)).setup().get();
        return ForumTestSteps.laidOut(downloads.findViewById(R.id.recycler_view));
    }

    /** The package installed on the device at the version. */
    public static void installed(String packageName, int versionCode) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.versionCode = versionCode;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
    }

    @Test
    public void updateOnAnUpdateFoundAtStartDownloadsTheNewVersion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        // app 5 of the seed installed at an older version than the catalogue's 108
        installed("org.sample.speedtrack", 100);
        NewHomeActivity home = NewHomeActivityTest.openHome();
        assertTrue("the update is found", StubServerRule.await(() -> !DownloadManager2.getAppResults().isEmpty()));
        tap(home.findViewById(R.id.alpha_user_center));
        tap(home.findViewById(R.id.userinfo_appmanager_ll));
        AppManagerActivity manager = ForumTestSteps.follow(home, AppManagerActivity.class);
        tap(ForumTestSteps.find(manager.findViewById(R.id.tabs), "可更新"));
        ViewPager pager = manager.findViewById(R.id.vp_resource);
        assertTrue(StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();  // the page slides in
            return pager.getWidth() > 0 && pager.getScrollX() == pager.getWidth();
        }));
        View screen = ForumTestSteps.laidOut(manager.getWindow().getDecorView());
        tap(ForumTestSteps.item(screen.findViewById(R.id.update_recycler_view), "极速赛道").findViewById(R.id.btn_update));

        DownloadEntity download = DownloadManager2.getDownload(5L, 108);
        assertTrue("the new version downloads", StubServerRule.await(() -> download.getStatus() == DownloadEntity.STATUS_SUCCESS));
        assertEquals("the served file", 32768, new File(AppCacheUtils.getApkPath(download.getFileLink())).length());
    }

    /** The system installer's screen, once the app has opened it (other screens it started are passed over). */
    public static Intent installerOpened() {
        Intent[] installer = new Intent[1];
        assertTrue("the installer opens", StubServerRule.await(() -> {
            // an installer queue (GoogleActivity's) is looked at every half second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                installer[0] = next;
            }
            return installer[0] != null;
        }));
        return installer[0];
    }
}
