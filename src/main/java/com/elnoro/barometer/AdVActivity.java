/*
 * Shows a full-screen layout as an activity of its own: showAd starts it from any activity, and
 * its close button finishes it, which returns to the caller.
 */
package com.elnoro.barometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's own full-screen ad, closed with its button or back.
 */
public class AdVActivity extends AppCompatActivity {
    public static void showAd(Activity activity) {
        activity.startActivity(new Intent(activity, AdVActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        findViewById(R.id.adClose).setOnClickListener(v -> finish());
    }
}
