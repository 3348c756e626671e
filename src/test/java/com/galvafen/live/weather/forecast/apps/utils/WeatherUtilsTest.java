/*
 * Checks WeatherUtils on the values found in a weather reply. This covers unit conversions and
 * pressure text for each stored unit, the icon and background for each reply icon id, and texts
 * for precipitation, wind direction, moon phase, UV and day name. It also covers the stored flags
 * it reads and the widget update broadcast it sends.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Pressure;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void convertsTheReplyUnitsToEachChosenUnit() {
        // 32°F is 0°C, and −40 is the same in both scales.
        assertEquals(0, WeatherUtils.fahrenheitToCelsius(32), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);
        // 10 mph is about 16.09 km/h, 4.47 m/s, 8.69 knots and 14.67 ft/s.
        assertEquals(16.09, WeatherUtils.mphToKmh(10), 0.01);
        assertEquals(4.47, WeatherUtils.mphToMs(10), 0.01);
        assertEquals(8.69, WeatherUtils.mphToKnot(10), 0.01);
        assertEquals(14.67, WeatherUtils.mphToFts(10), 0.01);
        assertEquals(25.4, WeatherUtils.inchToMillimeter(1), 1e-9);

        // With no unit stored, the text is in mbar and rounded, so 1013.25 becomes 1013.
        assertEquals("1013 mbar", WeatherUtils.getPressureText(context, 1013.25));
        // Indexed by Pressure ordinal, so this array must follow the enum's declared order.
        String[] expected = {"760 mmHg", "30 inHg", "1013 hPa", "1013 mbar"};
        for (Pressure unit : Pressure.values()) {
            SharedPreference.setString(context, "PRESSURE_UNIT", unit.toString());
            // 1013.25 hPa is 760 mmHg and about 29.92 inHg, which shows as 30.
            assertEquals(expected[unit.ordinal()], WeatherUtils.getPressureText(context, 1013.25));
        }
    }

    @Test
    public void eachReplyIconIdHasItsOwnIconAndBackground() {
        // ids, icons and backgrounds are parallel arrays: index i of each belongs together.
        String[] ids = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy",
                "partly-cloudy-day", "partly-cloudy-night"};
        int[] icons = {R.drawable.ic_clear_day, R.drawable.ic_clear_night, R.drawable.ic_rain, R.drawable.ic_snow,
                R.drawable.ic_sleet, R.drawable.ic_wind, R.drawable.ic_fog, R.drawable.ic_cloudy,
                R.drawable.ic_partly_cloudy_day, R.drawable.ic_partly_cloudy_night};
        int[] backgrounds = {R.drawable.clear_day_widget_bg, R.drawable.clear_night_widget_bg, R.drawable.rain_widget_bg,
                R.drawable.snow_widget_bg, R.drawable.sleet_widget_bg, R.drawable.wind_widget_bg, R.drawable.fog_widget_bg,
                R.drawable.cloudy_widget_bg, R.drawable.partly_cloudy_day_widget_bg, R.drawable.partly_cloudy_night_widget_bg};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], icons[i], WeatherUtils.getWeatherIcon(ids[i]));
            // With the summary Clear, the three-argument form gives the same icon as the
            // one-argument form.
            assertEquals(ids[i], icons[i], WeatherUtils.getWeatherIcon("Clear", ids[i], true));
            assertEquals(ids[i], backgrounds[i], WeatherUtils.getBackgroundImage(ids[i]));
        }
        // An id outside the list, such as hail, gets ic_cloudy_max.
        assertEquals(R.drawable.ic_cloudy_max, WeatherUtils.getWeatherIcon("hail"));
        // For this summary the flag decides the icon: true gives the humidity drawable, false the
        // cloudy icon of the id.
        assertEquals(R.drawable.humidity, WeatherUtils.getWeatherIcon("Humid and Overcast", "cloudy", true));
        assertEquals(R.drawable.ic_cloudy, WeatherUtils.getWeatherIcon("Humid and Overcast", "cloudy", false));
    }

    @Test
    public void textsFollowTheReplyValues() {
        assertEquals("Snow", WeatherUtils.getPrecipTypeText(context, "snow"));
        // A null precipitation type reads as rain.
        assertEquals("Rain", WeatherUtils.getPrecipTypeText(context, null));
        assertEquals("N", WeatherUtils.getWindDirection(355, context));
        assertEquals("E", WeatherUtils.getWindDirection(90, context));
        // Consistent with sixteen points of 22.5° each: SSW spans 191.25° to 213.75°, and 355°
        // falls in N.
        assertEquals("SSW", WeatherUtils.getWindDirection(200, context));
        // 0.98 is near the end of the cycle, which wraps round to new moon.
        assertEquals("New moon", WeatherUtils.getMoonPhaseName(0.98, context));
        assertEquals("First quarter", WeatherUtils.getMoonPhaseName(0.25, context));
        assertEquals("Full moon", WeatherUtils.getMoonPhaseName(0.5, context));
        assertEquals("Last quarter", WeatherUtils.getMoonPhaseName(0.75, context));
        assertEquals(R.drawable.ic_moon_full, WeatherUtils.getMoonPhaseIcon(0.5));
        assertEquals("Moderate", WeatherUtils.getUvIndexDescription(context, 5.9));
        // 5.9 is Moderate and 6 is High, so 6 is the lowest High value.
        assertEquals("High", WeatherUtils.getUvIndexDescription(context, 6));
        // 1700424000 s is 20:00 UTC on a Sunday. In Tokyo, nine hours ahead, it is 05:00 on
        // Monday.
        assertEquals("Sunday", WeatherUtils.getDayName(1700424000L, "UTC", context)); // 20:00 UTC
        assertEquals("Monday", WeatherUtils.getDayName(1700424000L, "Asia/Tokyo", context));
    }

    @Test
    public void flagsAreReadAsTheirWritersStoreThem() {
        // With nothing stored, the 24-hour pattern is used.
        assertEquals("HH:mm", WeatherUtils.getTimePattern(context));
        // The 12-hour flag is stored and read as a string.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertEquals("hh:mm a", WeatherUtils.getTimePattern(context));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", context);
        assertEquals("HH:mm", WeatherUtils.getTimePattern(context));

        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
        assertTrue(WeatherUtils.isDailyNotificationEnabled(context));
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        WeatherUtils.setOngoingNotificationEnabled(context, false); // as MainActivity.onStop does
        // The result is still true after the call with false, so the value read is the boolean
        // stored just above.
        assertTrue(WeatherUtils.isOngoingNotificationEnabled(context));
    }

    @Test
    public void widgetRedrawReachesEveryProviderOfThisApp() {
        // The class need not exist; this component uses this app's package, unlike the foreign
        // one.
        ComponentName ours = new ComponentName(context, "com.galvafen.live.weather.forecast.apps.widgets.SomeWidget");
        ComponentName foreign = new ComponentName("other.app", "other.app.Widget");
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : new ComponentName[]{ours, foreign}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = provider;
            // Binds id 7 to this app's provider and id 8 to the other app's.
            shadowOf(manager).addBoundWidget(provider == ours ? 7 : 8, info);
        }

        WeatherUtils.refreshAllWidgets(context);

        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // Exactly one broadcast is sent, so nothing reaches the other app's provider.
        assertEquals(1, sent.size());
        assertEquals(ours, sent.get(0).getComponent());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(0).getAction());
        // The extra lists only the id bound to this app's provider.
        assertArrayEquals(new int[]{7}, sent.get(0).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
