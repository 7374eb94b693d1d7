package com.chinalwb.are;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinalwb.are.emotion.EmojiAdapter;
import com.chinalwb.are.insert.LinkButton;
import com.chinalwb.are.span.AreBoldSpan;
import com.chinalwb.are.span.ReferenceSpan;
import com.chinalwb.are.style.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.ToolItemBold;
import com.norvinor.website.test.UBBParseTestActivity;
import com.norvinor.website.ui.activity.UserTaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorUbbTest {

    /** Types at the cursor, as the keyboard does. */
    private static void type(AREditText editor, String text) {
        editor.getText().insert(editor.getSelectionStart(), text);
    }

    @Test
    public void boldTextALinkAndAnEmojiBecomeUbbAndComeBack() {
        UBBParseTestActivity activity = Robolectric.buildActivity(UBBParseTestActivity.class).setup().get();
        AREditText editor = new AREditText(activity);
        ARE_ToolbarDefault toolbar = new ARE_ToolbarDefault(activity);
        ToolItemBold bold = new ToolItemBold();
        toolbar.addToolItem(bold);
        editor.setToolbar(toolbar);
        ImageView linkIcon = new ImageView(activity);
        new LinkButton(editor, linkIcon);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(toolbar);
        screen.addView(linkIcon, 96, 96);
        screen.addView(editor);
        activity.setContentView(screen);

        UserTaps.tap(toolbar.getChildAt(0));
        type(editor, "攻略");
        UserTaps.tap(toolbar.getChildAt(0));
        type(editor, "看这里");
        UserTaps.tap(linkIcon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("官网");
        ((EditText) dialog.findViewById(R.id.et_link)).setText("www.example.org");
        UserTaps.tap(dialog.findViewById(R.id.tv_submit));
        type(editor, EmojiAdapter.decodeEmoji("1f600"));

        String ubb = editor.getUbb();
        assertEquals("[align=left][b]攻略[/b]看这里[/align][align=left][url=http://www.example.org]官网[/url]😀[/align]", ubb);

        AREditText reopened = new AREditText(activity);
        reopened.fromUbb(ubb);
        Spanned text = reopened.getText();
        assertEquals("攻略看这里\n官网😀", text.toString());
        AreBoldSpan boldSpan = text.getSpans(0, text.length(), AreBoldSpan.class)[0];
        assertEquals("攻略", text.subSequence(text.getSpanStart(boldSpan), text.getSpanEnd(boldSpan)).toString());
        ReferenceSpan link = text.getSpans(0, text.length(), ReferenceSpan.class)[0];
        assertEquals("官网", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        assertEquals(ubb, reopened.getUbb());
    }

    @Test
    public void typedEntityTextComesBackAsTyped() {
        UBBParseTestActivity activity = Robolectric.buildActivity(UBBParseTestActivity.class).setup().get();
        AREditText editor = new AREditText(activity);
        activity.setContentView(editor);
        type(editor, "空格写作&nbsp;，小于号写作&lt;即<");

        AREditText reopened = new AREditText(activity);
        reopened.fromUbb(editor.getUbb());
        assertEquals("空格写作&nbsp;，小于号写作&lt;即<", reopened.getText().toString());
    }
}
