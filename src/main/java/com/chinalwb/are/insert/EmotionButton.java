/*
 * An ImageButton2 that puts no click listener on its icon and leaves the insert logic of
 * ImageButton2 as it is.
 */
package com.chinalwb.are.insert;

import android.widget.ImageView;

import com.chinalwb.are.AREditText;

/**
 * The emotion panel's insert button: inserts the chosen image like the image button does. Its
 * icon's clicks belong to the panel that shows and hides the emotions, so it binds none.
 */
public class EmotionButton extends ImageButton2 {

    public EmotionButton(AREditText editText, ImageView imageView) {
        super(editText, imageView);
    }

    @Override
    public void bindClickListener(ImageView imageView) {
    }
}
