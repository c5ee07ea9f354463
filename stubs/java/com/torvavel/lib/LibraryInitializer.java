// Stand-in for the com.torvavel.lib start-up call: records that the library was initialised.
package com.torvavel.lib;

import android.content.Context;

public class LibraryInitializer {
    private static volatile boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
