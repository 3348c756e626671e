/*
 * Runs as queued background work. onHandleWork reads the first saved place and its cached weather
 * on the worker thread, then posts to the main looper either the card with that weather or a fresh
 * weather request. A successful reply comes back through onSuccess, which parses it, saves it
 * under the place's id and shows the card. The address field carries the place from onHandleWork
 * to that callback.
 */
package com.galvafen.live.weather.forecast.apps.news;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherListener;
import com.galvafen.live.weather.forecast.apps.network.WeatherRequest;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.DebugLog;

import java.util.List;

/**
 * Started by ScreenStateReceiver when today's weather news is due: loads the weather of the first
 * place (the current location when it is detected), from the cache when under 15 minutes old, and
 * shows it in WeatherNewsDialog.
 */
public class GetDataNewsService extends JobIntentService implements WeatherListener {

  // JobIntentService needs one fixed job id per service; 114, 121 and 131 are taken
  public static void start(Context context, Intent intent) {
    enqueueWork(context, GetDataNewsService.class, 141, intent);
  }

  /**
   * Bound to the main looper because onHandleWork runs on a worker thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private Address address;

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleHelper.applyLocale(newBase));
  }

  @Override
  protected void onHandleWork(Intent intent) {
    List<Address> addresses = ApplicationModules.getAddressList(this);
    // No saved place, or a place without coordinates (checked below), means no card at all, not
    // even from the cache.
    if (addresses == null || addresses.isEmpty()) return;
    address = addresses.get(0);
    if (address.getGeometry() == null || address.getGeometry().getLocation() == null) return;

    WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
    // 15 * 60 * 1000 is 900,000 ms: weather saved 10 minutes ago (600,000 ms) is shown as it is,
    // without touching the network.
    if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 15 * 60 * 1000) {
      handler.post(() -> showNews(weather));
    } else if (WeatherUtils.isNetworkConnected(this)) {
      final double lat = address.getGeometry().getLocation().getLat();
      final double lng = address.getGeometry().getLocation().getLng();
      // Volley answers on the main thread, where the card is added too
      handler.post(() -> new WeatherRequest(RequestType.WEATHER_REQUEST, this).requestWeather(lat, lng, 0L));
    } else if (weather != null) {
      handler.post(() -> showNews(weather));
    }
  }

  private void showNews(WeatherEntity weather) {
    try {
      new WeatherNewsDialog(this).show(address, weather);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  @Override
  public void onSuccess(RequestType type, String response, String extra) {
    WeatherEntity weather = WeatherUtils.parseWeather(response);
    if (weather == null) return;
    weather.setAddressFormatted(address.getFormatted_address());
    // Saved before showing, so another run within 15 minutes uses this copy.
    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
    showNews(weather);
  }

  @Override
  public void onError(RequestType type, int code, String message) {
    // A failed request is only logged, and no card is shown.
    DebugLog.loge("weather news: " + code + " " + message);
  }
}
