/*
 * Builds its whole view in code: a bar with cancel on the left and confirm on the right, then
 * three equal wheels. The region data is a JSON array of provinces; each province has a name and
 * an array of cities, and each city has a name and an array of plain district strings. The wheels
 * are chained. fillCities reads the chosen province, and fillDistricts reads the chosen province
 * and city, so a province change refills cities and districts and a city change refills districts,
 * each going back to its first entry. Confirm reports the three names shown and closes the popup.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.wheelview.WheelView;
import com.norvinor.website.ui.widget.wheelview.adapter.TextWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The place picker of the profile editor: province, city and district wheels at the bottom of
 * the screen (regions from res/raw/widgets_regions.json), opened on the place given and
 * reporting the one confirmed.
 */
public class CityPickerPopup extends PopupWindow {

    public interface OnCityPickedListener {
        void onCityPicked(String provinceName, String cityName, String districtName);
    }

    /**
     * Kept for dp() and for the inner NameAdapter, which builds its rows with it.
     */
    private final Context context;
    /**
     * Parsed once; empty when the data fails to load.
     */
    private final JSONArray provinces;
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView districtWheel;
    private OnCityPickedListener onCityPickedListener;

    public CityPickerPopup(Context context, String provinceName, String cityName, String districtName) {
        super(context);
        this.context = context;
        this.provinces = loadRegions(context);
        // Both bar buttons use this colour for their text.
        int textColor = AppPreferences.getSkinColorValue();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // 44 dp in pixels, the height of both buttons.
        int barHeight = dp(44);
        TextView cancel = barButton("取消", textColor);
        // Cancel closes the popup without calling the listener.
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = barButton("确定", textColor);
        confirm.setOnClickListener(v -> {
            if (onCityPickedListener != null) {
                // The names are read from the wheels at the moment of the tap; with no listener
                // set, the popup just closes.
                onCityPickedListener.onCityPicked(currentProvince(), currentCity(), currentDistrict());
            }
            dismiss();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        // A zero-width spacer with weight 1 takes the spare width, which pushes confirm to the
        // right end.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        provinceWheel = new WheelView(context);
        cityWheel = new WheelView(context);
        districtWheel = new WheelView(context);
        for (WheelView wheel : new WheelView[]{provinceWheel, cityWheel, districtWheel}) {
            // Width 0 with weight 1 splits the row into three equal columns.
            wheel.setVisibleItems(5);
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(wheels);

        // indexOf gives -1 for a null or unknown name, and Math.max turns that into 0, so an
        // unknown province opens on the first one.
        int provinceIndex = Math.max(0, indexOf(names(provinces), provinceName));
        // The province wheel is set before fillCities, which reads its current item to pick the
        // cities.
        provinceWheel.setViewAdapter(new NameAdapter(names(provinces), provinceIndex));
        provinceWheel.setCurrentItem(provinceIndex);
        // Opens on the given city and district when they are found in that province, and otherwise
        // on the first of each.
        fillCities(cityName, districtName);
        // Attached after the initial selection. A later province change passes null names, so city
        // and district go back to their first entries; a city change does the same for districts.
        provinceWheel.addChangingListener((wheel, oldValue, newValue) -> fillCities(null, null));
        cityWheel.addChangingListener((wheel, oldValue, newValue) -> fillDistricts(null));

        setContentView(root);
        // Full width, as tall as its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable and touchable outside, so a touch outside the window dismisses it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnCityPickedListener(OnCityPickedListener listener) {
        this.onCityPickedListener = listener;
    }

    private TextView barButton(String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        // 16 dp of side padding, which is part of each button's tap area.
        button.setPadding(dp(16), 0, dp(16), 0);
        return button;
    }

    private void fillCities(String cityName, String districtName) {
        // Uses the province wheel's current item, so that item must be set before this runs.
        List<String> cities = names(cities());
        int index = Math.max(0, indexOf(cities, cityName));
        cityWheel.setViewAdapter(new NameAdapter(cities, index));
        cityWheel.setCurrentItem(index);
        // The district wheel is always rebuilt after the city wheel, because the districts depend
        // on the chosen city.
        fillDistricts(districtName);
    }

    private void fillDistricts(String districtName) {
        List<String> districts = districts();
        int index = Math.max(0, indexOf(districts, districtName));
        districtWheel.setViewAdapter(new NameAdapter(districts, index));
        districtWheel.setCurrentItem(index);
    }

    private JSONArray cities() {
        // An empty region list, or an index past its end, gives no cities instead of an exception.
        if (provinceWheel.getCurrentItem() >= provinces.size()) {
            return new JSONArray();
        }
        JSONArray cities = provinces.getJSONObject(provinceWheel.getCurrentItem()).getJSONArray("cities");
        // A province without a cities key counts as having none.
        return cities == null ? new JSONArray() : cities;
    }

    private List<String> districts() {
        List<String> result = new ArrayList<>();
        JSONArray cities = cities();
        if (cities != null && cityWheel.getCurrentItem() < cities.size()) {
            // Districts are plain strings, not objects with a name like provinces and cities.
            JSONArray districts = cities.getJSONObject(cityWheel.getCurrentItem()).getJSONArray("districts");
            for (int i = 0; districts != null && i < districts.size(); i++) {
                result.add(districts.getString(i));
            }
        }
        return result;
    }

    private String currentProvince() {
        List<String> names = names(provinces);
        // With no provinces loaded, the empty string is reported.
        return names.isEmpty() ? "" : names.get(provinceWheel.getCurrentItem());
    }

    private String currentCity() {
        List<String> names = names(cities());
        // The index is clamped to the last entry, so wheel item 7 with 5 cities reports the fifth;
        // no cities give the empty string.
        return names.isEmpty() ? "" : names.get(Math.min(cityWheel.getCurrentItem(), names.size() - 1));
    }

    private String currentDistrict() {
        List<String> names = districts();
        return names.isEmpty() ? "" : names.get(Math.min(districtWheel.getCurrentItem(), names.size() - 1));
    }

    /**
     * Collects the name field of each object in order; a null array gives an empty list.
     */
    private static List<String> names(JSONArray array) {
        List<String> names = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            names.add(array.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static int indexOf(List<String> names, String name) {
        // -1 for null, which callers turn into the first entry.
        return name == null ? -1 : names.indexOf(name);
    }

    private static JSONArray loadRegions(Context context) {
        // try-with-resources closes the stream on every path.
        try (InputStream in = context.getResources().openRawResource(R.raw.widgets_regions)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies the raw resource in 4 KB chunks until read returns -1, then decodes the bytes
            // as UTF-8.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            JSONArray regions = JSON.parseArray(out.toString("UTF-8"));
            return regions == null ? new JSONArray() : regions;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    private int dp(int value) {
        // Scales by screen density and truncates: 16 dp is 24 px at density 1.5 and 42 px at
        // 2.625.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    private class NameAdapter extends TextWheelAdapter {
        private final List<String> items;

        NameAdapter(List<String> items, int currentItem) {
            // A new adapter is created for each refill, with the index of the entry to open on.
            super(context, R.layout.wheel_date_picker3, 0, currentItem, 15, 13);
            this.items = items;
            setItemTextResourceId(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            // The wheel's entry count follows the list given, so an empty list gives an empty
            // wheel.
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }
    }
}
