package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.find;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.ForumTestSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aTopicsAuthorIsFollowedAndListedInMyFollows() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity topic = TopicDetailTest.openTopic(102, "本版版规（必读）");
        tap(topic.findViewById(R.id.tv_author_name));
        UserInfoActivity profile = follow(topic, UserInfoActivity.class);
        assertTrue("the author's profile shows", StubServerRule.await(() -> shows(profile, "版主阿强")));
        TextView fans = profile.findViewById(R.id.tv_userfanscount);
        assertEquals("0", fans.getText().toString());
        tap(profile.findViewById(R.id.btn_follow));
        assertTrue("the fan count goes up", StubServerRule.await(() -> "1".equals(fans.getText().toString())));
        assertTrue(server.store().list("follows").stream().anyMatch(f -> "9".equals(((JSONObject) f).getString("fType"))
                && "10002".equals(((JSONObject) f).getString("AppId"))));

        MyNoticeActivity follows = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        ViewPager pager = follows.findViewById(R.id.viewpager_result_content);
        pager.setCurrentItem(4);
        assertTrue("my follows list the author", StubServerRule.await(() -> shows(follows, "版主阿强")));

        // the profile drops a second tap within a second (of the wall clock) of the first
        Thread.sleep(1000);
        tap(profile.findViewById(R.id.btn_follow));
        assertTrue("unfollowing takes the fan back", StubServerRule.await(() -> "0".equals(fans.getText().toString())));
        assertTrue(server.store().list("follows").isEmpty());
    }

    @Test
    public void aProfileWithNoGenderSetShows() {
        server.store().find("users", "UserId", ForumTestSteps.MODERATOR).remove("Gender");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("extra_user_id", 10002L)).setup().get();
        assertTrue(StubServerRule.await(() -> shows(profile, "版主阿强")));
    }

    @Test
    public void followingAsksAGuestToLogInFirst() {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("extra_user_id", 10002L)).setup().get();
        assertTrue(StubServerRule.await(() -> shows(profile, "版主阿强")));
        tap(profile.findViewById(R.id.btn_follow));
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue("the login reminder shows", shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请登录以后再关注"));
        assertTrue(server.store().list("follows").isEmpty());
    }

    @Test
    public void theFansRowListsTheUsersFollowingThem() throws Exception {
        JSONObject follow = new JSONObject();
        follow.put("UserId", ForumTestSteps.PLAYER);
        follow.put("fType", "9");
        follow.put("AppId", ForumTestSteps.MODERATOR);
        server.store().list("follows").add(follow);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("extra_user_id", 10002L)).setup().get();
        assertTrue(StubServerRule.await(() -> shows(profile, "版主阿强")));
        assertTrue("their comments show first", StubServerRule.await(() -> shows(profile, "期待新航线！")));
        tap(profile.findViewById(R.id.id_rel_user_fans));
        Intent started = shadowOf(profile).getNextStartedActivity();
        UserFollowActivity fans = Robolectric.buildActivity(UserFollowActivity.class, started).setup().get();
        assertTrue(shows(fans, "关注他的人"));
        assertTrue("the follower is listed", StubServerRule.await(() -> shows(fans, "玩家小明")));
    }

    @Test
    public void theAlbumsTabListsOnlyThatUsersAlbums() {
        JSONObject other = (JSONObject) server.store().find("albums", "AlbumId", 31).clone();
        other.put("AlbumId", 32);
        other.put("UserId", "10003");
        other.put("Title", "小红的休闲游戏合集");
        server.store().list("albums").add(other);
        UserInfoActivity profile = profileOnTab("他的专题");
        assertTrue("their album is listed", StubServerRule.await(() -> shows(profile, "冬日必玩冒险游戏")));
        assertFalse("another user's album is not", shows(profile, "小红的休闲游戏合集"));
    }

    @Test
    public void theAlbumsListStartsUnderTheTabsAndFillsTheScreen() {
        UserInfoActivity profile = profileOnTab("他的专题");
        View screen = profile.getWindow().getDecorView();
        assertTrue("their album is listed", StubServerRule.await(() -> shows(profile, "冬日必玩冒险游戏")));
        // the list's refresh layout (the list itself was laid out phone-sized to read it), on the tab's page
        View list = (View) ForumTestSteps.item(screen, "冬日必玩冒险游戏").getParent().getParent();
        View page = (View) list.getParent();
        screen.requestLayout();  // laid out as the screen lays it out
        shadowOf(Looper.getMainLooper()).idle();
        View tabs = profile.findViewById(R.id.tab_layout);
        int[] listAt = new int[2];
        int[] tabsAt = new int[2];
        list.getLocationOnScreen(listAt);
        tabs.getLocationOnScreen(tabsAt);
        assertEquals("the list starts under the tabs", tabsAt[1] + tabs.getHeight(), listAt[1]);
        assertEquals("the list takes its whole page", page.getHeight(), list.getHeight());
        assertTrue("down to the screen's bottom", listAt[1] + list.getHeight() >= screen.getHeight());
    }

    /** User 10002's page, the tab of the given title tapped. */
    private static UserInfoActivity profileOnTab(String title) {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("extra_user_id", 10002L)).setup().get();
        View screen = profile.getWindow().getDecorView();
        assertTrue(StubServerRule.await(() -> find(screen, title) != null));
        View tab = find(screen, title);
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tap(tab);
        return profile;
    }

    @Test
    public void aFavouritesDownloadHoldsWhenWifiTurnsToMobileDataAndOnceContinuedFinishesOnWifi() throws Exception {
        AppDetailXuanTingActivityTest.onWifiWithFreeSpace();
        JSONObject favourite = new JSONObject();
        favourite.put("UserId", ForumTestSteps.MODERATOR);
        favourite.put("fType", "0");
        favourite.put("AppId", "2");  // 古城谜踪, version code 143, ancientcity_143.apk
        server.store().list("follows").add(favourite);
        UserInfoActivity profile = profileOnTab("他的收藏");
        View screen = profile.getWindow().getDecorView();
        ViewPager pager = profile.findViewById(R.id.view_pager);
        assertTrue("the favourite is listed", StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();  // the page slides in
            return shows(profile, "古城谜踪1.4.3") && pager.getScrollX() == 2 * pager.getWidth();
        }));
        synchronized (server.store()) {  // the size is asked for once the tap has run the app's main thread
            tap(ForumTestSteps.item(screen, "古城谜踪1.4.3").findViewById(R.id.btn_download));
        }
        DownloadEntity download = DownloadManager2.getDownload(2L, 143);
        SearchGameTest.pausedByMobileData(server, download);

        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));  // 继续 on 网络提醒
        AppDetailXuanTingActivityTest.onWifi();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("continued, it finishes back on wifi", StubServerRule.await(() -> download.getStatus() == DownloadEntity.STATUS_SUCCESS));
    }
}
