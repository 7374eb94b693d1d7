/*
 * Adds spacing around RecyclerView grid items. Each item gets the full spacing on top and nothing
 * below. With more than one column, an item's horizontal offsets depend on its column, and the
 * outer sides get the full spacing only when includeEdge is set.
 */
package com.norvinor.website.ui.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSpacingItemDecoration constructor() : RecyclerView.ItemDecoration() {
    /**
     * 每行数量
     */
    private var spanCount = 1
    private var spacing = 0
    private var includeEdge = false

    constructor(spanCount: Int, spacing: Int, includeEdge: Boolean) : this() {
        this.spanCount = spanCount
        this.spacing = spacing
        this.includeEdge = includeEdge
    }

    /**
     * Single-column form: only the top offset is applied, because getItemOffsets returns before
     * setting left or right.
     */
    constructor(spacing: Int, includeEdge: Boolean) : this(1, spacing, includeEdge)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The index among the parent's currently attached children, not the adapter position,
        // picks the column.
        val position = parent.indexOfChild(view)
        outRect.top = spacing
        outRect.bottom = 0
        // Per-side inner spacing is split by integer division. For example, spacing 30 with 3
        // columns gives 10, and spacing 25 with 2 columns gives 12. `this.spacing` still refers to
        // the full value.
        val spacing = spacing / spanCount
        if (spanCount <= 1) { //1列时
            return
        }
        // With 3 columns, spacing 30 and includeEdge, these offsets (left/right) result: index 0
        // gets 30/10, index 1 gets 10/10, and index 2 gets 10/30.
        if (position % spanCount == 0) { // 第一列只需右边或者左边的边距
            outRect.left = if (includeEdge) this.spacing else 0
            outRect.right = spacing
        } else if (position % spanCount == spanCount - 1) { // item 在最后一列
            outRect.left = spacing
            outRect.right = if (includeEdge) this.spacing else 0
        } else {
            outRect.left = spacing
            outRect.right = spacing
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
    }
}
