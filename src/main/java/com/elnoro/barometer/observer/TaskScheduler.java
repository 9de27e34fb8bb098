/*
 * Serialises messages to the screens and runs the two network requests. scheduleTask appends a
 * TaskInfo to a queue and, if the queue was empty, posts deliverNext after
 * Consts.TIMER_REQUEST_DELAY. Each deliverNext publishes the head through appTask and posts itself
 * again while messages remain. A weather or airport task also builds a URL from its coordinates,
 * fetches and parses it on one background thread, and schedules the matching done message back on
 * the main thread. ON_DESTROY stops that thread and the pending deliveries.
 */
package com.elnoro.barometer.observer;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.elnoro.barometer.NVApplication;
import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;
import com.elnoro.barometer.common.Consts;
import com.elnoro.barometer.common.JsonParser;
import com.elnoro.barometer.interfaces.IStringCallback;
import com.elnoro.barometer.model.AirPortInfo;
import com.elnoro.barometer.model.Enums;
import com.elnoro.barometer.model.TaskInfo;
import com.elnoro.barometer.model.WeatherInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands every scheduled message to the screens' observers, one at a time and in order, on the main
 * thread. GetWeather and GetAirportWeather ({latitude, longitude}) also run their request off the
 * main thread and answer with GetWhetherDone / GetAirportWeatherDone, whose data is null on
 * failure.
 */
public class TaskScheduler implements LifecycleObserver {
    // Preference that replaces the services' base addresses (both are served from it).
    public static final String SERVER_URL_KEY = "server_url";
    // Half size of the box searched for airports, in degrees.
    private static final double AIRPORT_BOX = 1.0;

    private final PrepareActivity context;
    /**
     * Each delivery goes through setValue, so active observers see every queued message in turn
     * rather than only the latest.
     */
    private final MutableLiveData<TaskInfo> appTask = new MutableLiveData<>();
    private final ArrayDeque<TaskInfo> queue = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single background thread, so requests run one after another in the order they were
     * scheduled.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TaskScheduler(PrepareActivity context) {
        this.context = context;
    }

    public LiveData<TaskInfo> getAppTask() {
        return appTask;
    }

    public void scheduleTask(TaskInfo taskInfo) {
        if (taskInfo.liveDataMsg == Enums.LiveDataMsg.GetWeather) {
            // The request starts at once; the request message is still queued below and reaches
            // observers like any other.
            request(taskInfo, Enums.LiveDataMsg.GetWhetherDone);
        } else if (taskInfo.liveDataMsg == Enums.LiveDataMsg.GetAirportWeather) {
            request(taskInfo, Enums.LiveDataMsg.GetAirportWeatherDone);
        }
        queue.add(taskInfo);
        // Only a message added to an empty queue starts the delivery chain; later ones wait for
        // deliverNext to repost. E.g. three tasks scheduled together are delivered one delay
        // apart.
        if (queue.size() == 1) handler.postDelayed(this::deliverNext, Consts.TIMER_REQUEST_DELAY);
    }

    private void deliverNext() {
        // Kept at the head while observers run, so a message they schedule waits its turn.
        appTask.setValue(queue.peek());
        queue.poll();
        if (!queue.isEmpty()) handler.postDelayed(this::deliverNext, Consts.TIMER_REQUEST_DELAY);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Interrupts any running request and removes every delivery still pending on the main
        // thread.
        executor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
    }

    private String baseUrl(int resId) {
        // A non-empty server_url preference points both services at one server; otherwise each
        // uses its own address resource.
        String server = context.SharedPrefs.getString(SERVER_URL_KEY, "");
        return server.isEmpty() ? context.getString(resId) : server;
    }

    private void request(TaskInfo taskInfo, Enums.LiveDataMsg doneMsg) {
        // data must be an Object[] of two boxed Doubles, latitude then longitude; anything else
        // throws here, on the calling thread.
        Object[] point = (Object[]) taskInfo.data;
        double latitude = (double) point[0];
        double longitude = (double) point[1];
        // The weather request asks for current values and one day of daily values in °F, mph and
        // unix seconds. The airport request asks for METARs in a box of ±AIRPORT_BOX degrees, e.g.
        // 51.5, -0.13 gives bbox=50.500000,-1.130000,52.500000,0.870000. Locale.US keeps the
        // decimal separator a dot.
        String url = doneMsg == Enums.LiveDataMsg.GetWhetherDone
                ? String.format(Locale.US, "%s/v1/forecast?latitude=%f&longitude=%f&current=temperature_2m,"
                + "relative_humidity_2m,wind_speed_10m,wind_direction_10m,pressure_msl,visibility&daily=temperature_2m_max,"
                + "temperature_2m_min,sunrise,sunset,precipitation_probability_max&temperature_unit=fahrenheit"
                + "&wind_speed_unit=mph&timeformat=unixtime&timezone=auto&forecast_days=1", baseUrl(R.string.weather_url), latitude, longitude)
                : String.format(Locale.US, "%s/api/data/metar?format=json&bbox=%f,%f,%f,%f", baseUrl(R.string.airport_url),
                latitude - AIRPORT_BOX, longitude - AIRPORT_BOX, latitude + AIRPORT_BOX, longitude + AIRPORT_BOX);

        executor.execute(() -> get(url, response -> {
            // result stays null when the request failed, the body holds nothing usable, or parsing
            // throws; the done message then carries null.
            Object result = null;
            try {
                if (!response.equals(Consts.no_connection) && !response.equals(Consts.no_result)) {
                    result = doneMsg == Enums.LiveDataMsg.GetWhetherDone ? parseWeather(response) : parseAirport(response, latitude, longitude);
                }
            } catch (Exception e) {
                NVApplication.firebaseCrashlytics.recordException(e);
            }
            TaskInfo done = new TaskInfo(doneMsg, result);
            // Posted to the main thread because the queue is not synchronised and
            // LiveData.setValue must run there.
            handler.post(() -> scheduleTask(done));
        }));
    }

