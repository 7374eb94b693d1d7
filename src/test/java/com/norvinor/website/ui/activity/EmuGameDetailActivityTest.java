package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmuGameDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void openingAnEmulatorGameShowsItsDetail() {
        // the game with two screenshots (the seed's games have none)
        server.store().object("emu_details").getJSONObject("1").put("Screenshot", "/art/shot1.png|/art/shot2.png");
        // What the emulator tab's lists send (EmuGameDetailActivity.start)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmuGameDetailActivity.class).putExtra("game_id", 1);
        EmuGameDetailActivity activity = Robolectric.buildActivity(EmuGameDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        assertTrue(StubServerRule.await(() -> "像素骑士".equals(title.getText().toString())));
        RecyclerView shots = activity.findViewById(R.id.rvScreenshot);
        assertTrue("the screenshots show", StubServerRule.await(() -> shots.getChildCount() == 2
                && ((ImageView) shots.getChildAt(1).findViewById(R.id.iv_image)).getDrawable() != null));
    }
}
