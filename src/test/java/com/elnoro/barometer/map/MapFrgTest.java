/*
 * Checks the map tab after a fix at 51.5007292, -0.1246254. It covers the map view's text, layer
 * cycling and zoom, the compass rotation driven by simulated sensors, the list of coordinate
 * formats with its tappable header, place search through the autocomplete screen, and the share
 * and SMS intents. openMapAtTheFix sets the scene for every test and clears started intents, so
 * each test sees only the intents its own clicks start. The map's state is read from the text of
 * the map view's first child.
 */
package com.elnoro.barometer.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoro.barometer.AppHarness;
import com.elnoro.barometer.R;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MapFrgTest extends AppHarness {
    /**
     * The fix in Deg Min Secs, latitude then longitude, separated by four spaces.
     */
    private static final String HEADER = "51°30'2.624''N    0°7'28.654''W";

    private void openMapAtTheFix() {
        start();
        fix(51.5007292, -0.1246254, 20);
        tab(R.id.nav_map_id);
        // The first tab change starts the app's own ad screen, and clearing it keeps that intent
        // from being read as a share or search intent.
        clearStarted();
    }

    private String map() {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.mapMapView)).getChildAt(0)).getText().toString();
    }

    @Test
    public void mapCentresOnTheFixCyclesLayersZoomsAndReturnsToMyLocation() {
        openMapAtTheFix();
        assertEquals("Map (stand-in): normal\n51.500729, -0.124626 zoom 16.0", map());
        // Each click moves one step through normal, satellite, terrain, hybrid and back to normal.
        String[] layers = {"satellite", "terrain", "hybrid", "normal"};
        for (String layer : layers) {
            click(R.id.mapLayerLyt);
            assertTrue(map(), map().startsWith("Map (stand-in): " + layer + "\n"));
        }
        // Zoom starts at 16, and each plus or minus click moves it by one.
        click(R.id.mapPlusLyt);
        click(R.id.mapPlusLyt);
        assertTrue(map().endsWith("zoom 18.0"));
        click(R.id.mapMinusLyt);
        assertTrue(map().endsWith("zoom 17.0"));
        // Moving the map away first shows that the location button really returns to the fix at
        // zoom 16.
        searchFor("Tokyo");
        click(R.id.mapLocationLyt);
        assertEquals("Map (stand-in): normal\n51.500729, -0.124626 zoom 16.0", map());
    }

    /**
     * The accelerometer holds the device flat. The magnetometer reads (-eastField, 22 -
     * |eastField|, -40), so eastField 22 gives (-22, 0, -40).
     */
    private void heading(Sensor accelerometer, Sensor magnetometer, float eastField) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build(), accelerometer);
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{-eastField, 22 - Math.abs(eastField), -40}).build(), magnetometer);
    }

    private double compassAngle() {
        Animation rotation = activity.findViewById(R.id.mapCompass).getAnimation();
        // The animation needs a size before it can be sampled. The first getTransformation call at
        // 0 sets the start time, so the call at 1000 reads the state one second in.
        rotation.initialize(48, 48, 48, 48);
        Transformation transformation = new Transformation();
        rotation.getTransformation(0, transformation);
        rotation.getTransformation(1000, transformation);
        float[] m = new float[9];
        transformation.getMatrix().getValues(m);
        // For a rotation by θ, the matrix holds sin θ at MSKEW_Y and cos θ at MSCALE_X, so atan2
        // returns θ in degrees between -180 and 180.
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    @Test
    public void compassImageTurnsAgainstTheHeading() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager()).addSensor(accelerometer);
        shadowOf(sensorManager()).addSensor(magnetometer);
        openMapAtTheFix();
        heading(accelerometer, magnetometer, 22);
        // A heading of 90 turns the image by -90.
        assertEquals(-90, compassAngle(), 0.5);
        // Heading 270: the image stands at -270, drawn as +90.
        heading(accelerometer, magnetometer, -22);
        assertEquals(90, compassAngle(), 0.5);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.mapRecyclerView);
    }

    @Test
    public void fixInSevenFormatsAndATappedRowBecomesTheSavedHeader() {
        openMapAtTheFix();
        assertEquals("Deg Min Secs", text(R.id.mapFirstCoordinateType));
        assertEquals(HEADER, text(R.id.mapFirstCoordinateValue));
        // Six rows besides the header, seven formats in all, with the list collapsed to zero
        // height.
        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals(0, list().getHeight());

        click(R.id.mapShowCoordinateLyt);
        // Tapping the header row expands the list to the coordinate_height dimension.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.coordinate_height), list().getHeight());
        View utmRow = null;
        // Rows are found by their type label, so their order is not assumed; utmRow stays null if
        // no visible row is UTM.
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (((TextView) row.findViewById(R.id.coordinateInfoCellType)).getText().toString().equals("UTM")) utmRow = row;
        }
        String utm = ((TextView) utmRow.findViewById(R.id.coordinateInfoCellValue)).getText().toString();
        utmRow.performClick();
        idle();

        // The tapped format is saved and shown in the header, and the list folds back.
        assertEquals("UTM", prefs().getString("selected_coordinate_type_shown", ""));
        assertEquals("UTM", text(R.id.mapFirstCoordinateType));
        assertEquals(utm, text(R.id.mapFirstCoordinateValue));
        assertEquals(0, list().getHeight());
    }

    private void searchFor(String name) {
        click(R.id.mapSearchLyt);
        // The search click starts the autocomplete screen for a result, and the test builds that
        // activity from the same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(AutocompleteActivity.class, request.intent).setup().get();
        // The autocomplete screen's root holds the name field first and the confirm button second.
        ViewGroup screen = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) screen.getChildAt(0)).setText(name);
        screen.getChildAt(1).performClick();
        // The result is handed back by hand, as the framework would on return, and idle() lets the
        // map react.
        shadowOf(activity).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    @Test
    public void searchingAPlaceMovesTheMapThereAndAnUnknownNameLeavesIt() {
        openMapAtTheFix();
        searchFor("Atlantis");
        // An unknown name keeps the map at the fix.
        assertTrue(map().contains("51.500729, -0.124626"));
        searchFor("tokyo");
        // A known name, even in lower case, centres the map there at zoom 16.
        assertEquals("Map (stand-in): normal\n35.676200, 139.650300 zoom 16.0", map());
    }

    @Test
    public void shareAndSmsSendTheLocationAndAMapsLink() {
        openMapAtTheFix();
        // The same text goes to both targets: the header, then a maps link with the fix at six
        // decimals, then a blank line.
        String message = "Location: " + HEADER + "\nGoogle maps link: https://google.com/maps/place/51.500729,-0.124626\n\n";
        click(R.id.mapShareBtn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and carried in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.mapSmsBtn);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes through SENDTO with no number and the text under sms_body.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));
    }
}
