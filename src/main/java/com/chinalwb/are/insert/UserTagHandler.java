/*
 * Inserts a clickable @-mention into the rich text editor for a user item and forwards taps on it.
 * insertUserTag builds the text "@" plus the title and attaches a UserSpan sized to the editor
 * text and a ClickableSpan. It places them over the selection or at the end of the text, and then
 * lets the inherited applySpans restyle from the insert point onward. Taps look up the editor's
 * user-tag callback at click time. No toolbar button belongs to this handler, so getImageView
 * returns null.
 */
package com.chinalwb.are.insert;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.ClickableMovementMethod;
import com.chinalwb.are.callback.UserCallback;
import com.chinalwb.are.styles.SpanInsertHandler;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.model.UserItem;
import com.chinalwb.are.span.UserSpan;

public class UserTagHandler extends SpanInsertHandler {

    private AREditText editText;

    public UserTagHandler(AREditText editText) {
        super(editText.getContext());
        this.editText = editText;
    }

    /**
     * Typing needs no reaction; mentions are added only through insertUserTag.
     */
    @Override
    public void onTextChanged(Editable text, int start, int lengthAfter) {

    }

    @Override
    public ImageView getImageView() {
        return null;
    }

    @Override
    public void setChecked(boolean checked) {

    }

    /**
     * Inserts at the current selection, overwriting any selected text.
     */
    public void insertUserTag(UserItem topicCommentItem) {
        insertUserTag(topicCommentItem, false);
    }

    /**
     * With replace true the tag is appended after the last character, whatever is selected;
     * otherwise it replaces the selection range.
     */
    public void insertUserTag(UserItem userItem, boolean replace) {
        // Bold is switched off before inserting so the toolbar shows it unchecked for the new tag.
        BoldButton boldButton = editText.getBoldStyle();
        if (boldButton != null) {
            StyleUtils.setChecked(boldButton, false);
        }
        if (editText == null) {
            return;
        }
        UserSpan tspan = new UserSpan(userItem);
        float size = editText.getTextSize();
        // Size is truncated to whole pixels, for example 42.7 becomes 42.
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
        // For a title Ann the tag is @Ann, four characters, all covered by both spans.
        spannableString.append("@").append(userItem.getTitle());
        spannableString.setSpan(tspan,0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The view's tag is a busy flag set during the callback and cleared on every exit,
                // so a second tap while it is set is ignored.
                if (view.getTag() != null) {
                    return;
                }
                view.setTag(true);
                if (editText == null) {
                    view.setTag(null);
                    return;
                }
                UserCallback callback = editText.getOnUserTagClickListener();
                if (callback == null) {
                    view.setTag(null);
                    return;
                }
                callback.onUser(userItem);
                view.setTag(null);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // After the replace, spans are applied from the insert point to the end of the whole text.
        edit_text.replace(selectionStart, selectionEnd, spannableString);
        applySpans(edit_text,selectionStart,edit_text.length());
        // Without this movement method, taps on the ClickableSpan would not be delivered.
        editText.setMovementMethod(new ClickableMovementMethod());
    }
}