    /**
     * Hands the response body to the callback, or Consts.no_connection when the server can't be
     * reached, or Consts.no_result when it answers with an error.
     */
    private static void get(String url, IStringCallback callback) {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits for connecting and for each read, so an unresponsive server ends
            // in no_connection rather than a blocked thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any status other than 200 gives no_result without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    body = Consts.no_result;
                } else {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        // Reads until read returns -1 at the end of the stream. The bytes are
                        // decoded as UTF-8 only after all have arrived, so a character split
                        // across two buffers stays whole.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        body = out.toString("UTF-8");
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Bad URLs, timeouts and I/O errors, thrown from any step above, all map to
            // no_connection.
            body = Consts.no_connection;
        }
        callback.execute(body);
    }

    // Open-Meteo forecast: °F, mph, metres, hPa, unix seconds.
    private static WeatherInfo parseWeather(String response) {
        JSONObject root = JsonParser.createObject(response);
        // A body without current, such as an error object, gives null.
        if (!JsonParser.hasKey(root, "current")) return null;
        JSONObject current = JsonParser.getObject(root, "current");
        JSONObject daily = JsonParser.getObject(root, "daily");

        WeatherInfo info = new WeatherInfo();
        info.currTemp = (int) Math.round(JsonParser.getDouble(current, "temperature_2m"));
        info.humidity = (int) Math.round(JsonParser.getDouble(current, "relative_humidity_2m"));
        info.windSpeed = (int) Math.round(JsonParser.getDouble(current, "wind_speed_10m"));
        info.windDir = (int) Math.round(JsonParser.getDouble(current, "wind_direction_10m"));
        info.pressure = (int) Math.round(JsonParser.getDouble(current, "pressure_msl"));
        info.visibility = (int) Math.round(JsonParser.getDouble(current, "visibility"));
        info.pubDate = JsonParser.getLong(current, "time");
        // Each daily array holds one entry because forecast_days=1. optDouble(0) gives NaN for a
        // missing value, and Math.round turns that into 0.
        info.highTemp = (int) Math.round(JsonParser.getArray(daily, "temperature_2m_max").optDouble(0));
        info.lowTemp = (int) Math.round(JsonParser.getArray(daily, "temperature_2m_min").optDouble(0));
        info.sunRise = JsonParser.getArray(daily, "sunrise").optLong(0);
        info.sunSet = JsonParser.getArray(daily, "sunset").optLong(0);
        // Stored as text with a percent sign, e.g. 40 → "40%"; optInt gives 0 when the value is
        // missing.
        info.precipitation = JsonParser.getArray(daily, "precipitation_probability_max").optInt(0) + "%";
        return info;
    }

    // METARs in the box; altim is the altimeter setting in hPa.
    private static AirPortInfo parseAirport(String response, double latitude, double longitude) {
        JSONArray stations = JsonParser.createJsonArray(response);
        AirPortInfo nearest = null;
        float[] distance = new float[1];
        for (JSONObject station : JsonParser.getJsonObjectsList(stations)) {
            // Stations without an altimeter setting can't give a pressure, so they are skipped.
            if (!JsonParser.hasKey(station, "altim")) continue;
            Location.distanceBetween(latitude, longitude, JsonParser.getDouble(station, "lat"), JsonParser.getDouble(station, "lon"), distance);
            if (nearest == null || distance[0] < nearest.distance) {
                nearest = new AirPortInfo();
                nearest.distance = distance[0];
                // Converts hPa to inHg, e.g. 1013.25 / 33.8639 ≈ 29.92.
                nearest.pressure = JsonParser.getDouble(station, "altim") / 33.8639;
            }
        }
        // null when no station in the box reports altim.
        return nearest;
    }
}
