/*
 * Shows the weather news overlay card from a screen-on broadcast at a fixed 7:30 and checks each
 * of its three buttons in turn. For each button the stored show date is reset to an earlier day,
 * and the screen-on broadcast queues GetDataNewsService. A second broadcast on the same day must
 * then queue nothing. The card's text is compared with today's cached daily data, and a click must
 * close the overlay and start MainActivity for every button except btn_got_it; tearDown restores
 * the wall clock.
 */
package com.galvafen.live.weather.forecast.apps.news;

import static com.galvafen.live.weather.forecast.apps.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.Background;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;


@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {

    @After
    public void tearDown() {
        Background.resetWallClock();
    }

    @Test
    public void newsCardShowsTodaysWeatherOnceADayAndItsButtonsAct() throws Exception {
        AppRun.startServer();
        Background.currentPlace();
        // The card is drawn as an overlay, so the shadow settings grant drawing over other apps
        // first.
        ShadowSettings.setCanDrawOverlays(true);
        Background.setWallClock(7, 30);

        int[] buttons = {R.id.btn_more_details, R.id.tv_link_app_settings, R.id.btn_got_it};
        for (int button : buttons) {
            // shown on another day: the screen turned on today brings it once
            SharedPreference.setString(app(), "com.utilityFLAG_SHOW_WEATHER_NEWS", "01/01/2020");
            Background.broadcast(Intent.ACTION_SCREEN_ON);
            assertTrue(Background.runWork(GetDataNewsService.class));
            // The card appears only after the service has its weather, hence the wait of up to ten
            // seconds.
            assertTrue(AppRun.await(() -> !Background.overlays().isEmpty(), 10000));
            View card = Background.overlays().get(0);
            Background.broadcast(Intent.ACTION_SCREEN_ON);
            // Same day, card already shown: the second screen-on must queue no work.
            Background.assertNoWork(GetDataNewsService.class);

            DataDay today = ApplicationModules.getInstance().getWeatherData(app(), "CURRENT_ADDRESS").getDaily().getData().get(0);
            assertEquals("Hanoi, Vietnam", AppRun.text(card, R.id.tv_address_name));
            // Max temperature shows in Celsius with a bare degree sign, converted from the cached
            // Fahrenheit value.
            assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "°", AppRun.text(card, R.id.tvMaxTemperature));
            assertEquals(WeatherUtils.getLocalizedSummary(today.getSummary(), app()), AppRun.text(card, R.id.tvSummary));

            card.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Background.overlays().isEmpty());
            Intent opened = shadowOf(app()).getNextStartedActivity();
            // Only btn_got_it starts no activity; the other two open MainActivity, and only
            // tv_link_app_settings adds OPEN_APP_SETTINGS.
            assertEquals(button == R.id.btn_got_it, opened == null);
            if (opened != null) {
                assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(button == R.id.tv_link_app_settings, opened.hasExtra("OPEN_APP_SETTINGS"));
            }
        }
        // Turning the feature off must make shouldShowWeatherNews return false.
        WeatherNewsHelper.setWeatherNewsEnabled(app(), false);
        assertFalse(WeatherNewsHelper.shouldShowWeatherNews(app()));
    }
}
