package com.galvafen.live.weather.forecast.apps.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats UTC instants (ms) as the wall time of a place whose offset from UTC is given in ms: the
 * offset is added to the instant and the result is formatted in GMT, so the device's own time zone
 * plays no part.
 */
public class DateFormatter {

    private static final String SYSTEM_DATE_FORMAT = "SYSTEM_DATE_FORMAT";

    public static String formatTime(long timeMs, int offsetMs, String pattern) {
        return format(new SimpleDateFormat(pattern, Locale.getDefault()), timeMs, offsetMs);
    }

    public static String formatCurrentTime(int offsetMs, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMs, pattern);
    }

    /**
     * An empty pattern or "SYSTEM_DATE_FORMAT" gives the medium date of the current locale.
     */
    public static String formatDate(long timeMs, int offsetMs, String pattern) {
        if (TextUtils.isEmpty(pattern) || pattern.equalsIgnoreCase(SYSTEM_DATE_FORMAT)) {
            return format(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()), timeMs, offsetMs);
        }
        return formatTime(timeMs, offsetMs, pattern);
    }

    /**
     * The date in the pattern chosen in the unit settings.
     */
    public static String formatLocalizedDate(Context context, long timeMs, int offsetMs) {
        return formatDate(timeMs, offsetMs, WeatherUtils.getDateFormatPattern(context));
    }

    public static String formatCurrentDate(Context context, int offsetMs) {
        return formatLocalizedDate(context, System.currentTimeMillis(), offsetMs);
    }

    /**
     * The offset of the zone at that instant, daylight time included. A null id is the device's zone.
     */
    public static String formatDate(Context context, long timeMs, String timezoneId) {
        TimeZone timeZone = timezoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneId);
        return formatLocalizedDate(context, timeMs, timeZone.getOffset(timeMs));
    }

    private static String format(DateFormat dateFormat, long timeMs, int offsetMs) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(timeMs + offsetMs);
    }
}
