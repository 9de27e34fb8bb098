// Stand-in for the Google Maps SDK (no map tiles or rendering here): only what the app calls.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Keeps the map type and camera; animateCamera applies an update at once.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final String[] TYPE_NAMES = {"none", "normal", "satellite", "terrain", "hybrid"};

    private final TextView status;
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

    GoogleMap(TextView status) {
        this.status = status;
        show();
    }

    private void show() {
        LatLng target = cameraPosition.target;
        status.setText(String.format(Locale.US, "Map (stand-in): %s\n%.6f, %.6f zoom %.1f",
                TYPE_NAMES[mapType], target.latitude, target.longitude, cameraPosition.zoom));
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        show();
    }

    /**
     * Does nothing here; the Maps SDK turns on the location layer and throws SecurityException
     * without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        show();
    }
}
