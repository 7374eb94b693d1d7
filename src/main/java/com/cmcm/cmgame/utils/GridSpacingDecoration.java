/*
 * Splits the column spacing across a grid's cells so each cell gives up the same width and every
 * inner gap is the full spacing. Rows after the first get edgeSpacing above them.
 */
package com.cmcm.cmgame.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid: spacing between columns, edgeSpacing between rows.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int edgeSpacing;
    private final int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this(spacing, spacing, spanCount);
    }

    public GridSpacingDecoration(int spacing, int edgeSpacing, int spanCount) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position reports a negative value, and a span count of zero or
        // less would break the modulo and division below.
        if (position < 0 || spanCount <= 0) {
            return;
        }
        // Example with spacing 12 and 3 columns: column 0 gets left 0, right 8; column 1 left 4,
        // right 4; column 2 left 8, right 0. Each cell loses 8 in total and each inner gap adds up
        // to 12.
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first row gets no top gap, so the grid starts flush with the list's top edge.
        if (position >= spanCount) {
            outRect.top = edgeSpacing;
        }
    }
}
