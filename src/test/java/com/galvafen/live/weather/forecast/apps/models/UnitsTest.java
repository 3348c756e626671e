package com.galvafen.live.weather.forecast.apps.models;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    /** The dialogs store toString() and read it with valueOf; they index getList by values(). */
    @Test
    public void storedUnitNamesRoundTripAndLabelsFollowValuesOrder() {
        Context context = RuntimeEnvironment.getApplication();
        for (WindSpeed unit : WindSpeed.values()) assertEquals(unit, WindSpeed.valueOf(unit.toString()));
        for (Pressure unit : Pressure.values()) assertEquals(unit, Pressure.valueOf(unit.toString()));
        for (Precipitation unit : Precipitation.values()) assertEquals(unit, Precipitation.valueOf(unit.toString()));

        List<String> wind = WindSpeed.getList(context);
        assertEquals(WindSpeed.values().length, wind.size());
        assertEquals("km/h", wind.get(WindSpeed.Kmh.ordinal()));
        assertEquals("inHg", Pressure.getList(context).get(Pressure.inHg.ordinal()));
        assertEquals("in", Precipitation.getList(context).get(Precipitation.in.ordinal()));
    }
}
