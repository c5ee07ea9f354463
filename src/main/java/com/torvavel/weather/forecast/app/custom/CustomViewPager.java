/*
 * Adds no behaviour to ViewPager; its two-argument constructor is the one layout inflation calls,
 * so the pager can be declared in XML.
 */
package com.torvavel.weather.forecast.app.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The home pager. */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
