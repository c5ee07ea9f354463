// Stand-in for the com.utility helper library: crash logging, unit and date conversion, network state, toasts.
package com.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsLib {
    // Logs an uncaught exception, then hands it on to the handler that was installed before.
    private static final class CrashLogger implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        CrashLogger(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            DebugLog.loge(e);
            if (next != null) next.uncaughtException(thread, e);
        }
    }

    public static void preventCrashError(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installed once: every onCreate calls this, and the chain must not grow.
        if (!(current instanceof CrashLogger)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(current));
        }
    }

    public static float convertPixelsToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static String getDateTime(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
