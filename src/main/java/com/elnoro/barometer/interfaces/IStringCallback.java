/*
 * Declares a one-method callback that receives a single string message.
 */
package com.elnoro.barometer.interfaces;

public interface IStringCallback {
    void execute(String msg);
}
