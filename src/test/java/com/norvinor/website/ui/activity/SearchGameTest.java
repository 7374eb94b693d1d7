package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.ForumTestSteps.find;
import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchGameTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private static String chipText(ViewGroup chips, int index) {
        return ((TextView) ((ViewGroup) chips.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    @Test
    public void typingAGameNameListsItAndATapOpensItsDetail() {
        NewSearchActivity activity = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("星海");
        RecyclerView results = activity.findViewById(R.id.recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) results.getAdapter();
        assertTrue(StubServerRule.await(() -> adapter.getData().size() == 1));

        tap(find(results, "星海远航"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());
    }

    @Test
    public void searchesAreKeptAsHistoryUntilCleared() {
        NewSearchActivity first = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_search_text)).setText("方块");
        tap(first.findViewById(R.id.btn_search));
        ((EditText) first.findViewById(R.id.et_search_text)).setText("星海");
        tap(first.findViewById(R.id.btn_search));

        NewSearchActivity again = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        ViewGroup chips = again.findViewById(R.id.new_line);
        assertEquals(View.VISIBLE, again.findViewById(R.id.history_view).getVisibility());
        assertEquals(2, chips.getChildCount());
        assertEquals("星海", chipText(chips, 0));
        assertEquals("方块", chipText(chips, 1));

        tap(again.findViewById(R.id.btn_clear_action));
        assertEquals(0, chips.getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.history_view).getVisibility());
        NewSearchActivity later = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.history_view).getVisibility());
    }
}
