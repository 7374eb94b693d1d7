/*
 * Inserts a tag item's title into the editor as a TagSpan with a fixed blue border color. There is
 * no image view or click handling, so tags come only through insertTag. The title replaces the
 * selection, or goes at the end when forced. Afterwards the range from the insert start to the end
 * of the text goes to the inherited afterInsert.
 */
package com.chinalwb.are.insert;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;

import com.norvinor.core.R;
import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.SpanInsertHandler;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.model.TagItem;
import com.chinalwb.are.span.TagSpan;

/**
 * 标签插入控件
 */
public class TagButton extends SpanInsertHandler {
    private AREditText editText;

    public TagButton(AREditText editText) {
        super(editText.getContext());
        this.editText = editText;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public ImageView getImageView() {
        return null;
    }

    public void insertTag(TagItem tagItem) {
        this.insertTag(tagItem, false);
    }

    public void insertTag(TagItem tagItem, boolean forceInsertAtLast) {
        BoldButton boldButton = editText.getBoldStyle();
        if (boldButton != null) {
            StyleUtils.setChecked(boldButton, false);
        }
        if (editText == null) {
            return;
        }
        TagSpan tagSpan = new TagSpan(tagItem);
        // The color comes from the imported R class and is resolved through the inherited context.
        tagSpan.setBorderColor(ContextCompat.getColor(context, R.color.blue_1872e6));
        int start;
        int end;
        if (forceInsertAtLast) {
            start = editText.length();
            end = editText.length();
        } else {
            start = editText.getSelectionStart();
            end = editText.getSelectionEnd();
        }
        Editable originalEditable = editText.getEditableText();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.clearSpans();
        int what = 0;
        // Only a leading newline is ever added. With "ab|cd" the result is "ab\n<title>cd", so the
        // tag is followed directly by the next text.
        if (start > 0) {
            char charAtCursor = originalEditable.charAt(start - 1);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
                what = 1;
            }
        }
        ssb.append(tagItem.getTitle());
        // Since nothing follows the title in the builder, the span runs from what to the builder's
        // end.
        ssb.setSpan(tagSpan, what, what + tagItem.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalEditable.replace(start, end, ssb);
        afterInsert(originalEditable, start, originalEditable.length());
    }

    @Override
    public void onTextChanged(Editable editable, int start, int end) {
    }
}
