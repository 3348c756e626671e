/*
 * Passes a click to onDebouncedClick only if more than 600 ms of uptime have passed since the
 * previous click on this instance.
 */
package com.galvafen.live.weather.forecast.apps.weather.listeners;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long clickTime = SystemClock.uptimeMillis();

        long deltaTime = clickTime - lastClickTime;

        // Updated even for dropped clicks, so taps every 500 ms are all dropped after the first.
        lastClickTime = clickTime;

        if (deltaTime <= 600) {
            return;
        }

        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);

}
