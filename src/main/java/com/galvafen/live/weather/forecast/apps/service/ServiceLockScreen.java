/*
 * onCreate registers the screen receiver, and onStartCommand, called on every start, decides what
 * happens: stop when the setting is off, refresh an existing view, or add a new one when the
 * screen is locked and overlays are allowed. showLockScreen adds the window and calls bindWeather,
 * which draws the device time and the first place's cached weather, and requests new weather when
 * that copy is stale. onSuccess saves the reply and redraws. unlock, turnOff and onDestroy remove
 * the view, while lockView, address and weather hold the state these methods share.
 */
package com.galvafen.live.weather.forecast.apps.service;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.weather.Currently;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.network.WeatherListener;
import com.galvafen.live.weather.forecast.apps.network.WeatherRequest;
import com.galvafen.live.weather.forecast.apps.receiver.LockScreenReceiver;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The weather lock screen. While the lock screen setting is on, a full-screen view with the time and
 * the weather of the first place (the current location when it is detected) covers the screen
 * whenever the screen is off or locked, until the user unlocks it. While this service runs it
 * listens for screen events through LockScreenReceiver, which starts it again. Unlocking and turning
 * the lock screen off both send the unlock broadcast that MainActivity and the drawer listen for.
 */
public class ServiceLockScreen extends Service implements WeatherListener {

    /**
     * Registered in onCreate and unregistered in onDestroy, once per service instance.
     */
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();
    private WindowManager windowManager;
    private View lockView;
    private Address address;
    /**
     * address is the place the latest bindWeather picked, and onSuccess saves a reply under it;
     * weather is the copy that showWeather draws.
     */
    private WeatherEntity weather;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Screen on and off broadcasts reach only receivers registered at run time, which is why
        // registration happens here rather than in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 on, LockScreenReceiver starts this service with startForegroundService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("weather_lock_screen", getString(R.string.lbl_lock_screen), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            // Called before the setting check because a service started with
            // startForegroundService must enter the foreground soon, even when it stops at once.
            startForeground(1133, new NotificationCompat.Builder(this, "weather_lock_screen")
                    .setSmallIcon(R.drawable.ic_cloudy_min)
                    .setContentTitle(getString(R.string.msg_lock_screen_on))
                    .build());
        }
        // START_NOT_STICKY keeps the system from restarting a service that stopped itself.
        if (!PreferenceHelper.isLockScreenEnable(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A view already shown is only refreshed, so repeated starts, such as one per screen
        // event, never stack windows.
        if (lockView != null) {
            bindWeather();
        } else if (isScreenLocked() && WeatherUtils.hasOverlayPermission(this)) {
            showLockScreen();
        }
        // START_STICKY asks the system to recreate the service if it is killed; the intent is
        // never read here.
        return START_STICKY;
    }

    /**
     * The screen is off or the keyguard is up; an unlocked screen in use (the app turning the lock
     * screen on, the user having just unlocked) gets no lock screen.
     */
    private boolean isScreenLocked() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // isInteractive exists from API 20; older releases use isScreenOn.
        boolean interactive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
        // Screen on with the keyguard not locked gives false, so no lock screen appears over a
        // device in use.
        return !interactive || keyguardManager.isKeyguardLocked();
    }

    private void showLockScreen() {
        lockView = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);
        lockView.findViewById(R.id.btn_lock_unlock).setOnClickListener(v -> unlock());
        lockView.findViewById(R.id.btn_lock_turn_off).setOnClickListener(v -> turnOff());
        // FLAG_SHOW_WHEN_LOCKED puts the window over the keyguard and FLAG_FULLSCREEN hides the
        // status bar; below API 26 the system-error type is used for the overlay.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(lockView, params);
        } catch (Exception e) {
            DebugLog.loge(e);
            // Cleared on failure so the next start tries again; bindWeather is skipped because no
            // views are shown to fill.
            lockView = null;
            return;
        }
        bindWeather();
    }

    /**
     * Time and date of the device; the cached weather of the first place, asked again when it is 15
     * minutes old.
     */
    private void bindWeather() {
        // One timestamp serves both the clock and the 15-minute age test.
        long now = System.currentTimeMillis();
        ((TextView) lockView.findViewById(R.id.tv_lock_time)).setText(UtilsLib.getDateTime(now, WeatherUtils.is12HourFormat(this) ? "hh:mm a" : "HH:mm"));
        ((TextView) lockView.findViewById(R.id.tv_lock_date)).setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date(now)));

        List<Address> addresses = ApplicationModules.getAddressList(this);
        address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        if (address == null) return;
        ((TextView) lockView.findViewById(R.id.tv_lock_address)).setText(address.getFormatted_address());
        weather = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
        // Cached weather is drawn first so the view is not empty while a request is out.
        showWeather();
        // 15 * 60 * 1000 is 900,000 ms: weather saved 20 minutes ago (1,200,000 ms) is requested
        // again, but only with coordinates and a network connection; otherwise the cached copy
        // stays.
        if ((weather == null || now - weather.getUpdatedTime() >= 15 * 60 * 1000) && address.getGeometry() != null
                && address.getGeometry().getLocation() != null && WeatherUtils.isNetworkConnected(this)) {
            new WeatherRequest(RequestType.WEATHER_REQUEST, this).requestWeather(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), 0L);
        }
    }

    private void showWeather() {
        // A reply can arrive after unlock removed the view; it is then only saved.
        if (lockView == null || weather == null) return;
        Currently currently = weather.getCurrently();
        long temperature = Math.round(WeatherUtils.isTemperatureFahrenheit(this) ? currently.getTemperature()
                : WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
        ((TextView) lockView.findViewById(R.id.tv_lock_temperature)).setText(temperature + (WeatherUtils.isTemperatureFahrenheit(this) ? "°F" : "°C"));
        ((TextView) lockView.findViewById(R.id.tv_lock_summary)).setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), this));
        ((ImageView) lockView.findViewById(R.id.iv_lock_weather)).setImageResource(WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true));
        lockView.setBackgroundResource(WeatherUtils.getBackgroundImage(currently.getIcon()));
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        WeatherEntity entity = WeatherUtils.parseWeather(response);
        // An unparsable reply, or a reply when no place was picked, is dropped without saving.
        if (entity == null || address == null) return;
        entity.setAddressFormatted(address.getFormatted_address());
        // Saved so the next bindWeather within 15 minutes uses it without a request.
        ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), entity);
        weather = entity;
        showWeather();
    }

    @Override
    public void onError(RequestType type, int code, String message) {
        // On failure, the cached weather already drawn stays on screen.
        DebugLog.loge("lock screen weather: " + code + " " + message);
    }

    private void removeLockView() {
        if (lockView == null) return;
        try {
            windowManager.removeView(lockView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Cleared even when removal failed, so the next lock adds a fresh view.
        lockView = null;
    }

    private void unlock() {
        removeLockView();
        // setPackage limits the unlock broadcast to this app's receivers.
        sendBroadcast(new Intent(getPackageName() + ".unlock").setPackage(getPackageName()));
    }

    private void turnOff() {
        // Clears the KEY_LOCK_SCREEN preference, then removes the view and sends the unlock
        // broadcast before stopping, which leads to onDestroy.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, this);
        unlock();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Removes a view still on screen, then unregisters the receiver, with any failure only
        // logged.
        removeLockView();
        try {
            unregisterReceiver(lockScreenReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // stopForeground(true) also removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
        super.onDestroy();
    }
}
