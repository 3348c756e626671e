/*
 * Builds share, mail and store intents and launches each through startActivity. startActivity adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, and it reports whether any app took
 * the intent. openStore uses that result to fall back from the store app to the store's web page.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.utility.UtilsLib;

/**
 * Sharing, mail to support and the store pages of the app's other editions.
 */
public class AppState {

    public static String cachedText = "";

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.msg_share_app,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // The chooser makes the user pick a target app on each share instead of using a remembered
        // default.
        startActivity(context, Intent.createChooser(intent, context.getString(R.string.lbl_share_app)));
    }

    public static void reportProblem(Context context) {
        sendMail(context, AppConstants.supportEmail, context.getString(R.string.app_name));
    }

    /**
     * The mail carries the device's model and Android version, to help with the report.
     */
    public static void sendMail(Context context, String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The blank lines after the device details leave room for the user's own message.
        intent.putExtra(Intent.EXTRA_TEXT, UtilsLib.getInfoDevices(context) + "\n\n");
        startActivity(context, intent);
    }

    /**
     * Searches the store for the apps that share this app's package prefix.
     */
    public static void openMoreApps(Context context) {
        String packageName = context.getPackageName();
        // Everything before the last dot, so "com.galvafen.live.weather.forecast.apps" becomes
        // "com.galvafen.live.weather.forecast". Android package names always contain a dot, so
        // lastIndexOf does not return -1 here.
        String query = packageName.substring(0, packageName.lastIndexOf('.'));
        openStore(context, "search?q=" + query);
    }

    public static void openProVersionStore(Context context) {
        openStore(context, "details?id=" + context.getString(R.string.pro_version_package));
    }

    static void openStore(Context context, String path) {
        if (!startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)))) {
            startActivity(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/" + (path.startsWith("details") ? "apps/" : "") + path)));
        }
    }

    /**
     * False when no app on the device handles the intent.
     */
    static boolean startActivity(Context context, Intent intent) {
        // Android refuses to start an activity from a service, widget or application context
        // without a new task. The flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
