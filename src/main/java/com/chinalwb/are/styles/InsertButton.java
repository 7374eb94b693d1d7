/*
 * Contract of a toolbar button that inserts content: it has a checked state and an icon, and a
 * hook receives each changed text range.
 */
package com.chinalwb.are.styles;

import android.text.Editable;
import android.widget.ImageView;

/**
 * A toolbar button that inserts content (an image) into the editor rather than styling text.
 */
public interface InsertButton {

    boolean isChecked();

    void setChecked(boolean checked);

    ImageView getImageView();

    void onTextChanged(Editable editable, int start, int end);
}
