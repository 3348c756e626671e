/*
 * Reports whether the system lets this app post notifications, by calling AppOpsManager's hidden
 * notification-op check through reflection.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionChecker {

    /**
     * Supplies the system service, the app's uid and the package name, so it must be non-null when
     * the check runs.
     */
    private Context context;

    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns true below KitKat, where no check is made. From KitKat on, it returns true only when
     * checkOpNoThrow returns 0, the allowed mode. Each listed reflection failure is printed and
     * gives false, so a missing hidden member reads as disabled.
     */
    public boolean areNotificationsEnabled(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            // Checks OP_POST_NOTIFICATION for this app through reflection
            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                        Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is static, so the argument passed to get is ignored.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return false;
        } else {
            return true;
        }
    }
}
