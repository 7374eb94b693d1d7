/*
 * Inserts a subject item's title into the editor as a ReferenceSpan on a line of its own. A tap on
 * the optional image calls the editor's subject listener and inserts nothing itself, or inserts a
 * fixed sample item when no listener is set. Each insert replaces the current selection, or goes
 * at the end of the text when forced. It then passes the range from the insert start to the end of
 * the text to the inherited afterInsert.
 */
package com.chinalwb.are.insert;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.callback.ActionCallback;
import com.chinalwb.are.styles.SpanInsertHandler;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.model.SubjectItem;
import com.chinalwb.are.span.ReferenceSpan;

/**
 * 专题插入控件
 */
public class SubjectButton extends SpanInsertHandler {
    private AREditText editText;
    @Nullable
    private ImageView imageView;

    public SubjectButton(AREditText editText) {
        this(editText, null);
    }

    public SubjectButton(AREditText editText, @Nullable ImageView imageView) {
        super(editText.getContext());
        this.editText = editText;
        this.imageView = imageView;
        // With a null image view no click handler is set, and only insertSubject can add content.
        bindClickListener(imageView);
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    @Nullable
    public ImageView getImageView() {
        return imageView;
    }

    public void bindClickListener(ImageView imageView) {
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
        }
    }

    /**
     * 处理点击事件
     */
    private void handleClick() {
        ActionCallback subjectListener = this.editText.getSubjectListener();
        if (subjectListener != null) {
            subjectListener.onAction();
        } else {
            insertSubject(new SubjectItem(1L, "这是个专题"));
        }
    }

    public void insertSubject(SubjectItem subjectItem) {
        // The one-argument form always inserts at the selection, never forced to the end.
        this.insertSubject(subjectItem, false);
    }

    public void insertSubject(SubjectItem subjectItem, boolean forceInsertAtLast) {
        BoldButton boldButton = editText.getBoldStyle();
        if (boldButton != null) {
            StyleUtils.setChecked(boldButton, false);
        }
        if (editText == null) {
            return;
        }
        ReferenceSpan referenceSpan = new ReferenceSpan(subjectItem);
        int start;
        int end;
        if (forceInsertAtLast) {
            // Forcing uses length() for both ends, so nothing is replaced and the selection is
            // ignored.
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
        // At start 0 no check is made, so an insert at the very beginning gets no leading newline
        // and what stays 0.
        if (start > 0) {
            char charAtCursor = originalEditable.charAt(start - 1);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
                what = 1;
            }
        }
        ssb.append(subjectItem.getTitle());
        // The guard end < length() keeps charAt(end) in range; at the end of the text no trailing
        // newline is added.
        if (editText.getText() != null && end < editText.getText().length()) {
            char charAtCursor = originalEditable.charAt(end);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
            }
        }
        // what shifts the span past the leading newline; a 3-character title with what 1 gets [1,
        // 4).
        ssb.setSpan(referenceSpan, what, what + subjectItem.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalEditable.replace(start, end, ssb);
        afterInsert(originalEditable, start, originalEditable.length());
    }

    @Override
    public void onTextChanged(Editable editable, int start, int end) {
    }
}
