/*
 * Inserts a clickable topic-comment tag into the rich text editor and forwards clicks on it. An
 * optional toolbar image, when clicked, calls the editor's topic-comment action listener.
 * insertTopicComment builds a coloured, sized text of the form 【#id】title and puts it over the
 * selection or at the end of the text. It then lets the inherited applySpans restyle from the
 * insert point onward. Clicks on the inserted text go through a ClickableSpan that reads the
 * editor's topic-comment callback at click time, so a callback set after insertion still receives
 * them.
 */
package com.chinalwb.are.insert;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.ClickableMovementMethod;
import com.chinalwb.are.R;
import com.chinalwb.are.callback.ClickListener;
import com.chinalwb.are.callback.TopicCommentCallback;
import com.chinalwb.are.styles.SpanInsertHandler;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.model.TopicCommentItem;
import com.chinalwb.are.span.CommentSpan;

public class TopicCommentHandler extends SpanInsertHandler {

    /**
     * Editor that receives inserted tags and supplies the listeners and callbacks read on each
     * click.
     */
    private AREditText editText;

    /**
     * Toolbar button, possibly null; when null no click listener is bound and getImageView returns
     * null.
     */
    @Nullable
    private ImageView imageView;

    public TopicCommentHandler(AREditText editText) {
        this(editText, null);
    }

    public TopicCommentHandler(AREditText editText, @Nullable ImageView topicCommentImageView) {
        super(editText.getContext());
        this.editText = editText;
        imageView = topicCommentImageView;
        bindClickListener(topicCommentImageView);
    }

    /**
     * Public so a button can be bound after construction; a null view is ignored, and binding a
     * view replaces its earlier click listener.
     */
    public void bindClickListener(ImageView imageView) {
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchTopicCommentClick();
                }
            });
        }
    }

    /**
     * The listener is looked up on every click, so a click does nothing until the editor has one
     * set.
     */
    private void dispatchTopicCommentClick() {
        ClickListener listener = editText.getOnActionTopicCommentClickListener();
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Typing needs no reaction; this handler only acts when an insert method is called.
     */
    @Override
    public void onTextChanged(Editable text, int start, int lengthAfter) {

    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * The handler has no on/off state to show on its button.
     */
    @Override
    public void setChecked(boolean checked) {

    }

    /**
     * Inserts at the current selection, overwriting any selected text.
     */
    public void insertTopicComment(TopicCommentItem topicCommentItem) {
        insertTopicComment(topicCommentItem, false);
    }

    /**
     * With replace true the selection is ignored and the tag is appended at the end. For text of
     * length 10 both bounds become 10; otherwise a selection from 3 to 7 is overwritten.
     */
    public void insertTopicComment(TopicCommentItem topicCommentItem, boolean replace) {
        // The bold toolbar button is unchecked first, so bold is off when the tag is inserted and
        // restyled.
        BoldButton boldButton = editText.getBoldStyle();
        if (boldButton != null) {
            StyleUtils.setChecked(boldButton, false);
        }
        if (editText == null) {
            return;
        }
        CommentSpan tspan = new CommentSpan(topicCommentItem);
        tspan.setColor(ContextCompat.getColor(context, R.color.blue_11a6e4));//设置文字颜色
        // The tag uses the editor's text size, truncated to whole pixels, for example 42.7 becomes
        // 42.
        float size = editText.getTextSize();
        tspan.setTextSize((int) size);

        int selectionStart=0;
        int selectionEnd=0;
        if(replace){
             selectionStart = editText.length();
             selectionEnd = editText.length();
        }else{
             selectionStart = editText.getSelectionStart();
             selectionEnd = editText.getSelectionEnd();
        }

        Editable edit_text = editText.getEditableText();
        SpannableStringBuilder spannableString=new SpannableStringBuilder();
        spannableString.clearSpans();
        // For id 12 and title News this builds 【#12】News, nine characters, and both spans below
        // cover all of them.
        spannableString.append("【#").append(String.valueOf(topicCommentItem.getCommentId())).append("】").append(topicCommentItem.getTitle());
        // EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of the tag from joining its
        // span.
        spannableString.setSpan(tspan,0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The view's tag serves as a busy flag: it is set while the callback runs and
                // reset to null on each exit path, so a second click during handling is dropped.
                if (view.getTag() != null) {
                    return;
                }
                view.setTag(true);
                if (editText == null) {
                    view.setTag(null);
                    return;
                }
                TopicCommentCallback callback = editText.getOnTopicCommentSpanClickListener();
                if (callback == null) {
                    view.setTag(null);
                    return;
                }
                callback.onTopicComment(topicCommentItem);
                view.setTag(null);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tag replaces the chosen range, then spans are applied from its start to the end of
        // the whole text, not just to the inserted part.
        edit_text.replace(selectionStart, selectionEnd, spannableString);
        applySpans(edit_text,selectionStart,edit_text.length());
        // Ensures the editor routes touches to ClickableSpans, otherwise taps on the tag would not
        // reach onClick.
        editText.setMovementMethod(new ClickableMovementMethod());
    }
}
