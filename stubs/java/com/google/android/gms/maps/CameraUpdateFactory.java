// Stand-in for the Google Maps SDK (no map tiles or rendering here): only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(old -> position);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(old -> new CameraPosition(old.target, zoom, old.tilt, old.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(old -> new CameraPosition(target, zoom, old.tilt, old.bearing));
    }
}
