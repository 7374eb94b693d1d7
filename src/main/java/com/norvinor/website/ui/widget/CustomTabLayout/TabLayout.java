/*
 * A scrolling row of tabs. The tabs list and the strip's child views are kept in the same order,
 * and each Tab's position equals its index. Selection goes through selectTab, which updates the
 * views' selected state and so their text colour, scrolls the tab to the middle and calls the
 * listeners. setupWithViewPager links a pager in both directions: the adapter's titles build the
 * tabs, which are rebuilt on every data change, page changes select tabs and move the indicator,
 * and selecting a tab sets the pager's page. The strip draws the indicator under the selected tab,
 * or between two tabs while the pager scrolls.
 */
package com.norvinor.website.ui.widget.CustomTabLayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs with an indicator under the selected one, in the manner of the design library's
 * TabLayout, whose tabs expose their view ({@link Tab#getTabView()}) so callers can style the
 * text. Fixed mode shares the width equally; scrollable mode lets the row scroll.
 */
public class TabLayout extends HorizontalScrollView {

    /**
     * Tabs keep their natural width, and the row scrolls when they overflow.
     */
    public static final int MODE_SCROLLABLE = 0;
    /**
     * Every tab gets an equal share of the width; this is the default mode.
     */
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * A tab's index in this list equals its Tab.position and the index of its view in tabStrip.
     */
    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Kept without duplicates, and called from the last one added to the first.
     */
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    /**
     * The only direct child of this scroll view; it holds the tab views and draws the indicator.
     */
    private final SlidingTabStrip tabStrip;
    /**
     * Null when no tab is selected.
     */
    private Tab selectedTab;
    private int mode = MODE_FIXED;
    /**
     * Shared by every TabView: selected tabs take the selected colour and the rest the default
     * one.
     */
    private ColorStateList tabTextColors;

    /**
     * The pager, its adapter and the listeners attached to them are kept so that the next
     * setupWithViewPager call can detach them first.
     */
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private DataSetObserver pagerAdapterObserver;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager.OnAdapterChangeListener adapterChangeListener;
    private OnTabSelectedListener viewPagerTabListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to this view's width, so in fixed mode the weights
        // divide the whole width; setTabMode turns it off for scrollable mode.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        super.addView(tabStrip, 0, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Unselected text is #999999; selected text and the indicator use
        // AppPreferences.getSkinColorValue().
        tabTextColors = createColorStateList(Color.parseColor("#999999"), AppPreferences.getSkinColorValue());
        tabStrip.setSelectedIndicatorColor(AppPreferences.getSkinColorValue());
        // A 2 dp indicator line.
        tabStrip.setSelectedIndicatorHeight(dpToPx(2));
    }

    // ---------------------------------------------------------------- tabs

    public Tab newTab() {
        // The tab is tied to this layout and already has its view, but it has no position until
        // addTab.
        Tab tab = new Tab();
        tab.parent = this;
        tab.view = new TabView(getContext(), tab);
        return tab;
    }

    public void addTab(Tab tab) {
        // The first tab added is selected; later ones are not.
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        // A tab made by another layout's newTab is refused.
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        // Appending at the current size keeps positions and strip indexes equal to list indexes.
        tab.position = tabs.size();
        tabs.add(tab);
        tabStrip.addView(tab.view, tab.position, createTabLayoutParams());
        // Selecting here runs the listeners, including the pager link, which turns the pager to
        // this tab.
        if (setSelected) {
            tab.select();
        }
    }

    public void removeAllTabs() {
        // Clears the views, positions and selection without calling any listener.
        tabStrip.removeAllViews();
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
    }

    @Nullable
    public Tab getTabAt(int index) {
        // An out-of-range index gives null instead of an exception.
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedTabPosition() {
        // -1 when nothing is selected, as after removeAllTabs.
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // Adding the same listener again has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    void selectTab(Tab tab) {
        Tab current = selectedTab;
        // Selecting the selected tab again only reports onTabReselected; passing null when nothing
        // is selected does nothing.
        if (current == tab) {
            if (current != null) {
                // Walking from the end lets a listener remove itself during its call without the
                // loop skipping another listener.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onTabReselected(current);
                }
            }
            return;
        }
        // State and views change before any callback, so listeners already see the new tab as
        // selected; passing null clears the selection and reports only onTabUnselected.
        selectedTab = tab;
        updateSelectedViews();
        if (current != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTabUnselected(current);
            }
        }
        if (tab != null) {
            scrollToTab(tab.position);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTabSelected(tab);
            }
        }
    }

    private void updateSelectedViews() {
        for (Tab tab : tabs) {
            // The selected state drives the text colour through tabTextColors, and it is also
            // passed down to any custom view inside the tab.
            tab.view.setSelected(tab == selectedTab);
        }
        // Redraws the indicator under the new tab.
        tabStrip.invalidate();
    }

    private void scrollToTab(final int position) {
        // Posted, and the child is looked up by index when the step runs, so a position without a
        // view is skipped.
        post(() -> {
            View child = tabStrip.getChildAt(position);
            if (child != null) {
                // Centres the tab: a tab at left 500 and width 100 in a 360 px view scrolls to 500
                // - 130 = 370, and Math.max keeps tabs near the start from scrolling before 0.
                smoothScrollTo(Math.max(0, child.getLeft() - (getWidth() - child.getWidth()) / 2), 0);
            }
            tabStrip.invalidate();
        });
    }

    // ---------------------------------------------------------------- look

    public void setTabMode(int mode) {
        // Only a real change reapplies the layout params to every existing tab.
        if (this.mode != mode) {
            this.mode = mode;
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setLayoutParams(createTabLayoutParams());
            }
            // Only fixed mode stretches the strip to the view's width.
            setFillViewport(mode == MODE_FIXED);
            requestLayout();
        }
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        // Applied to existing tabs here; tabs made later read the field in their constructor.
        tabTextColors = createColorStateList(normalColor, selectedColor);
        for (Tab tab : tabs) {
            tab.view.textView.setTextColor(tabTextColors);
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        tabStrip.setSelectedIndicatorColor(color);
    }

    public void setSelectedTabIndicatorHeight(int height) {
        tabStrip.setSelectedIndicatorHeight(height);
    }

    private LinearLayout.LayoutParams createTabLayoutParams() {
        // Width 0 with weight 1 gives each tab an equal share, while scrollable tabs wrap their
        // content.
        if (mode == MODE_FIXED) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static ColorStateList createColorStateList(int defaultColor, int selectedColor) {
        // The first state set that matches wins, and the empty set matches any view, so it has to
        // come last: a selected tab takes selectedColor and every other view defaultColor.
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{selectedColor, defaultColor});
    }

    private int dpToPx(float dp) {
        // 2 dp at density 3 is 6 px; the result is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- view pager

    /**
     * Fills the tabs from the pager's page titles and keeps the selected tab and the current page
     * in step both ways.
     */
    public void setupWithViewPager(@Nullable ViewPager pager) {
        // Detaching everything from the previous pager and adapter first keeps repeated calls from
        // stacking listeners.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (viewPager != null && adapterChangeListener != null) {
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        if (viewPagerTabListener != null) {
            removeOnTabSelectedListener(viewPagerTabListener);
            viewPagerTabListener = null;
        }
        if (pagerAdapter != null && pagerAdapterObserver != null) {
            pagerAdapter.unregisterDataSetObserver(pagerAdapterObserver);
        }
        viewPager = pager;
        pagerAdapter = null;
        // A null pager unlinks the layout and clears all tabs.
        if (pager == null) {
            removeAllTabs();
            return;
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                // Skipping the tab that is already selected avoids an onTabReselected when the
                // page changed because that tab was tapped.
                if (tab != null && tab != selectedTab) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset runs from 0 toward 1 as the next page comes in, and the strip draws
                // the indicator that fraction of the way to the next tab.
                tabStrip.setIndicatorPosition(position, positionOffset);
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        viewPagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // The check avoids setting the page the pager already shows, as when the selection
                // came from onPageSelected.
                if (viewPager != null && viewPager.getCurrentItem() != tab.getPosition()) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(viewPagerTabListener);
        // The pager may get its adapter (again) after this call.
        adapterChangeListener = (viewPager1, oldAdapter, newAdapter) -> setPagerAdapter(newAdapter);
        pager.addOnAdapterChangeListener(adapterChangeListener);
        // Builds the tabs from whatever adapter the pager has now; a null adapter gives no tabs.
        setPagerAdapter(pager.getAdapter());
    }

    private void setPagerAdapter(@Nullable PagerAdapter adapter) {
        // Unregisters from the previous adapter so its changes no longer rebuild the tabs.
        if (pagerAdapter != null && pagerAdapterObserver != null) {
            pagerAdapter.unregisterDataSetObserver(pagerAdapterObserver);
        }
        pagerAdapter = adapter;
        if (pagerAdapter != null) {
            // One observer is created and then reused for every adapter.
            if (pagerAdapterObserver == null) {
                pagerAdapterObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        populateFromPagerAdapter();
                    }

                    @Override
                    public void onInvalidated() {
                        populateFromPagerAdapter();
                    }
                };
            }
            // Every notifyDataSetChanged on the adapter now rebuilds all tabs.
            pagerAdapter.registerDataSetObserver(pagerAdapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        // Rebuilds from scratch: the existing tabs, their views and the selection are dropped each
        // time.
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Titles come from getPageTitle, and tabs are added unselected so that the selection
            // can follow the pager below.
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
        }
        if (viewPager != null && count > 0) {
            int current = viewPager.getCurrentItem();
            if (current >= 0 && current < count) {
                // removeAllTabs has cleared the selection, so this always reports onTabSelected;
                // the pager link sees the page it already shows and leaves it.
                selectTab(getTabAt(current));
                // Places the indicator straight under the current tab, with no offset.
                tabStrip.setIndicatorPosition(current, 0);
            }
        }
    }

    // ---------------------------------------------------------------- classes

    public static class Tab {
        private TabLayout parent;
        private TabView view;
        private CharSequence text;
        private View customView;
        private Object tag;
        /**
         * -1 while the tab is not in a layout.
         */
        private int position = -1;

        Tab() {
        }

        public Tab setText(@Nullable CharSequence text) {
            this.text = text;
            if (view != null) {
                view.update();
            }
            // Returns the tab so calls can be chained, as in newTab().setText(...).
            return this;
        }

        @Nullable
        public CharSequence getText() {
            return text;
        }

        public Tab setCustomView(@Nullable View customView) {
            this.customView = customView;
            if (view != null) {
                view.update();
            }
            return this;
        }

        @Nullable
        public View getCustomView() {
            return customView;
        }

        public Tab setTag(@Nullable Object tag) {
            this.tag = tag;
            return this;
        }

        @Nullable
        public Object getTag() {
            return tag;
        }

        public int getPosition() {
            return position;
        }

        public TabView getTabView() {
            return view;
        }

        public boolean isSelected() {
            // Compares positions with the layout's selected position, not Tab objects.
            return parent != null && parent.getSelectedTabPosition() == position;
        }

        public void select() {
            // Does nothing for a tab that has no parent.
            if (parent != null) {
                parent.selectTab(this);
            }
        }
    }

    /**
     * The view of one tab: its custom view when it has one, else its text.
     */
    public class TabView extends FrameLayout {
        private final TextView textView;
        private final Tab tab;
        private View shownCustomView;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            // 12 dp of padding on each side of the content.
            int padding = dpToPx(12);
            setPadding(padding, 0, padding, 0);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Reads the layout's current text colours, which is why setTabTextColors also updates
            // tabs that already exist.
            textView.setTextColor(tabTextColors);
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // A tap selects the tab, or reports it as reselected if it already is selected.
            setOnClickListener(v -> this.tab.select());
        }

        void update() {
            View custom = tab.customView;
            // Only a changed custom view is swapped, and the old one is removed from this view
            // first.
            if (shownCustomView != custom) {
                if (shownCustomView != null) {
                    removeView(shownCustomView);
                }
                shownCustomView = custom;
                if (custom != null) {
                    // A view can have only one parent, so the custom view is taken out of any
                    // previous one before it is added here.
                    if (custom.getParent() instanceof ViewGroup) {
                        ((ViewGroup) custom.getParent()).removeView(custom);
                    }
                    addView(custom, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
            }
            textView.setText(tab.text);
            // The text view stays in place but is GONE while a custom view is shown.
            textView.setVisibility(custom == null ? VISIBLE : GONE);
            // Keeps the view's selected state in line with the layout's selection.
            setSelected(tab.isSelected());
        }

        public TextView getTextView() {
            return textView;
        }

        public Tab getTab() {
            return tab;
        }
    }

    /**
     * The row that holds the tab views and draws the indicator under the selected one (or between
     * two while the pager scrolls).
     */
    private class SlidingTabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        /**
         * No indicator is drawn while this is 0 or less.
         */
        private int indicatorHeight;
        /**
         * The page the pager last scrolled from; -1 until the pager reports a scroll.
         */
        private int scrollPosition = -1;
        /**
         * The fraction of the way from that page to the next.
         */
        private float scrollOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background, so drawing is turned back on
            // here to let the indicator appear.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        void setSelectedIndicatorColor(int color) {
            indicatorPaint.setColor(color);
            invalidate();
        }

        void setSelectedIndicatorHeight(int height) {
            indicatorHeight = height;
            invalidate();
        }

        void setIndicatorPosition(int position, float offset) {
            scrollPosition = position;
            scrollOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Children are drawn after onDraw, so the indicator lies beneath the tab views.
            super.onDraw(canvas);
            int position = getSelectedTabPosition();
            float offset = 0;
            // The pager's position wins when it is the selected tab or the one before it, or while
            // a scroll is in progress; otherwise the pager's position is ignored. With tab 3
            // tapped while the pager last reported (0, 0), neither condition holds and the
            // indicator goes under tab 3.
            if (scrollPosition >= 0 && scrollPosition < getChildCount()
                    && (scrollPosition == position || scrollPosition + 1 == position || scrollOffset > 0)) {
                position = scrollPosition;
                offset = scrollOffset;
            }
            View tabView = getChildAt(position);
            // Nothing is drawn when there is no tab at that position, as with no selection and no
            // scroll yet, or when the height is zero.
            if (tabView == null || indicatorHeight <= 0) {
                return;
            }
            float left = tabView.getLeft();
            float right = tabView.getRight();
            View next = getChildAt(position + 1);
            // Moves both edges toward the next tab: edges 0 and 100, a next tab at 100 and 200,
            // and offset 0.25 give 25 and 125.
            if (offset > 0 && next != null) {
                left = left + (next.getLeft() - left) * offset;
                right = right + (next.getRight() - right) * offset;
            }
            // A bar indicatorHeight tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
