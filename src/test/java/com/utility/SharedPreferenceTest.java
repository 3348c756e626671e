package com.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceTest {

    @Test
    public void absentKeysGiveTheCallersDefaultAndStoredValuesReadBackByType() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreference.setPreferenceMode(context, SharedPreference.PreferenceMode.MODE_DEFAULT);

        // The counters and flags of the app start from the defaults their callers pass.
        assertEquals(Integer.valueOf(0), SharedPreference.getInt(context, "GET_PRO_APP_VERSION", Integer.valueOf(0)));
        assertEquals(0.05F, SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05F), 0F);
        assertEquals("Kmh", SharedPreference.getString(context, "WIND_SPEED_UNIT", "Kmh"));

        SharedPreference.setInt(context, "GET_PRO_APP_VERSION", 5);
        SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", false);
        SharedPreference.setLong(context, "last_time_screen_on", 1234567890123L);
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.4F);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");

        assertEquals(Integer.valueOf(5), SharedPreference.getInt(context, "GET_PRO_APP_VERSION", 1));
        assertFalse(SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true));
        assertEquals(1234567890123L, SharedPreference.getLong(context, "last_time_screen_on", 0L));
        assertEquals(0.4F, SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05F), 0F);
        assertEquals("Ms", SharedPreference.getString(context, "WIND_SPEED_UNIT", "Kmh"));
    }
}
