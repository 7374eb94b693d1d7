/*
 * Inserts a game reference into the editor as a ReferenceSpan over the game's title, placed on a
 * line of its own. A tap on the optional image calls the editor's game listener and inserts
 * nothing itself; when no listener is set, it inserts a fixed sample item instead. Each insert
 * replaces the current selection, or goes at the end of the text when forced. It then hands the
 * range from the insert start to the end of the text to the inherited afterInsert.
 */
package com.chinalwb.are.insert;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.callback.Callback2;
import com.chinalwb.are.styles.SpanInsertHandler;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.model.GameItem;
import com.chinalwb.are.span.ReferenceSpan;

/**
 * 游戏插入控件
 */
public class GameButton extends SpanInsertHandler {

    private AREditText editText;
    @Nullable
    private ImageView imageView;

    public GameButton(AREditText editText) {
        this(editText, null);
    }

    public GameButton(AREditText editText, @Nullable ImageView imageView) {
        super(editText.getContext());
        this.editText = editText;
        this.imageView = imageView;
        // With no image view the button has no click handling and is driven only through
        // insertGame.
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
        Callback2 gameListener = this.editText.getGameListener();
        if (gameListener != null) {
            gameListener.onFinished();
        } else {
            insertGame(new GameItem(25270L, "这是个游戏"));
        }
    }

    public void insertGame(GameItem gameItem) {
        this.insertGame(gameItem, false);
    }

    public void insertGame(GameItem gameItem, boolean forceInsertAtLast) {
        BoldButton boldButton = editText.getBoldStyle();
        if (boldButton != null) {
            StyleUtils.setChecked(boldButton, false);
        }
        if (editText == null) {
            return;
        }
        ReferenceSpan referenceSpan = new ReferenceSpan(gameItem);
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
        // Padding example: in "ab|cd" with the cursor at 2, 'b' is not a newline, so "\n" is added
        // and what becomes 1. The span therefore starts after that newline. At start 0 no leading
        // newline is added.
        if (start > 0) {
            char charAtCursor = originalEditable.charAt(start - 1);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
                what = 1;
            }
        }
        ssb.append(gameItem.getTitle());
        // Continuing the example, 'c' at the selection end is not a newline, so ssb becomes
        // "\n"+title+"\n" and the text ends as "ab\n<title>\ncd". At the end of the text, end
        // equals the length, so no trailing newline is added.
        if (editText.getText() != null && end < editText.getText().length()) {
            char charAtCursor = originalEditable.charAt(end);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
            }
        }
        // The span covers only the title, not either added newline. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text typed right at its edges out of the span.
        ssb.setSpan(referenceSpan, what, what + gameItem.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalEditable.replace(start, end, ssb);
        afterInsert(originalEditable, start, originalEditable.length());
    }

    @Override
    public void onTextChanged(Editable editable, int start, int end) {
    }
}
