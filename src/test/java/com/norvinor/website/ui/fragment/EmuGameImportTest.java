package com.norvinor.website.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.activity.ContainerEmptyActivity;
import com.norvinor.website.ui.activity.FileExplorerActivity;
import com.norvinor.website.util.EmulatorUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmuGameImportTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown row of a list that holds the text. */
    private static View rowWithText(ViewGroup list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anImportedRomIsInMyEmulatorGames() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the emulator app of type 1 (seed "emulators") is installed
        PackageInfo emulator = new PackageInfo();
        emulator.packageName = "org.sample.fcemu";
        emulator.versionCode = 1;
        emulator.applicationInfo = new ApplicationInfo();
        emulator.applicationInfo.packageName = emulator.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(emulator);
        // what the emulator tab stored from App/EmuSimulator.aspx
        AppPreferences.setEmuType(JSON.toJSONString(server.store().list("emulators")));
        EmulatorUtil.Companion.getInstance().loadEmulatorList();
        // a ROM on the device
        File rom = new File(Environment.getExternalStorageDirectory(), "knight.jar");
        rom.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(rom)) {
            out.write(new byte[4096]);
        }

        // 'my emulator games' (the emulator tab's title button), and the tab's import dialog
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerEmptyActivity.class)
                .putExtra("name", MyEmuGameListFragment.class.getName());
        ContainerEmptyActivity host = Robolectric.buildActivity(ContainerEmptyActivity.class, intent).setup().get();
        ImportEmuGameDialogFragment dialog = ImportEmuGameDialogFragment.Companion.newInstance();
        dialog.show(host.getSupportFragmentManager(), "import");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getDialog().getWindow().getDecorView();

        // the emulator type
        root.findViewById(R.id.optionView).performClick();
        PopupWindow popup = app.getLatestPopupWindow();
        RecyclerView types = popup.getContentView().findViewById(R.id.recyclerView);
        rowWithText(types, "JAVA").performClick();
        // the file, picked in the file explorer
        root.findViewById(R.id.lookButton).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FileExplorerActivity.class.getName(), pick.getComponent().getClassName());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, pick).setup().get();
        ListView files = explorer.findViewById(R.id.listview);
        assertTrue(StubServerRule.await(() -> files.getAdapter() != null && rowWithText(files, "knight.jar") != null));
        View entry = rowWithText(files, "knight.jar");
        entry.performClick();
        assertTrue(explorer.isFinishing());
        shadowOf(host).receiveResult(pick, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        ((EditText) root.findViewById(R.id.nameEditText)).setText("骑士");
        // import
        root.findViewById(R.id.progressButton).performClick();
        assertTrue("imported", StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !dialog.isAdded();
        }));
        assertEquals("the emulator runs the game", "org.sample.fcemu",
                shadowOf(host).getNextStartedActivity().getComponent().getPackageName());

        // the list of my emulator games shows it
        ContainerEmptyActivity mine = Robolectric.buildActivity(ContainerEmptyActivity.class, intent).setup().get();
        RecyclerView games = mine.findViewById(R.id.rv);
        assertTrue(StubServerRule.await(() -> games.getAdapter() != null && games.getAdapter().getItemCount() == 1));
        assertNotNull(rowWithText(games, "骑士"));
    }
}
