// Stand-in for the com.torvavel.lib exit-offer library. The library would show its own exit offer;
// here there is none to show, so handleExit answers false and the app shows its exit dialog.
// The exit-requested flag is the library's signal that its offer was dismissed with "exit".
package com.torvavel.lib;

import android.app.Activity;

public class ExitHelper {
    private static volatile boolean exitRequested;

    public static boolean handleExit(Activity activity, int mode, String key, String appName) {
        return false;
    }

    public static boolean isExitRequested() {
        return exitRequested;
    }

    public static void setExitRequested(boolean requested) {
        exitRequested = requested;
    }
}
