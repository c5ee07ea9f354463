/*
 * Draws the page dots for the forecast pager and relays its page events. setViewPager subscribes
 * this view to the pager. Each page selection redraws the dots and, like scrolls and state
 * changes, is forwarded to the single listener set with setOnPageChangeListener. onDraw asks the
 * ForecastPagerAdapter which place the current item shows, so the filled dot follows the place
 * rather than the raw page position.
 */
package com.torvavel.weather.forecast.app.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.torvavel.weather.forecast.app.adapter.ForecastPagerAdapter;

/** One dot a place, the shown one filled; passes the pager's page changes on to the listener set on it. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Both paints are white. The filled one marks the current place; the 2-pixel outline marks the
     * rest.
     */
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 10;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.WHITE);
        stroke.setColor(Color.WHITE);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(2);
    }

    public void setViewPager(ViewPager pager) {
        // Unsubscribes from a previous pager so it no longer drives this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with a ForecastPagerAdapter is attached.
        if (viewPager == null || !(viewPager.getAdapter() instanceof ForecastPagerAdapter)) {
            return;
        }
        ForecastPagerAdapter adapter = (ForecastPagerAdapter) viewPager.getAdapter();
        // Leaves out two of the adapter's pages, so no dots appear unless at least three pages
        // exist.
        int count = adapter.getCount() - 2;
        if (count <= 0) {
            return;
        }
        int current = adapter.getAddressIndex(viewPager.getCurrentItem());
        float gap = radius * 3;
        // Centres the row. Dots are three radii apart, so with radius 10 and 4 dots the centres
        // span 90 px and start at (width - 90) / 2.
        float x = (getWidth() - gap * (count - 1)) / 2f, y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * gap, y, radius, i == current ? fill : stroke);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws so the filled dot moves to the newly selected page.
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
