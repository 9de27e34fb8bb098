package com.elnoro.barometer.common;

import com.elnoro.barometer.PrepareActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date, time and direction texts for the screens, in the device's time zone unless named.
 */
public class Methods {
    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    public Methods(PrepareActivity context) {
    }

    private static String format(String pattern, long millis, TimeZone timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date(millis));
    }

    private static String now(String pattern) {
        return format(pattern, System.currentTimeMillis(), TimeZone.getDefault());
    }

    public String getWeekDay() {
        return now("EEEE");
    }

    /**
     * [0] the short date ("Dec 17"), [1] the long date ("17 December 2026").
     */
    public String[] getDayInfo() {
        return new String[]{now("MMM d"), now("d MMMM yyyy")};
    }

    public String getHourInfo() {
        return now("HH:mm");
    }

    /**
     * [0] GMT time, [1] local time.
     */
    public String[] getTimeInfo() {
        long millis = System.currentTimeMillis();
        return new String[]{format("HH:mm:ss", millis, TimeZone.getTimeZone("GMT")), format("HH:mm:ss", millis, TimeZone.getDefault())};
    }

    /**
     * The 16-point compass name of a bearing in degrees.
     */
    public String getDirection(int degrees) {
        int index = (int) Math.round((((degrees % 360) + 360) % 360) / 22.5) % 16;
        return DIRECTIONS[index];
    }

    /**
     * Milliseconds in; [0] sunrise and [1] sunset as local times.
     */
    public String[] getSunriseSunSetTime(long sunrise, long sunset) {
        return new String[]{format("HH:mm", sunrise, TimeZone.getDefault()), format("HH:mm", sunset, TimeZone.getDefault())};
    }

    /**
     * Unix seconds in; the local date and time of the report.
     */
    public String getWeatherUpdateDate(long pubDate) {
        return format("MMM d, HH:mm", pubDate * 1000, TimeZone.getDefault());
    }
}
