/*
 * Shows the device's current altitude with its horizontal accuracy, and its vertical accuracy when
 * one is available, in the unit chosen in the host activity's settings. A LocationProvider
 * supplies the fixes; it is started on every resume and stopped on pause and on stop. Each fix is
 * stored and drawn, and the first fix swaps the wait layout for the info layout. A TaskInfo
 * LiveData from the host activity redraws the stored fix when the units change. Each lifecycle
 * step and callback catches its exceptions and reports them to Crashlytics instead of letting them
 * propagate.
 */
package com.elnoro.barometer.altimeter;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoro.barometer.LocationProvider;
import com.elnoro.barometer.NVApplication;
import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;
import com.elnoro.barometer.model.TaskInfo;

public class AltimeterFrg extends Fragment {

    /**
     * Cached so the layout is inflated only once and reused whenever the fragment's view is
     * recreated.
     */
    private View rootView;

    private TextView altitudeTxt, unitTxt, horAccTxt, horAccValue, verAccTxt, verAccValue;

    private LinearLayout horAccLyt, verAccLyt, infoLyt, waitLyt;

    /**
     * Set in onAttach by casting the host, so the host must be a PrepareActivity; onResume and
     * updateAltitude read settings and resources through it.
     */
    private PrepareActivity context;

    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * The last fix received; it stays null until the first fix, and it lets a unit change redraw
     * without waiting for a new fix.
     */
    private Location savedLocation;

    private LocationProvider locationProvider;

    public AltimeterFrg() {
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registered only once, so repeated resumes add no duplicate observers; the activity
            // is the lifecycle owner, so observation follows the activity's lifecycle rather than
            // the fragment's.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(this.context, taskInfoObserver);
            }

            // The provider is created lazily on the first resume and then reused; start runs on
            // every resume to pair with the stop in onPause.
            if (locationProvider == null) {
                locationProvider = new LocationProvider(context);
                locationProvider.setListener(getLocationProviderListener());
            }
            locationProvider.start();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            locationProvider.stop();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            locationProvider.stop();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Later calls return the same cached view; if inflation throws, the exception is recorded
        // and the method may return null.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_altimeter, container, false);

                altitudeTxt = rootView.findViewById(R.id.altimeterAltitude);
                unitTxt = rootView.findViewById(R.id.altimeterUnit);
                horAccLyt = rootView.findViewById(R.id.altimeterHorAccLyt);
                verAccLyt = rootView.findViewById(R.id.altimeterVerAccLyt);
                horAccTxt = rootView.findViewById(R.id.altimeterHorAccTxt);
                horAccValue = rootView.findViewById(R.id.altimeterHorAccValue);
                verAccTxt = rootView.findViewById(R.id.altimeterVerAccTxt);
                verAccValue = rootView.findViewById(R.id.altimeterVerAccValue);
                infoLyt = rootView.findViewById(R.id.altimeterInfoLyt);
                waitLyt = rootView.findViewById(R.id.altimeterWaitLyt);
            } catch (Exception e) {
                NVApplication.firebaseCrashlytics.recordException(e);
            }
        }
        return rootView;
    }

    /**
     * Only UpdateUnits is acted on and other messages fall through; before any fix arrives there
     * is nothing to redraw.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(final TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case UpdateUnits:
                        if (savedLocation == null)
                            return;
                        updateAltitude(savedLocation);
                        break;
                }
            } catch (Exception e) {
                NVApplication.firebaseCrashlytics.recordException(e);
            }
        }
    };

    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        return new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    // The first fix reveals the info layout and hides the wait layout; the checks
                    // skip setting a visibility that is already in place.
                    if (infoLyt.getVisibility() != View.VISIBLE)
                        infoLyt.setVisibility(View.VISIBLE);
                    if (waitLyt.getVisibility() != View.INVISIBLE)
                        waitLyt.setVisibility(View.INVISIBLE);
                    savedLocation = location;
                    updateAltitude(location);
                } catch (Exception e) {
                    NVApplication.firebaseCrashlytics.recordException(e);
                }
            }
        };
    }

    private void updateAltitude(Location location) {
        try {
            int altitude = 0, horizontalAccuracy = 0, verticalAccuracy = 0;
            String unit = "";
            // -9999.0 marks vertical accuracy as unavailable (API level below 26, or none in the fix)
            double vertAccuracy = -9999.0;
            double alt = location.getAltitude();
            double accuracy = location.getAccuracy();
            // getVerticalAccuracyMeters and hasVerticalAccuracy exist only from API 26, which is
            // Build.VERSION_CODES.O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy())
                vertAccuracy = location.getVerticalAccuracyMeters();
            // Metric is chosen only when the configured unit equals the metric string resource;
            // any other value renders in feet.
            if(context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                // The int casts truncate toward zero, so 123.9 m shows as 123.
                altitude = (int) alt;
                horizontalAccuracy = (int) accuracy;
                verticalAccuracy = (int) vertAccuracy;
                unit = "METER";
            }
            else {
                // 3.28084 converts metres to feet, so 100 m becomes 328.084 and truncates to 328
                // ft; the sentinel is converted as well but is only checked in its raw form below.
                altitude = (int) (alt * 3.28084);
                horizontalAccuracy = (int) (accuracy * 3.28084);
                verticalAccuracy = (int) (vertAccuracy * 3.28084);
                unit = "FEET";
            }

            altitudeTxt.setText(altitude + "");
            unitTxt.setText(unit);

            // The raw vertAccuracy is compared with the sentinel: at -9999.0 a single generic
            // accuracy row is shown and the vertical row is removed from the layout.
            if (vertAccuracy == -9999.0) {
                verAccLyt.setVisibility(View.GONE);
                horAccTxt.setText("Accuracy");
                SpannableString horizontalValue = new SpannableString("+- " + horizontalAccuracy + " " + unit);
                // Shrinks the last five characters to 80%; for "+- 12 METER" (length 11) that is
                // "METER", while for "+- 40 FEET" it is " FEET", including the space.
                horizontalValue.setSpan(new RelativeSizeSpan(0.8f), horizontalValue.length() - 5, horizontalValue.length(), 0);
                horAccValue.setText(horizontalValue);
            } else {
                verAccLyt.setVisibility(View.VISIBLE);
                horAccTxt.setText("Horizontal accuracy");
                SpannableString horizontalValue = new SpannableString("+- " + horizontalAccuracy + " " + unit);
                horizontalValue.setSpan(new RelativeSizeSpan(0.8f), horizontalValue.length() - 5, horizontalValue.length(), 0);
                horAccValue.setText(horizontalValue);

                verAccTxt.setText("Vertical accuracy");
                SpannableString verticalValue = new SpannableString("+- " + verticalAccuracy + " " + unit);
                verticalValue.setSpan(new RelativeSizeSpan(0.8f), verticalValue.length() - 5, verticalValue.length(), 0);
                verAccValue.setText(verticalValue);
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }
}
