/*
 * Drives the WeatherWidget home-screen widget the way the system and a launcher would. setUp
 * starts AppRun's server, saves PLACE, installs the provider, clears per-place state and drains
 * the startup work. Each test then calls place() to bind ID and send APPWIDGET_UPDATE, and
 * runWork() to run the WidgetService work that fetches and redraws; until that runs, the widget
 * shows the location-not-found message. Views are read through home().getViewFor(ID), so the
 * checks see what the last update drew. The Home shadow also applies partial updates to that view.
 * Taps, broadcasts and the periodic job each go through the looper before the next runWork.
 */
package com.galvafen.live.weather.forecast.apps.widgets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.Background;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.activities.SettingActivity;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.weather.Currently;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.service.WidgetService;
import com.galvafen.live.weather.forecast.apps.utils.WeatherBackgrounds;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.widget_guide.AppWidgetsGuideActivity;
import com.galvafen.live.weather.forecast.apps.widgets.hourly.WidgetDailyService;
import com.galvafen.live.weather.forecast.apps.widgets.hourly.WidgetHourlyService;
import com.google.gson.Gson;
import com.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A widget on the home screen: placed, updated and clicked as the launcher and the system do, with
 * the work the app enqueues run as the job scheduler would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherWidgetTest.Home.class)
public class WeatherWidgetTest {

