/*
 * Checks the altimeter tab: a waiting panel until the first fix, then altitude and accuracy in the
 * unit chosen on the settings screen. Feet show first because the saved unit system starts as
 * imperial. Values are cut, not rounded: 1609.6 m is 5280.8 ft, shown as 5280, and shows as 1609
 * in metres.
 */
package com.elnoro.barometer.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.elnoro.barometer.AppHarness;
import com.elnoro.barometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AltimeterFrgTest extends AppHarness {
    @Test
    public void altitudeAndAccuracyInFeetThenMetresAfterAUnitChange() {
        start();
        tab(R.id.nav_altimeter_id);
        assertTrue(shown(R.id.altimeterWaitLyt));
        assertFalse(shown(R.id.altimeterInfoLyt));

        fix(39.7392, -104.9903, 1609.6);
        assertTrue(shown(R.id.altimeterInfoLyt));
        assertFalse(shown(R.id.altimeterWaitLyt));
        assertEquals("5280", text(R.id.altimeterAltitude));
        assertEquals("FEET", text(R.id.altimeterUnit));
        assertEquals("Horizontal accuracy", text(R.id.altimeterHorAccTxt));
        // The 16 and 9 feet match the 5 and 3 metres shown later, cut down: 5 × 3.28 = 16.4 and 3
        // × 3.28 = 9.8.
        assertEquals("+- 16 FEET", text(R.id.altimeterHorAccValue));
        assertEquals("+- 9 FEET", text(R.id.altimeterVerAccValue));

        tab(R.id.nav_settings_id);
        click(R.id.settingsMetricBtn);
        tab(R.id.nav_altimeter_id);
        assertEquals("1609", text(R.id.altimeterAltitude));
        assertEquals("METER", text(R.id.altimeterUnit));
        assertEquals("+- 5 METER", text(R.id.altimeterHorAccValue));
        assertEquals("+- 3 METER", text(R.id.altimeterVerAccValue));

        // A network fix carries no vertical accuracy: one accuracy row.
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setAccuracy(40);
        // The network provider is enabled before its fix is simulated.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).simulateLocation(network);
        idle();
        // With only one accuracy, the label changes from Horizontal accuracy to Accuracy, and the
        // unit stays metres as set above.
        assertEquals("Accuracy", text(R.id.altimeterHorAccTxt));
        assertEquals("+- 40 METER", text(R.id.altimeterHorAccValue));
        assertFalse(shown(R.id.altimeterVerAccLyt));
    }
}
