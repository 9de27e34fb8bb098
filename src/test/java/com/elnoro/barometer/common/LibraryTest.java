/*
 * Checks the helper code on its own: coordinate text in several formats, UTM and MGRS conversion
 * both ways, the JSON helpers' fallback values, font lookup, the default settings, and the order
 * in which scheduled messages reach observers. Most checks call static helpers directly. The last
 * two need start() so that the activity, its settings and its task queue exist.
 */
package com.elnoro.barometer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoro.barometer.AppHarness;
import com.elnoro.barometer.model.Enums;
import com.elnoro.barometer.model.TaskInfo;
import com.elnoro.barometer.preferences.ConfigSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppHarness {
    @Test
    public void coordinateFormatsCarryHemisphereLettersAndZero() {
        // For 12.5125 degrees, 0.5125 × 60 = 30.75 minutes and 0.75 × 60 = 45 seconds, written
        // with three decimals and the hemisphere letter.
        assertEquals("12°30'45.000''N", CoordinateConverter.degMinSecs(12.5125, true));
        assertEquals("12°30'45.000''S", CoordinateConverter.degMinSecs(-12.5125, true));
        assertEquals("7°15'0.000''W", CoordinateConverter.degMinSecs(-7.25, false));
        // Zero is written without decimals or a hemisphere letter in all three formats checked.
        assertEquals("00°00'00''", CoordinateConverter.degMinSecs(0, false));
        assertEquals("00°00'00''", CoordinateConverter.decMins(0, true));
        assertEquals("00°00'00''", CoordinateConverter.decMinSecs(0, true));
        // Degrees and minutes are joined without separators, and longitude degrees take three
        // digits, so 7.25 E gives 007 then 15.0000.
        assertEquals("3330.0000S", CoordinateConverter.decMins(-33.5, true));
        assertEquals("00715.0000E", CoordinateConverter.decMins(7.25, false));
        // For -7.2583333333, 0.2583333333 × 60 = 15.5 minutes, so 15 minutes and 30 seconds, with
        // W for a negative longitude.
        assertEquals("0071530.000W", CoordinateConverter.decMinSecs(-7.2583333333, false));
        // Fields below ten keep two digits, so the joined text reads back one way.
        assertEquals("5105.0000N", CoordinateConverter.decMins(51.0833333333, true));
        // 0.0847222222 × 60 = 5.0833 minutes, and 0.0833 × 60 = 5 seconds; both are padded to 05.
        assertEquals("510505.000N", CoordinateConverter.decMinSecs(51.0847222222, true));
        // decDegs keeps the sign and six decimals, while decDegsMicro drops the sign and adds a
        // hemisphere letter.
        assertEquals("-33.868800°", CoordinateConverter.decDegs(-33.8688));
        assertEquals("33.868800S", CoordinateConverter.decDegsMicro(-33.8688, true));
        assertEquals("151.209300E", CoordinateConverter.decDegsMicro(151.2093, false));
    }

    @Test
    public void utmAndMgrsBothWays() {
        assertTrue(CoordinateConverter.utmFromLatLon(51.500729, -0.124626).matches("30 N 699565\\.6\\d*E 5709430\\.7\\d*N"));
        // MGRS rounds to whole metres: the UTM easting 699565.6 falls in square X with 99565.6
        // left over, giving 99566, and the northing 5709430.7 gives 09431.
        assertEquals("30UXC 99566 09431", CoordinateConverter.mgrsFromLatLon(51.500729, -0.124626));
        assertTrue(CoordinateConverter.utmFromLatLon(-33.8688, 151.2093).startsWith("56 S 334368.6"));
        String mgrs = CoordinateConverter.mgrsFromLatLon(-33.8688, 151.2093);
        assertEquals("56HLH 34369 50948", mgrs);
        // Converting the MGRS text back lands within 1e-4 degrees; the loss comes from rounding to
        // whole metres.
        double[] back = CoordinateConverter.latLonFromMgrs(mgrs);
        assertEquals(-33.8688, back[0], 1e-4);
        assertEquals(151.2093, back[1], 1e-4);
    }

    @Test
    public void jsonParserFallsBackToItsDefaults() throws Exception {
        // Null or malformed text gives an empty object or list rather than an exception.
        assertEquals(0, JsonParser.createObject(null).length());
        assertEquals(0, JsonParser.createObject("{broken").length());
        assertEquals(0, JsonParser.getJsonObjectsList("[broken").size());
        JSONObject obj = JsonParser.createObject("{\"s\":\"NULL\",\"e\":\"\",\"one\":1,\"o\":{\"a\":2},\"l\":[\"x\",\"y\"]}");
        // A string value of NULL reads as empty, and hasKey treats NULL and empty strings like
        // absent keys.
        assertEquals("", JsonParser.getString(obj, "s"));
        assertEquals("", JsonParser.getString(obj, "missing"));
        assertFalse(JsonParser.hasKey(obj, "s") || JsonParser.hasKey(obj, "e") || JsonParser.hasKey(obj, "missing"));
        assertTrue(JsonParser.hasKey(obj, "one"));
        // Missing numbers give -1 from the plain getters and 0 from the DefZero ones.
        assertEquals(-1, JsonParser.getInt(obj, "missing"));
        assertEquals(0, JsonParser.getIntDefZero(obj, "missing"));
        assertEquals(-1, JsonParser.getDouble(obj, "missing"), 0);
        assertEquals(-1L, (long) JsonParser.getLong(obj, "missing"));
        assertEquals(0L, (long) JsonParser.getLongDefZero(obj, "missing"));
        // The number 1 reads as true.
        assertTrue(JsonParser.getBoolean(obj, "one"));
        assertFalse(JsonParser.getBoolean(obj, "missing"));
        // A single object under an array's key reads as a one-element array.
        assertEquals(2, JsonParser.getArray(obj, "o").getJSONObject(0).getInt("a"));
        // A value that is neither an array nor an object gives an empty array.
        assertEquals(0, JsonParser.getArray(obj, "one").length());
        assertEquals(Arrays.asList("x", "y"), JsonParser.getStringList(obj, "l"));
        // The clone is deep: changing the copy's nested object leaves the original's value at 2.
        JSONObject copy = JsonParser.cloneJsonObject(obj);
        JsonParser.getObject(copy, "o").put("a", 3);
        assertEquals(2, JsonParser.getObject(obj, "o").getInt("a"));
    }

    @Test
    public void typefacesAnswerNullForNoOrMissingFont() {
        assertNull(Typefaces.get(app, null));
        assertNull(Typefaces.get(app, ""));
        assertNull(Typefaces.get(app, "missing.ttf"));
    }

    @Test
    public void settingsDefaultsAndTheSavedPressureUnitKey() {
        start();
        ConfigSettings settings = activity.configSettings;
        // Fresh settings have pressure unit 2, the unit BarometerFrgTest treats as mmHg, imperial
        // units and Deg Min Secs.
        assertEquals(2, settings.getPressureUnit());
        assertEquals("imperial", settings.getUnit());
        assertEquals("Deg Min Secs", settings.getSelectedType());
        assertFalse(settings.getAppPurchase() || settings.getScreen() || settings.getNoSensorPressureNotify());
        settings.setPressureUnit(5);
        // The pressure unit is stored under barometric_calibration_shown.
        assertEquals(5, prefs().getInt("barometric_calibration_shown", -1));
    }

    @Test
    public void everyScheduledMessageReachesObserversInOrder() {
        start();
        List<Object> seen = new ArrayList<>();
        // LiveData hands an already set value to a new observer at once, so seen is cleared before
        // the scheduled messages arrive.
        activity.getTaskInfoForObserve().observeForever(taskInfo -> {
            seen.add(taskInfo.data);
            if ("first".equals(taskInfo.data)) activity.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "nested");
        });
        seen.clear();
        activity.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "first");
        activity.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "second");
        activity.scheduleTask(Enums.LiveDataMsg.UpdateUnits, "third");
        idle();
        // All four messages arrive and none is dropped. The nested one, scheduled while first was
        // being delivered, comes after the messages already queued.
        assertEquals(Arrays.asList("first", "second", "third", "nested"), seen);
    }
}
