/*
 * Runs a map screen that shows the device position, a rotating compass image and the position in
 * seven coordinate notations. LocationProvider updates fill savedLocation and the latitude and
 * longitude fields; updateCoordinates then formats them through CoordinateConverter, puts the
 * notation chosen in settings into the top text views and the rest into CoordinateRva. Row
 * selections come back through the host activity's LiveData as CoordinateSelected messages, which
 * store the new choice and toggle the list panel. Buttons zoom, cycle map types, recentre, search
 * a place through Places Autocomplete, or hand share and SMS text to the host. Sensors and the map
 * are started in onResume and stopped in onPause, and most methods catch exceptions and record
 * them to Crashlytics instead of rethrowing.
 */
package com.elnoro.barometer.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.squareup.picasso.Picasso;
import com.elnoro.barometer.Compass;
import com.elnoro.barometer.LocationProvider;
import com.elnoro.barometer.NVApplication;
import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;
import com.elnoro.barometer.common.CoordinateConverter;
import com.elnoro.barometer.model.CoordinateInfo;
import com.elnoro.barometer.model.Enums;
import com.elnoro.barometer.model.TaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapFrg extends Fragment implements OnMapReadyCallback, View.OnClickListener {
    private PrepareActivity context;
    private MapView mapView;
    private View rootView;
    private GoogleMap googleMap;
    /**
     * When false, location updates are dropped, so the shown values freeze. The panel animation
     * sets it: true after the list shrinks, false after it grows.
     */
    private boolean isUpdateCoordinates = true;
    private LinearLayout showCoordinateLyt;
    private ImageView showCoordinateBtn;
    private LinearLayout searchLyt;
    private LinearLayout layerLyt;
    private LinearLayout plusLyt;
    private LinearLayout minusLyt;
    private LinearLayout locationLyt;
    private TextView firstCoordinateType;
    private TextView firstCoordinateValue;
    private ImageView compassImg;
    private RecyclerView recyclerView;
    private CoordinateRva coordinateRva;

    /**
     * Last fix floored to six decimals, 0.0 until the first update arrives. onMapReady,
     * moveToMyLocation and the share link read these.
     */
    double latitude;
    double longitude;
    /**
     * Matched in onActivityResult to recognise the place search result.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 777;
    /**
     * Labels in the same index order as convertedValues in updateCoordinates, which pairs them by
     * position: index 0 with degMinSecs, index 1 with decMinSecs, and so on. The selected type
     * from settings is matched against these exact strings.
     */
    private String coordinateType[] = new String[]{"Deg Min Secs", "Dec Mins Secs", "UTM", "Dec Degs", "Dec Degs Micro", "Dec Mins", "MGRS,USNG"};
    /**
     * Raw last fix; updateCoordinates returns early while it is still null.
     */
    private Location savedLocation;
    private LinearLayout shareBtn;
    private TextView smsBtn;
    private Picasso picasso = Picasso.get();
    private Compass compass;
    private LocationProvider locationProvider;
    /**
     * Angle of the previous rotation, used as the start angle of the next one.
     */
    private float currentAzimuth;

    /**
     * Kept so the observer is registered only once, even though onResume runs many times.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * Only CoordinateSelected is handled; any other message falls through the switch and does
     * nothing.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo data) {
            try{
                // A null data object throws here and is recorded by the catch below.
                switch (data.liveDataMsg){
                    case CoordinateSelected:
                        if (data.data instanceof View) {
                            // The tag is the CoordinateInfo that CoordinateRva.onBindViewHolder
                            // stored on the row layout.
                            CoordinateInfo coordinateInfo = (CoordinateInfo) ((View) data.data).getTag();

                            //region select the coordinate
                            ArrayList<CoordinateInfo> oldData = new ArrayList<>();
                            // A copy is needed because the adapter's clear empties the very list
                            // that getAdapterItems returns; without it the addAll below would add
                            // nothing. The items themselves are shared, so the flag set below
                            // changes the adapter's own objects.
                            oldData.addAll(coordinateRva.getAdapterItems());

                            for (int i = 0; i < oldData.size(); i++) {
                                CoordinateInfo info = oldData.get(i);
                                // Only the first entry whose type matches is flagged; the break
                                // stops the scan there.
                                if (info.type.equals(coordinateInfo.type)) {
                                    info.isSelected = true;
                                    break;
                                }
                            }

                            // After this refresh the type is saved to settings and the panel
                            // toggles. When the animation ends it calls updateCoordinates, which
                            // rebuilds every row with isSelected false and moves the new choice to
                            // the top.
                            coordinateRva.clear();
                            coordinateRva.addAll(oldData);
                            coordinateRva.notifyDataSetChanged();
                            //endregion

                            //region update top selected coordinate
                            context.configSettings.setSelectedType(coordinateInfo.type);
                            //endregion

                            showAllCoordinateLyt();
                        }
                        break;
                }
            }
            catch (Exception ex){
                NVApplication.firebaseCrashlytics.recordException(ex);
            }
        }
    };

    @Override
    public void onAttach(Context ctx) {
        try {
            super.onAttach(ctx);

            // If the host is not a PrepareActivity the cast throws, the exception is recorded, and
            // context stays null.
            this.context = ((PrepareActivity) ctx);
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            if (taskInfoChanged == null){
                // The activity, not the fragment, is the lifecycle owner here, so delivery follows
                // the activity's lifecycle.
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }

            // Created on the first resume and reused afterwards; the listener is attached before
            // the start call further down.
            if (locationProvider== null) {
                locationProvider = new LocationProvider(context);
                locationProvider.setListener(getLocationProviderListener());
            }

            if (compass == null) {
                compass = new Compass(context);
                compass.setListener(getCompassListener());
            }

            // Started on every resume and stopped in onPause, so sensors and the map run only while
            // visible.
            compass.start();
            locationProvider.start();
            mapView.onResume();
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();

            // If onResume failed before creating these, this throws a NullPointerException that
            // the catch records.
            compass.stop();
            locationProvider.stop();
            mapView.onPause();
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            // Releases the map. A later view of this instance sets it up again in onViewCreated.
            mapView.onDestroy();
            // With the map cleared, changeLayer, mapZoomIn, mapZoomOut and moveToMyLocation do
            // nothing until onMapReady runs again.
            googleMap = null;
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();

            // onPause has already called stop on both by this point, so each one is stopped a
            // second time here.
            compass.stop();
            locationProvider.stop();
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            //region map initialize
            if (googleMap == null) {
                // Skipped when googleMap is still set, because onCreateView returns the same
                // cached root view and its MapView is already set up.
                mapView = view.findViewById(R.id.mapMapView);
                // MapView needs the host's lifecycle calls forwarded. onResume, which follows,
                // resumes it so it renders, and getMapAsync delivers to onMapReady.
                mapView.onCreate(savedInstanceState);
                mapView.getMapAsync(this);
            }
            //endregion
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and returned again on later calls, so
        // widgets and listeners are bound only once.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_map, container, false);

                showCoordinateLyt = rootView.findViewById(R.id.mapShowCoordinateLyt);
                showCoordinateLyt.setOnClickListener(this);

                showCoordinateBtn = rootView.findViewById(R.id.mapShowCoordinateBtn);

                shareBtn = rootView.findViewById(R.id.mapShareBtn);
                shareBtn.setOnClickListener(this);

                smsBtn = rootView.findViewById(R.id.mapSmsBtn);
                smsBtn.setOnClickListener(this);

                firstCoordinateType = rootView.findViewById(R.id.mapFirstCoordinateType);
                firstCoordinateValue = rootView.findViewById(R.id.mapFirstCoordinateValue);
                compassImg = rootView.findViewById(R.id.mapCompass);

                searchLyt = rootView.findViewById(R.id.mapSearchLyt);
                searchLyt.setOnClickListener(this);

                layerLyt = rootView.findViewById(R.id.mapLayerLyt);
                layerLyt.setOnClickListener(this);

                plusLyt = rootView.findViewById(R.id.mapPlusLyt);
                plusLyt.setOnClickListener(this);

                minusLyt = rootView.findViewById(R.id.mapMinusLyt);
                minusLyt.setOnClickListener(this);

                locationLyt = rootView.findViewById(R.id.mapLocationLyt);
                locationLyt.setOnClickListener(this);

                coordinateRva = new CoordinateRva(context);
                recyclerView = rootView.findViewById(R.id.mapRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The list's height is driven by the animation in showAllCoordinateLyt, not by how
                // many items it holds.
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(coordinateRva);
            } catch (Exception ex) {
                NVApplication.firebaseCrashlytics.recordException(ex);
            }
        }

        return rootView;
    }

    //region compass methods
    private Compass.CompassListener getCompassListener() {
        // Each azimuth reading goes straight to rotateCompass.
        return new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(final float azimuth) {
                try {
                    rotateCompass(azimuth);
                } catch (Exception ex) {
                    NVApplication.firebaseCrashlytics.recordException(ex);
                }
            }
        };
    }

    /**
     * Both angles are negated, so the image turns against the heading: going from azimuth 30 to
     * 90, it rotates from -30 to -90 degrees about its centre.
     */
    private void rotateCompass(float azimuth) {
        try {
            Animation ra = new RotateAnimation(
                    -currentAzimuth,
                    -azimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);

            // Without fill-after the image would snap back to its unrotated pose when the 200 ms
            // animation ends, because the animation does not change the view's own rotation.
            ra.setDuration(200);
            ra.setRepeatCount(0);
            ra.setFillAfter(true);

            compassImg.startAnimation(ra);
            // Recorded only after the animation starts; if startAnimation throws, the next
            // rotation still starts from the older angle.
            currentAzimuth = azimuth;
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }
    //endregion

    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        return new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    // While the panel is expanded, savedLocation and the fields also stay at the
                    // last accepted fix.
                    if (!isUpdateCoordinates)
                        return;

                    savedLocation = location;

                    // Both values are then floored to six decimals: 12.3456789 becomes 12.345678,
                    // and -12.3456789 becomes -12.345679, because floor moves negative numbers
                    // away from zero.
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    //region floor coordinates
                    latitude = Math.floor(latitude * 1E6) / 1E6;
                    longitude = Math.floor(longitude * 1E6) / 1E6;
                    //endregion

                    updateCoordinates();
                } catch (Exception ex) {
                    NVApplication.firebaseCrashlytics.recordException(ex);
                }
            }
        };
    }

    /**
     * Called from the location listener and after every panel animation. It rebuilds all seven
     * notations from savedLocation, splits them between the top text views and the list, and
     * replaces the adapter contents.
     */
    private void updateCoordinates() {
        try {
            if (savedLocation == null)
                return;

            // These locals hide the fields and repeat the same flooring, so they hold the same
            // values that the listener stored.
            double latitude = savedLocation.getLatitude();
            double longitude = savedLocation.getLongitude();

            //region floor coordinates
            latitude = Math.floor(latitude * 1E6) / 1E6;
            longitude = Math.floor(longitude * 1E6) / 1E6;
            //endregion

            String degMinSecs = CoordinateConverter.degMinSecs(latitude, true) + "    " + CoordinateConverter.degMinSecs(longitude, false);
            // Each two-part notation joins latitude and longitude with four spaces; UTM and MGRS
            // each come from a single call that takes both values.
            String decDegs = CoordinateConverter.decDegs(latitude) + "    " + CoordinateConverter.decDegs(longitude);
            String decDegsMicro = CoordinateConverter.decDegsMicro(latitude, true) + "    " + CoordinateConverter.decDegsMicro(longitude, false);
            String decMins = CoordinateConverter.decMins(latitude, true) + "    " + CoordinateConverter.decMins(longitude, false);
            String decMinSecs = CoordinateConverter.decMinSecs(latitude, true) + "    " + CoordinateConverter.decMinSecs(longitude, false);
            String utmFromLatLon = CoordinateConverter.utmFromLatLon(latitude, longitude);
            String mgrsFromLatLon = CoordinateConverter.mgrsFromLatLon(latitude, longitude);

            // Index order must match coordinateType, since the loop below pairs the two arrays by
            // index.
            String convertedValues[] = new String[]{degMinSecs, decMinSecs, utmFromLatLon, decDegs, decDegsMicro, decMins, mgrsFromLatLon};

            ArrayList<CoordinateInfo> newData = new ArrayList<>();
            // If this string matches no label, all seven notations go into the list and the top
            // text views keep their previous text.
            String selectedType = context.configSettings.getSelectedType();

            // Covers indices 0 to 6, so both arrays must keep exactly seven entries.
            for (int i = 0; i <= 6; i++) {
                CoordinateInfo info = new CoordinateInfo();

                // The selected notation goes to the top views and is left out of the list, so the
                // list has six rows when a match exists; the CoordinateInfo made for it is
                // discarded.
                if (coordinateType[i].equals(selectedType)) {
                    firstCoordinateType.setText(coordinateType[i]);
                    firstCoordinateValue.setText(convertedValues[i]);
                } else {
                    info.type = coordinateType[i];
                    info.value = convertedValues[i];
                    info.isSelected = false;

                    newData.add(info);
                }
            }

            // Clear, addAll and notify must run together, since the adapter's mutators do not
            // notify the RecyclerView on their own.
            coordinateRva.clear();
            coordinateRva.addAll(newData);
            coordinateRva.notifyDataSetChanged();
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        try {
            googleMap = gMap;
            // The Maps SDK throws SecurityException here if location permission is missing; the
            // catch records it and the camera move below is skipped.
            googleMap.setMyLocationEnabled(true);
            // The built-in buttons are turned off because the layout has its own location button
            // and compass image.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);

            // Targets the last floored fix, which is 0,0 if the map becomes ready before any
            // location update.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .tilt(65.5f)
                    .zoom(16f)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onClick(final View v) {
        try {
            // The view is disabled for 200 ms to absorb repeated taps; the finally block turns it
            // back on even when a handler throws.
            v.setEnabled(false);

            switch (v.getId()){
                case R.id.mapShowCoordinateLyt:
                    showAllCoordinateLyt();
                    break;
                case R.id.mapSearchLyt:
                    // Asks for every Place field, although onActivityResult reads only the LatLng.
                    List<Place.Field> fields = new ArrayList<>(Arrays.asList(Place.Field.values()));

                    // Start the autocomplete intent.
                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.FULLSCREEN, fields)
                            .build(getActivity());
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                    break;
                case R.id.mapLayerLyt:
                    changeLayer();
                    break;
                case R.id.mapPlusLyt:
                    mapZoomIn();
                    break;
                case R.id.mapMinusLyt:
                    mapZoomOut();
                    break;
                case R.id.mapLocationLyt:
                    moveToMyLocation();
                    break;
                case R.id.mapShareBtn:
                    String shareText = prepareShareText();
                    // The host activity does the actual sharing; this passes only the prepared
                    // text.
                    context.scheduleTask(Enums.LiveDataMsg.Share, shareText);
                    break;
                case R.id.mapSmsBtn:
                    String smsText = prepareShareText();
                    context.scheduleTask(Enums.LiveDataMsg.SMS, smsText);
                    break;
            }

            // Sent after any click that finished without an exception, including ids that match no
            // case.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
        finally {
            // The Handler is created on the UI thread, where onClick runs, so the re-enable also
            // runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 200);
        }
    }

    /**
     * Toggles the coordinate list by animating its layout height up or down by one
     * coordinate_height, then swaps the arrow icon, sets the update flag and refreshes the values.
     */
    private void showAllCoordinateLyt() {
        try {
            final boolean isUpdate;
            final int drawable;
            ValueAnimator va;

            // The direction comes from the measured height, while the animated range comes from
            // the layout-param height: from H to H minus coordinate_height when the list has
            // height, and from H to H plus coordinate_height when it has none.
            if (recyclerView.getHeight() > 0) {
                drawable = R.drawable.arrow_down_icon;
                va = ValueAnimator.ofInt(recyclerView.getLayoutParams().height, (int) (recyclerView.getLayoutParams().height - context.getResources().getDimension(R.dimen.coordinate_height)));
                isUpdate = true;
            } else {
                drawable = R.drawable.arrow_up_icon;
                va = ValueAnimator.ofInt(recyclerView.getLayoutParams().height, (int) (recyclerView.getLayoutParams().height + context.getResources().getDimension(R.dimen.coordinate_height)));
                isUpdate = false;
            }

            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The icon and the flag change only when the animation ends, so location
                    // updates keep their old on or off state while the list is moving.
                    picasso.load(drawable).into(showCoordinateBtn);
                    isUpdateCoordinates = isUpdate;
                    updateCoordinates();
                }
            });

            va.setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated height into the layout params and asks for a
                    // new layout pass.
                    Integer value = (Integer) animation.getAnimatedValue();
                    recyclerView.getLayoutParams().height = value;
                    recyclerView.requestLayout();
                }
            });

            va.start();
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    private String prepareShareText(){
        String str = "";

        try {
            str += "Location: " + firstCoordinateValue.getText() + "\n";
            str += "Google maps link: " + "https://google.com/maps/place/" + latitude + "," + longitude + "\n";
            str += "\n";
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }

        return str;
    }

    private void changeLayer() {
        try {
            if (googleMap == null)
                return;

            // Cycles normal, satellite, terrain, hybrid, then back to normal; any other map type
            // is left unchanged.
            int selectedMap = googleMap.getMapType();

            if (selectedMap == GoogleMap.MAP_TYPE_NORMAL)
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            else if (selectedMap == GoogleMap.MAP_TYPE_SATELLITE)
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            else if (selectedMap == GoogleMap.MAP_TYPE_TERRAIN)
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            else if (selectedMap == GoogleMap.MAP_TYPE_HYBRID)
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    private void mapZoomIn() {
        try {
            // Changes zoom by one step from the current camera zoom, for example 16 to 17.
            if (googleMap != null)
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom + 1f));
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    private void mapZoomOut() {
        try {
            if (googleMap != null)
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom - 1f));
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    private void moveToMyLocation() {
        try {
            if (googleMap != null) {
                // Uses the last floored fix at zoom 16, the same zoom that onMapReady uses.
                LatLng ll = new LatLng(latitude, longitude);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, 16f);
                googleMap.animateCamera(update);
            }
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    private void moveToSelectedLocation(LatLng ll) {
        try {
            // A null googleMap here throws a NullPointerException, which the catch records.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, 16f);
            googleMap.animateCamera(update);
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Only successful autocomplete results move the camera; cancelled searches and other
            // request codes are ignored.
            if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    LatLng ll = place.getLatLng();
                    moveToSelectedLocation(ll);
                }
            }
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }
}
