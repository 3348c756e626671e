package com.galvafen.live.weather.forecast.apps.jobs;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.galvafen.live.weather.forecast.apps.service.WidgetService;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;

import java.util.concurrent.TimeUnit;

public class FrequencyUpdateJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        WidgetService.start(getContext().getApplicationContext(), new Intent());
        WeatherUtils.refreshAllWidgets(getContext().getApplicationContext());
        return Result.SUCCESS;
    }

    public static void scheduleFrequencyUpdate(){
        // This tag must match the case in AppJobCreator, or no job is created for it.
        new JobRequest.Builder("job_frequency_update_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }
}
