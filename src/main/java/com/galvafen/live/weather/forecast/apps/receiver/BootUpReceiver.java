/*
 * Restores the app's background work on any broadcast this receiver gets, whatever its action. It
 * re-registers the weather news screen receiver, shows the ongoing notification again and
 * reschedules its job, and reschedules daily notifications. It also registers a LockScreenReceiver
 * for screen and unlock events and, before Android O, starts the lock screen and location services
 * directly. Each step has its own preference or permission gate. All steps share one try block, so
 * an exception in one skips every step after it.
 */
package com.galvafen.live.weather.forecast.apps.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.jobs.OngoingNotificationJob;
import com.galvafen.live.weather.forecast.apps.news.WeatherNewsHelper;
import com.galvafen.live.weather.forecast.apps.service.LocationService;
import com.galvafen.live.weather.forecast.apps.service.ServiceLockScreen;
import com.galvafen.live.weather.forecast.apps.utils.NotificationScheduler;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class BootUpReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");
        try {
            // News needs both the feature switch and the overlay permission check; without the
            // permission the screen state receiver is not registered at all.
            if (WeatherNewsHelper.isWeatherNewsEnabled(context)
                    && RuntimePermissions.checkOverlayPermission(context)) {
                WeatherNewsHelper.registerScreenStateReceiver(context);
            }

            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                // The ongoing notification is shown again before its job is scheduled again.
                NotificationScheduler.startOngoingNotification(context);
                OngoingNotificationJob.scheduleOngoingNotification();
            }

            if (WeatherUtils.isDailyNotificationEnabled(context)) {
                NotificationScheduler.scheduleNotifications(context);
            }

            boolean lockScreenEnable = PreferenceHelper.isLockScreenEnable(context);
            DebugLog.loge("Lock Screen Enable: " + lockScreenEnable);
            if (lockScreenEnable) {
                // register receiver for the following actions
                registerLockScreenReceiver(context);
                // From Android O on, starting a service from the background is restricted, so on
                // those versions only the receiver is registered here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, ServiceLockScreen.class));
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LocationService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so a new
     * LockScreenReceiver is registered on the application context, which outlives this onReceive
     * call. A failure here is caught and logged inside this method, so the remaining boot steps
     * still run.
     */
    private void registerLockScreenReceiver(Context context) {
        try {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.getApplicationContext().registerReceiver(new LockScreenReceiver(), mIntentFilter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
