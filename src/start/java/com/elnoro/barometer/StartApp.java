package com.elnoro.barometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoro.barometer.observer.TaskScheduler;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;

import stubserver.WeatherServer;

/**
 * Starts the app on Robolectric, its host here: the stand-in weather/airport server behind the
 * server setting, the location permission granted as a user would, a barometer, and a fix and a
 * pressure reading from -Dlat, -Dlon, -Dalt, -Dpressure; -Dtab names a tab to open. Prints the
 * visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static double arg(String name, double fallback) {
        return Double.parseDouble(System.getProperty(name, String.valueOf(fallback)));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        HttpServer server = WeatherServer.start(0);
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(TaskScheduler.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        // What Android and the user do: providers installed, location allowed, a barometer present.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(barometer);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        PrepareActivity activity = Robolectric.buildActivity(PrepareActivity.class).setup().get();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(arg("lat", 51.5072));
        location.setLongitude(arg("lon", -0.1276));
        location.setAltitude(arg("alt", 35));
        location.setAccuracy(5);
        location.setVerticalAccuracyMeters(3);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        idle(1);
        String tab = System.getProperty("tab", "barometer");
        int tabId = activity.getResources().getIdentifier("nav_" + tab + "_id", "id", activity.getPackageName());
        if (tabId != 0 && !tab.equals("barometer")) activity.findViewById(tabId).performClick();
        idle(1);
        // The barometer reports every second, as a device's does.
        for (int i = 0; i < 20; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                    .setValues(new float[]{(float) arg("pressure", 1013.25)}).build(), barometer);
            Thread.sleep(100);
            idle(1);
        }

        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("---- screen ----\n" + texts + "----------------");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        server.stop(0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
