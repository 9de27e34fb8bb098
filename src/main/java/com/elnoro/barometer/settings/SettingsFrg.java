/*
 * Runs a settings screen where the user picks a pressure unit, a keep-screen option and metric or
 * imperial units, and calibrates the barometer by dragging a roller. Barometer readings and GPS
 * altitude are cached, turned into inches of mercury and shifted by the roller offset. They are
 * then shown in the chosen unit as measured, sea-level and roller-centre values. onCreateView
 * builds the views and the SensorManager once. onResume, which runs after it, subscribes to the
 * activity's TaskInfo LiveData, paints stored settings, wires the roller and starts the sensor and
 * location feeds, which onPause and onStop stop. Changes are stored in configSettings and
 * announced through scheduleTask.
 */
package com.elnoro.barometer.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoro.barometer.LocationProvider;
import com.elnoro.barometer.LocationProvider.LocationProviderListener;
import com.elnoro.barometer.NVApplication;
import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;
import com.elnoro.barometer.model.Enums;
import com.elnoro.barometer.model.TaskInfo;
import com.elnoro.barometer.widgets.RollerView;

/**
 * One instance is the click listener for every button and label on the screen and the listener for
 * the barometer, so both kinds of callback share the cached readings and the offset below.
 */
public class SettingsFrg extends Fragment implements View.OnClickListener, SensorEventListener {

    /**
     * Host activity, set in onAttach. It supplies configSettings, scheduleTask, the dialogs and
     * the TaskInfo LiveData. The cast in onAttach means this fragment can only be attached to a
     * PrepareActivity.
     */
    private PrepareActivity context;
    private View rootView;

    /**
     * Null until the first onResume. The null check there makes the observer register, and the
     * settings and roller get set up, only once per fragment instance.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    private int pressureUnit;//hPa =0, kPa =1, mmHg =2, bar =3, mBar =4, psi=5, inHg=6


    private LinearLayout backLyt, removeAds, sensorInfoLyt, waitLyt;

    private Button metricBtn, imperialBtn, resetBtn, okBtn;
    private CheckBox screenCBox;
    private TextView hPa, kPa, mmHg, bar, mBar, psi, inHg, refAltitude, mslPressureTxt, measuredPressure
            ,rollerCenterPressure;
    /**
     * Copy of the last accepted barometer event; index 0 is the pressure in hPa. It stays null
     * until the first nonzero reading, and every path that reads it checks for null first.
     */
    private float[] savedSensorValues;
    /**
     * Last location fix with a positive altitude. While it is null, setMslPressure draws nothing
     * and the wait layout stays up.
     */
    private Location savedLocation;
    private RollerView rollerView;
    /**
     * startX is the finger x of the previous touch event, so each move gives a per-event step.
     * diff is the calibration offset in inHg added to every shown pressure; each drag adds minus
     * the step divided by 100, and reset() sets it back to zero.
     */
    private float startX, diff;
    /**
     * Pressure at the roller centre, in inHg. setLocalPressure reseeds it from the reading plus
     * diff, and each drag moves it by the same amount as diff.
     */
    private double scalePressure;
    private SensorManager sensorManager;

