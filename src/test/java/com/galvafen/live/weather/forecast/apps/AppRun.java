package com.galvafen.live.weather.forecast.apps;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.activities.SettingActivity;
import com.galvafen.live.weather.forecast.apps.database.Preference;
import com.galvafen.live.weather.forecast.apps.fragments.WeatherHomeFragment;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.Location.Geometry;
import com.galvafen.live.weather.forecast.apps.models.Location.Location;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.WeatherServer;

/**
 * Test support: runs the app from its launcher as Android would, against the stand-in server
 * (stubs/server/WeatherServer) on the port of the api_base_url resource.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the stand-in server on api_base_url's port, once per JVM (each Robolectric sandbox
     * loads this class again, so a system property marks the start); while another process holds
     * the port, retries for up to two minutes.
     */
    public static synchronized void startServer() throws IOException, InterruptedException {
        if (System.getProperty("weather.server.port") != null) return;
        int port = Uri.parse(app().getString(R.string.api_base_url)).getPort();
        for (int tries = 1; ; tries++) {
            try {
                WeatherServer.start(port);
                break;
            } catch (BindException taken) {
                if (tries == 120) throw taken;
                Thread.sleep(1000);
            }
        }
        System.setProperty("weather.server.port", String.valueOf(port));
        // The country-code lookup keeps the outside address the code gives: plain HTTP to any host
        // but loopback goes through the stand-in, which answers it, so nothing leaves this machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The application Robolectric started from the manifest (BaseApplication). */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets time pass on the main looper (100 ms of its clock per 20 ms of waiting for the server),
     * drawing a frame of each resumed activity as the display would (so scrolls settle), until
     * the condition holds, at most timeoutMs of real time; returns the condition.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; !condition.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                activity.getWindow().getDecorView().draw(new Canvas());
            }
            if (System.currentTimeMillis() > end) return condition.getAsBoolean();
        }
        return true;
    }

    /**
     * Server, location on (high accuracy) with the permission granted, then the launcher activity
     * started and set up.
     */
    public static ActivityController<SettingActivity> launch() throws IOException, InterruptedException {
        startServer();
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(SettingActivity.class, launcher).setup();
    }

    /** Starts, as Android would, the next activity of that type the app asked for; set up. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("no " + type.getSimpleName() + " started");
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Clicks Done on the first-run settings and follows the MainActivity it starts. */
    public static ActivityController<MainActivity> done(SettingActivity settings) {
        settings.findViewById(R.id.tvDone).performClick();
        return follow(MainActivity.class);
    }

    /** Waits (bounded) until the splash is gone and the current page shows a temperature. */
    public static boolean awaitWeather(MainActivity home) throws InterruptedException {
        return await(() -> home.findViewById(R.id.rl_splash).getVisibility() != View.VISIBLE
                && text(currentPage(home), R.id.tvTemperature).length() > 0, 60000);
    }

    /** The view of the pager's current page (the page fragment it made visible), or null. */
    public static View currentPage(MainActivity home) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof WeatherHomeFragment && page.getUserVisibleHint()) return page.getView();
        }
        return null;
    }

    /** The text of the TextView with that id under root ("" when there is none). */
    public static String text(View root, int id) {
        TextView view = root == null ? null : (TextView) root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Saves the place to the user's list (after the current place), as My locations does. */
    public static void savePlace(String name, double lat, double lng) {
        Address place = new Address();
        place.setFormatted_address(name);
        place.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(app(), place);
    }

    /** Idles the main looper and draws the window twice a second apart, so that the drawer's slide runs. */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        shadowOf(getMainLooper()).idle();
        decor.draw(canvas);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(canvas);
        shadowOf(getMainLooper()).idle();
    }

    /** The back key, pressed and released. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(activity);
    }

    /** The toolbar's navigation button (the menu icon on home, up on a detail page). */
    public static View navigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    /** The whole first run: launch, Done, home with weather loaded; returns the home controller. */
    public static ActivityController<MainActivity> home() throws Exception {
        ActivityController<MainActivity> home = done(launch().get());
        if (!awaitWeather(home.get())) {
            ViewPager pager = home.get().findViewById(R.id.pager);
            throw new AssertionError("home shows no weather: splash " + home.get().findViewById(R.id.rl_splash).getVisibility()
                    + ", title " + text(home.get().getWindow().getDecorView(), R.id.tvTitle) + ", page "
                    + pager.getCurrentItem() + " of " + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount()));
        }
        return home;
    }
}
