/*
 * Robolectric test of the skin colour picker. Choosing the third swatch stores its colour in
 * AppPreferences, and a newly opened picker then marks that swatch as checked and no other. grid
 * lays out the picker's GridView so its children exist for tapping and reading.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    private static GridView grid(ColorPickerActivity picker) {
        return ForumTestSteps.laidOut(picker.findViewById(R.id.gv_colorpicker));
    }

    @Test
    public void aChosenSkinColourIsKeptWhenThePickerOpensAgain() {
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        // The expected colours come from the same string array the picker uses, so grid child 2
        // matches colours[2].
        String[] colours = picker.getResources().getStringArray(R.array.colour_pick_vlues);
        tap(grid(picker).getChildAt(2).findViewById(R.id.item_color));
        // Color.parseColor turns the array's colour string into the int that AppPreferences keeps.
        assertEquals(Color.parseColor(colours[2]), AppPreferences.getSkinColorValue());

        // A second, separate activity reads the saved choice, which shows that the choice outlives
        // the first picker.
        ColorPickerActivity again = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        GridView grid = grid(again);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.color_check).getVisibility());
        // Swatch 0 is checked to be unmarked, so color_check shows on the chosen swatch only.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.color_check).getVisibility());
    }
}
