/*
 * Toolbar item whose icon toggles bold. Its BoldButton is built on the first request once both the
 * icon and the edit text exist, and is then reused.
 */
package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.R;
import com.chinalwb.are.insert.BoldButton;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.support.CommonUtils;

/**
 * Toolbar item toggling bold.
 */
public class ToolItemBold extends ToolItem {

    private BoldButton style;

    @Override
    protected View onCreateView(Context context) {
        return createIcon(context, R.drawable.are_icon_bold);
    }

    static ImageView createIcon(Context context, int drawable) {
        ImageView imageView = new ImageView(context);
        // The icon is a 40dp square with 8dp padding on every side, sized through LinearLayout
        // params.
        int size = CommonUtils.dpToPx(context, 40);
        int padding = CommonUtils.dpToPx(context, 8);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageResource(drawable);
        return imageView;
    }

    @Override
    public Object getStyle() {
        AREditText editText = getEditText();
        // A null context never makes a view, so this only fetches the view an earlier createView
        // made; until then the button is not built.
        View view = createView(null);
        if (style == null && editText != null && view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            style = new BoldButton(editText, imageView, new BoldListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    // Mirrors every toggle onto the icon's background through StyleUtils.
                    StyleUtils.setChecked(style, checked);
                }
            });
        }
        return style;
    }
}
