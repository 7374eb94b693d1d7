/*
 * Base of the toolbar items. The toolbar is set on the item and the edit text is reached through
 * it, while subclasses supply the view and the button, which they build lazily from both.
 */
package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.style.toolbar.EditToolbar;

/**
 * One item of the editor's toolbar: its view (made once) and the style or insert button that
 * works on the toolbar's edit text.
 */
public abstract class ToolItem {

    private EditToolbar toolbar;

    private View view;

    public void setToolbar(EditToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public EditToolbar getToolbar() {
        return toolbar;
    }

    public AREditText getEditText() {
        // Null while the item has no toolbar or the toolbar has no edit text.
        return toolbar == null ? null : toolbar.getEditText();
    }

    /**
     * Returns the item's view, making it on the first call; later calls (with any context,
     * null too) return the same view.
     */
    public View createView(Context context) {
        if (view == null && context != null) {
            view = onCreateView(context);
        }
        return view;
    }

    protected abstract View onCreateView(Context context);

    /**
     * The button working on the edit text, or null while the toolbar has no edit text yet.
     */
    public abstract Object getStyle();

    /**
     * Does nothing by default; items that start an activity for a result override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
