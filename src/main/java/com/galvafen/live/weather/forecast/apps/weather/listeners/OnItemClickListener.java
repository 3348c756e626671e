package com.galvafen.live.weather.forecast.apps.weather.listeners;

import android.view.View;

/**
 * Click callback for items, carrying an id and an open-state flag.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int id, boolean isOpen);
}
