package com.galvafen.live.weather.forecast.apps.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.R;
import com.utility.SharedPreference;

/**
 * Some makers stop apps in the background unless the user lets them start on their own, in the
 * maker's own settings screen. Notifications, widgets and the lock screen need that permission.
 */
public class AutoStartHelper {

    private static final String KEY_AUTO_START_CONFIRMED = "KEY_AUTO_START_CONFIRMED";

    /**
     * Auto-start screens of the makers that have one: package, then activity.
     */
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
    };

    /**
     * True until the user has opened the settings from the auto-start dialog.
     */
    public static boolean shouldShowEnableAutoStart(Context context) {
        return !SharedPreference.getBoolean(context, KEY_AUTO_START_CONFIRMED, false);
    }

    /**
     * True on devices whose maker has an auto-start screen.
     */
    public static boolean isAutoStartCheckRequired(Context context) {
        return getAutoStartIntent(context) != null;
    }

    /**
     * Widgets can't be trusted to stay current where the maker stops background work, so their
     * location name and date/time are hidden there until the user turns them on.
     */
    public static boolean isDetailsHiddenByDefault(Context context) {
        return isAutoStartCheckRequired(context);
    }

    /**
     * Explains the setting; its positive button opens the maker's auto-start screen (the app's
     * system settings where there is none), remembers that and tells the listener.
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback listener) {
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.lbl_later)
                .onPositive((dialog, which) -> {
                    openAutoStartSettings(context);
                    SharedPreference.setBoolean(context, KEY_AUTO_START_CONFIRMED, true);
                    if (listener != null) listener.onClick(dialog, which);
                })
                .show();
    }

    private static void openAutoStartSettings(Context context) {
        Intent intent = getAutoStartIntent(context);
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Intent getAutoStartIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (!packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                return intent;
            }
        }
        return null;
    }
}
