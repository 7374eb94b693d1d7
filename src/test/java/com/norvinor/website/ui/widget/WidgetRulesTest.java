package com.norvinor.website.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.activity.EmuGameDetailActivity;
import com.norvinor.website.ui.activity.ForumTestSteps;
import com.norvinor.website.ui.activity.UserTaps;
import com.norvinor.website.ui.adapter.ImageGridAdapter;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.page.PageState;
import com.norvinor.website.ui.widget.page.PageStateLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;


/**
 * The shared widgets' rules as the emulator game's detail screen uses them: the page-state frame
 * (error page, tap to retry), the tab strip kept in step with its pager, and the download button's
 * progress and state; and the image grid's add cell.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private static EmuGameDetailActivity open(int gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmuGameDetailActivity.class).putExtra("game_id", gameId);
        return Robolectric.buildActivity(EmuGameDetailActivity.class, intent).setup().get();
    }

    private static boolean showsTitle(EmuGameDetailActivity activity, String title) {
        return StubServerRule.await(() -> title.equals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString()));
    }

    @Test
    public void aFailedLoadShowsTheErrorPageWhichRetriesOnTap() {
        EmuGameDetailActivity activity = open(99);
        PageStateLayout page = activity.findViewById(R.id.pageStateLayout);
        assertTrue(StubServerRule.await(() -> page.getState() == PageState.STATE_ERROR));
        View errorPage = page.getChildAt(page.getChildCount() - 1);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.INVISIBLE, page.getChildAt(0).getVisibility());

        JSONObject game = new JSONObject(true);
        game.putAll(server.store().find("emu_games", "Id", 1));
        game.put("Id", 99);
        server.store().list("emu_games").add(game);
        UserTaps.tap(errorPage);
        assertTrue(showsTitle(activity, "像素骑士"));
        assertEquals(PageState.STATE_SUCCESS, page.getState());
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, page.getChildAt(0).getVisibility());
    }

    // An answer that does not read as a game (its score in words) fails the load like any other:
    // the connection-error toast and the error page, not a page left loading.
    @Test
    public void anUnreadableAnswerShowsTheErrorPage() {
        JSONObject game = new JSONObject(true);
        game.putAll(server.store().find("emu_games", "Id", 1));
        game.put("Id", 99);
        game.put("Score", "九十二");
        server.store().list("emu_games").add(game);
        EmuGameDetailActivity activity = open(99);
        PageStateLayout page = activity.findViewById(R.id.pageStateLayout);
        assertTrue(StubServerRule.await(() -> page.getState() == PageState.STATE_ERROR));
        assertEquals(activity.getString(R.string.connect_error), ForumTestSteps.toast());
    }

    @Test
    public void tabsAndPagesFollowEachOther() {
        EmuGameDetailActivity activity = open(1);
        assertTrue(showsTitle(activity, "像素骑士"));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).getTabView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commentBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloadBtn).getVisibility());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(tabs.getTabAt(2).isSelected());
    }

    @Test
    public void theDownloadButtonShowsProgressThenPause() {
        DownloadEntity download = new DownloadEntity();
        download.setAppId(1);
        download.setVersionCode(-666);
        download.setFileSize(120);
        download.setApkDownloadSize(30);
        download.setStatus(DownloadEntity.STATUS_DOWNLOADING);
        DownloadManager2.getDownloads().add(download);
        try {
            EmuGameDetailActivity activity = open(1);
            assertTrue(showsTitle(activity, "像素骑士"));
            ProgressButtonColor button = activity.findViewById(R.id.downloadBtn);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals("25%", button.getCurrentText());
            assertEquals(ProgressButtonColor.STATE_DOWNLOADING, button.getState());

            download.setStatus(DownloadEntity.STATUS_PAUSE);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(activity.getString(R.string.pause), button.getCurrentText());
            assertEquals(ProgressButtonColor.STATE_PAUSE, button.getState());
        } finally {
            DownloadManager2.getDownloads().remove(download);
        }
    }

    // A finger on the add cell of a grid that has an add listener and no image listener adds.
    @Test
    public void theImageGridsAddCellTakesATouchWithoutAnImageListener() {
        int[] adds = {0};
        RecyclerView grid = gridAddingPictures(new ArrayList<>(), adds);
        View cell = grid.getChildAt(0).findViewById(R.id.iv_image);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.getWidth() / 2f, cell.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, adds[0]);
    }

    // A grid set up to add pictures and given no list yet shows its add cell, and a tap on it adds.
    @Test
    public void theImageGridsAddCellShowsAndAddsWithNoList() {
        int[] adds = {0};
        RecyclerView grid = gridAddingPictures(null, adds);
        assertTrue("the add icon shows", grid.getChildAt(0).findViewById(R.id.iv_select).isShown());
        UserTaps.tap(grid.getChildAt(0).findViewById(R.id.iv_image));
        assertEquals(1, adds[0]);
    }

    /** A three-column picture grid with an add cell, its list as given, counting the adds. */
    private static RecyclerView gridAddingPictures(List<String> items, int[] adds) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageGridAdapter.Builder builder = new ImageGridAdapter.Builder();
        builder.setItems(items);
        builder.setHasLoadMore(true);
        builder.setHasPlaceholder(true);
        ImageGridAdapter adapter = new ImageGridAdapter(builder);
        adapter.setAddClickListener((parent, view, position, id) -> adds[0]++);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        ShadowLooper.idleMainLooper();
        return grid;
    }
}
