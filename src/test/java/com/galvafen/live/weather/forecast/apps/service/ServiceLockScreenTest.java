/*
 * Takes ServiceLockScreen through one cycle. A screen-off broadcast starts it and its overlay
 * shows the stored temperature and place. Each of its two buttons removes the overlay and sends
 * the unlock broadcast; the turn-off button also clears the setting and makes the service stop
 * itself. A later screen event then stops the service. Order matters: the service is created
 * before the broadcast so that its receiver exists.
 */
package com.galvafen.live.weather.forecast.apps.service;

import static com.galvafen.live.weather.forecast.apps.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.Background;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceLockScreenTest {

    @Test
    public void lockScreenShowsWhileEnabledAndStopsWhenTurnedOffWithTheUnlockBroadcast() {
        Background.currentPlace();
        ApplicationModules.getInstance().saveWeatherData(app(), "CURRENT_ADDRESS", WeatherUtils.parseWeather(
                "{currently: {temperature: 50, summary: 'Clear', icon: 'clear-night'}}"));
        // Overlay permission is granted, so the service can add its view.
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
        // Only created here; the start command comes from the intent that the screen-off broadcast
        // produces.
        ServiceController<ServiceLockScreen> lockScreen = Robolectric.buildService(ServiceLockScreen.class).create();

        // the screen goes off: the receiver the service listens with starts it
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Background.broadcast(Intent.ACTION_SCREEN_OFF);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), started.getComponent().getClassName());
        lockScreen.withIntent(started).startCommand(0, 1);
        View shown = Background.overlays().get(0);
        // The stored 50 appears as 10°C, a Fahrenheit value converted: (50 − 32) × 5 / 9 = 10.
        assertEquals("10°C", ((TextView) shown.findViewById(R.id.tv_lock_temperature)).getText().toString());
        assertEquals("Hanoi, Vietnam", ((TextView) shown.findViewById(R.id.tv_lock_address)).getText().toString());

        shown.findViewById(R.id.btn_lock_unlock).performClick();
        assertTrue(Background.overlays().isEmpty());
        assertUnlockBroadcast();

        // A second start command brings the overlay back, this time for the turn-off button.
        lockScreen.startCommand(0, 2);
        Background.overlays().get(0).findViewById(R.id.btn_lock_turn_off).performClick();
        assertTrue(Background.overlays().isEmpty());
        assertUnlockBroadcast();
        // Turning off clears the stored setting as well as removing the overlay.
        assertFalse(PreferenceHelper.isLockScreenEnable(app()));
        assertTrue(shadowOf(lockScreen.get()).isStoppedBySelf());

        // turned off elsewhere, the next screen event takes the lock screen down
        Background.broadcast(Intent.ACTION_SCREEN_ON);
        // With the setting already off, a screen-on event stops the service.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    private static void assertUnlockBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("com.galvafen.live.weather.forecast.apps.unlock", sent.get(sent.size() - 1).getAction());
        // Clearing the list makes the next check see only broadcasts sent after this one.
        sent.clear();
    }
}
