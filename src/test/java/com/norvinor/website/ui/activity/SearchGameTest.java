package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.find;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.fragment.SearchResultMultipleFragment;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchGameTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private static String chipText(ViewGroup chips, int index) {
        return ((TextView) ((ViewGroup) chips.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    @Test
    public void typingAGameNameListsItAndATapOpensItsDetail() {
        NewSearchActivity activity = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("星海");
        RecyclerView results = activity.findViewById(R.id.recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) results.getAdapter();
        assertTrue(StubServerRule.await(() -> adapter.getData().size() == 1));

        tap(find(results, "星海远航"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());
    }

    @Test
    public void searchesAreKeptAsHistoryUntilCleared() {
        NewSearchActivity first = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_search_text)).setText("方块");
        tap(first.findViewById(R.id.btn_search));
        ((EditText) first.findViewById(R.id.et_search_text)).setText("星海");
        tap(first.findViewById(R.id.btn_search));

        NewSearchActivity again = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        ViewGroup chips = again.findViewById(R.id.new_line);
        assertEquals(View.VISIBLE, again.findViewById(R.id.history_view).getVisibility());
        assertEquals(2, chips.getChildCount());
        assertEquals("星海", chipText(chips, 0));
        assertEquals("方块", chipText(chips, 1));

        tap(again.findViewById(R.id.btn_clear_action));
        assertEquals(0, chips.getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.history_view).getVisibility());
        NewSearchActivity later = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.history_view).getVisibility());
    }

    @Test
    public void theForumUserAndArticleTabsFindByAWordOfTheTitleOrName() {
        NewSearchActivity activity = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        String[][] searches = {{"横版", "论坛", "求一个好玩的横版游戏"}, {"小红", "用户", "游戏达人小红"}, {"攻略", "文章", "古城谜踪全谜题攻略"}};
        for (String[] search : searches) {
            ((EditText) activity.findViewById(R.id.et_search_text)).setText(search[0]);
            tap(activity.findViewById(R.id.btn_search));
            int tab = 0;
            while (!search[1].contentEquals(tabs.getTabAt(tab).getText())) {
                tab++;
            }
            tap(tabs.getTabAt(tab).getTabView());
            View page = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment.getView() != null && fragment.getView().getParent() != null
                            && fragment.getUserVisibleHint()).findFirst().get().getView();
            assertTrue(search[1] + " lists " + search[2], StubServerRule.await(() -> shows(page, search[2])));
        }
    }

    /** Searches for the word and answers the all-kinds (综合) page of the results. */
    private static View allKindsPage(NewSearchActivity activity, String word) {
        ((EditText) activity.findViewById(R.id.et_search_text)).setText(word);
        tap(activity.findViewById(R.id.btn_search));
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SearchResultMultipleFragment).findFirst().get().getView();
    }

    @Test
    public void aTopicMatchingTheWordShowsOnTheAllKindsPageAndATapOpensIt() {
        NewSearchActivity activity = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        View page = allKindsPage(activity, "横版");
        assertTrue("the all-kinds page shows the topic", StubServerRule.await(() -> shows(page, "求一个好玩的横版游戏")));

        tap(find(page, "求一个好玩的横版游戏"));
        TopicDetailActivity topic = follow(activity, TopicDetailActivity.class);
        assertTrue("the topic opens", StubServerRule.await(() -> shows(topic.getWindow().getDecorView(), "有什么推荐吗？")));
    }

    @Test
    public void aUserMatchingTheWordShowsOnTheAllKindsPageAndATapOpensTheirPage() {
        NewSearchActivity activity = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        View page = allKindsPage(activity, "小红");
        assertTrue("the all-kinds page shows the user", StubServerRule.await(() -> shows(page, "游戏达人小红")));

        tap(find(page, "游戏达人小红"));
        UserInfoActivity profile = follow(activity, UserInfoActivity.class);
        assertTrue("the user's page opens", StubServerRule.await(() -> shows(profile.getWindow().getDecorView(), "游戏达人小红")));
    }

    /** The device's connection turned to mobile data, and one tick of the screen's redraw. */
    private static void onMobileData() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Waits until the server has served ancientcity_143.apk more than the times given (a download
     * first asks for its size), without running the app's main thread, so the app has not yet asked for the parts.
     */
    private static void servedMoreThan(StubServerRule server, int times) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (server.store().counter("served ancientcity_143.apk") <= times && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Once the download has asked for its size, the connection turns to mobile data before the
     * file's parts are served: the download is paused, and stays paused once the server answers.
     */
    static void pausedByMobileData(StubServerRule server, DownloadEntity download) throws InterruptedException {
        servedMoreThan(server, 0);
        synchronized (server.store()) {  // the file's parts come once the network has changed
            shadowOf(Looper.getMainLooper()).idle();  // the parts are asked for
            onMobileData();
            assertEquals("paused", DownloadEntity.STATUS_PAUSE, download.getStatus());
        }
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("still paused once the server answered", DownloadEntity.STATUS_PAUSE, download.getStatus());
    }

    @Test
    public void aDownloadHoldsWhenWifiTurnsToMobileDataAndOnceContinuedRunsOnBackOnWifi() throws InterruptedException {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchKeyword", "古城");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.recyclerList);
        assertTrue("the game is listed", StubServerRule.await(() -> find(laidOut(results), "古城谜踪") != null));
        // app 2 of the seed: version code 143, ancientcity_143.apk
        synchronized (server.store()) {  // the size is asked for once the tap has run the app's main thread
            tap(ForumTestSteps.item(results, "古城谜踪").findViewById(R.id.btn_download));
        }
        DownloadEntity download = DownloadManager2.getDownload(2L, 143);
        pausedByMobileData(server, download);

        int served = server.store().counter("served ancientcity_143.apk");
        synchronized (server.store()) {
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));  // 继续 on 网络提醒
        }
        servedMoreThan(server, served);
        synchronized (server.store()) {  // the file's parts come once wifi is back
            shadowOf(Looper.getMainLooper()).idle();
            AppDetailXuanTingActivityTest.onWifi();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("downloading", DownloadEntity.STATUS_DOWNLOADING, download.getStatus());
        }
        assertTrue("the download finishes", StubServerRule.await(() -> download.getStatus() == DownloadEntity.STATUS_SUCCESS));
    }
}
