/*
 * Shows a vertical picker by keeping a LinearLayout of item views that is not added to the view
 * hierarchy; WheelView measures, lays out and draws it itself. The layout is shifted so the
 * current item sits between two lines at the centre. Drag and fling deltas from WheelScroller go
 * into scrollingOffset through doScroll, which moves currentItem whenever the offset passes half a
 * row and keeps only the remainder. On each draw, rebuildItems works out the needed positions with
 * getItemsRange, hands surplus views to WheelRecycler and fetches missing ones from the adapter.
 */
package com.norvinor.website.ui.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvinor.website.ui.widget.wheelview.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: the items of its adapter scroll past a centre line; the item that comes
 * to rest on the line is the current one. Dragging and flinging go through WheelScroller, item
 * views are reused through WheelRecycler.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Items are this many pixels taller than their views' minimum, split above and below. */
    private static final int ITEM_PADDING = 10;
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int itemHeight = 0;

    private WheelScroller scroller;
    private boolean isScrollingPerformed;
    /**
     * Pixel distance the rows are shifted from their resting place; it is positive when the
     * content is dragged down, which shows earlier items.
     */
    private int scrollingOffset;

    private boolean isCyclic = false;

    private LinearLayout itemsLayout;
    /**
     * Adapter position of itemsLayout's first child; it can be below 0 or past the last item,
     * where empty-item views fill the rows.
     */
    private int firstItem;

    private WheelViewAdapter viewAdapter;
    private final WheelRecycler recycle = new WheelRecycler(this);
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final WheelScroller.ScrollListener scrollingListener = new WheelScroller.ScrollListener() {
        @Override
        public void onScrollStarted() {
            isScrollingPerformed = true;
        }

        @Override
        public void onScrollDelta(int distance) {
            doScroll(distance);
            int height = getHeight();
            // The offset is clamped to one view height in either direction, and reaching the bound
            // stops the scroller.
            if (scrollingOffset > height) {
                scrollingOffset = height;
                scroller.stop();
            } else if (scrollingOffset < -height) {
                scrollingOffset = -height;
                scroller.stop();
            }
        }

        @Override
        public void onScrollEnded() {
            // Justify: brings the nearest item back onto the centre line.
            if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
                scroller.scroll(scrollingOffset, 0);
            }
        }

        @Override
        public void onScrollStopped() {
            isScrollingPerformed = false;
            scrollingOffset = 0;
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new WheelScroller(getContext(), scrollingListener);
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * The old adapter's observer is removed first so it no longer invalidates this wheel; all
     * cached views are then dropped.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index the current one (wrapped on a cyclic wheel, ignored outside the
     * adapter's range otherwise).
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        // On a cyclic wheel with 10 items, -3 wraps to 7 and 23 wraps to 3; a non-cyclic wheel
        // ignores both.
        if (index < 0 || index >= itemCount) {
            if (isCyclic) {
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            // Resetting the offset centres the new item; an unchanged index notifies no one.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel(false);
    }

    /**
     * With clearCaches, every recycled and shown view is dropped and the offset is reset;
     * otherwise the shown views are checked against an empty range, which holds no position.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycle.clearViews();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            scrollingOffset = 0;
        } else if (itemsLayout != null) {
            recycle.removeInvalidViews(itemsLayout, firstItem, new ItemsRange());
        }
        invalidate();
    }

    private int getDesiredHeight(LinearLayout layout) {
        if (layout != null && layout.getChildAt(0) != null) {
            itemHeight = layout.getChildAt(0).getMeasuredHeight();
        }
        // The height is visibleItems rows less a fifth of a row (ITEM_PADDING / 50); rows of 40 px
        // and 5 visible items give 200 - 8 = 192.
        int desired = itemHeight * visibleItems - itemHeight * ITEM_PADDING / 50;
        return Math.max(desired, getSuggestedMinimumHeight());
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
            itemHeight = itemsLayout.getChildAt(0).getHeight();
            return itemHeight;
        }
        // Before any child exists, the view height is shared evenly among the visible rows and the
        // result is not cached; max guards against zero visible items.
        return getHeight() / Math.max(1, visibleItems);
    }

    private int calculateLayoutWidth(int widthSize, int mode) {
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = itemsLayout.getMeasuredWidth();
        if (mode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // A natural width of 100 makes the wheel want 120, with ITEM_PADDING on each side;
            // under AT_MOST 80 it takes 80, and the second pass gives the items exactly 60.
            width = Math.max(width + 2 * ITEM_PADDING, getSuggestedMinimumWidth());
            if (mode == MeasureSpec.AT_MOST && widthSize < width) {
                width = widthSize;
            }
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - 2 * ITEM_PADDING, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        buildViewForMeasuring();
        int width = calculateLayoutWidth(widthSize, widthMode);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getDesiredHeight(itemsLayout);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layout(r - l, b - t);
    }

    private void layout(int width, int height) {
        int itemsWidth = width - 2 * ITEM_PADDING;
        // The items get the full view height but lose ITEM_PADDING on both sides, matching the
        // horizontal shift in drawItems.
        itemsLayout.layout(0, 0, itemsWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            updateView();
            drawItems(canvas);
            drawCenterRect(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        canvas.save();
        // top puts the current item's row in the middle. With rows of 40, a height of 200,
        // currentItem 5 and firstItem 2, top is 3 * 40 - 80 = 40, so the row at 120 in the layout
        // lands at 80 to 120 on screen, centred on 100.
        int top = (currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2;
        canvas.translate(ITEM_PADDING, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    private void drawCenterRect(Canvas canvas) {
        int center = getHeight() / 2;
        int offset = getItemHeight() / 2;
        // The lines sit half a row above and below the centre, framing the current row (at 80 and
        // 120 in the drawItems example).
        canvas.drawLine(0, center - offset, getWidth(), center - offset, linePaint);
        canvas.drawLine(0, center + offset, getWidth(), center + offset, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getViewAdapter() == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Once the finger moves, the parent is asked not to intercept the gesture, so
                    // a scrolling container around the wheel does not take over vertical drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isScrollingPerformed) {
                    // A tap above or below the centre moves the wheel to the item tapped.
                    int distance = (int) event.getY() - getHeight() / 2;
                    // Adding half a row away from the centre rounds to the nearest row. With a
                    // height of 200 and rows of 40, a tap at y 150 gives 70 / 40 = 1, one item
                    // down, while y 110 gives 30 / 40 = 0 and does nothing.
                    if (distance > 0) {
                        distance += getItemHeight() / 2;
                    } else {
                        distance -= getItemHeight() / 2;
                    }
                    int items = distance / getItemHeight();
                    if (items != 0 && isValidItemIndex(currentItem + items)) {
                        setCurrentItem(currentItem + items);
                    }
                }
                break;
        }
        return scroller.onTouchEvent(event);
    }

    private void doScroll(int delta) {
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        // count is the number of whole rows in the offset; a positive offset moves the current
        // item toward earlier items.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        int fixPos = scrollingOffset % itemHeight;
        // A remainder beyond half a row rounds one more row. Rows of 40, currentItem 5 and an
        // offset of 70 give count 1, pos 4 and a remainder of 30, so pos becomes 3 and count
        // becomes 2.
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (isCyclic && itemCount > 0) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            while (pos < 0) {
                pos += itemCount;
            }
            pos %= itemCount;
        } else {
            // At the ends of a non-cyclic wheel the item stops at 0 or the last index, and count
            // covers only the rows actually passed, so the leftover offset shows the overscroll.
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = currentItem - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }
        // The offset is saved first because setCurrentItem resets scrollingOffset to 0.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        // Only the part not turned into item changes is kept; in the example above, 70 - 2 * 40
        // leaves -10.
        scrollingOffset = offset - count * itemHeight;
        if (scrollingOffset > getHeight()) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }

    private ItemsRange getItemsRange() {
        if (getItemHeight() == 0) {
            return null;
        }
        int first = currentItem;
        int count = 1;
        // Rows are added one above and one below until they fill the view; rows of 40 in 200
        // pixels give count 5, with first at currentItem - 2.
        while (count * getItemHeight() < getHeight()) {
            first--;
            count += 2;
        }
        // A scroll offset exposes one more row (above when positive) plus any whole rows it spans;
        // an offset of 50 turns that range into 7 rows starting at currentItem - 4.
        if (scrollingOffset != 0) {
            if (scrollingOffset > 0) {
                first--;
            }
            count++;
            int emptyItems = scrollingOffset / getItemHeight();
            first -= emptyItems;
            count += Math.abs(emptyItems);
        }
        return new ItemsRange(first, count);
    }

    private boolean rebuildItems() {
        boolean updated = false;
        ItemsRange range = getItemsRange();
        if (itemsLayout != null) {
            // The recycler takes back the views outside the range and reports the new first
            // position; a change there means the layout changed.
            int first = recycle.removeInvalidViews(itemsLayout, firstItem, range);
            updated = firstItem != first;
            firstItem = first;
        } else {
            createItemsLayout();
            updated = true;
        }
        if (!updated) {
            updated = firstItem != range.getFirst() || itemsLayout.getChildCount() != range.getCount();
        }
        // When the shown rows start inside the range, the missing earlier rows are inserted at the
        // front one by one; otherwise the rows are rebuilt from the range's start.
        if (firstItem > range.getFirst() && firstItem <= range.getLast()) {
            for (int i = firstItem - 1; i >= range.getFirst(); i--) {
                if (!addViewItem(i, true)) {
                    break;
                }
                firstItem = i;
            }
        } else {
            firstItem = range.getFirst();
        }
        int first = firstItem;
        // Rows are then appended after the existing ones until the range's count is reached; when
        // no view is returned while the layout is still empty, the first position moves past that
        // index.
        for (int i = itemsLayout.getChildCount(); i < range.getCount(); i++) {
            if (!addViewItem(firstItem + i, false) && itemsLayout.getChildCount() == 0) {
                first++;
            }
        }
        firstItem = first;
        return updated;
    }

    private void updateView() {
        if (rebuildItems()) {
            calculateLayoutWidth(getWidth(), MeasureSpec.EXACTLY);
            layout(getWidth(), getHeight());
        }
    }

    private void createItemsLayout() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    private void buildViewForMeasuring() {
        if (itemsLayout != null) {
            recycle.removeInvalidViews(itemsLayout, firstItem, new ItemsRange());
        } else {
            createItemsLayout();
        }
        int addItems = visibleItems / 2;
        // Items are added from the highest index down, each at the front, so they end in ascending
        // order; with 5 visible items and currentItem 7, the layout holds 5 to 9 and firstItem
        // ends as 5.
        for (int i = currentItem + addItems; i >= currentItem - addItems; i--) {
            if (addViewItem(i, true)) {
                firstItem = i;
            }
        }
    }

    private boolean addViewItem(int index, boolean first) {
        View view = getItemView(index);
        if (view != null) {
            if (first) {
                itemsLayout.addView(view, 0);
            } else {
                itemsLayout.addView(view);
            }
            return true;
        }
        return false;
    }

    private boolean isValidItemIndex(int index) {
        return viewAdapter != null && viewAdapter.getItemsCount() > 0
                && (isCyclic || (index >= 0 && index < viewAdapter.getItemsCount()));
    }

    private View getItemView(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return null;
        }
        int count = viewAdapter.getItemsCount();
        if (!isValidItemIndex(index)) {
            return viewAdapter.getEmptyItem(recycle.getEmptyView(), itemsLayout);
        } else {
            while (index < 0) {
                index = count + index;
            }
        }
        // Valid indices are wrapped into range; with 10 items, -3 becomes 7 and 12 becomes 2.
        index %= count;
        return viewAdapter.getItem(index, recycle.getCachedView(), itemsLayout);
    }
}
