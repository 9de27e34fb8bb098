/*
 * Drives the main activity under Robolectric and checks what the user sees: the toolbar place
 * line, fed by the geocoder or by raw coordinates, the location permission request,
 * bottom-navigation tabs with their back stack, the ad schedule and the remove-ads purchase. Each
 * test calls start() from AppHarness and then steers the app with helpers such as fix(), tab(),
 * click() and idle(). Results are read from views, saved preferences, started intents, dialogs and
 * log lines. The geocoder shadow keeps its answer in a static field, so a test that installs it
 * sets that field before start().
 */
package com.elnoro.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.elnoro.barometer.altimeter.AltimeterFrg;
import com.elnoro.barometer.barometer.BarometerFrg;
import com.elnoro.barometer.map.MapFrg;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrepareActivityTest extends AppHarness {
    /**
     * Returns whichever fragment currently fills the main container, so tests can tell which tab's
     * screen is on display.
     */
    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
    }

    /**
     * Gives the index of the checked item among the first five bottom-navigation items, or -1 if
     * none is checked. The tests read barometer as 0, altimeter as 1, map as 2 and settings as 4.
     * getItem throws if the menu has fewer than five items.
     */
    private int checkedItem() {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        for (int i = 0; i < 5; i++) if (navigation.getMenu().getItem(i).isChecked()) return i;
        return -1;
    }

    /** The device's geocoder: no answer until a test gives it an address. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so it outlives a single test. Null makes getFromLocation return null, and the
         * app then shows raw coordinates.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void startShowsBarometerAndThePlaceNameOrCoordinatesInTheToolbar() {
        // Reset first because the static list may still hold an address set by an earlier test in
        // the same JVM.
        PlaceGeocoder.addresses = null;
        start();
        assertTrue(shownFragment() instanceof BarometerFrg);

        // There is no address yet, so the place line falls back to latitude and longitude at six
        // decimals.
        fix(51.5007292, -0.1246254, 20);
        assertEquals("Latitude: 51.500729\nLongitude: -0.124626", text(R.id.prepareLocation));

        Address address = new Address(Locale.UK);
        address.setLocality("London");
        address.setCountryName("United Kingdom");
        address.setFeatureName("10");
        address.setThoroughfare("Downing Street");
        PlaceGeocoder.addresses = Collections.singletonList(address);
        fix(51.5033, -0.1276, 20);
        // With an address, the line shows locality and country, then feature name and thoroughfare
        // joined by a space.
        assertEquals("London, United Kingdom\n10 Downing Street", text(R.id.prepareLocation));
    }

    @Test
    public void locationIsAskedForAndFixesArriveOnceAllowed() {
        // Both location permissions are denied, so start() must ask for them, fine location first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        fix(51.5007292, -0.1246254, 20);
        // Fixes that arrive while permission is denied leave the place line empty.
        assertEquals("", text(R.id.prepareLocation));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is picked up across a pause and resume, and the same fix is then shown as
        // coordinates.
        controller.pause().resume();
        fix(51.5007292, -0.1246254, 20);
        assertEquals("Latitude: 51.500729\nLongitude: -0.124626", text(R.id.prepareLocation));
    }

    @Test
    public void tabsOpenTheirScreensAndBackReturnsWithItsItemChecked() {
        start();
        tab(R.id.nav_altimeter_id);
        assertTrue(shownFragment() instanceof AltimeterFrg);
        tab(R.id.nav_map_id);
        tab(R.id.nav_settings_id);
        // The settings screen hides the action bar and checks item 4, so index 3 is never visited
        // here.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(4, checkedItem());

        // Each back press pops one screen in reverse order and re-checks that screen's item.
        // idle() lets the fragment transaction and its listeners run before the checks.
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment() instanceof MapFrg);
        assertEquals(2, checkedItem());
        // Leaving settings brings the action bar back.
        assertTrue(activity.getSupportActionBar().isShowing());
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment() instanceof AltimeterFrg);
        assertEquals(1, checkedItem());
        activity.onBackPressed();
        idle();
        assertEquals(0, checkedItem());
        // The first screen stays: back does nothing there.
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment() instanceof BarometerFrg);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adsShowOwnScreenFirstThenInterstitialsAtMostEvery40Seconds() {
        start();
        // Nothing is visible during onCreate, so the first ad waits for an interaction.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tab(R.id.nav_altimeter_id);
        // The first tab change opens the app's own ad screen rather than an interstitial.
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdVActivity.class.getName(), ad.getComponent().getClassName());

        // Returning from the ad screen, modelled by pause and resume, shows a dialog carrying the
        // remove-ads button.
        controller.pause().resume();
        View removeAdsButton = ShadowDialog.getLatestDialog().findViewById(R.id.removeAdsDlgOk);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && removeAdsButton != null);

        tab(R.id.nav_barometer_id);
        // Right after the own ad, another tab change starts nothing and logs no interstitial,
        // because the 40-second gap has not passed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag(InterstitialAd.TAG).isEmpty());

        // After 41 seconds the next tab change shows one interstitial, counted by log lines under
        // its tag. The tab change right after that stays at one, because a new 40-second wait has
        // begun.
        idle(41);
        tab(R.id.nav_altimeter_id);
        assertEquals(1, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());
        tab(R.id.nav_barometer_id);
        assertEquals(1, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());
    }

    @Test
    public void aDestroyedActivityNoLongerAnswersTheAdBroadcast() {
        start();
        // The first activity is fully torn down before a second one starts, so any receiver it
        // left registered would also react to the broadcast.
        controller.pause().stop().destroy();
        start();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        idle();
        // One ad screen, from the live activity.
        assertEquals(AdVActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Nothing follows, so the destroyed activity started no ad screen of its own.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchasedAppShowsNoAds() {
        // The purchase flag is saved before start() so the activity reads it during creation.
        prefs().edit().putBoolean("app_purchase_shown", true).commit();
        start();
        tab(R.id.nav_altimeter_id);
        // 41 seconds is past the interstitial gap, so an ad showing here would mean the purchase
        // flag was ignored.
        idle(41);
        tab(R.id.nav_barometer_id);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag(InterstitialAd.TAG).isEmpty());
        tab(R.id.nav_settings_id);
        assertEquals(View.GONE, visibility(R.id.settingsRemoveAds));
    }

    @Test
    public void removeAdsStaysUnpaidUnlessTheStoreApprovesAndIsRestoredAtStart() {
        start();
        tab(R.id.nav_settings_id);
        // Without store approval, the click leaves the flag false and the button visible.
        click(R.id.settingsRemoveAds);
        assertFalse(prefs().getBoolean("app_purchase_shown", false));
        assertTrue(shown(R.id.settingsRemoveAds));

        // Back from the app's own ad, the dialog's button buys.
        BillingClient.approvePurchases(true);
        controller.pause().resume();
        // The dialog appears on resume, as it does after the app's own ad screen. Its button
        // starts the purchase, which the store now approves.
        ShadowDialog.getLatestDialog().findViewById(R.id.removeAdsDlgOk).performClick();
        idle();
        assertTrue(prefs().getBoolean("app_purchase_shown", false));
        assertEquals(View.GONE, visibility(R.id.settingsRemoveAds));
        // Earlier started intents are dropped so the null check below sees only what follows the
        // purchase.
        clearStarted();
        idle(41);
        tab(R.id.nav_barometer_id);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Reinstalled: the store still owns the purchase, and the next start restores it.
        prefs().edit().clear().commit();
        start();
        tab(R.id.nav_settings_id);
        assertTrue(prefs().getBoolean("app_purchase_shown", false));
        assertEquals(View.GONE, visibility(R.id.settingsRemoveAds));
    }
}
