package com.elnoro.barometer.model;

/**
 * One message for the screens: its kind and an optional payload.
 */
public class TaskInfo {
    public Enums.LiveDataMsg liveDataMsg;
    public Object data;

    public TaskInfo(Enums.LiveDataMsg liveDataMsg, Object data) {
        this.liveDataMsg = liveDataMsg;
        this.data = data;
    }
}
