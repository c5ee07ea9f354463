// Stand-in for the com.torvavel.lib start-up call. The library has nothing to set up here (its only
// other part, ExitHelper, has no offer to show), so init does nothing.
package com.torvavel.lib;

import android.content.Context;

public class LibraryInitializer {

    public static void init(Context context) {
    }
}
