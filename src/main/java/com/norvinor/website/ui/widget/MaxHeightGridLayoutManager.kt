/*
 * Caps the height of a RecyclerView laid out as a grid. When maxHeight is positive, the
 * measured-dimension step replaces the parent's height spec with an AT_MOST spec of maxHeight.
 * Otherwise the parent spec is passed through.
 */
package com.norvinor.website.ui.widget

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.View

class MaxHeightGridLayoutManager : GridLayoutManager {
    var maxHeight: Int = 0
    override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
        // With maxHeight 600 and children needing 900, the measured height is at most 600. The
        // parent's own height constraint is dropped whenever maxHeight is positive.
        val heightSpec =
            if (maxHeight > 0) View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) else hSpec
        super.setMeasuredDimension(childrenBounds, wSpec, heightSpec)
    }

    constructor(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) : super(
        context, spanCount, orientation, reverseLayout
    )

    constructor(
        context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)
}
