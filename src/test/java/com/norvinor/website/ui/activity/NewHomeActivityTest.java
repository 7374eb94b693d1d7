package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.find;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.item;
import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static com.norvinor.website.ui.activity.UserTaps.seen;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvinor.core.manager.LocalTagStore;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.main.ui.HomeEmuGameListContainerFragment;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.fragment.HomeFragment;
import com.norvinor.website.ui.fragment.MainTypeCompanyFragment;
import com.norvinor.website.ui.fragment.MainTypeFragment;
import com.norvinor.website.ui.fragment.MainTypeTagFragment;
import com.norvinor.website.ui.fragment.SessionFragment;
import com.norvinor.website.ui.fragment.UserCenterFragment;
import com.norvinor.website.util.ui.activity.BaseFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** Home: opened the way the start screen hands off, its tabs, the category tags, the update check. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opens home as the start screen does and waits for its pages (built on the config's reply). */
    static NewHomeActivity openHome() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity.class)).setup().get();
        awaitPages(home);
        return home;
    }

    /** Waits for home's pages: they are made only once the start-up config request has answered. */
    static void awaitPages(NewHomeActivity home) {
        assertTrue(StubServerRule.await(() -> ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter() != null));
    }

    /** Waits for the home page (首页) to show the text and answers the page's view. */
    static View homePage(NewHomeActivity home, String text) {
        assertTrue(text, StubServerRule.await(() -> {
            HomeFragment page = fragment(home.getSupportFragmentManager(), HomeFragment.class);
            return page != null && find(page.getView(), text) != null;
        }));
        return fragment(home.getSupportFragmentManager(), HomeFragment.class).getView();
    }

    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.getHost() == null ? null : fragment(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static View categoriesTab(NewHomeActivity home) {
        tap(home.findViewById(R.id.alpha_category_widgets));
        assertTrue(StubServerRule.await(() -> {
            MainTypeTagFragment tags = fragment(home.getSupportFragmentManager(), MainTypeTagFragment.class);
            return tags != null && find(tags.getView(), "动作") != null;
        }));
        return fragment(home.getSupportFragmentManager(), MainTypeTagFragment.class).getView();
    }

    @Test
    public void opensWithItsFiveTabsAndTheServersHomeList() {
        NewHomeActivity home = openHome();
        assertTrue(StubServerRule.await(() -> {
            HomeFragment page = fragment(home.getSupportFragmentManager(), HomeFragment.class);
            return page != null && find(page.getView(), "热门推荐") != null && find(page.getView(), "古城谜踪") != null;
        }));
        for (String tab : new String[]{"首页", "移植", "分类", "论坛", "我的"}) {
            assertNotNull(tab, find(home.findViewById(R.id.bottom_bar), tab));
        }
    }

    @Test
    public void eachTabShowsItsOwnPage() {
        NewHomeActivity home = openHome();
        int[] tabs = {R.id.home_try_game, R.id.alpha_category_widgets, R.id.alpha_sentmessage, R.id.alpha_user_center};
        Class<?>[] pages = {HomeEmuGameListContainerFragment.class, MainTypeFragment.class, SessionFragment.class, UserCenterFragment.class};
        String[] texts = {"精选移植", "角色扮演", "综合讨论", "点击头像登录"};
        for (int i = 0; i < tabs.length; i++) {
            tap(home.findViewById(tabs[i]));
            Class<? extends Fragment> type = pages[i].asSubclass(Fragment.class);
            String text = texts[i];
            assertTrue(text, StubServerRule.await(() -> {
                Fragment page = fragment(home.getSupportFragmentManager(), type);
                return page != null && find(page.getView(), text) != null;
            }));
            assertEquals(i + 1, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        }
    }

    @Test
    public void aTapOnAGameRowInTheHomeListOpensItsDetail() {
        NewHomeActivity home = openHome();
        tap(item(homePage(home, "古城谜踪"), "古城谜踪"));
        AppDetailXuanTingActivity detail = follow(home, AppDetailXuanTingActivity.class);
        assertEquals(2L, ((AppEntity) detail.getIntent().getSerializableExtra("extra_app")).getAppId());
    }

    /** A home block the operators made, put first on its page. */
    private JSONObject addBlock(String page, String json) {
        JSONObject block = JSONObject.parseObject(json);
        server.store().list(page).add(0, block);
        return block;
    }

    // The carousels (styles 8 and 9) and the rank cards (15) are laid out as their binders size them.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real size, as the header's pill does over the row
    public void theCarouselAndRankBlocksShowAndACarouselGameOpensItsDetail() {
        JSONArray ranked = new JSONArray();
        ranked.add(server.store().find("apps", "AppId", 4));
        ranked.add(server.store().find("apps", "AppId", 5));
        addBlock("home_ui", "{\"Style\": 15, \"RankData\": [{\"Title\": \"新游榜\", \"RankType\": \"1\"}]}")
                .getJSONArray("RankData").getJSONObject(0).put("Data", ranked);
        addBlock("home_ui", "{\"Style\": 8, \"Cover\": \"/art/cover.png\", \"Apps\": [1], \"Button\": {\"Text\": \"导航\", \"JumpType\": 99}}");
        addBlock("home_ui", "{\"Style\": 9, \"Title\": \"农场精选\", \"Logo\": \"/art/icon.png\", \"Cover\": \"/art/cover.png\", \"Apps\": [3, 1, 2, 4, 5],"
                + " \"Button\": {\"Text\": \"全部专辑\", \"JumpType\": 5}}");
        NewHomeActivity home = openHome();
        View page = homePage(home, "农场精选");
        laidOut(home.getWindow().getDecorView());
        for (String text : new String[]{"方块农场", "导航", "星海远航", "新游榜", "王城争霸"}) {
            assertNotNull(text, find(page, text));
        }
        // swiped past the header: the first shown game stands where the faded-out header was
        page.findViewById(R.id.mColumnHorizontalScrollView).scrollTo(page.findViewById(R.id.rl_lefttop).getWidth(), 0);
        tap((View) find(page, "方块农场").getParent());
        AppDetailXuanTingActivity detail = follow(home, AppDetailXuanTingActivity.class);
        assertEquals(3L, ((AppEntity) detail.getIntent().getSerializableExtra("extra_app")).getAppId());
    }

    // A carousel's button of jump type 6 (an album's page) names no game of its own: a tap on it leaves home running.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCarouselButtonOfJumpType6LeavesHomeRunning() {
        addBlock("home_ui", "{\"Style\": 8, \"Cover\": \"/art/cover.png\", \"Apps\": [1], \"Button\": {\"Text\": \"合集\", \"JumpType\": 6}}");
        NewHomeActivity home = openHome();
        View page = homePage(home, "合集");
        laidOut(home.getWindow().getDecorView());
        tap(find(page, "合集"));
        assertFalse(home.isFinishing());
    }

    // 下载 on a big-picture card (style 10) downloads that game's served file (app 1 of the seed, version 21).
    @Test
    public void downloadOnABigPictureCardStartsItsDownload() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        addBlock("home_ui", "{\"Style\": 10, \"Title\": \"大图推荐\", \"Apps\": [1]}");
        NewHomeActivity home = openHome();
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = home.getComponentName();  // home in front: only then does it redraw its download buttons
        shadowOf(home.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(front));
        View page = homePage(home, "大图推荐");
        laidOut(home.getWindow().getDecorView());
        TextView button = (TextView) find(item(page, "星海远航"), "下载");
        tap(button);
        assertTrue("the file arrives", StubServerRule.await(() ->
                DownloadManager2.getDownload(1L, 21).getStatus() == DownloadEntity.STATUS_SUCCESS));
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the card redraws its button once a second
        assertEquals("安装", button.getText().toString());
    }

    // The 移植 tab's carousel (style 8) is laid out as its binder sizes it.
    @Test
    public void theEmulatorTabShowsItsCarouselBlock() {
        addBlock("emu_ui", "{\"Style\": 8, \"Cover\": \"/art/cover.png\", \"Apps\": [3, 4], \"Button\": {\"Text\": \"导航\", \"JumpType\": 99}}");
        NewHomeActivity home = openHome();
        tap(home.findViewById(R.id.home_try_game));
        assertTrue(StubServerRule.await(() -> {
            HomeEmuGameListContainerFragment page = fragment(home.getSupportFragmentManager(), HomeEmuGameListContainerFragment.class);
            return page != null && find(page.getView(), "王城争霸") != null;
        }));
        laidOut(home.getWindow().getDecorView());
        View page = fragment(home.getSupportFragmentManager(), HomeEmuGameListContainerFragment.class).getView();
        for (String text : new String[]{"导航", "方块农场", "王城争霸"}) {
            seen(find(page, text));
        }
    }

    // The games are told apart by their tags: the list's name clean-up (ModuleItemGameModel.trimSymbol)
    // compares with the code's hidden, empty strings and cuts a character off every name.
    @Test
    public void aCategoryTagOpensItsGameList() {
        NewHomeActivity home = openHome();
        tap(item(categoriesTab(home), "动作"));
        ContainerEmptyActivity list = follow(home, ContainerEmptyActivity.class);
        View root = list.getWindow().getDecorView();
        assertTrue(StubServerRule.await(() -> find(root, "动作|冒险") != null && find(root, "动作|休闲") != null));
        assertNull("not tagged 动作", find(root, "角色扮演|冒险"));
    }

    /** A page class nested in another, as the container screen may be asked to show one. */
    public static class NestedPage extends BaseFragment {
        @Override
        public int getLayoutId() {
            return R.layout.activity_container_empty;
        }

        @Override
        public void initViews(View rootView) {
        }
    }

    // The container screen shows a nested page class, started by its class from anywhere: the
    // launcher, a screen or a page.
    @Test
    public void theContainerScreenShowsANestedPageClass() {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ContainerEmptyActivity.Companion.launchWithClass(from, NestedPage.class, null);
        ContainerEmptyActivity container = follow(from, ContainerEmptyActivity.class);
        assertTrue(container.getTargetFragment() instanceof NestedPage);
        container.startContainerActivity(NestedPage.class, null);
        assertTrue(follow(container, ContainerEmptyActivity.class).getTargetFragment() instanceof NestedPage);
        container.getTargetFragment().startContainerFragment(NestedPage.class);
        assertTrue(follow(container, ContainerEmptyActivity.class).getTargetFragment() instanceof NestedPage);
    }

    /** The game list that the categories tab's 动作 tag opens (星海远航 动作|冒险, 极速赛道 动作|休闲). */
    private static ContainerEmptyActivity actionGames() {
        NewHomeActivity home = openHome();
        tap(item(categoriesTab(home), "动作"));
        ContainerEmptyActivity list = follow(home, ContainerEmptyActivity.class);
        assertTrue(StubServerRule.await(() -> find(list.getWindow().getDecorView(), "动作|休闲") != null));
        return list;
    }

    /** The list's 筛选 drawer, tapped open and let slide in (a frame each 20 ms, as the screen draws them). */
    private static View openedFilterDrawer(ContainerEmptyActivity list) {
        tap(list.findViewById(R.id.selectionView));
        DrawerLayout drawers = list.findViewById(R.id.drawerLayout);
        View drawer = list.findViewById(R.id.drawerContentLayout);
        for (int frame = 0; frame < 50 && !drawers.isDrawerOpen(drawer); frame++) {
            shadowOf(list.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawers.computeScroll();
        }
        assertTrue("the drawer slides in", drawers.isDrawerOpen(drawer));
        return drawer;
    }

    // A class list's row redraws its 下载 once a second from the download's record, without a reload.
    @Test
    public void aClassListRowShowsItsDownloadsProgressThenInstall() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        ContainerEmptyActivity list = actionGames();
        TextView button = (TextView) find(item(list.getWindow().getDecorView(), "动作|冒险"), "下载");
        synchronized (server.store()) {  // the file comes once the row has shown its progress
            tap(button);
            shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("0%", button.getText().toString());
            tap(button);  // paused, it reads 已暂停, and a tap resumes it
            shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("已暂停", button.getText().toString());
            tap(button);
        }
        assertTrue("the file arrives", StubServerRule.await(() ->
                DownloadManager2.getDownload(1L, 21).getStatus() == DownloadEntity.STATUS_SUCCESS));
        shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("安装", button.getText().toString());
    }

    // 精品 (ListType Fine) picked in the opened 筛选 drawer keeps 星海远航 (Fine) and drops 极速赛道 (Hack).
    @Test
    public void anOptionPickedInTheFilterDrawerFiltersTheList() {
        ContainerEmptyActivity list = actionGames();
        View root = list.getWindow().getDecorView();
        View drawer = openedFilterDrawer(list);
        tap(find(drawer, "精品"));
        tap(find(drawer, "确定"));
        assertTrue(StubServerRule.await(() -> find(root, "动作|休闲") == null && find(root, "动作|冒险") != null));
    }

    // A name that ends in its version shows without it (and its first character cut, as said above).
    @Test
    public void aGameNameEndingInItsVersionShowsWithoutIt() {
        server.store().find("apps", "AppId", 1).put("Title", "星海远航v2.1.0");
        ContainerEmptyActivity list = actionGames();
        assertTrue(StubServerRule.await(() -> find(list.getWindow().getDecorView(), "海远航") != null));
    }

    // A row that showed another game and is bound again to a mini game (ClassType 92): neither the
    // row nor its button acts for the game it showed before.
    @Test
    public void aMiniGameInARowThatShowedAnotherGameActsForNoOtherGame() {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        ContainerEmptyActivity list = actionGames();
        JSONObject mini = (JSONObject) server.store().find("apps", "AppId", 5).clone();
        mini.put("AppId", 6);
        mini.put("Title", "跳跳球");
        mini.put("Version", "");
        mini.put("Tag", "动作");
        mini.put("ClassType", 92);
        mini.put("ListType", "Fine");
        server.store().list("apps").add(mini);
        View root = list.getWindow().getDecorView();
        View drawer = openedFilterDrawer(list);
        tap(find(drawer, "精品"));
        tap(find(drawer, "确定"));
        assertTrue(StubServerRule.await(() -> find(root, "动作|休闲") == null && find(root, "跳跳球") != null));
        tap(item(root, "跳跳球"));
        assertNull(shadowOf(list).getNextStartedActivity());
        tap(find(item(root, "跳跳球"), "下载"));
        assertNull(DownloadManager2.getDownload(5L, 108));
    }

    // The group icons and the studio logos have a fixed size: a loaded icon pushes no group off the
    // screen, and a logo is not fetched at 1x1.
    @Test
    public void everyTagGroupIsShownWithItsIconAndEveryStudioWithItsLogo() {
        NewHomeActivity home = openHome();
        View groups = categoriesTab(home).findViewById(R.id.mainRecyclerView);
        for (String group : new String[]{"我的", "玩法", "风格"}) {
            assertTrue(group, StubServerRule.await(() -> item(groups, group) != null
                    && ((ImageView) item(groups, group).findViewById(R.id.iv_icon)).getDrawable() instanceof BitmapDrawable));
            seen(find(groups, group));
        }
        tap(find(fragment(home.getSupportFragmentManager(), MainTypeFragment.class).getView(), "厂商"));
        View studios = fragment(home.getSupportFragmentManager(), MainTypeCompanyFragment.class).getView();
        assertTrue(StubServerRule.await(() -> item(studios, "星海工作室") != null));
        ImageView logo = item(studios, "星海工作室").findViewById(R.id.iv_small_icon);
        assertTrue("the logo loads", StubServerRule.await(() -> logo.getDrawable() instanceof BitmapDrawable));
        assertTrue("the logo is fetched at its size, not 1x1", ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() > 1);
    }

    @Test
    public void myTagsChosenInTheManagerAreKept() {
        NewHomeActivity home = openHome();
        View tags = categoriesTab(home);
        tap(item(tags, "动作"));
        shadowOf(home).getNextStartedActivity();
        tap(find(tags, "+ 添加标签"));
        MainTypeTagManagerActivity manager = follow(home, MainTypeTagManagerActivity.class);
        tap(manager.findViewById(R.id.editView));
        tap(((View) find(manager.findViewById(R.id.floatLayout), "动作").getParent()));
        tap(manager.findViewById(R.id.editView));

        assertTrue(LocalTagStore.Storage.getMineTag(manager, false).contains("\"101\""));
        MainTypeTagManagerActivity again = Robolectric.buildActivity(MainTypeTagManagerActivity.class, manager.getIntent()).setup().get();
        assertEquals("（1 / 8）", ((TextView) again.findViewById(R.id.addedCountView)).getText().toString());
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (find(dialog.getWindow().getDecorView(), "马上更新") != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aForcedUpdateShowsADialogWithoutLater() {
        JSONObject release = new JSONObject(server.store().list("releases").getJSONObject(0));
        release.put("VersionCode", 99);
        release.put("VersionName", "9.9");
        release.put("isForce", true);
        server.store().list("releases").add(release);
        openHome();
        assertTrue(StubServerRule.await(() -> updateDialog() != null));
        Dialog dialog = updateDialog();
        assertNull(find(dialog.getWindow().getDecorView(), "下次再说"));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back does not close it", dialog.isShowing());
    }

    /** The user centre's unread-message count, once its page is made. */
    private static TextView messageBadge(NewHomeActivity home) {
        UserCenterFragment centre = fragment(home.getSupportFragmentManager(), UserCenterFragment.class);
        if (centre == null || centre.getView() == null) {
            return null;
        }
        return centre.getView().findViewById(R.id.tv_message_count);
    }

    @Test
    public void unreadMessagesShowOnTheUserCentreBadge() {
        AppPreferences.setUserIdentifier("10001");
        for (int i = 0; i < 2; i++) {
            JSONObject message = new JSONObject();
            message.put("ToUserId", "10001");
            message.put("isRead", false);
            server.store().list("messages").add(message);
        }
        NewHomeActivity home = openHome();
        tap(home.findViewById(R.id.alpha_user_center));
        assertTrue(StubServerRule.await(() -> {
            TextView badge = messageBadge(home);
            return badge != null && badge.getVisibility() == View.VISIBLE;
        }));
        assertEquals("2", messageBadge(home).getText().toString());
    }
}
