/*
 * Periodic job that refreshes the ongoing notification through OngoingNotificationService while
 * that setting is enabled. Scheduling and cancelling use the same tag, setUpdateCurrent keeps one
 * request under it, and cancelOngoingNotification removes every request with that tag.
 */
package com.galvafen.live.weather.forecast.apps.jobs;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        // The setting is checked on each run, so turning it off without cancelling makes every run
        // return FAILURE without starting the service.
        if (WeatherUtils.isOngoingNotificationEnabled(getContext())) {
            OngoingNotificationService.start(getContext(), new Intent());
            return Result.SUCCESS;
        } else
            return Result.FAILURE;

    }

    public static void scheduleOngoingNotification() {
        // Runs every 15 minutes with a 5-minute flex and needs a connected network.
        new JobRequest.Builder("job_ongoing_notification_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public static void cancelOngoingNotification() {
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }
}
