/*
 * Reads sizes the current theme defines, for layouts that must clear the toolbar.
 */
package com.torvavel.weather.forecast.app.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class DisplayUtils {

    /** The theme's action bar height in pixels. */
    public static int getToolbarHeightPx(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.actionBarSize});
        // Gives 0 when the theme doesn't set the attribute.
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return height;
    }
}
