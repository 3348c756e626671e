/*
 * Draws one instance of the 4-row widget. It picks the address for the widget's stored position
 * and loads that address's weather. Without weather, it shows the empty views and may ask for a
 * refresh; otherwise it fills the layout chosen by height. The hourly and daily rows are not built
 * here: the list services fill them after notifyAppWidgetViewDataChanged. Subclasses change only
 * the empty views and the background, through createEmpty and bindBackground.
 */
package com.galvafen.live.weather.forecast.apps.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.weather.Currently;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.widgets.base.WeatherWidgetProvider;

/**
 * The 4-row weather widget: place, date, time, current weather on the condition's background,
 * then, as its height allows, a page of hours and a page of days.
 */
public class WeatherWidget extends WeatherWidgetProvider {

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public int getLayoutId(Context context) {
        // By the height stored at the last resize, largest first
        if (isHeightForExtendedLayout(context)) return R.layout.widget_weather_extended;
        if (isHeightForFullLayout(context)) return R.layout.widget_weather;
        if (isHeightForBasicLayout(context)) return R.layout.widget_weather_basic;
        return R.layout.widget_weather_small;
    }

    @Override
    public Class getWidgetClass() {
        return WeatherWidget.class;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited navigator is created on the first update and reused after that.
        if (navigator == null) navigator = new WidgetAddressNavigator();
        Address address = navigator.selectAddress(context, WidgetPreferences.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        // Without an address no weather is looked up, and either null leads to the empty views.
        WeatherEntity weather = address == null ? null : navigator.getWeatherForAddress(context, address);
        if (weather == null || weather.getCurrently() == null) {
            appWidgetManager.updateAppWidget(appWidgetId, createEmpty(context, appWidgetId));
            // A refresh is requested only for an existing address whose cooldown, checked by its
            // address id, has elapsed.
            if (address != null && WidgetPreferences.isCooldownElapsed(ApplicationModules.getAddressId(address))) requestRefresh(context, address);
            return;
        }
        Currently currently = weather.getCurrently();
        // The new RemoteViews replaces the whole widget, so every view below must be set on each
        // update.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        bindViews(context, views, appWidgetId, address);
        bindRemoteAdapters(context, views, appWidgetId);
        bindBackground(context, views, appWidgetId, currently.getIcon());

        // The current location shows a generic label unless showing its name is switched on. Other
        // addresses always show their formatted address.
        boolean genericName = address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context);
        views.setTextViewText(R.id.tv_widget_address, genericName ? context.getString(R.string.txt_current_location) : address.getFormatted_address());
        // INVISIBLE rather than GONE when there is one address, so the arrows keep their space in
        // the layout.
        int arrows = addressCount > 1 ? View.VISIBLE : View.INVISIBLE;
        views.setViewVisibility(R.id.iv_previous_widget, arrows);
        views.setViewVisibility(R.id.iv_next_widget, arrows);

        // GONE hides both the date and the hour, but their text is still set below.
        int dateTime = WidgetSettings.isShowDateTime(context) ? View.VISIBLE : View.GONE;
        views.setViewVisibility(R.id.tv_widget_date, dateTime);
        views.setViewVisibility(R.id.tv_widget_hour, dateTime);
        // Passes null as the zone for the current location and the reply's zone for other
        // addresses.
        views.setTextViewText(R.id.tv_widget_date, getDateHeader(context, address.isCurrentAddress ? null : weather.getTimezone()));
        // A timeFormat of "12h" gives, for example, "03:05 PM"; any other value gives "15:05".
        views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentTime(getTimezoneOffset(address, weather), timeFormat.equals("12h") ? "hh:mm a" : "HH:mm"));

        views.setImageViewResource(R.id.iv_widget_weather, getWeatherIconId(String.valueOf(currently.getSummary()), currently.getIcon()));
        views.setTextViewText(R.id.tv_widget_temperature, formatTemperature(currently.getTemperature()));
        views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
        views.setTextViewText(R.id.tv_widget_wind, formatWindSpeed(context, currently.getWindSpeed()));

        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Keeps the spinner of a refresh still running across this redraw
        updateRefreshVisibility(context, appWidgetId);
        // The lists reload their rows (and move to the next page after a tap on one)
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        // Called last, after the widget already shows the stored weather.
        refreshIfStale(context, address, weather);
    }

    protected RemoteViews createEmpty(Context context, int appWidgetId) {
        return createEmptyViews(context, appWidgetId);
    }

    protected void bindBackground(Context context, RemoteViews views, int appWidgetId, String icon) {
        views.setImageViewResource(R.id.iv_background_widget, getBackgroundResource(context, icon));
    }

    /**
     * The reply is in °F; e.g. 50.0 shows "10°C" or "50°F".
     */
    private String formatTemperature(double fahrenheit) {
        // Any unit other than "F" converts to Celsius, and the suffix is still the stored unit
        // letter.
        double value = temperatureUnit.equals("F") ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit);
        return Math.round(value) + "°" + temperatureUnit;
    }
}
