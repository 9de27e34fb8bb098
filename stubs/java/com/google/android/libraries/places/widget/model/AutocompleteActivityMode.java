// Stand-in for the Google Places SDK (no Places service here): only what the app calls.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN,
    OVERLAY
}
