/*
 * Robolectric tests of the radar screen. A page's radar button and MainActivity.openRadar start
 * RadarActivity with a radar URL built from a place's coordinates. The activity loads that URL
 * into its WebView, and a place chosen from its menu is reported back so the home pager scrolls
 * there. The last test checks the radar preview on the home page and its fallback image.
 */
package com.torvavel.weather.forecast.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.activities.radar.RadarActivity;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.torvavel.weather.forecast.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    /**
     * Scrolls to a page, clicks its radar button and returns the intent that the click started.
     */
    private static Intent tapRadar(MainActivity main, int position) {
        main.getPageScroller().setCurrentItem(position);
        idleFor(500);
        page(main, position).getView().findViewById(R.id.btn_radar_address).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theRadarButtonOpensThePagesPlaceAndOnTheAdPageThePlaceBeforeIt() {
        MainActivity main = startMain(place("Paris", 48.85, 2.35), place("Tokyo", 35.68, 139.69));
        // The URL is BASE_URL plus /radar with the place's coordinates as lat and lng, passed
        // under the ADDRESS_ID extra.
        String url = WeatherConstants.BASE_URL + "/radar?lat=48.85&lng=2.35";
        Intent paris = tapRadar(main, 1);
        assertEquals(RadarActivity.class.getName(), paris.getComponent().getClassName());
        assertEquals(url, paris.getStringExtra("ADDRESS_ID"));
        // Position 3 is the ad page, which uses the place before it, Tokyo.
        assertEquals(WeatherConstants.BASE_URL + "/radar?lat=35.68&lng=139.69", tapRadar(main, 3).getStringExtra("ADDRESS_ID"));

        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, paris).setup().get();
        WebView web = radar.findViewById(R.id.web_radar);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPlaceChosenInTheRadarMovesItThereAndTheHomePagerFollows() {
        MainActivity main = startMain(place("Paris", 48.85, 2.35), place("Tokyo", 35.68, 139.69));
        main.openRadar();
        Intent open = shadowOf(main).getNextStartedActivity();
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, open).setup().get();
        Toolbar bar = radar.findViewById(R.id.toolbar_radar);
        // Two saved places give two menu items, and the second is Tokyo.
        assertEquals(2, bar.getMenu().size());
        MenuItem tokyo = bar.getMenu().getItem(1);
        assertEquals("Tokyo", tokyo.getTitle().toString());
        bar.getMenu().performIdentifierAction(tokyo.getItemId(), 0);
        assertEquals(WeatherConstants.BASE_URL + "/radar?lat=35.68&lng=139.69",
                shadowOf((WebView) radar.findViewById(R.id.web_radar)).getLastLoadedUrl());

        ShadowActivity result = shadowOf(radar);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result is OK and has no list-changed extra; main still scrolls to the chosen place
        // at position 2.
        assertFalse(result.getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        shadowOf(main).receiveResult(open, result.getResultCode(), result.getResultIntent());
        assertEquals(2, main.getPageScroller().getCurrentItem());
    }

    @Test
    public void aPreviewThatDoesNotLoadShowsTheStaticImage() throws Exception {
        MainActivity main = startMain(place("Paris", 48.85, 2.35));
        View root = page(main, 1).getView();
        // The preview URL is loaded once the forecast has been shown.
        idleUntil(() -> !text(root, R.id.tvTemperature).isEmpty());
        assertEquals(WeatherConstants.BASE_URL + "/radar?lat=48.85&lng=2.35",
                shadowOf((WebView) root.findViewById(R.id.web_radar_address)).getLastLoadedUrl());
        assertEquals(View.GONE, root.findViewById(R.id.iv_fake_radar_map).getVisibility());
        // After thirty seconds of looper time the static map image is shown.
        idleFor(30000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_fake_radar_map).getVisibility());
    }
}
