package com.galvafen.live.weather.forecast.apps.widgets;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * The same widget on a dark backdrop of the opacity chosen in the widgets screen.
 */
public class TransparentWeatherWidget extends WeatherWidget {

    @Override
    public Class getWidgetClass() {
        return TransparentWeatherWidget.class;
    }

    @Override
    protected RemoteViews createEmpty(Context context, int appWidgetId) {
        return createTransparentEmptyViews(context, appWidgetId);
    }

    @Override
    protected void bindBackground(Context context, RemoteViews views, int appWidgetId, String icon) {
        applyBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getTransparentWidgetOpacity(context));
    }
}
