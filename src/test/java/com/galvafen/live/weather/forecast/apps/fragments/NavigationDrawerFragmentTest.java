/*
 * Clicks each drawer row and toggle of MainActivity as launched by AppRun. Each test checks the
 * result through stored preferences, scheduled jobs, started or stopped intents, dialogs and views
 * on the home screen. The helpers wrap Robolectric shadows: click settles the activity after
 * clicking; find and dialog search shown dialogs by text; lastStarted and lockService drain the
 * application's queues of started activities or services. Because those queues are drained, a test
 * calls one of them once before an action to discard older entries, so the next call sees only
 * what the action caused. Most tests begin from start(), which waits out the home's delayed setup.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.Background;
import com.galvafen.live.weather.forecast.apps.FeatureFlags;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.activities.SettingActivity;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.news.WeatherNewsHelper;
import com.galvafen.live.weather.forecast.apps.radar.RadarActivity;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.galvafen.live.weather.forecast.apps.service.ServiceLockScreen;
import com.utility.SharedPreference;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The drawer's rows and toggles, clicked in the app as it runs from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    /**
     * JUnit creates a new instance for each test, so this is read fresh each time. It is used for
     * preferences, system services and shadows of the application.
     */
    private final Application app = AppRun.app();

    private static void click(Activity activity, View view) {
        // Settling after the click lets posted work, such as dialogs, fragment changes and toggle
        // listeners, run before the test asserts.
        view.performClick();
        AppRun.settle(activity);
    }

    private static <T extends View> T row(MainActivity home, int id) {
        // Searches only the drawer fragment's own view, not the whole activity window.
        return home.navigationDrawer.getView().findViewById(id);
    }

    private static boolean drawerOpen(MainActivity home) {
        return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    /** The home from the launcher, once the start's delayed steps (toggles live after 1 s, prompts) ran. */
    public static MainActivity start() throws Exception {
        MainActivity home = AppRun.home().get();
        // Four seconds covers the one-second delay before the toggles respond and the prompts
        // shown at start. Without it, clicks on toggles could be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return home;
    }

    /** The last dialog still showing that says that text (title, message or a button), or null. */
    private static Dialog find(int text) {
        // Dismissed dialogs stay in the shown list, hence the isShowing check. Walking from the
        // end returns the newest showing match when several dialogs carry the same text.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && says(shown.get(i).getWindow().getDecorView(), AppRun.app().getString(text))) {
                return shown.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(int text) {
        // Both calls to find walk the same list, so they return the same dialog unless something
        // shows or dismisses one in between. The cast is unchecked, so a wrong target type fails
        // at the caller's assignment.
        if (find(text) == null) throw new AssertionError("no dialog says " + AppRun.app().getString(text));
        return (T) find(text);
    }

    /**
     * A depth-first walk of the view tree. A TextView matches only on exactly equal characters,
     * and a view that is not a ViewGroup ends the walk at itself.
     */
    private static boolean says(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (says(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The last activity started since the last call. */
    public static Intent lastStarted() {
        // Consumes every queued start and keeps the last one. It returns null if nothing was
        // started, and calling it discards the whole queue.
        Intent last = null;
        for (Intent next; (next = shadowOf(AppRun.app()).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    /** Whether the lock-screen service was started (or stopped) since the last call. */
    private static boolean lockService(boolean stopped) {
        // The flag picks the stopped or started service queue. The loop drains the queue fully and
        // does not stop at the first match, so the next call starts clean; found turns true if any
        // entry targets ServiceLockScreen.
        boolean found = false;
        for (Intent next; (next = stopped ? shadowOf(AppRun.app()).getNextStoppedService()
                : shadowOf(AppRun.app()).getNextStartedService()) != null; ) {
            found |= ServiceLockScreen.class.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    private static int lockIcon(MainActivity home) {
        // The resource id the icon was inflated from, compared with the R.drawable ids of the lock
        // and unlock icons.
        return shadowOf(((ImageView) home.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuIconOpensAndClosesTheDrawerAndTheHomeRowShowsTheFirstPlace() throws Exception {
        MainActivity home = start();
        // The toolbar's navigation icon toggles the drawer: the first click opens it and the
        // second closes it.
        click(home, AppRun.navigation(home.findViewById(R.id.toolbar)));
        assertTrue(drawerOpen(home));
        click(home, AppRun.navigation(home.findViewById(R.id.toolbar)));
        assertFalse(drawerOpen(home));

        ViewPager pager = home.findViewById(R.id.pager);
        // Swiped on to the next page.
        pager.setCurrentItem(2);
        click(home, AppRun.navigation(home.findViewById(R.id.toolbar)));
        // From pager index 2, the Home row returns to index 1, not 0, and closes the drawer.
        click(home, row(home, R.id.llHome));
        assertEquals(1, pager.getCurrentItem());
        assertFalse(drawerOpen(home));
    }

    @Test
    @Config(qualifiers = "fr")
    public void chosenLanguageIsSavedAndTheAppRestartsInIt() throws Exception {
        MainActivity home = start();
        // A French system and SIM: French is not offered, for the app ships English strings alone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        click(home, row(home, R.id.ll_languages_settings));
        // The country is looked up off the main thread.
        assertTrue(AppRun.await(() -> find(R.string.lbl_select_language) != null, 5000));
        MaterialDialog languages = dialog(R.string.lbl_select_language);
        // With a French system and SIM, only two choices are offered.
        assertEquals("[Auto, English]", languages.getItems().toString());
        languages.setSelectedIndex(1);
        // Drains older starts so the restart checked below is the first entry left in the queue.
        lastStarted();
        click(home, languages.getActionButton(DialogAction.POSITIVE));
        assertEquals("en", SharedPreference.getString(app, "KEY_LANGUAGE", ""));

        // The restart is looked for only after three seconds of idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // peek leaves the intent queued, so follow can then build the restarted activity from it.
        Intent restart = shadowOf(app).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restart replace the task instead of stacking on the old activities.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity restarted = AppRun.follow(MainActivity.class).get();
        assertEquals("en", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void dailyNotificationToggleSchedulesAndCancelsTheThreeDailyJobs() throws Exception {
        MainActivity home = start();
        ToggleButton toggle = row(home, R.id.tg_alarm);
        String[] tags = {"job_morning_notification", "job_midday_notification", "job_afternoon_notification"};
        assertFalse(toggle.isChecked());

        click(home, toggle);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        // Exactly one request per tag: morning, midday and afternoon.
        for (String tag : tags) assertEquals(tag, 1, JobManager.instance().getAllJobRequestsForTag(tag).size());

        click(home, toggle);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        // Turning the toggle off cancels all three.
        for (String tag : tags) assertTrue(tag, JobManager.instance().getAllJobRequestsForTag(tag).isEmpty());
    }

    @Test
    public void ongoingNotificationChosenAtFirstRunShowsInTheDrawerWhoseToggleRemovesAndBringsItBack() throws Exception {
        SettingActivity settings = AppRun.launch().get();
        // The ongoing notification is switched on in first-run settings, not in the drawer.
        settings.findViewById(R.id.tg_notifi_second_settings).performClick();
        MainActivity home = AppRun.done(settings).get();
        assertTrue(AppRun.awaitWeather(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ToggleButton toggle = row(home, R.id.tg_notifi_ongoing);
        String tag = "job_ongoing_notification_tag";
        assertTrue(toggle.isChecked());
        // Runs the scheduled work once, which posts notification 1122.
        assertTrue(Background.runWork(OngoingNotificationService.class));
        assertNotNull(Background.notification(1122));

        click(home, toggle);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertTrue(JobManager.instance().getAllJobRequestsForTag(tag).isEmpty());
        // Turning the toggle off cancels the job and removes the notification right away.
        assertNull(Background.notification(1122));

        click(home, toggle);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        assertTrue(Background.runWork(OngoingNotificationService.class));
        assertNotNull(Background.notification(1122));
    }

    @Test
    public void lockScreenToggleAndTheHomeLockIconAgree() throws Exception {
        // With the overlay permission already granted, the toggle can turn on directly. The test
        // at 628 covers the other case.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = start();
        ToggleButton toggle = row(home, R.id.tg_lock_screen);
        assertFalse(toggle.isChecked());
        assertEquals(R.drawable.ic_unlock_home, lockIcon(home));

        // Drains older service starts so the check after the click sees only this one.
        lockService(false);
        click(home, toggle);
        assertTrue(PreferenceHelper.isLockScreenEnable(app));
        assertTrue(lockService(false));
        assertEquals(R.drawable.ic_lock_home, lockIcon(home));

        // Off from the home lock: its dialog's Turn off.
        lockService(true);
        // Turning off from the home lock, not the drawer, asks for confirmation first.
        click(home, home.findViewById(R.id.ll_lock_home));
        AlertDialog confirm = dialog(R.string.txt_off_lock_screen);
        click(home, confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertTrue(lockService(true));
        assertEquals(R.drawable.ic_unlock_home, lockIcon(home));
        // The drawer toggle follows the change made from the home screen.
        assertFalse(toggle.isChecked());
    }

    @Test
    public void lockScreenWithoutOverlayPermissionAsksForItAndTurnsOnWhenGranted() throws Exception {
        MainActivity home = start();
        ToggleButton toggle = row(home, R.id.tg_lock_screen);
        lockService(false);
        click(home, toggle);
        // Without the permission, the click opens the overlay permission screen and leaves the
        // setting off.
        Intent ask = lastStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertFalse(PreferenceHelper.isLockScreenEnable(app));

        ShadowSettings.setCanDrawOverlays(true);
        // Canceled is passed on purpose: the lock turns on because the overlay check now passes,
        // not because of the result code.
        shadowOf(home).receiveResult(ask, Activity.RESULT_CANCELED, null);
        AppRun.settle(home);
        assertTrue(PreferenceHelper.isLockScreenEnable(app));
        assertTrue(toggle.isChecked());
        assertEquals(R.drawable.ic_lock_home, lockIcon(home));
        assertTrue(lockService(false));
    }

    @Test
    public void lockScreenTurnedOffOnItselfIsFollowedByTheHomeLockAndTheDrawer() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = start();
        ToggleButton toggle = row(home, R.id.tg_lock_screen);
        click(home, toggle);
        // The screen goes off: the service the toggle started shows the lock screen over it.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Starts the service as the system would: flags 0, start id 1.
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        // The lock screen is taken to be the most recently added overlay.
        List<View> overlays = Background.overlays();
        // The click goes through home so that home's pending updates settle afterwards.
        click(home, overlays.get(overlays.size() - 1).findViewById(R.id.btn_lock_turn_off));
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertEquals(R.drawable.ic_unlock_home, lockIcon(home));
        assertFalse(toggle.isChecked());
        // No turn-off question: the drawer took the change as made.
        assertNull(find(R.string.txt_off_lock_screen));
    }

    @Test
    public void dailyNewsToggleTurnsOffAfterConfirmingAndOnAgainAskingForItsPermission() throws Exception {
        MainActivity home = start();
        // The start's own prompt for the news' overlay permission, put aside.
        MaterialDialog prompt = dialog(R.string.lbl_description_today_weather_news_permission);
        // Negative sets the prompt aside without changing the news setting.
        click(home, prompt.getActionButton(DialogAction.NEGATIVE));
        ToggleButton toggle = row(home, R.id.tg_daily_weather_news);
        assertTrue(toggle.isChecked());
        View autoStart = row(home, R.id.rl_auto_start_manager);
        assertEquals(View.VISIBLE, autoStart.getVisibility());
        // the other background features off: the news is the last one on
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, app);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", app);

        click(home, toggle);
        // The first click only asks: the news stays enabled until the confirmation is answered.
        assertTrue(WeatherNewsHelper.isWeatherNewsEnabled(app));
        MaterialDialog confirm = dialog(R.string.lbl_confirm_turn_off_weather_news);
        // Here the negative action is the one that turns the news off.
        click(home, confirm.getActionButton(DialogAction.NEGATIVE));
        assertFalse(WeatherNewsHelper.isWeatherNewsEnabled(app));
        assertFalse(toggle.isChecked());
        // nothing runs in the background any more: the auto-start row goes
        assertEquals(View.GONE, autoStart.getVisibility());

        click(home, toggle);
        assertTrue(WeatherNewsHelper.isWeatherNewsEnabled(app));
        // Turning the news on again asks for permission anew, in a new dialog instance.
        assertTrue(dialog(R.string.lbl_description_today_weather_news_permission) != prompt);
    }

    @Test
    public void darkBackgroundToggleCoversTheHomeAndIsKept() throws Exception {
        MainActivity home = start();
        View cover = home.findViewById(R.id.iv_dark_background);
        assertEquals(View.GONE, cover.getVisibility());
        click(home, row(home, R.id.tg_dark_background));
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The choice is stored, not just applied to the view.
        assertTrue(SharedPreference.getBoolean(app, "KEY_DARK_BACKGROUND_ENABLE", false));
        click(home, row(home, R.id.tg_dark_background));
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void shareRateReportMoreAppsAndFullVersionFireTheirIntents() throws Exception {
        MainActivity home = start();
        String store = "market://details?id=";
        // Drains starts from the home's setup so each lastStarted below reflects one row.
        lastStarted();

        click(home, row(home, R.id.llShare));
        // The share row starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        Intent share = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        click(home, row(home, R.id.llRate));
        assertEquals(store + app.getPackageName(), lastStarted().getDataString());

        click(home, row(home, R.id.ll_report_problem));
        Intent mail = lastStarted();
        // Report problem opens a SENDTO mail intent.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@weatherapp.example", mail.getDataString());

        click(home, row(home, R.id.llMoreApp));
        assertEquals("market://search?q=com.galvafen.live.weather.forecast", lastStarted().getDataString());

        click(home, row(home, R.id.ll_get_full_version));
        // The full-version row points at the store page of the pro package. The row is present
        // because PRO_VERSION is false.
        assertEquals(store + app.getString(R.string.pro_version_package), lastStarted().getDataString());
        assertFalse(FeatureFlags.PRO_VERSION);
    }

    @Test
    public void radarRowOpensTheRadarOnThePagesPlaceAndBackReturnsToIt() throws Exception {
        // The saved place becomes pager index 2, after the current one.
        AppRun.savePlace("Paris, France", 48.8566, 2.3522);
        MainActivity home = start();
        ViewPager pager = home.findViewById(R.id.pager);
        // Swiped on to the saved place, after the current one.
        pager.setCurrentItem(2);
        AppRun.settle(home);

        lastStarted();
        click(home, row(home, R.id.llWeatherRadar));
        // peek keeps the intent queued for follow, and the intent is kept to deliver the radar's
        // result later.
        Intent open = shadowOf(app).peekNextStartedActivity();
        RadarActivity radar = AppRun.follow(RadarActivity.class).get();
        String url = shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
        // No layer chosen yet: the default one, rain in mm.
        assertTrue(url, url.contains("?lat=48.8566&lng=2.3522&overlay=rain&metric=mm"));
        assertEquals("Paris, France", AppRun.text(radar.getWindow().getDecorView(), R.id.tv_address_radar));

        // Meanwhile the pager went back to its first place (as a location update rebuilds it).
        pager.setCurrentItem(1);
        radar.findViewById(R.id.btn_back_radar).performClick();
        shadowOf(home).receiveResult(open,
                shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        AppRun.settle(home);
        // After the radar's result, home goes back to the Paris page at index 2.
        assertEquals(2, pager.getCurrentItem());
    }
}
