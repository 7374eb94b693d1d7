package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.widget.TextView;

/**
 * Sets the cover's text strip (CoverImageTarget.textView) or backdrop (CoverTarget.coverBg) from
 * the dominant colour of the loaded bitmap. With no dominant swatch, it is left unchanged.
 */
class CoverPaletteListener implements Palette.PaletteAsyncListener {

    final CoverImageTarget target;
    private final CoverTarget coverTarget;

    CoverPaletteListener(CoverImageTarget target) {
        this.target = target;
        this.coverTarget = null;
    }

    CoverPaletteListener(CoverTarget target){
        this.target = null;
        this.coverTarget = target;
    }

    @Override
    public void onGenerated(Palette p) {
        // With no palette or no dominant swatch, the text background stays as it was.
        if (p == null || p.getDominantSwatch() == null) {
            return;
        }
        TextView view = target != null ? target.textView : coverTarget.coverBg;
        //获取主色
        int color = p.getDominantSwatch().getRgb();
        // Splits RGB channels; 0xFF336699 gives 0x33, 0x66 and 0x99.
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0xff00) >> 8;
        int blue = (color & 0x0000ff);
        // Keeps the swatch hue at alpha 200 out of 255.
        color = Color.argb(200, red, green, blue);
        //根据YUV的标准公式1,计算底色是偏向于黑还是白
        // Example: 0x3366CC splits into 51, 102, 204 and gives a gray level of about 98, so that
        // colour is used at alpha 200. Pure white gives 255, which is above 200, so
        // half-transparent black is used instead.
        if (red * 0.299 + green * 0.587 + blue * 0.114 > 200) { //颜色较亮
            view.setBackgroundColor(Color.parseColor("#7F000000"));
        } else {
            view.setBackgroundColor(color);
        }
    }
}
