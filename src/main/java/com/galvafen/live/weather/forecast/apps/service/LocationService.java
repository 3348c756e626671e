/*
 * Sticky service that finds the device's current position and turns it into a saved current
 * address. Each start reconnects a Google Play Services client; once connected with location
 * permission, it asks the fused provider for one high-accuracy fix and arms a three-minute timeout
 * that reconnects when WeatherUtils allows it. Each fix is kept in lastLocation and passed to
 * FetchAddressIntentService, whose answer returns through AddressResultReceiver. An empty or
 * failed answer falls back to a web geocoding request whose JSON reply is parsed off the main
 * thread. A resolved address is saved under KEY_OBJECT_ADDRESS, broadcast, and pushed to widgets,
 * the notification and EventBus; failures broadcast DETECT_LOCATION false.
 */
package com.galvafen.live.weather.forecast.apps.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galvafen.live.weather.forecast.apps.network.ApiUrls;
import com.galvafen.live.weather.forecast.apps.network.NetworkClient;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherListener;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.utils.CityStore;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.CurrentLocation.AddressLocation;
import com.galvafen.live.weather.forecast.apps.models.CurrentLocation.Components;
import com.galvafen.live.weather.forecast.apps.models.CurrentLocation.CurrentLocation;
import com.galvafen.live.weather.forecast.apps.models.Event;
import com.galvafen.live.weather.forecast.apps.models.GeoPlace;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.Location.Geometry;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetSettings;
import com.utility.DebugLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements Response.ErrorListener, WeatherListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener , LocationListener {
    /**
     * Set to the service itself in onCreate; onConnected returns at once while it is still null.
     */
    private Context context;
    /**
     * Stays null when Play Services is unavailable or building threw; connectClient tries to build
     * it again.
     */
    private GoogleApiClient apiClient;
    /**
     * Its Handler is bound to the thread running onCreate, so onReceiveResult runs there.
     */
    private AddressResultReceiver addressReceiver;
    private Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks can cancel the pending timeout before it is posted
     * again.
     */
    private Runnable timeoutRunnable = this::onTimeout;
    /** Registered in onCreate, unregistered in onDestroy. */
    private ContentObserver settingsObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        addressReceiver = new AddressResultReceiver(new Handler());
        // The receiver and observer registered here are released in onDestroy; the client is only
        // built here and is connected later from onStartCommand.
        buildApiClient();
        this.registerReceiver(providerReceiver, new android.content.IntentFilter("android.location.PROVIDERS_CHANGED"));
        registerSettingsObserver();
    }

    /**
     * Builds without connecting; when Play Services is not SUCCESS or the builder throws,
     * apiClient stays null and a failed detection is broadcast.
     */
    protected synchronized void buildApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            } else broadcastDetectionFailed();
        }catch (Exception e){
            // Building the client failed; reported as a failed detection.
            broadcastDetectionFailed();
        }
    }

    private void connectClient() {
        try {
            // Disconnecting first makes every call start a fresh connection, so onConnected runs
            // again and issues a new single-fix request; VerifyError is an Error rather than an
            // Exception, so it needs its own catch.
            disconnectClient();
            if (apiClient == null) buildApiClient();
            if (apiClient != null) apiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (VerifyError ignore) {

        }
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding returns no interface.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.loge("LocationService - onStartCommand");
        connectClient();
		// START_STICKY lets the system recreate the service after it is killed; the intent is
		// never read, so a null one does no harm here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		DebugLog.loge("LocationService - onDestroy");
        // Undoes onCreate's registrations and removes any pending timeout, so no reconnect runs
        // after the service is gone.
        unregisterReceiver(providerReceiver);
		disconnectClient();
        if (handler != null)
            handler.removeCallbacks(timeoutRunnable);
        getContentResolver().unregisterContentObserver(settingsObserver);
        super.onDestroy();
	}

	@Override
	public void onConnected(Bundle bundle) {
        if (context == null) return;
        try {
            // Both fine and coarse permission must be granted; without them neither a request nor
            // a timeout is made, but a pending address request is still replayed below.
            if (hasLocationPermission(context)) {
                // Armed before the request, so if no fix arrives within 180000 ms onTimeout
                // reconnects and asks again.
                scheduleTimeout();
                com.google.android.gms.location.LocationRequest locationRequest = com.google.android.gms.location.LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(180000L); // 3 minutes, in milliseconds
                locationRequest.setFastestInterval(30000L); // 30 seconds, in milliseconds
                // The request ends after the first fix; later fixes come only from another
                // connectClient call.
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // addressRequested stays true from requestAddress until AddressResultReceiver answers,
            // so a lookup still pending when the client reconnects is started again.
            if (addressRequested) requestAddress();
        }catch (Exception e){

        }
	}

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int finePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // True only when both permissions are granted; one alone is not enough.
        return (finePermission == PackageManager.PERMISSION_GRANTED ) && (coarsePermission == PackageManager.PERMISSION_GRANTED );
    }


    @Override
	public void onConnectionSuspended(int i) {
		// if it suspended for some reason, try to reconnect.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Reports failure without retrying; a new attempt waits for the next onStartCommand, a
		// provider change or a timeout already armed.
		disconnectClient();
		broadcastDetectionFailed();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			DebugLog.logd("\n----\nlatitude: " + location.getLatitude() + "\nlongitude: " + location.getLongitude()
					+ "\n----");

            // Every later step reads this field: the lookup intent, the result receiver, the web
            // fallback and the coordinates that get saved.
            lastLocation = location;


            requestAddress();
        }
	}

    /**
     * Removing before posting keeps at most one timeout pending.
     */
    private void scheduleTimeout (){
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 180000L);
    }

    /**
     * When a refresh is not allowed it reschedules itself, so canRefreshLocation is polled every
     * 180000 ms until it returns true.
     */
    private void onTimeout() {
        if (WeatherUtils.canRefreshLocation(this)){
            connectClient();
        }else {
            scheduleTimeout();
        }
    }

    /**
     * On a provider change, GPS on means reconnecting for a fresh fix; GPS off means only retrying
     * the lookup for the last known fix.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                connectClient();
            } else {
                retryAddressFetch();
            }
        }
    };

    private void retryAddressFetch (){
        if (lastLocation != null)
            requestAddress();
    }

    protected Location lastLocation;

    public boolean isGpsEnabled (){
        // Any exception, such as a missing LocationManager, counts as GPS disabled.
        try {
            return ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignore){

        }
        return false;
    }
	// geolocation api:
    private void fetchAddress(double latitude, double longitude) {
        // With no network nothing is sent and no failure is broadcast; the reply arrives in
        // onSuccess, or in onErrorResponse or onError with ADDRESS_DETAILS.
        try {
            if (WeatherUtils.isNetworkConnected(this)) {
                DebugLog.loge("");
                NetworkClient clientServer = new NetworkClient();
                clientServer.sendRequest(ApiUrls.getAddressUrl(latitude, longitude), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley error counts as a failed detection.
        broadcastDetectionFailed();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType requestType, String response, String requestTag) {
        // Only a non-empty ADDRESS_DETAILS reply is handled; anything else is dropped without a
        // broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()){
            // Parsing, saving and broadcasting run on the io scheduler; an error is delivered on
            // the main thread to onAddressError.
            Observable.create(emitter -> {
                CurrentLocation currentLocation = parseCurrentLocation(response);
                // An unparsable reply or an empty results list becomes onError, which broadcasts
                // failure.
                if (currentLocation == null || currentLocation.getResults().isEmpty()) {
                    emitter.onError(new NullPointerException(""));
                } else {
                    try {
                        String address = currentLocation.getResults().get(0).getFormatted_address();
                        String shortName = buildAddressFromComponents(currentLocation.getResults().get(0));
                        // With the setting off, both the saved address and the GeoPlace full name
                        // become the short name.
                        if (!WeatherUtils.isShowFullAddress(context)) address = shortName;
                        Address currentAddress = new Address();
                        // Coordinates come from lastLocation rather than the reply, so the saved
                        // address is tied to the fix that was looked up.
                        Geometry geometry = new Geometry(new com.galvafen.live.weather.forecast.apps.models.Location.Location(lastLocation.getLatitude(),lastLocation.getLongitude()));
                        currentAddress.setFormatted_address(address);
                        currentAddress.setGeometry(geometry);
                        currentAddress.isCurrentAddress = true;
                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
                        notifyAddressChanged();
                        sendBroadcast(new Intent("com.galvafen.live.weather.forecast.appsBROADCAST_LOCATION_SERVICE_ACTION"));
                        // Same four-decimal key format as FetchAddressIntentService, so its cache
                        // fallback can find this entry.
                        DecimalFormat df = new DecimalFormat("#.####");
                        GeoPlace geoPlaceRes = new GeoPlace();
                        geoPlaceRes.latitude = df.format(lastLocation.getLatitude());
                        geoPlaceRes.longitude = df.format(lastLocation.getLongitude());
                        geoPlaceRes.full_address_name = address;
                        geoPlaceRes.short_address_name = shortName;
                        CityStore.saveGeoPlace(this, geoPlaceRes);
                        emitter.onNext(true);
                    }catch (Exception e){
                        DebugLog.loge(e);
                        emitter.onError(e);
                    }
                }
                // Once onError has been called, the create emitter ignores this onComplete.
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> ignore(o), e -> onAddressError(e));
        }
    }

    /**
     * Success values carry nothing; the work already happened inside the emitter.
     */
    private static void ignore(Object ignore){

    }

    private void onAddressError(Throwable e) {
        broadcastDetectionFailed();
    }

    /**
     * Builds "state, country" in component order, e.g. components [Paris locality, Île-de-France
     * administrative_area_level_1, France country] give "Île-de-France, France"; an empty list
     * gives "", and any exception returns the formatted address.
     */
    private String buildAddressFromComponents(AddressLocation currentLocation) {
        if (currentLocation == null) return "";
        try {
            StringBuilder address = new StringBuilder();
            ArrayList<Components> addressComponents = currentLocation.address_components;
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1"))
                    address.append(addressComponents.get(i).long_name);
                if (addressComponents.get(i).types.contains("country")) {
                    address.append(", ");
                    address.append(addressComponents.get(i).long_name);
                }
            }
            return address.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return currentLocation.getFormatted_address();
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String response) {
        // Only address requests report failure; errors for other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS){
            broadcastDetectionFailed();
        }
    }

    private void broadcastDetectionFailed() {
        // Same action as the success broadcasts; only the DETECT_LOCATION false extra marks a
        // failure, since success broadcasts carry no extra.
        Intent intent = new Intent("com.galvafen.live.weather.forecast.appsBROADCAST_LOCATION_SERVICE_ACTION");
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    private CurrentLocation parseCurrentLocation(String mainResult) {
        try {
            Gson gson = new Gson();
            // Any malformed JSON lands in the catch and returns null, which the caller treats as
            // no result.
            JsonObject job = gson.fromJson(mainResult, JsonObject.class);
            java.lang.reflect.Type type = new TypeToken<CurrentLocation>() {
            }.getType();
            return gson.fromJson(job, type);
        } catch (Exception e) {
            return null;
        }
    }



    /*** address fetch ***/

	protected boolean addressRequested = false;

    public void requestAddress (){
        // The flag is set first, so a lookup that cannot start yet is replayed by onConnected.
        addressRequested = true;
        startFetchService();
    }

    protected void startFetchService() {
        try {
            // FetchAddressIntentService reads these two extras; RECEIVER routes its answer back to
            // addressReceiver.
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.galvafen.live.weather.forecast.apps.RECEIVER", addressReceiver);
            intent.putExtra("com.galvafen.live.weather.forecast.apps.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
            // No lookup will answer: reported as a failed detection.
            broadcastDetectionFailed();
        }
    }

    class AddressResultReceiver extends android.os.ResultReceiver {

        AddressResultReceiver(android.os.Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The pending flag is cleared first, so even an answer ignored for lack of
            // lastLocation ends the request.
            addressRequested = false;
            String address = resultData.getString("com.galvafen.live.weather.forecast.apps.RESULT_DATA_KEY");
            if (lastLocation != null) {
                // Code 0 with text is saved directly; code 0 with empty text (e.g. a short name
                // from two or fewer Geocoder lines) or code 1 falls back to the web lookup.
                if (resultCode == 0) {
                    if (address == null || address.isEmpty()) {
                        fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    } else {
                        // No GeoPlace is saved here because the lookup service already cached this
                        // address or served it from that cache.
                        Address currentAddress = new Address();
                        currentAddress.setFormatted_address(address);
                        currentAddress.isCurrentAddress = true;
                        currentAddress.setGeometry(new com.galvafen.live.weather.forecast.apps.models.Location.Geometry
                                (new com.galvafen.live.weather.forecast.apps.models.Location.Location(lastLocation.getLatitude(),lastLocation.getLongitude())));

                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);

                        Intent intent = new Intent("com.galvafen.live.weather.forecast.appsBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(intent);

                        notifyAddressChanged();
                    }
                } else {
                    DebugLog.loge("ERROR: " + address);
                    fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }


    public void registerSettingsObserver() {

        getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                settingsObserver = new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);

                        try {

                            String path = uri.getPath();
                            String end = "/";
                            String key = path.substring(path.lastIndexOf(end) + 1, path.length());
                            // power saver switches
                            if (key.equals("user_powersaver_enable")
                                    || key.equals("psm_switch")) {

                                // A setting with no value makes getString return null, and the
                                // resulting exception is caught below.
                                DebugLog.loge("isPowerSaveMode: "
                                        + Settings.System.getString(getContentResolver(), key).equals("1"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void notifyAddressChanged() {
        // Called from both success paths: widgets refresh only when they show the current location
        // name, the ongoing notification restarts only below Android O when enabled, and the
        // EventBus event is always posted.
        DebugLog.logd("");
        if (WidgetSettings.isShowCurrentLocationName(context))
            WeatherUtils.refreshAllWidgets(context);
        if (WeatherUtils.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            OngoingNotificationService.start(context, new Intent());
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }
}
