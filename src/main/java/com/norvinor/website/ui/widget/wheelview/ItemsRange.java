/*
 * An immutable span of wheel positions; first may be negative, since WheelView counts rows above
 * item 0.
 */
package com.norvinor.website.ui.widget.wheelview;

/**
 * A run of wheel item positions: count positions from first on.
 */
public class ItemsRange {
    private final int first;
    private final int count;

    public ItemsRange() {
        this(0, 0);
    }

    public ItemsRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    /**
     * A count of 0, as from the no-argument constructor, makes last equal to first - 1, so
     * contains rejects every index.
     */
    public int getLast() {
        return getFirst() + getCount() - 1;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int index) {
        return index >= getFirst() && index <= getLast();
    }
}
