/*
 * Inserts a topic into the editor as a ReferenceSpan over its title, on a line of its own. When an
 * emotion is set, the title is prefixed by that emotion in 【】 brackets. A tap on the optional
 * image only calls the editor's topic click listener; this class inserts nothing on a tap.
 * insertTopic replaces the current selection, or goes at the end of the text when forced. It then
 * passes the range from the insert start to the end of the text to the inherited afterInsert.
 */
package com.chinalwb.are.insert;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.callback.ItemClickListener;
import com.chinalwb.are.styles.SpanInsertHandler;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.model.TopicItem;
import com.chinalwb.are.span.ReferenceSpan;

/**
 * 话题插入控件
 */
public class TopicButton extends SpanInsertHandler {
    private AREditText editText;
    @Nullable
    private ImageView imageView;

    public TopicButton(AREditText editText) {
        this(editText, null);
    }

    public TopicButton(AREditText editText, @Nullable ImageView imageView) {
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
        ItemClickListener topicListener = this.editText.getOnActionTopicClickListener();
        if (topicListener != null) {
            topicListener.onClick();
        }
    }

    public void insertTopic(TopicItem topicItem) {
        this.insertTopic(topicItem, false);
    }

    public void insertTopic(TopicItem topicItem, boolean forceInsertAtLast) {
        BoldButton boldButton = editText.getBoldStyle();
        if (boldButton != null) {
            StyleUtils.setChecked(boldButton, false);
        }
        if (editText == null) {
            return;
        }
        ReferenceSpan referenceSpan = new ReferenceSpan(topicItem);
        int start;
        int end;
        if (forceInsertAtLast) {
            start = editText.length();
            // Forcing ignores the selection: start and end both equal the text length, so nothing
            // is replaced.
            end = editText.length();
        } else {
            start = editText.getSelectionStart();
            end = editText.getSelectionEnd();
        }
        Editable originalEditable = editText.getEditableText();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.clearSpans();
        int what = 0;
        // A newline goes before the topic only when start is past 0 and the previous character is
        // not already a newline. what records that one-character shift.
        if (start > 0) {
            char charAtCursor = originalEditable.charAt(start - 1);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
                what = 1;
            }
        }
        StringBuilder sb = new StringBuilder();
        // An empty or null emotion adds no brackets. With emotion "E" and title "T", sb is "【E】T",
        // length 4.
        if (!TextUtils.isEmpty(topicItem.getEmotion())) {
            sb.append("【");
            sb.append(topicItem.getEmotion());
            sb.append("】");
        }
        sb.append(topicItem.getTitle());
        ssb.append(sb);
        if (editText.getText() != null && end < editText.getText().length()) {
            char charAtCursor = originalEditable.charAt(end);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
            }
        }
        // The span length comes from sb, so it includes the brackets and emotion. With what 1 and
        // sb "【E】T", it covers [1, 5), leaving any trailing newline outside.
        ssb.setSpan(referenceSpan, what, what + sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalEditable.replace(start, end, ssb);
        afterInsert(originalEditable, start, originalEditable.length());
    }

    @Override
    public void onTextChanged(Editable editable, int start, int end) {
    }
}
