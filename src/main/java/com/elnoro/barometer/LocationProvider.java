/*
 * Delivers location fixes to one listener. start checks the fine-location permission, then asks
 * each of the GPS and network providers the device has for updates every second. It also passes
 * the newest last-known fix at once, so the screen has a position before the first update arrives.
 * stop removes the updates and lets start run again.
 */
package com.elnoro.barometer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Location fixes from the GPS and network providers, the last known one first. Without the
 * location permission, start asks for it; the next start after the answer begins the updates.
 */
public class LocationProvider implements LocationListener {
    public interface LocationProviderListener {
        void onUpdateLocation(Location location);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final int PERMISSION_REQUEST_CODE = 501;

    private final Activity activity;
    private final LocationManager locationManager;
    private LocationProviderListener listener;
    /**
     * Guards against registering twice; it stays false after a permission request, so a later
     * start repeats the check.
     */
    private boolean started;

    public LocationProvider(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setListener(LocationProviderListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (started) return;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
            // Returns without setting started, so the updates begin only when start is called
            // again after the permission is granted.
            return;
        }
        started = true;

        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            // Providers the device lacks are skipped, since requesting updates from an unknown
            // provider throws.
            if (!locationManager.getAllProviders().contains(provider)) continue;
            locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the latest time, e.g. a network fix from 10 s ago wins over a GPS
            // fix from an hour ago.
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) lastKnown = location;
        }
        if (lastKnown != null) onLocationChanged(lastKnown);
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) listener.onUpdateLocation(location);
    }
}
