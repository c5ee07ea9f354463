/*
 * Builds the side drawer: two rows that close the drawer and ask the host to switch pager pages,
 * and seven switches, each bound to a boolean preference. onCreateView pairs SWITCH_IDS with KEYS
 * by index, stores each key in its switch's tag and loads the saved state. onCheckedChanged then
 * saves each change by that tag and applies its side effect: it starts or stops the lock-screen
 * service, schedules or cancels the ongoing notification, or asks each BaseWeatherFragment page to
 * redraw. setUp and setCallbacks must both run before a row is tapped, because the click handler
 * reads the static drawerLayout and the callbacks.
 */
package com.torvavel.weather.forecast.app.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.service.NotificationService;
import com.torvavel.weather.forecast.app.service.ServiceLockScreen;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.LockStateListener;

/**
 * The drawer: my locations, home, and the unit, clock, lock-screen and notification settings.
 */
public class NavigationDrawerFragment extends Fragment implements LockStateListener, CompoundButton.OnCheckedChangeListener {

    public interface DrawerCallbacks {
        void onPagerAction(int tag);
    }

    /**
     * Static, so it is shared by every instance of this fragment; setUp sets it and rowClick reads
     * it to close the drawer.
     */
    public static DrawerLayout drawerLayout;
    /**
     * rowClick passes this side to closeDrawer.
     */
    public static int drawerGravity = Gravity.START;
    /**
     * Parallel to KEYS: the switch at index i saves under the key at index i, so both arrays must
     * keep the same length and order.
     */
    private static final int[] SWITCH_IDS = {R.id.sw_celsius, R.id.sw_metric, R.id.sw_mps, R.id.sw_mmhg, R.id.sw_24h, R.id.sw_lock, R.id.sw_notification};
    private static final String[] KEYS = {"KEY_TEMP_CELSIUS", "KEY_METRIC_UNITS", "KEY_SPEED_MPS", "KEY_PRESSURE_MMHG", "KEY_24_HOUR", "KEY_LOCK_SCREEN", "KEY_NOTIFICATION_ONGOING"};
    private DrawerCallbacks callbacks;
    /**
     * Kept as a field so onResume and onLockStateChanged can resync the lock switch when no click
     * started the change.
     */
    private CompoundButton lockSwitch;

    public void setCallbacks(DrawerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        root.findViewById(R.id.tv_drawer_my_locations).setOnClickListener(rowClick);
        root.findViewById(R.id.tv_drawer_home).setOnClickListener(rowClick);
        // Each switch gets its preference key as its tag, which onCheckedChanged reads when
        // saving. The saved state is loaded through setSilently, so loading does not count as a
        // toggle and does not save or trigger side effects.
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            CompoundButton sw = root.findViewById(SWITCH_IDS[i]);
            sw.setTag(KEYS[i]);
            setSilently(sw, PreferenceHelper.getBooleanSPR(KEYS[i], getContext()));
        }
        lockSwitch = root.findViewById(R.id.sw_lock);
        return root;
    }

    public void setUp(int fragmentId, DrawerLayout layout, final Toolbar toolbar) {
        // Stored for rowClick. The next line also registers this fragment as MainActivity's
        // lock-state listener, so an attached MainActivity is required.
        drawerLayout = layout;
        ((MainActivity) getActivity()).setLockListener(this);
        // setDisplayHomeAsUpEnabled(false) after this call drops the menu icon; it comes back once the drawer is attached.
        final Drawable menuIcon = toolbar.getNavigationIcon();
        // Posting defers the restore until the layout's queued work has run.
        layout.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setNavigationIcon(menuIcon);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null before onCreateView has run. The lock preference can change while this screen is
        // away, for example after the lock settings screen opened from onCheckedChanged, so the
        // switch is reloaded here.
        if (lockSwitch != null) {
            setSilently(lockSwitch, PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext()));
        }
    }

    @Override
    public void onLockStateChanged(boolean enabled, String source) {
        setSilently(lockSwitch, enabled);
    }

    /**
     * Removes the listener while changing the state, so a change made in code is not taken as a
     * user toggle that would be saved and acted on again. It then installs this fragment as the
     * listener, which is the same for every switch.
     */
    private void setSilently(CompoundButton sw, boolean checked) {
        sw.setOnCheckedChangeListener(null);
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener(this);
    }

    private final View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawer(drawerGravity);
            // Sends 0 for the my-locations row and 1 for any other row that uses this listener,
            // which here is only home.
            callbacks.onPagerAction(v.getId() == R.id.tv_drawer_my_locations ? 0 : 1);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton sw, boolean on) {
        Context ctx = getActivity();
        int id = sw.getId();
        // The lock switch is handled apart from the others: turning it on can be refused, it saves
        // under its fixed key, it starts or stops the service, and it reports the new state to the
        // activity.
        if (id == R.id.sw_lock) {
            if (on && !WeatherUtils.canEnableLock(getActivity())) {
                // The switch stays off; MainActivity's result 1102 turns the lock on when allowed.
                setSilently(sw, false);
                WeatherUtils.openLockSettings(getActivity());
                return;
            }
            // The preference is saved before the service starts, so the running service reads the
            // new value.
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", on, ctx);
            Intent service = new Intent(ctx, ServiceLockScreen.class);
            if (on) {
                ctx.startService(service);
            } else {
                ctx.stopService(service);
            }
            ((LockStateListener) getActivity()).onLockStateChanged(on, "LOCK_DRAWER");
            // The return keeps the lock switch out of the generic save and refresh steps below.
            return;
        }
        // Every other switch saves under the key it was given as its tag in onCreateView.
        PreferenceHelper.saveBooleanSPR((String) sw.getTag(), on, ctx);
        // Notification switch: on schedules through MainActivity; off cancels the pending alarm
        // and then removes the posted notification.
        if (id == R.id.sw_notification) {
            if (on) {
                ((MainActivity) getActivity()).scheduleNotification();
            } else {
                // The same PendingIntent as MainActivity.scheduleNotification, so the alarm matches.
                ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(ctx, 0,
                        new Intent(ctx, NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT));
                // Cancelling the alarm leaves an already posted notification in place, so that
                // notification is removed here by its shared id.
                NotificationManagerCompat.from(ctx).cancel(NotificationService.NOTIFICATION_ID);
            }
            // Display pages are not refreshed, because the notification setting does not change
            // how they show data.
            return;
        }
        // The remaining switches change units or the clock format, so each weather page held by
        // the activity's fragment manager redraws. Celsius refreshes the units, 24h refreshes the
        // clock format, and metric, m/s and mmHg refresh wind and precipitation.
        for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseWeatherFragment) {
                BaseWeatherFragment page = (BaseWeatherFragment) f;
                if (id == R.id.sw_celsius) {
                    page.refreshUnits();
                } else if (id == R.id.sw_24h) {
                    page.refreshClockFormat();
                } else {
                    page.refreshWindAndPrecip();
                }
            }
        }
    }
}
