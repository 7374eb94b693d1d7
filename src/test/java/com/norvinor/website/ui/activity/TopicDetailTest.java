/*
 * Covers the forum topic screen against the stub server: showing a topic and its comments, copying
 * it from the long-press menu, posting comments and replies, liking once, reporting, rewarding by
 * level, quoting a floor, and linking a game into a comment. openTopic is the shared entry point
 * and other test classes use it too. It waits out the app's tap guard, opens the topic as a board
 * list would, and blocks until the title shows. Tests that act as a user sign in through
 * ForumTestSteps before opening the topic. link and tapOn find a clickable span by its text and
 * send a real touch onto it.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.item;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.ForumTestSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.longPress;
import static com.norvinor.website.ui.activity.UserTaps.tap;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.fragment.PostCommentDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The topic as a board's list opens it (TopicDetailActivity.createIntent). */
    static TopicDetailActivity openTopic(long topicId) {
        // The default expected title is the one topic 101 carries in the tests below.
        return openTopic(topicId, "新人报到，大家好");
    }

    static TopicDetailActivity openTopic(long topicId, String title) {
        try {
            Thread.sleep(600); // past the app's rapid-tap guard (TimeGuard), which the previous test's taps may still hold
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The screen is given topic_id, index_of_list and is_from_session; index 0 and true are
        // the values a board list's row passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic_id", topicId).putExtra("index_of_list", 0).putExtra("is_from_session", true);
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        // The wait fails the test with "the topic shows" if the title never appears. A returned
        // topic is therefore already loaded.
        assertTrue("the topic shows", StubServerRule.await(() -> shows(topic, title)));
        return topic;
    }

    @Test
    public void aTopicShowsItsComments() {
        TopicDetailActivity topic = openTopic(101);
        assertTrue(shows(topic, "第一次来论坛，请多关照。"));
        assertTrue("the comment shows", StubServerRule.await(() -> shows(topic, "欢迎新人！")));
    }

    @Test
    public void aLongPressOnTheTextOpensItsMenuWhichCopiesTheTopic() {
        TopicDetailActivity topic = openTopic(101);
        longPress(ForumTestSteps.find(topic.getWindow().getDecorView(), "第一次来论坛，请多关照。"));
        ModeratorToolsTest.pickFromPopup("复制全文");
        ClipboardManager clipboard = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title followed directly by the body, with no separator between
        // them.
        assertEquals("新人报到，大家好第一次来论坛，请多关照。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCommentAndAReplyShowOnceSent() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity topic = openTopic(101);
        assertTrue("the comments show", StubServerRule.await(() -> shows(topic, "欢迎新人！")));
        tap(topic.findViewById(R.id.layout_send_comment));
        // type must both enter and submit the text, since the next wait passes only once the new
        // comment shows.
        CommentJobsTest.type(CommentJobsTest.editor(topic).getView(), "我也是新人");
        assertTrue("the new comment shows", StubServerRule.await(() -> shows(topic, "我也是新人")));
        JSONObject comment = server.store().find("topic_comments", "Content", "我也是新人");
        assertEquals(ForumTestSteps.PLAYER, comment.getString("UserId"));

        // The reply screen is opened directly from the stored comment's id rather than by tapping
        // its row.
        Intent detail = CommentDetailActivity.getStartIntent(topic, comment.getLongValue("CommentId"), 1);
        CommentDetailActivity replies = Robolectric.buildActivity(CommentDetailActivity.class, detail).setup().get();
        assertTrue(StubServerRule.await(() -> shows(replies, "我也是新人")));
        tap(replies.findViewById(R.id.frame_reply_input));
        CommentJobsTest.type(CommentJobsTest.editor(replies).getView(), "欢迎欢迎");
        assertTrue("the reply shows", StubServerRule.await(() -> shows(replies, "欢迎欢迎")));
        assertNotNull(server.store().find("topic_replies", "Content", "欢迎欢迎"));
    }

    @Test
    public void likingATopicCountsOnce() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity topic = openTopic(101);
        tap(topic.findViewById(R.id.layout_like));
        // stored is the store's own row object, so polling its Good field sees the server's
        // update.
        JSONObject stored = server.store().find("topics", "TopicId", 101);
        assertTrue(StubServerRule.await(() -> stored.getIntValue("Good") == 3));
        assertTrue("the count shows the like", StubServerRule.await(() ->
                "3".equals(((android.widget.TextView) topic.findViewById(R.id.tv_like)).getText().toString())));
        tap(topic.findViewById(R.id.layout_like));
        // This wait is expected to time out and its result is ignored. The count must still be 3
        // afterwards, which proves the second tap added no like.
        StubServerRule.await(() -> stored.getIntValue("Good") > 3);
        assertEquals("a second like is not counted", 3, stored.getIntValue("Good"));
    }

    @Test
    public void reportingATopicSendsTheReason() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity topic = openTopic(104, "存档位置在哪里");
        // The report action's text must show before its button is tapped. The reason goes into
        // et_vcode, and btn_check sends it.
        assertTrue(shows(topic, "举报"));
        tap(topic.findViewById(R.id.RightButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the report dialog shows", dialog);
        ((EditText) dialog.findViewById(R.id.et_vcode)).setText("广告帖");
        tap(dialog.findViewById(R.id.btn_check));
        assertTrue(StubServerRule.await(() -> server.store().find("topic_reports", "TopicId", 104) != null));
        assertEquals("广告帖", server.store().find("topic_reports", "TopicId", 104).getString("Content"));
    }

    @Test
    public void onlyLevelFiveOrMoreMayReward() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity low = openTopic(101);
        tap(low.findViewById(R.id.layout_reward));
        // The refusal dialog appears only after the main looper is drained, so it is drained
        // before the latest dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("a level 1 user is refused", shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您的等级太低，不能进行打赏"));

        // Signing in again and opening a fresh screen switches the user for the same topic 101.
        signIn(server, ForumTestSteps.MODERATOR);
        TopicDetailActivity topic = openTopic(101);
        tap(topic.findViewById(R.id.layout_reward));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("写得好");
        tap(dialog.findViewById(R.id.btn_reward));
        assertTrue(StubServerRule.await(() -> server.store().find("topic_rewards", "TopicId", 101) != null));
        assertEquals(499, server.store().find("users", "UserId", ForumTestSteps.MODERATOR).getIntValue("Gold"));
        assertTrue("the reward shows on the topic", StubServerRule.await(() -> shows(topic, "+1")));
        // Tapping the reward row starts the records screen, which is then built from that exact
        // intent.
        tap(topic.findViewById(R.id.rewardLayout));
        Intent records = shadowOf(topic).getNextStartedActivity();
        TopicRewardRecordActivity list = Robolectric.buildActivity(TopicRewardRecordActivity.class, records).setup().get();
        assertTrue("the reward is in the records", StubServerRule.await(() -> shows(list, "写得好")));
    }

    @Test
    public void aCommentQuotesTheFloorPickedWithTheQuoteButton() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity topic = openTopic(101);
        tap(topic.findViewById(R.id.layout_send_comment));
        PostCommentDialogFragment editor = CommentJobsTest.editor(topic);
        View sheet = editor.getDialog().getWindow().getDecorView();
        View quote = sheet.findViewById(R.id.action_reference);
        assertEquals(View.VISIBLE, quote.getVisibility());
        tap(quote);
        // The floor dialog exists only after the looper idles; it is taken as the editor's first
        // child fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog floor = ((DialogFragment) editor.getChildFragmentManager().getFragments().get(0)).getDialog();
        ((EditText) floor.findViewById(R.id.numberEditText)).setText("1");
        ((EditText) floor.findViewById(R.id.TitleEditText)).setText("楼主说的新人");
        tap(floor.findViewById(R.id.confirmButton));
        ((EditText) sheet.findViewById(R.id.editor)).append("同意");
        tap(sheet.findViewById(R.id.action_submit));

        String content = myStoredComment();
        assertTrue(content, content.contains("[storey number=1]楼主说的新人[/storey]"));
    }

    /** The text of the comment I sent, once the server has stored it. */
    private String myStoredComment() {
        // Picks one stored comment by the player's id, so it suits tests in which the player posts
        // exactly one comment.
        assertTrue("the comment is stored", StubServerRule.await(() ->
                server.store().find("topic_comments", "UserId", ForumTestSteps.PLAYER) != null));
        return server.store().find("topic_comments", "UserId", ForumTestSteps.PLAYER).getString("Content");
    }

    /** The shown text view under root in which the name is a link (null when none is). */
    private static TextView link(View root, String name) {
        // A view that is not visible ends the search of its whole subtree, so links inside hidden
        // views are never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A text view matches only when one of its ClickableSpans covers exactly the name; a span
        // that merely contains the name does not match.
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) root).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (name.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                    return (TextView) root;
                }
            }
        }
        // Children are searched depth first, in order, so the first matching view in layout order
        // wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = link(((ViewGroup) root).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A user's tap on the middle of the name in the text view, handed down from the window. */
    private static void tapOn(TextView view, String name) {
        UserTaps.seen(view);
        // The tap aims at the middle character of the name. For a 7-character name starting at
        // offset 10, at is 10 + 3 = 13.
        int at = view.getText().toString().indexOf(name) + name.length() / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        int[] where = new int[2];
        view.getLocationInWindow(where);
        // x is the midpoint of that character's left and right edges, shifted by the view's window
        // position and left padding; y is the middle of its line. These need true text sizes,
        // which is why the test using this runs with native graphics.
        float x = where[0] + view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
        float y = where[1] + view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events go through the root view, so the touch is routed as the window routes it.
        // The looper is then drained so the span's click runs before the method returns.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real size, so that a tap on a name lands on its link
    public void aGamePickedIntoACommentShowsAsALinkThatOpensIt() throws Exception {
        // The topic body gets a topic tag pointing at topic 104, so the post itself shows a link
        // before any comment is made.
        server.store().find("topics", "TopicId", 101).put("Content", "第一次来论坛，请多关照。[topic id=104]存档位置在哪里[/topic]");
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity topic = openTopic(101);
        tapOn(link(topic.getWindow().getDecorView(), "存档位置在哪里"), "存档位置在哪里");
        assertEquals("the post's topic link opens that topic", 104, shadowOf(topic).getNextStartedActivity().getLongExtra("topic_id", 0));
        assertTrue("the comments show", StubServerRule.await(() -> shows(topic, "欢迎新人！")));
        tap(topic.findViewById(R.id.layout_send_comment));
        View sheet = CommentJobsTest.editor(topic).getDialog().getWindow().getDecorView();
        tap(sheet.findViewById(R.id.action_game));
        ModeratorToolsTest.pickFromPopup("全部游戏");
        // The game picker is started for a result. The other started intents are then cleared, so
        // the next intent read from topic is the one the game link starts.
        ShadowActivity.IntentForResult picker = shadowOf(topic).getNextStartedActivityForResult();
        shadowOf(topic).clearNextStartedActivities();
        SearchSubjectActivity games = Robolectric.buildActivity(SearchSubjectActivity.class, picker.intent).setup().get();
        View list = games.getWindow().getDecorView();
        assertTrue("the games are listed", StubServerRule.await(() -> item(list, "星海远航") != null));
        tap(item(list, "星海远航").findViewById(R.id.btn_download));
        // The picker's result is handed back by hand with the request intent, which puts the
        // picked game into the sheet.
        shadowOf(topic).receiveResult(picker.intent, shadowOf(games).getResultCode(), shadowOf(games).getResultIntent());
        ((EditText) sheet.findViewById(R.id.editor)).append("推荐");
        tap(sheet.findViewById(R.id.action_submit));

        String content = myStoredComment();
        // The game is stored as an app tag of the form id_name: here id 1 and the game's name.
        assertTrue(content, content.contains("[app]1_星海远航[/app]"));
        View root = topic.getWindow().getDecorView();
        assertTrue("the game shows in the comment's row", StubServerRule.await(() -> link(root, "星海远航") != null));
        tapOn(link(root, "星海远航"), "星海远航");
        AppDetailXuanTingActivity game = ForumTestSteps.follow(topic, AppDetailXuanTingActivity.class);
        assertTrue("the game opens", StubServerRule.await(() -> shows(game, "星海远航")));
    }
}
