package com.galvafen.live.weather.forecast.apps.widgets;

import android.content.Context;

public class WidgetsHelper {

    /**
     * The clock and power-save broadcasts reach only receivers registered in code: they keep the
     * widgets' time and power-save state current while the app's process lives.
     */
    public static void registerAppReceiver(Context context) {
        WidgetPreferences.registerClockReceiver(context);
        WidgetPreferences.registerPowerSaveReceiver(context);
    }
}
