package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.ForumTestSteps.signIn;
import static com.norvinor.website.ui.activity.ForumTestSteps.texts;
import static com.norvinor.website.ui.activity.TopicDetailTest.openTopic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ModeratorToolsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opens the topic's menu (title bar) and picks an action. */
    private static void pickFromTopicMenu(TopicDetailActivity topic, String action) {
        tap(topic.findViewById(R.id.RightButton));
        pickFromPopup(action);
    }

    /** Picks an action from the pop-up menu shown last. */
    static void pickFromPopup(String action) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the menu opens", popup);
        RecyclerView items = laidOut((RecyclerView) popup.getContentView().findViewById(R.id.recyclerView));
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(action)) {
                tap(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(action + " is not in " + texts(items));
    }

    /** The actions the topic's menu (title bar) offers; the menu is closed again. */
    private static java.util.List<String> topicMenu(TopicDetailActivity topic) {
        tap(topic.findViewById(R.id.RightButton));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        java.util.List<String> actions = texts(laidOut((RecyclerView) popup.getContentView().findViewById(R.id.recyclerView)));
        popup.dismiss();
        return actions;
    }

    /** The board's description page, as the board opens it (tapping its header). */
    private static SessionDescriptionActivity openDescription(int sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class).putExtra("session_id", sessionId);
        SessionDetailActivity board = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        assertTrue(StubServerRule.await(() -> shows(board, "综合讨论")));
        tap(board.findViewById(R.id.layout_info));
        Intent description = shadowOf(board).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SessionDescriptionActivity.class, description).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " opens", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static View dialogView(FragmentActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog");
    }

    /** The moderator bans the author of topic 101 from posting, from the topic's menu. */
    private void banPlayerFromPosting() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        TopicDetailActivity topic = openTopic(101, "新人报到，大家好");
        pickFromTopicMenu(topic, "封禁用户");
        ModeratorForbiddenActivity ban = follow(topic, ModeratorForbiddenActivity.class);
        tap(ban.findViewById(R.id.forbiddenPostView));
        ((EditText) ban.findViewById(R.id.remarkEditText)).setText("发广告");
        tap(ban.findViewById(R.id.submitView));
        assertTrue(StubServerRule.await(ban::isFinishing));
    }

    @Test
    public void aUserBannedFromPostingIsRefusedByTheEditor() throws Exception {
        banPlayerFromPosting();

        signIn(server, ForumTestSteps.PLAYER);
        Intent intent = EditTopicActivity.createIntent(RuntimeEnvironment.getApplication(), "", 1, "综合讨论");
        EditTopicActivity editor = Robolectric.buildActivity(EditTopicActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_topic_title)).setText("再发一次");
        ((EditText) editor.findViewById(R.id.et_topic_content)).setText("广告内容");
        tap(editor.findViewById(R.id.btn_post));
        assertTrue(StubServerRule.await(() -> "您已被禁止发帖".equals(ForumTestSteps.toast())));
        assertFalse("the editor stays open", editor.isFinishing());
        assertNull(server.store().find("topics", "Title", "再发一次"));
    }

    /** Clicks the shown view whose text reads so. */
    private static boolean clickText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            tap(view);
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aReportedTopicWaitsForTheModeratorWhoCanRefuseTheReport() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity reported = openTopic(104, "存档位置在哪里");
        tap(reported.findViewById(R.id.RightButton));
        android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.et_vcode)).setText("广告帖");
        tap(report.findViewById(R.id.btn_check));
        assertTrue(StubServerRule.await(() -> server.store().find("topic_reports", "TopicId", 104) != null));

        pickFromTopicMenu(openTopic(103, "求一个好玩的横版游戏"), "申请加精");
        assertTrue(StubServerRule.await(() -> server.store().find("topics", "TopicId", 103).getIntValue("Status") == 25));

        signIn(server, ForumTestSteps.MODERATOR);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class).putExtra("session_id", 1);
        SessionDetailActivity board = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        tap(board.findViewById(R.id.moderator_info));
        HandleTopicListActivity waiting = follow(board, HandleTopicListActivity.class);
        assertTrue("the reported topic waits", StubServerRule.await(() -> shows(waiting, "存档位置在哪里")));
        assertTrue("the topic asking for essence waits", shows(waiting, "求一个好玩的横版游戏"));
        assertFalse("only reported topics and those asking for essence wait", shows(waiting, "新人报到，大家好"));

        TopicDetailActivity topic = openTopic(104, "存档位置在哪里");
        assertTrue("the report shows", StubServerRule.await(() -> shows(topic, "举报内容:广告帖")));
        tap(topic.findViewById(R.id.tv_refuse));
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(StubServerRule.await(() -> server.store().find("topic_reports", "TopicId", 104).getBooleanValue("Handled")));
        assertEquals(1, server.store().find("topics", "TopicId", 104).getIntValue("Status"));
    }

    @Test
    public void aDeletedTopicIsGoneAndLogged() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        assertTrue("the log starts empty", server.store().list("admin_logs").isEmpty());
        TopicDetailActivity topic = openTopic(103, "求一个好玩的横版游戏");
        pickFromTopicMenu(topic, "删除帖子");
        View dialog = dialogView(topic);
        ((EditText) dialog.findViewById(R.id.editText)).setText("重复发帖");
        tap(dialog.findViewById(R.id.positiveButton));
        assertTrue(StubServerRule.await(() -> server.store().find("topics", "TopicId", 103) == null));

        SessionDescriptionActivity description = openDescription(1);
        tap(description.findViewById(R.id.logLayout));
        ModeratorOperationLogActivity log = follow(description, ModeratorOperationLogActivity.class);
        assertTrue("the log shows the deletion", StubServerRule.await(() -> shows(log, "版主阿强")));
        assertTrue(texts(log.getWindow().getDecorView()).toString().contains("求一个好玩的横版游戏"));
    }

    @Test
    public void editedRulesShowInTheBoardDescription() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        SessionDescriptionActivity description = openDescription(1);
        tap(description.findViewById(R.id.contentEditView));
        ShadowActivity.IntentForResult edit = shadowOf(description).getNextStartedActivityForResult();
        SessionRulesEditActivity rules = Robolectric.buildActivity(SessionRulesEditActivity.class, edit.intent).setup().get();
        ((EditText) rules.findViewById(R.id.editText)).setText("禁止灌水");
        tap(rules.findViewById(R.id.RightButton));
        assertTrue(StubServerRule.await(rules::isFinishing));
        shadowOf(description).receiveResult(edit.intent, shadowOf(rules).getResultCode(), shadowOf(rules).getResultIntent());
        assertTrue(texts(description.getWindow().getDecorView()).toString().contains("禁止灌水"));

        SessionDescriptionActivity reopened = openDescription(1);
        assertTrue("the server keeps the rules", texts(reopened.getWindow().getDecorView()).toString().contains("禁止灌水"));
    }

    @Test
    public void aPlainUserSeesNoModeratorTools() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class).putExtra("session_id", 1);
        SessionDetailActivity board = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, board.findViewById(R.id.moderator_info).getVisibility());
        SessionDescriptionActivity description = openDescription(1);
        assertEquals(View.GONE, description.findViewById(R.id.forbiddenLayout).getVisibility());
        assertEquals(View.GONE, description.findViewById(R.id.logLayout).getVisibility());
        assertEquals(View.GONE, description.findViewById(R.id.contentEditView).getVisibility());
        TopicDetailActivity topic = openTopic(102, "本版版规（必读）");
        assertEquals("the topic's menu only reports", "举报", ((TextView) topic.findViewById(R.id.RightButton)).getText().toString());
    }

    @Test
    public void aPinnedTopicIsMarkedAndLogged() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        TopicDetailActivity topic = openTopic(103, "求一个好玩的横版游戏");
        pickFromTopicMenu(topic, "置顶该帖");
        assertTrue(StubServerRule.await(() -> "操作成功".equals(ForumTestSteps.toast())));
        assertEquals("1", server.store().find("topics", "TopicId", 103).getString("isTop"));
        assertTrue("the menu now offers to unpin", topicMenu(topic).contains("取消置顶"));
        assertEquals("置顶帖子：求一个好玩的横版游戏", server.store().find("admin_logs", "TypeId", "4").getString("Content"));
    }

    @Test
    public void aClosedTopicRefusesComments() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        TopicDetailActivity topic = openTopic(101, "新人报到，大家好");
        pickFromTopicMenu(topic, "关闭帖子");
        assertTrue(clickText(dialogView(topic), "确认"));
        assertTrue(StubServerRule.await(() -> server.store().find("topics", "TopicId", 101).getIntValue("Status") == 5));

        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity closed = openTopic(101, "新人报到，大家好");
        assertTrue(shows(closed, "该帖子已关闭，禁止评论"));
        tap(closed.findViewById(R.id.layout_send_comment));
        assertEquals("该帖子回帖功能已关闭", ForumTestSteps.toast());
    }

    @Test
    public void aMovedTopicLeavesForTheChosenBoard() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        TopicDetailActivity topic = openTopic(101, "新人报到，大家好");
        pickFromTopicMenu(topic, "移动帖子版区");
        assertTrue(StubServerRule.await(() -> topic.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof DialogFragment)));
        View dialog = dialogView(topic);
        assertTrue(clickText(dialog, "请下拉选择"));
        pickFromPopup("游戏求助");
        assertTrue(clickText(dialog, "确认移动"));
        assertTrue(StubServerRule.await(() -> server.store().find("topics", "TopicId", 101).getIntValue("SessionId") == 2));
        assertEquals("移至游戏求助：新人报到，大家好", server.store().find("admin_logs", "TypeId", "7").getString("Content"));
    }

    @Test
    public void anEssenceTopicRewardsItsAuthor() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        TopicDetailActivity topic = openTopic(101, "新人报到，大家好");
        pickFromTopicMenu(topic, "设为精华帖");
        View dialog = dialogView(topic);
        assertTrue(clickText(dialog, "确认"));
        assertTrue(StubServerRule.await(() -> "1".equals(server.store().find("topics", "TopicId", 101).getString("isFine"))));
        assertEquals("the author gets the reward shown", 105, server.store().find("users", "UserId", ForumTestSteps.PLAYER).getIntValue("Gold"));

        // taken back: the moderator presses the middle of the bar (5) and the author loses it
        Thread.sleep(600); // past the screen's rapid-tap guard
        pickFromTopicMenu(topic, "取消精华");
        View bar = ((android.view.ViewGroup) dialogView(topic).findViewById(R.id.seekBarLayout)).getChildAt(0);
        UserTaps.seen(bar);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        }
        assertTrue(clickText(dialogView(topic), "确定"));
        assertTrue(StubServerRule.await(() -> "0".equals(server.store().find("topics", "TopicId", 101).getString("isFine"))));
        assertEquals("the author loses what the bar shows", 100, server.store().find("users", "UserId", ForumTestSteps.PLAYER).getIntValue("Gold"));
    }

    @Test
    public void aReleasedUserLeavesTheBannedList() throws Exception {
        banPlayerFromPosting();
        assertEquals(ForumTestSteps.PLAYER, server.store().find("session_bans", "Type", "Topic").getString("UserId"));

        SessionDescriptionActivity description = openDescription(1);
        tap(description.findViewById(R.id.forbiddenLayout));
        ModeratorForbiddenUserListActivity banned = follow(description, ModeratorForbiddenUserListActivity.class);
        assertTrue("the user is listed as banned", StubServerRule.await(() -> shows(banned, "玩家小明")));
        assertTrue(clickText(banned.getWindow().getDecorView(), "解除封禁"));
        assertTrue("the row goes", StubServerRule.await(() -> !shows(banned, "玩家小明")));
        assertNull(server.store().find("session_bans", "UserId", ForumTestSteps.PLAYER));
    }

    @Test
    public void aDeletedCommentIsAskedAboutFirst() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        TopicDetailActivity topic = openTopic(101, "新人报到，大家好");
        assertTrue(StubServerRule.await(() -> shows(topic, "欢迎新人！")));
        ForumTestSteps.find(topic.getWindow().getDecorView(), "欢迎新人！").performLongClick();
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
        TextView question = dialogView(topic).findViewById(R.id.msgTextView);
        assertEquals("是否要删除该条回帖？", question.getText().toString());
        UserTaps.seen(question);
        assertTrue(clickText(dialogView(topic), "确认删除"));
        assertTrue(StubServerRule.await(() -> server.store().find("topic_comments", "Content", "欢迎新人！") == null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the paint's shadow layer as a phone keeps it
    public void theBanScreensCardsCastTheirShadowAtTheAskedAlpha() throws Exception {
        signIn(server, ForumTestSteps.MODERATOR);
        TopicDetailActivity topic = openTopic(101, "新人报到，大家好");
        pickFromTopicMenu(topic, "封禁用户");
        ModeratorForbiddenActivity ban = follow(topic, ModeratorForbiddenActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] shadow = new int[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                if (paint.hasShadowLayer()) {
                    shadow[0] = paint.getShadowLayerColor();
                }
                super.drawRoundRect(rect, rx, ry, paint);
            }
        };
        android.graphics.drawable.Drawable card = ban.findViewById(R.id.handleLayout).getBackground();
        card.setBounds(0, 0, 1080, 400);
        card.draw(canvas);
        assertEquals("the card's shadow takes alpha 55", 55, Color.alpha(shadow[0]));
    }
}
