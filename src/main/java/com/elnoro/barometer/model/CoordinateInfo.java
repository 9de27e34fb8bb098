package com.elnoro.barometer.model;

/**
 * One row of the map's coordinate list: the format's name and the fix in that format.
 */
public class CoordinateInfo {
    public String type;
    public String value;
    public boolean isSelected;
}
