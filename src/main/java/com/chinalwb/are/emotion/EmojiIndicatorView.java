/*
 * Horizontal row of page dots for the emoji pager. setIndicatorCount rebuilds one fixed-size dot
 * per page with the first one marked selected, and switchSelected then moves the selected
 * background between two dots. setIndicatorCount must run before switchSelected, because the
 * indicators list is created only there.
 */
package com.chinalwb.are.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.chinalwb.are.R;
import com.chinalwb.are.support.CommonUtils;

import java.util.ArrayList;

public class EmojiIndicatorView extends LinearLayout {

    private Context context;

    private int dotSize;

    private int defaultCount = 6;

    private ArrayList<View> indicators;

    private int dotMargin;
    private int marginDp = 15;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Dot size and gap are fixed at 6dp and 15dp and converted to pixels once, at
        // construction.
        dotSize = CommonUtils.dpToPx((float) 6);
        dotMargin = CommonUtils.dpToPx((float) marginDp);
    }


    public void setIndicatorCount(int count) {
        // A fresh list plus removeAllViews keeps the list and the child views in step, so calling
        // this again replaces the old dots rather than adding to them.
        indicators = new ArrayList<>();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View point = new View(context);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dotSize, dotSize);
            // Only dots after the first get a left margin, so the gap sits between dots and not
            // before the row.
            if (i != 0) {
                params.leftMargin = dotMargin;
            }
            point.setLayoutParams(params);
            if (i == 0) {
                point.setBackgroundResource(R.drawable.shape_bg_indicator_point_select);
            } else {
                point.setBackgroundResource(R.drawable.shape_bg_indicator_point_nomal);
            }
            indicators.add(point);
            addView(point);
        }
    }

    public void switchSelected(int oldPosition, int newPosition) {
        // Negative or equal positions fall back to index 0 for both.
        if (oldPosition < 0 || newPosition < 0 || oldPosition == newPosition) {
            oldPosition = 0;
            newPosition = 0;
        }
        View oldPointView = indicators.get(oldPosition);
        View newPointView = indicators.get(newPosition);

        newPointView.setBackgroundResource(R.drawable.shape_bg_indicator_point_select);
        oldPointView.setBackgroundResource(R.drawable.shape_bg_indicator_point_nomal);
    }
}
