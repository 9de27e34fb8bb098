/*
 * Hosts the app's main screen: a toolbar, a bottom navigation bar that swaps five fragments into
 * one container, and a text view showing the current place. Shared helpers are created lazily in
 * onCreate, and fragments and other code talk back through a TaskScheduler whose LiveData this
 * activity observes for share, toast, SMS and screen-timeout requests. Until the app is purchased,
 * ads are loaded and shown on tab taps, on a SHOW_AD local broadcast and ten seconds after start,
 * spaced at least forty seconds apart. A billing listener flips the purchase flag and announces
 * AdsRemoved. Location updates run only between onResume and onPause and are reverse-geocoded into
 * the header text.
 */
package com.elnoro.barometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elnoro.barometer.altimeter.AltimeterFrg;
import com.elnoro.barometer.barometer.BarometerFrg;
import com.elnoro.barometer.common.CommonUtility;
import com.elnoro.barometer.common.Methods;
import com.elnoro.barometer.map.MapFrg;
import com.elnoro.barometer.model.Enums;
import com.elnoro.barometer.model.TaskInfo;
import com.elnoro.barometer.observer.TaskScheduler;
import com.elnoro.barometer.preferences.ConfigSettings;
import com.elnoro.barometer.settings.SettingsFrg;
import com.elnoro.barometer.weather.WeatherFrg;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own bottom-navigation listener, so every tab tap, and the initial selection made in
 * onCreate, goes through onNavigationItemSelected.
 */
