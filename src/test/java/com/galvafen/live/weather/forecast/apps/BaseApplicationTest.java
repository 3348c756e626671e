/*
 * Checks what the process start leaves in place: one android-job request under the frequency tag,
 * and which receiver classes the application registered for screen-on, minute-tick and power-save
 * broadcasts. receiverFor searches the shadow application's registered receivers by the action in
 * each one's filter.
 */
package com.galvafen.live.weather.forecast.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;

import com.evernote.android.job.JobManager;
import com.galvafen.live.weather.forecast.apps.receiver.ClockReceiver;
import com.galvafen.live.weather.forecast.apps.receiver.PowerSaveModeReceiver;
import com.galvafen.live.weather.forecast.apps.receiver.ScreenStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * The process start: Robolectric creates BaseApplication from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void processStartSchedulesTheFrequencyJobAndRegistersReceivers() {
        // scheduled three times on each start, the frequency job keeps one request
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag").size());
        assertEquals(ScreenStateReceiver.class, receiverFor(Intent.ACTION_SCREEN_ON));
        // the widgets' clock and power-save icon
        assertEquals(ClockReceiver.class, receiverFor(Intent.ACTION_TIME_TICK));
        assertEquals(PowerSaveModeReceiver.class, receiverFor(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }

    /**
     * Returns the class of the first registered receiver whose filter lists the action, or null
     * when none does, so a missing registration fails the assertEquals with null as the actual
     * value rather than throwing.
     */
    private static Class<?> receiverFor(String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(AppRun.app()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) return wrapper.getBroadcastReceiver().getClass();
        }
        return null;
    }
}
