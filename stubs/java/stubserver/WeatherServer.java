// Stand-in for the weather (Open-Meteo forecast) and airport (aviationweather.gov METAR) services,
// which can't be reached here. JDK only; answers the subset of both APIs that the app asks for,
// from weather-data.csv beside it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * GET /v1/forecast?latitude=..&amp;longitude=.. : the weather of the nearest place in the data, its
 * times taken from this server's clock.
 * GET /api/data/metar?bbox=lat0,lon0,lat1,lon1 : the airports inside the box.
 * Bad parameters answer 400, other paths 404.
 * Run on its own: java -cp target/classes stubserver.WeatherServer [port] (default 8089).
 */
public class WeatherServer {
    private final List<String[]> places = new ArrayList<>();
    private final List<String[]> airports = new ArrayList<>();

    private WeatherServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("weather-data.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("place,")) places.add(line.split(","));
                else if (line.startsWith("airport,")) airports.add(line.split(","));
            }
        }
    }

    /**
     * Starts the server on the loopback address; port 0 takes a free one (see getAddress()).
     */
    public static HttpServer start(int port) throws IOException {
        WeatherServer data = new WeatherServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", data::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Weather and airport stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                body = error("Method not allowed");
            } else if (path.equals("/v1/forecast")) {
                body = forecast(number(query, "latitude"), number(query, "longitude"));
            } else if (path.equals("/api/data/metar")) {
                String[] box = query.getOrDefault("bbox", "").split(",");
                if (box.length != 4) throw new IllegalArgumentException("bbox needs lat0,lon0,lat1,lon1");
                body = metars(Double.parseDouble(box[0]), Double.parseDouble(box[1]), Double.parseDouble(box[2]), Double.parseDouble(box[3]));
            } else {
                status = 404;
                body = error("Not found");
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = error(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static double number(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) throw new IllegalArgumentException(name + " is missing");
        return Double.parseDouble(value);
    }

    private static String error(String reason) {
        return "{\"error\":true,\"reason\":\"" + String.valueOf(reason).replace("\"", "'") + "\"}";
    }

    private String forecast(double latitude, double longitude) {
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) throw new IllegalArgumentException("coordinates out of range");
        // Always answers for the closest row in the data, however far away it is, while Open-Meteo
        // computes the weather for the point asked.
        String[] p = places.get(0);
        for (String[] place : places) {
            if (distance(latitude, longitude, place) < distance(latitude, longitude, p)) p = place;
        }
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(Integer.parseInt(p[15]) * 60);
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = LocalDate.ofEpochDay(Math.floorDiv(now + offset.getTotalSeconds(), 86400));
        long sunrise = today.atTime(LocalTime.parse(p[13])).toEpochSecond(offset);
        long sunset = today.atTime(LocalTime.parse(p[14])).toEpochSecond(offset);
        // Times are always Unix seconds, and query parameters other than the coordinates are
        // ignored. Open-Meteo gives ISO 8601 text unless timeformat=unixtime is asked for, and
        // returns only the variables and units named in the query.
        return String.format(Locale.US, "{\"latitude\":%s,\"longitude\":%s,\"utc_offset_seconds\":%d,"
                        + "\"current\":{\"time\":%d,\"interval\":900,\"temperature_2m\":%s,\"relative_humidity_2m\":%s,"
                        + "\"wind_speed_10m\":%s,\"wind_direction_10m\":%s,\"pressure_msl\":%s,\"visibility\":%s},"
                        + "\"daily\":{\"time\":[%d],\"temperature_2m_max\":[%s],\"temperature_2m_min\":[%s],"
                        + "\"sunrise\":[%d],\"sunset\":[%d],\"precipitation_probability_max\":[%s]}}",
                p[2], p[3], offset.getTotalSeconds(), now - now % 900, p[4], p[7], p[8], p[9], p[10], p[11],
                today.atStartOfDay().toEpochSecond(offset), p[5], p[6], sunrise, sunset, p[12]);
    }

    private static double distance(double latitude, double longitude, String[] row) {
        double dLat = latitude - Double.parseDouble(row[2]);
        double dLon = (longitude - Double.parseDouble(row[3])) * Math.cos(Math.toRadians(latitude));
        return dLat * dLat + dLon * dLon;
    }

    private String metars(double lat0, double lon0, double lat1, double lon1) {
        StringJoiner json = new StringJoiner(",", "[", "]");
        for (String[] a : airports) {
            double lat = Double.parseDouble(a[2]);
            double lon = Double.parseDouble(a[3]);
            if (lat >= Math.min(lat0, lat1) && lat <= Math.max(lat0, lat1) && lon >= Math.min(lon0, lon1) && lon <= Math.max(lon0, lon1)) {
                // Always JSON with four fields per airport; aviationweather.gov answers with raw
                // text unless format=json is asked for, and with many more fields.
                json.add(String.format(Locale.US, "{\"icaoId\":\"%s\",\"lat\":%s,\"lon\":%s,\"altim\":%s}", a[1], a[2], a[3], a[4]));
            }
        }
        return json.toString();
    }
}
