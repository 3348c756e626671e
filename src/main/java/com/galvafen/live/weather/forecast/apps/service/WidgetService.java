/*
 * Refreshes the weather behind home-screen widgets for one address id passed in the job's extras.
 * onHandleWork looks up the address and calls refreshWidget, which finishes early (no network,
 * refresh disabled, zero coordinates, or cache under 30 minutes old), asks for a location first
 * for a current-location entry without geometry, or requests weather. Network results reach
 * onSuccess, are parsed and saved on an RxJava io thread, and are handled on the main thread,
 * where the address id's timestamp is marked or cleared. The volatile refreshing flag holds the
 * job until finishWidgetRefresh clears it or two minutes pass.
 */
package com.galvafen.live.weather.forecast.apps.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.network.LocationRequester;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherListener;
import com.galvafen.live.weather.forecast.apps.network.WeatherRequest;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.utils.DeviceSettings;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.Location.Geometry;
import com.galvafen.live.weather.forecast.apps.models.Location.Location;
import com.galvafen.live.weather.forecast.apps.models.LocationNetwork;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetPreferences;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements WeatherListener {

    public static void start(Context context, Intent data) {
        // Queues the intent under job id 114 for onHandleWork.
        JobIntentService.enqueueWork(context, WidgetService.class, 114, data);
    }

    private Address address;
    /**
     * Id string read from the job's extras; it keys the timestamp that WidgetPreferences marks or
     * clears.
     */
    private String addressId = "";
    private Handler handler;
    /**
     * Set at the start of refreshWidget and cleared only in finishWidgetRefresh; onSuccess drops
     * results once it is false.
     */
    private volatile boolean refreshing;
    private LocationRequester updater;
    private WeatherRequest weatherRequester;

    private Context context;
    /**
     * Start time of the current job, used for the two-minute timeout in onHandleWork.
     */
    private long startTime = 0;

    public WidgetService() {
        refreshing = false;
        handler = new Handler();
        // Callbacks below use this field as their Context.
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both requesters are built with this service, which implements WeatherListener and
        // handles responses in onSuccess and onError.
        updater = new LocationRequester(this);
        weatherRequester = new WeatherRequest(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getExtras() != null) {
            try {
                startTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                // Only intents carrying the widget-refresh key do any work; others leave
                // refreshing false, so the job ends at once.
                if (bundle.containsKey("com.galvafen.live.weather.forecast.appsWIDGET_REFRESH")) {
                    this.addressId = bundle.getString("ADDRESS_ID");
                    // The lookup may return null; refreshWidget then finishes after 1.5 s without
                    // a request.
                    this.address = ApplicationModules.getAddressByName(context, addressId);
                    if (this.addressId != null) refreshWidget(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Keep the job alive until the refresh has finished or timed out
            while (refreshing) {
                // 120000 ms is two minutes; after that the refresh is abandoned, and a result
                // arriving later is dropped by onSuccess.
                if ((System.currentTimeMillis() - startTime) >= 120000L) {
                    DebugLog.loge("TIME_OUT");
                    finishWidgetRefresh();
                }
            }
        }
    }

    private void finishWidgetRefresh() {
        try {
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
            refreshing = false;
            // Removes the name entry stored for this address before every widget is redrawn and
            // the service stops.
            WidgetPreferences.removeName(ApplicationModules.getAddressId(address));
            WeatherUtils.refreshAllWidgets(context);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshWidget(Address address) {
        // Set first so the job waits in onHandleWork for whichever path below ends in
        // finishWidgetRefresh.
        refreshing = true;
        //do refresh
        if (UtilsLib.isNetworkConnect(this) && (address != null)) {
            DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
            boolean allowWidgetRefresh = WeatherUtils.isWidgetRefreshEnabled(context);
            if (!allowWidgetRefresh) {
                // Counts as a refresh, or each redraw of stale weather would start this job again
                WidgetPreferences.markTimestamp(addressId);
                finishWidgetRefresh();
                return;
            }
            // With location on and permission granted, LocationService is also started; a failure
            // to start it is only logged, and the refresh carries on.
            if (DeviceSettings.getInstance().isLocationEnabled(context)) {
                if (WeatherUtils.hasLocationPermission(context)) {
                    try {
                        startService(new Intent(context, LocationService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A current-location entry without coordinates needs a location lookup first; the
            // parsed result re-enters refreshWidget through onLocationParsed.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                handler.post(this::updateCurrentLocation);
            } else {
                double lat = address.getGeometry().getLocation().getLat();
                double lng = address.getGeometry().getLocation().getLng();
                WeatherEntity data = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
                // A latitude or longitude of exactly 0 (no coordinates) posts no request, only the
                // finish.
                if (lat != 0 && lng != 0) {
                    if (data != null) {
                        long interval = System.currentTimeMillis() - data.getUpdatedTime();
                        // 1800000 ms is thirty minutes: data saved twenty minutes ago skips the
                        // request, and the job finishes after 3 s.
                        if (interval < 1800000L) {
                            handler.postDelayed(this::finishWidgetRefresh, 3000);
                            return;
                        }
                    }
                    // The formatted address is passed to the requester before the request is
                    // posted.
                    weatherRequester.setFormattedAddress(address.getFormatted_address());
                    handler.post(() -> requestWeatherAt(lat, lng));
                } else handler.postDelayed(this::finishWidgetRefresh, 1500);
            }
        } else handler.postDelayed(this::finishWidgetRefresh, 1500);
    }

    private void updateCurrentLocation() {
        updater.requestCurrentLocation(context);
    }

    private void requestWeatherAt(double lat, double lng) {
        weatherRequester.requestWeather(lat, lng, 0);
    }

    @SuppressLint("CheckResult")
    private void processWeatherResponse(String response) {
        // Parsing and saving run on the io scheduler, and the result is delivered on the main
        // thread.
        Observable.create(subscriber -> saveWeatherEntity(response, subscriber))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> onWeatherSaved(aBoolean),
                        error -> onWeatherSaveError(error));
    }

    private void saveWeatherEntity(String response, ObservableEmitter subscriber) {
        try {
            WeatherEntity data = WeatherUtils.parseWeather(response);
            if (data != null) {
                data.setUpdatedTime(System.currentTimeMillis());
                // Saved under the address field set in onHandleWork, not under an address passed
                // to refreshWidget after a location lookup.
                ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), data);
                // true means fresh data was stored; false means the response did not parse.
                subscriber.onNext(true);
            } else subscriber.onNext(false);
        } catch (Exception e) {
            DebugLog.loge(e);
            subscriber.onError(e);
        }
        subscriber.onComplete();
    }

    private void onWeatherSaved(Object saved) {
        if ((boolean) saved) {
            // A successful save marks the timestamp for the address id, while a failed parse
            // clears it; either way the job finishes 1 s later.
            WidgetPreferences.markTimestamp(addressId);
        } else {
            WidgetPreferences.clearTimestamp(addressId);

        }
        handler.postDelayed(this::finishWidgetRefresh, 1000);
    }

    private void onWeatherSaveError(Throwable error) {
        WidgetPreferences.clearTimestamp(addressId);
        handler.postDelayed(this::finishWidgetRefresh, 1000);
    }

    @SuppressLint("CheckResult")
    private void processLocationResponse(String response) {
        Observable.create(subscriber -> {
            parseLocationResponse(response, subscriber);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> {
                            onLocationParsed(value);
                        },
                        error -> onLocationParseError(error));
    }

    private void parseLocationResponse(String response, ObservableEmitter subscriber) {
        try {
            LocationNetwork locationNetwork = parseLocationNetwork(response);
            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                // A null city yields a label such as ",France"; the built address is also stored
                // under KEY_OBJECT_ADDRESS before being emitted.
                address.setFormatted_address(String.format("%s,%s", (locationNetwork.getCity() == null) ? "" : locationNetwork.getCity(), locationNetwork.getCountry()));
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                // If building fails, for example because parseLocationNetwork returned null, the
                // address keeps the generic current-location label and no geometry, so
                // onLocationParsed ends the refresh as a failure.
                address.setFormatted_address(context.getString(R.string.txt_current_location));
            }
            subscriber.onNext(address);
        } catch (Exception e) {
            DebugLog.loge(e);
            subscriber.onError(e);
        }
        subscriber.onComplete();
    }

    private void onLocationParsed(Object aObj) {
        Address address = (Address) aObj;
        if (address.getGeometry() == null) finishAfterFailure();
        else refreshWidget(address);
    }

    private void onLocationParseError(Throwable error) {
        finishAfterFailure();
    }

    private void finishAfterFailure() {
        // Clears the address id's timestamp and then finishes after 1 s; used for failed location
        // lookups and request errors.
        WidgetPreferences.clearTimestamp(addressId);
        handler.postDelayed(this::finishWidgetRefresh, 1000);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        DebugLog.loge("\nGet weather data success\n" + extra);
        // Results that arrive after a finish or timeout are ignored.
        if (!refreshing) return;
        // Weather responses are parsed and saved; IP-based location responses go through the
        // location path instead.
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            processWeatherResponse(response);
        } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            processLocationResponse(response);
        }
    }

    private LocationNetwork parseLocationNetwork(String response) {
        try {
            Gson gSon = new Gson();
            // Parsed to a JsonObject first, then mapped to LocationNetwork; malformed JSON makes
            // the method return null.
            JsonObject json = gSon.fromJson(response, JsonObject.class);
            return gSon.fromJson(json, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onError(RequestType type, int code, String msg) {
        DebugLog.loge("\nTAG: " + type + "\naddress_id: " + addressId);
        finishAfterFailure();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
