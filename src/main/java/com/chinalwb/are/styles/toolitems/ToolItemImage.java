/*
 * Toolbar item that inserts picked images. Its ImageButton2 is built lazily like those of the
 * other items, and picker results come back through onActivityResult.
 */
package com.chinalwb.are.styles.toolitems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.R;
import com.chinalwb.are.insert.ImageButton2;
import com.chinalwb.are.span.AreImageSpan;
import com.zhihu.matisse.Matisse;

import java.util.List;

/**
 * Toolbar item picking images and inserting them into the edit text.
 */
public class ToolItemImage extends ToolItem {

    private ImageButton2 style;

    @Override
    protected View onCreateView(Context context) {
        return ToolItemBold.createIcon(context, R.drawable.are_icon_image);
    }

    @Override
    public Object getStyle() {
        AREditText editText = getEditText();
        View view = createView(null);
        if (style == null && editText != null && view instanceof ImageView) {
            style = new ImageButton2(editText, (ImageView) view);
        }
        return style;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data for ImageButton2's request code is handled.
        if (requestCode != ImageButton2.REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> paths = Matisse.obtainPathResult(data);
        // getStyle builds the button if needed, so style is set once this check passes; the picked
        // paths are then inserted as URL images.
        if (paths != null && !paths.isEmpty() && getStyle() != null) {
            style.insertImages(paths, AreImageSpan.ImageType.URL);
        }
    }
}
