/*
 * Checks how UBB markup is rendered as spans. Each test builds a bare Robolectric activity, feeds
 * markup to TopicContentView, RichTextView or AREditText, and reads the spans back off the Spanned
 * text with covered. Taps are simulated by calling a span's onClick directly or performClick on a
 * view. The screen a tap starts is then read from the activity shadow. The last test reaches the
 * parse screen through the debug menu instead.
 */
package com.chinalwb.are;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinalwb.are.handler.LinkSpan;
import com.chinalwb.are.handler.TopicCommentSpan;
import com.chinalwb.are.handler.UserSpan;
import com.chinalwb.are.model.ContentItem;
import com.chinalwb.are.model.LinkItem;
import com.chinalwb.are.span.AreBoldSpan;
import com.chinalwb.are.span.TagSpan;
import com.norvinor.website.test.TestActivity;
import com.norvinor.website.test.UBBParseTestActivity;
import com.norvinor.website.ui.activity.ImagesActivity;
import com.norvinor.website.ui.activity.UserTaps;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.widget.TopicContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichTextViewTest {

    /**
     * One sample that covers every tag the first two tests check: bold, user, url, tag, storey and
     * img. The img part is expected to leave the text and become a separate ImageView child, which
     * is why the expected string below contains no picture address.
     */
    private static final String UBB = "[b]开荒心得[/b][user=10001]玩家小明[/user]说看[url=http://bbs.example/t/1]这篇攻略[/url]"
            + "[tag]新手[/tag][storey number='3' id='501']三楼说得对[/storey][img]http://img.example/shot.png[/img]";

    /** The text each span of a kind covers. */
    private static List<String> covered(Spanned text, Class<?> kind) {
        List<String> found = new ArrayList<>();
        // Spans come back in getSpans order. So comparing against a one-element array also checks
        // that exactly one span of that kind exists.
        for (Object span : text.getSpans(0, text.length(), kind)) {
            // Start and end are read for each span, so overlapping spans each add their own
            // substring. A kind with no spans gives an empty list.
            found.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return found;
    }

    @Test
    public void aTopicsUbbShowsAsSpansAndTappingTheUserOpensTheirPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopicContentView content = new TopicContentView(activity);
        activity.setContentView(content);
        content.setContent(UBB);

        RichTextView text = (RichTextView) content.getChildAt(0);
        Spanned shown = (Spanned) text.getText();
        // The expected rendering, traced: the bold text stays as is; the user becomes '@' plus the
        // name and a space; the url keeps only its label and a space; a newline comes before the
        // tag text; storey number 3 becomes 【#3】 before its text, ending in a space; the img adds
        // no character.
        assertEquals("开荒心得@玩家小明 说看这篇攻略 \n新手【#3】三楼说得对 ", shown.toString());
        assertArrayEquals(new Object[]{"这篇攻略"}, covered(shown, LinkSpan.class).toArray());
        assertArrayEquals(new Object[]{"开荒心得"}, covered(shown, AreBoldSpan.class).toArray());
        assertArrayEquals(new Object[]{"@玩家小明"}, covered(shown, UserSpan.class).toArray());
        assertArrayEquals(new Object[]{"新手"}, covered(shown, TagSpan.class).toArray());
        assertArrayEquals(new Object[]{"【#3】三楼说得对"}, covered(shown, TopicCommentSpan.class).toArray());
        // Index 1, because index 0 is the RichTextView read above.
        assertTrue("the image shows under the text", content.getChildAt(1) instanceof ImageView);

        // Calling onClick on the span directly skips touch handling, so only the span's own click
        // logic runs.
        shown.getSpans(0, shown.length(), UserSpan.class)[0].onClick(text);
        // getNextStartedActivity pops the oldest recorded start and returns null if nothing was
        // started, which would make the next line throw.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tappingATopicsImageOpensThePictureViewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopicContentView content = new TopicContentView(activity);
        activity.setContentView(content);
        content.setContent(UBB);
        content.getChildAt(1).performClick();  // the image is not served here, so it has no size to tap
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is replayed into a real ImagesActivity so its extras are read as the
        // app would read them. The sample has exactly one img, so one indicator is expected.
        ImagesActivity viewer = Robolectric.buildActivity(ImagesActivity.class, next).setup().get();
        RadioGroup dots = viewer.findViewById(com.norvinor.website.R.id.activity_images_indicator_group);
        assertEquals("one dot per picture of the topic", 1, dots.getChildCount());
    }

    @Test
    public void tappingALinkHandsItToTheSpanListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichTextView text = new RichTextView(activity);
        List<ContentItem> tapped = new ArrayList<>();
        // tapped::add collects, in order, each ContentItem the listener receives. The first one is
        // then cast to LinkItem.
        text.setOnSpanClickListener(tapped::add);
        text.setUbbText("看[url=http://bbs.example/t/1]这篇攻略[/url]");
        Spanned shown = (Spanned) text.getText();
        shown.getSpans(0, shown.length(), LinkSpan.class)[0].onClick(text);
        // get(0) throws if the listener was never called, which fails the test.
        assertEquals("http://bbs.example/t/1", ((LinkItem) tapped.get(0)).getLink());
    }

    @Test
    public void boldTextOverTwoLinesStaysBoldOnBoth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichTextView text = new RichTextView(activity);
        text.setUbbText("[b]第一关\n第二关[/b]");
        Spanned shown = (Spanned) text.getText();
        // The text is joined across all bold spans because the parser may split bold around the
        // newline. The test only requires that both lines are covered.
        String bold = String.join("", covered(shown, AreBoldSpan.class));
        assertTrue(bold, bold.contains("第一关") && bold.contains("第二关"));
    }

    @Test
    public void anEmptyTextShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichTextView text = new RichTextView(activity);
        // Both the viewer and the editor must turn empty markup into empty text, with no leftover
        // characters.
        text.setUbbText("");
        assertEquals("", text.getText().toString());
        AREditText editor = new AREditText(activity);
        editor.fromUbb("");
        assertEquals("", editor.getText().toString());
    }

    @Test
    public void theDebugMenuOpensTheUbbParseScreen() {
        TestActivity menu = Robolectric.buildActivity(TestActivity.class).setup().get();
        RecyclerView rows = menu.findViewById(com.norvinor.website.R.id.recyclerView);
        // Row 0 of the debug menu list is tapped through UserTaps. The recorded intent is then
        // replayed into UBBParseTestActivity.
        UserTaps.tap(rows.getChildAt(0));
        Intent next = shadowOf(menu).getNextStartedActivity();
        UBBParseTestActivity parsed = Robolectric.buildActivity(UBBParseTestActivity.class, next).setup().get();
        TextView sample = parsed.findViewById(com.norvinor.website.R.id.textView2);
        // The screen parses its own sample, so storey number 2 must render with the 【#2】 prefix,
        // just as number 3 did above.
        assertTrue(sample.getText().toString(), sample.getText().toString().contains("【#2】哈哈哈"));
    }
}
