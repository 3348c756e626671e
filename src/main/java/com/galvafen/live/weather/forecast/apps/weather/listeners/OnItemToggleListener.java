package com.galvafen.live.weather.forecast.apps.weather.listeners;

import android.view.View;

/**
 * Toggle callback that passes the view and the setChecked flag.
 */
public interface OnItemToggleListener {

    void onItemToggled(View view, boolean setChecked);
}
