/*
 * Posts the daily weather notification for one saved place when an intent with HOUR_OF_DAY arrives
 * in the first five minutes of that hour. onHandleIntent checks the hour and a flag kept per day
 * and hour. fetchWeather then picks the address and shows cached weather at once. When that cache
 * is older than 15 minutes, requestWeather asks the network through the main-thread handler.
 * onSuccess parses the reply, shows the notification again and saves the data for the next run,
 * with weatherEntity, address and addressName carrying state between these steps.
 */
package com.galvafen.live.weather.forecast.apps.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.Preference;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.weather.Currently;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherListener;
import com.galvafen.live.weather.forecast.apps.network.WeatherRequest;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherListener {
    /**
     * The service object is created on the main thread, so this handler runs posted requests on
     * the main looper rather than on the IntentService worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Today's date as dd/MM/yyyy, a space and the requested hour; it is stored as the flag that
     * blocks a second notification for the same day and hour.
     */
    private String notificationKey;
    private WeatherEntity weatherEntity;
    private Address address = new Address();
    private String addressName;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources, such as the channel name and the localized summary, are resolved through the
        // context that LocaleHelper.applyLocale returns.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without HOUR_OF_DAY has nothing to match, so it is dropped.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("HOUR_OF_DAY"))
            return;

        final int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        // The HH pattern gives the hour from 00 to 23, which parses to an int that is compared
        // directly with the extra.
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);
        notificationKey = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
        // Example: hour 7 handled at 07:04 passes, while at 07:06 or 08:02 it is dropped. The flag
        // is written before the fetch, so a failed fetch is not retried for that hour.
        // DailyNotificationService uses the same preference key, so whichever service runs first
        // for a given day and hour blocks the other.
        if (hour == currentHour && currentMinutes <= 5) {

            String flag = SharedPreference.getString(this, "com.galvafen.live.weather.forecast.apps.DAILY_NOTIFICATION_FLAG", "");
            if (!flag.equals(notificationKey)) {
                SharedPreference.setString(this, "com.galvafen.live.weather.forecast.apps.DAILY_NOTIFICATION_FLAG", notificationKey);
                fetchWeather();
            }
        }

    }

    /**
     * Does nothing when weatherEntity is null. The stored temperature is shown raw as °F, or
     * converted with fahrenheitToCelsius otherwise.
     */
    private void showNotification() {
        Intent intent = new Intent(AlarmService.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weatherEntity != null) {

            Currently currently = weatherEntity.getCurrently();

            String temperature = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this));

            if (isFahrenheit) {
                temperature = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
            }

            int iconResource = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);

            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with that
            // code and makes a new one; the flags on the intent bring MainActivity to the top of a
            // new or existing task, clearing activities above it.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                            .setContentTitle(addressName)
                            .setContentText(temperature)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(iconResource);

            // On Android O and later a notification needs a channel, so it is created before
            // notify; the id is the same one DailyNotificationService uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                NotificationChannel mChannel = new NotificationChannel("weather_daily_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                mBuilder.setChannelId("weather_daily_notification");
                notificationManager.createNotificationChannel(mChannel);
            }

            Notification notification = mBuilder.build();

            // The assignment replaces any flags the builder set and leaves only auto-cancel, so a
            // tap dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // The fixed id 1100 makes each post replace the previous one; fetchWeather cancels
            // this same id, and DailyNotificationService posts under it too.
            notificationManager.notify(1100, notification);
        }
    }


    // load the saved address and its weather
    private void fetchWeather() {
        // Current-location mode reads the one stored address object; otherwise the first saved
        // address is used. The TypeToken type is what getObjectSPR is given to rebuild that
        // object.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {
        }.getType();

        // Reset so the address from an earlier run cannot carry over into this one.
        address = null;
        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            address = Preference.getAddressList(this).get(0);
        }

        // With no address at all, the shown notification is removed. An address without
        // coordinates only ends the run and leaves any notification in place.
        if (address == null)
            NotificationManagerCompat.from(this).cancel(1100);

        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }

        addressName = address.getFormatted_address();
        final double latitude = address.getGeometry().getLocation().getLat();
        final double longitude = address.getGeometry().getLocation().getLng();

        // Cached data is shown at once and may be old; a fresh reply later replaces it under the
        // same notification id.
        weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));

        showNotification();

        // 15 * 60 * 1000 = 900000 ms. Example: data saved 10 minutes ago is used and no request is
        // made. Data saved 20 minutes ago, or no cached data, leads to a request if a network is
        // connected.
        if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
            DebugLog.loge("\nUse data in DB - Data updated: "
                    + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            return;
        }

        if (WeatherUtils.isNetworkConnected(this)) {
            // The reply comes back to onSuccess, because this service is passed to the request as
            // its listener.
            handler.post(() -> requestWeather(latitude, longitude));
        }
    }

    private void requestWeather(double lat, double lon) {
        // The request type tags the reply, so onSuccess handles only NOTIFI_WEATHER answers.
        WeatherRequest weatherRequest = new WeatherRequest(RequestType.NOTIFI_WEATHER, this);
        weatherRequest.requestWeather(lat, lon, 0L);
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        // When parsing yields null, nothing is shown or saved. Otherwise the entity is stamped
        // with the current time and saved under the address id, which lets the next run's
        // 15-minute check skip the network.
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            weatherEntity = WeatherUtils.parseWeather(response);
            showNotification();
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);

                }
            }

        }
    }

    @Override
    public void onError(RequestType type, int code, String message) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

}
