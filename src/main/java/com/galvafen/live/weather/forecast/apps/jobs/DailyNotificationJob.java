package com.galvafen.live.weather.forecast.apps.jobs;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.galvafen.live.weather.forecast.apps.service.DailyNotificationService;
import com.utility.DebugLog;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    @Override
    protected DailyJobResult onRunDailyJob(Job.Params params) {
        // The tag picks the notification hour, and an unknown tag falls back to the morning hour,
        // 6.
        String tag = params.getTag();
        int hour;
        switch (tag){
            case "job_morning_notification":
                hour = 6;
                break;
            case "job_midday_notification":
                hour = 12;
                break;
            case "job_afternoon_notification":
                hour = 18;
                break;
            default:
                hour = 6;
                break;
        }

        Intent intent = new Intent();
        intent.putExtra("HOUR_OF_DAY", hour);
        DailyNotificationService.start(getContext(), intent);
        return DailyJobResult.SUCCESS;
    }

    public static void scheduleDailyNotification(String tag, int hour){
        // Random start delay of up to five minutes within a ten minute window
        Random random = new Random();
        int delaySeconds = random.nextInt(5 * 60);
        DebugLog.loge("\nhour: " + hour + "" + "\ndelaySeconds: " + delaySeconds);
        // Example: hour 6 with a 120 s delay gives startMs 21,600,000 + 120,000 = 21,720,000 and
        // endMs 21,600,000 + 600,000 = 22,200,000. delaySeconds * 1000 is at most 299,000, well
        // within int range.
        long startMs = TimeUnit.HOURS.toMillis(hour) + (delaySeconds * 1000);
        long endMs = TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(10);
        DailyJob.schedule(new JobRequest.Builder(tag)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true),
                startMs, endMs);
    }

}
