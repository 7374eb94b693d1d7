package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.v7.graphics.Palette;

class CoverPaletteListener implements Palette.PaletteAsyncListener {

    final CoverImageTarget target;

    CoverPaletteListener(CoverImageTarget target) {
        this.target = target;
    }

    @Override
    public void onGenerated(Palette p) {
        // With no palette or no dominant swatch, the text background stays as it was.
        if (p == null || p.getDominantSwatch() == null) {
            return;
        }
        //获取主色
        int color = p.getDominantSwatch().getRgb();
        // Splits RGB channels; 0xFF336699 gives 0x33, 0x66 and 0x99.
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0xff00) >> 8;
        int blue = (color & 0x0000ff);
        // Keeps the swatch hue at alpha 200 out of 255.
        color = Color.argb(200, red, green, blue);
        //根据YUV的标准公式1,计算底色是偏向于黑还是白
        if (red * 0.299 + green * 0.587 + blue * 0.114 > 200) {
            target.textView.setBackgroundColor(Color.parseColor("#7F000000"));
        } else {
            target.textView.setBackgroundColor(color);
        }
    }
}
