/*
 * Sets up each test's environment before the app starts: a local HTTP server that the app's server
 * preference points to, granted location permissions, a GPS provider and a pressure sensor.
 * Subclasses call start to launch PrepareActivity, then drive it with fix, pressure, tab and
 * click. Each of these runs the main looper for a second, so scheduled messages reach the screens.
 * waitFor covers results produced on the request thread, and the server is stopped after each
 * test.
 */
package com.elnoro.barometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;


import com.android.billingclient.api.BillingClient;
import com.elnoro.barometer.observer.TaskScheduler;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import stubserver.WeatherServer;

/**
 * The device and host around the app: the stand-in server behind the app's server setting, the
 * location permission granted, a barometer, and helpers that feed readings and tap views.
 */
public abstract class AppHarness {
    protected Application app;
    protected HttpServer server;
    protected ActivityController<PrepareActivity> controller;
    protected PrepareActivity activity;
    protected Sensor pressureSensor;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device clock starts at today's date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // The server must be running and the preference written before start, because each request
        // reads the preference when its URL is built.
        startServer();
        // Granted ahead of time, so LocationProvider.start begins updates on its first call
        // instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        pressureSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager()).addSensor(pressureSensor);
        // LocationProvider requests updates only from providers the LocationManager lists.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Reset before and after each test, so a setting made by one test does not carry into the
        // next.
        BillingClient.approvePurchases(false);
    }

    @After
    public void tearDownDevice() {
        server.stop(0);
        BillingClient.approvePurchases(false);
    }

    /** Starts the stand-in server on a free port and points the app's server setting at it. */
    protected void startServer() throws java.io.IOException {
        server = WeatherServer.start(0);
        // Port 0 lets the system pick a free port; commit writes synchronously, so the setting is
        // stored before the activity runs.
        prefs().edit().putString(TaskScheduler.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    protected android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    protected SensorManager sensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    protected PrepareActivity start() {
        controller = Robolectric.buildActivity(PrepareActivity.class).setup();
        activity = controller.get();
        // setup takes the activity through create, start and resume; idle then lets the first
        // delayed messages run.
        idle();
        return activity;
    }

    /** Runs the main thread for a second of device time: queued messages reach the screens. */
    protected void idle() {
        idle(1);
    }

    protected void idle(int seconds) {
        // Advances the main looper's clock, running every message that falls due within that time,
        // including TaskScheduler's delayed deliveries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the main thread run until the condition holds (requests run on another thread). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows ten seconds of real time. Each round sleeps 20 ms so the request thread can work,
        // then runs 200 ms of main-looper time so its posted results are delivered.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Forgets the activities the app has started so far (the ad screen on the first tap). */
    protected void clearStarted() {
        // Each call pops one recorded start; the loop ends when none are left.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
    }

    protected void tab(int navId) {
        activity.findViewById(navId).performClick();
        idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    protected boolean shown(int id) {
        return visibility(id) == View.VISIBLE;
    }

    protected void fix(double latitude, double longitude, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        location.setVerticalAccuracyMeters(3);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to every listener registered with the LocationManager.
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    protected void pressure(float hPa) {
        // Sends one reading, in hPa, to every listener registered for the pressure sensor.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(pressureSensor).setValues(new float[]{hPa}).build(), pressureSensor);
        idle();
    }
}
