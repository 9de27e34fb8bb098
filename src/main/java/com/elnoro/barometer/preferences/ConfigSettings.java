/*
 * Stores and reads the app's settings through the activity's shared preferences, with one key per
 * setting. Each setter writes through the activity's editor and calls apply(), which commits in
 * the background. Each getter reads the same key back and returns a fixed default when nothing has
 * been stored. The activity passed in must already have SharedPrefs and SharedPrefsEditor set up
 * before any method is called.
 */
package com.elnoro.barometer.preferences;

import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;

public class ConfigSettings {
    // -----------------------------------------------------------
    // Configuration Settings
    // -----------------------------------------------------------
    private final PrepareActivity context;
    /**
     * Holds the pressure unit index. Its stored name stays as it is, as changing it orphans values
     * already saved.
     */
    private final String PRESSURE_UNIT_SHOWN_KEY = "barometric_calibration_shown";
    private final String SCREEN_SHOWN_KEY = "screen_shown";
    private final String UNIT_SHOWN_KEY = "unit_shown";
    private final String NO_SENSOR_PRESSURE_SHOWN_KEY = "no_sensor_pressure_shown";
    private final String SELECTED_COORDINATE_TYPE_SHOWN_KEY = "selected_coordinate_type_shown";
    private final String APP_PURCHASE_SHOWN_KEY = "app_purchase_shown";

    /**
     * The activity is kept for its preference objects and its resources; nothing is read until a
     * getter runs.
     */
    public ConfigSettings(PrepareActivity context) {
        this.context = context;
    }

    public void setPressureUnit(int valueToPut) {
        context.SharedPrefsEditor.putInt(PRESSURE_UNIT_SHOWN_KEY, valueToPut).apply();
    }
    public void setScreen(boolean valueToPut) {
        context.SharedPrefsEditor.putBoolean(SCREEN_SHOWN_KEY, valueToPut).apply();
    }
    public void setUnit(String valueToPut) {
        context.SharedPrefsEditor.putString(UNIT_SHOWN_KEY, valueToPut).apply();
    }

    public void setNoSensorPressureNotify(boolean valueToPut) {
        context.SharedPrefsEditor.putBoolean(NO_SENSOR_PRESSURE_SHOWN_KEY, valueToPut).apply();
    }

    public void setSelectedType(String coordinateType) {
        context.SharedPrefsEditor.putString(SELECTED_COORDINATE_TYPE_SHOWN_KEY, coordinateType).apply();
    }

    public void setAppPurchase(boolean paid) {
        context.SharedPrefsEditor.putBoolean(APP_PURCHASE_SHOWN_KEY, paid).apply();
    }

    public int getPressureUnit() {
        // The default of 2 is the index that WeatherFrg.setPressure shows as mmHg.
        return context.SharedPrefs.getInt(PRESSURE_UNIT_SHOWN_KEY, 2);
    }
    public boolean getScreen() {
        return context.SharedPrefs.getBoolean(SCREEN_SHOWN_KEY, false);
    }
    public String getUnit() {
        // The default is the localized imperial string. Callers compare the result with the metric
        // string, so any other stored value displays as imperial.
        return context.SharedPrefs.getString(UNIT_SHOWN_KEY , context.getResources().getString(R.string.imperial));
    }
    public boolean getNoSensorPressureNotify() {
        return context.SharedPrefs.getBoolean(NO_SENSOR_PRESSURE_SHOWN_KEY, false);
    }

    public String getSelectedType() {
        // The default is a literal string rather than a resource, so setSelectedType must store
        // strings spelled exactly the same for them to match it.
        return context.SharedPrefs.getString(SELECTED_COORDINATE_TYPE_SHOWN_KEY , "Deg Min Secs");
    }
    public boolean getAppPurchase() {
        return context.SharedPrefs.getBoolean(APP_PURCHASE_SHOWN_KEY, false);
    }
}
