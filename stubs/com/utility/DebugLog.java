// Replacement for the outside library com.utility (not served by any registry): logging through android.util.Log.
package com.utility;

import android.util.Log;

public class DebugLog {

    public static void loge(String message) {
        Log.e(callerTag(), String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(callerTag(), String.valueOf(throwable), throwable);
    }

    public static void logd(String message) {
        Log.d(callerTag(), String.valueOf(message));
    }

    // The tag names the calling class and line: frame 0 is this method, 1 the log method, 2 its caller.
    private static String callerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + ":" + caller.getLineNumber();
    }
}
