/*
 * Reads and writes the user's options for widget appearance and tap behavior, each stored under
 * its own shared-preference key with a default used until that key is written. The location-name
 * and date-time options default to the inverse of AutoStartHelper.isDetailsHiddenByDefault, and
 * their setters compare the old value with the new one so that WeatherUtils.refreshAllWidgets runs
 * only on a real change. The other setters only store the value and trigger no refresh.
 */
package com.galvafen.live.weather.forecast.apps.widgets;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.utils.AutoStartHelper;
import com.utility.SharedPreference;

public class WidgetSettings {
    public static void setTransparentWidgetOpacity(Context context, float widgetOpacity) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", widgetOpacity);
    }

    public static float getTransparentWidgetOpacity(Context context) {
        // Returns 0.05 until a value is written, and the stored float is not range-checked here.
        return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05F);
    }

    public static void setShowSettingOnWidget(Context context, boolean showSettingOnWidget) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", showSettingOnWidget);
    }

    public static boolean isShowSettingOnWidget(Context context) {
        // Defaults to true, unlike the calendar and alarm tap options, which default to false.
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }

    public static void setOpenCalendarWhenClickDate(Context context, boolean openCalendarWhenClickDate) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", openCalendarWhenClickDate);
    }

    public static boolean isOpenCalendarWhenClickDate(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmWhenClickTime(Context context, boolean openAlarmWhenClickTime) {
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", openAlarmWhenClickTime);
    }

    public static boolean isOpenAlarmWhenClickTime(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }

    // Widgets are refreshed only when the stored value actually changes
    public static void setShowCurrentLocationName(Context context, boolean showCurrentLocationName) {
        // The old value must be read before the write, because reading it afterwards would always
        // equal the new value and the refresh would never run. If the key is unset and details are
        // not hidden by default, the old value is true, so setting false refreshes while setting
        // true does not.
        boolean oldValue = isShowCurrentLocationName(context);
        SharedPreference.setBoolean(context, "SHOW_CURRENT_LOCATION_NAME", showCurrentLocationName);
        if (showCurrentLocationName != oldValue) {
            WeatherUtils.refreshAllWidgets(context);
        }
    }

    public static boolean isShowCurrentLocationName(Context context) {
        // The default is recomputed on each call, so until the key is written the result follows
        // whatever isDetailsHiddenByDefault returns at that moment.
        return SharedPreference.getBoolean(context, "SHOW_CURRENT_LOCATION_NAME", !AutoStartHelper.isDetailsHiddenByDefault(context));
    }

    public static void setShowDateTime(Context context, boolean showDateTime) {
        // Same order as the location-name setter: the old value is read first so that setting an
        // unchanged value skips the widget refresh.
        boolean oldValue = isShowDateTime(context);
        SharedPreference.setBoolean(context, "SHOW_DATE_TIME", showDateTime);
        if (showDateTime != oldValue) {
            WeatherUtils.refreshAllWidgets(context);
        }
    }

    public static boolean isShowDateTime(Context context) {
        return SharedPreference.getBoolean(context, "SHOW_DATE_TIME", !AutoStartHelper.isDetailsHiddenByDefault(context));
    }


}
