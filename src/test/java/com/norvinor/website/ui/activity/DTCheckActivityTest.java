package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DTCheckActivityTest {

    @Test
    public void aNetDiskRouteShowsItsLinkToCopy() {
        // what AppDownloadHelper sends for a game with net-disk links
        AppEntity game = new AppEntity();
        game.setAppId(1);
        game.setTitle("星海远航");
        game.setNetDisk("网盘一#https://pan.disk.example/s/starvoyage|网盘二#https://pan2.disk.example/s/sv");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTCheckActivity.class).putExtra("extra_app", game);
        DTCheckActivity routes = Robolectric.buildActivity(DTCheckActivity.class, intent).setup().get();
        RecyclerView list = routes.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the net disks, then the browser", 3, list.getChildCount());
        assertEquals("网盘二", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        tap(list.getChildAt(1).findViewById(R.id.tv_name));
        DownloadTypeActivity page = follow(routes, DownloadTypeActivity.class);
        assertEquals("https://pan2.disk.example/s/sv", ((TextView) page.findViewById(R.id.tv_url)).getText().toString());
        tap(page.findViewById(R.id.btn_copy));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pan2.disk.example/s/sv", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutNetDisksTheRoutesAreTheFileLinksThenTheBrowser() {
        AppEntity game = new AppEntity();
        game.setAppId(1);
        game.setTitle("星海远航");
        game.setFileLink("本地下载#https://down.portal.example/Down/starvoyage_210.apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTCheckActivity.class).putExtra("extra_app", game);
        RecyclerView list = Robolectric.buildActivity(DTCheckActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the file link, then the browser", 2, list.getChildCount());
        assertEquals("本地下载", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}
