/*
 * Tests an album's detail screen against the stub server. Opening the screen counts a hit and
 * shows the title. A reply typed on the replies tab is posted and listed. Tapping an existing
 * reply's text addresses the input to that reply's author. openAlbum builds the screen from a
 * hand-made SubjectEntity, the way an album card does, and SubjectFollowTest uses it too.
 * openReplies must run before the input or reply list is touched, since the test reaches them
 * through the replies tab.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tapText;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.data.entity.SubjectEntity;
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
public class SubjectReplyTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The album of the id (31 in the seed), with album 31's title, opened as an album card starts it. */
    static SubjectDetailActivity openAlbum(int albumId) {
        // Only the id and title are set; every other field of the entity keeps its default.
        SubjectEntity album = new SubjectEntity();
        album.setAlbumId(albumId);
        album.setTitle("冬日必玩冒险游戏");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class)
                .putExtra(SubjectDetailActivity.EXTRA_SUBJECT, album);
        return Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
    }

    /** The replies tab, once the album's answer has put its reply count on it. */
    private static void openReplies(SubjectDetailActivity activity) {
        // Waits until the first view showing the tab text carries the tab column's id, which means
        // the album's answer has filled in the tab. Only then is the tap sent.
        assertTrue(StubServerRule.await(() -> ForumTestSteps.find(activity.getWindow().getDecorView(), "评论").getId()
                == R.id.layout_subject_tab_column));
        tapText(activity.getWindow().getDecorView(), "评论");
    }

    @Test
    public void openingAnAlbumShowsItsGamesAndAReplyIsPostedAndListed() {
        AppPreferences.setUserIdentifier("10001");  // as LoginActivity stores it
        SubjectDetailActivity activity = openAlbum(31);
        // Opening the album records a hit asynchronously. The test therefore polls the stored Hits
        // until it reaches 46 instead of asserting at once.
        assertTrue(StubServerRule.await(() -> server.store().find("albums", "AlbumId", 31).getIntValue("Hits") == 46));
        assertEquals("冬日必玩冒险游戏", ((TextView) activity.findViewById(R.id.tv_subject_detail_title)).getText().toString());

        openReplies(activity);  // where the input is
        ((EditText) activity.findViewById(R.id.input_reply_content)).setText("这几款都很好玩，推荐！");
        tap(activity.findViewById(R.id.btn_reply_publish));
        assertTrue(StubServerRule.await(() -> server.store().list("album_replies").size() == 1));
        JSONObject stored = server.store().list("album_replies").getJSONObject(0);
        assertEquals("这几款都很好玩，推荐！", stored.getString("Content"));
        // The user id saved as the string "10001" in preferences must arrive in the store as a
        // number.
        assertEquals(10001L, stored.getLongValue("UserId"));
        RecyclerView replies = activity.findViewById(R.id.reply_content);
        // The list reloads after posting. The check requires exactly one reply, carrying the
        // nickname the server gives the poster.
        assertTrue(StubServerRule.await(() -> {
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) replies.getAdapter();
            return adapter.getData().size() == 1
                    && "玩家小明".equals(((ReplyEntity) adapter.getData().get(0)).getNickname());
        }));
        // A successful post leaves the input empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.input_reply_content)).getText().toString());
    }

    @Test
    public void tappingAReplysTextStartsAReplyToItsAuthor() {
        // an album of its own, as the hits the first test counts are counted once per album
        JSONObject album = (JSONObject) server.store().find("albums", "AlbumId", 31).clone();
        album.put("AlbumId", 32);
        server.store().list("albums").add(album);
        JSONObject reply = new JSONObject();
        reply.put("ReplyId", 1);
        reply.put("AlbumId", 32);
        reply.put("UserId", 10003);
        reply.put("NickName", "游戏达人小红");
        reply.put("Content", "第二款的结局太感人了");
        reply.put("PostDate", "2026-12-01 10:00:00");
        server.store().list("album_replies").add(reply);
        AppPreferences.setUserIdentifier("10001");  // as LoginActivity stores it
        SubjectDetailActivity activity = openAlbum(32);
        openReplies(activity);
        ViewPager pager = activity.findViewById(R.id.subject_viewpage);
        // The replies tab is the pager's second page, so the slide has finished once scrollX
        // equals one pager width.
        assertTrue(StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();  // the page slides in
            return ForumTestSteps.shows(activity, "第二款的结局太感人了") && pager.getScrollX() == pager.getWidth();
        }));

        tapText(activity.getWindow().getDecorView(), "第二款的结局太感人了");
        // The hint becomes "@" followed by the author's nickname, showing that the next post
        // answers that author.
        assertEquals("@游戏达人小红", String.valueOf(((EditText) activity.findViewById(R.id.input_reply_content)).getHint()));
    }
}
