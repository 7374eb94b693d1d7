/*
 * Colours the text strip of an EmuCoverImageTarget from the bitmap's dominant swatch. The RGB
 * bytes are unpacked and recombined at alpha 200, or replaced with half-transparent black when
 * their weighted luminance is above 200. With no palette or no dominant swatch, the strip is left
 * untouched.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.v7.graphics.Palette;

class EmuCoverPaletteListener implements Palette.PaletteAsyncListener {

    final EmuCoverImageTarget target;

    EmuCoverPaletteListener(EmuCoverImageTarget target) {
        this.target = target;
    }

    @Override
    public void onGenerated(Palette p) {
        if (p == null || p.getDominantSwatch() == null) {
            return;
        }
        //获取主色
        int color = p.getDominantSwatch().getRgb();
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0xff00) >> 8;
        int blue = (color & 0x0000ff);
        color = Color.argb(200, red, green, blue);
        //根据YUV的标准公式1,计算底色是偏向于黑还是白
        if (red * 0.299 + green * 0.587 + blue * 0.114 > 200) {
            target.textView.setBackgroundColor(Color.parseColor("#7F000000"));
        } else {
            target.textView.setBackgroundColor(color);
        }
    }
}
