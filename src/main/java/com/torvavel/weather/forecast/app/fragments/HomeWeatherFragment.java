/*
 * Shows the weather for one saved address: current conditions, sunrise and sunset, hourly and
 * daily lists and a radar web page, or an ads page when the address is flagged as an ad slot.
 * onCreateView inflates and binds the views and reads the address from the arguments;
 * updateAddress then picks the page, draws any cached weather and calls loadWeather when the cache
 * is missing or old. loadWeather reuses data younger than 15 minutes or sends a WeatherRequest,
 * whose result reaches onSuccess, which parses, shows, time-stamps and caches it by coordinates
 * and starts the radar page once. showWeather fills every view from a WeatherEntity and stores the
 * data that refreshUnits, refreshWindAndPrecip, refreshClockFormat and the click handlers reuse
 * without a new request. Clicks and row taps open the hourly, daily, detail and radar screens
 * through the activity, and bindViews must run before the other methods because they use the views
 * it finds.
 */
package com.torvavel.weather.forecast.app.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.adapters.DailyAdapter;
import com.torvavel.weather.forecast.app.adapters.HourlyAdapter;
import com.torvavel.weather.forecast.app.utils.ActivityUtils;
import com.torvavel.weather.forecast.app.utils.DateFormatUtils;
import com.torvavel.weather.forecast.app.utils.ViewUtils;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.models.weather.Currently;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequest;
import com.torvavel.weather.forecast.app.weather.ViewClickListener;
import com.torvavel.weather.forecast.app.weather.ViewItemClickListener;
import com.torvavel.weather.forecast.app.weather.ViewTouchListener;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Besides swipe-to-refresh and plain view clicks, it implements the three listener interfaces that
 * showWeather and the refresh methods hand to the hourly and daily adapters by passing this
 * fragment in.
 */
public class HomeWeatherFragment extends BaseWeatherFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ViewClickListener, ViewTouchListener, ViewItemClickListener {

    private ImageView weatherIconView, precipTypeIcon, shareButton, rateButton;
    private RecyclerView hourRecycler, dayRecycler;
    private RelativeLayout adsLayout;
    private LinearLayout weatherLayout, nativeAdLayout, adViewBottomLayout, nativeHomeLayout;
    private LinearLayout adsTwoLayout, clickLocationLayout, nativeBottomLayout;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView weatherScroll, adsScroll;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * These start as empty objects rather than null, so code that reads them before the first
     * showWeather sees empty values; for example, onClick finds hourlyData.size() of 0 and opens
     * nothing.
     */
    private Address address = new Address();
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    /**
     * The address and load flag go into the arguments bundle. onCreateView reads the address back,
     * while loadMode itself is set by updateAddress.
     */
    public static HomeWeatherFragment newInstance(Address addr, boolean load) {
        HomeWeatherFragment f = new HomeWeatherFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", load);
        args.putSerializable("Address", addr);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView has to exist before bindViews, which looks up every view from it; updateAddress
        // and showWeather then rely on those fields being set.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();

        // The shared home ad view is hidden once more than three addresses are saved: four saved
        // addresses hide it, three or fewer (or no list at all) show it. updateAddress repeats the
        // same check so later list changes are followed.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getHomeAdView().setVisibility(View.GONE);
        } else {
            mainActivity.getHomeAdView().setVisibility(View.VISIBLE);
        }

        // This replaces the empty placeholder Address. The WeatherRequest is built with this
        // fragment, whose onSuccess and onError overrides below handle the request results.
        address = (Address) getArguments().getSerializable("Address");
        weatherRequest = new WeatherRequest(this);

