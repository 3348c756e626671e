package com.galvafen.live.weather.forecast.apps.weather.listeners;

import android.view.View;

/**
 * Toggle callback that passes the view and the isChecked flag.
 */
public interface OnItemToggleListener {

    void onItemToggled(View view, boolean isChecked);
}
