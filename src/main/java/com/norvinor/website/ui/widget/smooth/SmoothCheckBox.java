/*
 * A check box widget built on SmoothCompoundButton: it supplies a rounded-rectangle check effect
 * as its drawable and passes changes of its checked state to one optional listener. Every
 * constructor hands its arguments unchanged to the base class.
 */
package com.norvinor.website.ui.widget.smooth;

import android.content.Context;
import android.util.AttributeSet;

import com.norvinor.website.ui.widget.smooth.effect.RoundRectCheckEffect;
import com.norvinor.website.ui.widget.smooth.effect.SmoothEffect;

public class SmoothCheckBox extends SmoothCompoundButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    /**
     * There is a single listener slot: setting a new listener replaces the old one, and null turns
     * notification off.
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    protected void onCheckedChanged(boolean checked) {
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public SmoothCheckBox(Context context) {
        super(context);
    }

    @Override
    protected SmoothEffect createDrawable(Context context, int width, int height) {
        return new RoundRectCheckEffect(context, width, height);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SmoothCheckBox(Context context, int width, int height) {
        super(context, width, height);
    }


    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int width, int height) {
        super(context, attrs, defStyleAttr, width, height);
    }
}
