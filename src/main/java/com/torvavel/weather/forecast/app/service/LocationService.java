/*
 * A started service that gets one position, turns it into a place name, saves it as the current
 * address and broadcasts that it is done. onStartCommand first tries each provider's last known
 * fix, GPS before network, and uses the first one it finds. Otherwise it subscribes every enabled
 * provider, and the first update ends the service. finish is the single exit: it sends the
 * broadcast, drops the subscriptions and stops the service, whether or not a place was saved.
 */
package com.torvavel.weather.forecast.app.service;

import android.app.Service;
import android.content.Intent;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.models.location.Geometry;
import com.torvavel.weather.forecast.app.models.location.Location;

import java.util.List;

/** Fixes the device's place, stores it as the current address and tells MainActivity. */
public class LocationService extends Service implements LocationListener {
    /**
     * The order matters: a last GPS fix is taken over a network one.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private LocationManager manager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            android.location.Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                // Runs synchronously, so finish has stopped the service before any subscription is
                // made, and the return skips the second loop.
                onLocationChanged(last);
                return START_NOT_STICKY;
            }
        }
        boolean waiting = false;
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                // Zero minimum time and distance ask for the first fix as soon as possible. That
                // fix calls finish, which removes the listener from every provider at once.
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                waiting = true;
            }
        }
        if (!waiting) {
            // No provider can answer: the broadcast still ends the caller's progress dialog.
            finish();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(android.location.Location fix) {
        String name = "";
        if (Geocoder.isPresent()) {
            try {
                // Asks for at most one result. The name becomes the locality and the country
                // joined by a comma.
                List<android.location.Address> found = new Geocoder(this).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                // When no result or no locality comes back, the name stays empty.
                if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                    name = found.get(0).getLocality() + ", " + found.get(0).getCountryName();
                }
            } catch (Exception unnamed) {
                // the page shows "Current location" for an empty name
            }
        }
        Address address = new Address(name, false);
        address.isCurrentAddress = true;
        address.setGeometry(new Geometry(new Location(fix.getLatitude(), fix.getLongitude())));
        // Overwrites any address saved before; the next line raises KEY_CURRENT_LOCATION.
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", this);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
        finish();
    }

    private void finish() {
        // Sent before stopping, so a waiting caller hears back even when no fix was saved.
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        manager.removeUpdates(this);
        stopSelf();
    }

    // Devices before API 30 call these without defaults.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
