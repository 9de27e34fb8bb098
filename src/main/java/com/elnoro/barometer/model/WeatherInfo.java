package com.elnoro.barometer.model;

/**
 * Current weather at the fix, in the units WeatherFrg converts from.
 */
public class WeatherInfo {
    // °F
    public int currTemp;
    public int highTemp;
    public int lowTemp;
    // mph
    public int windSpeed;
    // degrees, 0 = north
    public int windDir;
    // percent
    public int humidity;
    // hPa
    public int pressure;
    // metres
    public int visibility;
    // unix seconds
    public long sunRise;
    public long sunSet;
    public long pubDate;
    public String precipitation;
}
