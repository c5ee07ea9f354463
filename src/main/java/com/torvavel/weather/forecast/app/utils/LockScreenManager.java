package com.torvavel.weather.forecast.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The lock-screen overlay needs the "draw over other apps" permission on Android 6 and later.
 */
public class LockScreenManager {
    private static final LockScreenManager INSTANCE = new LockScreenManager();

    public static LockScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean checkLockScreenAllowed(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    // The screen is opened for result 1102, which MainActivity handles.
    public void requestLockScreen(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(intent, 1102);
    }
}
