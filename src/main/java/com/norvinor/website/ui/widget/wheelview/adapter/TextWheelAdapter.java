package com.norvinor.website.ui.widget.wheelview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Abstract Wheel adapter.
 */
public abstract class TextWheelAdapter extends BaseWheelAdapter {

    /** Text view resource. Used as a default view for adapter. */
    private int itemTextResourceId;

    /** Empty items resources. */
    private int emptyItemResourceId;

    /** Default text color */
    private int emptyTextColor = 0xFF101010;

    /** Default text size */
    private int emptyTextSize = 24;

    /** Selected text size */
    private static int selectedTextSize = 14;

    /** UnSelected text size */
    private static int textSize = 12;

    /** Index of the selected item */
    private int currentItem = 0;

    /** Item text view resource. Used as a default view for adapter. */
    private int itemResourceId;

    /** Cached text views */
    private final ArrayList<View> items = new ArrayList<View>();

    private final Context context ;
    private final LayoutInflater inflater ;

    /**
     * Constructor
     * 
     * @param context the current context
     */
    protected TextWheelAdapter(Context context, int itemResource, int itemTextResource, int type, int selectedTextSize, int textSize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource ;
        // The type argument becomes the index that is drawn at the selected text size.
        this.currentItem = type ;

        // These sizes are static, so constructing any adapter changes them for every instance.
        TextWheelAdapter.selectedTextSize = selectedTextSize;
        TextWheelAdapter.textSize = textSize;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Gets text item view
     * 
     * @param index the item index
     * @param cachedView the cached view
     * @param parent the parent ViewGroup
     * @return the item view
     */
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Indexes outside 0..getItemsCount()-1 get null, not a view.
        if (index >= 0 && index < getItemsCount()) {
            if (cachedView == null) {
                cachedView = createView(itemResourceId, parent);
            }
            TextView textView = findTextView(cachedView, itemTextResourceId);
            // Records each distinct text view once, so getItemViews covers every view handed out.
            // A null text view is also recorded once.
            if (!items.contains(textView)) {
                items.add(textView);
            }
            if (textView != null) {
                CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                textView.setText(text);
                // Sizes are in sp, which is TextView's default unit for setTextSize(float).
                if (index == currentItem) {
                    textView.setTextSize(selectedTextSize);
                } else {
                    textView.setTextSize(textSize);
                }

                // -1 means a plain TextView item without layout
                if (itemResourceId == -1) {
                    // configureTextView also sets size 24, which replaces the selected or
                    // unselected size set just above.
                    configureTextView(textView);
                }
            }
            return cachedView;
        }
        return null;
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public ArrayList<View> getItemViews(){
        return items;
    }

    /**
     * 设置显示字样
     * @param _itemTextResourceId
     */
    protected void setItemTextResourceId(int _itemTextResourceId){
        itemTextResourceId = _itemTextResourceId;
    }

    /**
     * Gets the empty item view
     * 
     * @param cachedView the cached view
     * @param parent the parent ViewGroup
     * @return the empty item view
     */
    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // With emptyItemResourceId left at 0, createView gives null, so a missing cachedView
        // yields null.
        if (cachedView == null) {
            cachedView = createView(emptyItemResourceId, parent);
        }
        if (emptyItemResourceId == -1 && cachedView instanceof TextView) {
            configureTextView((TextView) cachedView);
        }

        return cachedView;
    }

    /**
     * Configures text view. Is called for plain TextView items (resource -1).
     * 
     * @param view the text view to be configured
     */
    private void configureTextView(TextView view) {
        view.setTextColor(emptyTextColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(emptyTextSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /**
     * Loads a text view from view
     * 
     * @param view the text if resource Id is a text view, or a layout containing a text view
     * @param textResource the text resource Id in layout, 0 if the view itself is the text view
     * @return the loaded text view
     */
    private TextView findTextView(View view, int textResource) {
        TextView text = null;
        try {
            // Resource 0 means the view itself must be the TextView; any other view then gives
            // null. A non-TextView found by id throws IllegalStateException.
            if (textResource == 0 && view instanceof TextView) {
                text = (TextView) view;
            } else if (textResource != 0) {
                text = view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }

        return text;
    }

    /**
     * Creates a view from resource
     * 
     * @param itemResource the resource Id
     * @param parent the parent ViewGroup
     * @return the loaded view or null if resource is not set
     */
    private View createView(int itemResource, ViewGroup parent) {
        // Inflation passes attachToRoot false, so the caller decides where the view is added.
        switch (itemResource) {
        case 0: // no resource
            return null;
        case -1: // plain TextView item
            return new TextView(context);
        }
        return inflater.inflate(itemResource, parent, false);
    }

    /**
     * Returns text for specified item
     * 
     * @param index the item index
     * @return the text of specified items
     */
    protected abstract CharSequence getItemText(int index);
}