        return rootView;
    }

    /**
     * Switches the page to a new address. An ad-slot address only shows the ad layouts; a weather
     * address first draws any cached WeatherEntity for its coordinates and calls loadWeather when
     * that cache is missing or older than 30 minutes. It needs bindViews to have run, since it
     * writes to the bound layouts and scroll views.
     */
    public void updateAddress(Address newAddress, boolean load) {
        address = newAddress;
        loadMode = load;
        boolean adView = address.isAdView();
        assert mainActivity != null;
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getHomeAdView().setVisibility(View.GONE);
        } else {
            mainActivity.getHomeAdView().setVisibility(View.VISIBLE);
        }
        // A current-location address with no formatted name gets the localized current-location
        // label, so the activity title set next and the name that onSuccess stores with new data
        // are not empty.
        if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
            address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitle(address.getFormatted_address());
        // adView was read before the title was set; it chooses between the ads page and the
        // weather page, and the two layouts are always switched as a pair so only one is visible.
        if (adView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            setLayoutVisible(adsTwoLayout, WeatherConstants.ADS_TWO_SHOWN);
            setLayoutVisible(nativeHomeLayout, WeatherConstants.NATIVE_HOME_PAGE_SHOWN);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            if (address != null && address.getGeometry() != null) {
                // The coordinates are turned into strings because this cache lookup and the save
                // in onSuccess use string keys, while loadWeather calls the same lookup with
                // doubles.
                String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                WeatherEntity cachedWeather = ApplicationModules.getInstance().getWeatherData(getContext(), lat, lng);
                if (cachedWeather != null) {
                    // The background is taken from the cached icon at once, so the page is not
                    // left without a weather background while a request runs.
                    mainActivity.setBackgroundImage(WeatherUtils.getBackgroundRes(cachedWeather.getCurrently().getIcon()));
                    // reload when the cached data is older than 30 minutes
                    if (System.currentTimeMillis() - cachedWeather.getUpdatedTime() > 1800000L) {
                        // Example: data updated 40 minutes ago gives 2,400,000 ms, above
                        // 1,800,000, so a request starts while the old data is still drawn below
                        // until the result arrives. Data between 15 and 30 minutes old is shown
                        // without calling loadWeather at all.
                        loadWeather();
                    }
                    showWeather(cachedWeather);
                } else {
                    // With no cache the page stays empty until loadWeather's request returns
                    // through onSuccess.
                    loadWeather();
                }
            }
        }
    }

    /**
     * MY Ads
     */
    public void refreshAdLayout() {
        // Re-applies ad visibility from the WeatherConstants flags: an ad-slot address shows the
        // ads page with its native and second ad blocks and scrolls it to the top, while a weather
        // address only toggles the bottom ad block.
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            ViewUtils.setLayoutVisible(nativeHomeLayout, WeatherConstants.NATIVE_HOME_ADS_SHOWN);
            ViewUtils.setLayoutVisible(adsTwoLayout, WeatherConstants.BOTTOM_AD_SHOWN);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            ViewUtils.setLayoutVisible(adViewBottomLayout, WeatherConstants.BOTTOM_AD_SHOWN);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden ad block takes no space in the layout.
     */
    private void setLayoutVisible(LinearLayout layout, boolean visible) {

        if (visible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);

        }
    }

    /**
     * Runs only when the address has a geometry and a location. Cache younger than 15 minutes is
     * reused without a request; otherwise a network request is sent when connected, and when
     * offline the default background and a toast are shown instead.
     */
    private void loadWeather() {
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lng = address.getGeometry().getLocation().getLng();
            double lat = address.getGeometry().getLocation().getLat();
            DebugLog.loge("\nlatitude, longitude: " + lat + "," + lng);
            try {

                WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), lat, lng);
                // cached data younger than 15 minutes is used without a request
                if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L)) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));

                    // The cache is only drawn when nothing is shown yet, so an existing display is
                    // left as it is; either way the spinner stops because no request follows.
                    // Example: a pull-to-refresh 5 minutes after a load keeps the current screen
                    // and just ends the spinner.
                    if (this.weatherEntity == null) {
                        showWeather(weatherEntity);
                    }
                    refreshLayout.setRefreshing(false);
                    mainActivity.setLoading(true);

                } else {
                    if (WeatherUtils.isNetworkConnected(getContext())) {
                        // The loading indicator opened here is closed by WeatherUtils.hideLoading
                        // in onSuccess and onError.
                        WeatherUtils.showLoading(getContext(), getContext().getString(R.string.alert_loading_data));
                        weatherRequest.requestWeather(lat, lng, 0L);
                    } else {
                        // Offline: no request is made, so the spinner is stopped here and the
                        // default background replaces the weather background.
                        mainActivity.setBackgroundImage(R.drawable.bg1);
                        refreshLayout.setRefreshing(false);
                        UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Called by the SwipeRefreshLayout when the user pulls down. The spinner is stopped later by
     * loadWeather's cache or offline branch, or by the request callbacks.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadWeather();
        mainActivity.setLoading(true);

    }

    /**
     * Looks up every view from rootView, so onCreateView must inflate rootView first. It also sets
     * the starting visibility of the weather layout, the ad blocks and the radar progress bar, and
     * registers the click, touch and scroll listeners.
     */
    public void bindViews() {

        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);

        // Tapping the location area hands off to the activity's location picker.
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openLocationPicker();
            }
        });


        nativeHomeLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = rootView.findViewById(R.id.ll_native_adview);
        adViewBottomLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        // The weather layout starts visible; updateAddress later chooses between it and the ads
        // layout.
        weatherLayout.setVisibility(View.VISIBLE);
        // The radar views found here are used by onSuccess to load the radar page, by onStop to
        // tear it down and by radarTimeoutTask to fall back to the static image.
        radarWebView = rootView.findViewById(R.id.web_radar_address);
        fakeRadarImage = rootView.findViewById(R.id.iv_fake_radar_map);
        progressBar = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;

        timeTypeText = rootView.findViewById(R.id.tv_type_time);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = rootView.findViewById(R.id.tvWindSpeed);
        windText = rootView.findViewById(R.id.tvWind);
        speedUnitText = rootView.findViewById(R.id.tvSpeed);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipText = rootView.findViewById(R.id.tvPrecipitation);
        uvIndexText = rootView.findViewById(R.id.tvUvIndex);
        precipProbText = rootView.findViewById(R.id.tvPreciProbability);
        feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        TextView dewPointLabel = rootView.findViewById(R.id.lbDewPoint);
        // The dew point label is written in code as the localized string followed by a colon.
        dewPointLabel.setText(getContext().getString(R.string.DewPoint) + ":");
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetTextView = rootView.findViewById(R.id.tvSunset);
        weatherIconView = rootView.findViewById(R.id.ivWeatherHome);
        dayRecycler = rootView.findViewById(R.id.rvDay);
        hourRecycler = rootView.findViewById(R.id.rvHour);
        TextView moreHourButton = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayButton = rootView.findViewById(R.id.llMoreDay);
        // The ad containers and the radar progress bar start hidden; refreshAdLayout and onSuccess
        // make them visible when needed.
        nativeAdLayout.setVisibility(View.GONE);
        nativeBottomLayout.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // A transparent background lets the page background show through behind the radar page.
        radarWebView.setBackgroundColor(Color.TRANSPARENT);
        moreHourButton.setOnClickListener(this);
        moreDayButton.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // Returning false lets the ScrollView still handle the touch itself; the call only allows
        // the refresh layout to intercept again. showWeather later replaces this listener with one
        // that passes true.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // pull-to-refresh only when the weather page is scrolled to the top
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // This anonymous listener is not stored, so it stays registered; showWeather adds
                // a second, stored listener with the same rule that it can remove on the next
                // call.
                if (weatherScroll.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.shareApp(getActivity());
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.rateApp(getContext());
            }
        });


    }

    /**
     * Handles a finished request. A weather response is parsed, shown, stamped with the current
     * time, named after the address and cached by coordinates, then the radar page is started
     * once; other request types only get the loading indicator and spinner stopped before the base
     * class runs.
     */
    @Override
    public void onSuccess(RequestType type, String response, String message) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideLoading();
        refreshLayout.setRefreshing(false);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setLoading(false);
            // A null parse result skips display and caching, but the spinner and the activity
            // loading call below still run.
            WeatherEntity newWeatherEntity = WeatherUtils.parseWeather(response);
            if (null != newWeatherEntity) {
                newWeatherEntity.setAddressFormatted(address.getFormatted_address());
                // This time stamp is what the 15-minute check in loadWeather and the 30-minute
                // check in updateAddress compare against.
                newWeatherEntity.setUpdatedTime(System.currentTimeMillis());
                showWeather(newWeatherEntity);
                // Stored under the string form of the coordinates, the same keys updateAddress
                // uses for its lookup.
                if (address != null) {
                    String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstance().saveWeatherData(getContext(), lat, lng, newWeatherEntity);
                }
                WeatherUtils.onWeatherLoaded(getContext());
            }
            refreshLayout.setRefreshing(false);
            mainActivity.setLoading(true);

            // The radar page starts at most once at a time: radarActive blocks a second start
            // while loading, and pageLoaded blocks it after the page has finished. onStop and
            // radarTimeoutTask clear radarActive, but pageLoaded is only ever set to true, so once
            // the page has finished this block does not run again.
            if (!pageLoaded && !radarActive) {
                radarActive = true;
                progressBar.setVisibility(View.VISIBLE);
                radarWebView.getSettings().setJavaScriptEnabled(true);
                // onPageFinished marks the load as done, which makes the pending radarTimeoutTask
                // do nothing when it fires.
                radarWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        pageLoaded = true;
                        progressBar.setVisibility(View.GONE);
                    }
                });
                radarWebView.loadUrl(WeatherUtils.buildRadarUrl(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()));
                // After 15 seconds radarTimeoutTask checks pageLoaded and, if the page has not
                // finished, swaps in the static radar image.
                radarWebView.postDelayed(radarTimeoutTask, 15000);
            }


        }
        // The base class callback runs after the local handling for every request type.
        super.onSuccess(type, response, message);
    }

    /**
     * Fills every view from a WeatherEntity and stores it as the fragment's current data,
     * including currently, today, the hourly and daily lists, the offset and the timezone. When
     * loadMode is set it also saves the entity and the device UTC offset to preferences. With a
     * null argument nothing is drawn and only the loadMode save runs; a non-empty daily list is
     * expected because index 0 is read as today.
     */
    private void showWeather(WeatherEntity newWeatherEntity) {
        if (loadMode) {
            PreferenceHelper.saveObjectSPR(newWeatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        if (newWeatherEntity != null) {
            DebugLog.loge("updateUI");
            weatherEntity = newWeatherEntity;
            try {
                // The offset string is in hours and may be fractional: "5.5" gives 5.5 × 60 × 60 ×
                // 1000 = 19,800,000 ms. A string that fails to parse as a float leaves
                // offsetMillis at its previous value.
                offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
            currently = weatherEntity.getCurrently();
            timezoneId = weatherEntity.getTimezone();
            if (loadMode) {
                // In loadMode the offset used is the device's own: the raw offset plus the DST
                // savings when daylight time is in effect now. Example: a raw offset of 3,600,000
                // with 3,600,000 of DST savings in summer gives 7,200,000, which is then saved
                // under KEY_HOME_ADDRESS_OFFSET.
                int systemOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    systemOffset += (TimeZone.getDefault().getDSTSavings());
                }
                if (offsetMillis != systemOffset) {
                    offsetMillis = systemOffset;
                }

                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", offsetMillis, getContext());
            }

            // Times from the data are in seconds and are multiplied by 1000L into milliseconds;
            // the long literal makes the product a long, so a seconds value near 1.7 billion does
            // not overflow int.
            dateText.setText(DateFormatUtils.formatDate(currently.getTime() * 1000L, offsetMillis, "EEE", getContext()) + ' ' + DateFormatUtils.formatDefaultDate(currently.getTime() * 1000L, offsetMillis, getContext()));
            hourText.setText(DateFormatUtils.formatTime(currently.getTime() * 1000L, offsetMillis, "HH:mm"));
            summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), getContext()));
            hourlyData = newWeatherEntity.getHourly().getData();
            dailyData = newWeatherEntity.getDaily().getData();
            // today is the first daily entry; an empty daily list would throw here, before any of
            // the views below are set.
            today = dailyData.get(0);
            if (!isTwelveHourFormat()) {
                sunriseText.setText(DateFormatUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "HH:mm"));
                sunsetTextView.setText(DateFormatUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
            } else {
                // Dots are stripped from the 12-hour text, so a locale marker written as "a.m."
                // becomes "am".
                sunriseText.setText(DateFormatUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "hh:mm a").replaceAll("\\.", ""));

                sunsetTextView.setText(DateFormatUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "hh:mm a").replaceAll("\\.", ""));
            }

            // updateTimeText then rewrites hourText and the AM/PM label from offsetMillis and the
            // clock preference.
            updateTimeText();

            // Temperatures are treated as Fahrenheit: shown as they are for Fahrenheit and
            // converted with toCelsius otherwise, with Math.round giving the nearest whole degree.
            if (isFahrenheit()) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTempText.setText(Math.round(today.getTemperatureMin()) + "");
                maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
                temperatureTypeText.setText("F");
            } else {
                // single-digit positive temperatures get a leading zero
                boolean singleDigit = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0;
                // Example: 7.4 °C rounds to 7 and shows "07"; 0, negative values and 10 or above
                // show as plain numbers.
                if (singleDigit) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                }

                minTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
                maxTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
                temperatureTypeText.setText("C");
            }

            // Wind speed is treated as miles per hour: shown as it is for imperial units,
            // otherwise converted to metres per second or km/h according to the speed preference,
            // with the matching unit label.
            if (isMetricUnits()) {
                if (WeatherUtils.isSpeedInMps(getContext())) {
                    windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.toMps(currently.getWindSpeed()))));
                    speedUnitText.setText(R.string.distance_mpers);
                } else {
                    windSpeedText.setText(Math.round(WeatherUtils.toKmh(currently.getWindSpeed())) + "");
                    speedUnitText.setText(R.string.distance_km);
                }
            } else {
                windSpeedText.setText(Math.round(currently.getWindSpeed()) + "");
                speedUnitText.setText(R.string.MPH);
            }
            // Cloud cover, humidity and precipitation probability are fractions scaled to percent:
            // 0.43 × 100 rounds to "43%".
            cloudCoverText.setText(Math.round(currently.getCloudCover() * 100.0) + "%");
            weatherIconView.setImageResource(WeatherUtils.getIconRes(currently.getIcon()));
            humidityText.setText(Math.round(currently.getHumidity() * 100.0) + "%");
            // The mmHg text is built from today's daily pressure, while the hPa text is built from
            // the current reading.
            if (WeatherUtils.isPressureInMmHg(getContext())) {
                pressureText.setText(WeatherUtils.toMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
            } else {
                pressureText.setText(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.hpa_str));
            }
            if (isFahrenheit()) {
                feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
                dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            } else {
                feelsLikeText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(currently.getDewPoint()))));
            }

            if (isMetricUnits()) {
                // The pattern keeps up to six decimals and drops trailing zeros: 2.54 mm shows
                // "2.54" and 2.0 shows "2".
                DecimalFormat numberFormat = new DecimalFormat("#.######");
                precipText.setText(String.valueOf(numberFormat.format(WeatherUtils.toMm(currently.getPrecipIntensity())) + ' ' + getContext().getString(R.string.mm_str)));
            } else {
                // Imperial precipitation uses Java's default double text, so 0.02 shows "0.02 in".
                precipText.setText(currently.getPrecipIntensity() + " in");
            }
            precipProbText.setText((Math.round(currently.getPrecipProbability() * 100.0)) + "%");
            uvIndexText.setText(currently.getUvIndex() + "");
            // New adapters are built on every call because they take the offset, unit and clock
            // settings at construction; the fragment is passed in as their listener arguments.
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, offsetMillis, isFahrenheit(), isTwelveHourFormat(), this, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(linearLayoutManager);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timezoneId, isFahrenheit(), this, this);
            LinearLayoutManager linearLayoutManagerWeather = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            dayRecycler.setLayoutManager(linearLayoutManagerWeather);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is turned off so the daily list moves with the outer ScrollView;
            // from API 23 on it also gets a minimum height of 600 pixels.
            dayRecycler.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                dayRecycler.setMinimumHeight(600);
            dayRecycler.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
            precipTypeIcon.setImageResource(WeatherUtils.getIconRes(currently.getIcon()));
            mainActivity.setBackgroundImage(WeatherUtils.getBackgroundRes(currently.getIcon()));

            // Two touch listeners are set in a row and the second replaces the first, so from here
            // on a touch on the weather scroll asks the refresh layout not to intercept it.
            weatherScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    refreshLayout.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
            weatherScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    refreshLayout.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });


            // Each call to showWeather replaces the listener that the previous call added.
            weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            // Keeping the listener in scrollListener is what lets the next call remove it; on the
            // first call scrollListener is still null.
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (weatherScroll.getScrollY() == 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            };
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Redraws the temperatures from the stored currently and today after a unit change, without a
     * request, and rebuilds both adapters because their unit flag is fixed at construction. Before
     * the first showWeather it works on the empty starting objects and lists.
     */
    @Override
    public void refreshUnits() {
        super.refreshUnits();
        if (isFahrenheit()) {
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");
        } else {
            feelsLikeText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
            dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");
            minTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");
            boolean singleDigit = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0;
            if (singleDigit) {
                temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
            }
        }

        // The layout managers set in showWeather are kept; only the adapters are swapped.
        hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, offsetMillis, isFahrenheit(), isTwelveHourFormat(), this, this);
        dailyAdapter = new DailyAdapter(getContext(), dailyData, timezoneId, isFahrenheit(), this, this);
        hourRecycler.setAdapter(hourlyAdapter);
        dayRecycler.setAdapter(dailyAdapter);
        dailyAdapter.notifyDataSetChanged();
        hourlyAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws precipitation, wind speed and pressure from the stored currently and today values
     * with the same conversions as showWeather, so a unit change needs no new request.
     */
    @Override
    public void refreshWindAndPrecip() {
        super.refreshWindAndPrecip();
        if (isMetricUnits()) {
            DecimalFormat numberFormat = new DecimalFormat("#.######");
            precipText.setText(numberFormat.format(WeatherUtils.toMm(currently.getPrecipIntensity())) + ' ' + getContext().getString(R.string.mm_str));
            if (WeatherUtils.isSpeedInMps(getContext())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.toMps(currently.getWindSpeed()))));
                speedUnitText.setText(R.string.distance_mpers);
            } else {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))));
                speedUnitText.setText(R.string.distance_km);
            }
        } else {
            precipText.setText(currently.getPrecipIntensity() + " in");
            windSpeedText.setText(String.valueOf(Math.round(currently.getWindSpeed())));
            speedUnitText.setText(R.string.MPH);
        }
        if (WeatherUtils.isPressureInMmHg(getContext())) {
            pressureText.setText(WeatherUtils.toMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
        } else {
            pressureText.setText(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.hpa_str));
        }
    }

    /**
     * timezoneId is only set in showWeather, so a non-null value means weatherEntity has been
     * drawn. The hourly adapter is rebuilt because its clock flag is fixed at construction; the
     * daily adapter takes no clock flag and is left alone.
     */
    @Override
    public void refreshClockFormat() {
        super.refreshClockFormat();
        if (timezoneId != null) {
            if (!isTwelveHourFormat()) {
                sunriseText.setText(DateFormatUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "HH:mm"));
                sunsetTextView.setText(DateFormatUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "hh:mm a"));
                sunsetTextView.setText(DateFormatUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "hh:mm a"));
            }
            updateTimeText();
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, offsetMillis, isFahrenheit(), isTwelveHourFormat(), this, this);
            hourRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the loading indicator and spinner for any failed request. For weather requests it
     * also clears the request's loading flag, resets the background unless errorCode is -101, and
     * passes a non-empty message to showError.
     */
    @Override
    public void onError(RequestType type, int errorCode, String errorMessage) {
        WeatherUtils.hideLoading();
        refreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setLoading(false);
            mainActivity.setLoading(true);
            if (errorCode != -101) {
                mainActivity.setBackgroundImage(R.drawable.bg1);
            }
            refreshLayout.setRefreshing(false);
            if (!errorMessage.isEmpty()) {
                showError(errorMessage);
            }
        }
        super.onError(type, errorCode, errorMessage);
    }

    /**
     * After the base class handles the Volley error, the default background is shown and the
     * spinner stops.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setBackgroundImage(R.drawable.bg1);
        refreshLayout.setRefreshing(false);
    }

    /**
     * The more-hours and more-days buttons open the full list screens only when data exists, so a
     * tap before any weather is shown does nothing. Both radar views open the radar screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezoneId);
                    bundle.putInt("KEY_OFFSET", offsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyFragment, true);
                }
                break;
            case R.id.llMoreDay:
                if (dailyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyFragment();
                    Bundle bundleDaily = new Bundle();
                    bundleDaily.putSerializable("KEY_DAY", dailyData);
                    bundleDaily.putString("KEY_TIMEZONE", timezoneId);
                    bundleDaily.putInt("KEY_OFFSET", offsetMillis);
                    bundleDaily.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(bundleDaily);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyFragment, true);
                }
                break;

            // Fall-through: the overlay text and the radar button share one action.
            case R.id.tv_overlay_web_radar:

            case R.id.btn_radar_address:
                // The instanceof check guards the cast; in any other host the tap does nothing.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
        }
    }


    /**
     * Tears down the radar WebView when a load was started and marks the fragment stopped.
     * Clearing radarActive also makes a pending radarTimeoutTask do nothing.
     */
    @Override
    public void onStop() {
        if (radarWebView != null && radarActive) {
            radarWebView.stopLoading();
            radarWebView.clearCache(true);
            radarWebView.destroy();
        }
        stopped = true;
        radarActive = false;
        super.onStop();
    }


    /**
     * Opens the full daily or hourly screen for the tapped row container, passing the stored list,
     * timezone, offset and address name as arguments, and locks the navigation drawer closed
     * first.
     */
    @Override
    public void onNavigationClick(View view, boolean touchState) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dailyFragment = new DailyFragment();
                Bundle bundleDaily = new Bundle();
                bundleDaily.putSerializable("KEY_DAY", dailyData);
                bundleDaily.putString("KEY_TIMEZONE", timezoneId);
                bundleDaily.putInt("KEY_OFFSET", offsetMillis);
                bundleDaily.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyFragment.setArguments(bundleDaily);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.hourlyFragment = new HourlyFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putString("KEY_TIMEZONE", timezoneId);
                bundle.putInt("KEY_OFFSET", offsetMillis);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
                break;
        }

    }

    /**
     * Opens the detail screen for the tapped day, passing the address name, coordinates, timezone
     * and that day's time from the daily list at position. Nothing happens until weather has been
     * shown; an exception, such as a position past the end of the list, is logged.
     */
    @Override
    public void onDayItemClick(View view, int position, boolean touchState) {
        switch (view.getId()) {
            case R.id.tvDayItem:
                try {
                    if (weatherEntity != null) {
                        String addressHome = address.getFormatted_address();
                        double lat = address.getGeometry().getLocation().getLat();
                        double lng = address.getGeometry().getLocation().getLng();
                        long unixTime = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.detailFragment = DetailFragment.newInstance(addressHome, this.timezoneId, lat, lng, unixTime);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.detailFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                break;
        }
    }

    /**
     * Touching a day or hour row stops the activity's page scroller from intercepting, so the
     * gesture stays with the row's list.
     */
    @Override
    public void onRowTouch(View view, int action) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getPageScroller().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getPageScroller().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes hourText from offsetMillis in 24- or 12-hour form. In 12-hour form the AM/PM marker
     * goes to timeTypeText with dots stripped; in 24-hour form that label is hidden.
     */
    @Override
    public void updateTimeText() {
        try {
            if (!isTwelveHourFormat()) {
                hourText.setText(DateFormatUtils.formatOffsetTime(this.offsetMillis, "HH:mm"));
                timeTypeText.setVisibility(View.GONE);
            } else {
                hourText.setText(DateFormatUtils.formatOffsetTime(this.offsetMillis, "hh:mm"));
                timeTypeText.setText(DateFormatUtils.formatOffsetTime(this.offsetMillis, "a").replaceAll("\\.", ""));
                timeTypeText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * These view fields are all set in bindViews.
     */
    private TextView dateText, hourText, timeTypeText, temperatureText, temperatureTypeText, maxTempText, minTempText,
            windSpeedText, windText, speedUnitText, summaryText, humidityText, precipText, uvIndexText, precipProbText,
            feelsLikeText, sunriseText, dewPointText, cloudCoverText, pressureText, sunsetTextView;
    private TextView radarOverlayText;
    private ImageView radarAddressButton;
    private HourlyAdapter hourlyAdapter;
    private DailyAdapter dailyAdapter;
    /**
     * Set only in showWeather; refreshClockFormat treats a non-null value as the sign that weather
     * is shown.
     */
    private String timezoneId;
    /**
     * The last entity shown; loadWeather's cache branch draws only while this is null.
     */
    private WeatherEntity weatherEntity;
    private WeatherRequest weatherRequest;
    private WebView radarWebView;
    private ImageView fakeRadarImage;
    private ProgressBar progressBar;
    /**
     * True from the start of a radar load until onStop or radarTimeoutTask clears it.
     */
    private boolean radarActive = false;
    /**
     * Set by updateAddress; when true, showWeather saves the entity and uses the device offset.
     */
    private boolean loadMode;
    /**
     * Set once by onPageFinished and never cleared in this class.
     */
    private boolean pageLoaded;
    private boolean stopped = false;
    /**
     * UTC offset in milliseconds used for all time formatting; it stays 0 until showWeather sets
     * it.
     */
    private int offsetMillis = 0;

    // shows the static radar image when the radar page did not load
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs when the 15-second delay ends; if the page finished or onStop ran first,
            // nothing happens.
            if (!pageLoaded && radarActive && radarWebView != null) {
                radarActive = false;
                radarWebView.stopLoading();
                radarWebView.destroy();
                radarWebView.clearCache(true);
                fakeRadarImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            }
        }
    };


}
