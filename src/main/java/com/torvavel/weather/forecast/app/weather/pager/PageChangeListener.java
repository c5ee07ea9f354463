/*
 * Implements wraparound for a pager laid out as a copy of the last place, the places themselves,
 * then a copy of the first place. Only the scroll-state callback acts; the other two do nothing.
 */
package com.torvavel.weather.forecast.app.weather.pager;

import android.support.v4.view.ViewPager;

import com.torvavel.weather.forecast.app.adapter.ForecastPagerAdapter;
import com.torvavel.weather.forecast.app.models.location.Address;

import java.util.ArrayList;

/** When a swipe comes to rest on one of the two repeated end pages, moves to the page it repeats. */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final ForecastPagerAdapter adapter;
    private final ArrayList<Address> addressList;

    public PageChangeListener(ViewPager viewPager, ForecastPagerAdapter adapter, ArrayList<Address> addressList) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addressList = addressList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Acts only when the pager is at rest, only while it still uses this adapter, and never
        // for an empty list.
        if (state != ViewPager.SCROLL_STATE_IDLE || viewPager.getAdapter() != adapter || addressList.isEmpty()) {
            return;
        }
        int current = viewPager.getCurrentItem();
        // With 3 places, item 0 jumps to 3 and item 4 jumps to 1. Passing false skips the
        // animation, so the jump can't be seen.
        if (current == 0) {
            viewPager.setCurrentItem(addressList.size(), false);
        } else if (current == addressList.size() + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
