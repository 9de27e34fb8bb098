/*
 * Loads typefaces from the fonts folder of the app assets and caches each one by its path, so each
 * font file is created once and reused.
 */
package com.elnoro.barometer.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
    private static final String TAG = "Info";
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        if (assetPath == null || assetPath.length() == 0) {
            return null;
        }
        // The check and the insert happen under one lock, so concurrent callers do not both load
        // the same font. A failed load is not cached, so a later call tries again.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            "fonts/" + assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
