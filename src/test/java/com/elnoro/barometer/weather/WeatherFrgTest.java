/*
 * Robolectric tests for the weather tab, which loads a forecast from the server the harness runs
 * once a location fix arrives. The first test follows a London fix through the wait dialog to the
 * imperial display. It then switches the settings to metric and hectopascals and expects the same
 * forecast in those units without a new fix. The second test starts with the server stopped and
 * expects the error panel. It then restarts the server and expects Retry to load the forecast for
 * the earlier New York fix.
 */
package com.elnoro.barometer.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.elnoro.barometer.AppHarness;
import com.elnoro.barometer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeatherFrgTest extends AppHarness {
    @Before
    public void deviceInLondonTime() {
        // A fixed UTC default zone makes the sunrise and sunset clock times below independent of
        // the machine that runs the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void firstFixShowsAWaitDialogThenTheWeatherInTheChosenUnits() throws Exception {
        start();
        tab(R.id.nav_weather_id);
        assertTrue(text(R.id.weatherCurrentTimeTxt).matches("\\w+day, \\w+ \\d{1,2} \\d\\d:\\d\\d"));
        fix(51.5072, -0.1276, 20);
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());

        assertEquals("46°F", text(R.id.weatherCurrentTemp));
        assertEquals("H 50°", text(R.id.weatherHighTemp));
        assertEquals("L 41°", text(R.id.weatherLowTemp));
        assertEquals("40%", text(R.id.weatherPrecipitationTxt));
        assertEquals("9 mph", text(R.id.weatherWindTxt));
        assertEquals("SW 230°", text(R.id.weatherDirTxt));
        assertEquals("81%", text(R.id.weatherHumidityTxt));
        assertEquals("759.0 mmHg", text(R.id.weatherPressureTxt));
        // 9.941936 miles is 16000 m at 1609.344 m per mile, matching the 16 km shown in metric
        // below.
        assertEquals("9.941936 mil", text(R.id.weatherVisibilityTxt));
        assertEquals("08:01", text(R.id.weatherSunriseTxt));
        assertEquals("15:53", text(R.id.weatherSunsetTxt));
        assertTrue(text(R.id.weatherUpdateTimeTxt).matches("Updated: \\w+ \\d{1,2}, \\d\\d:\\d\\d Local Time"));

        tab(R.id.nav_settings_id);
        click(R.id.settingsMetricBtn);
        click(R.id.settingsHpa);
        tab(R.id.nav_weather_id);
        assertEquals("7°C", text(R.id.weatherCurrentTemp));
        assertEquals("H 10°", text(R.id.weatherHighTemp));
        assertEquals("L 5°", text(R.id.weatherLowTemp));
        assertEquals("14 kmh", text(R.id.weatherWindTxt));
        assertEquals("16 km", text(R.id.weatherVisibilityTxt));
        // 1012 hPa is about 759.0 mmHg, so this is the same reading as in the imperial view.
        assertEquals("1012 hPa", text(R.id.weatherPressureTxt));
    }

    @Test
    public void failureShowsTheErrorPanelAndRetryLoadsTheLastFix() throws Exception {
        // With the server stopped before the fix, the forecast request fails.
        server.stop(0);
        start();
        tab(R.id.nav_weather_id);
        fix(40.7128, -74.0060, 10);
        waitFor(() -> shown(R.id.weatherErrorLyt));
        assertFalse(shown(R.id.weatherMainLyt));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        startServer();
        click(R.id.weatherRetryBtn);
        waitFor(() -> shown(R.id.weatherMainLyt));
        assertFalse(shown(R.id.weatherErrorLyt));
        assertEquals("38°F", text(R.id.weatherCurrentTemp));
    }
}
