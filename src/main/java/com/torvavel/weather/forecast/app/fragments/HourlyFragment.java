package com.torvavel.weather.forecast.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.adapters.HourlyAdapter;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.utils.ViewUtils;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;

import java.util.ArrayList;

/** Every hour the page was given, four to a line, above the bottom banner. */
public class HourlyFragment extends BaseWeatherFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView list = view.findViewById(R.id.rv_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list.setAdapter(new HourlyAdapter(getContext(), (ArrayList<DataHour>) getArguments().getSerializable("KEY_HOURLY"),
                getArguments().getInt("KEY_OFFSET"), isFahrenheit(), isTwelveHourFormat(), null, null));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showAsScreen(this);
        refreshAd();
    }

    public void refreshAd() {
        showBottomAd(this);
    }

    /** The home bar of a sub-screen: pager hidden, back arrow, the place's name, location strip off. */
    static void showAsScreen(BaseWeatherFragment f) {
        MainActivity activity = f.mainActivity;
        activity.showHomeBackground(R.drawable.bg1);
        activity.setNavigationIcon(f.getResources().getDrawable(R.drawable.ic_back));
        activity.setTitle(f.getArguments().getString("KEY_ADDRESS_NAME"));
        activity.setLocationClickableState(true);
    }

    /** Moves the bottom banner into the screen's ad container while the screen has a view. */
    static void showBottomAd(Fragment f) {
        if (f.getView() != null) {
            ViewUtils.addAdToContainer((ViewGroup) f.getView().findViewById(R.id.ll_ads_screen), WeatherConstants.bottomAd);
        }
    }
}
