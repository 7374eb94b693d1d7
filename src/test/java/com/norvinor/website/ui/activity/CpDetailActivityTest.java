/*
 * Tests the other studio page, CpDetailActivity, which is opened by a long studio id extra against
 * the stub server. The page's name and game list load from the server, a typed comment is stored
 * with its studio and user ids and then listed, and a game with a size of 0 still shows its
 * download running. rows() counts one tab's list by the class of its fragment, so each wait can
 * compare against an exact count.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.fragment.CpCommentFragment;
import com.norvinor.website.ui.fragment.CppGameListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CpDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The rows of one tab's list (a quick adapter's items, not its load-more row). */
    static int rows(CpDetailActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                RecyclerView.Adapter<?> adapter = list.getAdapter();
                return adapter instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) adapter).getData().size()
                        : adapter == null ? 0 : adapter.getItemCount();
            }
        }
        return -1;
    }

    @Test
    public void aStudioPageShowsItsGamesAndTakesAComment() {
        AppPreferences.setUserIdentifier("10001");
        // what the game detail's vendor line sends (NestedscrollFragment)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CpDetailActivity.class).putExtra("EXTRA_CPID", 1L);
        CpDetailActivity activity = Robolectric.buildActivity(CpDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.cp_name);
        // The name arrives from the server, so it is polled rather than read once.
        assertTrue(StubServerRule.await(() -> "星海工作室".equals(name.getText().toString())));
        assertTrue("its game is listed", StubServerRule.await(() -> rows(activity, CppGameListFragment.class) == 1));

        ((EditText) activity.findViewById(R.id.et_info)).setText("飞船的手感很好");
        tap(activity.findViewById(R.id.rl_send));
        // The test waits for the stored reply, then reads it again to check it carries studio 1
        // and user 10001 as long values.
        assertTrue(StubServerRule.await(() -> server.store().find("cp_replies", "Content", "飞船的手感很好") != null));
        JSONObject reply = server.store().find("cp_replies", "Content", "飞船的手感很好");
        assertEquals(1L, reply.getLongValue("CpId"));
        assertEquals(10001L, reply.getLongValue("UserId"));
        // The comment tab's list must then hold exactly that one reply.
        assertTrue("the comment is listed", StubServerRule.await(() -> rows(activity, CpCommentFragment.class) == 1));
    }

    @Test
    public void aStudioGameOfUnknownSizeShowsItsDownloadRunning() {
        AppPreferences.setUserIdentifier("10001");
        // Wifi and free space are set up, as in the other download tests, before any download is
        // tapped.
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        server.store().find("apps", "CPId", "1").put("FileSize", 0);  // the catalogue gives no size for it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CpDetailActivity.class).putExtra("EXTRA_CPID", 1L);
        CpDetailActivity activity = Robolectric.buildActivity(CpDetailActivity.class, intent).setup().get();
        assertTrue("its game is listed", StubServerRule.await(() -> rows(activity, CppGameListFragment.class) == 1));
        View row = ForumTestSteps.item(activity.getWindow().getDecorView(), "下载");
        synchronized (server.store()) {  // the file comes once the row shows the download running
            tap(row.findViewById(R.id.btn_download));
            // While the store's lock is held the file cannot arrive, so the row is seen in its
            // running state and not finished.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the list's one-second redraw
            // isShown needs the view and all its parents to be visible, so the status line must
            // really be on screen.
            assertTrue("the row shows its download", row.findViewById(R.id.tv_download_status).isShown());
        }
    }
}
