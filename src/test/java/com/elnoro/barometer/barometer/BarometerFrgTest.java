/*
 * Checks the barometer screen: sensor pressure in seven units, the nearest airport's pressure and
 * distance fetched from the test server, the error panel and retry, the info panels and clock, and
 * the no-sensor dialog. A unit is picked by tapping its label. The tapped index is saved as the
 * pressure unit and used by other screens too. Displayed numbers are checked with
 * assertCutTo1Decimal, which accepts truncation to one decimal and so tolerates small differences
 * in conversion factors.
 */
package com.elnoro.barometer.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.elnoro.barometer.AppHarness;
import com.elnoro.barometer.R;
import com.elnoro.barometer.observer.TaskScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarometerFrgTest extends AppHarness {
    /**
     * Parallel to UNITS: entry i is the label to tap for unit i, and i is the number saved as the
     * pressure unit (hPa saves 0).
     */
    private static final int[] UNIT_LABELS = {R.id.barometerHpa, R.id.barometerKpa, R.id.barometerMmHg,
            R.id.barometerBar, R.id.barometerMBar, R.id.barometerPsi, R.id.barometerInHg};
    private static final String[] UNITS = {"hPa", "kPa", "mmHg", "bar", "mBar", "psi", "inHg"};

    private int colour(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** The shown value is the expected one cut (not rounded) to one decimal. */
    private void assertCutTo1Decimal(double expected, int id) {
        String shown = text(id);
        // Requires exactly one digit after the dot. A string with no dot has indexOf -1 and passes
        // only if it is one character long.
        assertEquals(shown, 1, shown.length() - shown.indexOf('.') - 1);
        double value = Double.parseDouble(shown);
        // The shown value may be up to 0.1 below the expected one and never above it, with 1e-6
        // slack for floating error. For example, 1013.25 hPa must read 1013.2, which rounding to
        // 1013.3 would fail.
        assertTrue(shown + " for " + expected, value <= expected + 1e-6 && expected - value < 0.1);
    }

    @Test
    public void tappingAUnitHighlightsSavesAndRerendersHereAndOnOtherScreens() throws Exception {
        start();
        pressure(1013.25f);
        // Before any tap, the default unit mmHg applies: 1013.25 × 0.750062 = 760.0003, shown as
        // 760.0.
        assertEquals("760.0", text(R.id.barometerSensorPressureTxt));

        click(R.id.barometerHpa);
        assertEquals("1013.2", text(R.id.barometerSensorPressureTxt));
        assertEquals("hPa", text(R.id.barometerSensorPressureUnit));
        assertEquals(activity.getColor(R.color.white), colour(R.id.barometerHpa));
        assertEquals(activity.getColor(R.color.nav_icon_clr), colour(R.id.barometerMmHg));
        // The tapped unit's index is stored under this key, here 0 for hPa.
        assertEquals(0, prefs().getInt("barometric_calibration_shown", -1));

        tab(R.id.nav_weather_id);
        fix(51.5, -0.12, 20);
        // The weather figure comes over the network, so the test waits for it instead of idling
        // once.
        waitFor(() -> text(R.id.weatherPressureTxt).endsWith("hPa"));
        tab(R.id.nav_barometer_id);
        click(R.id.barometerInHg);
        tab(R.id.nav_weather_id);
        // Changing the unit on the barometer tab also reaches the weather tab, which now shows
        // inHg.
        assertEquals("29.8 inHg", text(R.id.weatherPressureTxt));
    }

    @Test
    public void sensorPressureIsCutToOneDecimalInEachUnit() {
        start();
        pressure(1013.25f);
        // Multipliers from hPa into each unit, in UNITS order; for example, bar gives 1.01325,
        // read as 1.0.
        double[] factors = {1, 0.1, 0.750062, 0.001, 1, 0.0145038, 0.02953};
        for (int unit = 0; unit < 7; unit++) {
            click(UNIT_LABELS[unit]);
            assertEquals(UNITS[unit], text(R.id.barometerSensorPressureUnit));
            assertCutTo1Decimal(1013.25 * factors[unit], R.id.barometerSensorPressureTxt);
        }
    }

    @Test
    public void nearestAirportPressureAndDistanceInEachUnit() throws Exception {
        start();
        // London: EGLC (1012.5 hPa) is nearer than EGLL.
        fix(51.5072, -0.1276, 20);
        waitFor(() -> !text(R.id.barometerAirPortPressureTxt).isEmpty());
        assertTrue(shown(R.id.barometerAirPortPressureLyt));
        // Distance is cut too: the metric reading of about 12.7 km is about 7.89 miles, shown as
        // 7.8.
        assertEquals("Distance 7.8 mil", text(R.id.barometerAirPortDistance));
        // The airport value is taken in inHg and converted by the second table, also in UNITS
        // order. 1012.5 / 33.8639 = 29.899, so inHg reads 29.8.
        double inHg = 1012.5 / 33.8639;
        double[] factors = {33.8639, 3.38639, 25.4, 0.0338639, 33.8639, 0.491154, 1};
        for (int unit = 0; unit < 7; unit++) {
            click(UNIT_LABELS[unit]);
            assertEquals(UNITS[unit], text(R.id.barometerAirPortPressureUnit));
            assertCutTo1Decimal(inHg * factors[unit], R.id.barometerAirPortPressureTxt);
        }

        tab(R.id.nav_settings_id);
        click(R.id.settingsMetricBtn);
        tab(R.id.nav_barometer_id);
        assertEquals("Distance 12.7 km", text(R.id.barometerAirPortDistance));
    }

    @Test
    public void airportFailuresShowTheErrorPanelAndRetryAsksAgain() throws Exception {
        // The working address is kept so it can be restored after the error cases.
        String serverUrl = prefs().getString(TaskScheduler.SERVER_URL_KEY, "");
        // An HTTP error from the service.
        prefs().edit().putString(TaskScheduler.SERVER_URL_KEY, serverUrl + "/missing").commit();
        start();
        fix(39.7392, -104.9903, 1600);
        waitFor(() -> shown(R.id.barometerAirportErrorLyt));
        assertFalse(shown(R.id.barometerAirPortPressureLyt));

        // The service can't be reached.
        server.stop(0);
        prefs().edit().putString(TaskScheduler.SERVER_URL_KEY, serverUrl).commit();
        click(R.id.barometerRetryBtn);
        waitFor(() -> shown(R.id.barometerAirportErrorLyt));

        // Back up: Retry shows Denver's airport.
        startServer();
        click(R.id.barometerRetryBtn);
        waitFor(() -> shown(R.id.barometerAirPortPressureLyt));
        assertFalse(shown(R.id.barometerAirportErrorLyt));
        // The pressure unit is still the default mmHg: 1021.4 / 33.8639 × 25.4 = 766.1.
        assertCutTo1Decimal(1021.4 / 33.8639 * 25.4, R.id.barometerAirPortPressureTxt);
    }

    @Test
    public void infoButtonsTogglePanelsAndTheClockTicks() {
        start();
        click(R.id.barometerSensorInfo);
        assertTrue(shown(R.id.barometerSensorInfoLyt) && shown(R.id.barometerSensorInfoArrow));
        click(R.id.barometerSensorInfo);
        // A second tap hides both the panel and its arrow.
        assertFalse(shown(R.id.barometerSensorInfoLyt) || shown(R.id.barometerSensorInfoArrow));
        click(R.id.barometerAirPortInfo);
        assertTrue(shown(R.id.barometerAirPortInfoLyt) && shown(R.id.barometerAirPortInfoArrow));
        click(R.id.barometerAirPortInfo);
        assertFalse(shown(R.id.barometerAirPortInfoLyt));

        // Weekday name, day of month, month name and four-digit year.
        assertTrue(text(R.id.barometerDateTxt).matches("\\w+day \\d{1,2} \\w+ \\d{4}"));
        assertTrue(text(R.id.barometerLocalTxt).matches("Local \\d\\d:\\d\\d:\\d\\d"));
        String gmt = text(R.id.barometerGmtTxt);
        assertTrue(gmt.matches("GMT \\d\\d:\\d\\d:\\d\\d"));
        idle();
        // idle() moves time on far enough for the seconds in the GMT clock to change, so the clock
        // is redrawn as it runs.
        assertNotEquals(gmt, text(R.id.barometerGmtTxt));
    }

    @Test
    public void withoutASensorADialogSaysSoUntilTurnedOff() {
        // The device reports no barometer, so start() shows the message dialog and the reading
        // stays at 0.0.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, false);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your device is not supporting sensor pressure feature",
                ((TextView) dialog.findViewById(R.id.msgDialogText)).getText().toString());
        assertEquals("0.0", text(R.id.barometerSensorPressureTxt));
        tab(R.id.nav_settings_id);
        Dialog settingsDialog = ShadowDialog.getLatestDialog();
        // Opening settings shows the message again as a new dialog. Its radio button turns the
        // notice off by saving the flag.
        assertTrue(settingsDialog != dialog && settingsDialog.findViewById(R.id.msgDialogText) != null);
        settingsDialog.findViewById(R.id.msgDialogRadioBtn).performClick();
        assertTrue(prefs().getBoolean("no_sensor_pressure_shown", false));

        // Earlier dialogs are forgotten so the loop below looks only at dialogs shown after the
        // flag was saved.
        ShadowDialog.reset();
        start();
        tab(R.id.nav_settings_id);
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertNull(shown.findViewById(R.id.msgDialogText));
    }
}
