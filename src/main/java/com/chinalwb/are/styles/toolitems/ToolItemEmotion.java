/*
 * Toolbar item with the emotion icon. Its EmotionButton is built once the icon and the edit text
 * both exist, and is then reused.
 */
package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.R;
import com.chinalwb.are.insert.EmotionButton;

/**
 * Toolbar item of the emotion panel: its icon opens and closes the panel (wired by the editor
 * holding the panel), its button inserts the images chosen there.
 */
public class ToolItemEmotion extends ToolItem {

    private EmotionButton style;

    @Override
    protected View onCreateView(Context context) {
        return ToolItemBold.createIcon(context, R.drawable.ic_emotion);
    }

    @Override
    public Object getStyle() {
        AREditText editText = getEditText();
        // Only returns the view made earlier by createView, since a null context never makes one.
        View view = createView(null);
        if (style == null && editText != null && view instanceof ImageView) {
            style = new EmotionButton(editText, (ImageView) view);
        }
        return style;
    }
}
