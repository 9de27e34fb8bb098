/*
 * Names every message kind that TaskScheduler passes to the screens inside TaskInfo; requests and
 * their results are separate kinds.
 */
package com.elnoro.barometer.model;

/**
 * Message kinds carried by TaskInfo through TaskScheduler's LiveData.
 */
public class Enums {
    public enum LiveDataMsg {
        Share,
        SMS,
        ShowToastMsg,
        UpdateScreenStatus,
        CoordinateSelected,
        AdsRemoved,
        GetWeather,
        GetWhetherDone,
        GetAirportWeather,
        GetAirportWeatherDone,
        UpdateUnits,
        UpdatePressureUnit
    }
}
