/*
 * Drives the home through events it reacts to without a tap of its own: the network dropping and
 * returning, minute ticks, a second start after the city table was seeded, and the auto-start,
 * weather-news and pro-version prompts. Most tests begin with start() and read dialogs and started
 * intents through helpers imported from NavigationDrawerFragmentTest. network() swaps the shadow
 * connectivity state and then broadcasts CONNECTIVITY_ACTION so the app's receivers see the
 * change. Preferences written before start() decide which prompt the home shows, so they must come
 * first.
 */
package com.galvafen.live.weather.forecast.apps;

import static com.galvafen.live.weather.forecast.apps.fragments.NavigationDrawerFragmentTest.dialog;
import static com.galvafen.live.weather.forecast.apps.fragments.NavigationDrawerFragmentTest.lastStarted;
import static com.galvafen.live.weather.forecast.apps.fragments.NavigationDrawerFragmentTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.activities.SettingActivity;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.FamousCity;
import com.galvafen.live.weather.forecast.apps.news.WeatherNewsHelper;
import com.utility.SharedPreference;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the home does on its own: network changes, the clock, the city list, its prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityEventsTest {

    /**
     * The application of the current test, used for system services, broadcasts and preferences.
     */
    private final Application app = AppRun.app();

    /**
     * Runs the tasks already due on the main looper, so broadcasts and posted UI work take effect
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the network the ConnectivityManager reports (null meaning offline), then broadcasts the
     * connectivity action so receivers look at the new state, and idles so they run.
     */
    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void startedOfflineTheHomeSaysSoAndLoadsTheWeatherWhenTheNetworkReturns() throws Exception {
        SettingActivity settings = AppRun.launch().get();
        // Kept while still online so that exactly this state can be restored later.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Going offline after the settings screen but before Done means the home's first load
        // finds no network.
        network(null);
        MainActivity home = AppRun.done(settings).get();
        // Eight seconds of looper time pass before the no-network dialog and the empty temperature
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AlertDialog noNetwork = dialog(R.string.msg_network_setttings);
        assertEquals("", AppRun.text(AppRun.currentPage(home), R.id.tvTemperature));

        // Restoring the network should both dismiss the no-network dialog and let the weather
        // load.
        network(online);
        assertFalse(noNetwork.isShowing());
        assertTrue(AppRun.awaitWeather(home));

        // A second loss while the home is running is reported with the network-not-found toast.
        network(null);
        assertEquals(app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeClockIsRedrawnOnEachMinuteTick() throws Exception {
        MainActivity home = start();
        TextView hour = AppRun.currentPage(home).findViewById(R.id.tvHour);
        // As drawn a minute ago (the app reads the real clock).
        hour.setText("");
        // The tick reaches the home's receiver only once the looper idles, which is why idle()
        // follows.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // Only the HH:mm shape is checked, since the redrawn value comes from the real clock.
        assertTrue(hour.getText().toString(), hour.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void famousCitiesAreSeededOnTheFirstStartOnly() throws Exception {
        start();
        ApplicationModules modules = ApplicationModules.getInstance();
        // The count is polled for up to 5 seconds while the looper turns, as seeding may finish
        // after start() returns.
        assertTrue(AppRun.await(() -> modules.getFamousCities(app).size() > 1, 5000));
        List<FamousCity> one = modules.getFamousCities(app).subList(0, 1);
        // The table is written with just its first city; the expected count of 1 after the second
        // start holds only if this leaves one city and the second start adds none.
        modules.insertFamousCity(app, one);

        lastStarted();
        // A second launch in the same application acts as the app's next start.
        AppRun.launch();
        MainActivity again = AppRun.follow(MainActivity.class).get();
        assertTrue(AppRun.awaitWeather(again));
        assertEquals(1, modules.getFamousCities(app).size());
    }

    @Test
    public void autoStartWarningOnTheHomeOpensTheMakersScreenAndGoes() throws Exception {
        ComponentName makers = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registering this component lets the package manager resolve it, and with it present the
        // home's warning icon is expected to be visible.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(makers);
        MainActivity home = start();
        View warning = home.findViewById(R.id.iv_warning_auto_start_manager);
        assertEquals(View.VISIBLE, warning.getVisibility());

        warning.performClick();
        idle();
        MaterialDialog explain = dialog(R.string.lbl_enable_auto_start_content);
        explain.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The positive button must open exactly the registered component, and the icon must then
        // be gone.
        assertEquals(makers, lastStarted().getComponent());
        assertEquals(View.GONE, warning.getVisibility());
    }

    /**
     * Without that component the home icon stays GONE and the drawer row is shown instead, and its
     * positive button opens the app-details settings screen.
     */
    @Test
    public void autoStartWarningElseSitsInTheDrawerAndOpensTheAppsSettings() throws Exception {
        MainActivity home = start();
        assertEquals(View.GONE, home.findViewById(R.id.iv_warning_auto_start_manager).getVisibility());
        // The drawer is a fragment held by the home; the auto-start row lives in its view.
        View drawer = home.navigationDrawer.getView();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rl_auto_start_manager).getVisibility());

        drawer.findViewById(R.id.ll_auto_start_manager).performClick();
        idle();
        MaterialDialog explain = dialog(R.string.lbl_enable_auto_start_content);
        explain.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastStarted().getAction());
    }

    @Test
    public void weatherNewsPromptAtStartAsksForTheOverlayPermission() throws Exception {
        // On a plain start the weather-news prompt appears; accepting it opens the
        // overlay-permission settings and leaves the feature enabled.
        MainActivity home = start();
        MaterialDialog prompt = dialog(R.string.lbl_description_today_weather_news_permission);
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastStarted().getAction());
        assertTrue(WeatherNewsHelper.isWeatherNewsEnabled(app));
    }

    @Test
    public void weatherNewsTurnsOffAtStartOnceItsPromptWasCancelledTwice() throws Exception {
        // A cancel count of 2 stored before the start is what makes the home turn the feature off
        // at start; the drawer toggle must then be unchecked too.
        SharedPreference.setInt(app, "com.galvafen.live.weather.forecast.appsCOUNT_CANCEL_OVERLAY_PERMISSION", 2);
        MainActivity home = start();
        assertFalse(WeatherNewsHelper.isWeatherNewsEnabled(app));
        assertFalse(((android.widget.ToggleButton) home.navigationDrawer.getView()
                .findViewById(R.id.tg_daily_weather_news)).isChecked());
    }

    @Test
    public void proVersionPromptOnTheThirdStartOnlyOpensTheStorePage() throws Exception {
        // A stored count of 2 makes this start the one that shows the prompt; afterwards the count
        // reads 5.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 2);
        MainActivity home = start();
        MaterialDialog prompt = dialog(R.string.lbl_get_pro_version_title);
        assertEquals(5, (int) SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));

        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Accepting opens the store page of the pro package and sets the disable flag; with
        // FeatureFlags.PRO_VERSION false, the drawer still offers the full-version row.
        assertEquals("market://details?id=" + app.getString(R.string.pro_version_package),
                lastStarted().getDataString());
        assertTrue(SharedPreference.getBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false));
        assertFalse(FeatureFlags.PRO_VERSION);
        assertEquals(View.VISIBLE, home.navigationDrawer.getView().findViewById(R.id.rl_get_full_version).getVisibility());
    }
}
