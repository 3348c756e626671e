package com.galvafen.live.weather.forecast.apps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;

/**
 * Registered by WidgetPreferences: when power-save mode turns on or off, the widgets are redrawn so
 * that their power-save warning shows or goes.
 */
public class PowerSaveModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
            WeatherUtils.refreshAllWidgets(context);
        }
    }
}
