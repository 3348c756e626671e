/*
 * Gives weather screens a common base that listens for setting changes and network results.
 * Dispatcher registration lasts from onCreate until onDestroy, so callbacks arrive only in that
 * span. Every callback does nothing unless a subclass overrides it or the hook it calls.
 * Preference reads go through getContext, which returns the BaseActivity instance rather than the
 * attached host.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.activities.BaseActivity;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherListener;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.galvafen.live.weather.forecast.apps.weather.listeners.FragmentHolder;
import com.galvafen.live.weather.forecast.apps.weather.events.select.OnRefreshListener;
import com.galvafen.live.weather.forecast.apps.weather.events.complete.OnCompleteListener;
import com.galvafen.live.weather.forecast.apps.weather.events.reset.OnResetListener;
import com.galvafen.live.weather.forecast.apps.weather.events.refresh.OnSelectListener;
import com.galvafen.live.weather.forecast.apps.weather.events.lifecycle.LifecycleObserver;

/**
 * Registers with the five AppConstants dispatchers and unregisters again. A unit or format change
 * reaches the subclass through the hooks refreshWindSpeed, refreshTimeFormat, refreshDate and
 * updateCurrentTime, or through its own override of onTemperatureUnitChanged,
 * onPressureUnitChanged or onPrecipitationUnitChanged.
 */
public class WeatherFragment extends Fragment
        implements Response.ErrorListener, WeatherListener
       ,OnRefreshListener,OnCompleteListener,OnResetListener,OnSelectListener ,LifecycleObserver
{
    /**
     * Taken from the static MainActivity instance when this object is constructed. It is assigned
     * only here in this class, so it keeps whichever instance was current at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();

    private FragmentHolder weatherPresenter=null;

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is created with this fragment before registration, so it exists by the time
        // any dispatcher callback can arrive.
        weatherPresenter = new FragmentHolder(this);

        // Each register call here has a matching unregister in onDestroy(). Add or remove a dispatcher in
        // both places together.
        AppConstants.refreshDispatcher.register(this);
        AppConstants.selectDispatcher.register(this);
        AppConstants.lifecycleDispatcher.register(this);
        AppConstants.resetDispatcher.register(this);
        AppConstants.completeDispatcher.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistration happens before the super call, so no dispatcher callback reaches this
        // fragment after onDestroy() has begun tearing it down.
        AppConstants.refreshDispatcher.unregister(this);
        AppConstants.selectDispatcher.unregister(this);
        AppConstants.lifecycleDispatcher.unregister(this);
        AppConstants.resetDispatcher.unregister(this);
        AppConstants.completeDispatcher.unregister(this);
        super.onDestroy();

    }

    @Override
    public void onWindSpeedUnitChanged() {
        refreshWindSpeed();
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    /**
     * Returns whatever BaseActivity.getInstance gives, whether or not this fragment is attached.
     * is12HourFormat, isFahrenheit and any subclass calls therefore use that context, not the
     * host.
     */
    @Override
    public Context getContext() {
        return BaseActivity.getInstance();
    }

    /**
     * Reads the same "KEY_FORMAT_TIME_12H" string that UnitSettingsDialogFragment writes; a
     * missing value or anything other than "true" yields false, and isFahrenheit treats
     * "KEY_TEMPERATURE" the same way.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getContext()));
    }


    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to makeText.
        Toast.makeText(MainActivity.getInstance(), ""+message,
                Toast.LENGTH_LONG).show();


    }

    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {
        refreshTimeFormat();
    }

    @Override
    public void onDateFormatChanged() {
        refreshDate();
    }

    @Override
    public void onTimeTick() {
        updateCurrentTime();
    }

    /**
     * The default does nothing, so a subclass that does not override this hook ignores the change.
     */
    public void refreshWindSpeed() {

    }

    public void refreshTimeFormat() {

    }

    public void refreshDate() {

    }

    public void updateCurrentTime() {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {

    }

    @Override
    public void onError(RequestType requestType, int code, String message) {

    }
}
