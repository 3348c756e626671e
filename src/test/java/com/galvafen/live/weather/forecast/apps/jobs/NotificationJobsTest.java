/*
 * Runs the notification jobs and the services they start against the app's server and a fixed wall
 * clock, then reads the posted notifications back. Each test schedules a job, runs it with
 * Background.runJob, runs the work it queued with Background.runWork, and inspects the
 * notification by its id. setUp starts the server and sets the current place before every test,
 * and tearDown restores the wall clock so a fixed hour does not leak into the next test. Cached
 * readings are in Fahrenheit, so expected Celsius text is converted with
 * WeatherUtils.fahrenheitToCelsius until KEY_TEMPERATURE is set to "true".
 */
package com.galvafen.live.weather.forecast.apps.jobs;

import static com.galvafen.live.weather.forecast.apps.AppRun.app;
import static com.galvafen.live.weather.forecast.apps.Background.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.Background;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.weather.Currently;
import com.galvafen.live.weather.forecast.apps.service.DailyNotificationService;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.galvafen.live.weather.forecast.apps.utils.NotificationScheduler;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        Background.currentPlace();
    }

    @After
    public void tearDown() {
        Background.resetWallClock();
    }

    @Test
    public void dailyNotificationAtItsHourPostsTemperatureAndSummaryOfTheCurrentPlace() throws Exception {
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", app());
        // 6:05 falls inside the morning job's window checked in the third test, so this run posts
        // instead of skipping.
        Background.setWallClock(6, 5);
        NotificationScheduler.scheduleNotifications(app());

        assertEquals(Job.Result.SUCCESS, Background.runJob("job_morning_notification"));
        // The job only queues work; the notification is posted by DailyNotificationService, so
        // that work must run too.
        assertTrue(Background.runWork(DailyNotificationService.class));

        // Posting waits on a weather reply from the server, hence the poll for up to ten seconds
        // rather than a direct check.
        assertTrue(AppRun.await(() -> notification(1100) != null, 10000));
        Notification posted = notification(1100);
        Currently now = ApplicationModules.getInstance().getWeatherData(app(), "CURRENT_ADDRESS").getCurrently();
        assertEquals("Hanoi, Vietnam", posted.extras.getString(Notification.EXTRA_TITLE));
        // Example: a cached 50 °F converts to 10 °C, so the text would read "10°C (" followed by
        // the localized summary and ")".
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(now.getTemperature())) + "°C ("
                + WeatherUtils.getLocalizedSummary(now.getSummary(), app()) + ")", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void ongoingNotificationShowsPlaceTimeTemperatureAndIconAndItsRefreshButtonRedrawsIt() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app());
        Background.setWallClock(10, 30);
        OngoingNotificationJob.scheduleOngoingNotification();

        assertEquals(Job.Result.SUCCESS, Background.runJob("job_ongoing_notification_tag"));
        assertTrue(Background.runWork(OngoingNotificationService.class));

        View shown = notification(1122).contentView.apply(app(), new FrameLayout(app()));
        Currently now = ApplicationModules.getInstance().getWeatherData(app(), "CURRENT_ADDRESS").getCurrently();
        String summary = " (" + WeatherUtils.getLocalizedSummary(now.getSummary(), app()) + ")";
        assertEquals("Hanoi, Vietnam", AppRun.text(shown, R.id.tv_address_name));
        // The time field shows the wall clock set above.
        assertEquals("10:30", AppRun.text(shown, R.id.tv_time_system));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(now.getTemperature())) + "°C" + summary, AppRun.text(shown, R.id.tv_temperature));
        assertEquals(WeatherUtils.getWeatherIcon(now.getSummary(), now.getIcon(), false),
                shadowOf(((ImageView) shown.findViewById(R.id.iv_large_weather)).getDrawable()).getCreatedFromResId());

        // Switching to Fahrenheit before the refresh click shows that the redraw reads the
        // settings again; the expected text is the raw reading rounded, with °F.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app());
        shown.findViewById(R.id.iv_refresh_notification).performClick();
        // The refresh click only posts work, so idling the looper and running the service are both
        // needed before the notification is rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Background.runWork(OngoingNotificationService.class));
        shown = notification(1122).contentView.apply(app(), new FrameLayout(app()));
        assertEquals(Math.round(now.getTemperature()) + "°F" + summary, AppRun.text(shown, R.id.tv_temperature));
    }

    @Test
    public void dailyNotificationRunsOnlyInTheFirstQuarterOfItsHourOncePerHour() throws Exception {
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", app());
        NotificationScheduler.scheduleNotifications(app());
        String[] tags = {"job_morning_notification", "job_midday_notification", "job_afternoon_notification"};
        for (int i = 0; i < 3; i++) {
            JobRequest request = JobManager.instance().getAllJobRequestsForTag(tags[i]).iterator().next();
            // Index i gives the job hours 6, 12 and 18 (6 + 6 * i). The start must land within
            // five minutes after the hour and the end exactly ten minutes after it; for example,
            // the midday job starts between 12:00 and 12:05 and ends at 12:10.
            long hour = TimeUnit.HOURS.toMillis(6 + 6 * i), start = request.getExtras().getLong("EXTRA_START_MS", -1);
            assertTrue(tags[i], start >= hour && start < hour + TimeUnit.MINUTES.toMillis(5));
            assertEquals(hour + TimeUnit.MINUTES.toMillis(10), request.getExtras().getLong("EXTRA_END_MS", -1));
        }

        // from the cache, so that a run posts at once
        ApplicationModules.getInstance().saveWeatherData(app(), "CURRENT_ADDRESS", WeatherUtils.parseWeather(
                "{currently: {temperature: 50, summary: 'Clear', icon: 'clear-day'}}"));
        // At 6:16 the morning job posts nothing.
        assertFalse(posts(6, 16, tags[0]));
        // The midday job run at 6:05 posts nothing: each job posts only in its own hour.
        assertFalse(posts(6, 5, tags[1]));
        assertTrue(posts(12, 15, tags[1]));
        // Nothing posts at 12:14, because the midday notification already went out at 12:15 in
        // this hour.
        assertFalse(posts(12, 14, tags[1]));
        // 18:00, the first minute of the afternoon hour, posts.
        assertTrue(posts(18, 0, tags[2]));
    }

    private static boolean posts(int hour, int minute, String tag) throws Exception {
        Background.setWallClock(hour, minute);
        Background.runJob(tag);
        assertTrue(Background.runWork(DailyNotificationService.class));
        // Notifications are cancelled after each check, so the next call's result reflects only
        // its own run.
        boolean posted = notification(1100) != null;
        Background.cancelNotifications();
        return posted;
    }

    @Test
    public void ongoingIconIsNamedByTheTemperatureInEachUnitAndAReadingBeyondTheIconsKeepsTheLastOne() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app());
        // °F readings: 21, 0, -3, -60 and 60 °C
        double[] fahrenheit = {69.8, 32, 26.6, -76, 140};
        // Expected values are drawable entry names, so renaming a drawable breaks this test even
        // when the picture is unchanged.
        String[] celsiusIcons = {"t21", "t0", "t63", "t120", "t60"};
        for (int i = 0; i < fahrenheit.length; i++) assertEquals(celsiusIcons[i], ongoingIcon(fahrenheit[i]));
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app());
        double[] readings = {72, -5, -130, 140};
        String[] icons = {"f72", "f145", "f270", "f140"};
        for (int i = 0; i < readings.length; i++) assertEquals(icons[i], ongoingIcon(readings[i]));

        // 400 °F lies beyond the icons, so the icon from the previous reading, f140, stays; it
        // stays as well after switching back to Celsius on the next lines.
        assertEquals("f140", ongoingIcon(400));
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", app());
        assertEquals("f140", ongoingIcon(400));
    }

    private static String ongoingIcon(double fahrenheit) throws Exception {
        ApplicationModules.getInstance().saveWeatherData(app(), "CURRENT_ADDRESS", WeatherUtils.parseWeather(
                "{currently: {temperature: " + fahrenheit + ", summary: 'Clear', icon: 'clear-day'}}"));
        // Started with an empty Intent so the service redraws from the weather just saved; the run
        // below must happen before notification 1122 is read.
        OngoingNotificationService.start(app(), new Intent());
        assertTrue(Background.runWork(OngoingNotificationService.class));
        // getResourceEntryName turns the small icon's id into its name, such as "f72", so the test
        // does not depend on generated id values.
        return app().getResources().getResourceEntryName(notification(1122).getSmallIcon().getResId());
    }
}
