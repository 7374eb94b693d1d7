/*
 * Drives the studio page, CompanyDetailActivity, under Robolectric against the stub server. The
 * tests cover following a studio, finding it in the follows list, a comment the server refuses,
 * and switching between the page's games and comments tabs. Each test sets a user identifier,
 * opens the page through open() with a CompanyEntity extra, then acts by taps. It waits with
 * StubServerRule.await until the server's answer has reached the views or the store. Idling the
 * main looper steps past the page's delayed redraws. The rule field is made anew for each test, as
 * JUnit builds a fresh test instance per method.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.item;
import static com.norvinor.website.ui.activity.UserTaps.tapText;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.entity.CompanyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The studio page as the categories tab's studio row opens it (MainTypeCompanyFragment). */
    private static CompanyDetailActivity open(String cpId, String name) {
        // Only the id, the name and a follower count of "0" are filled. The id string is what the
        // follow carries to the server, seen below as AppId "1" in the store.
        CompanyEntity company = new CompanyEntity();
        company.setCompanyIdString(cpId);
        company.setCompanyName(name);
        company.setCompanyFollowerCountString("0");
        // The entity goes in under the name key with index 0. setup() takes the activity through
        // create, start and resume before get() returns it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class)
                .putExtra("intent.param.company.index.name", 0)
                .putExtra("intent.param.company.name", company);
        return Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void followingAStudioIsStoredAndShown() {
        // Every test sets the identifier first, so requests go out as user 10001.
        AppPreferences.setUserIdentifier("10001");
        CompanyDetailActivity activity = open("1", "星海工作室");
        assertEquals("星海工作室", ((TextView) activity.findViewById(R.id.nameView)).getText().toString());
        TextView follow = activity.findViewById(R.id.buttonView);
        assertEquals("关注", follow.getText().toString());

        tap(follow);
        // the app keeps the follow once the server has taken it
        assertTrue(StubServerRule.await(() -> FavoriteDao.isFavorite(1, 2)));
        assertEquals("2", server.store().find("follows", "AppId", "1").getString("fType"));
        // the button is redrawn 200 ms after the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Without the 200 ms idle above, the label would still read 关注.
        assertEquals("已关注", follow.getText().toString());
    }

    @Test
    public void aFollowedStudioIsListedInMyFollows() {
        AppPreferences.setUserIdentifier("10001");
        // what the studio page stores when its follow button is tapped (AddFollow, fType 2)
        JSONObject follow = new JSONObject();
        follow.put("UserId", "10001");
        follow.put("fType", "2");
        follow.put("AppId", "1");
        // The follow is written straight into the store, so the follows list is fed without going
        // through the studio page.
        server.store().list("follows").add(follow);
        MyNoticeActivity follows = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        ((ViewPager) follows.findViewById(R.id.viewpager_result_content)).setCurrentItem(5);
        // Each poll idles the main looper 100 ms, so posted list updates run before the text is
        // looked for.
        assertTrue("the followed studio is listed", StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ForumTestSteps.shows(follows, "星海工作室");
        }));
        // This is checked after the wait, so the list has already loaded when 古城游戏 is found
        // absent.
        assertFalse("a studio not followed is not", ForumTestSteps.shows(follows, "古城游戏"));
    }

    @Test
    public void aRefusedCommentShowsWhyAndKeepsTheText() {
        AppPreferences.setUserIdentifier("10001");
        // a studio the list showed a while ago, since taken off the catalogue
        CompanyDetailActivity activity = open("9", "旧工作室");
        // the title bar's switch to the comments, which the input row belongs to
        tapText(activity.getWindow().getDecorView(), "评论");
        // The 100 ms idle lets the tab switch settle before the input row is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        EditText input = activity.findViewById(R.id.actionEditText);
        input.setText("还会出新作吗");
        tap(activity.findViewById(R.id.actionButtonView));
        // The toast text comes from the server's refusal, so it is polled rather than read once.
        assertTrue(StubServerRule.await(() -> "厂商不存在".equals(ForumTestSteps.toast())));
        // The input keeps what was typed after a refusal, so the comment can be sent again without
        // retyping.
        assertEquals("还会出新作吗", input.getText().toString());
        // Nothing reached cp_replies, the list a stored studio comment goes into.
        assertTrue(server.store().list("cp_replies").isEmpty());
    }

    @Test
    public void switchingBetweenGamesAndCommentsShowsEachList() {
        AppPreferences.setUserIdentifier("10001");
        CompanyDetailActivity activity = open("1", "星海工作室");
        // Rows are searched from the window's root, so whichever tab's list is showing is found.
        View screen = activity.getWindow().getDecorView();
        // the studio's game, a row with its download button
        assertTrue(StubServerRule.await(() -> item(screen, "下载") != null));
        tapText(screen, "评论");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        EditText input = activity.findViewById(R.id.actionEditText);
        input.setText("期待新作");
        tap(activity.findViewById(R.id.actionButtonView));
        // An emptied input and a new row together mark a comment that was sent and listed.
        assertTrue(StubServerRule.await(() -> input.length() == 0 && item(screen, "期待新作") != null));

        // Back on the games tab the comment row is gone and the game row is back. The next switch
        // checks the reverse, so each tab shows only its own list.
        tapText(screen, "游戏");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(item(screen, "下载"));
        assertNull(item(screen, "期待新作"));
        tapText(screen, "评论");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(item(screen, "期待新作"));
        assertNull(item(screen, "下载"));
    }
}
