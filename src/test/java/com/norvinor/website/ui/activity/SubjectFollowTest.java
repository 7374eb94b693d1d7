/*
 * Checks, against the stub server, that following an album from its detail screen makes it appear
 * in the user's follows list, and that tapping its card there opens that same album.
 * followedAlbumsShowing builds the follows screen, switches it to the followed-albums tab and
 * polls until the given text shows and the pager has stopped sliding. The test calls it twice:
 * once before following, expecting the empty-list text, and once after, expecting the album's
 * title. Album 31 is opened through SubjectReplyTest.openAlbum, so both test classes share that
 * title.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.UserTaps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SubjectFollowTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** My follows (as the user centre opens it), on its followed-albums tab, once it shows the text. */
    private static MyNoticeActivity followedAlbumsShowing(String text) {
        MyNoticeActivity follows = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        tapText(follows.getWindow().getDecorView(), "关注专题");
        ViewPager pager = follows.findViewById(R.id.viewpager_result_content);
        // Each poll advances the main looper by 100 ms and steps the pager's scroller. The page
        // counts as settled only when its scroll offset equals the current item times the pager
        // width. For example, item 1 on a 480 px wide pager needs a scrollX of 480. Waiting for
        // this makes later taps land on the visible page rather than on one still sliding.
        assertTrue(text, StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();  // the page slides in
            return ForumTestSteps.shows(follows, text) && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        }));
        return follows;
    }

    @Test
    public void aFollowedAlbumIsListedInMyFollows() {
        AppPreferences.setUserIdentifier("10001");  // as LoginActivity stores it
        followedAlbumsShowing("还没有收藏专题");

        SubjectDetailActivity activity = SubjectReplyTest.openAlbum(31);
        tap(activity.findViewById(R.id.btn_detail_follow));
        // The follow reaches the store asynchronously, so the test waits for a follows row with
        // AppId 31 before reopening the list.
        assertTrue(StubServerRule.await(() -> server.store().find("follows", "AppId", 31) != null));
        MyNoticeActivity follows = followedAlbumsShowing("冬日必玩冒险游戏");

        // its card takes taps once its cover has loaded and given the card its colour: the title's
        // strip, a 50% black before, takes the cover's (the stand-in's art is a blue grey)
        assertTrue(StubServerRule.await(() -> ((ColorDrawable) ForumTestSteps.item(follows.getWindow().getDecorView(), "冬日必玩冒险游戏")
                .findViewById(R.id.tv_title_bg).getBackground()).getColor() != 0x7F000000));
        tapText(follows.getWindow().getDecorView(), "冬日必玩冒险游戏");
        // follow yields the activity that the tap started; the subject serialized into its intent
        // must carry album id 31.
        SubjectDetailActivity opened = ForumTestSteps.follow(follows, SubjectDetailActivity.class);
        assertEquals(31, ((SubjectEntity) opened.getIntent().getSerializableExtra(SubjectDetailActivity.EXTRA_SUBJECT)).getAlbumId());
    }
}
