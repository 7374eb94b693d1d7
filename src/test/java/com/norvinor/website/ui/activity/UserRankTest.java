package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.ForumTestSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserRankTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void anEarnedHonourIsAppliedForFromTheHonoursPage() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        UserRankActivity page = Robolectric.buildActivity(UserRankActivity.class).setup().get();
        assertTrue("the honours show", StubServerRule.await(() -> shows(page, "论坛新星")));
        View row = ForumTestSteps.find(page.getWindow().getDecorView(), "论坛新星");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tap(row);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("rank_id"));

        UserRankDetailActivity detail = Robolectric.buildActivity(UserRankDetailActivity.class, intent).setup().get();
        assertTrue("the honour shows", StubServerRule.await(() -> shows(detail, "在论坛发表第一篇帖子的玩家")));
        tap(detail.findViewById(R.id.applyView));
        assertTrue("the honour is granted", StubServerRule.await(() -> !server.store().list("user_honors").isEmpty()));
        assertEquals("1", server.store().list("user_honors").getJSONObject(0).getString("HonorId"));
    }

    @Test
    public void aHeldHonourIsWorn() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        JSONObject held = new JSONObject();
        held.put("UserId", ForumTestSteps.PLAYER);
        held.put("HonorId", "1");
        server.store().list("user_honors").add(held);
        UserRankChangeActivity honours = Robolectric.buildActivity(UserRankChangeActivity.class).setup().get();
        assertTrue("my honour is listed", StubServerRule.await(() -> shows(honours, "论坛新星")));
        View wear = ForumTestSteps.find(honours.getWindow().getDecorView(), "使用");
        tap(wear);
        assertTrue("the honour is worn", StubServerRule.await(() ->
                "论坛新星".equals(server.store().find("users", "UserId", ForumTestSteps.PLAYER).getString("HonorName"))));
    }

    @Test
    public void theHoldersCarouselStopsOnceThePageIsClosed() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        for (String[] holder : new String[][]{{"10001", "1"}, {"10002", "1"}, {"10003", "1"}, {"10004", "1"}, {"10001", "2"}}) {
            JSONObject held = new JSONObject();
            held.put("UserId", holder[0]);
            held.put("HonorId", holder[1]);
            server.store().list("user_honors").add(held);
        }
        ActivityController<UserRankActivity> controller = Robolectric.buildActivity(UserRankActivity.class).setup();
        UserRankActivity page = controller.get();
        assertTrue("the holders show", StubServerRule.await(() -> page.findViewById(R.id.viewPager) != null));
        ViewPager carousel = page.findViewById(R.id.viewPager);
        int first = carousel.getCurrentItem();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("it turns every 3 s", first + 1, carousel.getCurrentItem());

        controller.pause().stop().destroy();
        int last = carousel.getCurrentItem();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(last, carousel.getCurrentItem());
    }

    @Test
    public void nineHoldersFillTheCarouselsSecondPage() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        String[] users = {"10001", "10002", "10003", "10004"};
        for (int i = 0; i < 9; i++) {
            JSONObject held = new JSONObject();
            held.put("UserId", users[i % 4]);
            held.put("HonorId", String.valueOf(i / 4 + 1));
            server.store().list("user_honors").add(held);
        }
        UserRankActivity page = Robolectric.buildActivity(UserRankActivity.class).setup().get();
        assertTrue("the holders show", StubServerRule.await(() -> page.findViewById(R.id.viewPager) != null));
        ViewPager carousel = page.findViewById(R.id.viewPager);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);  // turned to the second page
        Fragment second = ((FragmentStatePagerAdapter) carousel.getAdapter()).getItem(carousel.getCurrentItem());
        assertEquals("four holders on it", 4, ((RecyclerView) second.getView()).getAdapter().getItemCount());
    }
}
