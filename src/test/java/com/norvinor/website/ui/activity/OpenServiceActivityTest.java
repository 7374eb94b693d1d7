/*
 * Opens the open-service screen against the stub server and checks that today's openings fill its
 * list, with the first row showing the expected server text.
 */
package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenServiceActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void todaysOpeningsAreListed() {
        OpenServiceActivity activity = Robolectric.buildActivity(OpenServiceActivity.class).setup().get();
        RecyclerView today = activity.findViewById(R.id.recycler_view);
        // The adapter is set and filled asynchronously, so the test waits for both before it reads
        // the rows.
        assertTrue(StubServerRule.await(() -> today.getAdapter() != null && today.getAdapter().getItemCount() >= 2));
        // Laying out the list is what creates row 0; without it getChildAt(0) has nothing to
        // return.
        ForumTestSteps.laidOut(today);
        TextView first = today.getChildAt(0).findViewById(R.id.tv_server_info);
        // Only the end of the row text is compared, so anything before the zone and name is not
        // checked.
        assertTrue(first.getText().toString(), first.getText().toString().endsWith("12区  星河"));
    }
}
