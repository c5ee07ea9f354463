package com.torvavel.weather.forecast.app.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class WeatherConstants {
    /** The one server setting: weather, IP location and radar are all asked of this address. */
    public static String BASE_URL = "http://localhost:8723";
    public static String exitAppKey = "weather_exit_app";
    public static AdView topAd, bottomAd, exitAd;
    public static InterstitialAd giftAd;
    public static boolean lockTogglePending;
    public static boolean ADS_TWO_SHOWN, NATIVE_HOME_PAGE_SHOWN, NATIVE_HOME_ADS_SHOWN, BOTTOM_AD_SHOWN;
    public static final TimeHelper timeHelper = new TimeHelper();
}
