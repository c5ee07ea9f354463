package com.torvavel.weather.forecast.app.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.adapters.DailyAdapter;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.models.location.Location;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.weather.ViewClickListener;
import com.torvavel.weather.forecast.app.weather.ViewItemClickListener;

import java.util.ArrayList;

/** Every day the page was given; a day (its row or its name) opens its detail. */
public class DailyFragment extends BaseWeatherFragment implements ViewClickListener, ViewItemClickListener {
    private ArrayList<DataDay> days;
    private RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        days = (ArrayList<DataDay>) getArguments().getSerializable("KEY_DAY");
        list = view.findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new DailyAdapter(getContext(), days, getArguments().getString("KEY_TIMEZONE"), isShowTempShort(), this, this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HourlyFragment.showAsScreen(this);
        refreshAd();
    }

    public void refreshAd() {
        HourlyFragment.showBottomAd(this);
    }

    @Override
    public void onNavigationClick(View view, boolean touchState) {
        openDay(list.getChildAdapterPosition(view));
    }

    @Override
    public void onDayItemClick(View view, int position, boolean touchState) {
        openDay(position);
    }

    // The screen is given the place's name only: the coordinates are the saved place's of that name.
    private void openDay(int position) {
        String name = getArguments().getString("KEY_ADDRESS_NAME");
        for (Address address : ApplicationModules.getAddressList(getContext())) {
            String shown = address.getFormatted_address();
            // An unnamed current place shows, and is passed on, as "Current location".
            if ((shown == null || shown.isEmpty()) && address.isCurrentAddress) {
                shown = getString(R.string.txt_current_location);
            }
            if (name.equals(shown) && address.getGeometry() != null) {
                Location l = address.getGeometry().getLocation();
                mainActivity.detailFragment = DetailFragment.newInstance(name, getArguments().getString("KEY_TIMEZONE"),
                        l.getLat(), l.getLng(), days.get(position).getTime());
                mainActivity.showFragment(mainActivity.detailFragment, true);
                return;
            }
        }
    }
}
