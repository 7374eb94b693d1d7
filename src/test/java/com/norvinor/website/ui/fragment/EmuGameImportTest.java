/*
 * Tests of importing emulator ROMs into the 'my emulator games' screen and batch-deleting them.
 * importRom writes a ROM file to external storage, and importFile drives
 * ImportEmuGameDialogFragment: the type popup, a round trip through FileExplorerActivity, the
 * name, then the import button. closes and imported wait until the dialog detaches.
 * emulatorsAsTheTabStoresThem must run before any import, since it puts the stub server's emulator
 * list into AppPreferences and reloads EmulatorUtil. State carries across screens through the
 * external storage files, LocalEmuGameStore and the stub store.
 */
package com.norvinor.website.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.LocalEmuGameStore;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.activity.ContainerEmptyActivity;
import com.norvinor.website.ui.activity.DownloadActivityTest;
import com.norvinor.website.ui.activity.FileExplorerActivity;
import com.norvinor.website.ui.activity.ForumTestSteps;
import com.norvinor.website.ui.activity.UserTaps;
import com.norvinor.website.util.EmulatorUtil;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EmuGameImportTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The 'my emulator games' screen (the emulator tab's title button). */
    private static Intent myEmuGames() {
        // The fragment to host is named by its class name in the "name" extra.
        return new Intent(RuntimeEnvironment.getApplication(), ContainerEmptyActivity.class)
                .putExtra("name", MyEmuGameListFragment.class.getName());
    }

    /**
     * A ROM (jar) of the given name on the device, imported through the tab's import dialog as a
     * JAVA game of the given name: type, file picked in the file explorer, name, import.
     */
    private static ImportEmuGameDialogFragment importRom(ContainerEmptyActivity host, String romName, String name) throws Exception {
        // mkdirs on the parent covers a storage directory that does not exist yet.
        File rom = new File(Environment.getExternalStorageDirectory(), romName);
        rom.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(rom)) {
            out.write(new byte[4096]);
        }
        return importFile(host, "JAVA", romName, name);
    }

    /** A file already on the device, imported through the tab's import dialog as a game of the given type and name. */
    private static ImportEmuGameDialogFragment importFile(ContainerEmptyActivity host, String type, String romName, String name) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // newInstance is reached through Companion because the dialog class is Kotlin.
        ImportEmuGameDialogFragment dialog = ImportEmuGameDialogFragment.Companion.newInstance();
        dialog.show(host.getSupportFragmentManager(), "import");
        // Idling lets the dialog create its window before getDialog() is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getDialog().getWindow().getDecorView();

        // the emulator type
        UserTaps.tap(root.findViewById(R.id.optionView));
        // The type option opens a PopupWindow, which Robolectric records as the application's
        // latest popup.
        PopupWindow popup = app.getLatestPopupWindow();
        UserTaps.tapText(popup.getContentView(), type);
        // the file, picked in the file explorer
        UserTaps.tap(root.findViewById(R.id.lookButton));
        // The browse button starts the explorer for a result; the test builds and runs the
        // explorer itself from that intent.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FileExplorerActivity.class.getName(), pick.getComponent().getClassName());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, pick).setup().get();
        ListView files = explorer.findViewById(R.id.listview);
        // The explorer's list fills asynchronously, so the test waits for the adapter and for the
        // file's row.
        assertTrue(StubServerRule.await(() -> files.getAdapter() != null && ForumTestSteps.find(files, romName) != null));
        UserTaps.tapText(files, romName);
        // Picking a file must finish the explorer at once.
        assertTrue(explorer.isFinishing());
        // Delivers the explorer's result code and data to the host as the answer to the pick
        // request. Without it the dialog never learns the chosen file.
        shadowOf(host).receiveResult(pick, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        ((EditText) root.findViewById(R.id.nameEditText)).setText(name);
        // import
        UserTaps.tap(root.findViewById(R.id.progressButton));
        // The dialog is returned still open, so callers can wait for it to close or check what it
        // asks.
        return dialog;
    }

    /** A ROM imported as importRom does it, once the import dialog has closed. */
    private static void imported(ContainerEmptyActivity host, String romName, String name) throws Exception {
        closes(importRom(host, romName, name));
    }

    private static void closes(ImportEmuGameDialogFragment dialog) throws Exception {
        // Each poll advances the main looper clock by one second so delayed work in the import can
        // run. The wait ends once the dialog is no longer added.
        assertTrue("imported", StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !dialog.isAdded();
        }));
    }

    /** What the emulator tab stores from App/EmuSimulator.aspx. */
    public static void emulatorsAsTheTabStoresThem() throws Exception {
        // The stub.server system property supplies the stub server's base URL for this direct
        // fetch.
        try (InputStream in = new URL(System.getProperty("stub.server") + "/v99/App/EmuSimulator.aspx").openStream()) {
            String answer = IOUtils.toString(in, StandardCharsets.UTF_8);
            // The preference is set before the reload, so loadEmulatorList sees the list just
            // stored.
            AppPreferences.setEmuType(JSON.parseObject(answer).getJSONArray("Data").toJSONString());
        }
        EmulatorUtil.Companion.getInstance().loadEmulatorList();
    }

    /** The emulator app of type 1 (JAVA, seed "emulators") installed, and the emulators as the tab stores them. */
    private static void javaEmulatorInstalled() throws Exception {
        // Storage permissions are granted because the import reads and writes files on external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Marks the JAVA emulator package as installed, version 1.
        DownloadActivityTest.installed("org.sample.javaemu", 1);
        emulatorsAsTheTabStoresThem();
    }

    @Test
    public void anImportedRomIsInMyEmulatorGames() throws Exception {
        javaEmulatorInstalled();

        ContainerEmptyActivity host = Robolectric.buildActivity(ContainerEmptyActivity.class, myEmuGames()).setup().get();
        imported(host, "knight.jar", "骑士");
        // A successful import ends by starting an activity from the emulator's package.
        assertEquals("the emulator runs the game", "org.sample.javaemu",
                shadowOf(host).getNextStartedActivity().getComponent().getPackageName());

        // the list of my emulator games shows it
        ContainerEmptyActivity mine = Robolectric.buildActivity(ContainerEmptyActivity.class, myEmuGames()).setup().get();
        RecyclerView games = mine.findViewById(R.id.rv);
        // Exactly one game: the import must not add duplicates.
        assertTrue(StubServerRule.await(() -> games.getAdapter() != null && games.getAdapter().getItemCount() == 1));
        assertTrue(ForumTestSteps.shows(games, "骑士"));
    }

    @Test
    public void aZippedRomWithASaveBesideItImportsAndStarts() throws Exception {
        // the operators' GBA platform takes zips, which the app unpacks; the device has room
        server.store().find("emulators", "EmuType", 3).put("isUnZip", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DownloadActivityTest.installed("org.sample.gbaemu", 1);
        emulatorsAsTheTabStoresThem();
        // Registers 1 << 20 (1,048,576) blocks each for the total, free and available counts on
        // external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        File zip = new File(Environment.getExternalStorageDirectory(), "knight.zip");
        zip.getParentFile().mkdirs();
        // The zip holds a 4096-byte knight.gba beside a 512-byte knight.sav.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("knight.gba"));
            out.write(new byte[4096]);
            out.putNextEntry(new ZipEntry("knight.sav"));
            out.write(new byte[512]);
        }

        ContainerEmptyActivity host = Robolectric.buildActivity(ContainerEmptyActivity.class, myEmuGames()).setup().get();
        // The file is already on storage, so importFile is called directly with the GBA type.
        closes(importFile(host, "GBA", "knight.zip", "骑士"));
        assertEquals("the emulator runs the game", "org.sample.gbaemu",
                shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void importingWithoutTheEmulatorDownloadsAndInstallsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // No emulator package is marked installed, so the import must fetch it.
        emulatorsAsTheTabStoresThem();
        ContainerEmptyActivity host = Robolectric.buildActivity(ContainerEmptyActivity.class, myEmuGames()).setup().get();
        importRom(host, "knight.jar", "骑士");
        // on mobile data the app asks first
        assertTrue(StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ForumTestSteps.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续")));
        // Continuing past the prompt is what starts the download.
        UserTaps.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续");
        assertTrue("the emulator package is downloaded", StubServerRule.await(() -> {
            // Each poll advances the clock by 200 ms. The stub counter must reach exactly 1, so a
            // repeated download fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return server.store().counter("served javaemu_1.apk") == 1;
        }));
        // The install is started with the APK MIME type.
        assertEquals("its install is started", "application/vnd.android.package-archive",
                DownloadActivityTest.installerOpened().getType());
    }

    @Test
    public void aTickedGameIsBatchDeletedFromMyEmulatorGames() throws Exception {
        ContainerEmptyActivity mine = twoImportedGamesListed();
        View screen = mine.getWindow().getDecorView();
        RecyclerView games = mine.findViewById(R.id.rv);
        // the title bar's right button shows the boxes and the delete bar
        UserTaps.tap(mine.findViewById(R.id.RightButton));
        // The tick box is a sibling of the game name's view inside the same row.
        UserTaps.tap(((View) ForumTestSteps.find(games, "骑士").getParent()).findViewById(R.id.check_box));
        // The delete bar's label counts the ticked games, so "(1)" means exactly one is ticked.
        assertTrue(StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ForumTestSteps.shows(screen, "批量删除(1)");
        }));
        UserTaps.tapText(screen, "批量删除(1)");
        // Deletion goes through a confirmation dialog.
        UserTaps.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue("deleted", StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return games.getAdapter().getItemCount() == 1;
        }));
        assertTrue(ForumTestSteps.shows(games, "勇者"));
        assertFalse(ForumTestSteps.shows(games, "骑士"));
        // The stored import list must also shrink, and what remains must have the name given at
        // import ("勇者"), not the file name.
        assertEquals(1, LocalEmuGameStore.Companion.loadImportList(mine).size());
        assertEquals("勇者", LocalEmuGameStore.Companion.loadImportList(mine).get(0).getRomName());
    }

    @Test
    public void untickingOneGameAfterSelectAllKeepsTheOtherTicked() throws Exception {
        ContainerEmptyActivity mine = twoImportedGamesListed();
        View screen = mine.getWindow().getDecorView();
        RecyclerView games = mine.findViewById(R.id.rv);
        UserTaps.tap(mine.findViewById(R.id.RightButton));
        // Select all ticks both games, giving "(2)"; unticking one must then leave "(1)", not
        // clear both.
        UserTaps.tap(mine.findViewById(R.id.cbSelectAll));
        assertTrue(StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ForumTestSteps.shows(screen, "批量删除(2)");
        }));
        UserTaps.tap(((View) ForumTestSteps.find(games, "骑士").getParent()).findViewById(R.id.check_box));
        assertTrue("one game stays ticked", StubServerRule.await(() -> {
            // One second of main looper time per poll gives deferred updates to the count time to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ForumTestSteps.shows(screen, "批量删除(1)");
        }));
    }

    /** 我的模拟器游戏 opened on two imported games, 骑士 and 勇者, once both are listed. */
    private static ContainerEmptyActivity twoImportedGamesListed() throws Exception {
        javaEmulatorInstalled();
        ContainerEmptyActivity host = Robolectric.buildActivity(ContainerEmptyActivity.class, myEmuGames()).setup().get();
        // Both ROMs are imported from one host, each waiting for its dialog to close before the
        // next starts.
        imported(host, "knight.jar", "骑士");
        imported(host, "hero.jar", "勇者");

        ContainerEmptyActivity mine = Robolectric.buildActivity(ContainerEmptyActivity.class, myEmuGames()).setup().get();
        RecyclerView games = mine.findViewById(R.id.rv);
        // A new screen is built and polled until its list shows both imports.
        assertTrue(StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return games.getAdapter() != null && games.getAdapter().getItemCount() == 2;
        }));
        return mine;
    }
}
