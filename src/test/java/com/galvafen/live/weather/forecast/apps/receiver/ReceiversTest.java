/*
 * Sends system broadcasts through the Background test helper and checks what the app's receivers
 * do with them. After boot, the notification jobs are scheduled and the ongoing notification can
 * be posted, and screen-off starts the lock screen service. Screen events refresh the home-screen
 * widgets at most once a minute. Each test first stores the place, weather and preference flags
 * that the receivers read.
 */
package com.galvafen.live.weather.forecast.apps.receiver;

import static com.galvafen.live.weather.forecast.apps.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;

import com.evernote.android.job.JobManager;
import com.galvafen.live.weather.forecast.apps.Background;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.galvafen.live.weather.forecast.apps.service.ServiceLockScreen;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.widgets.WeatherWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void rebootReArmsNotificationsJobsAndTheLockScreen() throws Exception {
        // A current place and its weather are stored first, giving the ongoing notification
        // something to show.
        Background.currentPlace();
        ApplicationModules.getInstance().saveWeatherData(app(), "CURRENT_ADDRESS", WeatherUtils.parseWeather(
                "{currently: {temperature: 50, summary: 'Clear', icon: 'clear-night'}}"));
        // The ongoing flag is stored as a boolean and the daily flag as the string "true", each in
        // the form its reader expects.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app());
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", app());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
        // Emptying the job queue makes the counts below exactly what the boot broadcast scheduled.
        JobManager.instance().cancelAll();

        Background.broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Each of the four tags must hold exactly one request after a single boot.
        for (String tag : new String[]{"job_ongoing_notification_tag", "job_morning_notification",
                "job_midday_notification", "job_afternoon_notification"}) {
            assertEquals(tag, 1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        // Running the ongoing notification work must post notification id 1122.
        assertTrue(Background.runWork(OngoingNotificationService.class));
        assertNotNull(Background.notification(1122));

        // The screen is made non-interactive, the state in which screen-off starts the lock
        // screen.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Background.broadcast(Intent.ACTION_SCREEN_OFF);
        // The lock screen request must be the next service started.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // the audio focus asked for on the way is given back to the other apps
        assertNotNull(shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void screenOnRefreshesTheWidgetsAtMostOnceAMinute() {
        // One installed WeatherWidget provider with id 7 bound to it gives a refresh a target.
        AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
        widget.provider = new ComponentName(app(), WeatherWidget.class);
        shadowOf(AppWidgetManager.getInstance(app())).addInstalledProvider(widget);
        shadowOf(AppWidgetManager.getInstance(app())).bindAppWidgetId(7, widget.provider);

        Background.broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(1, widgetUpdates(widget.provider));
        // User-present arrives without the clock moving, still inside the same minute, so the
        // update count stays at 1.
        Background.broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(1, widgetUpdates(widget.provider));
    }

    /**
     * Counts only update broadcasts addressed explicitly to this provider; broadcasts for any
     * other component are ignored.
     */
    private static int widgetUpdates(ComponentName provider) {
        int count = 0;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && provider.equals(intent.getComponent())) count++;
        }
        return count;
    }
}
