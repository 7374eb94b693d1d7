/*
 * Keeps a bold on/off flag for a toolbar image. Each tap flips the flag and reports the new value
 * to the listener. When an editor is set, the tap also passes the editor's text and current
 * selection to the inherited onTextChanged, so the span logic runs on that range.
 */
package com.chinalwb.are.insert;

import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.CheckableSpanButton;
import com.chinalwb.are.styles.toolitems.BoldListener;
import com.chinalwb.are.span.AreBoldSpan;

public class BoldButton extends CheckableSpanButton<AreBoldSpan> {

    private AREditText editText;

    private ImageView imageView;

    private BoldListener listener;

    private boolean checked;

    public BoldButton(AREditText editText, ImageView imageView, BoldListener listener) {
        super(editText.getContext());
        this.editText = editText;
        this.imageView = imageView;
        this.listener = listener;
        bindClickListener(imageView);
    }

    /**
     * 设置选中状态
     */
    @Override
    public void setChecked(boolean checked) {
        // Only stores the flag. Unlike a tap, it neither notifies the listener nor calls
        // onTextChanged.
        this.checked = checked;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    public void bindClickListener(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                if (listener != null) {
                    listener.onCheckedChanged(checked);
                }
                if (editText != null) {
                    onTextChanged(editText.getEditableText(),editText.getSelectionStart(), editText.getSelectionEnd());
                }
            }
        });
    }

    @Override
    public AreBoldSpan createSpan() {
        // A fresh span is returned on every call, so no two ranges share one instance.
        return new AreBoldSpan();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

}
