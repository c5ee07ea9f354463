/*
 * A single test with no assertions; its output is the printed page lines and the PNG files. Order
 * matters: the server starts first, places are saved before the activity is built, and the
 * permission answer is delivered before the looper is run. Each page is then made current, waited
 * on until its temperature appears, and given a further pause before it is read and drawn.
 */
package com.torvavel.weather.forecast.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.models.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.WeatherServer;

import static com.torvavel.weather.forecast.app.TestSupport.*;

/**
 * Starts the app as a user would meet it (README: `mvn test -Dtest=AppLauncher`): the server stand-in on the app's own
 * address, MainActivity with the places in -Dplaces ("Name,lat,lng;..."), location permission denied so the address
 * lookup finds the current place. Prints each page's values and writes target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-hdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Port 8723 matches the app's BASE_URL, so the app's requests reach this server.
        WeatherServer.start(8723);
        List<Address> places = new ArrayList<>();
        // Each entry is Name,lat,lng. For example, "Tokyo,35.68,139.69" gives a place named Tokyo
        // at 35.68, 139.69. An entry with fewer fields or bad numbers fails the test with an
        // exception.
        for (String p : System.getProperty("places", "Paris,48.85,2.35;Tokyo,35.68,139.69").split(";")) {
            String[] f = p.split(",");
            places.add(place(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2])));
        }
        if (!places.isEmpty()) {
            com.torvavel.weather.forecast.app.database.Preference.saveAddressList(org.robolectric.RuntimeEnvironment.getApplication(), new ArrayList<>(places));
        }
        final MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 1004 with a denied fine-location result is handed to the activity directly,
        // so no permission prompt is involved.
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // 1.1 s of looper time lets start-up work and the first loads run.
        idleFor(1100);
        int count = activity.getPageScroller().getAdapter().getCount() - 2;
        for (int i = 1; i < count; i++) {
            // Passing false skips the animation, so the page is current at once.
            activity.getPageScroller().setCurrentItem(i, false);
            final View root = page(activity, i).getView();
            // Waits until the temperature text appears, then allows 3.5 s more for the rest of the
            // page to fill in.
            idleUntil(() -> !text(root, R.id.tvTemperature).isEmpty());
            idleFor(3500);
            // The decor view includes the toolbar, whose title is read from the whole screen
            // rather than from the page.
            View screen = activity.getWindow().getDecorView();
            System.out.println("Page " + i + ": " + text(screen, R.id.tvTitle) + " | " + text(root, R.id.tvDate) + " "
                    + text(root, R.id.tvHour) + " " + text(root, R.id.tv_type_time) + " | " + text(root, R.id.tvTemperature)
                    + "°" + text(root, R.id.tvTypeTemperature) + " " + text(root, R.id.tvSummary) + " | min "
                    + text(root, R.id.tvMinTemperature) + " max " + text(root, R.id.tvMaxTemperature) + " | feels like "
                    + text(root, R.id.tvWillHome) + " | wind " + text(root, R.id.tvWindSpeed) + " " + text(root, R.id.tvSpeed)
                    + " " + text(root, R.id.tvWind) + " | humidity " + text(root, R.id.tvHumidity) + " | pressure "
                    + text(root, R.id.tvPressure) + " | sunrise " + text(root, R.id.tvSunrise) + " sunset " + text(root, R.id.tvSunset));
            // Draws the full window into an ARGB bitmap. The NATIVE graphics mode makes this
            // drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Written under target, which must already exist. try-with-resources closes the file
            // even if compress throws.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + i + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
