/*
 * Starts and stops the app's notifications. The ongoing notification is started through a service
 * and is stopped by cancelling its posted notification, its job and its alarm. The daily
 * notifications are three tagged jobs. Rescheduling cancels the old alarms and jobs first, so
 * repeated calls don't stack duplicates.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.galvafen.live.weather.forecast.apps.jobs.DailyNotificationJob;
import com.galvafen.live.weather.forecast.apps.jobs.OngoingNotificationJob;
import com.galvafen.live.weather.forecast.apps.receiver.AlarmOngoingNotification;
import com.galvafen.live.weather.forecast.apps.service.AlarmService;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;

public class NotificationScheduler {

    public static void startOngoingNotification(Context context) {
        OngoingNotificationService.start(context, new Intent());
    }

    public static void cancelAllNotifications(Context context) {
        // Removes the notification with id 1122; this id must match the one it was posted with.
        NotificationManagerCompat.from(context).cancel(1122);

        OngoingNotificationJob.cancelOngoingNotification();
        cancelOngoingAlarm(context);
    }

    /**
     * The Intent target class and request code 102 must match those the alarm was set with, or
     * AlarmManager finds nothing to cancel. Any failure is printed and swallowed.
     */
    private static void cancelOngoingAlarm(Context context) {
        try {
            AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            Intent intent = new Intent(context, AlarmOngoingNotification.class);
            assert am != null;
            am.cancel(PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the old alarms and schedules the morning, midday and afternoon notification jobs.
     *
     */
    public static void scheduleNotifications(Context context) {
        // Cancelling first means a second call replaces the schedule instead of adding to it.
        cancelScheduledNotifications(context);
        // The tags passed here must stay equal to those cancelled in cancelScheduledNotifications.
        // The second argument, 6, 12 or 18, is handed to DailyNotificationJob as given.
        DailyNotificationJob.scheduleDailyNotification("job_morning_notification", 6);
        DailyNotificationJob.scheduleDailyNotification("job_midday_notification", 12);
        DailyNotificationJob.scheduleDailyNotification("job_afternoon_notification", 18);
    }

    /**
     * Clears the AlarmService alarms under request codes 111, 112 and 113, and then every job
     * under the three daily tags. JobManager.instance() throws if JobManager was never created.
     */
    public static void cancelScheduledNotifications(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        PendingIntent pendingIntent = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        assert am != null;
        am.cancel(pendingIntent);
        am.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        JobManager jobManager = JobManager.instance();
        jobManager.cancelAllForTag("job_morning_notification");
        jobManager.cancelAllForTag("job_midday_notification");
        jobManager.cancelAllForTag("job_afternoon_notification");
    }
}
