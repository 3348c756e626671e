/*
 * Maps job tags to job instances for the job library. The three daily notification tags share
 * DailyNotificationJob, which reads the tag to pick its hour, and unknown tags return null.
 */
package com.galvafen.live.weather.forecast.apps.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "job_morning_notification":
            case "job_afternoon_notification":
            case "job_midday_notification":
                return new DailyNotificationJob();
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
            case "job_frequency_update_tag":
                return new FrequencyUpdateJob();
            default:
                return null;
        }
    }
}
