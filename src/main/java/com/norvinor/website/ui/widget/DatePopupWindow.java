/*
 * Shows a full-screen popup of WheelViews for picking a date as year, month and day (mode 1), year
 * and week (mode 2), or year and month (mode 3), defaulting to yesterday. The constructors fill
 * integer lists of allowed years, months, weeks and days, and setupView puts each list behind a
 * NumberWheelAdapter and scrolls each wheel to the default entry. Turning the year or month wheel
 * refills the dependent lists and swaps in new adapters reset to their first entry. On confirm,
 * each wheel's current index is looked up in its list and the values go to the DateSelectListener.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.wheelview.OnWheelChangedListener;
import com.norvinor.website.ui.widget.wheelview.WheelView;
import com.norvinor.website.ui.widget.wheelview.adapter.TextWheelAdapter;
import com.norvinor.website.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatePopupWindow extends PopupWindow implements View.OnClickListener {
    private View maskView;

    public interface DateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    private DateSelectListener listener;
    private TextView confirmView;
    private TextView cancelView;
    /**
     * The current* fields describe yesterday (see initDefaultDate); currentMonth keeps Calendar's
     * zero-based month, so March is stored as 2.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int currentWeek;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private final Map<String, List<Integer>> dateRangeMap = new HashMap<>();
    /**
     * Years for modes 1 and 2, ascending and contiguous, because wheel indexes are computed as
     * year minus the first entry.
     */
    private final List<Integer> startYears = new ArrayList<>();
    /**
     * Years for mode 3, kept apart because that mode defaults to the year of one month ago.
     */
    private final List<Integer> rangeYears = new ArrayList<>();
    /**
     * Month numbers here are 1-based, unlike currentMonth.
     */
    private final List<Integer> monthList = new ArrayList<>();
    private final List<Integer> weekList = new ArrayList<>();
    /**
     * Days offered for the selected month; in mode 1 it is rebuilt and replaced whenever the year
     * or month wheel changes.
     */
    private List<Integer> dayList = new ArrayList<>();
    private NumberWheelAdapter dayAdapter;
    private int textColor;
    private int mode;
    private boolean useStartYear = false;

    /**
     * Runs the same steps as mode 1 of the other constructor, with the fixed year list, but starts
     * from PopupWindow's no-argument constructor.
     */
    public DatePopupWindow(Context context) {
        this.mode = 1;
        initDefaultDate();
        loadStartYears();
        loadCurrentMonths();
        dayList = buildDays();
        setupView(context, 1);
    }

    /**
     * Days 1 up to yesterday's day of month, e.g. yesterday the 9th gives 1..9, so later days
     * can't be picked at first.
     */
    private List<Integer> buildDays() {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= currentDay; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * @param useStartYear true: 2018年开始 false: 2017年至2021年
     * @param mode         1: 年月日 2: 年周 3: 年月
     */
    public DatePopupWindow(Context context, boolean useStartYear, int mode) {
        super(context);
        this.useStartYear = useStartYear;
        this.mode = mode;
        // Order matters: the loaders read the current* fields, and setupView reads the filled
        // lists to position the wheels.
        initDefaultDate();
        loadStartYears();
        switch (mode) {
            case 1:
                loadCurrentMonths();
                dayList = buildDays();
                break;
            case 2:
                // Week mode works from the date one week back with Monday as the first day; its
                // year replaces startYears, so early in January the wheel ends at the previous
                // year.
                Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                loadYearsFrom(calendar);
                loadWeeks(calendar.get(Calendar.YEAR));
                break;
            case 3:
                loadRangeYears();
                // Month mode defaults to last month, so both its year list and its months come
                // from the date one month back.
                Calendar lastMonthCalendar = Calendar.getInstance();
                lastMonthCalendar.add(Calendar.MONTH, -1);
                loadMonths(lastMonthCalendar.get(Calendar.YEAR));
                break;
        }
        setupView(context, mode);
    }

    private void loadCurrentMonths() {
        monthList.clear();
        // The year 2018 offers only December, the same rule loadMonths applies.
        if (currentYear == 2018) {
            monthList.add(12);
            return;
        }
        // currentMonth is zero-based, so adding one ends the list at yesterday's month: yesterday
        // in March gives currentMonth 2 and months 1, 2, 3.
        for (int i = 1; i <= currentMonth + 1; i++) {
            monthList.add(i);
        }
    }

    private void loadRangeYears() {
        rangeYears.clear();
        // With useStartYear the range runs from 2018 to the year of one month ago, e.g. 2020 gives
        // 2018, 2019, 2020; a year before 2018 still yields just 2018.
        if (useStartYear) {
            rangeYears.add(2018);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);
            int year = calendar.get(Calendar.YEAR);
            int diff = year - 2018;
            if (diff > 0) {
                for (int i = 1; i <= diff; i++) {
                    rangeYears.add(2018 + i);
                }
            }
            return;
        }
        rangeYears.add(2017);
        rangeYears.add(2018);
        rangeYears.add(2019);
        rangeYears.add(2020);
        rangeYears.add(2021);
    }

    private void loadStartYears() {
        startYears.clear();
        // Same rule as loadRangeYears, but ending at yesterday's year.
        if (useStartYear) {
            startYears.add(2018);
            int diff = currentYear - 2018;
            if (diff > 0) {
                for (int i = 1; i <= diff; i++) {
                    startYears.add(2018 + i);
                }
            }
            return;
        }
        startYears.add(2017);
        startYears.add(2018);
        startYears.add(2019);
        startYears.add(2020);
        startYears.add(2021);
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    private void setupView(Context context, final int mode) {
        textColor = AppPreferences.getSkinColorValue();
        View contentView = View.inflate(context, R.layout.dialog_date_wd, null);
        contentView.findViewById(R.id.timepicker).setVisibility(View.VISIBLE);
        TextView yearLabel = contentView.findViewById(R.id.year);
        TextView monthLabel = contentView.findViewById(R.id.month);
        TextView dayLabel = contentView.findViewById(R.id.day);
        yearWheel = contentView.findViewById(R.id.year_numerical);
        monthWheel = contentView.findViewById(R.id.month_numerical);
        dayWheel = contentView.findViewById(R.id.day_numerical);
        yearLabel.setText("年");
        // The middle wheel holds weeks in mode 2 and months otherwise; the day wheel and its label
        // are hidden outside mode 1.
        String unitText = mode == 2 ? "周" : "月";
        monthLabel.setText(unitText);
        if (mode == 1) {
            dayLabel.setText("日");
            dayLabel.setTextColor(textColor);
            dayLabel.setVisibility(View.VISIBLE);
            dayWheel.setVisibility(View.VISIBLE);
        } else {
            dayLabel.setVisibility(View.GONE);
            dayWheel.setVisibility(View.GONE);
        }
        yearLabel.setTextColor(textColor);
        monthLabel.setTextColor(textColor);
        contentView.findViewById(R.id.timepickerll).setBackgroundColor(Color.parseColor("#00000000"));
        maskView = contentView.findViewById(R.id.view2);
        confirmView = contentView.findViewById(R.id.button2);
        cancelView = contentView.findViewById(R.id.button1);
        cancelView.setTextColor(textColor);
        confirmView.setTextColor(textColor);
        setContentView(contentView);
        // Match-parent size with a translucent dark background makes the popup cover the whole
        // screen behind the picker.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // All three views share onClick, which tells them apart by identity.
        maskView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        if (mode != 3) {
            // The index is the year's offset from the first list entry, e.g. list 2018..2020 with
            // yesterday in 2020 gives index 2; this relies on the list being contiguous.
            NumberWheelAdapter yearAdapter = new NumberWheelAdapter(context, startYears, currentYear - startYears.get(0), 14, 12);
            yearWheel.setVisibleItems(5);
            yearWheel.setViewAdapter(yearAdapter);
            yearWheel.setCurrentItem(currentYear - startYears.get(0));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);
            // Mode 3 places the wheel on the year of one month ago within rangeYears, using the
            // same offset rule.
            NumberWheelAdapter yearAdapter = new NumberWheelAdapter(context, rangeYears, calendar.get(Calendar.YEAR) - rangeYears.get(0), 14, 12);
            yearWheel.setVisibleItems(5);
            yearWheel.setViewAdapter(yearAdapter);
            yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - rangeYears.get(0));
        }
        if (mode == 2) {
            // weekList holds 1..n, so week w sits at index w - 1.
            NumberWheelAdapter weekAdapter = new NumberWheelAdapter(context, weekList, currentWeek - 1, 14, 12);
            monthWheel.setVisibleItems(5);
            monthWheel.setViewAdapter(weekAdapter);
            monthWheel.setCurrentItem(currentWeek - 1);
        } else {
            // When monthList runs from 1, the zero-based currentMonth is already the index of
            // yesterday's month (March gives index 2).
            int monthIndex = currentMonth;
            if (mode == 3) {
                Calendar lastMonth = Calendar.getInstance();
                lastMonth.add(Calendar.MONTH, -1);
                // Mode 3 looks the month up by value because its list can start at 12 rather than
                // 1.
                monthIndex = monthList.indexOf(lastMonth.get(Calendar.MONTH) + 1);
            }
            NumberWheelAdapter monthAdapter = new NumberWheelAdapter(context, monthList, monthIndex, 14, 12);
            monthWheel.setVisibleItems(5);
            monthWheel.setViewAdapter(monthAdapter);
            monthWheel.setCurrentItem(monthIndex);
        }
        if (mode == 1) {
            // dayList is 1..currentDay here, so this selects its last entry, yesterday.
            dayAdapter = new NumberWheelAdapter(context, dayList, currentDay - 1, 14, 12);
            dayWheel.setVisibleItems(5);
            dayWheel.setViewAdapter(dayAdapter);
            dayWheel.setCurrentItem(currentDay - 1);
        }
        // Changing the year refills the middle wheel for that year and resets it to its first
        // entry; in mode 1 the day wheel follows.
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mode == 2) {
                    loadWeeks(startYears.get(newValue));
                    NumberWheelAdapter weekAdapter = new NumberWheelAdapter(context, weekList, 0, 14, 12);
                    monthWheel.setVisibleItems(5);
                    monthWheel.setViewAdapter(weekAdapter);
                    monthWheel.setCurrentItem(0);
                    return;
                }
                loadMonths(startYears.get(newValue));
                NumberWheelAdapter monthAdapter = new NumberWheelAdapter(context, monthList, 0, 14, 12);
                monthWheel.setVisibleItems(5);
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(0);
                if (mode == 1) {
                    // Reads the month back from the wheel just reset, so the days belong to the
                    // first month offered for the new year.
                    dayList = buildDaysOfMonth(startYears.get(yearWheel.getCurrentItem()), monthList.get(monthWheel.getCurrentItem()));
                    dayAdapter = new NumberWheelAdapter(context, dayList, 0, 14, 12);
                    dayWheel.setVisibleItems(5);
                    dayWheel.setViewAdapter(dayAdapter);
                    dayWheel.setCurrentItem(0);
                    highlightSelected("0", dayAdapter);
                }
            }
        });
        // Only mode 1 reacts to the middle wheel, rebuilding the day list for the new month; week
        // and month modes have no dependent list.
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mode == 1) {
                    dayList = buildDaysOfMonth(startYears.get(yearWheel.getCurrentItem()), monthList.get(monthWheel.getCurrentItem()));
                    dayAdapter = new NumberWheelAdapter(context, dayList, 0, 14, 12);
                    dayWheel.setVisibleItems(5);
                    dayWheel.setViewAdapter(dayAdapter);
                    dayWheel.setCurrentItem(0);
                    highlightSelected("0", dayAdapter);
                }
            }
        });
    }

    /**
     * Replaces startYears with 2018 through the given date's year.
     */
    private void loadYearsFrom(Calendar calendar) {
        startYears.clear();
        startYears.add(2018);
        int year = calendar.get(Calendar.YEAR);
        int diff = year - 2018;
        if (diff > 0) {
            for (int i = 1; i <= diff; i++) {
                startYears.add(2018 + i);
            }
        }
    }

    /**
     * 2018 offers only weeks 51 and 52, yesterday's year stops at currentWeek, and any other year
     * offers weeks 1 to 52.
     */
    private void loadWeeks(int year) {
        weekList.clear();
        if (year == 2018) {
            weekList.add(51);
            weekList.add(52);
            return;
        }
        if (currentYear == year) {
            for (int i = 1; i <= currentWeek; i++) {
                weekList.add(i);
            }
            return;
        }
        for (int i = 1; i <= 52; i++) {
            weekList.add(i);
        }
    }

    /**
     * 2018 gives only December, yesterday's year ends at yesterday's month via loadCurrentMonths
     * (which clears the list again), and other years give all twelve.
     */
    private void loadMonths(int year) {
        monthList.clear();
        if (year == 2018) {
            monthList.add(12);
            return;
        }
        if (currentYear == year) {
            loadCurrentMonths();
            return;
        }
        for (int i = 1; i < 13; i++) {
            monthList.add(i);
        }
    }

    /**
     * Goes over the views returned by getItemViews, casting each to TextView, and sets items whose
     * text equals value to 14 sp and all others to 12 sp, the same sizes passed to each adapter as
     * selected and normal size.
     */
    private void highlightSelected(String value, NumberWheelAdapter adapter) {
        ArrayList<View> views = adapter.getItemViews();
        int count = views.size();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) views.get(i);
            if (value.equals(textView.getText().toString())) {
                textView.setTextSize(14.0f);
            } else {
                textView.setTextSize(12.0f);
            }
        }
    }

    private void initDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        // Subtracting a day makes yesterday the default; Calendar rolls month and year, so on 1
        // March the default is the last day of February.
        calendar.add(Calendar.DATE, -1);
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        // Kept one below the week number DateUtils reports for yesterday, so loadWeeks for the
        // current year stops at the week before it.
        currentWeek = DateUtils.getWeekOfYear(calendar.getTime()) - 1;
    }

    /**
     * month is 1-based. The list starts as startDay..maxDay (1..28 by default) and the switch
     * appends the rest by the local mode, which shadows the field: 0 adds the full month, 1 stops
     * at yesterday when that is before the 28th, and 2 continues past 28 up to yesterday.
     */
    private List<Integer> buildDaysOfMonth(int year, int month) {
        List<Integer> days = new ArrayList<>();
        int startDay = 1;
        int maxDay = 28;
        int mode = 0;
        // Days are limited only with useStartYear; otherwise every month is offered in full.
        if (useStartYear) {
            // December 2018 starts at the 12th, so it yields 12..31.
            if (month == 12 && year == 2018) {
                startDay = 12;
                mode = 0;
            } else if (currentMonth + 1 == month && currentYear == year) {
                if (currentDay < 28) {
                    maxDay = currentDay;
                    mode = 1;
                } else {
                    mode = 2;
                }
            }
        }
        for (int i = startDay; i <= maxDay; i++) {
            days.add(i);
        }
        boolean isLeapYear;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                if (mode == 0) {
                    days.add(29);
                    days.add(30);
                    days.add(31);
                    break;
                } else {
                    if (mode == 2) {
                        // For example, yesterday the 30th gives diff 2, adding 29 and 30.
                        int diff = currentDay - maxDay;
                        for (int i = 1; i <= diff; i++) {
                            days.add(maxDay + i);
                        }
                    }
                    break;
                }
            case 2:
                if (mode == 0) {
                    // A year divisible by 4 but not by 100 gets February 29, e.g. 2020; otherwise
                    // February ends at 28.
                    isLeapYear = (year % 4 == 0 && year % 100 != 0);
                    if (isLeapYear) {
                        days.add(29);
                        break;
                    }
                } else {
                    if (mode == 2) {
                        int diff = currentDay - maxDay;
                        for (int i = 1; i <= diff; i++) {
                            days.add(maxDay + i);
                        }
                    }
                    break;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                if (mode == 0) {
                    days.add(29);
                    days.add(30);
                    break;
                } else {
                    if (mode == 2) {
                        int diff = currentDay - maxDay;
                        for (int i = 1; i <= diff; i++) {
                            days.add(maxDay + i);
                        }
                    }
                    break;
                }
        }
        return days;
    }

    /**
     * Wheel adapter over a list of integers; it keeps the list object it was given, so its count
     * and texts follow later changes to that list.
     */
    private class NumberWheelAdapter extends TextWheelAdapter {
        final List<Integer> items;

        NumberWheelAdapter(Context context, List<Integer> list, int currentItem, int selectedSize, int normalSize) {
            super(context, R.layout.wheel_date_picker3, 0, currentItem, selectedSize, normalSize);
            items = list;
            setItemTextResourceId(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View view, ViewGroup parent) {
            return super.getItem(index, view, parent);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + items.get(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm reads each wheel's current index back from its list; mode 2 sends the week as
        // the second value, and modes 2 and 3 send 0 for the day.
        if (v == confirmView) {
            if (listener != null) {
                switch (mode) {
                    case 1:
                        listener.onDateSelected(startYears.get(yearWheel.getCurrentItem()), monthList.get(monthWheel.getCurrentItem()), dayList.get(dayWheel.getCurrentItem()));
                        break;
                    case 2:
                        listener.onDateSelected(startYears.get(yearWheel.getCurrentItem()), weekList.get(monthWheel.getCurrentItem()), 0);
                        break;
                    case 3:
                        listener.onDateSelected(rangeYears.get(yearWheel.getCurrentItem()), monthList.get(monthWheel.getCurrentItem()), 0);
                        break;
                }
            }
            dismiss();
            return;
        }
        if (v == cancelView) {
            dismiss();
            return;
        }
        // Taps on the mask view fall through without dismissing; any other view that reaches here
        // closes the popup.
        if (v != maskView) {
            dismiss();
        }
    }
}
