package com.galvafen.live.weather.forecast.apps.weather.listeners;

import android.view.View;

/**
 * Click callback for items, carrying the item's position and a long-click flag.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position, boolean isLongClick);
}
