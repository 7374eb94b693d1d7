/*
 * Stand-in for IndicatorSeekBar 2.x's Builder (com.warkiz.widget, not on Maven Central): collects
 * the seek bar's range, colours and sizes (sizes in dp/sp) and builds an IndicatorSeekBar.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Color;

public class Builder {
    final Context context;
    float max = 100;
    float min = 0;
    float progress = 0;
    int indicatorType = IndicatorType.ROUNDED_RECTANGLE;
    int indicatorColor = Color.parseColor("#FF4081");
    int indicatorTextColor = Color.WHITE;
    int indicatorTextSizeSp = 14;
    int trackProgressColor = Color.parseColor("#FF4081");
    int trackProgressSizeDp = 2;
    int trackBackgroundColor = Color.parseColor("#D7D7D7");
    int trackBackgroundSizeDp = 2;
    int thumbColor = Color.parseColor("#FF4081");

    Builder(Context context) {
        this.context = context;
    }

    public IndicatorSeekBar build() {
        return new IndicatorSeekBar(this);
    }

    public Builder max(float max) {
        this.max = max;
        return this;
    }

    public Builder min(float min) {
        this.min = min;
        return this;
    }

    public Builder progress(float progress) {
        this.progress = progress;
        return this;
    }

    public Builder showIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        return this;
    }

    public Builder indicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        return this;
    }

    public Builder indicatorTextColor(int indicatorTextColor) {
        this.indicatorTextColor = indicatorTextColor;
        return this;
    }

    public Builder indicatorTextSize(int indicatorTextSizeSp) {
        this.indicatorTextSizeSp = indicatorTextSizeSp;
        return this;
    }

    public Builder trackProgressColor(int trackProgressColor) {
        this.trackProgressColor = trackProgressColor;
        return this;
    }

    public Builder trackProgressSize(int trackProgressSizeDp) {
        this.trackProgressSizeDp = trackProgressSizeDp;
        return this;
    }

    public Builder trackBackgroundColor(int trackBackgroundColor) {
        this.trackBackgroundColor = trackBackgroundColor;
        return this;
    }

    public Builder trackBackgroundSize(int trackBackgroundSizeDp) {
        this.trackBackgroundSizeDp = trackBackgroundSizeDp;
        return this;
    }

    public Builder thumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        return this;
    }
}
