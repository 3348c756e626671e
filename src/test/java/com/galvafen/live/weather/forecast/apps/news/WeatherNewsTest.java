package com.galvafen.live.weather.forecast.apps.news;

import static com.galvafen.live.weather.forecast.apps.Background.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {

    @After
    public void tearDown() {
        Background.resetWallClock();
    }

    @Test
    public void newsCardShowsTodaysWeatherOnceADayAndItsButtonsAct() throws Exception {
        Background.startServer();
        Background.currentPlace();
        ShadowSettings.setCanDrawOverlays(true);
        Background.setWallClock(7, 30);

        int[] buttons = {R.id.btn_more_details, R.id.tv_link_app_settings, R.id.btn_got_it};
        for (int button : buttons) {
            // shown on another day: the screen turned on today brings it once
            SharedPreference.setString(app(), "com.utilityFLAG_SHOW_WEATHER_NEWS", "01/01/2020");
            screenOn();
            assertTrue(Background.runWork(GetDataNewsService.class));
            View card = Background.await(() -> views().isEmpty() ? null : views().get(0));
            screenOn();
            Background.assertNoWork(GetDataNewsService.class);

            DataDay today = ApplicationModules.getInstants().getWeatherData(app(), "CURRENT_ADDRESS").getDaily().getData().get(0);
            assertEquals("Hanoi, Vietnam", text(card, R.id.tv_address_name));
            assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "°", text(card, R.id.tvMaxTemperature));
            assertEquals(WeatherUtils.getLocalizedSummary(today.getSummary(), app()), text(card, R.id.tvSummary));

            card.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(views().isEmpty());
            Intent opened = shadowOf(app()).getNextStartedActivity();
            assertEquals(button == R.id.btn_got_it, opened == null);
            if (opened != null) {
                assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(button == R.id.tv_link_app_settings, opened.hasExtra("OPEN_APP_SETTINGS"));
            }
        }
        WeatherNewsHelper.setWeatherNewsEnabled(app(), false);
        assertFalse(WeatherNewsHelper.shouldShowWeatherNews(app()));
    }

    private static void screenOn() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> views() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
