package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.norvinor.website.R;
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

    /** My follows (as the user centre opens it), on its followed-albums tab. */
    private static boolean followedAlbumsShow(String text) {
        MyNoticeActivity follows = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        ((ViewPager) follows.findViewById(R.id.viewpager_result_content)).setCurrentItem(3);
        return StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ForumTestSteps.shows(follows, text);
        });
    }

    @Test
    public void aFollowedAlbumIsListedInMyFollows() {
        AppPreferences.setUserIdentifier("10001");  // as LoginActivity stores it
        assertTrue("no album is followed yet", followedAlbumsShow("还没有收藏专题"));

        SubjectDetailActivity activity = SubjectReplyTest.openAlbum31();
        tap(activity.findViewById(R.id.btn_detail_follow));
        assertTrue(StubServerRule.await(() -> server.store().find("follows", "AppId", 31) != null));
        assertTrue("the followed album is listed", followedAlbumsShow("冬日必玩冒险游戏"));
    }
}
