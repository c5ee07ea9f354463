/*
 * Holds two mutable static sizes, zero until assigned.
 */
package com.torvavel.weather.forecast.app.utils.dimens;

public class PixelSizes {
    public static int titleBarHeightDp;
    public static int adSlotHeight;
}
