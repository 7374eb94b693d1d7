/*
 * Gift center tests run against the stub server. Each test starts with user id 10001 stored and
 * the org.sample.starvoyage package installed. page() gets the list inside a ViewPager page by
 * child index. The tests claim the first gift, read and copy the code from the dialog, then copy
 * it again from the 我的礼包 page. They also check that a second claim is refused with only one
 * "user_gifts" record stored, and that a gift whose "Total" is 0 shows 剩余0%.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tapText;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GiftClaimTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void loggedInWithTheGameInstalled() {
        // What LoginActivity stores after a login.
        AppPreferences.setUserIdentifier("10001");
        PackageInfo game = new PackageInfo();
        game.packageName = "org.sample.starvoyage";
        game.versionCode = 21;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
    }

    private static RecyclerView page(GiftActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.vp_simple);
        // Relies on the pager's children following page order. With ViewPager's default offscreen
        // limit of 1, both pages of index 0 and 1 exist.
        return pager.getChildAt(index).findViewById(R.id.recycle_view);
    }

    @Test
    public void claimingAGiftShowsTheCodeCopiesItAndListsItInMyGiftsWhereItCopiesAgain() {
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class).setup().get();
        RecyclerView gifts = page(activity, 0);
        // At least two gifts must load, because the last test reads row 1.
        assertTrue(StubServerRule.await(() -> gifts.getAdapter().getItemCount() >= 2));

        // The list is laid out so that row 0 and its claim button exist before the tap.
        tap(laidOut(gifts).getChildAt(0).findViewById(R.id.btn_receive));
        assertTrue(StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog claimed = ShadowDialog.getLatestDialog();
        String content = ((TextView) claimed.findViewById(R.id.tv_dialog_content)).getText().toString();
        assertTrue(content, content.endsWith("兑换码:SV7K2Q9M"));
        tap(claimed.findViewById(R.id.btn_cancel_dialog));  // "复制"
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SV7K2Q9M", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tapText(activity.getWindow().getDecorView(), "我的礼包");
        RecyclerView mine = page(activity, 1);
        // The adapter can be null until the page's request answers. One entry means the claim just
        // made.
        assertTrue(StubServerRule.await(() -> mine.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) mine.getAdapter()).getData().size() == 1));
        laidOut(mine);
        assertEquals("兑换码:SV7K2Q9M", ((TextView) mine.getChildAt(0).findViewById(R.id.tv_gift_code)).getText().toString());
        // the page has slid in
        ViewPager pager = activity.findViewById(R.id.vp_simple);
        // Thirty 16 ms frames, each followed by computeScroll, let the pager's scroll animation
        // finish, so the page's rows sit in their final place before the tap.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        // Clearing the clipboard makes sure the next assertion sees the copy from 我的礼包 and not the
        // earlier one.
        clipboard.clearPrimaryClip();
        tapText(mine, "复制");
        assertEquals("SV7K2Q9M", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aSecondClaimOfTheSameGiftIsRefusedByTheServer() {
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class).setup().get();
        RecyclerView gifts = page(activity, 0);
        assertTrue(StubServerRule.await(() -> gifts.getAdapter().getItemCount() >= 2));
        View claim = laidOut(gifts).getChildAt(0).findViewById(R.id.btn_receive);
        tap(claim);
        assertTrue(StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog first = ShadowDialog.getLatestDialog();
        // The first dialog is dismissed and kept, so that a newer dialog can be told apart from
        // it.
        first.dismiss();

        tap(claim);
        // The test waits for any dialog other than the first one, which is the server's answer to
        // the repeat claim.
        assertTrue(StubServerRule.await(() -> ShadowDialog.getLatestDialog() != first));
        String content = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
        assertTrue(content, content.startsWith("您已领取过该礼包"));
        // The refused claim adds no second record.
        assertEquals(1, server.store().list("user_gifts").size());
    }

    @Test
    public void aGiftWithNoCodesCountedShowsNoneLeft() {
        // With "Total" set to 0, the percentage has a zero total, and the row still shows 剩余0%.
        server.store().find("gifts", "GiftId", 2).put("Total", 0);
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class).setup().get();
        RecyclerView gifts = page(activity, 0);
        assertTrue(StubServerRule.await(() -> gifts.getAdapter().getItemCount() >= 2));
        assertEquals("剩余0%", ((TextView) laidOut(gifts).getChildAt(1).findViewById(R.id.tv_surplus)).getText().toString());
    }
}
