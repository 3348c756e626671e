/*
 * Drives the unit settings dialog through the real activity under Robolectric. The test first
 * turns on the ongoing notification and binds one widget, then checks that the page shows Celsius
 * and an AM/PM marker. It then flips every unit in the dialog, presses Done, and checks the home
 * page, the redrawn notification, the widget update broadcast and the reopened dialog. The helpers
 * choose and open drain the main looper after each click, because the dialogs and fragment
 * transactions they wait for are posted there rather than run at once.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.Background;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.galvafen.live.weather.forecast.apps.widgets.WeatherWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Unit settings opened from the drawer of the running app: the choices, saved on Done, show at
 * once on the open home page, and the ongoing notification and the widgets are redrawn.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsDialogFragmentTest {

    /** Opens the unit's list and taps the entry that names that label. */
    private static void choose(View row, String label) {
        // Clicking the row posts the list dialog; idling the looper lets it show, so
        // ShadowDialog.getLatestDialog returns it instead of an earlier dialog.
        row.performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Only children already laid out are searched, so an entry scrolled out of view counts as
        // absent and ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.md_title);
            // Uses contains rather than equals, so a label such as "(yyyy-MM-dd)" matches an entry
            // whose title carries more text around it.
            if (item.getText().toString().contains(label)) {
                list.getChildAt(i).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached when no visible entry matched; failing here names the label instead of leaving
        // later assertions to fail on unchanged text.
        throw new AssertionError("no " + label);
    }

    private static View open(MainActivity home, View drawer) {
        drawer.findViewById(R.id.ll_unit_settings).performClick();
        // Uses idleFor one second rather than idle, so delayed posts run before the fragment
        // tagged "dialog" is looked up; if the fragment is not there yet, findFragmentByTag
        // returns null and getView throws.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home.getSupportFragmentManager().findFragmentByTag("dialog").getView();
    }

    private static String notificationTemperature() {
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so its text can
        // be read like an ordinary view.
        View shown = Background.notification(1122).contentView.apply(AppRun.app(), new FrameLayout(AppRun.app()));
        return AppRun.text(shown, R.id.tv_temperature);
    }

    @Test
    public void unitsAreSavedAndShownAtOnce() throws Exception {
        MainActivity home = AppRun.home().get();
        View page = AppRun.currentPage(home);
        View drawer = home.navigationDrawer.getView();
        // Lets the drawer finish its pending work before the ongoing toggle is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.findViewById(R.id.tg_notifi_ongoing).performClick();
        // a widget on the home screen
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(home));
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(home, WeatherWidget.class);
        widgets.addInstalledProvider(provider);
        // Binding id 7 to the WeatherWidget provider gives the app one placed widget, whose id the
        // update broadcast checked below must carry.
        widgets.bindAppWidgetId(7, provider.provider);
        // the ongoing notification the toggle started, drawn in degrees C
        assertTrue(Background.runWork(OngoingNotificationService.class));
        assertTrue(notificationTemperature().contains("°C"));
        // Baseline before the dialog: Celsius and an AM/PM marker, so the later "F" and empty
        // marker prove a change rather than a default.
        assertEquals("C", AppRun.text(page, R.id.tvTypeTemperature));
        assertEquals("AM", AppRun.text(page, R.id.tvHourType).toUpperCase());

        View units = open(home, drawer);
        units.findViewById(R.id.tg_temperature).performClick();
        // Each toggle is clicked once, flipping it from its starting state; tg_temperature ends
        // checked and tg_time_format unchecked, as the reopened dialog asserts.
        units.findViewById(R.id.tg_time_format).performClick();
        choose(units.findViewById(R.id.rl_date_format), "(yyyy-MM-dd)");
        choose(units.findViewById(R.id.rl_distance_format), home.getString(R.string.distance_ms));
        choose(units.findViewById(R.id.rl_pressure_format), home.getString(R.string.unit_inHg));
        choose(units.findViewById(R.id.rl_precipitation_format), home.getString(R.string.unit_in));
        units.findViewById(R.id.btn_done).performClick();
        shadowOf(getMainLooper()).idle();

        // Done must both save and dismiss; the tag no longer being found shows the dismissal
        // finished during idle.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("F", AppRun.text(page, R.id.tvTypeTemperature));
        // With the time format flipped, the marker is empty and sunrise shows as two digits, a
        // colon and two digits, checked by the pattern on the next line.
        assertEquals("", AppRun.text(page, R.id.tvHourType));
        assertTrue(AppRun.text(page, R.id.tvSunrise).matches("\\d\\d:\\d\\d"));
        assertTrue(AppRun.text(page, R.id.tvDate).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(AppRun.text(page, R.id.tv_rain_probability).endsWith(" " + home.getString(R.string.distance_ms)));
        assertTrue(AppRun.text(page, R.id.tvPressure).endsWith(" " + home.getString(R.string.unit_inHg)));
        assertTrue(AppRun.text(page, R.id.tvPrecipitation).endsWith(" " + home.getString(R.string.unit_in)));
        // the ongoing notification is drawn again in the new unit, the placed widget updated
        assertTrue(Background.runWork(OngoingNotificationService.class));
        assertTrue(notificationTemperature().contains("°F"));
        // Takes the last broadcast sent by the application, so it must be the widget update sent
        // after Done; any broadcast sent after it would make this pick the wrong intent.
        Intent update = shadowOf(AppRun.app()).getBroadcastIntents().get(shadowOf(AppRun.app()).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertArrayEquals(new int[]{7}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        // opened again, the dialog shows the saved choices
        units = open(home, drawer);
        // Reopening builds a new dialog view, so these values come from the saved settings, not
        // from the view changed before.
        assertTrue(((ToggleButton) units.findViewById(R.id.tg_temperature)).isChecked());
        assertFalse(((ToggleButton) units.findViewById(R.id.tg_time_format)).isChecked());
        assertEquals(home.getString(R.string.distance_ms), AppRun.text(units, R.id.tv_distance_format));
        assertEquals(home.getString(R.string.unit_inHg), AppRun.text(units, R.id.tv_pressure_format));
        assertEquals(home.getString(R.string.unit_in), AppRun.text(units, R.id.tv_precipitation_format));
    }
}
