/*
 * Skin-colour screen with a grid of colours backed by ColorPickerAdapter and a custom panel
 * holding a ColorPickerView. The adapter gets the picker and custom containers and both buttons,
 * and is synced with the current selection before it is attached. Confirm slides the picker panel
 * back, hides the custom panel and pushes the wheel's selected colour into the adapter. Wheel
 * events go to a ColorPickedListener that holds the same views and animation.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.norvinor.website.R;
import com.norvinor.website.ui.Grid.OtherGridView;
import com.norvinor.website.ui.adapter.ColorPickerAdapter;
import com.norvinor.website.ui.widget.CustomView.ColorPickerView;
import com.norvinor.website.util.ui.activity.BaseActivity;

public class ColorPickerActivity extends BaseActivity
{
    /**
     * Package-visible so ColorPickedListener can update the custom swatch directly.
     */
    ColorPickerAdapter colorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorpicker);
        registerBroadcastReceiver();
        GridView oc = findViewById(R.id.gv_colorpicker);
        final RelativeLayout picker = findViewById(R.id.rl_colorpicker);
        final RelativeLayout customContainer = findViewById(R.id.rl_colorcustom_container);
        Button btnBack = findViewById(R.id.btn_back);
        final Button makeSureBtn = findViewById(R.id.btn_ColorSelected);


        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        colorAdapter = new ColorPickerAdapter(currentActivity, picker, customContainer, makeSureBtn, btnBack);

        colorAdapter.syncSelection();
        oc.setAdapter(colorAdapter);

        // Slides from one own height above to the rest position (y from -1 to 0, relative to
        // itself) over 500 ms; the same instance is passed to ColorPickedListener.
        final TranslateAnimation pickerToDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        pickerToDown.setDuration(500);

        final  ColorPickerView colorPicker = findViewById(R.id.cpv_colorpicker);

        makeSureBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                picker.startAnimation(pickerToDown);
                picker.setVisibility(View.VISIBLE);
                customContainer.setVisibility(View.GONE);
                // Reads the wheel's selectedColor, which ColorPickedListener sets on each position
                // change.
                colorAdapter.updateCustomColor(colorPicker.selectedColor);
                makeSureBtn.setVisibility(View.GONE);
            }
        });

        colorPicker.setOnColorChangedListenner(new ColorPickedListener(this,colorPicker,makeSureBtn,picker,pickerToDown,customContainer));
    }
}