    private LocationProvider locationProvider;
    /**
     * Set by the OK button and cleared by reset(). While true, new barometer readings are ignored
     * so the calibrated reading stays fixed, and drags and location fixes recompute sea-level
     * pressure at once.
     */
    private boolean isLocalPressureSaved = false;
    private boolean updateLocalPressure = true; // when true, the next MSL pressure update also refreshes the local pressure roller

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        this.context = (PrepareActivity) context;
    }

    /**
     * onPause and onStop both unregister the barometer and stop location updates so no callback
     * touches the views while hidden; onResume registers both again. Failures are reported to
     * Crashlytics instead of being thrown.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            sensorManager.unregisterListener(this);
            locationProvider.stop();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            sensorManager.unregisterListener(this);
            locationProvider.stop();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The activity, not the fragment, is the lifecycle owner of this observer. setSettings
            // and initRoller need the views from onCreateView, which the fragment lifecycle always
            // runs before onResume.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
                setSettings();
                initRoller();
            }

            // The provider is created once and reused; its listener is attached before start() so
            // the first fix is not missed.
            if (locationProvider == null) {
                locationProvider = new LocationProvider(context);
                locationProvider.setListener(getLocationProviderListener());
            }
            // Registered on every resume to pair with the unregister in onPause and onStop.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
            locationProvider.start();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so lookups, listeners and the no-sensor dialog happen once
        // per fragment instance, and later calls return the same view with its state.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_settings, container, false);
                backLyt = rootView.findViewById(R.id.settingsBackLyt);
                backLyt.setOnClickListener(this);

                removeAds = rootView.findViewById(R.id.settingsRemoveAds);
                removeAds.setOnClickListener(this);
                // A recorded purchase hides the remove-ads row from the start; the AdsRemoved
                // message can hide it later.
                if (context.configSettings.getAppPurchase())
                    removeAds.setVisibility(View.GONE);

                hPa = rootView.findViewById(R.id.settingsHpa);
                kPa = rootView.findViewById(R.id.settingsKpa);
                mmHg = rootView.findViewById(R.id.settingsMmHg);
                bar = rootView.findViewById(R.id.settingsBar);
                mBar = rootView.findViewById(R.id.settingsMBar);
                psi = rootView.findViewById(R.id.settingsPsi);
                inHg = rootView.findViewById(R.id.settingsInHg);
                screenCBox = rootView.findViewById(R.id.settingsScreenCBox);
                metricBtn = rootView.findViewById(R.id.settingsMetricBtn);
                imperialBtn = rootView.findViewById(R.id.settingsImperialBtn);

                hPa.setOnClickListener(this);
                kPa.setOnClickListener(this);
                mmHg.setOnClickListener(this);
                bar.setOnClickListener(this);
                mBar.setOnClickListener(this);
                psi.setOnClickListener(this);
                inHg.setOnClickListener(this);
                screenCBox.setOnClickListener(this);
                metricBtn.setOnClickListener(this);
                imperialBtn.setOnClickListener(this);

                waitLyt = rootView.findViewById(R.id.barometerWaitLyt);
                sensorInfoLyt = rootView.findViewById(R.id.barometerSensorInfoLyt);
                refAltitude = rootView.findViewById(R.id.settingsRefAltitude);
                mslPressureTxt = rootView.findViewById(R.id.settingsMSLPressure);
                measuredPressure = rootView.findViewById(R.id.settingsMeasuredPressure);
                rollerCenterPressure = rootView.findViewById(R.id.settingsRollerPressure);

                resetBtn = rootView.findViewById(R.id.settingsResetBtn);
                resetBtn.setOnClickListener(this);
                okBtn = rootView.findViewById(R.id.settingsOkBtn);
                okBtn.setOnClickListener(this);

                // The dialog appears only when the device lacks a barometer and the no-sensor
                // notification setting is off.
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER) &&
                        !context.configSettings.getNoSensorPressureNotify()) {
                    context.commonUtility.showMessageDialog("Your device is not supporting sensor pressure feature");
                }

                // onResume uses this manager to register for readings, so it must be set here
                // first.
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            } catch (Exception e) {
                NVApplication.firebaseCrashlytics.recordException(e);
            }
        }
        return rootView;
    }

    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(@Nullable TaskInfo taskInfo) {
            try {
                // Only AdsRemoved and UpdatePressureUnit are handled; other message kinds fall
                // through with no effect.
                switch (taskInfo.liveDataMsg) {
                    case AdsRemoved: {
                        // The row is hidden only when the data is the Integer 0; any other value
                        // leaves it shown.
                        if (taskInfo.data instanceof Integer && (int) taskInfo.data == 0) {
                            removeAds.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case UpdatePressureUnit: {
                        // Data equal to "nav_settings" skips recolouring, because setPressureUnit
                        // has already recoloured directly. Any other String rehighlights from the
                        // stored unit and greys the one in pressureUnit.
                        if(taskInfo.data instanceof String && !((String) taskInfo.data).equals("nav_settings"))
                            updatePressureUnit(context.configSettings.getPressureUnit(), pressureUnit);
                        //we should recalculate it because it depend on pressureUnit
                        if (savedSensorValues != null) {
                            setSensorMeasuredPressure();
                            setMslPressure();
                            // setLocalPressure also reseeds scalePressure, so the roller keeps
                            // dragging from the newly shown value.
                            setLocalPressure();
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                NVApplication.firebaseCrashlytics.recordException(e);
            }

        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initRoller() {
        try {
            if (rollerView == null) {
                // Looked up and given a touch listener only once, even if initRoller is called
                // again.
                rollerView = rootView.findViewById(R.id.settingsRollerView);
                rollerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            // ACTION_DOWN records the finger. Each ACTION_MOVE measures from the
                            // previous event and then moves startX, so stepX is a per-event delta.
                            // Example: x goes 200 then 230, stepX is 30, and
                            // updateScalePressure(-30) lowers the pressures by 0.3 inHg.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                startX = event.getX();
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                float stepX = event.getX() - startX;
                                startX = event.getX();
                                // startX has already advanced, so a move under one pixel is
                                // dropped rather than added to the next step, and nothing is
                                // redrawn.
                                if (Math.abs(stepX) < 1)
                                    return false;

                                // The sign flips here: dragging right lowers the value, while the
                                // roller itself is drawn shifted by the raw stepX.
                                updateScalePressure(-stepX);
                                rollerView.setStep(stepX);
                                rollerView.invalidate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning true consumes the event so the roller keeps receiving the
                        // gesture.
                        return true;
                    }
                });
            }


        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }

    }

    /**
     * Turns a drag step into inches of mercury at 100 pixels per inHg and adds it to both
     * scalePressure and diff, so the roller centre and every other shown pressure move together.
     * The caller has already negated the step.
     */
    private void updateScalePressure(float stepX) {
        try {
            double pressure = (scalePressure += (stepX / 100));
            diff += (stepX / 100);

            // Values are held in inHg and multiplied into the chosen unit: 33.8639 for hPa and
            // mBar, 3.38639 for kPa, 25.4 for mmHg, 0.0338639 for bar and 0.491154 for psi. Any
            // unit code outside 0 to 5 is shown as inHg.
            String text, unit = "";
            if (pressureUnit == 0) {//hpa
                text = String.valueOf(pressure * 33.8639);
                unit = "hPa";
            } else if (pressureUnit == 1) {//kpa
                text = String.valueOf(pressure * 3.38639);
                unit = "kPa";
            } else if (pressureUnit == 2) {//mmhg
                text = String.valueOf(pressure * 25.4);
                unit = "mmHg";
            } else if (pressureUnit == 3) {//bar
                text = String.valueOf(pressure * 0.0338639);
                unit = "bar";
            } else if (pressureUnit == 4) {//mb
                text = String.valueOf(pressure * 33.8639);
                unit = "mBar";
            } else if (pressureUnit == 5) {//psi
                text = String.valueOf(pressure * 0.491154);
                unit = "psi";
            } else { //inHg
                text = String.valueOf(pressure);
                unit = "inHg";
            }

            // Cuts to one decimal digit without rounding, so "1026.583" becomes "1026.5"; a string
            // with no point is kept whole.
            if (text.contains(".")) {
                text = text.substring(0, text.indexOf(".") + 2);
            }

            String value = text + " " + unit;
            rollerCenterPressure.setText(value);

            // After OK, the sea-level text follows the roller at once; before that it changes only
            // on the next barometer reading.
            if(isLocalPressureSaved)
                setMslPressure();
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // The view is disabled while handling and re-enabled 200 ms later in finally, so a
            // fast double tap is handled once, even when handling throws.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.settingsBackLyt:
                    context.onBackPressed();
                    break;
                case R.id.settingsHpa:
                    setPressureUnit(0);
                    break;
                case R.id.settingsKpa:
                    setPressureUnit(1);
                    break;
                case R.id.settingsMmHg:
                    setPressureUnit(2);
                    break;
                case R.id.settingsBar:
                    setPressureUnit(3);
                    break;
                case R.id.settingsMBar:
                    setPressureUnit(4);
                    break;
                case R.id.settingsPsi:
                    setPressureUnit(5);
                    break;
                case R.id.settingsInHg:
                    setPressureUnit(6);
                    break;
                case R.id.settingsScreenCBox:
                    setScreen();
                    break;
                case R.id.settingsMetricBtn:
                    setUnit(context.getResources().getString(R.string.metric));
                    break;
                case R.id.settingsImperialBtn:
                    setUnit(context.getResources().getString(R.string.imperial));
                    break;
                case R.id.settingsResetBtn:
                    reset();
                    break;
                case R.id.settingsOkBtn:
                    saveLocalPressure();
                    break;
                case R.id.settingsRemoveAds:
                    context.removeAds();
                    break;

            }
            // The ad broadcast follows every click that handled without an exception, whichever
            // view was tapped.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        } finally {
            // Handler() binds to the looper of the thread handling the click, the main thread, so
            // the re-enable runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);

        }
    }

    /**
     * Only the stored unit's label is turned white; the others keep the colour from the layout.
     * Any code outside 0 to 5 highlights inHg. The keep-screen box and the metric or imperial
     * buttons are set from stored values as well.
     */
    private void setSettings() {
        try {
            pressureUnit = context.configSettings.getPressureUnit();
            if (pressureUnit == 0) {
                hPa.setTextColor(context.getResources().getColor(R.color.white));
            } else if (pressureUnit == 1) {
                kPa.setTextColor(context.getResources().getColor(R.color.white));
            } else if (pressureUnit == 2) {
                mmHg.setTextColor(context.getResources().getColor(R.color.white));
            } else if (pressureUnit == 3) {
                bar.setTextColor(context.getResources().getColor(R.color.white));
            } else if (pressureUnit == 4) {
                mBar.setTextColor(context.getResources().getColor(R.color.white));
            } else if (pressureUnit == 5) {
                psi.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                inHg.setTextColor(context.getResources().getColor(R.color.white));
            }
            if (context.configSettings.getScreen()) {
                screenCBox.setChecked(true);
            } else {
                screenCBox.setChecked(false);
            }

            // set units
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                metricBtn.setTextColor(context.getResources().getColor(R.color.white));
                imperialBtn.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));

            } else {
                metricBtn.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
                imperialBtn.setTextColor(context.getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Stores first, then notifies, then recolours. updatePressureUnit reads pressureUnit as the
     * old unit, so that field must not change before this call.
     */
    private void setPressureUnit(int newPressureUnit) {
        try {
            context.configSettings.setPressureUnit(newPressureUnit);
            context.scheduleTask(Enums.LiveDataMsg.UpdatePressureUnit, "nav_settings");
            updatePressureUnit(newPressureUnit,pressureUnit);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }

    }

    /**
     * The old label is greyed before the new one is whitened, so choosing the current unit leaves
     * it white. Example: hPa (0) to psi (5) greys hPa, whitens psi and sets pressureUnit to 5. The
     * unit is stored in configSettings again here.
     */
    private void updatePressureUnit(int newPressureUnit, int oldPressureUnit) {
        try {
            if (oldPressureUnit == 0) {
                hPa.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldPressureUnit == 1) {
                kPa.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldPressureUnit == 2) {
                mmHg.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldPressureUnit == 3) {
                bar.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldPressureUnit == 4) {
                mBar.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldPressureUnit == 5) {
                psi.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else {
                inHg.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            if (newPressureUnit == 0) {
                hPa.setTextColor(context.getResources().getColor(R.color.white));
            } else if (newPressureUnit == 1) {
                kPa.setTextColor(context.getResources().getColor(R.color.white));
            } else if (newPressureUnit == 2) {
                mmHg.setTextColor(context.getResources().getColor(R.color.white));
            } else if (newPressureUnit == 3) {
                bar.setTextColor(context.getResources().getColor(R.color.white));
            } else if (newPressureUnit == 4) {
                mBar.setTextColor(context.getResources().getColor(R.color.white));
            } else if (newPressureUnit == 5) {
                psi.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                inHg.setTextColor(context.getResources().getColor(R.color.white));
            }
            pressureUnit = newPressureUnit;
            context.configSettings.setPressureUnit(newPressureUnit);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }

    }

    /**
     * Toggles from the stored value, not the box. The click has already flipped the CheckBox, and
     * setChecked makes it match the new stored value either way.
     */
    private void setScreen() {
        try {
            boolean currentScreen = context.configSettings.getScreen();
            screenCBox.setChecked(!currentScreen);
            context.configSettings.setScreen(!currentScreen);
            //update screen in all application
            context.scheduleTask(Enums.LiveDataMsg.UpdateScreenStatus, null);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Any string other than the metric resource counts as imperial. Measured and sea-level texts
     * are redrawn when a reading exists; the roller text is not.
     */
    private void setUnit(String unit) {
        try {
            if (unit.equals(context.getResources().getString(R.string.metric))) {
                metricBtn.setTextColor(context.getResources().getColor(R.color.white));
                imperialBtn.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else {
                metricBtn.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
                imperialBtn.setTextColor(context.getResources().getColor(R.color.white));
            }
            context.configSettings.setUnit(unit);
            context.scheduleTask(Enums.LiveDataMsg.UpdateUnits, null); // notify the rest of the app that units changed


            //when unit is changed => pressure text should be updated.
            if (savedSensorValues != null) {
                setSensorMeasuredPressure();
                setMslPressure();
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private LocationProviderListener getLocationProviderListener() {
        return new LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    double altitude = location.getAltitude();
                    // Zero or negative altitudes are ignored, so savedLocation keeps the last
                    // positive fix and sea-level pressure never uses one.
                    if (altitude <= 0)
                        return;

                    savedLocation = location;
                    String altitudeStr, unit;
                    // The altitude is truncated, not rounded. 120 m shows as "120 m" in metric and
                    // "393 f" in imperial, since 120 × 3.28084 = 393.7.
                    if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                        altitudeStr = String.valueOf((int) altitude);
                        unit = "m";
                    } else {
                        altitudeStr = String.valueOf((int) (altitude * 3.28084));
                        unit = "f";
                    }

                    altitudeStr += " " + unit;
                    refAltitude.setText(altitudeStr);

                    // Only after OK does a new fix redraw sea-level pressure here; otherwise the
                    // next barometer reading does it.
                    if(isLocalPressureSaved)
                        setMslPressure();
                } catch (Exception e) {
                    NVApplication.firebaseCrashlytics.recordException(e);
                }
            }
        };
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE) {
                // Once the local pressure is saved, readings stop updating the cache, which keeps
                // the calibrated value fixed until reset().
                if(isLocalPressureSaved)
                    return;
                // A zero reading is skipped, so savedSensorValues never holds a zero pressure. The
                // values are copied, as the system reuses the event object for later readings.
                if (sensorEvent.values[0] == 0)
                    return;
                savedSensorValues = sensorEvent.values.clone();
                // Measured pressure is drawn first, then sea-level pressure, which may also seed
                // the roller once.
                setSensorMeasuredPressure();
                setMslPressure();
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Draws nothing until both a reading and a positive-altitude fix exist. The first successful
     * call swaps the wait layout for the sensor info layout.
     */
    private void setMslPressure() {
        try {
            if (savedSensorValues == null || savedLocation == null) {
                return;
            }
            if (waitLyt.getVisibility() != View.INVISIBLE)
                waitLyt.setVisibility(View.INVISIBLE);

            if (sensorInfoLyt.getVisibility() != View.VISIBLE)
                sensorInfoLyt.setVisibility(View.VISIBLE);

            double altitude = savedLocation.getAltitude();
            float pressureSensor = savedSensorValues[0];
            // The reading in inHg, with only this term cast to float, plus 0.0393701 inHg per 12 m
            // of altitude. Example: 1013.25 hPa at 120 m is about 29.9213 plus 0.3937, or 30.3150
            // inHg. In hPa that is × 33.8639 ≈ 1026.58, shown as "1026.5 hPa".
            double mslPressure = (float) (pressureSensor * 0.02953) + altitude / 12 * 0.0393701;
            // The calibration offset applies to sea-level pressure as well.
            mslPressure += diff;

            String text, unit = "";
            if (pressureUnit == 0) {//hpa
                text = String.valueOf(mslPressure * 33.8639);
                unit = "hPa";
            } else if (pressureUnit == 1) {//kpa
                text = String.valueOf(mslPressure * 3.38639);
                unit = "kPa";
            } else if (pressureUnit == 2) {//mmhg
                text = String.valueOf(mslPressure * 25.4);
                unit = "mmHg";
            } else if (pressureUnit == 3) {//bar
                text = String.valueOf(mslPressure * 0.0338639);
                unit = "bar";
            } else if (pressureUnit == 4) {//mb
                text = String.valueOf(mslPressure * 33.8639);
                unit = "mBar";
            } else if (pressureUnit == 5) {//psi
                text = String.valueOf(mslPressure * 0.491154);
                unit = "psi";
            } else { //inHg
                text = String.valueOf(mslPressure);
                unit = "inHg";
            }

            if (text.contains(".")) {
                text = text.substring(0, text.indexOf(".") + 2);
            }

            String value = text + " " + unit;
            mslPressureTxt.setText(value);

            // refresh the local pressure roller once after the first MSL value
            if (updateLocalPressure) {
                updateLocalPressure = false;
                // reset() sets the flag again, so the roller reseeds once after each reset and
                // stays put between readings otherwise.
                setLocalPressure();
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * The roller-centre value is the reading in inHg plus diff, with no altitude term. It is
     * stored in scalePressure so later drags continue from what is shown. Callers check
     * savedSensorValues for null before calling.
     */
    private void setLocalPressure() {
        try {
            float pressureSensor = savedSensorValues[0];
            double localPressure = (float) (pressureSensor * 0.02953) + diff;
            scalePressure = localPressure;
            String text, unit = "";
            if (pressureUnit == 0) {//hpa
                text = String.valueOf(localPressure * 33.8639);
                unit = "hPa";
            } else if (pressureUnit == 1) {//kpa
                text = String.valueOf(localPressure * 3.38639);
                unit = "kPa";
            } else if (pressureUnit == 2) {//mmhg
                text = String.valueOf(localPressure * 25.4);
                unit = "mmHg";
            } else if (pressureUnit == 3) {//bar
                text = String.valueOf(localPressure * 0.0338639);
                unit = "bar";
            } else if (pressureUnit == 4) {//mb
                text = String.valueOf(localPressure * 33.8639);
                unit = "mBar";
            } else if (pressureUnit == 5) {//psi
                text = String.valueOf(localPressure * 0.491154);
                unit = "psi";
            } else { //inHg
                // The inHg branch formats through float, giving fewer digits, though only one
                // decimal digit is kept below.
                text = String.valueOf((float) localPressure);
                unit = "inHg";
            }

            if (text.contains(".")) {
                text = text.substring(0, text.indexOf(".") + 2);
            }

            String value = text + " " + unit;
            rollerCenterPressure.setText(value);

        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Float arithmetic with diff included, so after calibration the measured text shows the
     * corrected value. Example: 1013.25 hPa with diff −0.5 gives about 29.4213, shown as "29.4
     * inHg".
     */
    private void setSensorMeasuredPressure() {
        try {
            float pressureSensor = savedSensorValues[0];
            float measuredPressureFloat = (float) (pressureSensor * 0.02953);
            measuredPressureFloat += diff;

            String text, unit = "";
            if (pressureUnit == 0) {//hpa
                text = String.valueOf(measuredPressureFloat * 33.8639);
                unit = "hPa";
            } else if (pressureUnit == 1) {//kpa
                text = String.valueOf(measuredPressureFloat * 3.38639);
                unit = "kPa";
            } else if (pressureUnit == 2) {//mmhg
                text = String.valueOf(measuredPressureFloat * 25.4);
                unit = "mmHg";
            } else if (pressureUnit == 3) {//bar
                text = String.valueOf(measuredPressureFloat * 0.0338639);
                unit = "bar";
            } else if (pressureUnit == 4) {//mb
                text = String.valueOf(measuredPressureFloat * 33.8639);
                unit = "mBar";
            } else if (pressureUnit == 5) {//psi
                text = String.valueOf(measuredPressureFloat * 0.491154);
                unit = "psi";
            } else { //inHg
                text = String.valueOf(measuredPressureFloat);
                unit = "inHg";
            }

            if (text.contains(".")) {
                text = text.substring(0, text.indexOf(".") + 2);
            }

            String value = text + " " + unit;
            measuredPressure.setText(value);

        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Accuracy changes are ignored; every reading is used the same way.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * The roller is scrolled back by the whole drag: diff is minus the summed steps over 100, so
     * diff × 100 is the opposite of those steps. Zeroing diff, re-arming updateLocalPressure and
     * clearing the saved flag lets the next reading redraw everything uncalibrated and reseed the
     * roller.
     */
    private void reset() {
        try {
            rollerView.setStep(diff * 100);
            rollerView.invalidate();
            diff = 0;
            updateLocalPressure = true;
            isLocalPressureSaved = false;
            context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Reset");
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Freezes the current reading and redraws measured pressure with the current diff. Sea-level
     * text is not recomputed here; later drags and location fixes recompute it.
     */
    private void saveLocalPressure() {
        try{
            isLocalPressureSaved = true;
            setSensorMeasuredPressure();
            context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Saved");
        }catch (Exception e){
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

}
