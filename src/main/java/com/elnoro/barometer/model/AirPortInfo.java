package com.elnoro.barometer.model;

/**
 * The nearest airport's report.
 */
public class AirPortInfo {
    // inHg
    public double pressure;
    // metres from the fix
    public float distance;
}
