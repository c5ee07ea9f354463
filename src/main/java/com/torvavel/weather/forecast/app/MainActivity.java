/*
 * Hosts the weather home screen: a pager of saved addresses that always ends with an advertisement
 * entry, a navigation drawer, toolbar controls for location, lock screen and a gift ad, and
 * fragment screens pushed over the pager. onCreate registers five broadcast receivers, which
 * onDestroy unregisters, then starts the location flow and builds the views, and 1.5 s later loads
 * the library and ads if online. A location arrives either from LocationService through
 * locationReceiver or from an IP lookup through LocationRequester, which reports to
 * onRequestSuccess or onRequestError; both paths reload addressList in place, re-append the ad
 * entry and refresh the pager. addressList is the same object given to the pager adapter and the
 * page listener, so in-place edits plus notifyDataSetChanged are enough, while replacing the list
 * needs setupPager again. Settings screens and child activities report back through
 * onActivityResult by request code.
 */
package com.torvavel.weather.forecast.app;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.androfire.weather.radar.widget.R;
import com.torvavel.lib.ExitHelper;
import com.torvavel.lib.LibraryInitializer;
import com.torvavel.weather.forecast.app.adapter.ForecastPagerAdapter;
import com.torvavel.weather.forecast.app.activities.BaseActivity;
import com.torvavel.weather.forecast.app.activities.MyLocationActivity;
import com.torvavel.weather.forecast.app.activities.radar.RadarActivity;
import com.torvavel.weather.forecast.app.utils.ActivityUtils;
import com.torvavel.weather.forecast.app.utils.DisplayUtils;
import com.torvavel.weather.forecast.app.utils.LocationCache;
import com.torvavel.weather.forecast.app.utils.LockScreenManager;
import com.torvavel.weather.forecast.app.utils.ViewUtils;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;
import com.torvavel.weather.forecast.app.utils.dimens.PixelSizes;
import com.torvavel.weather.forecast.app.custom.CustomViewPager;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.fragments.DailyFragment;
import com.torvavel.weather.forecast.app.fragments.DetailFragment;
import com.torvavel.weather.forecast.app.fragments.HourlyFragment;
import com.torvavel.weather.forecast.app.fragments.NavigationDrawerFragment;
import com.torvavel.weather.forecast.app.models.FamousCity;
import com.torvavel.weather.forecast.app.models.LocationNetwork;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.models.location.Geometry;
import com.torvavel.weather.forecast.app.models.location.Location;
import com.torvavel.weather.forecast.app.network.BaseApplication;
import com.torvavel.weather.forecast.app.network.LocationRequester;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.service.LocationService;
import com.torvavel.weather.forecast.app.service.NotificationService;
import com.torvavel.weather.forecast.app.service.ServiceLockScreen;
import com.torvavel.weather.forecast.app.weather.CirclePageIndicator;
import com.torvavel.weather.forecast.app.weather.DebouncedClickListener;
import com.torvavel.weather.forecast.app.weather.LockStateListener;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;
import com.torvavel.weather.forecast.app.weather.pager.PageChangeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.DrawerCallbacks, LockStateListener {



    /**
     * Last image id passed to setBackgroundImage; it stays 0 until then, and setHomeBackground
     * treats 0 as a request for the default bg1.
     */
    private int backgroundResId;
    private ForecastPagerAdapter pagerAdapter;


    /**
     * These fragment references are set from outside this class; loadBottomAd refreshes only the
     * ones that are non-null.
     */
    public HourlyFragment hourlyFragment;
    public DailyFragment dailyFragment;
    public DetailFragment detailFragment;
    private AlertDialog exitDialog;
    /**
     * Copy of the KEY_FIRT_SETTINGS preference. When it is true and GPS is off, onCreate shows the
     * GPS settings dialog once and writes false back, so the dialog is not shown on later
     * launches.
     */
    private boolean firstSettings = false;
    /**
     * Set only by a tap on the location icon. While true, a location result moves the pager to
     * page 1 and cancelling the GPS dialog falls back to an IP lookup; it is cleared after the
     * jump, on a denied permission and on cancelling the low-accuracy dialog.
     */
    private boolean gpsRequested = false;
    /**
     * hasWidget and widgetLocation come from the launching intent; while hasWidget is true, each
     * pager rebuild scrolls to widgetLocation by formatted address.
     */
    private boolean hasWidget;
    private String widgetLocation;
    /**
     * Precondition: setLockListener must be called before the lock toggle or request 1102 is
     * handled, because those paths call this listener directly.
     */
    private LockStateListener lockListener;

    /**
     * Static so that an instance recreated after a locale change can still see a flag raised on
     * the old instance.
     */
    public static volatile boolean restartRequested = false;
    /**
     * Cleared in onDestroy; the IP lookup callbacks skip their UI work once it is false.
     */
    public volatile boolean active = true;


    /**
     * Created lazily by startTitleMarquee and used only to post marqueeRunnable.
     */
    Handler handler;

    private ProgressDialog progressDialog;


    private PageChangeListener pageChangeListener;
    /**
     * Addresses shown by the pager; ensureAdPlaceholder keeps the advertisement entry as the last
     * element.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private CirclePageIndicator pageIndicator;
    private CustomViewPager viewPager;
    private boolean currentLocationEnabled;
    private Toolbar toolbar;
    public static NavigationDrawerFragment navigationDrawer;
    private ConnectivityManager connectivityManager;
    private AlertDialog networkDialog;
    private LinearLayout locationTitleLayout, locationLayout, lockLayout;
    private ImageView homeImage, locationImage, giftImage, lockImage;

    private RelativeLayout optionLayout;
    private LocationRequester locationRequester;
    private boolean lockScreenEnabled = false;
    private TextView titleView, lockTextView;
    private String title;
    /**
     * Set to the live activity in onCreate.
     */
    public static MainActivity instance;
    private InterstitialAd interstitialAd;
    /**
     * Drives the exit poll in exitRunnable; both fields are set to null once that exit completes.
     */
    private Handler delayHandler = new Handler();
    /**
     * Retry counters for the gift and interstitial loads, each reset after three retries, and a
     * count of interstitial show attempts made while an ad was ready.
     */
    private int giftAdFailCount = 0, interstitialAdFailCount = 0, interstitialShowCount = 0;

    public void setLockListener(LockStateListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Returns the instance stored by onCreate, and constructs one only when none has been stored
     * yet.
     */
    public static MainActivity getInstance() {
        if (instance == null)
            instance = new MainActivity();
        return instance;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is not passed to the superclass, so it restores nothing, fragments included,
        // and the screen is rebuilt from preferences every time.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        UtilsLib.preventCrashError(this);
        this.locationRequester = new LocationRequester(this);
        // Fills PixelSizes before initViews builds the screen.
        setupPixelSizes();


        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // Each of the five receivers registered here has a matching unregister call in onDestroy;
        // a new receiver needs one there too.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(unlockReceiver, new IntentFilter("com.dailyforecast.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Seeds the famous-city list from remote config when no list is stored.
        loadFamousCities();

        // Location work starts only when online. With permission, the GPS settings dialog is shown
        // once on first run if GPS is off, and otherwise location starts; without permission the
        // system prompt appears and onRequestPermissionsResult continues the flow.
        if (WeatherUtils.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", firstSettings, getAppContext());
                    showLocationSettingsDialog();
                } else {
                    requestLocation();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getAppContext());
            }
        }

        // Starts or stops the lock-screen service to match the stored KEY_LOCK_SCREEN preference.
        updateLockService();
        // Published before initViews, so callers of getInstance during view setup receive this
        // activity.
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        initViews();
        // Library init and ads wait 1.5 s and are skipped if the device is offline at that moment;
        // connectivityReceiver loads the ads again, but not the library, when the network returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    initLibrary();
                    refreshAds();
                }
            }
        }, 1500);
        WeatherUtils.setBackgroundImage(this,R.drawable.bg1,homeImage);
        scheduleProCheck();
    }

    // Offers the pro version on the 3rd launch and then on every 5th one
    private void scheduleProCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once either dialog button sets the disable flag, counting stops for good;
                // dismissing with Later leaves the counter running.
                if (!SharedPreference.getBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
                    // The counter rises once per onCreate. Trace: launches 1 and 2 store 1 and 2;
                    // launch 3 stores 3, shows the dialog and jumps the counter to 5; launches 4
                    // to 8 store 6 to 10, so launch 8 shows it again, then launch 13 at 15, and so
                    // on.
                    int count = SharedPreference.getInt(getAppContext(), "GET_PRO_APP_VERSION", 0) + 1;
                    SharedPreference.setInt(getAppContext(), "GET_PRO_APP_VERSION", count);
                    if (count > 0 && (count == 3 || count % 5 == 0)) {
                        if (count == 3) {
                            SharedPreference.setInt(getAppContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        showProDialog();
                    }
                }
            }
        }, 500);
    }

    /**
     * Later only closes the dialog; OK and No thanks both disable future prompts, and OK also
     * opens the pro version page.
     */
    public void showProDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( MaterialDialog dialog,  DialogAction which) {
                        SharedPreference.setBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        ActivityUtils.openProVersionPage(getAppContext());
                    }
                })
                .negativeText(getString(R.string.lbl_no_thanks))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( MaterialDialog dialog,  DialogAction which) {
                        SharedPreference.setBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                })
                .build().show();
    }

    /**
     * Always returns true. When the GPS provider is on but the device is not in high-accuracy
     * mode, it warns the user first, and in every case it still starts LocationService.
     */
    public boolean requestLocation() {
        if (!isLocationEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }
    /**
     * On KitKat and later this is true only in high-accuracy mode, so battery-saving and
     * sensors-only modes count as not enabled, and a missing setting reads as 0, which is off.
     * Earlier versions treat any non-empty list of allowed providers as enabled.
     */
    public boolean isLocationEnabled() {
        boolean locationEnabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getAppContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            locationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return locationEnabled;
    }

    /**
     * The dialog cannot be cancelled. Cancel clears gpsRequested and closes the progress dialog;
     * Settings opens location settings as request 116, and onActivityResult then makes a fresh
     * location attempt.
     */
    private void showLowAccuracyDialog() {
        new MaterialDialog.Builder(getAppContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        gpsRequested = false;
                        dismissProgress();
                    }
                })
                .positiveText(R.string.settings)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(i, 116);
                    }
                }).build().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.activityResumed();
        refreshLockIcon();
        // Redraws the visible page on return from another screen; pagerAdapter stays null until
        // the delayed first run of setupPager, hence the check.
        if (pagerAdapter != null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        // Clears the shared loading indicator so it is not left on while the screen is hidden.
        WeatherUtils.setLoading(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // active is cleared first so that IP lookup callbacks arriving during teardown skip their
        // UI work.
        active = false;
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    private void setupPixelSizes() {
        // Example: a 56 dp toolbar gives a titleBarHeightDp of 91, while the ad slot height is
        // fixed at 220.
        int actionBarHeight = DisplayUtils.getToolbarHeightPx(getAppContext());
        PixelSizes.titleBarHeightDp = (int) UtilsLib.convertPixelsToDp(getAppContext(), actionBarHeight) + 35;
        PixelSizes.adSlotHeight = 220;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The notification alarm is rescheduled on every start; FLAG_CANCEL_CURRENT cancels the
        // earlier PendingIntent for the same service intent before a new one is made.
        scheduleNotification();
    }
  public void scheduleNotification() {
        // When the ongoing-notification preference is off, this method does nothing, and an alarm
        // set earlier is left as it is.
        boolean notificationEnable = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (notificationEnable) {
            Intent notificationIntent = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingNotificationIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar calendar = Calendar.getInstance();
            // The alarm first fires now and then every half hour, waking the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingNotificationIntent);
            // The service also starts right away instead of waiting for the alarm.
            startService(new Intent(this, NotificationService.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // restartRequested is set only by localeReceiver, on whichever instance was registered,
        // and is static so the recreated instance sees it. When state is restored after a locale
        // change, the task is cleared and a fresh MainActivity is started, so resources load in
        // the new locale.
        if (restartRequested) {
            restartRequested = false;
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finish();
        }
    }

    /**
     * Each loader replaces its ad object, so one call rebuilds all five ads: four are shared
     * through WeatherConstants and the interstitial lives in a field.
     */
    private void refreshAds() {
        if (UtilsLib.isNetworkConnect(getAppContext())) {
            loadTopAd();
            loadGiftAd();
            loadExitAd();
            loadBottomAd();
            loadInterstitial();
        }
    }

    private void loadTopAd() {
        // The banner stays hidden if loading fails; once loaded it is made visible and placed in
        // the home ad container by getHomeAdView.
        WeatherConstants.topAd = ViewUtils.createBannerAd(getAppContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                WeatherConstants.topAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConstants.topAd.setVisibility(View.VISIBLE);
                getHomeAdView();
            }
        });
    }

    private void loadBottomAd() {
        // Once this banner loads, the daily and hourly fragments that exist are told to refresh so
        // they can show it.
        WeatherConstants.bottomAd = ViewUtils.createBannerAd(getAppContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                WeatherConstants.bottomAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConstants.bottomAd.setVisibility(View.VISIBLE);
                if (dailyFragment != null) {
                    dailyFragment.refreshAd();
                }
                if (hourlyFragment != null) {
                    hourlyFragment.refreshAd();
                }

            }
        });
    }

    /**
     * The gift icon is visible only while an ad is loaded and ready. Closing the ad hides the icon
     * and loads the next ad. After a failure, loads retry while the counter is below 3: counts 0,
     * 1 and 2 retry, and at 3 the counter resets without reloading, so a run of failures gets
     * three retries.
     */
    private void loadGiftAd() {
        giftImage.setVisibility(View.GONE);
        WeatherConstants.giftAd = ViewUtils.createInterstitialAd(getAppContext());
        WeatherConstants.giftAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                giftImage.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                giftImage.setVisibility(View.GONE);
                giftAdFailCount = 0;
                WeatherConstants.giftAd.loadAd(ViewUtils.adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                giftImage.setVisibility(View.GONE);
                if (giftAdFailCount < 3) {
                    WeatherConstants.giftAd.loadAd(ViewUtils.adRequest);
                    giftAdFailCount++;
                } else {
                    giftAdFailCount = 0;
                }
            }
        });
    }

    /**
     * Each call builds a new InterstitialAd and loads it, so closing a shown ad or a failed load
     * replaces the old object. Failures retry as in loadGiftAd: counts 0, 1 and 2 reload, and
     * count 3 resets the counter and stops. A successful load resets the counter.
     */
    private void loadInterstitial() {
        if (UtilsLib.isNetworkConnect(getAppContext())) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAdFailCount = 0;
                }

                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (interstitialAdFailCount < 3) {
                        loadInterstitial();
                        interstitialAdFailCount++;
                    } else {
                        interstitialAdFailCount = 0;
                    }
                }
            });
            interstitialAd.loadAd(ViewUtils.adRequest);
        }
    }
    /**
     * Checks only the GPS provider, unlike isLocationEnabled, which reads the overall location
     * mode; each call logs the result.
     */
    public boolean isGpsEnabled() {
        boolean isLocationEnabled = ((LocationManager) getSystemService(LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + isLocationEnabled);
        return isLocationEnabled;
    }


    /**
     * The dialog cannot be cancelled. Settings opens location settings as request 116. Cancel
     * after a tap on the location icon falls back to an IP lookup with a progress dialog; any
     * other Cancel starts LocationService anyway.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.title_gps_settings);
        dialog.setMessage(R.string.msg_gps_settings);
        dialog.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(i, 116);
            }
        });
        dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (gpsRequested) {
                    requestLocationByIp(true);
                } else {
                    startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * For the location request: granted with GPS off shows the settings dialog and stores
     * KEY_FIRT_SETTINGS as false so onCreate will not show it again; granted with GPS on starts
     * location; denied, or an empty result from an interrupted prompt, falls back to an IP lookup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RuntimePermissions.RC_LOCATION:
                boolean isLocationEnable = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isLocationEnable) {
                    if (!isGpsEnabled()) {
                        showLocationSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getAppContext());
                    } else {
                        requestLocation();
                    }
                } else {
                    gpsRequested = false;
                    requestLocationByIp(true);
                }
                break;
            // Request 1010 only reports a denial with a toast; a grant needs no action here.
            case 1010:
                boolean isPermissionEnable = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!isPermissionEnable) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
        }
    }
    /**
     * Returns true and opens Wi-Fi settings as request 115 when no active network is connected;
     * otherwise returns false and does nothing. onActivityResult resumes the flow for request 115.
     */
    public boolean showWifiSettingsIfOffline() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(i, 115);
            return true;
        }
        return false;
    }

    private void updateLockService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    /**
     * The service starts before the permission check; if lock-screen use is not yet allowed, the
     * manager asks for it.
     */
    private void startLockService() {
        startService(new Intent(this, ServiceLockScreen.class));
        if (!LockScreenManager.getInstance().checkLockScreenAllowed(getAppContext())) {
            LockScreenManager.getInstance().requestLockScreen(getAppContext());
        }
    }

    private void stopLockService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * A failure in the library init is logged and ignored so that the home screen still loads.
     */
    private void initLibrary() {
        try {
            LibraryInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ViewPager getPageScroller() {
        return viewPager;
    }
    /**
     * Any earlier progress dialog is closed first, so only one exists at a time. The user cannot
     * cancel it; dismissProgress closes it when location finishes or fails. Exceptions are logged.
     */
    private void showProgress(String msg) {
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Offline, this shows the network dialog. Online, with current location turned on but no
     * stored current address or coordinates, it starts an IP lookup. It does not build the pager;
     * initViews does that after a delay.
     */
    private void loadSavedAddresses() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getAppContext()));
        ensureAdPlaceholder(addressList);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (!WeatherUtils.isNetworkConnected(this)) {
            showNetworkDialog();
        } else if (currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getAppContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        }
    }

    /**
     * Returns at once while a lookup is running or the device is offline, so repeated calls never
     * stack requests or progress dialogs. The reply arrives at onRequestSuccess or onRequestError
     * under CURRENT_LOCATION_IP.
     */
    private void requestLocationByIp(boolean dialogVisible) {
        if (locationRequester.isRequesting() || !WeatherUtils.isNetworkConnected(this)) {
            return;
        }
        DebugLog.loge("requestLocationIP");
        if (dialogVisible) {
            showProgress(getString(R.string.alert_detecting_data));
        }
        locationRequester.startRequest(getAppContext());
    }

    /**
     * Kept in networkDialog so that connectivityReceiver and request 115 can close it once the
     * network returns. Settings opens Wi-Fi settings only if the device is still offline.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.network_not_found);
        dialog.setMessage(R.string.msg_network_setttings);
        dialog.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        networkDialog = dialog.create();
        networkDialog.show();
    }
    /**
     * Builds a new adapter over the current addressList and wires the indicator and the page
     * listener to the same list. With two or more entries, meaning at least one address plus the
     * ad entry, it opens page 1. Example: a density of 3.0 gives an indicator radius of 15 px. Any
     * exception is dropped.
     */
    private void setupPager() {
        try {
            pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new PageChangeListener(viewPager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Compares formatted addresses ignoring case and selects page i + 1 for list index i; for
     * example, a match at index 0 selects page 1, the same page setupPager opens. If nothing
     * matches, or viewPager is null, the page does not change.
     */
    private void scrollToAddress(String address) {
        if (viewPager != null) {
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).getFormatted_address().equalsIgnoreCase(address)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Builds a new list and replaces addressList with it, so setupPager must run afterwards to
     * give the adapter and the listener the new list.
     */
    public void reloadAddresses() {
        ArrayList<Address> updatedAddresses = new ArrayList<>(ApplicationModules.getAddressList(getAppContext()));
        ensureAdPlaceholder(updatedAddresses);
        if (updatedAddresses != null) {
            addressList = updatedAddresses;
            setupPager();
            if (hasWidget) {
                scrollToAddress(widgetLocation);
            }
        }
    }
    /**
     * Addresses load first, and the pager is built one second later, after which any widget
     * address is selected. The rest finds the views, sizes the drawer, wires the toolbar, drawer
     * and click handlers, and sets the lock icon from the stored state.
     */
    private void initViews() {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadSavedAddresses();
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        // Until this delayed run, pagerAdapter is null; onResume and the other callers check for
        // that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPager();
                if (hasWidget) {
                    scrollToAddress(widgetLocation);
                }
            }
        }, 1000);

        locationLayout = findViewById(R.id.llLocation);
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = findViewById(R.id.rl_option_home);
        locationTitleLayout = findViewById(R.id.llTitleToolbar);
        homeImage = findViewById(R.id.ivHome);
        locationImage = findViewById(R.id.ivLocation);
        giftImage = findViewById(R.id.iv_gift_home);
        lockImage = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockTextView = findViewById(R.id.tv_lock_home);
        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = toolbar.findViewById(R.id.tvTitle);
        // The title shows the advertisement label until setTitle replaces it.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftImage.setVisibility(View.GONE);

        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        navigationDrawer.setCallbacks(this);
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int screenWidth = displaymetrics.widthPixels;
        assert drawerView != null;
        // Example: a 1080 px wide screen gives an 864 px drawer; the integer math truncates any
        // fraction.
        drawerView.getLayoutParams().width = screenWidth * 8 / 10;

        if (currentLocation) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
        // Set up the drawer.

        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The pager stops taking clicks while the drawer is open.
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle action buttons
                handleNavigationClick();
            }
        });


        locationTitleLayout.setOnClickListener(new DebouncedClickListener(){
            @Override
            public void onDebouncedClick(View view) {
                // Ignored while the drawer is open. Online, it opens the location picker as
                // request 110 and locks the drawer closed; offline, it shows the network dialog.
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                  if(WeatherUtils.isNetworkConnected(MainActivity.this)){
                      Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                      startActivityForResult(intent, 110);
                      NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                  }else{
                      showNetworkDialog();
                  }
                }

            }
        });
        assert locationLayout != null;
        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasWidget is cleared so the widget address no longer overrides the page, and
                // gpsRequested is set so the next location result opens page 1. Online with
                // permission and GPS on, it shows progress and starts location; with GPS off it
                // offers settings; without permission it prompts for it.
                hasWidget = false;
                gpsRequested = true;
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                        if (isGpsEnabled()) {
                            showProgress(getString(R.string.alert_detecting_data));
                            requestLocation();
                        } else {
                            showLocationSettingsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(getAppContext());
                    }
                } else {
                   showNetworkDialog();
                }
            }
        });

        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WeatherUtils.isNetworkConnected(getAppContext())) {
                    MainActivity.this.showGiftAd();
                } else {
                    MainActivity.this.showWifiSettingsIfOffline();
                }
            }
        });

        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored state instead of the field, so a change made on another screen
                // is respected. Turning the lock on either opens lock settings when the device
                // does not allow it yet, or saves true, updates the icon, notifies the listener
                // and starts the service. Turning it off goes through a confirmation dialog.
                lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getAppContext());
                WeatherConstants.lockTogglePending = false;
                if (!lockScreenEnabled) {
                    if(!WeatherUtils.canEnableLock(MainActivity.this)){
                        WeatherUtils.openLockSettings(MainActivity.this);
                    }else{
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getAppContext());
                        lockImage.setImageResource(R.drawable.ic_lock_home);
                        lockListener.onLockStateChanged(true, "LOCK_HOME");
                        Toast.makeText(getAppContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockService();
                    }

                }else {
                    showLockOffDialog();
                }
            }
        });

        refreshLockIcon();
    }

    public TextView getLockTextView() {
        return lockTextView;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Turn off saves false, updates the icon and the listener, and stops the service; Keep changes
     * nothing.
     */
    private void showLockOffDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getAppContext());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockListener.onLockStateChanged(false, "LOCK_HOME");
                stopLockService();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Syncs the field and the icon with the stored KEY_LOCK_SCREEN; because onResume calls it,
     * changes made on other screens show up here.
     */
    private void refreshLockIcon() {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getAppContext());
        if (lockScreenEnabled) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Moves the shared top banner into the home ad container and returns that container.
     */
    public View getHomeAdView() {
        LinearLayout homeAdLayout = findViewById(R.id.ll_ads_home);
        ViewUtils.addAdToContainer(homeAdLayout, WeatherConstants.topAd);
        return homeAdLayout;
    }

    public void setLoading(boolean loading) {
        WeatherUtils.setLoading(this, loading);
    }

    public void setLocationClickable(boolean b) {
        locationLayout.setClickable(b);
        locationTitleLayout.setClickable(b);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Keeps the text in title so handleBack and handleNavigationClick can restore it on returning
     * home, and restarts the marquee delay.
     */
    public void setTitle(String s) {
        this.titleView.setText(s);
        startTitleMarquee();
        title = s;
    }

    /**
     * Runs 3 s after the latest setTitle and switches the ellipsized title to an endless marquee,
     * with a repeat limit of -1; setSelected in initViews is what lets the marquee move.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);

        }
    };

    /**
     * Resets the title to end-ellipsis and cancels any pending switch, so a new setTitle within 3
     * s restarts the wait.
     */
    public void startTitleMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showHomeBackground(int resId) {
        homeImage.setBackgroundResource(resId);
        locationImage.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        optionLayout.setVisibility(View.GONE);
    }

    /**
     * true selects the search background; false restores the last image from setBackgroundImage,
     * or bg1 if none was stored.
     */
    public void setHomeBackground(boolean bSearch) {
        if (!bSearch) {
            // 0 means no id was stored through setBackgroundImage, so the default is used.
            if (backgroundResId != 0) {
                homeImage.setBackgroundResource(backgroundResId);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * The same id is used as the background again when the user leaves a fragment screen.
     */
    public void setBackgroundImage(int resId) {
        backgroundResId = resId;
        homeImage.setImageResource(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Online after Wi-Fi settings: the network dialog closes, GPS settings are offered on
        // first run if GPS is off, and then, if current location is on but unresolved, location
        // starts through the service when usable with permission and through an IP lookup
        // otherwise; if not, the visible page is refreshed. Still offline: the network dialog is
        // shown again.
        if (requestCode == 115) {
            Address address = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkConnected(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getAppContext()) && currentLocation && !isGpsEnabled() && firstSettings) {
                    showLocationSettingsDialog();
                }
                if ((address == null || address.getGeometry() == null) && currentLocation) {
                    if (WeatherUtils.canUseLocationService(getAppContext()) && RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                        requestLocation();
                    } else {
                        requestLocationByIp(true);
                    }
                } else {
                    if (pagerAdapter != null)
                        pagerAdapter.refreshPage(viewPager.getCurrentItem());
                }
            } else {
                showNetworkDialog();
            }
        }
        // When the list changed, addresses are reloaded, the pager is rebuilt and the home widgets
        // are refreshed; then the chosen address is selected.
        if (resultCode == RESULT_OK && requestCode == 110) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressList();
                setupPager();
                WeatherUtils.refreshWidgets(this);
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                scrollToAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // Re-checks GPS after the settings screen: if it is on, progress shows and location
        // starts; if it is off, an IP lookup is used instead.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                requestLocation();
            } else {
                requestLocationByIp(true);
            }
        }
        if (requestCode == 1102) {
            // Whichever branch runs, the icon is resynced from the stored preference at the end.
            if(!WeatherUtils.canEnableLock(this)){
                lockListener.onLockStateChanged(false, "LOCK_HOME");
            }else{
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getAppContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getAppContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            }
            refreshLockIcon();
        }
        // The radar screen may report a changed list; it is reloaded before the pager scrolls to
        // ADDRESS_NAME.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null) {
                if (data.getExtras().containsKey("ADDRESS_NAME")) {
                    if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                        reloadAddressList();
                        setupPager();
                        WeatherUtils.refreshWidgets(this);
                    }
                    scrollToAddress(data.getExtras().getString("ADDRESS_NAME"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Edits addressList in place, so the current adapter still holds it, though callers rebuild
     * the pager anyway. If the first entry is the current-location address and has no coordinates,
     * an IP lookup starts. The location icon follows KEY_CURRENT_LOCATION.
     */
    private void reloadAddressList() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getAppContext()));
        ensureAdPlaceholder(addressList);
        if (!addressList.isEmpty()) {
            if (addressList.get(0).isCurrentAddress) {
                if (addressList.get(0).getGeometry() == null) {
                    requestLocationByIp(true);
                }
            }
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getAppContext())) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the dialog and forgets it; with no dialog open it does nothing, so every location
     * path can call it.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback after a failed IP lookup: rebuilds the pager from the list kept by Preference plus
     * the ad entry, or from the ad entry alone if no list is stored. Exceptions are dropped.
     */
    private void loadCachedAddresses() {
        try {
            dismissProgress();
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            ensureAdPlaceholder(addressList);
            setupPager();
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissProgress();
    }

    @Override
    public void onRequestError(RequestType tag, int statusCode, String message) {
        super.onRequestError(tag, statusCode, message);
        if (tag.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (active) {
                dismissProgress();
                Address address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                }.getType(), getAppContext());
                if (address == null || address.getGeometry() == null) {
                    loadCachedAddresses();
                    UtilsLib.showToast(this, message);
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType tag, String response, String id) {
        super.onRequestSuccess(tag, response, id);
        try {
            if (tag.equals(RequestType.CURRENT_LOCATION_IP)) {
                if (active && response.contains("country_code")) {
                    locationImage.setVisibility(View.VISIBLE);
                    LocationNetwork location = parseLocation(response);
                    Address address = ApplicationModules.getCurrentAddress(getAppContext());
                    if (address == null) {
                        address = new Address();
                    }
                    try {
                        address.setFormatted_address(location.getCity() + "," + location.getCountry());
                        address.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getAppContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                    } catch (Exception e) {
                        // When parsing gave no usable location, the address keeps its old name, or
                        // gets the generic current-location label if it had none, and is saved
                        // without new coordinates.
                        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                            address.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }
                    // Saved again so that a fallback name set in the catch block is stored as
                    // well.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getAppContext());
                    addressList.clear();
                    addressList.addAll(ApplicationModules.getAddressList(getAppContext()));
                    ensureAdPlaceholder(addressList);
                    dismissProgress();
                    if (pagerAdapter == null) {
                        setupPager();
                    } else {
                        // notifyDataSetChanged is enough here because addressList was edited in
                        // place and is the same list the adapter holds.
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // After a tap on the location icon, the first location result moves to page 1
                    // and clears the flag, so later results do not move the pager.
                    if (viewPager != null && addressList.size() >= 2) {
                        if (gpsRequested) {
                            gpsRequested = false;
                            viewPager.setCurrentItem(1);
                        }
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        pagerAdapter.refreshPage(1);
                    }
                    // A widget launch takes priority and scrolls to the widget's address last.
                    if (hasWidget) {
                        scrollToAddress(widgetLocation);
                    }
                    LocationCache.saveCountry(this,location.getCountry());

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses the text into a JsonObject and then maps that to LocationNetwork; returns null when
     * the text cannot be parsed, so callers must be ready for null.
     */
    private LocationNetwork parseLocation(String response) {
        LocationNetwork location = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            location = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
    /**
     * Replaces the content of the fragment container; with addToBackStack, the back action and the
     * navigation icon pop it again. Exceptions, such as committing after state has been saved, are
     * dropped and the screen does not change.
     */
    public void showFragment(Fragment toFragment, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, toFragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }
    }
    // Shows a loaded interstitial on every third request and reloads it otherwise
    private void showInterstitial() {
        // Acts, and counts, only when an ad is ready. Trace: counts 0, 3 and 6 show the ad, while
        // counts 1, 2, 4 and 5 load a fresh one instead, so the first back from a fragment with an
        // ad ready shows it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0)
                interstitialAd.show();
            else
                loadInterstitial();
            interstitialShowCount++;
        }
    }

    @Override
    public synchronized void onBackAction() {
        handleBack();
    }

    /**
     * Order matters: a pushed fragment is popped first, then an open drawer is closed, and only
     * then is exit handled. popBackStack runs asynchronously, so the count read right after it
     * still includes the popped entry; a count of 1 or less means the home pager is back, and the
     * drawer lock, background, title, menu icon and location controls are restored.
     */
    public void handleBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                // The pager and option bar hidden by showHomeBackground are shown again.
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                showInterstitial();
                WeatherUtils.setLoading(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);
                    setTitle(title);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    enableLocationControls();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLocationClickableState(false);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerGravity);
            } else if (!ExitHelper.handleExit(this, 1, WeatherConstants.exitAppKey, getString(R.string.app_name) + " dailyweather" + getString(R.string.version_code))) {
                if (!getSharedPreferences("com.dailyforecast.weather.EXIT_APP_PREF", MODE_PRIVATE).getBoolean("EXIT_APP_SEL", false)) {
                    showExitDialog();
                } else {
                    finish();
                }
            } else {
                finishAfterDelay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Polls every 100 ms until the exit helper reports an exit request, then clears that flag and
     * finishes.
     */
    private void finishAfterDelay() {
        delayHandler.postDelayed(exitRunnable, 100);
    }
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // After finishing, the runnable and its handler are set to null, so finishAfterDelay
            // must not be called again on this instance.
            if (ExitHelper.isExitRequested()) {
                ExitHelper.setExitRequested(false);
                delayHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                delayHandler = null;
                MainActivity.this.finish();
            } else {
                delayHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Enables the title again and shows the location icon only while current location is turned
     * on.
     */
    private void enableLocationControls() {
        locationTitleLayout.setEnabled(true);
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (currentLocationEnabled) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the exit-dialog ad ahead of time so showExitDialog can place it right away; the ad
     * stays hidden unless it loads.
     */
    private void loadExitAd() {
        if (UtilsLib.isNetworkConnect(getAppContext())) {
            WeatherConstants.exitAd = ViewUtils.createDialogAd(getAppContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (WeatherConstants.exitAd != null) {
                        WeatherConstants.exitAd.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (WeatherConstants.exitAd != null) {
                        WeatherConstants.exitAd.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    /**
     * Puts the preloaded exit ad into the dialog layout. The checkbox stores the never-show-again
     * flag as soon as it changes, so the choice holds even if the user then presses No, and later
     * back presses finish directly. Yes finishes 150 ms after closing the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.msg_exit_app);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout adLayout = view.findViewById(R.id.ll_ads_container_exit);
        ViewUtils.addAdToContainer(adLayout, WeatherConstants.exitAd);
        CheckBox cbNeverShowAgain = view.findViewById(R.id.cb_never_show_again);
        cbNeverShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("com.dailyforecast.weather.EXIT_APP_PREF", MODE_PRIVATE).edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });

        dialog.setView(view);
        dialog.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finishWithDelay();
            }
        });

        dialog.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        exitDialog = dialog.create();
        exitDialog.show();
    }

    /**
     * Shows the gift ad if it is loaded; otherwise starts a new load, and the gift icon appears
     * once that ad is ready.
     */
    public void showGiftAd() {
        if (WeatherConstants.giftAd != null && WeatherConstants.giftAd.isLoaded()) {
            WeatherConstants.giftAd.show();
        } else {
            loadGiftAd();
        }
    }

    private void finishWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.finish();
            }
        }, 150);
    }

    /**
     * Follows the same order as handleBack, but with an empty back stack it opens or closes the
     * drawer instead of exiting, and it never shows an interstitial. Counted right after the
     * asynchronous pop, more than one entry means another fragment remains, so the back icon
     * stays; otherwise the home state is restored.
     */
    public void handleNavigationClick() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                // When no image id was stored, backgroundResId is 0, and setBackgroundResource(0)
                // removes the background.
                homeImage.setBackgroundResource(backgroundResId);
                WeatherUtils.setLoading(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    enableLocationControls();
                    setTitle(title);
                    setLocationClickableState(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerGravity);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerGravity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPagerAction(int tag) {
        // Use tag to determine which view was clicked.
        switch (tag) {
            case 0:
                if(WeatherUtils.isNetworkConnected(MainActivity.this)){
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }else{
                    showNetworkDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Unlike onPagerAction, this does not check the network before opening the picker.
     */
    public void openLocationPicker() {
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * true makes the location row and title unclickable; false, the value the home-restore paths
     * pass, makes them clickable.
     */
    public void setLocationClickableState(boolean disabled) {
        if (disabled) {
            locationLayout.setClickable(false);
            locationTitleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            locationTitleLayout.setClickable(true);
        }

    }

    // Moves the advertisement entry to the end of the list, adding one if missing
    private void ensureAdPlaceholder(ArrayList<Address> addresses) {
        // Example: [A, ad, B] becomes [A, B, ad], and [A, B] becomes [A, B, new ad]. Only the
        // first ad entry found is moved, and every list-loading path calls this so the pager
        // always sees the ad last.
        try {
            if (addresses == null) {
                addresses = new ArrayList<>();
            }
            boolean removed = false;
            Address adPlaceHolder = null;
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.isAdView()) {
                    addresses.remove(i);
                    removed = true;
                    adPlaceHolder = address;
                    break;
                }
            }
            if (removed && adPlaceHolder != null) {
                addresses.add(adPlaceHolder);
            } else {
                addresses.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }
    @Override
    public void onLockStateChanged(boolean enabled, String source) {
        if (enabled) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Seeds the famous-city list from the Famous_Cities config value only when the stored list is
     * missing or empty.
     */
    public void loadFamousCities(){
        List<FamousCity> famousCities=ApplicationModules.getInstance().getFamousCities(this);
        if(famousCities==null || famousCities.isEmpty()){
            LocationCache.saveFamousCities(this,WeatherUtils.getConfigString(this,"Famous_Cities"));
        }
    }
  /**
   * Maps the current page to a list index through the adapter. If that entry is the ad placeholder
   * and the list has at least two entries, the entry before it is used. An address without
   * coordinates is given 0.0, 0.0 in place. The radar URL goes to RadarActivity as ADDRESS_ID
   * under request 888. Nothing happens before the pager exists, and exceptions are logged.
   */
  public void openRadar() {
        if(pagerAdapter!=null) {
            try {
                int index = pagerAdapter.getAddressIndex(viewPager.getCurrentItem());
                Address address = addressList.get(index);
                if (address.isAdView() && addressList.size() >= 2) {
                    address = addressList.get(index - 1);
                }
                if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    Location location = new Location(0.0, 0.0);
                    address.setGeometry(new Geometry(location));
                }
                String radarUrl = WeatherUtils.buildRadarUrl(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng());
                Intent intent = new Intent(getAppContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", radarUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
    /**
     * ACTION_TIME_TICK arrives once a minute while the receiver is registered; each tick goes to
     * the shared time helper.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherConstants.timeHelper.onTimeTick();
        }
    };
    /**
     * Resyncs the lock icon with the preference and refreshes the drawer through its onResume, so
     * a lock change made elsewhere shows up here.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawer != null) {
                navigationDrawer.onResume();
            }
        }
    };

    /**
     * On reconnect: closes the network dialog and reloads all ads, then starts an IP lookup if
     * current location is on but no address is stored, and otherwise rebuilds the pager from
     * storage. On loss: closes the progress dialog and shows a toast. Failures in either step are
     * dropped.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkAvailable = false;
            try {
                isNetworkAvailable = WeatherUtils.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (isNetworkAvailable) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    refreshAds();
                    boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address address = ApplicationModules.getCurrentAddress(getAppContext());
                    if (address == null && currentLocation) {
                        requestLocationByIp(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    // Closing the progress dialog keeps a lookup that cannot finish offline from
                    // blocking the screen.
                    dismissProgress();
                    Toast.makeText(getAppContext(), getAppContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

        }
    };
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartRequested = true;
        }
    };
    /**
     * Reacts to the custom location action by reloading addresses from storage in place, appending
     * the ad entry and creating or notifying the pager. As in onRequestSuccess, a tap on the
     * location icon then moves the pager to page 1 and page 1 is refreshed when shown; unlike
     * onRequestSuccess, it neither checks active nor scrolls to a widget address.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                dismissProgress();
                List<Address> addresses = ApplicationModules.getAddressList(context);
                addressList.clear();
                addressList.addAll(addresses);
                ensureAdPlaceholder(addressList);
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (viewPager != null && addressList.size() >= 2) {
                    if (gpsRequested) {
                        gpsRequested = false;
                        viewPager.setCurrentItem(1);
                    }
                }
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.refreshPage(1);
                }
        }
    };
}
