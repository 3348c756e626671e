/*
 * Restarts the ongoing notification service whenever this receiver fires, but only while the
 * KEY_NOTIFICATION_ONGOING preference is on; any exception from the check or the start is logged
 * instead of thrown.
 */
package com.galvafen.live.weather.forecast.apps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                // The service receives an empty intent with no extras.
                OngoingNotificationService.start(context, new Intent());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
