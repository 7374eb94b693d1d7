package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.v7.graphics.Palette;

/**
 * Sets the cover backdrop from the dominant colour of the loaded bitmap. With no dominant swatch,
 * the backdrop is left unchanged.
 */
class CoverPaletteListener implements Palette.PaletteAsyncListener {
    private final CoverTarget target;

    CoverPaletteListener(CoverTarget target){
        this.target = target;
    }

    @Override
    public void onGenerated(Palette palette) {
        if (palette==null||palette.getDominantSwatch()==null){
            return;
        }
        int mRGB = palette.getDominantSwatch().getRgb();
        //解析成独立的RGB通道
        int mR = (mRGB & 0xFF0000) >> 16;
        int mG = (mRGB & 0x00FF00) >> 8;
        int mB = (mRGB & 0x0000FF);
        //通道融合转化成一个整数
        int mResultRGB = Color.argb(200, mR, mG, mB);
        //根据R、G、B颜色值计算出一个灰度值
        double mGrayLevel = 0.299 * mR + 0.587 * mG+ 0.114 * mB;
        // Example: 0x3366CC splits into 51, 102, 204 and gives a gray level of about 98, so that
        // colour is used at alpha 200. Pure white gives 255, which is above 200, so
        // half-transparent black is used instead.
        if (mGrayLevel>200) { //颜色较亮
            target.coverBg.setBackgroundColor(Color.parseColor("#7F000000"));
        }else {
            target.coverBg.setBackgroundColor(mResultRGB);
        }

    }
}
