/*
 * Tests the game-request (点播) flow with the stub server. An empty name is refused locally, a
 * filled request is posted and shows up in the user centre's request tab, and a reply to another
 * user's request is stored and listed with its count. Helpers open the screens as the app would,
 * fill the form, and walk the view tree to gather the requests the lists hold. The server's dianbo
 * and dianbo_replies lists are read back to prove what was sent.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.DemandGameEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemandGameTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void loggedIn() {
        // What LoginActivity stores after a login.
        AppPreferences.setUserIdentifier("10001");
    }

    /** The demand screen as the user centre's request dialog starts it. */
    private static DemandGameActivity open() throws InterruptedException {
        Thread.sleep(1100); // past the app-wide repeated-tap guard, which an earlier test's tap may hold
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemandGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(DemandGameActivity.class, intent).setup().get();
    }

    /**
     * All three fields are set every time. An empty string leaves a field blank, which is how the
     * name check is triggered.
     */
    private static void fill(DemandGameActivity activity, String name, String url, String note) {
        ((EditText) activity.findViewById(R.id.cet_gamename)).setText(name);
        ((EditText) activity.findViewById(R.id.cet_gameurl)).setText(url);
        ((EditText) activity.findViewById(R.id.cet_gamedesc)).setText(note);
    }

    /**
     * This is a depth-first walk that adds every view of the type, the starting view included, in
     * tree order. Lists and pagers are found whatever layout holds them.
     */
    private static void collect(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /**
     * Gathers DemandGameEntity items from every BaseQuickAdapter list on the screen, skipping
     * other adapters and items. An empty result means no request list has loaded yet.
     */
    private static List<DemandGameEntity> listed(NewUCContentActivity activity) {
        List<View> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        List<DemandGameEntity> demands = new ArrayList<>();
        for (View list : lists) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
            if (adapter instanceof BaseQuickAdapter) {
                for (Object item : ((BaseQuickAdapter<?, ?>) adapter).getData()) {
                    if (item instanceof DemandGameEntity) {
                        demands.add((DemandGameEntity) item);
                    }
                }
            }
        }
        return demands;
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsSent() throws InterruptedException {
        DemandGameActivity activity = open();
        fill(activity, "", "https://game.example/star", "想玩这款");
        tap(activity.findViewById(R.id.btn_submit));
        // The refusal toast is read with no wait, so it is shown at the tap without any server
        // answer.
        assertEquals("请填写要点播的游戏名称", ForumTestSteps.toast());
        // A wait whose condition never holds just lets time pass, giving any stray request the
        // chance to reach the store before it is checked empty.
        StubServerRule.await(() -> false);
        assertTrue(server.store().list("dianbo").isEmpty());
    }

    @Test
    public void aRequestIsPostedAndListedInMyRequests() throws InterruptedException {
        DemandGameActivity activity = open();
        fill(activity, "银河战机", "https://game.example/galaxy", "经典射击游戏");
        tap(activity.findViewById(R.id.btn_submit));
        // The screen finishing marks the server's acceptance, so the toast and the store are read
        // only after it.
        assertTrue(StubServerRule.await(activity::isFinishing));
        assertEquals("点播成功", ForumTestSteps.toast());
        JSONObject stored = server.store().list("dianbo").getJSONObject(0);
        assertEquals("银河战机", stored.getString("Title"));
        assertEquals("10001", stored.getString("UserId"));

        Intent mine = new Intent(RuntimeEnvironment.getApplication(), NewUCContentActivity.class);
        mine.putExtra(NewUCContentActivity.UC_TITLE, "我的点播");
        // UC_ID 6 with this title picks the user centre page. Its pager's page 1 is then brought
        // up, where the test expects the user's own requests.
        mine.putExtra(NewUCContentActivity.UC_ID, 6);
        NewUCContentActivity uc = Robolectric.buildActivity(NewUCContentActivity.class, mine).setup().get();
        List<View> pagers = new ArrayList<>();
        collect(uc.getWindow().getDecorView(), ViewPager.class, pagers);
        ((ViewPager) pagers.get(0)).setCurrentItem(1);
        // This is polled because the page loads its list from the server after it is shown.
        assertTrue(StubServerRule.await(() -> {
            for (DemandGameEntity demand : listed(uc)) {
                if ("银河战机".equals(demand.getTitle())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void aReplyIsStoredAndShownInTheRequestsDetail() throws InterruptedException {
        // Passing true makes the fastjson object keep its keys in insertion order. DianboId 1000
        // is the id openDetail opens, and ReplyCount 0 is the count before the reply.
        JSONObject demand = new JSONObject(true); // a request another user posted
        demand.put("DianboId", 1000);
        demand.put("UserId", 10003L);
        demand.put("NickName", "游戏达人小红");
        demand.put("Level", 3);
        demand.put("Title", "银河战机");
        demand.put("Url", "https://game.example/galaxy");
        demand.put("Content", "经典射击游戏");
        demand.put("Status", "待处理");
        demand.put("ReplyCount", 0);
        demand.put("PostDate", "2026-12-01 10:00:00");
        server.store().list("dianbo").add(demand);

        DemandGameDetailActivity detail = openDetail();
        ((EditText) detail.findViewById(R.id.et_comment_content)).setText("我也想玩这款");
        tap(detail.findViewById(R.id.btn_submit));
        // The toast is the sign on this screen that the reply went through, so it is awaited
        // before the store is read.
        assertTrue(StubServerRule.await(() -> "回复成功".equals(ForumTestSteps.toast())));
        JSONObject reply = server.store().list("dianbo_replies").getJSONObject(0);
        assertEquals("我也想玩这款", reply.getString("Content"));
        assertEquals("10001", reply.getString("UserId"));

        // A second detail screen loads afresh, so the listed reply and the count going from 0 to 1
        // come from the store.
        DemandGameDetailActivity again = openDetail();
        assertTrue("the reply is listed", StubServerRule.await(() -> ForumTestSteps.shows(again, "我也想玩这款")));
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_reply_count)).getText().toString());
    }

    /** The detail of request 1000 as a row of the request list opens it. */
    private static DemandGameDetailActivity openDetail() {
        // The int extra 1000 matches the seeded DianboId. The wait for the title means callers get
        // a screen whose request has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemandGameDetailActivity.class);
        intent.putExtra("extra_demandid", 1000);
        DemandGameDetailActivity detail = Robolectric.buildActivity(DemandGameDetailActivity.class, intent).setup().get();
        assertTrue(StubServerRule.await(() -> ForumTestSteps.shows(detail, "银河战机")));
        return detail;
    }
}
