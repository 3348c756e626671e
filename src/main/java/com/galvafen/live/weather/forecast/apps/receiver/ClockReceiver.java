/*
 * Refreshes all widgets on background threads in response to clock broadcasts, and restarts the
 * ongoing notification service on the custom REFRESH_ONGOING_NOTIFICATION action.
 */
package com.galvafen.live.weather.forecast.apps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        // This runs for every broadcast, whatever its action, and it runs off the main thread so
        // onReceive returns quickly.
        new Thread(() -> refreshWeather(context)).start();
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // TIME_TICK arrives once a minute; shouldRefreshOnTick decides whether this minute
            // starts the extra refresh thread.
            if (WeatherUtils.shouldRefreshOnTick(context)) {
                new Thread(() -> refreshWeatherOnTick(context)).start();
            }
        } else if (TextUtils.equals(intent.getAction(), "REFRESH_ONGOING_NOTIFICATION")) {
            OngoingNotificationService.start(context, new Intent());
        }
    }

    private static void refreshWeather(Context context) {
        WeatherUtils.refreshAllWidgets(context);
    }

    private static void refreshWeatherOnTick(Context context) {
        WeatherUtils.refreshAllWidgets(context);
    }

}
