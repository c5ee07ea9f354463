// Stand-in for the Google Mobile Ads SDK: an ad request. No ad network is reachable, so every load
// answers "no fill" (ERROR_CODE_NO_FILL) unless a test has switched fill on with setTestFill(true).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static volatile boolean testFill;

    private AdRequest() {
    }

    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    static boolean isFilled() {
        return testFill;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
