/*
 * Builds the daily weather notification under a JobIntentService. start enqueues an intent, and
 * onHandleWork matches HOUR_OF_DAY against the current time within 15 minutes, then checks a flag
 * kept per day and hour. fetchWeather picks the address and shows cached weather; when that cache
 * is over 15 minutes old, a network request is posted to the main-thread handler. onSuccess shows
 * the parsed reply and saves it for the next run's cache, with weatherEntity, address and
 * addressName passing state between these steps to showNotification.
 */
package com.galvafen.live.weather.forecast.apps.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, WeatherListener {
    /**
     * The service object is created on the main thread, so requests posted here run on the main
     * looper, not on the thread that runs onHandleWork.
     */
    private Handler handler = new Handler();
    /**
     * Today's date as dd/MM/yyyy, a space and the requested hour; this value is stored as the flag
     * for that day and hour.
     */
    private String notificationKey;
    private WeatherEntity weatherEntity;
    private Address address = new Address();
    private String addressName;

    /**
     * All work for this class is enqueued with job id 131; JobIntentService expects one fixed id
     * for every enqueue of the same class.
     */
    public static void start(Context context, Intent intent) {
        enqueueWork(context, DailyNotificationService.class, 131, intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources such as the channel name and the localized summary are resolved through the
        // context that LocaleHelper.applyLocale returns.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // An intent without HOUR_OF_DAY is dropped.
        if ( intent.getExtras() == null || !intent.getExtras().containsKey("HOUR_OF_DAY"))
            return;

        final int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        int currentHour = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));
        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);
        notificationKey = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
        // Example: hour 7 handled at 07:12 passes, while at 07:16 it is dropped. The flag shares
        // its preference key with AlarmService and is written before the fetch, so a repeat for
        // the same day and hour is skipped even if the fetch fails.
        if (hour == currentHour && currentMinutes <= 15) {

            String flag = SharedPreference.getString(this, "com.galvafen.live.weather.forecast.apps.DAILY_NOTIFICATION_FLAG", "");
            if (!flag.equals(notificationKey)) {
                SharedPreference.setString(this, "com.galvafen.live.weather.forecast.apps.DAILY_NOTIFICATION_FLAG", notificationKey);
                fetchWeather();
            }
        }
    }


    /**
     * Formats a millisecond timestamp with a Joda pattern in the default time zone; HH gives 00 to
     * 23 and mm gives 00 to 59, both of which parse directly as ints.
     */
    private String formatDate(long timestamp, String pattern) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
        fmt.withLocale(Locale.ENGLISH);
        return fmt.print(timestamp);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {
        // Any exception, including a NotFoundException from getResourceEntryName for an unknown
        // icon id, is printed, and no notification is posted.
        try {
            Intent intent = new Intent(DailyNotificationService.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (weatherEntity != null) {

                Currently currently = weatherEntity.getCurrently();

                String temperature = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
                boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this));

                if (isFahrenheit) {
                    temperature = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
                }

                int iconResource = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);

                // The id from getWeatherIcon is mapped to the drawable with the same entry name
                // in this package. If no such drawable exists, getIdentifier returns 0.
                String iconName = getResources().getResourceEntryName(iconResource);
                int res = getResources().getIdentifier(iconName, "drawable", getPackageName());

                final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with
                // that code and makes a new one that opens MainActivity.
                Notification.Builder mBuilder = new Notification.Builder(this)
                        .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentTitle(addressName)
                        .setContentText(temperature)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(res);

                // On Android O and later the channel has to exist and be set on the builder before
                // notify; its id is the one AlarmService also uses.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    String NOTIFICATION_CHANNEL_ID = "weather_daily_notification";
                    // Create the NotificationChannel
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.txt_notification), NotificationManager.IMPORTANCE_DEFAULT);

                    mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    assert notificationManager != null;
                    notificationManager.createNotificationChannel(mChannel);
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setGroup("com.galvafen.live.weather.forecast.apps.DailyNotification");
                }

                Notification notification = mBuilder.build();

                // The assignment replaces the builder's flags with auto-cancel alone, so a tap
                // dismisses the notification.
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                assert notificationManager != null;
                // Id 1100 replaces any earlier daily notification, including one posted by
                // AlarmService, and it is the id fetchWeather cancels.
                notificationManager.notify(1100, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // load the saved address and its weather
    private void fetchWeather() {
        // Current-location mode reads the one stored address object; otherwise the first saved
        // address is used, and the TypeToken type is what getObjectSPR is given to rebuild it.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new com.google.gson.reflect.TypeToken<Address>() {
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
            // The reply reaches onSuccess, because this service is passed to the request as its
            // listener.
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
        // When parsing yields null, nothing is shown or saved. Otherwise the entity gets the
        // current time and the formatted address and is saved under the address id, which lets the
        // next run's 15-minute check skip the network.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("");
    }

}
