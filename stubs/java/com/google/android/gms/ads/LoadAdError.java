// Stand-in for Google Mobile Ads (no ad network here): only what the app calls.
package com.google.android.gms.ads;

public class LoadAdError {
}
