package com.galvafen.live.weather.forecast.apps;

import static com.galvafen.live.weather.forecast.apps.AppRun.app;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.WindowManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.Location.Geometry;
import com.galvafen.live.weather.forecast.apps.models.Location.Location;

import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Hands the app its background work as Android does: android-job runs a scheduled tag through its
 * platform job service, the JobScheduler delivers JobIntentService work, the stand-in server
 * answers on the api_base_url port. WorkQueue is the JobScheduler shadow of every test
 * (robolectric.properties): the app's singletons keep the schedulers of earlier tests.
 */
public final class Background {

    private static final TimeZone ZONE = TimeZone.getDefault();

    /** Robolectric's JobScheduler with the work items of JobIntentService.enqueueWork kept. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        private static final List<Intent> WORK = new ArrayList<>();
        private static Application owner;

        /** The work enqueued since this test's application started. */
        static List<Intent> work() {
            if (owner != app()) WORK.clear();
            owner = app();
            return WORK;
        }

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            work().add(new Intent(work.getIntent()).setComponent(job.getService()));
            return super.enqueue(job, work);
        }
    }

    /** Hanoi, detected as the current place. */
    public static Address currentPlace() {
        Address place = new Address();
        place.setFormatted_address("Hanoi, Vietnam");
        place.setGeometry(new Geometry(new Location(21.0285, 105.8542)));
        place.isCurrentAddress = true;
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app());
        PreferenceHelper.saveObjectSPR(place, "KEY_OBJECT_ADDRESS", app());
        return place;
    }

    /** Moves the device's time zone so that the wall clock now reads hour:minute (and some seconds). */
    public static void setWallClock(int hour, int minute) {
        long day = TimeUnit.DAYS.toMillis(1), min = TimeUnit.MINUTES.toMillis(1);
        long offset = Math.floorMod(min * (hour * 60 + minute + 1) - System.currentTimeMillis() % day, day) / min * min;
        setZone(DateTimeZone.forOffsetMillis((int) (offset > day / 2 ? offset - day : offset)));
    }

    public static void resetWallClock() {
        setZone(DateTimeZone.forTimeZone(ZONE));
    }

    private static void setZone(DateTimeZone zone) {
        TimeZone.setDefault(zone.toTimeZone());
        DateTimeZone.setDefault(zone);
    }

    /** Runs the job scheduled under the tag as android-job's PlatformJobService does. */
    public static Job.Result runJob(String tag) {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
        return common.executeJobRequest(common.getPendingRequest(true, false), null);
    }

    /**
     * Runs the work enqueued for the service (false when there is none) on a worker thread, as
     * JobIntentService does, while the main looper turns.
     */
    public static boolean runWork(Class<? extends JobIntentService> type) throws Exception {
        Intent work = null;
        for (Intent intent : WorkQueue.work()) {
            if (intent.getComponent().getClassName().equals(type.getName())) work = intent;
        }
        if (work == null) return false;
        WorkQueue.work().remove(work);
        JobIntentService service = Robolectric.buildService(type).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        Intent intent = work;
        Thread worker = new Thread(() -> {
            try {
                onHandleWork.invoke(service, intent);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        AppRun.await(() -> !worker.isAlive(), 10000);
        return true;
    }

    /** Delivers the broadcast to the receivers registered for its action. */
    public static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views shown over other apps (and the lock screen), in the order added. */
    public static List<View> overlays() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    public static Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    public static void cancelNotifications() {
        notificationManager().cancelAll();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void assertNoWork(Class<?> type) {
        for (Intent intent : WorkQueue.work()) {
            assertFalse(type.getName(), intent.getComponent().getClassName().equals(type.getName()));
        }
    }
}
