package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My follows' emulator-games tab lists the emulator games I follow, and only those. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowedEmuGamesTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theEmulatorGamesTabListsTheOnesIFollow() {
        AppPreferences.setUserIdentifier(ForumTestSteps.PLAYER);
        // what the emulator game's detail stores when its follow button is tapped (AddFollow, fType 6)
        JSONObject follow = new JSONObject();
        follow.put("UserId", ForumTestSteps.PLAYER);
        follow.put("fType", "6");
        follow.put("AppId", "3");
        server.store().list("follows").add(follow);
        MyNoticeActivity follows = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        ((ViewPager) follows.findViewById(R.id.viewpager_result_content)).setCurrentItem(1);
        assertTrue("the followed game is listed", StubServerRule.await(() -> shows(follows, "勇者传说")));
        assertFalse("a game not followed is not", shows(follows, "像素骑士"));
    }
}
