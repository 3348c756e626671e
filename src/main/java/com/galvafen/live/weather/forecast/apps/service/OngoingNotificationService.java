/*
 * Keeps an ongoing status-bar notification showing the temperature, summary and weather icon for
 * the first saved address, refreshing it from the network when the cached data is old. Each queued
 * job runs refreshWeather, which loads the cached weather for that address, draws the notification
 * at once with the loading spinner, and then either keeps cache younger than fifteen minutes or
 * posts a network request. The volatile refreshing flag is shared between the job thread and the
 * Handler callbacks. onHandleWork spins until onSuccess, an error callback or finishAndStop clears
 * the flag, and each of those redraws so the spinner gives way to the refresh button.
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
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.activities.SettingActivity;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherListener;
import com.galvafen.live.weather.forecast.apps.network.WeatherRequest;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.weather.Currently;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, WeatherListener {

    /**
     * Queues the intent under job id 121, and JobIntentService hands each queued intent in turn to
     * onHandleWork on its worker thread.
     */
    public static void start(Context context, Intent data) {
        JobIntentService.enqueueWork(context, OngoingNotificationService.class, 121, data);
    }

    /**
     * Replaced in refreshWeather by the first stored address or null; onSuccess reads it to decide
     * whether, and under which id, fresh weather is saved.
     */
    private Address address = new Address();
    /**
     * Formatted address drawn on the notification's address line; set only when the address has
     * coordinates.
     */
    private String addressText;
    /**
     * Weather drawn by updateNotification; while null, the notification shows the "--" temperature
     * and the cloudy placeholder icon.
     */
    private WeatherEntity weatherData;

    public OngoingNotificationService() {
        refreshing = false;
        // A Handler built with no Looper argument binds to the Looper of the thread that
        // constructs the service, so posted requests and delayed finishes run there rather than on
        // the job's worker thread.
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // refreshWeather sets refreshing only when it found an address with coordinates; otherwise
        // the wait below ends at once and the job completes.
        refreshWeather();
        // Keep the job alive until the refresh has finished
        while (refreshing) ;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper's locale so resources resolved through this
        // service use it.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    private volatile boolean refreshing;
    private Handler handler;

    public void refreshWeather() {
        try {
            // Cleared first so that an address from an earlier run is not reused when the stored
            // list is now empty.
            address = null;
            List<Address> addresses = ApplicationModules.getAddressList(OngoingNotificationService.this);
            if (addresses != null && !addresses.isEmpty()) address = addresses.get(0);
            if (address == null) {
                // With no saved address, the notification is removed under id 1122, the id
                // updateNotification posts under, and refreshing stays false, so the job ends
                // immediately.
                NotificationManagerCompat.from(OngoingNotificationService.this).cancel(1122);
            } else if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                addressText = address.getFormatted_address();
                final double lat = address.getGeometry().getLocation().getLat();
                final double lng = address.getGeometry().getLocation().getLng();
                // Cached weather for this address id; null on first use, in which case only the
                // placeholder can be drawn.
                weatherData = ApplicationModules.getInstance().getWeatherData(OngoingNotificationService.this, ApplicationModules.getAddressId(address));
                // Set before the first draw so the notification shows the spinner instead of the
                // refresh button while loading.
                refreshing = true;
                if (weatherData != null) {
                    updateNotification();
                    // Age of the cache in milliseconds; 900000 ms is fifteen minutes, so data
                    // saved ten minutes ago is kept and no request is sent.
                    long interval = System.currentTimeMillis() - weatherData.getUpdatedTime();
                    if (interval < 900000L) {
                        DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                        // The 1.5 s delay leaves the spinner visible briefly; finishAndStop then
                        // clears the flag, which releases onHandleWork, redraws and stops the
                        // service.
                        handler.postDelayed(this::finishAndStop, 1500);
                        return;
                    }
                } else {
                    // No cache: the placeholder is drawn with the spinner, and control falls
                    // through to the network request below.
                    updateNotification();
                }
                //load weather data from network
                handler.post(() -> requestWeather(lat, lng));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure clears the flag so the waiting job ends, then redraws with whatever data
            // is held.
            refreshing = false;
            updateNotification();
            stopSelf();
        }
    }

    private void finishAndStop() {
        refreshing = false;
        updateNotification();
        stopSelf();
    }

    private void requestWeather(double lat, double lng) {
        // Results arrive through this service's listener callbacks; onSuccess acts only on the
        // NOTIFI_TEMP_WEATHER type used here.
        new WeatherRequest(RequestType.NOTIFI_TEMP_WEATHER, this).requestWeather(lat, lng, -1);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        try {
            // With the notification turned off in settings, any posted one is removed and nothing
            // is built.
            if (!WeatherUtils.isOngoingNotificationEnabled(this)) {
                NotificationManagerCompat.from(OngoingNotificationService.this).cancel(1122);
                return;
            }
            // Locale-wrapped context, used for the localized summary text and for the large-icon
            // lookup.
            Context appContext = LocaleHelper.applyLocale(this);
            Notification.Builder builder = new Notification.Builder(this);// Update the remote view and notify if the notification manager isn't null.

            RemoteViews simpleContentView = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);// Your custom notification layout
            String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            // Uses the 12-hour pattern with an AM/PM marker when the preference is true, otherwise
            // 24-hour time.
            simpleContentView.setTextViewText(R.id.tv_time_system, isTwelveHourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : time);
            simpleContentView.setTextViewText(R.id.tv_address_name, addressText);

            if (weatherData != null) {
                String iconName;
                Currently c = weatherData.getCurrently();
                String temp;
                int iconNumber;
                int shortValue;
                String prefDegrees = PreferenceHelper.getStringKey("KEY_TEMPERATURE", this);
                // The preference is a string; "true" selects Fahrenheit, and anything else,
                // including a missing value (parseBoolean(null) is false), selects Celsius.
                if (Boolean.parseBoolean(prefDegrees)) {
                    //F
                    shortValue = (int) Math.round(c.getTemperature());
                    temp = shortValue + "°F (" + WeatherUtils.getLocalizedSummary(c.getSummary(), appContext) + ")";
                    // Readings from -130 to -1 are remapped to 140 minus the value to name a
                    // separate drawable: -5 °F gives 145 and the icon "f145", while 72 °F gives
                    // "f72".
                    iconNumber = ((-130 <= shortValue && shortValue <= -1) ? 140 - shortValue : shortValue);
                    iconName = ((-130 <= iconNumber && iconNumber <= -1) ? "ft" : "f") + Math.abs(iconNumber);
                } else {
                    //C
                    shortValue = (int) Math.round(WeatherUtils.fahrenheitToCelsius(c.getTemperature()));
                    temp = shortValue + "°C (" + WeatherUtils.getLocalizedSummary(c.getSummary(), appContext) + ")";
                    // Same scheme in Celsius with an offset of 60: -3 °C becomes 63 and the icon
                    // "t63", while 21 °C gives "t21".
                    iconNumber = ((-60 <= shortValue && shortValue <= -1) ? 60 - shortValue : shortValue);
                    iconName = ((-60 <= iconNumber && iconNumber <= -1) ? "t_" : "t") + Math.abs(iconNumber);
                }
                // Looks the built name up as a drawable in the app package; a result of 0 means no
                // such image exists.
                int smallIconId = getResources().getIdentifier(iconName, "drawable", "com.galvafen.live.weather.forecast.apps");
                // Returning here posts no notification, so whatever was last shown stays as it
                // was.
                if (smallIconId == 0) return;
                builder.setSmallIcon(smallIconId);// Set Small Icon
                int resId = WeatherUtils.getWeatherIcon(c.getSummary(), c.getIcon(), false);// Set Large Icon
                // The weather icon resource is turned into its entry name and resolved again
                // through the locale-wrapped context's resources.
                String iconNameUse = appContext.getResources().getResourceEntryName(resId);
                int idOfValueName = appContext.getResources().getIdentifier(iconNameUse, "drawable", appContext.getPackageName());
                simpleContentView.setTextViewText(R.id.tv_temperature, temp);
                simpleContentView.setImageViewResource(R.id.iv_large_weather, idOfValueName);
            } else {
                simpleContentView.setTextViewText(R.id.tv_temperature, "--");
                simpleContentView.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);

                String name = appContext.getResources().getResourceEntryName(R.drawable.ic_cloudy_min);
                int idOfValueName = appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
                builder.setSmallIcon(idOfValueName);
            }
            Intent notificationIntent = new Intent(this, SettingActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Tapping the notification opens SettingActivity with the new-task and clear-top flags
            // set above.
            PendingIntent pending = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent refresh = new Intent(this, ClockReceiver.class);
            refresh.setAction("REFRESH_ONGOING_NOTIFICATION");
            // The refresh button sends the REFRESH_ONGOING_NOTIFICATION broadcast to
            // ClockReceiver.
            simpleContentView.setOnClickPendingIntent(R.id.iv_refresh_notification, PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, refresh, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setAutoCancel(true);

            builder.setContentIntent(pending);
            builder.setContent(simpleContentView);
            builder.setOngoing(true);

            // Spinner and refresh button swap on the refreshing flag, which is why callers set or
            // clear the flag before calling this method.
            if (refreshing) {
                simpleContentView.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
                simpleContentView.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
            } else {
                simpleContentView.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
                simpleContentView.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            assert notificationManager != null;

            // Android 8.0 and later require a channel; creating one that already exists does not
            // reset it, and this one is silent, without vibration or lights.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// add the channel
                NotificationChannel channel = new NotificationChannel("weather_forecast_ongoing_notification", "Ongoing Notification", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setSound(null, null);
                builder.setChannelId("weather_forecast_ongoing_notification");
                notificationManager.createNotificationChannel(channel);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setGroup("com.galvafen.live.weather.forecast.apps.OngoingNotification");
            }
            Notification note = builder.build();
            // FLAG_NO_CLEAR is added after build, so a "clear all" from the user does not remove
            // the notification.
            note.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(1122, note);
        } catch (Exception e) {
            // Failures are only logged, and the previously posted notification stays.
            DebugLog.loge(e);
        }
    }

    public boolean isTwelveHourFormat() {
        // A missing preference parses as false, which gives 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        // Cleared before the redraw so the refresh button returns; this also releases the wait in
        // onHandleWork.
        refreshing = false;
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // parseWeather may return null; the notification then shows the placeholder and
            // nothing is saved.
            weatherData = WeatherUtils.parseWeather(response);
            updateNotification();
            if (weatherData != null) {
                // The timestamp stored here is what refreshWeather compares with the
                // fifteen-minute limit on its next run.
                weatherData.setUpdatedTime(System.currentTimeMillis());
                //save data to DB
                if (address != null) {
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(OngoingNotificationService.this, ApplicationModules.getAddressId(address), weatherData);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The flag is cleared only after 1 s, so the spinner stays that long before the button
        // returns and the job ends.
        handler.postDelayed(this::endLoadingAfterError, 1000);
    }

    private void endLoadingAfterError() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onError(RequestType type, int code, String msg) {
        // Same 1 s delayed clear as for Volley errors.
        handler.postDelayed(this::endLoadingAfterFailure, 1000);
    }

    private void endLoadingAfterFailure() {
        refreshing = false;
        updateNotification();
    }
}
