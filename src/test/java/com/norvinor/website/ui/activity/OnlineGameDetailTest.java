/*
 * Tests an online game's detail screen through the rebate form, its date picker, the gold games
 * grid and the studio's other-games list. Each test opens the detail for a seeded game from the
 * per-test stub server. It then drives the views with taps and reads back dialogs, popups, the
 * clipboard or started intents. The rebate tests depend on rebateForm, which taps the rebate
 * button and waits for the form dialog before any field is touched. The last test adds games to
 * the store before the screen opens so the screen loads them.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.seen;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.testing.StubServerRule;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An online game's detail: its rebate form, its grid of the other gold online games and its studio's other games. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameDetailTest {

    /**
     * JUnit makes a new instance of this rule for every test, so the store edits in the last test
     * do not reach the other tests.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theRebateFormAsksForTheRoleIdWhenTheGameNeedsIt() {
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(4, "王城争霸");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rebate_btn).getVisibility());
        // Game 4 needs a role id, so the form's id row is expected to be visible.
        Dialog form = rebateForm(detail);
        assertEquals("the role id row shows", View.VISIBLE, form.getWindow().findViewById(R.id.id_input_layout).getVisibility());
    }

    @Test
    public void aRebateOnGoodInputShowsTheCopiedTextInTheResultDialog() {
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(4, "王城争霸");
        Dialog form = rebateForm(detail);
        ((EditText) form.findViewById(R.id.account_input)).setText("player01");
        ((EditText) form.findViewById(R.id.role_input)).setText("远征军");
        ((EditText) form.findViewById(R.id.role_id_input)).setText("778899");
        ((EditText) form.findViewById(R.id.server_input)).setText("88");
        ((EditText) form.findViewById(R.id.amount_input)).setText("120");
        // Every field is filled before the submit tap, and the copied text below is checked field
        // by field against these inputs.
        tap(form.findViewById(R.id.submit));

        Dialog result = ShadowDialog.getLatestDialog();
        // Checking result != form makes sure a new dialog opened, and that the form is not simply
        // still on top.
        assertTrue("the result dialog shows", result != form && result.isShowing());
        assertEquals("返利信息", ((TextView) result.findViewById(R.id.title)).getText().toString());
        String copied = ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // contains, not equals, so the copied text may carry more lines before or after this
        // block; the game name comes from the opened detail, not from the form.
        assertTrue(copied, copied.contains("账号：player01\n角色名称：远征军\n角色ID：778899\n游戏：王城争霸\n区服：88\n金额：120\n"));
        // The result dialog's download_url field must hold the same whole text that went to the
        // clipboard.
        assertEquals(copied, ((EditText) result.findViewById(R.id.download_url)).getText().toString());
    }

    @Test
    public void theRebateFormsDateIsPickedFromThePicker() {
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(4, "王城争霸");
        TextView date = rebateForm(detail).findViewById(R.id.date_text);
        tap(date);
        // The picker is a PopupWindow, not a dialog, so it is read from the application's shadow
        // and not from ShadowDialog.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the picker shows", picker != null && picker.isShowing());
        tap(picker.getContentView().findViewById(R.id.button2));  // confirm the day it offers: yesterday

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Calendar.MONTH counts from zero, hence the +1, and add(DATE, -1) crosses month ends: on
        // 1 March of a non-leap year this gives "年2月28日". endsWith leaves the year part of the
        // shown date unchecked.
        String picked = "年" + (yesterday.get(Calendar.MONTH) + 1) + "月" + yesterday.get(Calendar.DATE) + "日";
        assertTrue(date.getText() + " is not " + picked, date.getText().toString().endsWith(picked));
    }

    /** The rebate form, shown by a tap on the detail's rebate button. */
    private static Dialog rebateForm(AppDetailXuanTingActivity detail) {
        tap(detail.findViewById(R.id.rebate_btn));
        // The form may appear only after the detail's data loads, so the latest dialog is polled;
        // the assertion fails if await never sees it showing.
        assertTrue("the form shows", StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the grid, on the screen laid out phone-sized, shows the text. */
    private static boolean gridShows(GridView grid, String text) {
        // The root view is laid out before searching, because until layout has run the grid has no
        // child views whose text could be found.
        ForumTestSteps.laidOut(grid.getRootView());
        return ForumTestSteps.shows(grid, text);
    }

    @Test
    public void theGoldGamesGridTurnsToOtherGames() {
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(4, "王城争霸");
        GridView grid = detail.findViewById(R.id.gold_edit_list);
        assertTrue(gridShows(grid, "古城谜踪"));
        // The first set of the grid leaves out the game whose detail is open.
        assertFalse("not the game itself", gridShows(grid, "王城争霸"));
        ((AppBarLayout) detail.findViewById(R.id.appbar)).setExpanded(false, false);  // the user swipes the header up
        tap(detail.findViewById(R.id.change_other_game_btn));  // "换一换"
        // After the change button, the next set does include game 4 itself, which the earlier
        // assertion ruled out for the first set.
        assertTrue("the next of them show", StubServerRule.await(() -> gridShows(grid, "王城争霸")));
    }

    @Test
    public void aStudioWithoutALogoShowsItsOtherGamesAndOneOpensItsDetail() {
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(5, "极速赛道");  // 疾风工作室 has no logo
        ForumTestSteps.laidOut(detail.getWindow().getDecorView());
        // The other-games list is searched only after the whole decor view has been laid out, for
        // the same reason as in gridShows.
        View name = ForumTestSteps.find(detail.findViewById(R.id.other_game_list), "王城争霸");
        seen(name);
        tap(name);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), next.getComponent().getClassName());
        // The started detail receives the tapped game as the "extra_app" serializable extra, so
        // its id is 4.
        assertEquals(4, ((AppEntity) next.getSerializableExtra("extra_app")).getAppId());
    }

    @Test
    public void aStudiosFifthGameOnTheGridsSecondRowOpensItsDetail() {
        // App 4's record is copied four times with ids 41 to 44 and numbered titles. Because every
        // other field is copied, each one counts as the same studio's game.
        JSONObject kingdom = server.store().find("apps", "AppId", 4);  // 疾风工作室's, as are the four added
        for (int id = 41; id <= 44; id++) {
            JSONObject game = (JSONObject) kingdom.clone();
            game.put("AppId", id);
            game.put("Title", "王城争霸" + id);
            server.store().list("apps").add(game);
        }
        // The screen is opened only after the store edits, so its request already returns the four
        // added games.
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(5, "极速赛道");
        ForumTestSteps.laidOut(detail.getWindow().getDecorView());
        tap(ForumTestSteps.find(detail.findViewById(R.id.other_game_list), "王城争霸44"));
        // The tap has to reach 王城争霸44, the last of the five other games (4 and 41 to 44).
        assertEquals(44, ((AppEntity) shadowOf(detail).getNextStartedActivity().getSerializableExtra("extra_app")).getAppId());
    }
}
