package com.galvafen.live.weather.forecast.apps.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetPreferences;

import java.util.concurrent.TimeUnit;

public class FrequencyUpdateJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        WidgetPreferences.updateWidgetData(getContext().getApplicationContext());
        WidgetPreferences.refreshWidgets(getContext().getApplicationContext());
        return Result.SUCCESS;
    }

    public static void scheduleFrequencyUpdate(){
        // This tag must match the case in AppJobCreator, or no job is created for it.
        new JobRequest.Builder("job_frequency_update_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
