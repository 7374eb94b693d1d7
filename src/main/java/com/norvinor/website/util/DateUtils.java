/*
 * Parses server date strings by trying a fixed list of patterns, then turns them into relative or
 * trimmed display text. formatRelativeDate picks its wording from the millisecond gap for anything
 * under a day, and from calendar days via daysBetween beyond that. Every call makes its own
 * SimpleDateFormat and Calendar, so no instance is shared between calls.
 */
package com.norvinor.website.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the server's date strings ("yyyy-MM-dd HH:mm:ss" and its near forms) and for
 * the relative times shown in lists ("刚刚", "5分钟前", "3小时前", "昨天", "4天前", then the date).
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Longer patterns come first, so text that has a time is matched by a pattern that keeps the
     * time.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd"
    };

    /**
     * Parses a server date string; null when it is empty or in none of the known forms.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        // Normalising first lets ISO-style text with a T and fractional seconds match;
        // yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss.
        String value = text.trim().replace('T', ' ');
        int dot = value.indexOf('.');
        if (dot > 0) {
            value = value.substring(0, dot);
        }
        if (value.isEmpty()) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINESE);
            format.setLenient(false);
            try {
                Date date = format.parse(value);
                // parse accepts a matching prefix and ignores the rest, so the date is formatted
                // back and its length compared; this rejects trailing text and fields shorter than
                // the pattern writes them.
                if (date != null && format.format(date).length() == value.length()) {
                    return date;
                }
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Relative form of a server date against now. Text that is not a date (for example text
     * already formatted by this method) is returned unchanged; null gives "".
     */
    public static String formatRelativeDate(String dateText) {
        if (dateText == null) {
            return "";
        }
        Date date = parseDate(dateText);
        if (date == null) {
            return dateText;
        }
        return formatRelativeDate(date, System.currentTimeMillis());
    }

    static String formatRelativeDate(Date date, long now) {
        long diff = now - date.getTime();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        if (diff < 0) {
            // A date still to come (an opening time, say) is shown as it is.
            if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                return formatTime(date.getTime(), "MM-dd HH:mm");
            }
            return formatTime(date.getTime(), "yyyy-MM-dd HH:mm");
        }
        // Within a day, the gap is cut down to whole units: 150 seconds gives 2 minutes, and 5.9
        // hours gives 5 hours.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        // From a day on, calendar days are counted: 30 hours back across one midnight is still
        // yesterday, and 29 days is the last gap shown as a count.
        int days = daysBetween(date, new Date(now));
        if (days <= 1) {
            return "昨天";
        }
        if (days < 30) {
            return days + "天前";
        }
        // After 30 days the date itself is shown, without the year when it falls in the current
        // year.
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return formatTime(date.getTime(), "MM-dd");
        }
        return formatTime(date.getTime(), "yyyy-MM-dd");
    }

    /**
     * Whole calendar days from start to end (midnight to midnight); 0 when either is null.
     */
    public static int daysBetween(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        Calendar from = Calendar.getInstance();
        from.setTime(start);
        Calendar to = Calendar.getInstance();
        to.setTime(end);
        long fromDay = startOfDay(from);
        long toDay = startOfDay(to);
        // Rounding rather than truncating makes a 23- or 25-hour day around a daylight-saving
        // change count as one; an end before the start gives a negative count.
        return (int) Math.round((toDay - fromDay) / (double) DAY);
    }

    private static long startOfDay(Calendar calendar) {
        // Works on a clone, so the caller's Calendar keeps its time.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static String formatTime(long millis, String pattern) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINESE).format(new Date(millis));
    }

    /**
     * A server date as "yyyy-MM-dd HH:mm"; text that is not a date is returned unchanged and
     * null gives "".
     */
    public static String formatTime(String dateText) {
        if (dateText == null) {
            return "";
        }
        Date date = parseDate(dateText);
        if (date == null) {
            return dateText;
        }
        return formatTime(date.getTime(), "yyyy-MM-dd HH:mm");
    }

    /**
     * A server date in one form "yyyy-MM-dd HH:mm" (dashes, no 'T', no seconds); text that is not
     * a date is returned unchanged and null gives "".
     */
    public static String normalizeDate(String dateText) {
        return formatTime(dateText);
    }

    /**
     * Cuts a "yyyy-MM-dd HH:mm[:ss]" string down: without the year ("MM-dd ..."), without the
     * time ("yyyy-MM-dd"), the seconds always dropped. Null gives "".
     */
    public static String trimDateString(String dateText, boolean removeYear, boolean removeTime) {
        if (dateText == null) {
            return "";
        }
        String value = dateText.trim().replace('T', ' ');
        String datePart = value;
        String timePart = "";
        int space = value.indexOf(' ');
        if (space > 0) {
            datePart = value.substring(0, space);
            timePart = value.substring(space + 1).trim();
        }
        if (removeYear) {
            // Only a three-part date loses its year: yyyy-MM-dd becomes MM-dd, while MM-dd is kept
            // as it is.
            String[] parts = datePart.split("[-/]");
            if (parts.length == 3) {
                datePart = datePart.substring(parts[0].length() + 1);
            }
        }
        if (removeTime || timePart.isEmpty()) {
            return datePart;
        }
        String[] timeParts = timePart.split(":");
        // A time with seconds is cut to hours and minutes; HH:mm is kept as it is.
        if (timeParts.length >= 3) {
            timePart = timeParts[0] + ":" + timeParts[1];
        }
        return datePart + " " + timePart;
    }

    /**
     * Week of the year, weeks starting on Monday.
     */
    public static int getWeekOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Only the first day of the week changes; how many days the first week needs still comes
        // from the default locale.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}
