package com.galvafen.live.weather.forecast.apps.lib;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.utils.AppState;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.SharedPreference;

/**
 * State of the running app: its language, and the exit prompt that asks once to rate the app or
 * send feedback.
 */
public class AppSession {

    static final String KEY_LAUNCH_COUNT = "KEY_LAUNCH_COUNT";
    private static final String KEY_EXIT_PROMPT_SHOWN = "KEY_EXIT_PROMPT_SHOWN";

    public static String language;

    private static boolean exitReady;

    /**
     * Shows the prompt once the app has been launched minLaunches times (LibraryInitializer counts
     * them) and returns true; the app may leave once the prompt is closed (isExitReady). Returns
     * false when it was shown before or it is too early.
     */
    public static boolean showExitPrompt(Activity activity, int minLaunches, String email, String appName) {
        if (SharedPreference.getBoolean(activity, KEY_EXIT_PROMPT_SHOWN, false) || activity.isFinishing()
                || SharedPreference.getInt(activity, KEY_LAUNCH_COUNT, 0) < minLaunches) {
            return false;
        }
        SharedPreference.setBoolean(activity, KEY_EXIT_PROMPT_SHOWN, true);
        exitReady = false;
        new MaterialDialog.Builder(activity)
                .title(appName)
                .content(R.string.msg_rate_app)
                .positiveText(R.string.lbl_rate_app)
                .neutralText(R.string.lbl_send_feedback)
                .negativeText(R.string.lbl_no_thanks)
                .onPositive((dialog, which) -> WeatherUtils.rateApp(activity))
                .onNeutral((dialog, which) -> AppState.sendMail(activity, email, appName))
                .dismissListener(dialog -> exitReady = true)
                .show();
        return true;
    }

    public static boolean isExitReady() {
        return exitReady;
    }

    public static void setExitReady(boolean ready) {
        exitReady = ready;
    }
}
