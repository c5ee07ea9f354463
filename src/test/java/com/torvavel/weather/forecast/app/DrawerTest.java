/*
 * Robolectric tests of MainActivity's navigation drawer and the two background features it
 * controls: the lock-screen service and the ongoing weather notification. The helpers share one
 * Application. storeWeather saves a parsed Oslo forecast under the key the page uses. started and
 * assertLockStopped read and consume the shadow's records of started and stopped services. res
 * reports which drawable an ImageView was set from. Preferences and service records carry over
 * between the steps of a test, so each assertion depends on the ones before it.
 */
package com.torvavel.weather.forecast.app;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.activities.MyLocationActivity;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.service.NotificationService;
import com.torvavel.weather.forecast.app.service.ServiceLockScreen;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import stubserver.WeatherServer;

import static com.torvavel.weather.forecast.app.TestSupport.*;
import static com.torvavel.weather.forecast.app.fragments.NavigationDrawerFragment.drawerLayout;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's rows and switches, the lock screen and the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The current place's weather, as its page stores it. */
    WeatherEntity storeWeather() {
        // Builds the body the server would send for these coordinates and parses it like a real
        // answer, so no request is made.
        WeatherEntity weather = WeatherUtils.parseWeather(WeatherServer.forecast(59.91, 10.75, 0));
        weather.setAddressFormatted("Oslo");
        PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", app);
        return weather;
    }

    boolean started(Class<?> service) {
        // Matches by class name within the printed list, then clears the list so the next call
        // sees only new starts.
        boolean found = shadowOf(app).getAllStartedServices().toString().contains(service.getName());
        shadowOf(app).clearStartedServices();
        return found;
    }

    void assertLockStopped() {
        // Consumes one stopped-service record, which must belong to the lock-screen service.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    static int res(ImageView view) {
        // The resource id the drawable was created from, so the lock icon can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    void tapLock(MainActivity activity, int dialogButton) {
        activity.findViewById(R.id.ll_lock_home).performClick();
        // A button of 0 means no confirmation dialog is expected; otherwise that button of the
        // latest dialog is pressed.
        if (dialogButton != 0) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(dialogButton).performClick();
        // 100 ms lets the resulting work on the main looper finish.
        idleFor(100);
    }

    @Test
    public void lockNeedsPermissionAndHomeIconAndDrawerSwitchFollowEachOther() {
        // Without overlay permission, both the home lock row and the drawer switch must send the
        // user to the overlay settings rather than enable the lock.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = startMain();
        CompoundButton drawerSwitch = activity.findViewById(R.id.sw_lock);
        ImageView icon = activity.findViewById(R.id.iv_lock_home);
        tapLock(activity, 0);
        drawerSwitch.performClick();
        // The switch stays off while the permission is missing.
        assertFalse(drawerSwitch.isChecked());
        ShadowActivity.IntentForResult request = null;
        // Two requests, one per tap, each for the overlay-permission screen with request code
        // 1102.
        for (int i = 0; i < 2; i++) {
            request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
            assertEquals(1102, request.requestCode);
        }
        assertFalse(started(ServiceLockScreen.class));
        ShadowSettings.setCanDrawOverlays(true);
        // Even a cancelled result is enough once the permission has been granted: the switch turns
        // on and the lock service starts.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(drawerSwitch.isChecked());
        assertTrue(started(ServiceLockScreen.class));

        while (shadowOf(app).getNextStoppedService() != null) ; // the lock service stopped at start
        // Cancelling the confirm dialog leaves the service running; confirming stops it and swaps
        // in the unlocked icon.
        tapLock(activity, Dialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStoppedService());
        tapLock(activity, Dialog.BUTTON_POSITIVE);
        assertLockStopped();
        assertEquals(R.drawable.ic_unlock_home, res(icon));

        // With the lock off, a tap turns it on without a dialog. The saved flag, locked icon,
        // toast, service start and drawer switch must all agree.
        tapLock(activity, 0);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(R.drawable.ic_lock_home, res(icon));
        assertEquals(activity.getString(R.string.msg_lock_screen_on), ShadowToast.getTextOfLatestToast());
        assertTrue(started(ServiceLockScreen.class));
        assertTrue(drawerSwitch.isChecked());
        // Turning it off from the drawer also updates the home icon and stops the service.
        drawerSwitch.performClick();
        assertEquals(R.drawable.ic_unlock_home, res(icon));
        assertLockStopped();
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // The unlock broadcast makes both controls re-read the saved flag, which was set to true
        // directly in preferences.
        activity.sendBroadcast(new Intent("com.dailyforecast.weather.unlock"));
        idleFor(100);
        assertTrue(drawerSwitch.isChecked());
        assertEquals(R.drawable.ic_lock_home, res(icon));
    }

    @Test
    public void screenOffShowsStoredWeatherOverLockScreenUntilTapped() {
        WeatherEntity weather = storeWeather();
        // Celsius is chosen so the overlay can be checked against the rounded Celsius value
        // followed by °C.
        PreferenceHelper.saveBooleanSPR("KEY_TEMP_CELSIUS", true, app);
        ServiceController<ServiceLockScreen> service = Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        // The window manager's shadow lists every added view; the overlay is the first one added
        // after this count is taken.
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        // Turning the screen off is what adds the overlay.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(100);
        View overlay = windows.getViews().get(before);
        assertEquals(Math.round(WeatherUtils.toCelsius(weather.getCurrently().getTemperature())) + "°C", text(overlay, R.id.tv_lock_temperature));
        overlay.performClick();
        // A tap removes the overlay and sends the unlock broadcast, which must be the most recent
        // broadcast.
        assertEquals(before, windows.getViews().size());
        assertEquals("com.dailyforecast.weather.unlock", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // The overlay shown here is removed by destroy, and a later screen-off adds none, so the
        // count returns to where it began.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(100);
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(100);
        assertEquals(before, windows.getViews().size());
    }

    @Test
    public void notificationIsScheduledAndPostedOnlyWhenOnWithStoredWeather() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));
        startMain();
        // With the notification off, nothing is scheduled and the service isn't started.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(started(NotificationService.class));
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // Turned on but with no stored weather, the service posts nothing.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        assertEquals(0, posted.size());

        storeWeather();
        MainActivity activity = startMain();
        // With stored weather and the option on, start-up schedules a repeating alarm every 30
        // minutes (1,800,000 ms) and starts the service.
        assertEquals(30 * 60 * 1000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        assertTrue(started(NotificationService.class));
        // The service stops itself after posting, and the notification it posted is ongoing.
        assertTrue(shadowOf(Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
        Notification notification = posted.getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Switching the option off cancels the alarm and removes the notification.
        activity.findViewById(R.id.sw_notification).performClick();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(0, posted.size());
    }

    // Robolectric draws no frames, so the drawer's slide is stepped by hand.
    static void tap(View view) {
        view.performClick();
        // Forty steps of 20 ms give the drawer 800 ms to slide, with computeScroll advancing it at
        // each step.
        for (int i = 0; i < 40; i++) {
            idleFor(20);
            drawerLayout.computeScroll();
        }
    }

    @Test
    public void menuIconTogglesDrawerWhoseRowsRedrawThePageAndOpenMyLocations() throws Exception {
        MainActivity activity = startMain(place("Paris", 48.85, 2.35));
        View root = page(activity, 1).getView();
        idleUntil(() -> !text(root, R.id.tvTemperature).isEmpty());
        // The weather behind the page, read back through ApplicationModules, supplies the expected
        // numbers.
        WeatherEntity paris = ApplicationModules.getInstance().getWeatherData(activity, 48.85, 2.35);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View menu = null;
        // The toolbar's navigation button is the ImageButton among its touchable views; the last
        // one found is kept.
        for (View v : toolbar.getTouchables()) if (v instanceof ImageButton) menu = v;
        tap(menu);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        // Sunrise uses 12-hour time by default, e.g. 07:45 AM.
        assertTrue(text(root, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));

        tap(activity.findViewById(R.id.sw_celsius));
        long celsius = Math.round(WeatherUtils.toCelsius(paris.getCurrently().getTemperature()));
        // Readings from 1 to 9 get a leading zero on the main temperature, so 5 shows as 05. Zero,
        // negatives and values of 10 or more are shown as they are.
        assertEquals((celsius > 0 && celsius < 10 ? "0" : "") + celsius, text(root, R.id.tvTemperature));
        DataDay today = paris.getDaily().getData().get(0);
        // The daily max and min are shown without padding.
        assertEquals(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "", text(root, R.id.tvMaxTemperature));
        assertEquals(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "", text(root, R.id.tvMinTemperature));
        // Both metric and m/s are switched on, and the wind reading must equal toMps of the raw
        // speed, rounded.
        tap(activity.findViewById(R.id.sw_metric));
        tap(activity.findViewById(R.id.sw_mps));
        assertEquals(Math.round(WeatherUtils.toMps(paris.getCurrently().getWindSpeed())) + "", text(root, R.id.tvWindSpeed));
        tap(activity.findViewById(R.id.sw_24h));
        // After the 24-hour switch, sunrise and sunset lose the AM/PM suffix.
        assertTrue(text(root, R.id.tvSunrise).matches("\\d\\d:\\d\\d"));
        assertTrue(text(root, R.id.tvSunset).matches("\\d\\d:\\d\\d"));

        tap(menu);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        tap(menu);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        // Choosing My locations closes the drawer and starts MyLocationActivity.
        tap(activity.findViewById(R.id.tv_drawer_my_locations));
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(MyLocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
