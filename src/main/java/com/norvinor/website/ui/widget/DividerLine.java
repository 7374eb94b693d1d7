/*
 * RecyclerView item decoration that reserves gaps between items in getItemOffsets and paints
 * divider bars into those gaps in onDrawOver, for LinearLayoutManager and GridLayoutManager
 * layouts. Offsets are worked out per adapter position. Drawing walks the currently attached
 * children and places each bar just past a child's right or bottom margin. Builder is the only way
 * to create an instance, and it sets exactly one of drawable and paint, so each draw pass fills
 * its rectangles with whichever one is present. The drawMode must be non-null by the time the list
 * draws.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvinor.website.AppApplication;
import com.norvinor.website.settings.DensityUtils;

public class DividerLine extends RecyclerView.ItemDecoration {

    /**
     * Extra space before the first item, or the first row of a grid, along the scroll axis; a bar
     * is drawn in it only when it is positive.
     */
    private int firstOffset;
    /**
     * Extra space after the last item or row; in linear lists it replaces the trailing dividerSize
     * gap.
     */
    private int lastOffset;
    private LineDrawMode drawMode;
    /**
     * Thickness in pixels of each reserved gap and of each drawn bar.
     */
    private int dividerSize;
    private Drawable drawable;
    /**
     * In drawHorizontal this lengthens each bar by inset at both ends; in drawVertical it shortens
     * each bar by inset at both ends.
     */
    private int inset;
    /**
     * Set only by the color constructor, so it stays null when a Drawable is used.
     */
    private Paint paint;

    /**
     * Horizontal lists put the gap to the right of each item, vertical lists below it. Example,
     * vertical, dividerSize 2, firstOffset 8, lastOffset 4, three items: position 0 gets top 8 and
     * bottom 2, position 1 gets bottom 2, position 2 gets bottom 4. A single item matches position
     * 0 first, so it gets dividerSize after it, not lastOffset.
     */
    private void setLinearOffsets(int orientation, Rect outRect, int position, int itemCount) {
        if (orientation == LinearLayoutManager.HORIZONTAL)
            if (position == 0)
                outRect.set(firstOffset, 0, dividerSize, 0);
            else if (position == itemCount - 1)
                outRect.set(0, 0, lastOffset, 0);
            else
                outRect.set(0, 0, dividerSize, 0);
        else {
            if (position == 0)
                outRect.set(0, firstOffset, 0, dividerSize);
            else if (position == itemCount - 1)
                outRect.set(0, 0, 0, lastOffset);
            else
                outRect.set(0, 0, 0, dividerSize);
        }
    }

    /**
     * 绘制水平分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Draws one bar of width dividerSize against each attached child's right margin. In linear
        // lists the bar spans the parent's padded height widened by inset; in grids it spans the
        // child's own height.
        final int childCount = parent.getChildCount();
        int top = parent.getPaddingTop() - inset;
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom() + inset;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Index i counts attached children, not adapter positions, so the first and last row tests
        // below refer to the views currently laid out.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            boolean isIgnore = false;
            boolean isLeft = false;
            boolean isRight = false;
            // Grid is tested before LinearLayoutManager in the branches below because
            // GridLayoutManager extends LinearLayoutManager.
            boolean isGrid = layoutManager instanceof GridLayoutManager;
            if (isGrid) {
                top = child.getTop() + params.topMargin - inset;
                bottom = child.getBottom() - params.bottomMargin + inset;
                GridLayoutManager layout = (GridLayoutManager) layoutManager;
                // In a horizontal grid isLeft marks the last group of spanCount children and
                // isRight the first group, and isIgnore turns on the first and last offset bars.
                // In a vertical grid the flags mark the last and first index within each span, and
                // isIgnore stays false.
                if (layout.getOrientation() == GridLayoutManager.HORIZONTAL) {
                    //最后一排
                    if (i >= (childCount - 1) / layout.getSpanCount() * layout.getSpanCount()) {
                        isLeft = true;
                    }
                    //第一排
                    if (i < layout.getSpanCount()) {
                        isRight = true;
                    }
                    //此方向才绘制首尾偏移
                    isIgnore = true;
                } else {
                    //最后一列
                    if ((i + 1) % layout.getSpanCount() == 0) {
                        isLeft = true;
                    }
                    //第一列
                    if (i % layout.getSpanCount() == 0) {
                        isRight = true;
                    }
                }

                //是否为最后一列
                boolean isLast = ((i + 1) % layout.getSpanCount() == 0);
                //如果不是最后一列补上间距
                if (layout.getOrientation() == GridLayoutManager.HORIZONTAL && !isLast)
                    bottom += dividerSize;
            }


            // No bar follows a child flagged isLeft. The leading and trailing offset bars are
            // drawn only when isIgnore is set.
            if (drawable != null) {
                if (isGrid) {
                    //最后一排不需要绘制
                    if (!isLeft) {
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(c);
                    }
                    //画左方距离
                    if (isRight && firstOffset > 0 && isIgnore) {
                        // The leading bar fills the firstOffset gap and ends at the child's outer
                        // left edge. Example: child left 20, leftMargin 0, firstOffset 8 gives x
                        // from 12 to 20.
                        int l = child.getLeft() - params.leftMargin;
                        drawable.setBounds(l - firstOffset, top, l, bottom);
                        drawable.draw(c);
                    } else if (isLeft && lastOffset > 0 && isIgnore) {
                        //画右方距离
                        drawable.setBounds(left, top, left + lastOffset, bottom);
                        drawable.draw(c);
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    //最后一个不需要绘制
                    if (i < childCount - 1) {
                        // Linear lists skip the bar after the last attached child. The gaps before
                        // the first child and after the last use the firstOffset and lastOffset
                        // widths instead.
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(c);
                    }
                    // With a single attached child, i is both 0 and last, and the else-if draws
                    // only the leading firstOffset bar.
                    if (i == 0 && firstOffset > 0) {
                        int l = child.getLeft() - params.leftMargin;
                        drawable.setBounds(l - firstOffset, top, l, bottom);
                        drawable.draw(c);
                    } else if (i == childCount - 1 && lastOffset > 0) {
                        //画右方距离
                        drawable.setBounds(left, top, left + lastOffset, bottom);
                        drawable.draw(c);
                    }
                }
            }
            // Same rectangles as the Drawable pass, filled with paint. The builder sets only one
            // of the two fields, so only one pass paints.
            if (paint != null) {
                if (isGrid) {
                    //最后一排不需要绘制
                    if (!isLeft) {
                        c.drawRect(left, top, right, bottom, paint);
                    }
                    //画左方距离
                    if (isRight && firstOffset > 0 && isIgnore) {
                        int l = child.getLeft() - params.leftMargin;
                        c.drawRect(l - firstOffset, top, l, bottom, paint);
                    } else if (isLeft && lastOffset > 0 && isIgnore) {
                        //画右方距离
                        c.drawRect(left, top, left + lastOffset, bottom, paint);
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    //最后一个不需要绘制
                    if (i < childCount - 1) {
                        c.drawRect(left, top, right, bottom, paint);
                    }
                    if (i == 0 && firstOffset > 0) {
                        int l = child.getLeft() - params.leftMargin;
                        c.drawRect(l - firstOffset, top, l, bottom, paint);
                    } else if (i == childCount - 1 && lastOffset > 0) {
                        //画右方距离
                        c.drawRect(left, top, left + lastOffset, bottom, paint);
                    }
                }
            }
        }
    }

    /**
     * 绘制垂直分割线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Mirror of drawHorizontal for horizontal bars. Each bar of height dividerSize sits below
        // a child's bottom margin. In linear lists it spans the parent's padded width shrunk by
        // inset on both sides; in grids it spans the child's own width minus inset.
        final int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getMeasuredWidth() - parent.getPaddingRight() - inset;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;
            boolean isIgnore = false;
            boolean isLeft = false;
            boolean isRight = false;
            boolean isGrid = layoutManager instanceof GridLayoutManager;
            if (isGrid) {
                // Grids take left and right from each child, so the values are reassigned on every
                // pass through the loop.
                left = child.getLeft() + params.leftMargin + inset;
                // In a vertical grid, a child that does not end a span group has its bar widened
                // by dividerSize so it crosses the column gap. Example: child right 200,
                // rightMargin 0, inset 0, dividerSize 4 gives a bar running to 204.
                right = child.getRight() - params.rightMargin - inset;
                GridLayoutManager layout = (GridLayoutManager) layoutManager;
                // Here vertical grids get the row flags and the offset bars, the reverse of
                // drawHorizontal.
                if (layout.getOrientation() == GridLayoutManager.VERTICAL) {
                    //最后一排
                    if (i >= (childCount - 1) / layout.getSpanCount() * layout.getSpanCount()) {
                        isLeft = true;
                    }
                    //第一排
                    if (i < layout.getSpanCount()) {
                        isRight = true;
                    }
                    //此方向才绘制首尾偏移
                    isIgnore = true;
                } else {
                    //最后一列
                    if ((i + 1) % layout.getSpanCount() == 0) {
                        isLeft = true;
                    }
                    //第一列
                    if (i % layout.getSpanCount() == 0) {
                        isRight = true;
                    }
                }

                //是否为最后一列
                boolean isLast = ((i + 1) % layout.getSpanCount() == 0);
                //如果不是最后一列补上间距
                if (layout.getOrientation() == GridLayoutManager.VERTICAL && !isLast)
                    right += dividerSize;
            }

            if (drawable != null) {
                if (isGrid) {
                    //最后一排不需要绘制
                    if (!isLeft) {
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(c);
                    }
                    //画顶方距离
                    if (isRight && firstOffset > 0 && isIgnore) {
                        // The top offset bar fills the firstOffset gap and ends at the child's
                        // outer top edge. Example: child top 30, topMargin 0, firstOffset 10 gives
                        // y from 20 to 30.
                        int t = child.getTop() - params.topMargin;
                        drawable.setBounds(left, t - firstOffset, right, t);
                        drawable.draw(c);
                    } else if (isLeft && lastOffset > 0 && isIgnore) {
                        //画低方距离
                        drawable.setBounds(left, top, right, top + lastOffset);
                        drawable.draw(c);
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    //最后一个不需要绘制
                    if (i < childCount - 1) {
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(c);
                    }
                    if (i == 0 && firstOffset > 0) {
                        int t = child.getTop() - params.topMargin;
                        drawable.setBounds(left, t - firstOffset, right, t);
                        drawable.draw(c);
                    } else if (i == childCount - 1 && lastOffset > 0) {
                        //画低方距离
                        drawable.setBounds(left, top, right, top + lastOffset);
                        drawable.draw(c);
                    }
                }
            }
            if (paint != null) {
                if (isGrid) {
                    // The Paint branch recomputes its own first and last flags, which match
                    // isLeft and isRight in the Drawable branch above. Changing one
                    // branch does not change the other.
                    GridLayoutManager layout = (GridLayoutManager) layoutManager;
                    boolean isLastLine;
                    boolean isFirstLine;
                    if (layout.getOrientation() == GridLayoutManager.VERTICAL) {
                        isLastLine = i >= (childCount - 1) / layout.getSpanCount() * layout.getSpanCount();
                        isFirstLine = i < layout.getSpanCount();
                    } else {
                        isLastLine = (i + 1) % layout.getSpanCount() == 0;
                        isFirstLine = i % layout.getSpanCount() == 0;
                    }
                    if (!isLastLine) {
                        c.drawRect(left, top, right, bottom, paint);
                    }
                    //画顶方距离
                    if (isFirstLine && firstOffset > 0 && isIgnore) {
                        int t = child.getTop() - params.topMargin;
                        c.drawRect(left, t - firstOffset, right, t, paint);
                    } else if (isLastLine && lastOffset > 0 && isIgnore) {
                        //画低方距离
                        c.drawRect(left, top, right, top + lastOffset, paint);
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    //最后一个不需要绘制
                    if (i < childCount - 1) {
                        c.drawRect(left, top, right, bottom, paint);
                    }
                    // As in drawHorizontal, a single attached child gets only the leading
                    // firstOffset bar.
                    if (i == 0 && firstOffset > 0) {
                        int t = child.getTop() - params.topMargin;
                        c.drawRect(left, t - firstOffset, right, t, paint);
                    } else if (i == childCount - 1 && lastOffset > 0) {
                        //画低方距离
                        c.drawRect(left, top, right, top + lastOffset, paint);
                    }
                }
            }
        }
    }


    /**
     * Leaves outRect unchanged when there is no layout manager or no adapter. itemCount comes from
     * the adapter, so last-row detection uses the whole data set. GridLayoutManager is tested
     * first because it subclasses LinearLayoutManager. Any other manager gets no offsets.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (manager == null || adapter == null)
            return;
        int itemCount = parent.getAdapter().getItemCount();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager layout = (GridLayoutManager) manager;
            setGridOffsets(layout.getOrientation(), layout.getSpanCount(), outRect, position, itemCount);
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layout = (LinearLayoutManager) manager;
            setLinearOffsets(layout.getOrientation(), outRect, position, itemCount);
        }
    }

    /**
     * Runs after the children are drawn, so bars paint over any item content lying in the gaps. A
     * null drawMode throws IllegalStateException. BOTH runs drawHorizontal and then drawVertical,
     * so drawVertical's bars end up on top where the two cross.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (drawMode == null) {
            throw new IllegalStateException("assign LineDrawMode,please!");
        }
        switch (drawMode) {
            case VERTICAL: {
                drawVertical(c, parent);
                break;
            }
            case HORIZONTAL: {
                drawHorizontal(c, parent);
                break;
            }
            case BOTH: {
                drawHorizontal(c, parent);
                drawVertical(c, parent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keeps paint null. One shared drawable is re-bounded and drawn for every rectangle.
     */
    private DividerLine(LineDrawMode drawMode, Drawable
            drawable, int dividerSize, int firstOffset, int lastOffset, int inset) {
        this.drawMode = drawMode;
        this.drawable = drawable;
        this.dividerSize = dividerSize;
        this.firstOffset = firstOffset;
        this.lastOffset = lastOffset;
        this.inset = inset;
    }


    /**
     * Computes offsets from the adapter position: row is position / spanCount and column is
     * position % spanCount. The scroll axis gets the divider or the first and last offsets, and
     * the cross axis gets the column gap split.
     */
    private void setGridOffsets(int orientation, int spanCount, Rect outRect, int position, int itemCount) {
        // Each item gives up everySpace on the cross axis, split between its two sides by column
        // so that neighbouring sides add up to dividerSize. Example: spanCount 3, dividerSize 12
        // gives everySpace 8; column 0 gets 0 and 8, column 1 gets 4 and 4, column 2 gets 8 and 0,
        // so each inner gap is 8 + 4 = 12.
        float allSpace = (spanCount - 1) * dividerSize;
        float everySpace = allSpace / spanCount;
        int column = position % spanCount;
        int row = position / spanCount;
        float top = 0, left = 0, right = 0, bottom = 0;
        if (orientation == GridLayoutManager.VERTICAL) {
            bottom = dividerSize;
            if (firstOffset != 0 || lastOffset != 0) {
                // The first row gets firstOffset above it and keeps dividerSize below. A later
                // item on the last row, (itemCount-1)/spanCount, gets lastOffset below instead. A
                // grid with only one row therefore never receives lastOffset.
                if (position < spanCount)
                    top = firstOffset;
                else if ((itemCount - 1) / spanCount == row)
                    bottom = lastOffset;

                // With spanCount 1 this divides 0 by 0 and gives NaN, which the int cast at the
                // end turns into 0.
                left = everySpace * column / (spanCount - 1);
                right = everySpace - left;
            } else {
                left = everySpace * column / (spanCount - 1);
                right = everySpace - left;

                // Without first or last offsets, the last row has no gap below it.
                if ((itemCount - 1) / spanCount == row) {
                    bottom = 0;
                }
            }
        } else {
            // Horizontal grids mirror the vertical case: left and right run along the scroll axis,
            // and top and bottom take the column split.
            right = dividerSize;
            if (firstOffset != 0 || lastOffset != 0) {
                if (position < spanCount)
                    left = firstOffset;
                else if ((itemCount - 1) / spanCount == row)
                    right = lastOffset;

                top = everySpace * column / (spanCount - 1);
                bottom = everySpace - top;
            } else {
                top = everySpace * column / (spanCount - 1);
                bottom = everySpace - top;

                if ((itemCount - 1) / spanCount == row)
                    right = 0;
            }
        }
        // Float offsets are truncated toward zero when stored.
        outRect.set((int) left, (int) top, (int) right, (int) bottom);
    }


    /**
     * Builds an anti-aliased fill Paint in the given ARGB color; drawable stays null.
     */
    private DividerLine(LineDrawMode drawMode, int color, int dividerSize, int firstOffset, int lastOffset, int inset) {
        this.drawMode = drawMode;
        this.dividerSize = dividerSize;
        this.firstOffset = firstOffset;
        this.lastOffset = lastOffset;
        this.inset = inset;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Collects the settings for build. Setters that take float sizes pass them through
     * DensityUtils.dpToPx with the application context, so the stored int fields hold the
     * converted values.
     */
    public static class Builder {
        /**
         * Theme attribute that build reads for the fallback drawable.
         */
        private static final int[] LIST_DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};
        private Context context;

        private int firstOffset;
        private int lastOffset;
        private int dividerSize;
        private DividerLine.LineDrawMode drawMode;
        private boolean matchOffsets;
        private Drawable drawable;
        private int drawableRes;
        private int colorRes;
        /**
         * Integer.MIN_VALUE means no explicit color was set; build tests for it to choose between
         * color, colorRes and the theme drawable.
         */
        private int color = Integer.MIN_VALUE;
        /**
         * Size in the same unit as setDividerSize, used by build when no size was set.
         */
        private static float defaultSize = 0.5f;
        private int inset;

        /**
         * set default Line drawMode is vertical
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            this.drawMode = LineDrawMode.VERTICAL;
        }

        /**
         * set LineDrawMode
         *
         * @param drawMode LineDrawMode
         */
        public Builder setDrawMode(LineDrawMode drawMode) {
            // A null mode is stored as is and only fails later, in onDrawOver.
            this.drawMode = drawMode;
            return this;
        }


        /***
         * @param dividerSize 分割线大小
         */
        public Builder setDividerSize(float dividerSize) {
            this.dividerSize = DensityUtils.dpToPx(AppApplication.getmApplicationContext(), dividerSize);
            return this;
        }

        /***
         * @param size 距离方向偏移量
         */
        public Builder setLastOffset(float size) {
            this.lastOffset = DensityUtils.dpToPx(AppApplication.getmApplicationContext(), size);
            return this;
        }

        public Builder setInset(float size) {
            inset = DensityUtils.dpToPx(AppApplication.getmApplicationContext(), size);
            return this;
        }


        /***
         * @param colorRes 分割线颜色
         */
        public Builder setColorRes(@ColorRes int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        /**
         * When true, and both offsets are still zero at build time, both offsets take the divider
         * size.
         */
        public Builder setMatchOffsets(boolean b) {
            this.matchOffsets = b;
            return this;
        }

        /**
         * An explicit color takes precedence over setColorRes.
         */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerLine build() {
            // A size that is still 0 here, whether never set or converted to 0, is replaced by the
            // default.
            if (dividerSize == 0)
                dividerSize = DensityUtils.dpToPx(AppApplication.getmApplicationContext(), defaultSize);
            if (firstOffset == 0 && lastOffset == 0 && matchOffsets)
                firstOffset = lastOffset = dividerSize;
            if (drawableRes != 0 && drawable == null)
                drawable = ContextCompat.getDrawable(context, drawableRes);
            // The theme's listDivider is read only when no drawable, color or color resource was
            // given. The TypedArray is recycled right after the read.
            if (drawable == null && color == Integer.MIN_VALUE && colorRes == 0) {
                final TypedArray a = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS);
                drawable = a.getDrawable(0);
                a.recycle();
            }
            // A drawable, whether from a resource or from the theme, wins over any color.
            if (drawable != null) {
                return new DividerLine(drawMode, drawable, dividerSize, firstOffset, lastOffset, inset);
            } else {
                // colorRes is resolved only when no explicit color was set.
                if (colorRes != 0 && color == Integer.MIN_VALUE)
                    color = ContextCompat.getColor(context, colorRes);
                return new DividerLine(drawMode, color, dividerSize, firstOffset, lastOffset, inset);
            }
        }

    }

    /**
     * Chooses what onDrawOver paints: HORIZONTAL calls drawHorizontal, VERTICAL calls
     * drawVertical, BOTH calls both.
     */
    public enum LineDrawMode {
        HORIZONTAL, VERTICAL, BOTH
    }
}
