/*
 * Inserts a jump item's title into the editor as a JumpSpan drawn in a fixed blue at the editor's
 * text size. No newlines are added, so the title sits inline with the surrounding text. It
 * replaces the selection or, when forced, is appended at the end. A tap on the optional image only
 * calls the editor's click listener; this class inserts nothing on a tap.
 */
package com.chinalwb.are.insert;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.R;
import com.chinalwb.are.callback.ClickListener;
import com.chinalwb.are.styles.SpanInsertHandler;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.model.JumpItem;
import com.chinalwb.are.span.JumpSpan;

/**
 * 跳转插入控件
 */
public class JumpButton extends SpanInsertHandler {

    private AREditText editText;
    @Nullable
    private ImageView imageView;

    public JumpButton(AREditText editText) {
        this(editText, null);
    }

    public JumpButton(AREditText editText, @Nullable ImageView imageView) {
        super(editText.getContext());
        this.editText = editText;
        this.imageView = imageView;
        bindClickListener(imageView);
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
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
        ClickListener clickListener = editText.getOnActionTopicCommentClickListener();
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    public void insertJump(JumpItem jumpItem, boolean forceInsertAtLast) {
        BoldButton boldButton = editText.getBoldStyle();
        if (boldButton != null) {
            StyleUtils.setChecked(boldButton, false);
        }
        if (editText == null) {
            return;
        }
        int start;
        int end;
        JumpSpan jumpSpan = new JumpSpan(jumpItem);
        // context here is the one inherited from SpanInsertHandler.
        jumpSpan.setColor(ContextCompat.getColor(context, R.color.blue_11a6e4));// 文字颜色
        // getTextSize returns pixels as a float, which is truncated here; for example, 42.5
        // becomes 42.
        jumpSpan.setTextSize((int) editText.getTextSize());// 文字大小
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
        ssb.append(jumpItem.getTitle());
        // The span covers the whole builder, which holds only the title; a 4-character title gets
        // [0, 4).
        ssb.setSpan(jumpSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalEditable.replace(start, end, ssb);
        // afterInsert gets the range from the insert start to the end of the whole text, not just
        // the inserted title.
        afterInsert(originalEditable, start, originalEditable.length());
    }

    @Override
    public void onTextChanged(Editable editable, int start, int end) {
    }
}
