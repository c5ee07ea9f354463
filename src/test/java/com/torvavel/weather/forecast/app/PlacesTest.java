/*
 * Robolectric tests of how saved places and the device location become pager pages. They cover
 * picking a city in MyLocationActivity, the lookup used when location permission is denied, fixes
 * delivered through LocationService, the offline network dialog and widget launches. Helpers at
 * the bottom simulate a permission denial, build GPS locations, run LocationService by hand and
 * switch connectivity with a broadcast. Each test builds MainActivity and then runs the main
 * looper so that queued pager work takes place.
 */
package com.torvavel.weather.forecast.app;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.*;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.activities.MyLocationActivity;
import com.torvavel.weather.forecast.app.database.*;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.service.LocationService;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static com.torvavel.weather.forecast.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow location manager lets tests switch providers, set a last known location and feed
     * new fixes.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    private static String title(MainActivity main) {
        return text(main.getWindow().getDecorView(), R.id.tvTitle);
    }

    private static int pages(MainActivity main) {
        return main.getPageScroller().getAdapter().getCount();
    }

    /**
     * Drives a full round trip of choosing a city. Clicking the title starts MyLocationActivity
     * for a result with request code 110. The filter must narrow the list to no rows for xyz and
     * to exactly one row for the query. The picker's result is then handed back to main by hand.
     */
    private static void pick(MainActivity main, String query) {
        main.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(110, request.requestCode);
        MyLocationActivity picker = Robolectric.buildActivity(MyLocationActivity.class, request.intent).setup().get();
        EditText filter = picker.findViewById(R.id.et_filter_city);
        ListView list = picker.findViewById(R.id.lv_famous_cities);
        filter.setText("xyz");
        assertEquals(0, list.getCount());
        filter.setText(query);
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Main needs looper time to rebuild its pages after the result.
        idleFor(1000);
    }

    @Test
    public void pickingAFamousCityAddsItsPageOnceAndScrollsToIt() {
        MainActivity main = startMain(place("Tokyo, Japan", 35.6762, 139.6503));
        // The filter ignores case, so AUSTRAL finds Sydney, Australia.
        pick(main, "AUSTRAL");
        // One saved place gave four pages; the picked place adds one and becomes the current page
        // at position 2.
        assertEquals(5, pages(main));
        assertEquals(2, main.getPageScroller().getCurrentItem());
        assertEquals("Sydney, Australia", title(main));
        pick(main, "tokyo");
        // Picking a place that is already saved leaves the count at 5 and only scrolls to it.
        assertEquals(5, pages(main));
        assertEquals("Tokyo, Japan", title(main));
    }

    @Test
    public void deniedPermissionFallsBackToTheLookupAndTheLocationButtonJumpsToPage1() throws Exception {
        MainActivity main = startMain(place("Tokyo", 35.68, 139.65), place("Sydney", -33.87, 151.21));
        // Starting main asks for location permission with request code 1004.
        assertEquals(1004, shadowOf(main).getLastRequestedPermission().requestCode);
        deny(main);
        // After the denial the app looks the location up from the server, which answers with
        // London; the address arrives asynchronously.
        idleUntil(() -> ApplicationModules.getCurrentAddress(main) != null);
        Address here = ApplicationModules.getCurrentAddress(main);
        assertEquals("London,United Kingdom", here.getFormatted_address());
        assertEquals(-0.13, here.getGeometry().getLocation().getLng(), 1e-9);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", main));
        // The looked-up place adds a page, giving six pages for two saved places.
        assertEquals(6, pages(main));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission granted but GPS off, the location button opens a dialog. Pressing its
        // negative button still moves the pager to position 1, where the looked-up place shows.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.getPageScroller().setCurrentItem(3);
        main.findViewById(R.id.ivLocation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> main.getPageScroller().getCurrentItem() == 1);
        idleFor(500);
        assertEquals("London,United Kingdom", title(main));
    }

    @Test
    public void aFailedLookupShowsTheSavedPlacesAndToastsItsMessage() throws Exception {
        MainActivity main = startMain(place("Tokyo", 35.68, 139.65));
        // Port 1 makes the lookup fail. The finally block restores BASE_URL to the running server
        // even if the wait times out, so later tests still reach it.
        WeatherConstants.BASE_URL = "http://localhost:1";
        try {
            deny(main);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            startServer();
        }
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        // Only the saved place's pages remain, and its title is shown.
        assertEquals(4, pages(main));
        assertEquals("Tokyo", title(main));
    }

    @Test
    public void aFixFromLocationServiceComesFirstAndTheLocationButtonJumpsToIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = startMain(place("Tokyo", 35.68, 139.65));
        // The service has to be run by hand; until a location is simulated there is no current
        // address.
        runLocationService();
        assertNull(ApplicationModules.getCurrentAddress(main));
        locations.simulateLocation(fix(48.85, 2.35));
        idleFor(1000);
        assertEquals(2.35, ApplicationModules.getCurrentAddress(main).getGeometry().getLocation().getLng(), 1e-9);
        // The current-location page takes its title from a string resource rather than from a
        // place name.
        assertEquals(main.getString(R.string.txt_current_location), title(main));

        main.getPageScroller().setCurrentItem(2);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.52, 13.4));
        // The click starts LocationService again, which picks up the last known GPS location and
        // moves the pager to position 1.
        main.findViewById(R.id.ivLocation).performClick();
        runLocationService();
        idleFor(1000);
        assertEquals(52.52, ApplicationModules.getCurrentAddress(main).getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(1, main.getPageScroller().getCurrentItem());
    }

    @Test
    public void offlineStartShowsTheNetworkDialogUntilTheNetworkComesBack() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept before it is cleared so that connect can restore it
        // later.
        NetworkInfo wifi = manager.getActiveNetworkInfo();
        ShadowConnectivityManager cm = shadowOf(manager);
        cm.setActiveNetworkInfo(null);
        MainActivity main = startMain(place("Tokyo", 35.68, 139.65));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.network_not_found), text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        PagerAdapter before = main.getPageScroller().getAdapter();
        connect(main, cm, wifi);
        assertFalse(dialog.isShowing());
        // Reconnecting dismisses the dialog and installs a new pager adapter.
        assertNotSame(before, main.getPageScroller().getAdapter());
        connect(main, cm, null);
        // Losing the network after that shows the same message as a toast.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.network_not_found)));
    }

    @Test
    public void aWidgetNamingASavedPlaceOpensItsPage() {
        Preference.saveAddressList(app, new ArrayList<>(Arrays.asList(place("Tokyo", 35.68, 139.65), place("Sydney", -33.87, 151.21))));
        // The widget extra names the place in lower case, yet it still selects Sydney at position
        // 2.
        Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_HAS_WIDGET", true).putExtra("KEY_LOCATION_WIDGET", "sydney");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(1100);
        assertEquals(2, main.getPageScroller().getCurrentItem());
    }

    /**
     * Sets the active network, sends the connectivity broadcast and gives the activity looper time
     * to react to it.
     */
    private static void connect(MainActivity main, ShadowConnectivityManager cm, NetworkInfo network) {
        cm.setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(500);
    }

    private static void deny(MainActivity main) {
        // Feeds a denial straight to the activity under the request code it asked with; the single
        // permission name is left null.
        main.onRequestPermissionsResult(1004, new String[1], new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /**
     * Skips services started before LocationService. When the queue runs out,
     * getNextStartedService returns null and the loop throws on it.
     */
    private void runLocationService() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(LocationService.class.getName()));
        // create and startCommand take the service through its start so it can react to locations
        // simulated afterwards.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }
}
