package com.torvavel.weather.forecast.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.torvavel.weather.forecast.app.fragments.HomeWeatherFragment;
import com.torvavel.weather.forecast.app.models.location.Address;

import java.util.ArrayList;

/**
 * One HomeWeatherFragment a place. The pages go round: page 0 repeats the last place (the advertisement)
 * and the page after the last repeats the first, so page positions are one above list indexes.
 */
public class ForecastPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Address> addressList;
    private final SparseArray<HomeWeatherFragment> pages = new SparseArray<>();
    private HomeWeatherFragment primary, shown;
    private int primaryPosition;

    public ForecastPagerAdapter(FragmentManager fm, ArrayList<Address> addressList) {
        super(fm);
        this.addressList = addressList;
    }

    @Override
    public int getCount() {
        return addressList.isEmpty() ? 0 : addressList.size() + 2;
    }

    public int getAddressIndex(int position) {
        int size = addressList.size();
        return ((position - 1) % size + size) % size;
    }

    @Override
    public Fragment getItem(int position) {
        Address address = addressList.get(getAddressIndex(position));
        return HomeWeatherFragment.newInstance(address, address.isCurrentAddress);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeWeatherFragment page = (HomeWeatherFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** A changed list rebuilds every page, so none keeps a place that moved. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primary = (HomeWeatherFragment) object;
        primaryPosition = position;
    }

    /** Once the pages' views exist, a page that has just come to the front is handed its place. */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (primary != null && primary != shown && primary.getView() != null) {
            shown = primary;
            refreshPage(primaryPosition);
        }
    }

    /** Hands the page its place, so it shows its weather (from the cache when fresh) and the title. */
    public void refreshPage(int position) {
        HomeWeatherFragment page = pages.get(position);
        if (page != null && page.getView() != null) {
            Address address = addressList.get(getAddressIndex(position));
            page.updateAddress(address, address.isCurrentAddress);
        }
    }
}
