/*
 * Shared string markers and a timer request delay used across the app.
 */
package com.elnoro.barometer.common;

public class Consts {
	public static final String unknown = "unknown";
	public static final String no_connection = "no_connection";
	public static final String no_result = "no_result";
    public static final long TIMER_REQUEST_DELAY = 150;
}
