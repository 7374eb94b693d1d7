/*
 * Robolectric test of the article detail screen. It opens article 1 and waits for its header and
 * its one comment to load from the stub server. It then taps the comment's like control and checks
 * both the stored like count and the redrawn row. The comments adapter holds the article as its
 * header layout, so comment rows start at getHeaderLayoutCount.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleReadTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void readingAnArticleShowsItAndItsCommentsAndACommentCanBePraised() {
        AppPreferences.setUserIdentifier("10001");  // as LoginActivity stores it
        // As the article list starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", 1);
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        RecyclerView comments = activity.findViewById(R.id.rv_comment);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) comments.getAdapter();
        // Waits for both the comment data and the header title, since they may arrive separately.
        assertTrue(StubServerRule.await(() -> adapter.getData().size() == 1
                && "星海远航2.1版本更新前瞻".equals(((TextView) adapter.getHeaderLayout().findViewById(R.id.tv_title)).getText().toString())));
        assertEquals("121次阅读量", ((TextView) adapter.getHeaderLayout().findViewById(R.id.tv_clicks)).getText().toString());

        // The list is laid out 4000 px tall so the first comment below the tall header gets bound.
        // Its adapter position equals the header count, here header plus zero.
        View row = laidOut(comments, 4000).findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView;
        // The seeded comment starts with 3 likes.
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_like)).getText().toString());
        tap(row.findViewById(R.id.ll_like));
        // Comment 501's Good field going from 3 to 4 in the store shows that the like reached the
        // server.
        assertTrue(StubServerRule.await(() -> server.store().find("comments", "CommentId", 501).getIntValue("Good") == 4));
        // The row is looked up again after a new layout, because refreshing the count may rebind
        // or replace the view holder read earlier.
        assertTrue(StubServerRule.await(() -> "4".equals(((TextView) laidOut(comments, 4000)
                .findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView.findViewById(R.id.tv_like)).getText().toString())));
    }
}
