package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.find;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ExpandableListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game picker's category drawer (App/Category.aspx) filters its list (App/AppList.aspx). */
@RunWith(RobolectricTestRunner.class)
public class AlbumGamePickerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Lets the screen draw frames (animations, layout) until the condition holds. */
    private static boolean afterFrames(DrawerLayout drawer, BooleanSupplier condition) {
        for (int frame = 0; frame < 50 && !condition.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void aCategoryOfTheDrawerListsOnlyItsGames() {
        // as the album editor starts it to add games
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSubjectActivity.class)
                .putExtra("mysubject_serverid", -1L).putExtra("mysubject_localid", -1)
                .putExtra("mysubject_style", 0).putExtra("mysubject_data_from", 0);
        SearchSubjectActivity picker = Robolectric.buildActivity(SearchSubjectActivity.class, intent).setup().visible().get();
        RecyclerView games = picker.findViewById(R.id.recyclerView);
        ExpandableListView categories = picker.findViewById(R.id.listView);
        assertTrue(StubServerRule.await(() -> categories.getExpandableListAdapter() != null && games.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) games.getAdapter()).getData().size() > 1));
        tap(picker.findViewById(R.id.btnMenu));
        DrawerLayout drawer = picker.findViewById(R.id.draw_layout);
        assertTrue("the drawer slides in", afterFrames(drawer, () -> drawer.isDrawerOpen(Gravity.RIGHT)));
        tap(find(categories, "类型"));
        assertTrue("the group opens", afterFrames(drawer, () -> find(categories, "角色扮演") != null));
        tap(find(categories, "角色扮演"));
        tap(picker.findViewById(R.id.btn_confirm));
        assertTrue(StubServerRule.await(() -> ((BaseQuickAdapter<?, ?>) games.getAdapter()).getData().size() == 1));
        assertEquals("古城谜踪", ((AppEntity) ((BaseQuickAdapter<?, ?>) games.getAdapter()).getData().get(0)).getTitle());
    }

    @Test
    public void anEditTheServerRefusesKeepsThePickerOpen() {
        AppPreferences.setUserIdentifier(ForumTestSteps.MODERATOR);  // the author of album 31 (games 1 and 2)
        // as my album's detail starts it to add games to the album on the server
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSubjectActivity.class)
                .putExtra("mysubject_serverid", 31L).putExtra("mysubject_style", 0).putExtra("mysubject_data_from", 0);
        SearchSubjectActivity picker = Robolectric.buildActivity(SearchSubjectActivity.class, intent).setup().visible().get();
        RecyclerView games = picker.findViewById(R.id.recyclerView);
        assertTrue(StubServerRule.await(() -> find(games, "已添加") != null));
        tap(find(games, "已添加"));
        tap(find(games, "已添加"));  // no game left: the server keeps at least one
        picker.onBackPressed();
        assertTrue(StubServerRule.await(() -> "至少要保留一个游戏。".equals(ForumTestSteps.toast())));
        assertFalse(picker.isFinishing());
    }
}
