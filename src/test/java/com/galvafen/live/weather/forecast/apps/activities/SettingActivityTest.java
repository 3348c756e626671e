/*
 * Drives the first-run settings screen through AppRun's launch helpers. The first test checks the
 * defaults it shows, changes the toggles and the wind unit, then verifies that Done saves the
 * choices and that the home page displays them. The second feeds IP-location answers straight into
 * onSuccess to watch the regional defaults switch. The third confirms that, once settings are
 * saved, a launcher intent skips the screen and forwards a widget's place to MainActivity.
 */
package com.galvafen.live.weather.forecast.apps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Settings;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * First-run settings, started from the launcher on a fresh install (AppRun).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void firstRunChoicesAreSavedAndDoneOpensHome() throws Exception {
        SettingActivity settings = AppRun.launch().get();
        // the stand-in finds this machine in Vietnam: no regional change, Celsius and km/h
        AppRun.await(() -> false, 1000);
        ToggleButton temperature = settings.findViewById(R.id.tgTemperature_setting);
        ToggleButton timeFormat = settings.findViewById(R.id.tg_format_time_setting);
        TextView wind = settings.findViewById(R.id.tv_wind_speed_format);
        assertFalse(temperature.isChecked());
        assertEquals("km/h", wind.getText().toString());

        temperature.performClick();
        // The clock format is read before the click, so the last assertion holds whichever format
        // the device started in.
        boolean twelveHours = timeFormat.isChecked();
        timeFormat.performClick();
        // Turning the daily notification on here is what makes saved.isDailyNotification true
        // further down.
        settings.findViewById(R.id.tgNotifi_settings).performClick();
        settings.findViewById(R.id.rl_wind_speed_format).performClick();
        MaterialDialog units = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The unit rows are laid out later, so the test waits until all five exist before clicking
        // one. A timeout is not asserted and would show up as a failure on the next lines.
        AppRun.await(() -> units.getRecyclerView().getChildCount() == 5, 2000);
        // the wind dialog preselects the stored unit, km/h (index 1 of mph, km/h, m/s, knots, ft/s)
        assertEquals(1, units.getSelectedIndex());
        // Row 3 is knots. The choice is stored as "Knot" at once, before Done, and the label takes
        // the dialog item's own text.
        units.getRecyclerView().getChildAt(3).performClick();
        assertEquals("Knot", SharedPreference.getString(settings, "WIND_SPEED_UNIT", ""));
        assertEquals(units.getItems().get(3).toString(), wind.getText().toString());

        MainActivity home = AppRun.done(settings).get();
        // Done finishes the settings screen, so Back from home does not return to it.
        assertTrue(settings.isFinishing());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", home));
        // the country code by IP, which the stand-in gives for this machine
        assertTrue(AppRun.await(() -> "VN".equals(SharedPreference.getString(home, "KEY_COUNTRY_CODE_BY_IP", "")), 5000));
        Settings saved = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", Settings.class, home);
        // All three flags are checked together: temperature was toggled to F, the daily
        // notification was turned on, and the lock screen was never touched.
        assertTrue(saved.isTemperatureF && saved.isDailyNotification && !saved.isLockScreen);
        // the home page reads the choices back: °F, knots, the other clock
        assertTrue(AppRun.awaitWeather(home));
        View page = AppRun.currentPage(home);
        assertEquals("F", AppRun.text(page, R.id.tvTypeTemperature));
        // On this page tv_rain_probability carries the wind speed, so that is where the knot
        // suffix appears.
        assertTrue(AppRun.text(page, R.id.tv_rain_probability).endsWith(" knot"));
        // Worked case: if twelveHours was true before the click, the page now uses the 24-hour
        // clock and its hour-type marker is empty, so both sides are true.
        assertEquals(twelveHours, AppRun.text(page, R.id.tvHourType).isEmpty());
        home.finish();
    }

    @Test
    public void regionalDefaultsFollowTheCountryOfTheIpAddress() throws Exception {
        SettingActivity settings = AppRun.launch().get();
        ToggleButton temperature = settings.findViewById(R.id.tgTemperature_setting);

        // onSuccess is called directly with a JSON body, with no request made. GB keeps Celsius
        // but switches wind to mph and precipitation to inches, and the label follows.
        settings.onSuccess(RequestType.CURRENT_LOCATION_IP, "{\"city\":\"London\",\"country_code\":\"GB\"}", "");
        assertFalse(temperature.isChecked());
        assertEquals("Mph", SharedPreference.getString(settings, "WIND_SPEED_UNIT", ""));
        assertEquals("in", SharedPreference.getString(settings, "PRECIPITATION_UNIT", ""));
        assertEquals("mph", ((TextView) settings.findViewById(R.id.tv_wind_speed_format)).getText().toString());

        settings.onSuccess(RequestType.CURRENT_LOCATION_IP, "{\"city\":\"Chicago\",\"country_code\":\"US\"}", "");
        // US flips the temperature toggle to Fahrenheit.
        assertTrue(temperature.isChecked());
    }

    @Test
    public void onceSavedTheLauncherGoesStraightToHomeWithTheWidgetsPlace() throws Exception {
        // The first launch completes setup. Clearing the started activities leaves only what the
        // second launch starts.
        AppRun.done(AppRun.launch().get());
        shadowOf(AppRun.app()).clearNextStartedActivities();

        Intent launcher = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName())
                .putExtra("KEY_LOCATION_WIDGET", "London,United Kingdom");
        // A launcher intent carrying a widget's place, with settings already saved.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launcher).setup().get();
        // The screen finishes straight away and hands off instead of showing itself.
        assertTrue(settings.isFinishing());
        Intent home = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("London,United Kingdom", home.getStringExtra("KEY_LOCATION_WIDGET"));
        // The forwarded intent also marks that it came with a widget.
        assertTrue(home.getBooleanExtra("KEY_HAS_WIDGET", false));
    }
}
