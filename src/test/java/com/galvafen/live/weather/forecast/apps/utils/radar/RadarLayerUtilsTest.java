/*
 * Stores the temperature, wind and pressure units and checks the unit names and URL parameters
 * that RadarLayerUtils builds from them for radar layers.
 */
package com.galvafen.live.weather.forecast.apps.utils.radar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Pressure;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadarLayerUtilsTest {

    @Test
    public void layersFollowTheChosenUnits() {
        Context context = RuntimeEnvironment.getApplication();
        // KEY_TEMPERATURE stored as the string true selects Fahrenheit, as the °F parameter below
        // shows.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", context);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
        SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.mbar.toString());

        // %C2%B0 is the UTF-8 percent-encoding of the degree sign.
        assertEquals("&metric=%C2%B0F", RadarLayerUtils.getMetricParam(context, "TEMPERATURE"));
        assertEquals("m/s", RadarLayerUtils.getMetricName(context, "WIND"));
        // A stored mbar unit is named hPa for the pressure layer.
        assertEquals("hPa", RadarLayerUtils.getMetricName(context, "PRESSURE"));
        // A layer with no unit gets an empty parameter.
        assertEquals("", RadarLayerUtils.getMetricParam(context, "CLOUDS"));
    }
}
