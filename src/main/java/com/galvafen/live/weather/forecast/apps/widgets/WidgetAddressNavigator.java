/*
 * Lets each home-screen widget step through the app's saved address list and remembers the chosen
 * address per widget id. The list and weather data come from ApplicationModules, while each
 * widget's address id and list position are written with WidgetPreferences.saveWidgetAddress and
 * read back with getWidgetAddressPosition. The next and previous moves wrap around the ends of the
 * list, store the new entry, then call sendWidgetUpdate so the given provider class redraws its
 * instances. selectAddress instead forces an arbitrary position into range.
 */
package com.galvafen.live.weather.forecast.apps.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressNavigator {
    /**
     * Weather data is looked up by the id derived from the address, not by the Address object
     * itself.
     */
    public WeatherEntity getWeatherForAddress(Context context, Address address) {
        return ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    // Clamps the position into the address list and stores the chosen address for the widget
    public Address selectAddress(Context context, int addressPosition, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (!addressList.isEmpty()) {
            // With 3 addresses, position -1 becomes 0 and position 5 becomes 2, so the get below
            // cannot go out of bounds.
            if (addressPosition < 0) {
                addressPosition = 0;
            }
            if (addressPosition >= addressList.size()) {
                addressPosition = addressList.size() - 1;
            }
            Address address = addressList.get(addressPosition);
            WidgetPreferences.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), addressPosition);
            return address;
        } else {
            // With no addresses the widget's entry is reset to an empty id at position 0, and null
            // is returned, so callers must handle a null address.
            WidgetPreferences.saveWidgetAddress(context, appWidgetId, "", 0);
        }
        return null;
    }

    public void moveToNextWidgetAddress(Context context, int appWidgetId, Class widget) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        // This is -1 when the widget has no stored entry or the stored JSON cannot be read.
        int widgetAddressPosition = WidgetPreferences.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + widgetAddressPosition);
        if (!addressList.isEmpty()) {
            // With 3 addresses, stored 2 wraps to 0, a stale 7 also resets to 0, and -1 falls to
            // the else branch and becomes 0.
            if (widgetAddressPosition >= addressList.size() - 1) {
                WidgetPreferences.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addressList.get(0)), 0);
            } else {
                widgetAddressPosition += 1;
                WidgetPreferences.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addressList.get(widgetAddressPosition)), widgetAddressPosition);

            }
        }
        // The update is sent even when the list is empty, so the widget still redraws.
        sendWidgetUpdate(context, widget);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetPreferences.getWidgetAddressPosition(context, appWidgetId));
    }

    public void moveToPreviousWidgetAddress(Context context, int appWidgetId, Class widget) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        int widgetAddressPosition = WidgetPreferences.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + widgetAddressPosition);
        if (!addressList.isEmpty()) {
            // With 3 addresses, stored 0 or -1 wraps to 2, a stale 7 also goes to 2, and 2 steps
            // back to 1.
            if (widgetAddressPosition <= 0 || widgetAddressPosition > addressList.size() - 1) {
                WidgetPreferences.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addressList.get(addressList.size() - 1)), addressList.size() - 1);
            } else {
                widgetAddressPosition -= 1;
                WidgetPreferences.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addressList.get(widgetAddressPosition)), widgetAddressPosition);
            }
        }
        sendWidgetUpdate(context, widget);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetPreferences.getWidgetAddressPosition(context, appWidgetId));
    }

    public void sendWidgetUpdate(Context context, Class widget) {
        Intent intent = new Intent(context, widget);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The broadcast carries every instance id of this provider class, not only the widget that
        // moved, and nothing is sent when none is placed.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widget));
        if (ids != null && ids.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

}
