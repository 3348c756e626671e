/*
 * Process-wide application object that sets up background work once the process starts. On
 * creation it records itself as the shared instance, then stops early if the process is killed
 * because resources are unavailable. Otherwise it registers the job creator, sets the preference
 * mode and re-registers the screen-state receiver. On Lollipop and above it starts the widget
 * service and its receivers; below Oreo it may start an ongoing notification; it then schedules
 * the frequency update job. It also holds a lazily created Volley queue used by addToRequestQueue,
 * a static active flag, and reapplies the locale on configuration changes.
 */
package com.galvafen.live.weather.forecast.apps;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.jobs.AppJobCreator;
import com.galvafen.live.weather.forecast.apps.jobs.FrequencyUpdateJob;
import com.galvafen.live.weather.forecast.apps.news.WeatherNewsHelper;
import com.galvafen.live.weather.forecast.apps.service.WidgetService;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.NotificationScheduler;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetPreferences;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Starts false and changes only through markActive and markInactive, with no synchronization
     * around either.
     */
    private static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void markActive() {
        active = true;
    }

    public static void markInactive() {
        active = false;
    }

    private static BaseApplication instance;
    private RequestQueue requestQueue;

    public static boolean debugEnabled = false;

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    /**
     * The queue is built from the application context on first call, so that context must already
     * be attached; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * For example, a null or "" tag becomes "BaseApplication", so all untagged requests share one
     * tag.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the kill check, so the instance is recorded even when setup stops early.
        instance   = this;

        if (killIfReplacing()) {
            return;
        }

        JobManager.create(this)
                .addJobCreator(new AppJobCreator());

        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);

        // Unregistering before registering leaves the receiver registered once this pair of calls
        // completes.
        WeatherNewsHelper.unregisterScreenStateReceiver(this);
        WeatherNewsHelper.registerScreenStateReceiver(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WidgetService.start(this, new Intent());
            WidgetPreferences.registerClockReceiver(this);
            WidgetPreferences.registerPowerSaveReceiver(this);
        }

        // Runs only when the stored preference is true and the device is below Android 8.0 (API
        // 26); on 8.0 and later this step is skipped.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationScheduler.startOngoingNotification(this);
        }

        FrequencyUpdateJob.scheduleFrequencyUpdate();

    }

    /**
     * Returns true after killing the process when getResources() gives null, which onCreate treats
     * as the signal to skip all remaining setup; otherwise returns false.
     */
    private boolean killIfReplacing() {
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            Process.killProcess(Process.myPid());
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