public class PrepareActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    // Minimum time between two ads, in milliseconds
    private final long AdInterval = 40 * 1000;

    private Toolbar toolbar;
    private BottomNavigationView navigationView;

    public ConfigSettings configSettings;
    public CommonUtility commonUtility;
    public Methods methods;
    private TaskScheduler taskScheduler;
    public SharedPreferences SharedPrefs;
    public SharedPreferences.Editor SharedPrefsEditor;
    private LiveData<TaskInfo> taskInfoChanged;
    BroadcastReceiver showAdReceiver;
    Observer<TaskInfo> taskInfoObserver;

    public BarometerFrg barometerFrg;
    private AltimeterFrg altimeterFrg;
    private WeatherFrg weatherFrg;
    private MapFrg mapFrg;
    private SettingsFrg settingsFrg;

    public LocationProvider locationProvider;
    private TextView locationTxt;

    public PrepareActivity() {
        isAddShowed = false;
        isOurAdShowed = false;
        // Built in the constructor so the same receiver instance exists for registration in
        // onCreate and removal in onDestroy; any SHOW_AD broadcast just runs the normal ad check.
        showAdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showInterstitial();
            }
        };

        // Observed with this activity as lifecycle owner, so it only runs while the activity is at
        // least started. Share, toast and SMS messages need a String payload and are ignored
        // otherwise; any message not listed in the switch passes through with no action here.
        taskInfoObserver = new Observer<TaskInfo>() {
            @Override
            public void onChanged(TaskInfo taskInfo) {
                try {
                    switch (taskInfo.liveDataMsg) {
                        case Share:
                            if (taskInfo.data instanceof String) {
                                String s = (String) taskInfo.data;

                                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, s);
                                startActivity(Intent.createChooser(i, "Share via"));
                            }
                            break;

                        case ShowToastMsg:
                            if (taskInfo.data instanceof String) {
                                String s = (String) taskInfo.data;
                                commonUtility.showToast(s);
                            }
                            break;

                        case UpdateScreenStatus:
                            updateScreenTimeOut();
                            break;

                        case SMS:
                            if (taskInfo.data instanceof String) {
                                String s = (String) taskInfo.data;
                                // The bare smsto: URI leaves the recipient empty, so the user
                                // picks it in the SMS app, with the text prefilled from sms_body.
                                Uri uri = Uri.parse("smsto:");
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO,uri);
                                smsIntent.putExtra("sms_body", s);
                                startActivity(smsIntent);
                            }
                            break;

                    }
                } catch (Exception e) {
                    NVApplication.firebaseCrashlytics.recordException(e);
                }
            }
        };
    }

    //region Observer
    public void scheduleTask(Enums.LiveDataMsg liveDataMsg, Object data) {
        // Does nothing while taskScheduler is null, that is before initUtilities has run, so early
        // calls are dropped rather than queued.
        if(taskScheduler != null) taskScheduler.scheduleTask(new TaskInfo(liveDataMsg, data));
    }

    public LiveData<TaskInfo> getTaskInfoForObserve() {
        // Callers get null until initUtilities has created the scheduler.
        if (taskScheduler != null) return taskScheduler.getAppTask();
        return null;
    }
    //endregion

    public void onCoordinateSelected(View v) {
        try {
            // Passes the clicked View itself as the task payload, leaving observers to read
            // whatever they need from it.
            scheduleTask(Enums.LiveDataMsg.CoordinateSelected, v);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            // isAddShowed is set only when showInterstitial launches the in-house ad, so the
            // remove-ads dialog appears once, on the first resume after that, and the flag is
            // cleared before showing it.
            if (isAddShowed) {
                isAddShowed = false;
                commonUtility.showRemoveAdsDialog();
            }

            // The provider is created once and reused; onPause stops it and each resume starts it
            // again, so updates run only while the activity is in the foreground.
            if (locationProvider == null) {
                locationProvider = new LocationProvider(this);
                locationProvider.setListener(getLocationProviderListener());
            }

            locationProvider.start();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();

            locationProvider.stop();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Pairs with the registration in onCreate so the broadcast manager no longer holds
            // this activity after it is destroyed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_prepare);

            if (Build.VERSION.SDK_INT >= 21)
            {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.green_pressure_info));
            }

            // Must run before the purchase checks below, since it is what creates configSettings.
            initUtilities();
            if (!configSettings.getAppPurchase()) {
                loadAds();
                initBillingLibrary();
            }

            locationTxt = findViewById(R.id.prepareLocation);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            navigationView = findViewById(R.id.navigation);
            navigationView.setOnNavigationItemSelectedListener(this);
            // Selecting the tab programmatically fires onNavigationItemSelected, which puts the
            // barometer fragment on screen and also runs the ad check.
            navigationView.setSelectedItemId(R.id.nav_barometer_id);

            LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));

            if (!configSettings.getAppPurchase()) {
                // Fires onFinish once, ten seconds after creation; onTick is a no-op. The ad is
                // only attempted if some activity of the app is still visible at that moment.
                new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) { }
                    @Override
                    public void onFinish() {
                        if (NVApplication.isAnyActivityVisible()) {
                            showInterstitial();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    // region Admob
    private InterstitialAd interstitialAd;
    /**
     * Starts at 0, so the first interval check always passes: the current time minus 0 is far
     * above 40000.
     */
    private long lastAdShown;

    private void loadAds() {
        try {
            // Checked again here because loadAds is also re-entered from the dismiss callback and
            // the retry handler; after a purchase that chain stops.
            if (configSettings.getAppPurchase()) return;

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // A shown interstitial cannot be shown again, so it is dropped and a fresh one
                    // is requested right away.
                    interstitialAd = null;
                    loadAds();
                }
            };

            InterstitialAd.load(
                    this,
                    getResources().getString(R.string.ad_unit_id),
                    new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Retries every 10 seconds for as long as loading keeps failing,
                            // posted to the looper of the thread running this callback.
                            new Handler().postDelayed(() -> loadAds(), 10000);
                        }
                    });
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }
    //endregion

    public boolean isAddShowed;
    /**
     * isOurAdShowed marks that the in-house ad has been shown. Until then showInterstitial shows
     * only that ad; afterwards it uses the loaded interstitial.
     */
    public boolean isOurAdShowed;

    private void showInterstitial() {
        try {
            if (configSettings.getAppPurchase()) return;

            // The first eligible call shows the in-house ad and returns even when it is too early
            // or nothing is visible, so the loaded interstitial is never used before the in-house
            // ad has run once.
            if (!isOurAdShowed) {
                // For example, with an ad shown at time t, a call at t+30 s gives 30000, not above
                // 40000, and is skipped; a call at t+41 s passes.
                if ((System.currentTimeMillis() - lastAdShown) > AdInterval) {
                    if (NVApplication.isAnyActivityVisible()) {
                        isOurAdShowed = true;
                        lastAdShown = System.currentTimeMillis();

                        isAddShowed = true;
                        AdVActivity.showAd(PrepareActivity.this);
                    }
                }
                return;
            }

            // If no interstitial is loaded yet, or the forty-second gap has not passed, a visible
            // app triggers another loadAds instead of showing anything.
            if (NVApplication.isAnyActivityVisible() && interstitialAd != null
                    && (System.currentTimeMillis() - lastAdShown) > AdInterval) {
                lastAdShown = System.currentTimeMillis();
                interstitialAd.show(PrepareActivity.this);
            }
            else {
                if (NVApplication.isAnyActivityVisible()) loadAds();
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    // region Playstore
    private SkuDetails skuDetails;
    private BillingManager billingManager;

    private void initBillingLibrary() {
        // Keeps only the first product offered. Both a new purchase and a restored one set the
        // stored purchase flag and broadcast AdsRemoved, so later loadAds and showInterstitial
        // calls return early.
        BillingManager.BillingManagerListener listener = new BillingManager.BillingManagerListener() {
            @Override
            public void onItemsAvailable(List<SkuDetails> list) {
                if(!list.isEmpty()) skuDetails = list.get(0);
            }

            @Override
            public void onPurchaseSucceed(Purchase purchase) {
                configSettings.setAppPurchase(true);
                scheduleTask(Enums.LiveDataMsg.AdsRemoved, 0);
            }

            @Override
            public void onPurchaseRestored() {
                configSettings.setAppPurchase(true);
                scheduleTask(Enums.LiveDataMsg.AdsRemoved, 0);
            }
        };

        billingManager = new BillingManager(this, listener);
    }

    public void removeAds() {
        try {
            // skuDetails stays null until the billing listener has reported a non-empty product
            // list, so an early tap only gets the retry toast.
            if (skuDetails != null) {
                billingManager.purchaseItem(skuDetails);
            }
            else {
                Toast.makeText(this, "Pleas try again later", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }
    //endregion

    //region Utilities
    private void initUtilities() {
        try {
            // Each helper is created only if missing, so calling this again does not replace
            // objects already handed out.
            if(SharedPrefs == null) {
                SharedPrefs = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPrefsEditor  = SharedPrefs.edit();
            }

            if(configSettings == null) configSettings = new ConfigSettings(this);
            if(methods == null) methods = new Methods(this);
            if(commonUtility == null) commonUtility = new CommonUtility(this);

            if (taskScheduler == null) {
                taskScheduler = new TaskScheduler(this);
                // Registered as a lifecycle observer so the scheduler follows this activity's
                // lifecycle events.
                getLifecycle().addObserver(taskScheduler);
            }

            if (taskInfoChanged == null){
                taskInfoChanged = taskScheduler.getAppTask();
                taskInfoChanged.observe(this, taskInfoObserver);
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            // Every tab tap first runs the ad check. Fragments are created on first use and reused
            // afterwards.
            showInterstitial();
            switch (item.getItemId()) {
                case R.id.nav_barometer_id:
                    if(barometerFrg == null) barometerFrg = new BarometerFrg();
                    commitFragment(barometerFrg, "nav_barometer");
                    getSupportActionBar().show();
                    return true;
                case R.id.nav_altimeter_id:
                    if(altimeterFrg == null) altimeterFrg = new AltimeterFrg();
                    commitFragment(altimeterFrg, "nav_altimeter");
                    getSupportActionBar().show();
                    return true;
                case R.id.nav_weather_id:
                    if(weatherFrg == null) weatherFrg = new WeatherFrg();
                    commitFragment(weatherFrg, "nav_weather");
                    getSupportActionBar().show();
                    return true;
                case R.id.nav_map_id:
                    if(mapFrg == null) mapFrg = new MapFrg();
                    commitFragment(mapFrg, "nav_map");
                    getSupportActionBar().show();
                    return true;
                case R.id.nav_settings_id:
                    if(settingsFrg == null) settingsFrg = new SettingsFrg();
                    commitFragment(settingsFrg, "nav_settings");
                    // Settings is the one tab shown without the action bar; every other branch
                    // shows it again.
                    getSupportActionBar().hide();
                    return true;
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }

        // Reached for an unknown item id or after an exception; returning false leaves the tapped
        // item unselected.
        return false;
    }

    private void commitFragment(Fragment fragment, String key) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment is in the container. The tag is the fixed nav key,
            // while the back-stack name is the fragment's toString, which onBackPressed parses.
            fragmentTransaction.replace(R.id.mainFragmentContainer, fragment, key);
            // Every tap pushes a new entry, even for the tab already shown.
            // commitAllowingStateLoss lets the commit go through after the state has been saved,
            // where commit would throw.
            fragmentTransaction.addToBackStack(fragment.toString()).commitAllowingStateLoss();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private void updateScreenTimeOut() {
        try {
            // Reads the stored screen setting each time an UpdateScreenStatus message arrives, so
            // the window flag follows the latest value.
            if(configSettings.getScreen()) {
                //Hold screen
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else {
                //Let the screen turn off
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }
    //endregion

    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        return location -> updateLocation(location);
    }

    private void updateLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Truncates toward negative infinity to six decimal places before geocoding and display:
        // 51.5074219 becomes 51.507421, while -0.1278509 becomes -0.127851.
        double flooredLatitude = Math.floor(latitude * 1000000) / 1000000;
        double flooredLongitude = Math.floor(longitude * 1000000) / 1000000;

        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // Geocoder.getFromLocation is a blocking lookup; any exception it throws falls to the
            // catch below, which shows the raw coordinates.
            List<Address> addresses = geocoder.getFromLocation(flooredLatitude, flooredLongitude, 1);

            if (addresses != null) {
                Address address = addresses.get(0);
                String country = address.getCountryName();
                String city = address.getLocality();
                String state = address.getThoroughfare();
                // The second line joins the feature name and the thoroughfare, which is stored
                // under the name state.
                String address2 = address.getFeatureName() + " " + state;
                locationTxt.setText(city + ", " + country + "\n" + address2);
            }
            else {
                locationTxt.setText("Latitude: " + flooredLatitude + "\nLongitude: " + flooredLongitude);
            }
        }
        catch (Exception e) {
            locationTxt.setText("Latitude: " + flooredLatitude + "\nLongitude: " + flooredLongitude);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // With one entry or none, back is swallowed, so the first screen stays and the
            // activity is not closed by this path.
            if(fragmentManager.getBackStackEntryCount() <= 1) return  ;

            super.onBackPressed();
            // After super.onBackPressed pops the top entry, the last remaining entry is the screen
            // now shown.
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            String tag = backStackEntry.getName();
            // Back-stack names come from Fragment.toString, which starts with the class's simple
            // name followed by a brace, so the text before the first brace is the class name:
            // "BarometerFrg{…}" gives "BarometerFrg".
            tag = tag.substring(0, tag.indexOf("{"));

            // As on a tab tap, settings is the only screen without the action bar.
            getSupportActionBar().show();
            switch (tag) {
                case "BarometerFrg":
                    // The numbers are positions in the navigation menu, matched by class name to
                    // mark the tab of the restored screen as checked.
                    navigationView.getMenu().getItem(0).setChecked(true);
                    break;
                case "AltimeterFrg":
                    navigationView.getMenu().getItem(1).setChecked(true);
                    break;
                case "MapFrg":
                    navigationView.getMenu().getItem(2).setChecked(true);
                    break;
                case "WeatherFrg":
                    navigationView.getMenu().getItem(3).setChecked(true);
                    break;
                case "SettingsFrg":
                    navigationView.getMenu().getItem(4).setChecked(true);
                    // Hides the bar again, because it is always shown before this switch runs.
                    getSupportActionBar().hide();
                    break;
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }
}
