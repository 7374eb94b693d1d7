package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.data.database.AppDataBase;
import com.norvinor.website.data.database.launchlogentity.GameLaunchLogEntity;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.service.GameLaunchTimeLogService;
import com.norvinor.website.service.MessageService;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.util.AppCacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppDetailXuanTingActivityTest {

    /** App 1 of the seed: version code 21, file starvoyage_210.apk of 196608 bytes. */
    private static final int VERSION_CODE = 21;
    private static final long FILE_SIZE = 196608;

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        onWifiWithFreeSpace();
    }

    /** Free space on the storage and a wifi connection, as a download needs. */
    static void onWifiWithFreeSpace() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        onWifi();
    }

    /** The device connected through wifi. */
    static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The intent a home list sends for a tapped game. */
    static Intent fromHomeList(long appId) {
        AppEntity app = new AppEntity();
        app.setAppId(appId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailXuanTingActivity.class);
        intent.putExtra("extra_app", app);
        return intent;
    }

    /** The game's detail as a home list opens it, once its title shows. */
    static AppDetailXuanTingActivity open(long appId, String title) {
        AppDetailXuanTingActivity activity = Robolectric.buildActivity(AppDetailXuanTingActivity.class, fromHomeList(appId)).setup().get();
        TextView titleView = activity.findViewById(R.id.tv_app_title);
        assertTrue("the detail loads", StubServerRule.await(() -> title.equals(titleView.getText().toString())));
        return activity;
    }

    /** One tick of the screen's one-second redraw of its download button. */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets answers already on their way reach the main thread. */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            tick();
        }
    }

    private static DownloadEntity record() {
        return DownloadManager2.getDownload(1L, VERSION_CODE);
    }

    @Test
    public void openingAGameShowsItsDetail() {
        AppDetailXuanTingActivity activity = open(1, "星海远航");
        TextView subTitle = activity.findViewById(R.id.tv_sub_title);
        assertTrue(subTitle.getText().toString(), subTitle.getText().toString().startsWith("动作冒险"));
        assertTrue(subTitle.getText().toString(), subTitle.getText().toString().endsWith("v2.1.0"));
    }

    // The server's count of a game's other versions names the third tab (no gifts): 其他版本(2).
    @Test
    public void aGamesOtherVersionsAreCountedOnItsTab() {
        server.store().object("app_details").getJSONObject("1").put("OtherVersionCount", 2);
        AppDetailXuanTingActivity activity = open(1, "星海远航");
        assertTrue(StubServerRule.await(() -> ForumTestSteps.shows(activity, "其他版本(2)")));
    }

    @Test
    public void downloadingAGameRunsToDoneAndIsInTheDownloadList() {
        AppDetailXuanTingActivity activity = open(1, "星海远航");
        DownloadButton button = activity.findViewById(R.id.btn_bottom_download);
        DownloadEntity download;
        synchronized (server.store()) {  // the file comes once the button shows the download running
            tap(button);
            download = record();
            assertNotNull("a download record is made", download);
            tick();
            assertEquals("downloading", DownloadButton.STATE_DOWNLOADING, button.getState());
        }

        assertTrue("the download finishes", StubServerRule.await(() -> record().getStatus() == DownloadEntity.STATUS_SUCCESS));
        assertEquals(FILE_SIZE, new File(AppCacheUtils.getApkPath(download.getFileLink())).length());
        tick();
        assertEquals(DownloadButton.STATE_FINISH, button.getState());

        tap(activity.findViewById(R.id.btn_download));
        DownloadActivity downloads = follow(activity, DownloadActivity.class);
        RecyclerView recycler = downloads.findViewById(R.id.recycler_view);
        ForumTestSteps.laidOut(recycler);
        assertNotNull("listed", ForumTestSteps.find(recycler, "星海远航"));
    }

    /** The detail's download button tapped to start and at once to pause, while the server holds the file as a slow network would. */
    static DownloadButton startedAndPaused(StubServerRule server, AppDetailXuanTingActivity activity) {
        DownloadButton button = activity.findViewById(R.id.btn_bottom_download);
        synchronized (server.store()) {  // the file comes once the pause is in
            tap(button);
            tap(button);
        }
        return button;
    }

    @Test
    public void pauseHoldsTheDownloadAndResumeFinishesIt() {
        // app 2 of the seed: version code 143, ancientcity_143.apk of 65536 bytes
        AppDetailXuanTingActivity activity = open(2, "古城谜踪");
        DownloadButton button = startedAndPaused(server, activity);
        DownloadEntity download = DownloadManager2.getDownload(2L, 143);
        assertEquals("paused", DownloadEntity.STATUS_PAUSE, download.getStatus());
        assertTrue(StubServerRule.await(() -> server.store().counter("served ancientcity_143.apk") > 0));
        settle();
        assertEquals("still paused once the server answered", DownloadEntity.STATUS_PAUSE, download.getStatus());
        assertEquals(DownloadButton.STATE_PAUSE, button.getState());
        assertEquals(activity.getString(R.string.text_download_pause), button.getCurrentText());
        File apk = new File(AppCacheUtils.getApkPath(download.getFileLink()));
        assertTrue(apk.length() < 65536);

        synchronized (server.store()) {  // the rest of the file comes once the resume is seen
            tap(button);
            assertEquals("resumed", DownloadEntity.STATUS_DOWNLOADING, download.getStatus());
        }
        assertTrue("the download finishes", StubServerRule.await(() -> download.getStatus() == DownloadEntity.STATUS_SUCCESS));
        assertEquals(65536, apk.length());
    }

    @Test
    public void withTooLittleFreeStorageADownloadSaysSo() {
        ShadowStatFs.registerStats("/", 1 << 20, 0, 0);  // the storage full
        // the service the home screen starts
        Robolectric.buildService(MessageService.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageService.class)).create().startCommand(0, 1);
        AppDetailXuanTingActivity activity = open(5, "极速赛道");  // a game no other test here downloads
        tap(activity.findViewById(R.id.btn_bottom_download));
        assertTrue("the storage message shows", StubServerRule.await(
                () -> activity.getString(R.string.text_cache_space_2).equals(ForumTestSteps.toast())));
    }

    @Test
    public void openingAnInstalledGameLaunchesItAndLogsTheLaunch() {
        // app 3 of the seed, installed on the device at the catalogue's version
        String packageName = "org.sample.blockfarm";
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.versionCode = 301;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        shadowOf(packageManager).installPackage(installed);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(packageManager).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);

        AppDetailXuanTingActivity activity = open(3, "方块农场");
        DownloadButton button = activity.findViewById(R.id.btn_bottom_download);
        tick();
        assertEquals(activity.getString(R.string.text_download_installed), button.getCurrentText());
        tap(button);

        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertNotNull(ForumTestSteps.toast(), launched);
        assertEquals(main, launched.getComponent());
        assertNull("nothing is downloaded", DownloadManager2.getDownload(3L, 301));
        GameLaunchLogEntity log = AppDataBase.Companion.getDatabase(activity).getLaunchLogDao().getLogByGameId(3);
        assertNotNull("the launch is logged", log);
        assertEquals(packageName, log.getGamePackageName());
        assertEquals(GameLaunchTimeLogService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void favouritingAGameFollowsItOnTheServer() {
        AppPreferences.setUserIdentifier("10001");
        AppDetailXuanTingActivity activity = open(1, "星海远航");
        tap(activity.findViewById(R.id.btn_follow));
        assertTrue(StubServerRule.await(() -> server.store().find("follows", "AppId", "1") != null));
        JSONObject follow = server.store().find("follows", "AppId", "1");
        assertEquals("10001", follow.getString("UserId"));
        assertEquals("0", follow.getString("fType"));
        assertEquals(activity.getString(R.string.tip_follow_success), ForumTestSteps.toast());
    }

    @Test
    public void aStudiosGameShowsTheStudioAndItsOtherGamesAndOpensTheStudio() {
        // app 2 of the seed, of studio 2, which also made app 3
        AppDetailXuanTingActivity activity = open(2, "古城谜踪");
        TextView studio = activity.findViewById(R.id.sdk_version);
        assertTrue(StubServerRule.await(() -> "厂商：古城游戏".equals(studio.getText().toString())));
        View games = activity.findViewById(R.id.cp_container);  // the studio's strip, under its logo
        UserTaps.seen(ForumTestSteps.find(games, "方块农场"));  // its other game
        assertNull("not the game itself", ForumTestSteps.find(games, "古城谜踪"));

        tap(studio);
        CpDetailActivity page = follow(activity, CpDetailActivity.class);
        TextView name = page.findViewById(R.id.cp_name);
        assertTrue(StubServerRule.await(() -> "古城游戏".equals(name.getText().toString())));
    }
}
