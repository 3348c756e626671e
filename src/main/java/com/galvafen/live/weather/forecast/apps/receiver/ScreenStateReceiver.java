/*
 * Reacts to screen-on and user-present broadcasts. A screen-on alone may start the weather news
 * service, and both kinds go through handleScreenOn. handleScreenOn refreshes widgets and, before
 * Android O, restarts the ongoing notification and location services. It keeps the last wake time
 * in a shared preference and acts only when more than a minute has passed since the previous call,
 * so a burst of wake events causes one refresh.
 */
package com.galvafen.live.weather.forecast.apps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.news.GetDataNewsService;
import com.galvafen.live.weather.forecast.apps.news.WeatherNewsHelper;
import com.galvafen.live.weather.forecast.apps.service.LocationService;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.galvafen.live.weather.forecast.apps.utils.DeviceSettings;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        DebugLog.loge("action: " + action);

        // A null action, or any action other than these two, is ignored.
        if (action != null && (action.equals(Intent.ACTION_SCREEN_ON)

                || action.equals(Intent.ACTION_USER_PRESENT))) {

            if (action.equals(Intent.ACTION_SCREEN_ON))
                showWeatherNews(context);

            handleScreenOn(context);
        }
    }

    public void showWeatherNews(Context context) {
        DebugLog.loge("can Show Weather News: " + WeatherNewsHelper.shouldShowWeatherNews(context));
        // News needs both shouldShowWeatherNews and the overlay permission check; a failure to
        // start the news service is printed and swallowed.
        if (WeatherNewsHelper.shouldShowWeatherNews(context)
                && RuntimePermissions.checkOverlayPermission(context)) {
            try{
                GetDataNewsService.start(context, new Intent());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void handleScreenOn(final Context context) {
        // The new time is saved before the comparison, so every call, whether it acts or not,
        // restarts the one-minute window. Example: calls at 0 s, 45 s and 90 s act only at 0 s,
        // since each later gap is 45000 ms, not over 60000. On the first call ever the stored
        // value is 0, so the gap is huge and the refresh runs.
        long lastTimeScreenOn = SharedPreference.getLong(context, "last_time_screen_on", 0L);

        SharedPreference.setLong(context, "last_time_screen_on", System.currentTimeMillis());

        if ((System.currentTimeMillis() - lastTimeScreenOn) > 60000) {
            // more than 1 minutes

            DebugLog.loge("LAST_TIME_SCREEN_ON greater than 1 minute");

            WeatherUtils.refreshAllWidgets(context);

            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                OngoingNotificationService.start(context, new Intent());
            }

            // Location is detected again only with location access, only when shouldDetectLocation
            // agrees, and only before Android O, where a direct background service start is
            // allowed.
            if (DeviceSettings.getInstance().hasLocationAccess(context) && WeatherUtils.shouldDetectLocation(context)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, LocationService.class));
                }
            }
        }
    }
}
