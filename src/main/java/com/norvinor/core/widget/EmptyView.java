/*
 * Builds both children in code: a vertical, centred LinearLayout with 16dp padding on every side
 * holds a fixed icon and, below it, a line of text spaced by half that padding. The text starts as
 * a string resource and can be swapped or read through setText and getText. The icon and all
 * styling stay as set in the constructor.
 */
package com.norvinor.core.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.R;

/**
 * The "nothing here" view of the lists: an icon above a line of text, centred.
 */
public class EmptyView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors end here, so both children exist before any setter runs; attrs and
     * defStyleAttr go to LinearLayout and no custom attribute is read.
     */
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 16dp turned into pixels for this screen's density and truncated, e.g. 32px at density
        // 2.0; the text's top margin reuses half of it, 16px there.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.core_empty_icon);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.core_empty_text));
        textView.setText(R.string.core_empty_text);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = padding / 2;
        addView(textView, textParams);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
