/*
 * Robolectric tests that drive the settings tab through the AppHarness helpers and check what each
 * setting changes: stored preferences, the window's keep-screen-on flag, and pressure text on the
 * settings and barometer tabs. Calibration values appear only after a location fix and then a
 * pressure reading. Dragging the roller shifts them, OK keeps the shift and Reset drops it.
 */
package com.elnoro.barometer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.elnoro.barometer.AppHarness;
import com.elnoro.barometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFrgTest extends AppHarness {
    /**
     * Reads the keep-screen-on bit of the activity window's flags, so the checkbox is judged by
     * its effect and not only by its checked state.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void pressureUnitUnitSystemAndKeepScreenOn() {
        start();
        tab(R.id.nav_settings_id);
        click(R.id.settingsKpa);
        // Choosing kPa stores 1 under this key; the hectopascal test below seeds 0 in the same key
        // before start.
        assertEquals(1, prefs().getInt("barometric_calibration_shown", -1));
        click(R.id.settingsMetricBtn);
        assertEquals("metric", prefs().getString("unit_shown", ""));

        click(R.id.settingsScreenCBox);
        assertTrue(((CheckBox) activity.findViewById(R.id.settingsScreenCBox)).isChecked());
        assertTrue(keepsScreenOn());
        click(R.id.settingsScreenCBox);
        assertEquals(false, keepsScreenOn());

        tab(R.id.nav_barometer_id);
        assertEquals("kPa", text(R.id.barometerSensorPressureUnit));
        assertEquals(activity.getColor(R.color.white), ((android.widget.TextView) activity.findViewById(R.id.barometerKpa)).getCurrentTextColor());
    }

    /**
     * Sends a down and then a move 10 ms later at the same height, with no up event, so the roller
     * has to act on the move alone. Leftward pixels raise the value, 0.01 inHg each by the 50 px
     * comment in the test below.
     */
    private void drag(float fromX, float toX) {
        View roller = activity.findViewById(R.id.settingsRollerView);
        long now = SystemClock.uptimeMillis();
        roller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        roller.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        idle();
    }

    @Test
    public void calibrationDragOkAndReset() {
        start();
        tab(R.id.nav_settings_id);
        assertTrue(shown(R.id.barometerWaitLyt));
        // The 120 comes back below as the reference altitude "393 f"; 120 m is about 393.7 ft.
        fix(39.7392, -104.9903, 120);
        // The system hands the listener one event object and rewrites its values.
        SensorEvent reading = SensorEventBuilder.newBuilder().setSensor(pressureSensor).setValues(new float[]{1000}).build();
        shadowOf(sensorManager()).sendSensorEventToListeners(reading, pressureSensor);
        idle();
        assertTrue(shown(R.id.barometerSensorInfoLyt));
        // 1000 hPa is 750.06 mmHg, which gives the measured and roller values.
        assertEquals("393 f", text(R.id.settingsRefAltitude));
        assertEquals("750.0 mmHg", text(R.id.settingsMeasuredPressure));
        assertEquals("760.0 mmHg", text(R.id.settingsMSLPressure));
        assertEquals("750.0 mmHg", text(R.id.settingsRollerPressure));

        // 50 px to the left raises the reading by 0.5 inHg.
        drag(100, 50);
        // 0.5 inHg is about 16.93 hPa, or 12.7 mmHg, so 750.0 + 12.7 = 762.7.
        assertEquals("762.7 mmHg", text(R.id.settingsRollerPressure));
        click(R.id.settingsOkBtn);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("762.7 mmHg", text(R.id.settingsMeasuredPressure));
        reading.values[0] = 990;
        shadowOf(sensorManager()).sendSensorEventToListeners(reading, pressureSensor);
        idle();
        // The second reading of 990 hPa, about 742.6 mmHg, is expected to leave the shown 762.7
        // unchanged.
        assertEquals("762.7 mmHg", text(R.id.settingsMeasuredPressure));
        drag(50, 40);
        // The extra 10 px add 0.1 inHg, about 2.5 mmHg, so sea-level pressure has risen from 760.0
        // by about 12.7 + 2.5 mmHg over both drags.
        assertEquals("775.3 mmHg", text(R.id.settingsMSLPressure));

        click(R.id.settingsResetBtn);
        assertEquals("Reset", ShadowToast.getTextOfLatestToast());
        pressure(1000);
        assertEquals("750.0 mmHg", text(R.id.settingsMeasuredPressure));
        assertEquals("760.0 mmHg", text(R.id.settingsMSLPressure));
        assertEquals("750.0 mmHg", text(R.id.settingsRollerPressure));
    }

    @Test
    public void calibrationInHectopascalsShowsAbout1013ForAStandardAtmosphere() {
        // commit() writes synchronously, so the 0 is stored before start() launches the activity.
        prefs().edit().putInt("barometric_calibration_shown", 0).commit();
        start();
        tab(R.id.nav_settings_id);
        fix(39.7392, -104.9903, 1);
        pressure(1013.25f);
        assertEquals("1013.2 hPa", text(R.id.settingsMeasuredPressure));
        assertEquals("1013.2 hPa", text(R.id.settingsRollerPressure));
        // A 1 m altitude lifts sea-level pressure only slightly above the 1013.25 reading.
        assertEquals("1013.3 hPa", text(R.id.settingsMSLPressure));
        drag(100, 50);
        // 1013.25 + 16.93 hPa (0.5 inHg) is about 1030.18, which is shown as 1030.1.
        assertEquals("1030.1 hPa", text(R.id.settingsRollerPressure));
    }
}
