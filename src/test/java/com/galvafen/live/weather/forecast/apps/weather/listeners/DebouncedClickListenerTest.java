/*
 * Clicks a button that has a DebouncedClickListener while advancing the Robolectric clock, and
 * checks that a click within 600 ms of the previous one is dropped.
 */
package com.galvafen.live.weather.forecast.apps.weather.listeners;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DebouncedClickListenerTest {

    @Test
    public void clicksWithin600MsOfThePreviousOneAreDropped() {
        final int[] clicks = {0};
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks[0]++;
            }
        });

        // The first click comes 1000 ms in and is counted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        button.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // 500 ms after the first click, under 600 ms, so it is dropped.
        button.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(700));
        // 700 ms after the dropped click and 1200 ms after the counted one, over 600 ms either
        // way, so it is counted.
        button.performClick();

        assertEquals(2, clicks[0]);
    }
}
