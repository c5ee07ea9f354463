/*
 * Lists the days passed under KEY_DAY in a vertical RecyclerView, naming them in the KEY_TIMEZONE
 * zone. On each resume it switches the home bar to sub-screen mode and moves the shared bottom
 * banner into its own container.
 */
package com.torvavel.weather.forecast.app.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.adapters.DailyAdapter;
import com.torvavel.weather.forecast.app.models.weather.DataDay;

import java.util.ArrayList;

/** Every day the page was given, above the bottom banner. */
public class DailyFragment extends BaseWeatherFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView list = view.findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // No listeners are passed, so these rows don't respond to clicks or report touches.
        list.setAdapter(new DailyAdapter(getContext(), (ArrayList<DataDay>) getArguments().getSerializable("KEY_DAY"), getArguments().getString("KEY_TIMEZONE"), isFahrenheit(), null, null));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on resume, so the bar and banner are taken back when this screen returns to the
        // front.
        HourlyFragment.showAsScreen(this);
        refreshAd();
    }

    public void refreshAd() {
        HourlyFragment.showBottomAd(this);
    }
}
