/*
 * Serves one widget's daily list: the widget id from the intent goes to a WidgetListFactory in
 * daily mode, and a missing id becomes 0.
 */
package com.galvafen.live.weather.forecast.apps.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Rows of a widget's daily list (widget_daily_list).
 */
public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(getApplicationContext(), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0), true);
    }
}
