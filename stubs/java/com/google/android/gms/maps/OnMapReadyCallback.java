// Stand-in for the Google Maps SDK (no map tiles or rendering here): only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
