/*
 * Backs a grid of theme-color swatches read from two parallel string-array resources, in which the
 * final entry is a custom-color slot rather than a preset. getView binds each swatch. Tapping a
 * preset saves it through AppPreferences, applies it through ThemeManager and checks that cell.
 * Tapping the final swatch swaps the picker layout for the custom layout and button. The shared
 * selectedPosition field decides which check mark shows: syncSelection restores it from
 * preferences, and updateCustomColor and selectCustom act on the final slot.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.CircleRelativeLayout;
import com.norvinor.website.util.theme.ThemeManager;

/**
 * 类描述： 颜色选择器
 *
 */

public class ColorPickerAdapter extends BaseAdapter {

    /**
     * Entries before the last must be strings Color.parseColor accepts. The last entry is never
     * parsed, because updateCustomColor overwrites it with a decimal integer string.
     */
    private final String[] colorValues;
    private final String[] colorNames;
    /**
     * -1 matches no position, so every check mark stays hidden until a selection is made or
     * restored.
     */
    private int selectedPosition = -1;
    private final LayoutInflater inflater;
    private final Context context;
    
    private final RelativeLayout pickerLayout;
    private final RelativeLayout customLayout;
    private final Button customButton;

    public ColorPickerAdapter(Context context, RelativeLayout pickerLayout, RelativeLayout customLayout, Button customButton, TextView textView) {
        // Keeping the application context means the adapter holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.colorValues = this.context.getResources().getStringArray(R.array.colour_pick_vlues);
        this.colorNames = this.context.getResources().getStringArray(R.array.colour_pick_name);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pickerLayout = pickerLayout;
        this.customLayout = customLayout;
        this.customButton = customButton;
    }

    @Override
    public int getCount() {
        return colorValues != null ? colorValues.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return colorValues != null ? colorValues[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder;
        // Views are inflated only when none is recycled; otherwise the holder stored in the tag
        // supplies the cached child views.
        if (convertView == null) {
            holder = new ColorViewHolder();
            convertView = inflater.inflate(R.layout.item_colorchooser, null);
            holder.colorView = convertView.findViewById(R.id.item_color);
            holder.nameView = convertView.findViewById(R.id.color_name);
            holder.checkView = convertView.findViewById(R.id.color_check);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        String colorStr = colorValues[position];
        final int color;
        
        // 最后一项是自定义入口
        if (position != colorValues.length - 1) {
            // Throws IllegalArgumentException if a preset string is not a colour Color.parseColor
            // accepts.
            color = Color.parseColor(colorStr);
            holder.colorView.setColor(color);
            holder.nameView.setText(colorNames[position]);

            // The listener is set again on every bind so that it captures this position and colour
            // rather than those of a recycled row.
            holder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(position, color);
                    // Clearing the custom flag makes a later syncSelection search the presets
                    // instead of jumping to the last slot.
                    AppPreferences.setSkinColorValueCustom(0);
                }
            });
        } else {
            // 自定义颜色
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            // Slides the custom layout up from one of its own heights below into place over 500
            // ms.
            animation.setDuration(500);
            
            // The custom swatch is always drawn grey, whatever custom colour is stored.
            holder.colorView.setColor(context.getResources().getColor(R.color.md_grey_400));
            holder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerLayout.setVisibility(View.GONE);
                    customLayout.startAnimation(animation);
                    customLayout.setVisibility(View.VISIBLE);
                    customButton.setVisibility(View.VISIBLE);
                }
            });
        }

        // Both branches are needed because a recycled row may still show the previous row's check
        // mark.
        if (position == selectedPosition) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ColorViewHolder {
        CircleRelativeLayout colorView;
        TextView nameView;
        View checkView;
    }

    /**
     * Does nothing when there are no entries; otherwise replaces the custom slot's value and
     * rebinds.
     */
    public void updateCustomColor(int color) {
        if (colorValues != null && colorValues.length > 0) {
            colorValues[colorValues.length - 1] = Integer.toString(color);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the check mark moves only at the next bind. If no
     * preset matches, selectedPosition keeps its previous value.
     */
    public void syncSelection() {
        if (colorValues == null || colorValues.length <= 0) return;

        int isCustom = AppPreferences.getSkinColorValueCustom();
        final int customIndex = colorValues.length - 1;

        // 最后一项是“自定义”项
        if (isCustom == 1) {
            selectedPosition = customIndex;
        } else {
            // 查找预设颜色
            int skinColor = AppPreferences.getSkinColorValue();
            // Stops before the last index because the custom slot's value is not a parseable
            // colour string. Example: if the stored skin colour equals the parsed value of entry
            // 2, selectedPosition becomes 2 and the loop returns.
            for (int i = 0; i < colorValues.length - 1; i++) {
                if (Color.parseColor(colorValues[i]) == skinColor) {
                    selectedPosition = i;
                    return;
                }
            }
        }
    }

    /**
     * Saves the colour, applies it to the theme and rebinds, so the check moves to the new
     * position.
     */
    private void selectColor(int position, int color) {
        this.selectedPosition = position;

        AppPreferences.setSkinColorValue(color);
        ThemeManager.getInstance().setThemeColor(color);
        
        notifyDataSetChanged();
    }

    /**
     * Does not change the custom flag in AppPreferences, so syncSelection re-selects this slot
     * only if that flag reads 1.
     */
    public void selectCustom(int color) {
        if (colorValues == null || colorValues.length <= 0) return;

        selectedPosition = colorValues.length - 1;
        AppPreferences.setSkinColorValue(color);
        ThemeManager.getInstance().setThemeColor(color);
        
        notifyDataSetChanged();
    }
}
