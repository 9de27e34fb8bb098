/*
 * Shows a barometer screen that puts the device's pressure-sensor reading next to the pressure
 * reported for a nearby airport, plus a local/GMT clock that ticks every second. onResume starts
 * three sources: the sensor listener, the location provider and the clock runnable; onPause and
 * onStop stop all three. The first location fix schedules an airport-weather task on the hosting
 * activity, and the result comes back through the taskInfoObserver LiveData callback. The selected
 * pressure unit is a code from 0 to 6 kept in the field pressureUnit and in the activity's
 * settings, and every display method converts its stored raw value by that code.
 */
package com.elnoro.barometer.barometer;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoro.barometer.LocationProvider;
import com.elnoro.barometer.NVApplication;
import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;
import com.elnoro.barometer.model.AirPortInfo;
import com.elnoro.barometer.model.Enums;
import com.elnoro.barometer.model.TaskInfo;

/**
 * Fragment that is also the click listener for its own views and the listener for pressure sensor
 * events.
 */
public class BarometerFrg extends Fragment implements View.OnClickListener, SensorEventListener
{
    /**
     * Host activity, cast in onAttach, so hosting this fragment in any other activity type throws
     * ClassCastException there.
     */
    private PrepareActivity context;

    private View rootView;

    /**
     * Activity LiveData delivering task results; kept so onResume registers the observer only once
     * per fragment instance.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    private LocationProvider locationProvider;

    /**
     * Last fix from the location provider, reused by the retry button to ask for airport weather
     * again without waiting for a new fix.
     */
    private Location savedLocation;

    private SensorManager sensorManager;

    private TextView localTxt;
    private TextView gmtTxt;
    private TextView dateTxt;

    private ImageView sensorInfo;
    private ImageView airPortInfo;
    private LinearLayout sensorInfoLyt;
    private LinearLayout airPortInfoLyt;
    private ImageView sensorInfoArrow;
    private ImageView airPortInfoArrow;

    private TextView sensorPressureTxt;
    private TextView airPortPressureTxt;
    private TextView sensorPressureUnit;
    private TextView airPortPressureUnit;

    private TextView hPa;
    private TextView kPa;
    private TextView mmHg;
    private TextView bar;
    private TextView mBar;
    private TextView psi;
    private TextView inHg;

    private TextView airPortDistance;

    private LinearLayout airPortPressureLyt;
    private LinearLayout airportErrorLyt;
    private Button retryBtn;

    /**
     * True when the next location fix should trigger an airport-weather request; cleared when a
     * request is sent and set again when a result arrives without airport data.
     */
    private boolean getAirportWeatherNeeded = true;

    private ProgressBar progressBar;

    /**
     * Unit code currently shown: 0 hPa, 1 kPa, 2 mmHg, 3 bar, 4 mBar, 5 psi, any other value inHg.
     */
    private int pressureUnit;

    /**
     * Last raw sensor reading, kept so a unit change can redraw it at once instead of waiting for
     * the next sensor event.
     */
    private double sensorPressure = 0d;//Hpa

    /**
     * Last successful airport result; null until the first one, which makes unit and distance
     * updates skip the airport text.
     */
    public AirPortInfo savedAirPortInfo;

    public BarometerFrg()
    {

    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // The activity supplies settings, helpers and task scheduling to every other method, so it
        // must be stored before onCreateView runs.
        this.context = (PrepareActivity) context;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // The observer is tied to the activity's lifecycle rather than the fragment's, so it
            // is registered on the first resume only; setPressureUnit runs here because the unit
            // views exist only after onCreateView.
            if(taskInfoChanged==null)
            {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context,taskInfoObserver);
                setPressureUnit();
            }

            // The provider and its listener are created once and then only restarted on each
            // resume.
            if(locationProvider==null)
            {
                locationProvider = new LocationProvider(context);
                locationProvider.setListener(getLocationProviderListener());
            }
            // The location provider is restarted on each resume because onPause stops it.
            locationProvider.start();

