package com.galvafen.live.weather.forecast.apps.lib;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.utils.AppState;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.SharedPreference;

/**
 * State of the running app: its language, and the prompt to rate the app or send feedback that
 * the first exits show.
 */
public class AppSession {

    private static final String KEY_EXIT_PROMPT_COUNT = "KEY_EXIT_PROMPT_COUNT";

    public static String language;

    private static boolean exitReady;

    /**
     * Shows the prompt on the first maxPrompts exits and returns true; the app may leave once the
     * prompt is closed (isExitReady). Returns false when nothing was shown.
     */
    public static boolean showExitPrompt(Activity activity, int maxPrompts, String email, String appName) {
        int count = SharedPreference.getInt(activity, KEY_EXIT_PROMPT_COUNT, 0);
        if (count >= maxPrompts || activity.isFinishing()) {
            return false;
        }
        SharedPreference.setInt(activity, KEY_EXIT_PROMPT_COUNT, count + 1);
        exitReady = false;
        new MaterialDialog.Builder(activity)
                .title(appName)
                .content(R.string.msg_rate_app)
                .positiveText(R.string.lbl_rate_app)
                .neutralText(R.string.lbl_send_feedback)
                .negativeText(R.string.lbl_later)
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