    /** The home screen: one set of widgets whichever context asks; partial updates applied to the view shown. */
    @Implements(AppWidgetManager.class)
    public static class Home extends ShadowAppWidgetManager {
        @Implementation
        protected static AppWidgetManager getInstance(Context context) {
            // Going through the application's getSystemService gives the single shadowed manager,
            // so views set from a receiver's or service's context land where home() reads them.
            return (AppWidgetManager) RuntimeEnvironment.getApplication().getSystemService(Context.APPWIDGET_SERVICE);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // reapply runs only the actions in the partial RemoteViews on top of the view the last
            // full update drew. That is how the spinner and button swap becomes visible through
            // getViewFor.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    // No city of the stand-in is near: its zone is GMT-12
    private static final String PLACE = "Howland Island", PLACE_2 = "Hanoi,Vietnam";
    /**
     * The widget id that place() binds and that every broadcast and view lookup in this class
     * uses.
     */
    private static final int ID = 7;
    private final Context context = RuntimeEnvironment.getApplication();

    private static ShadowAppWidgetManager home() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        // PLACE saved with latitude 0.8 and longitude -176.6, the place every widget shows first.
        AppRun.savePlace(PLACE, 0.8, -176.6);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WeatherWidget.class);
        // The provider must be installed before place() can bind ID to WeatherWidget.
        home().addInstalledProvider(info);
        // A launcher shows each full update from scratch
        home().setAlwaysRecreateViewsDuringUpdate(true);
        // Robolectric hands an explicit broadcast to every receiver whose filter takes its action;
        // on a device APPWIDGET_UPDATE reaches only the provider named
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof TransparentWeatherWidget) context.unregisterReceiver(w.broadcastReceiver);
        }
        // Process-wide state of an earlier test
        WidgetPreferences.clearTimestamp(PLACE);
        // Both places are cleared, because tests that fetch PLACE_2 leave a timestamp that could
        // make a later fetch look too recent.
        WidgetPreferences.clearTimestamp(PLACE_2);
        WidgetPreferences.removeName(PLACE);
        // The app's start enqueues one with nothing to do
        runWork();
    }

    @After
    public void tearDown() {
        Background.resetWallClock();
    }

    /** Added to the home screen: the system binds the id and sends the provider APPWIDGET_UPDATE. */
    private void place() {
        // The id is bound before the broadcast, so the provider's update finds ID already
        // belonging to WeatherWidget when it draws.
        home().bindAppWidgetId(ID, new ComponentName(context, WeatherWidget.class));
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, WeatherWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        // Delivers the broadcast and runs the provider's main-thread update, which enqueues the
        // fetch that runWork later drains.
        idle();
    }

    /** The widget's refresh enqueued last, run as the job scheduler does. */
    private static void runWork() throws Exception {
        // Tests call this after place(), a tap or a job, because the fetch and the full redraw
        // happen only when the enqueued work runs.
        Background.runWork(WidgetService.class);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static View view(int viewId) {
        // Looked up again on every call, because setAlwaysRecreateViewsDuringUpdate makes each
        // full update replace the view, so a view held across an update would be stale.
        return home().getViewFor(ID).findViewById(viewId);
    }

    private static String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    private static int image(int viewId) {
        // getCreatedFromResId gives the drawable resource the image was set from, so it can be
        // compared with the ids that WeatherUtils and WeatherBackgrounds return.
        return shadowOf(((ImageView) view(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static void click(int viewId) {
        // The click runs what the widget's RemoteViews attached to this view. Idling then delivers
        // the broadcast or activity start that follows from it.
        view(viewId).performClick();
        idle();
    }

    private Intent nextActivity() {
        // Each call takes the next started activity that has not been read yet, so tests read
        // exactly one per tap that starts one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private WeatherEntity weather(String place) {
        return ApplicationModules.getInstance().getWeatherData(context, place);
    }

    /** The stored weather of PLACE as if fetched an hour ago. */
    private void ageWeather() throws Exception {
        WeatherEntity weather = weather(PLACE);
        weather.setUpdatedTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
        // The stored value is one JSON object mapping each place to its Gson-serialised weather.
        // Writing a new object holding only PLACE drops any other place's entry.
        SharedPreference.setString(context, "com.galvafen.live.weather.forecast.appsWEATHER_DATA",
                new JSONObject().put(PLACE, new Gson().toJson(weather)).toString());
    }

    /** The rows the launcher asks the list's RemoteViewsService for. */
    private RemoteViewsService.RemoteViewsFactory rows(Class<? extends RemoteViewsService> service) {
        // Builds the factory the way a launcher would, for the list of widget ID.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
        // onDataSetChanged must run before getCount and getViewAt, since that is where the rows
        // are loaded.
        factory.onDataSetChanged();
        return factory;
    }

    private String rowText(RemoteViewsService.RemoteViewsFactory rows, int position, int viewId) {
        // The row is inflated with no parent, only so its text can be read.
        return ((TextView) rows.getViewAt(position).apply(context, null).findViewById(viewId)).getText().toString();
    }

    @Test
    public void placedWidgetFetchesThenShowsPlaceDateTimeWeatherAndLists() throws Exception {
        place();
        // Before any work has run there is no weather, so the widget shows only the not-found
        // message.
        assertEquals(context.getString(R.string.lbl_location_not_found), text(R.id.tv_location_not_found));

        runWork();
        Currently now = weather(PLACE).getCurrently();
        assertEquals(PLACE, text(R.id.tv_widget_address));
        // The stored temperature is in Fahrenheit and is shown as rounded Celsius, so 77°F appears
        // as "25°C".
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(now.getTemperature())) + "°C", text(R.id.tv_widget_temperature));
        assertTrue(text(R.id.tv_widget_hour), text(R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));
        // A three-letter weekday, a comma, a three-letter month, the day of the month, a comma and
        // a four-digit year.
        assertTrue(text(R.id.tv_widget_date), text(R.id.tv_widget_date).matches("\\w{3}, \\w{3} \\d{1,2}, \\d{4}"));
        assertEquals(WeatherUtils.getWeatherIcon(now.getIcon()), image(R.id.iv_widget_weather));
        assertEquals(WeatherBackgrounds.getWidgetBackground(now.getIcon()), image(R.id.iv_background_widget));

        RemoteViewsService.RemoteViewsFactory hours = rows(WidgetHourlyService.class);
        // Each list shows five rows. The hourly row's temperature is the first hour's rounded
        // Celsius with a bare degree sign.
        assertEquals(5, hours.getCount());
        double firstHour = weather(PLACE).getHourly().getData().get(0).getTemperature();
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(firstHour)) + "°", rowText(hours, 0, R.id.tv_widget_hour_temperature));
        RemoteViewsService.RemoteViewsFactory days = rows(WidgetDailyService.class);
        assertEquals(5, days.getCount());
        assertEquals(3, rowText(days, 0, R.id.tv_widget_day).length());
    }

    @Test
    public void currentLocationWidgetFindsThePlaceByIpThenShowsItsWeather() throws Exception {
        // This flag turns on current location, so the work looks the place up before fetching,
        // instead of using the saved PLACE.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        place();
        runWork();
        // The stand-in places this machine's address in Hanoi
        assertEquals(PLACE_2, text(R.id.tv_widget_address));
        click(R.id.tv_widget_date);
        // A tap on the date passes the place being shown, here the one found by address, to the
        // activity it opens.
        assertEquals(PLACE_2, nextActivity().getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void nextAndPreviousStepThroughThePlacesAndWrap() throws Exception {
        // A second saved place is what makes the next arrow visible.
        AppRun.savePlace(PLACE_2, 21.0285, 105.8542);
        place();
        runWork();
        assertEquals(View.VISIBLE, view(R.id.iv_next_widget).getVisibility());

        click(R.id.iv_next_widget);
        // No weather yet for the second place: it is fetched, then shown
        assertEquals(PLACE_2, WidgetPreferences.getWidgetAddressId(context, ID));
        runWork();
        assertEquals(PLACE_2, text(R.id.tv_widget_address));

        click(R.id.iv_next_widget);
        // With two places, next from PLACE_2 wraps back to PLACE, and previous wraps again. Both
        // places already have weather, so no runWork is needed.
        assertEquals(PLACE, text(R.id.tv_widget_address));
        click(R.id.iv_previous_widget);
        assertEquals(PLACE_2, text(R.id.tv_widget_address));
    }

    @Test
    public void refreshShowsTheSpinnerFetchesAndRedraws() throws Exception {
        place();
        runWork();
        // The weather is aged because the refresh skips weather that is still fresh, as
        // refreshSkipsFreshWeatherAndPowerSaveMode shows.
        ageWeather();

        click(R.id.iv_refresh_widget);
        // The tap sends only a partial update, applied by Home: the spinner appears, the button
        // hides, and the address stays drawn.
        assertEquals(View.VISIBLE, view(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_refresh_widget).getVisibility());
        assertEquals(PLACE, text(R.id.tv_widget_address));

        runWork();
        // Fetched within the last minute, so the refresh really fetched. The redraw after it swaps
        // the spinner back to the button.
        assertTrue(System.currentTimeMillis() - weather(PLACE).getUpdatedTime() < 60000);
        assertEquals(View.GONE, view(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_refresh_widget).getVisibility());
    }

    @Test
    public void dateAndTimeTapsOpenTheAppOrCalendarAndAlarm() throws Exception {
        place();
        runWork();

        click(R.id.tv_widget_date);
        Intent app = nextActivity();
        // With neither setting on, the date opens SettingActivity for the place shown.
        assertEquals(SettingActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(PLACE, app.getStringExtra("KEY_LOCATION_WIDGET"));

        WidgetSettings.setOpenCalendarWhenClickDate(context, true);
        WidgetSettings.setOpenAlarmWhenClickTime(context, true);
        click(R.id.tv_widget_date);
        // The calendar is reached through a selector carrying CATEGORY_APP_CALENDAR, not through a
        // component or an action on the intent itself.
        assertTrue(nextActivity().getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        click(R.id.tv_widget_hour);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, nextActivity().getAction());
    }

    @Test
    public void gearOpensTheWidgetSettingsThroughTheApp() throws Exception {
        place();
        runWork();

        click(R.id.iv_widget_setting);
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The gear only opens MainActivity. Creating that activity from the gear's intent is what
        // starts the guide.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(AppWidgetsGuideActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void clockAndPowerSaveModeChangesRedraw() throws Exception {
        place();
        runWork();

        ((TextView) view(R.id.tv_widget_hour)).setText("--");
        // (On a tick it redraws twice, from two threads, which Robolectric's broadcasts can't take)
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // The clock receiver redraws from a thread of its own
        AppRun.await(() -> !text(R.id.tv_widget_hour).equals("--"), 10000);
        // The text has been redrawn from the clock, replacing the "--" set above.
        assertTrue(text(R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));

        assertEquals(View.GONE, view(R.id.iv_widget_warning).getVisibility());
        // Power save mode is switched on in the shadow before the broadcast, so the receiver reads
        // it as on and shows the warning.
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle();
        assertEquals(View.VISIBLE, view(R.id.iv_widget_warning).getVisibility());
        click(R.id.iv_widget_warning);
        assertEquals(context.getString(R.string.msg_power_save_mode_is_active), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void periodicJobRedrawsAndRefreshesStaleWeather() throws Exception {
        place();
        runWork();
        ageWeather();
        // Past the 2-minute pause after the last fetch
        WidgetPreferences.clearTimestamp(PLACE);

        // The job under this tag repeats every 15 minutes. Running it returns SUCCESS and enqueues
        // the fetch, which runWork then drains.
        JobRequest job = JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag").iterator().next();
        assertEquals(TimeUnit.MINUTES.toMillis(15), job.getIntervalMs());
        assertEquals(Job.Result.SUCCESS, Background.runJob("job_frequency_update_tag"));
        idle();
        runWork();
        assertTrue(System.currentTimeMillis() - weather(PLACE).getUpdatedTime() < 60000);
    }

    @Test
    public void resizeStoresTheHeightThatPicksTheResolutionAndLayout() throws Exception {
        place();
        runWork();
        // 230 shows only the current weather, 440 adds the hourly list (417 or more), and 620 adds
        // the daily list too and counts as large resolution (468 or more).
        for (int height : new int[]{230, 440, 620}) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .setComponent(new ComponentName(context, WeatherWidget.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            idle();
            // The broadcast's maximum height is stored as it arrives, under the four-row key.
            assertEquals(height, (int) SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 0));
            assertEquals(height >= 468, WidgetPreferences.isLargeResolution(context));
            // the current weather alone, then the hours, then the hours and the days
            assertEquals(PLACE, text(R.id.tv_widget_address));
            assertEquals(height >= 417, view(R.id.widget_hourly_list) != null);
            assertEquals(height >= 468, view(R.id.widget_daily_list) != null);
        }
    }

    @Test
    public void dateHeaderGivesTheWeekdayOfThePlacesDate() throws Exception {
        // A day or more ahead of the place
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        // The default zone is now UTC+14 and the place's is GMT-12, so the device's date runs one
        // or two days ahead of the place's.
        place();
        runWork();

        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
        // The expected weekday is formatted in the weather's own zone, so the header must follow
        // the place's date and not the device's.
        weekday.setTimeZone(TimeZone.getTimeZone(weather(PLACE).getTimezone()));
        assertTrue(text(R.id.tv_widget_date), text(R.id.tv_widget_date).startsWith(weekday.format(new Date()) + ", "));
    }

    @Test
    public void refreshSkipsFreshWeatherAndPowerSaveMode() throws Exception {
        place();
        runWork();
        long fetched = weather(PLACE).getUpdatedTime();
        click(R.id.iv_refresh_widget);
        runWork();
        // The weather is still fresh, so the refresh left the fetch time unchanged and put the
        // button straight back.
        assertEquals(fetched, weather(PLACE).getUpdatedTime());
        assertEquals(View.VISIBLE, view(R.id.iv_refresh_widget).getVisibility());

        ageWeather();
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        click(R.id.iv_refresh_widget);
        runWork();
        // No fetch, and the redraw after it starts no other refresh
        assertTrue(System.currentTimeMillis() - weather(PLACE).getUpdatedTime() > 60000);
        Background.assertNoWork(WidgetService.class);
    }

    @Test
    public void rowTapsTurnTheListsPageByPageAndWrap() throws Exception {
        place();
        runWork();
        RemoteViewsService.RemoteViewsFactory hours = rows(WidgetHourlyService.class);
        String first = rowText(hours, 0, R.id.tv_widget_hour_time);
        List<String> pages = new ArrayList<>();
        // 48 hours: pages of 5, the tenth page holds 3
        for (int tap = 0; tap < 10; tap++) {
            // The action carries the widget id as a suffix, while the extra carries the same
            // action without it. Both forms are sent, addressed to WeatherWidget.
            context.sendBroadcast(new Intent("com.galvafen.live.weather.forecast.apps.WIDGET_HOURLY_NEXT" + ID)
                    .setComponent(new ComponentName(context, WeatherWidget.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)
                    .putExtra("com.galvafen.live.weather.forecast.appsWIDGET_ACTION", "com.galvafen.live.weather.forecast.apps.WIDGET_HOURLY_NEXT"));
            idle();
            // The factory reloads here, so the row count and first row reflect the page the
            // broadcast turned to.
            hours.onDataSetChanged();
            // Each entry is the row count followed by the first row's time, so a single string
            // checks both the page size and where the page starts.
            pages.add(hours.getCount() + rowText(hours, 0, R.id.tv_widget_hour_time));
        }
        assertEquals("5" + first, pages.get(9));
        assertTrue(pages.get(8), pages.get(8).startsWith("3"));
        assertNotEquals("5" + first, pages.get(0));
    }
}
