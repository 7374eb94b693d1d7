package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.find;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.item;
import static com.norvinor.website.ui.activity.ForumTestSteps.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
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

import java.time.Duration;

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
        assertTrue(StubServerRule.await(() -> adapter.getData().size() == 1
                && "星海远航2.1版本更新前瞻".equals(((TextView) adapter.getHeaderLayout().findViewById(R.id.tv_title)).getText().toString())));
        assertEquals("121次阅读量", ((TextView) adapter.getHeaderLayout().findViewById(R.id.tv_clicks)).getText().toString());

        View row = laidOut(comments, 4000).findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView;
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_like)).getText().toString());
        tap(row.findViewById(R.id.ll_like));
        assertTrue(StubServerRule.await(() -> server.store().find("comments", "CommentId", 501).getIntValue("Good") == 4));
        assertTrue(StubServerRule.await(() -> "4".equals(((TextView) laidOut(comments, 4000)
                .findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView.findViewById(R.id.tv_like)).getText().toString())));
    }

    /** Whether the article screen loads the article of the title. */
    private static boolean loads(ArticleDetailActivity activity, String title) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_comment)).getAdapter();
        return StubServerRule.await(() -> title.equals(((TextView) adapter.getHeaderLayout().findViewById(R.id.tv_title)).getText().toString()));
    }

    // An article tapped in a game's 资讯 tab, or on the card of a comment made on it, opens.
    @Test
    public void anArticleTappedInAGamesTabOrOnACommentsCardOpens() {
        server.store().object("app_details").getJSONObject("2").put("ArticleCount", 1);
        AppDetailXuanTingActivity game = AppDetailXuanTingActivityTest.open(2, "古城谜踪");
        View root = game.getWindow().getDecorView();
        tap(find(game.findViewById(R.id.tabs), "资讯"));
        assertTrue(StubServerRule.await(() -> item(root, "古城谜踪全谜题攻略") != null));
        // the page has slid in, and the user swipes the game's header up to read it
        ViewPager pager = game.findViewById(R.id.viewpager);
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        ((AppBarLayout) game.findViewById(R.id.appbar)).setExpanded(false, false);
        tap(item(root, "古城谜踪全谜题攻略"));
        assertTrue(loads(follow(game, ArticleDetailActivity.class), "古城谜踪全谜题攻略"));

        // Comment 501 is on article 1, opened as the article screen opens its comments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("extra_param_comment_id", 501L).putExtra("extra_param_comment_type", 0);
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        View thread = comment.getWindow().getDecorView();
        assertTrue(StubServerRule.await(() -> find(thread, "星海远航2.1版本更新前瞻") != null));
        tap(find(thread, "星海远航2.1版本更新前瞻"));
        assertTrue(loads(follow(comment, ArticleDetailActivity.class), "星海远航2.1版本更新前瞻"));
    }
}
