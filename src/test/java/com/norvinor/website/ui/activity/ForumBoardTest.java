/*
 * Forum board tests covering several flows: opening a board from the home forum tab, posting with
 * the editor from a board and from a game page, sending a guest to login, and following a board
 * and signing in. The helpers open SessionDetailActivity with the "session_id" extra and read the
 * text of the first TopicListFragment through ForumTestSteps.shows. Posting takes the editor
 * intent started for result, builds EditTopicActivity from it, fills in and posts the form, and
 * then finds the stored topic by title in the stub store. The board's list is only checked after
 * the test delivers RESULT_OK back to the board.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.ForumTestSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.UserTaps.tapText;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.fragment.TopicListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForumBoardTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The board as the forum tab opens it (SessionDetailActivity.launch). */
    private static SessionDetailActivity openBoard(int sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class)
                .putExtra("session_id", sessionId);
        return Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
    }

    /** The page of the board's first tab ("全部"). */
    private static TopicListFragment firstTab(SessionDetailActivity board) {
        // The first TopicListFragment in the manager's list is taken as the first tab. The loop
        // returns null while no fragment is attached yet, and tabShows treats that as not shown.
        for (Fragment fragment : board.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopicListFragment) {
                return (TopicListFragment) fragment;
            }
        }
        return null;
    }

    private static boolean tabShows(SessionDetailActivity board, String title) {
        TopicListFragment tab = firstTab(board);
        // getView() stays null until the fragment's view is created, so a polling caller gets
        // false instead of a NullPointerException.
        return tab != null && tab.getView() != null && shows(tab.getView(), title);
    }

    private static void waitFor(long millis) {
        // Moves the main looper clock forward and runs every delayed task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aBoardOpenedFromTheForumTabListsItsTopics() {
        // The tabs are made only once the start-up config request answers: before that the page switch does nothing.
        NewHomeActivity home = NewHomeActivityTest.openHome();
        // Index 3 selects the page that holds officialRv, the board list that is checked below.
        home.setPageIndex(3);
        // The tab's page is laid out on a later frame: the clock moves on while waiting for it.
        assertTrue("the forum tab lists the boards", StubServerRule.await(() -> {
            waitFor(100);
            RecyclerView shown = home.findViewById(R.id.officialRv);
            return shown != null && shows(shown, "综合讨论");
        }));
        RecyclerView boards = home.findViewById(R.id.officialRv);
        // The first board row is tapped, and follow builds the board screen from the intent that
        // the tap recorded.
        tap(boards.findViewHolderForAdapterPosition(0).itemView);
        SessionDetailActivity board = follow(home, SessionDetailActivity.class);
        assertTrue("the board's topics show", StubServerRule.await(() -> tabShows(board, "新人报到，大家好")));
        assertTrue(shows(board, "综合讨论"));
        assertTrue("the pinned topic shows", tabShows(board, "本版版规（必读）"));
        // A topic that belongs to another board must stay out of this board's list.
        assertFalse("another board's topic does not", tabShows(board, "游戏闪退怎么办"));
    }

    /** The topic stored once the editor that {@code editor} starts is filled in and 发表 is tapped. */
    private JSONObject postedWithTheEditor(Intent editor, String title, String content) {
        // Checks that the intent targets the editor before building anything from it.
        assertEquals(EditTopicActivity.class.getName(), editor.getComponent().getClassName());
        EditTopicActivity edit = Robolectric.buildActivity(EditTopicActivity.class, editor).setup().get();
        ((EditText) edit.findViewById(R.id.et_topic_title)).setText(title);
        ((EditText) edit.findViewById(R.id.et_topic_content)).setText(content);
        tap(edit.findViewById(R.id.btn_post));
        assertTrue("the editor closes once posted", StubServerRule.await(edit::isFinishing));
        // The topic is found by its title in "topics", so each test uses a title that does not
        // occur in the seed.
        JSONObject topic = server.store().find("topics", "Title", title);
        assertNotNull(topic);
        return topic;
    }

    @Test
    public void aNewTopicPostedWithTheEditorShowsInTheBoard() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        SessionDetailActivity board = openBoard(1);
        assertTrue(StubServerRule.await(() -> tabShows(board, "新人报到，大家好")));

        tap(board.findViewById(R.id.postLayout));
        // The board starts the editor for result, so the intent is taken from that queue and the
        // editor is built by hand.
        Intent editor = shadowOf(board).getNextStartedActivityForResult().intent;
        JSONObject topic = postedWithTheEditor(editor, "周末一起开黑", "有人一起玩吗？");
        // The session id is stored as the string "1", matching openBoard(1).
        assertEquals("1", topic.getString("SessionId"));
        assertEquals(ForumTestSteps.PLAYER, topic.getString("UserId"));

        // The board's list is only checked after the result is delivered, as it would be when the
        // editor closes.
        shadowOf(board).receiveResult(editor, Activity.RESULT_OK, null);
        assertTrue("the new topic shows in the board", StubServerRule.await(() -> tabShows(board, "周末一起开黑")));
    }

    @Test
    public void aTopicPostedFromAGamePageGoesToTheGameTopicsBoard() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        AppDetailXuanTingActivity game = AppDetailXuanTingActivityTest.open(1, "星海远航");
        // Tapping the 论坛 text on the game page shows the page part that holds the post button.
        tapText(game.getWindow().getDecorView(), "论坛");
        tap(game.findViewById(R.id.btn_post_topic));
        // Here the editor is started asynchronously, so the test polls for it instead of reading
        // it at once.
        assertTrue("the editor opens", StubServerRule.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null));
        Intent editor = shadowOf(game).getNextStartedActivityForResult().intent;
        JSONObject topic = postedWithTheEditor(editor, "第三关怎么过", "飞船总是被击落。");
        // A topic posted from game 1 is stored under session "4", with the game's AppId "1".
        assertEquals("4", topic.getString("SessionId"));
        assertEquals("1", topic.getString("AppId"));
    }

    @Test
    public void aGuestIsSentToLogInToPost() {
        SessionDetailActivity board = openBoard(1);
        // Without signIn, the tap starts LoginActivity as a plain activity, not for result.
        tap(board.findViewById(R.id.postLayout));
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFollowedBoardCanBeSignedInOnceADay() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        SessionDetailActivity board = openBoard(1);
        TextView button = board.findViewById(R.id.tv_follow);
        // The button's text comes from a server answer, so each poll moves the clock on by 600 ms.
        assertTrue(StubServerRule.await(() -> {
            waitFor(600);
            return "+ 关注".equals(button.getText().toString());
        }));
        // One button serves both steps: the first tap follows the board and the second tap signs
        // in.
        tap(button);
        assertTrue("following turns the button into sign-in", StubServerRule.await(() -> {
            waitFor(600);
            return "立即签到".equals(button.getText().toString());
        }));

        tap(button);
        assertTrue(StubServerRule.await(() -> {
            waitFor(600);
            return "已签到".equals(button.getText().toString());
        }));
        // The sign-in is stored in "session_signs" under PLAYER.
        assertNotNull(server.store().find("session_signs", "UserId", ForumTestSteps.PLAYER));

        // A fresh board screen gets the signed state from the server, so 已签到 shows with no tap.
        SessionDetailActivity again = openBoard(1);
        TextView second = again.findViewById(R.id.tv_follow);
        assertTrue("the next visit shows it signed", StubServerRule.await(() -> {
            waitFor(600);
            return "已签到".equals(second.getText().toString());
        }));
    }
}