            // sensorManager is set in onCreateView, which runs before onResume.
            sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),SensorManager.SENSOR_DELAY_NORMAL);

            // Starts the clock loop; the runnable reposts itself every second until onPause or
            // onStop removes it.
            currentTimeHandler.post(currentTimeRunnable);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();

            // All three sources are stopped here so no sensor, location or clock callback touches
            // views while the fragment is paused.
            sensorManager.unregisterListener(this);
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onStop() {
        // Repeats the onPause teardown, so the sources are stopped also when onStop runs.
        try {
            super.onStop();

            sensorManager.unregisterListener(this);
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Handles three kinds of activity messages: an airport-weather result, a pressure-unit change
     * and a distance-unit change.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(@Nullable TaskInfo taskInfo)
        {
            try
            {
                // A null taskInfo throws here and ends up recorded by the catch below, like any
                // other failure in this callback.
                switch (taskInfo.liveDataMsg)
                {
                    case GetAirportWeatherDone:

                        progressBar.setVisibility(View.INVISIBLE);

                        // Any result whose data is not an AirPortInfo counts as a failure: the
                        // error layout with the retry button is shown and the flag is re-armed.
                        if (taskInfo.data instanceof AirPortInfo)
                        {
                            airPortPressureLyt.setVisibility(View.VISIBLE);
                            airportErrorLyt.setVisibility(View.INVISIBLE);

                            savedAirPortInfo = (AirPortInfo) taskInfo.data;

                            setAirportPressure(savedAirPortInfo.pressure);

                            setAirPortDistance(savedAirPortInfo.distance);
                        }
                        else
                        {
                            // Re-arming lets the next location fix or the retry button send a new
                            // request.
                            getAirportWeatherNeeded = true;

                            airPortPressureLyt.setVisibility(View.INVISIBLE);
                            airportErrorLyt.setVisibility(View.VISIBLE);
                        }

                        break;
                    case  UpdatePressureUnit:
                        if(taskInfo.data instanceof String)
                        {
                            // ignore the update this fragment sent itself
                            if(((String) taskInfo.data).equals("nav_barometer"))
                            {
                                break;
                            }

                            // The new unit is read from settings rather than from the message, and
                            // the current field value is passed as the old unit so its label is
                            // unhighlighted.
                            int pressureUnit = context.configSettings.getPressureUnit();

                            updatePressureUnit(pressureUnit,BarometerFrg.this.pressureUnit);
                        }
                        break;
                    case UpdateUnits:
                        // Redraws the distance after a metric/imperial change; before any airport
                        // result there is nothing to redraw.
                        if(savedAirPortInfo==null)
                        {
                            break;
                        }
                        setAirPortDistance(savedAirPortInfo.distance);
                        break;
                }
            }
            catch (Exception e)
            {
                NVApplication.firebaseCrashlytics.recordException(e);
            }
        }
    };

    /**
     * Runs the clock updates on the looper of the thread that created the fragment.
     */
    private Handler currentTimeHandler = new Handler();

    /**
     * Refreshes the date and the local and GMT times, then reposts itself 1000 ms later, forming a
     * loop that only removeCallbacks ends.
     */
    private Runnable currentTimeRunnable = new Runnable()
    {
        @Override
        public void run() {
            try {
                // The date text uses element 1 of the day info; the local time uses element 1 of
                // the time info and GMT uses element 0.
                String weekDay = context.methods.getWeekDay();

                String[] dayInfo = context.methods.getDayInfo();

                String date = dayInfo[1];

                String[] timeInfo = context.methods.getTimeInfo();

                dateTxt.setText(weekDay + " " + date);
                localTxt.setText("Local " + timeInfo[1]);
                gmtTxt.setText("GMT " + timeInfo[0]);

                // The repost sits inside the try, so an exception in this run stops the loop until
                // the next onResume posts it again.
                currentTimeHandler.postDelayed(this,1000);
            } catch (Exception e) {
                NVApplication.firebaseCrashlytics.recordException(e);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated view is cached and returned again when the view is recreated, so the view
        // fields and listeners are set up only once.
        if(rootView==null)
        {
            try
            {
                rootView = inflater.inflate(R.layout.fragment_barometer,container,false);

                localTxt = rootView.findViewById(R.id.barometerLocalTxt);
                gmtTxt = rootView.findViewById(R.id.barometerGmtTxt);
                dateTxt = rootView.findViewById(R.id.barometerDateTxt);

                sensorInfo = rootView.findViewById(R.id.barometerSensorInfo);
                sensorInfo.setOnClickListener(this);

                airPortInfo = rootView.findViewById(R.id.barometerAirPortInfo);
                airPortInfo.setOnClickListener(this);

                sensorInfoLyt = rootView.findViewById(R.id.barometerSensorInfoLyt);
                airPortInfoLyt = rootView.findViewById(R.id.barometerAirPortInfoLyt);

                sensorInfoArrow = rootView.findViewById(R.id.barometerSensorInfoArrow);
                airPortInfoArrow = rootView.findViewById(R.id.barometerAirPortInfoArrow);

                sensorPressureTxt = rootView.findViewById(R.id.barometerSensorPressureTxt);
                airPortPressureTxt = rootView.findViewById(R.id.barometerAirPortPressureTxt);

                sensorPressureUnit = rootView.findViewById(R.id.barometerSensorPressureUnit);
                airPortPressureUnit = rootView.findViewById(R.id.barometerAirPortPressureUnit);

                airPortPressureLyt = rootView.findViewById(R.id.barometerAirPortPressureLyt);

                airportErrorLyt = rootView.findViewById(R.id.barometerAirportErrorLyt);
                retryBtn = rootView.findViewById(R.id.barometerRetryBtn);
                retryBtn.setOnClickListener(this);
                progressBar = rootView.findViewById(R.id.barometerProgressBar);

                airPortDistance = rootView.findViewById(R.id.barometerAirPortDistance);

                hPa = rootView.findViewById(R.id.barometerHpa);
                kPa = rootView.findViewById(R.id.barometerKpa);
                mmHg = rootView.findViewById(R.id.barometerMmHg);
                bar = rootView.findViewById(R.id.barometerBar);
                mBar = rootView.findViewById(R.id.barometerMBar);
                psi = rootView.findViewById(R.id.barometerPsi);
                inHg = rootView.findViewById(R.id.barometerInHg);

                hPa.setOnClickListener(this);
                kPa.setOnClickListener(this);
                mmHg.setOnClickListener(this);
                bar.setOnClickListener(this);
                mBar.setOnClickListener(this);
                psi.setOnClickListener(this);
                inHg.setOnClickListener(this);

                // On devices without a barometer a dialog is shown unless the setting to suppress
                // it is set, and the sensor text shows 0.0.
                if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER))
                {
                    if(!context.configSettings.getNoSensorPressureNotify())
                    {
                        context.commonUtility.showMessageDialog("Your device is not supporting sensor pressure feature");
                    }

                    // With no sensor events, sensorPressure stays 0, so later unit changes redraw
                    // this as 0.0 too.
                    sensorPressureTxt.setText("0.0");
                }

                // Obtained for every device, because onResume and onPause call it unconditionally.
                sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            }
            catch (Exception e)
            {
                NVApplication.firebaseCrashlytics.recordException(e);
            }
        }

        return rootView;
    }

    /**
     * Builds a listener that stores each fix and sends at most one airport-weather request per
     * armed flag; the retry button calls a fresh instance directly.
     */
    private LocationProvider.LocationProviderListener getLocationProviderListener()
    {
        return new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location)
            {
                try
                {
                    savedLocation = location;

                    // Only the first fix after arming sends a request, so later fixes just refresh
                    // savedLocation.
                    if(getAirportWeatherNeeded)
                    {
                        progressBar.setVisibility(View.VISIBLE);

                        // Cleared before scheduling, so fixes that arrive while the request is
                        // running do not send duplicates.
                        getAirportWeatherNeeded = false;

                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        // Keeps six decimals using floor, which rounds toward negative infinity:
                        // 51.5073519 gives 51.507351, while -0.1277583 gives floor(-127758.3) =
                        // -127759, so -0.127759.
                        latitude = Math.floor(latitude * 1e6) / 1e6;
                        longitude = Math.floor(longitude * 1e6) / 1e6;

                        Object[] objects = new Object[]{latitude,longitude};

                        // The task gets the latitude and longitude as an Object array, in that
                        // order, and its result returns through taskInfoObserver as
                        // GetAirportWeatherDone.
                        context.scheduleTask(Enums.LiveDataMsg.GetAirportWeather,objects);
                    }
                }
                catch (Exception e)
                {
                    NVApplication.firebaseCrashlytics.recordException(e);
                }

            }
        };
    }

    /**
     * Initial unit setup: loads the stored code into the field, highlights that unit's label in
     * white and sets both unit captions; it does not redraw the pressure values.
     */
    private void setPressureUnit()
    {
        try {
            int pressureUnit = context.configSettings.getPressureUnit();

            this.pressureUnit = pressureUnit;

            // Codes 0 to 5 map to hPa, kPa, mmHg, bar, mBar and psi; any other value, 6 included,
            // falls through to inHg.
            if (pressureUnit == 0) {
                hPa.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("hPa");
                airPortPressureUnit.setText("hPa");
            } else if (pressureUnit == 1) {
                kPa.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("kPa");
                airPortPressureUnit.setText("kPa");
            } else if (pressureUnit == 2) {
                mmHg.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("mmHg");
                airPortPressureUnit.setText("mmHg");
            } else if (pressureUnit == 3) {
                bar.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("bar");
                airPortPressureUnit.setText("bar");
            } else if (pressureUnit == 4) {
                mBar.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("mBar");
                airPortPressureUnit.setText("mBar");
            } else if (pressureUnit == 5) {
                psi.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("psi");
                airPortPressureUnit.setText("psi");
            } else {
                inHg.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("inHg");
                airPortPressureUnit.setText("inHg");
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Moves the highlight from the old unit label to the new one, updates the captions, stores the
     * code and redraws both pressures in the new unit.
     */
    private void updatePressureUnit(int newUnit, int oldUnit)
    {
        try{
            // The old label is reset to the normal icon colour first, so only one unit is white
            // afterwards.
            if (oldUnit == 0) {
                hPa.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldUnit == 1) {
                kPa.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldUnit == 2) {
                mmHg.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldUnit == 3) {
                bar.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldUnit == 4) {
                mBar.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else if (oldUnit == 5) {
                psi.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            } else {
                inHg.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }

            if (newUnit == 0) {
                hPa.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("hPa");
                airPortPressureUnit.setText("hPa");
            } else if (newUnit == 1) {
                kPa.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("kPa");
                airPortPressureUnit.setText("kPa");
            } else if (newUnit == 2) {
                mmHg.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("mmHg");
                airPortPressureUnit.setText("mmHg");
            } else if (newUnit == 3) {
                bar.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("bar");
                airPortPressureUnit.setText("bar");
            } else if (newUnit == 4) {
                mBar.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("mBar");
                airPortPressureUnit.setText("mBar");
            } else if (newUnit == 5) {
                psi.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("psi");
                airPortPressureUnit.setText("psi");
            } else {
                inHg.setTextColor(context.getResources().getColor(R.color.white));

                sensorPressureUnit.setText("inHg");
                airPortPressureUnit.setText("inHg");
            }

            // The field must change before the redraw calls below, because both conversion methods
            // read it.
            pressureUnit = newUnit;

            // Persists the code again here so the path from taskInfoObserver also leaves the
            // setting in line with the display.
            context.configSettings.setPressureUnit(newUnit);

            // Redraws from the stored raw reading, so the change shows before the next sensor
            // event.
            setSensorPressure(sensorPressure);

            // Airport pressure is redrawn only once a successful result has been kept.
            if(savedAirPortInfo!=null)
            {
                setAirportPressure(savedAirPortInfo.pressure);
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Handles the two info toggles, the retry button and the seven unit labels; each click that
     * gets through the switch without an exception also broadcasts SHOW_AD.
     */
    @Override
    public void onClick(final View view)
    {
        try
        {
            // Disabling the clicked view until the delayed re-enable in finally ignores repeated
            // taps within 200 ms.
            view.setEnabled(false);

            switch (view.getId())
            {
                case R.id.barometerSensorInfo:
                    if(sensorInfoLyt.getVisibility()==View.VISIBLE)
                    {
                        sensorInfoLyt.setVisibility(View.INVISIBLE);
                        sensorInfoArrow.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        sensorInfoLyt.setVisibility(View.VISIBLE);
                        sensorInfoArrow.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.barometerAirPortInfo:
                    if(airPortInfoLyt.getVisibility()==View.VISIBLE)
                    {
                        airPortInfoLyt.setVisibility(View.INVISIBLE);
                        airPortInfoArrow.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        airPortInfoLyt.setVisibility(View.VISIBLE);
                        airPortInfoArrow.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.barometerRetryBtn:
                    // Without a stored fix a retry cannot build a request; this return skips the
                    // SHOW_AD broadcast, but finally still re-enables the button.
                    if(savedLocation==null)
                    {
                        return;
                    }

                    airportErrorLyt.setVisibility(View.INVISIBLE);

                    // Feeding the saved fix to a new listener sends a request because the failure
                    // path set getAirportWeatherNeeded to true.
                    LocationProvider.LocationProviderListener locationProviderListener = getLocationProviderListener();

                    locationProviderListener.onUpdateLocation(savedLocation);
                    break;
                case R.id.barometerHpa:
                    setPressureUnit(0);
                    break;
                case R.id.barometerKpa:
                    setPressureUnit(1);
                    break;
                case R.id.barometerMmHg:
                    setPressureUnit(2);
                    break;
                case R.id.barometerBar:
                    setPressureUnit(3);
                    break;
                case R.id.barometerMBar:
                    setPressureUnit(4);
                    break;
                case R.id.barometerPsi:
                    setPressureUnit(5);
                    break;
                case R.id.barometerInHg:
                    setPressureUnit(6);
                    break;
            }

            // Sent after each handled click, including clicks whose id matches no case.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        }
        catch (Exception e)
        {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
        finally
        {
            // Runs whether the click succeeded, threw or returned early, so the view never stays
            // disabled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            },200);
        }
    }

    /**
     * A unit tap: saves the choice, tells other listeners through the activity, then repaints this
     * screen.
     */
    private void setPressureUnit(int pressureUnit)
    {
        try
        {
            context.configSettings.setPressureUnit(pressureUnit);

            // The sender tag lets this fragment's own observer ignore the message while other
            // observers react to it.
            context.scheduleTask(Enums.LiveDataMsg.UpdatePressureUnit,"nav_barometer");

            // The field still holds the previous code here, so it serves as the old unit to
            // unhighlight.
            updatePressureUnit(pressureUnit, this.pressureUnit);
        }
        catch (Exception e)
        {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Only pressure events are handled; the reading is stored before display so unit changes can
     * reuse it.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        try
        {
            if(sensorEvent.sensor.getType()==Sensor.TYPE_PRESSURE)
            {
                // Android reports TYPE_PRESSURE values in hPa, which is the unit setSensorPressure
                // expects.
                double pressure = sensorEvent.values[0];

                sensorPressure = pressure;

                setSensorPressure(pressure);
            }
        }
        catch (Exception e)
        {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Converts an hPa reading to the current unit and shows it truncated to one decimal, e.g.
     * 1013.25 in psi is 14.69597 and displays as 14.6.
     */
    private void setSensorPressure(double pressure)
    {
        try
        {
            String pressureStr;
            if(pressureUnit==0)
            {
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==1)
            {
                // hPa to kPa divides by ten: 1013.25 becomes 101.325, shown as 101.3.
                pressure = (pressure * 0.1);
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==2)
            {
                pressure = (pressure * 0.750062);
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==3)
            {
                pressure = (pressure * 0.001);
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==4)
            {
                // Codes 0 and 4 show the raw value, since one hPa equals one mBar.
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==5)
            {
                pressure = (pressure * 0.0145038);
                pressureStr = String.valueOf(pressure);
            }
            else
            {
                pressure = (pressure * 0.02953);
                pressureStr = String.valueOf(pressure);
            }

            // Keeps one digit after the point by cutting, not rounding: 760.0003 becomes 760.0 and
            // 14.69597 becomes 14.6.
            if(pressureStr.contains("."))
            {
                int index = pressureStr.indexOf(".");
                pressureStr = pressureStr.substring(0,index+2);
            }

            sensorPressureTxt.setText(pressureStr);
        }
        catch (Exception e)
        {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    // airport pressure comes in inHg
    private void setAirportPressure(double pressure)
    {
        // Airport pressure is converted from inHg to the current unit, e.g. 29.92 inHg in hPa is
        // 1013.208, shown as 1013.2.
        try
        {
            String pressureStr;
            if(pressureUnit==0)
            {
                // Codes 0 and 4 use the same factor, because hPa and mBar have equal values.
                pressure = (pressure * 33.8639);
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==1)
            {
                pressure = (pressure * 3.38639);
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==2)
            {
                pressure = (pressure * 25.4);
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==3)
            {
                pressure = (pressure * 0.0338639);
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==4)
            {
                pressure = (pressure * 33.8639);
                pressureStr = String.valueOf(pressure);
            }
            else if(pressureUnit==5)
            {
                pressure = (pressure * 0.491154);
                pressureStr = String.valueOf(pressure);
            }
            else
            {
                // For inHg, code 6, the value is shown as received, e.g. 29.92 gives 29.9.
                pressureStr = String.valueOf(pressure);
            }

            // The same one-decimal cut as for the sensor text, so both readings are shown with the
            // same precision.
            if(pressureStr.contains("."))
            {
                int index = pressureStr.indexOf(".");
                pressureStr = pressureStr.substring(0,index+2);
            }

            airPortPressureTxt.setText(pressureStr);
        }
        catch (Exception e)
        {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Formats the airport distance, received in meters, as km or miles depending on the metric
     * setting, keeping one decimal.
     */
    private void setAirPortDistance(float distance)
    {
        try
        {
            String distanceStr;

            String unit;
            // Any setting other than the metric string is treated as imperial.
            if(context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric)))
            {
                unit = "km";

                // 12345 m becomes 12.345 and is shown as 12.3 km.
                distance = distance / 1000;

                distanceStr = String.valueOf(distance);
            }
            else
            {
                unit = "mil";

                // 12345 m times 0.000621371 is 7.670825, shown as 7.6 mil.
                double miles = 0.000621371 * distance;

                distanceStr = String.valueOf(miles);
            }

            // Both km and mil keep one digit after the point by truncation.
            if(distanceStr.contains("."))
            {
                int index = distanceStr.indexOf(".");

                if(unit.equals("meter"))
                {
                    distanceStr = distanceStr.substring(0,index);
                }
                else
                {
                    distanceStr = distanceStr.substring(0,index+2);
                }
            }

            // Output reads like Distance 12.3 km.
            airPortDistance.setText("Distance " + distanceStr + " " + unit);
        }
        catch (Exception e)
        {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
