/*
 * Drives the gold-shop purchase flow end to end against the stub server, with user 10001 logged
 * in. The user's gold is held in two places that each test checks: the app's cached gold in
 * AppPreferences and the server store's "Gold" field. openGoods walks the real navigation from the
 * goods list to a detail screen, and each test then taps buy and answers the dialog it gets. With
 * enough gold, 100 - 80 leaves 20 and an order row appears. Without enough, the dialog offers
 * missions instead. With a stale cache, the server refuses and stays at 100.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoodsBuyTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Every test starts from a logged-in user whose cached gold is 100. The server-side checks
     * expect the store's own gold for 10001 to be 100 as well, so the two sources agree unless a
     * test changes one of them.
     */
    @Before
    public void loggedIn() {
        // What LoginActivity stores after a login, and the gold the user centre caches.
        AppPreferences.setUserIdentifier("10001");
        AppPreferences.setUserGold("10001", 100L);
    }

    /** Opens the goods list and taps the goods at the position, as a user does; the detail screen. */
    private GoodsDetailActivity openGoods(int position) {
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        RecyclerView goods = list.findViewById(R.id.recycler_view);
        // The goods list loads asynchronously, so rows are only touched once the adapter holds
        // both seeded goods.
        assertTrue(StubServerRule.await(() -> ((BaseQuickAdapter<?, ?>) goods.getAdapter()).getData().size() == 2));
        // laidOut forces a layout pass; without it findViewHolderForAdapterPosition can return
        // null for a RecyclerView that has never been measured.
        View cell = laidOut(goods).findViewHolderForAdapterPosition(position).itemView;
        ImageView picture = cell.findViewById(R.id.goods_pic);
        // The tap only happens after the cell's picture has become a BitmapDrawable, so the test
        // also fails if goods images stop loading.
        assertTrue("the goods picture loads", StubServerRule.await(() -> picture.getDrawable() instanceof BitmapDrawable));
        tap(cell);
        return follow(list, GoodsDetailActivity.class);
    }

    /**
     * Reads the user's gold straight from the server store, independently of the app's cached
     * value, so the two can be compared.
     */
    private int serverGold() {
        return server.store().find("users", "UserId", "10001").getIntValue("Gold");
    }

    @Test
    public void buyingWithEnoughGoldSpendsItAndListsTheOrder() {
        GoodsDetailActivity detail = openGoods(0);
        tap(detail.findViewById(R.id.tv_buygood));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.btn_ok_dialog));  // "兑换"
        assertTrue(StubServerRule.await(() -> "兑换成功".equals(ForumTestSteps.toast())));
        // Goods 0 costs 80, so 100 - 80 = 20 must show in both the app cache and the server store.
        assertEquals(20L, (long) AppPreferences.getUserGold("10001"));
        assertEquals(20, serverGold());

        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView rows = orders.findViewById(R.id.recycler_view);
        assertTrue(StubServerRule.await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1));
        // The first data row sits after any header views, so its adapter position is the header
        // count rather than 0.
        View row = laidOut(rows).findViewHolderForAdapterPosition(
                ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getHeaderLayoutCount()).itemView;
        assertEquals("游戏加速卡(7天)", ((TextView) row.findViewById(R.id.tv_goodsTitle)).getText().toString());
        assertEquals("-80", ((TextView) row.findViewById(R.id.tv_goodsPrice)).getText().toString());
    }

    @Test
    public void withoutEnoughGoldTheAppOffersMissionsInsteadOfBuying() {
        GoodsDetailActivity detail = openGoods(1);
        // The detail screen shows the cached 100 gold; goods 1 costs more than that, so tapping
        // buy opens a refusal dialog instead of a confirmation.
        assertEquals("拥有金币:100", ((TextView) detail.findViewById(R.id.goldHave)).getText().toString());
        tap(detail.findViewById(R.id.tv_buygood));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("金币不足", ((TextView) refused.findViewById(R.id.tv_dialog_title)).getText().toString());
        tap(refused.findViewById(R.id.btn_cancel_dialog));  // "赚金币"
        assertEquals(MissionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Leaving for missions must not create any order on the server.
        assertTrue(server.store().list("orders").isEmpty());
    }

    @Test
    public void theServerRefusesWhenItsGoldIsShortWhateverTheAppCached() {
        // A cached 9000 makes the app believe the user can afford goods 1, so it goes ahead and
        // sends the purchase. The server checks its own 100 and refuses, and nothing is spent or
        // ordered.
        AppPreferences.setUserGold("10001", 9000L);  // a stale cache
        GoodsDetailActivity detail = openGoods(1);
        ((EditText) detail.findViewById(R.id.et_customMemo)).setText("北京市 13800000001");
        tap(detail.findViewById(R.id.tv_buygood));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));
        assertTrue(StubServerRule.await(() -> "金币不足".equals(ForumTestSteps.toast())));
        assertEquals(100, serverGold());
        assertTrue(server.store().list("orders").isEmpty());
    }
}
