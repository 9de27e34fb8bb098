/*
 * Shows the current weather for the device's location, together with a clock that ticks every
 * second. On resume it subscribes to the activity's task LiveData, starts a location provider and
 * starts the clock. The first location fix opens a waiting dialog, marks a request as made and
 * schedules a GetWeather task through the activity. The observer receives the result and shows
 * either the weather layout or the error layout, stopping location updates on success. The last
 * good result is kept so that unit-change messages can redraw it without fetching again. The retry
 * button repeats the request with the last stored coordinates.
 */
package com.elnoro.barometer.weather;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoro.barometer.LocationProvider;
import com.elnoro.barometer.NVApplication;
import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;
import com.elnoro.barometer.model.Enums;
import com.elnoro.barometer.model.TaskInfo;
import com.elnoro.barometer.model.WeatherInfo;

public class WeatherFrg extends Fragment implements View.OnClickListener {
    private View rootView;
    private PrepareActivity context;

    private double latitude;
    private double longitude;
    /**
     * True once a weather request has been scheduled; it blocks further requests from location
     * fixes and from retry. Only a failed result sets it back to false; a successful one leaves it
     * true.
     */
    private boolean isWeatherDefined = false;
    private LinearLayout mainLyt, errorLyt;
    /**
     * The last successful result; UpdateUnits and UpdatePressureUnit redraw from it and do nothing
     * while it is null.
     */
    private WeatherInfo savedWeatherInfo;
    private Button retryBtn;

    private TextView currentTimeTxt, updateTimeTxt, currentTempTxt, highTempTxt, lowTempTxt, precipitationTxt, windTxt
            , chillTxt, dirTxt, humidityTxt, pressureTxt, visibilityTxt, sunRiseTxt, sunSetTxt, pressureRisingTxt;
    private LocationProvider locationProvider;
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The host must be a PrepareActivity; if the cast fails the exception is recorded and
            // context stays null, so later uses of context throw inside their own catch blocks.
            this.context = (PrepareActivity) context;
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Stops location updates and the clock while the fragment is in the background;
            // onResume starts both again.
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Subscribes only once per fragment instance, and the activity is the lifecycle owner,
            // so the observer stays registered for as long as the activity lives rather than the
            // fragment view.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }

            // The provider and its listener are created once and reused; start() runs on every
            // resume.
            if (locationProvider == null) {
                locationProvider = new LocationProvider(context);
                locationProvider.setListener(getLocationProviderListener());
            }
            locationProvider.start();

            // Posting runs the first tick right away; the runnable then reschedules itself.
            currentTimeHandler.post(currentTimeRunnable);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case GetWhetherDone:
                        // Any payload that is not a WeatherInfo, null included, counts as a
                        // failure.
                        if (taskInfo.data instanceof WeatherInfo) {
                            mainLyt.setVisibility(View.VISIBLE);
                            errorLyt.setVisibility(View.GONE);
                            // Location updates stop only on success. After a failure they keep
                            // running, and because isWeatherDefined is reset, the next fix
                            // schedules a new request on its own.
                            locationProvider.stop();
                            savedWeatherInfo = (WeatherInfo) taskInfo.data;
                            setWeatherInfo(savedWeatherInfo);
                        } else {
                            mainLyt.setVisibility(View.GONE);
                            errorLyt.setVisibility(View.VISIBLE);
                            isWeatherDefined = false;
                        }

                        // The waiting dialog opened with the request is closed on both success and
                        // failure.
                        context.commonUtility.closeWeatherDialog();
                        break;
                    case UpdateUnits:
                        if (savedWeatherInfo == null)
                            return;

                        setWeatherInfo(savedWeatherInfo);
                        break;
                    case UpdatePressureUnit:
                        if (savedWeatherInfo == null)
                            return;

                        setPressure(savedWeatherInfo.pressure);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                NVApplication.firebaseCrashlytics.recordException(ex);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached, so later onCreateView calls return the same view with its
        // already bound widgets.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_weather, container, false);
                mainLyt = rootView.findViewById(R.id.weatherMainLyt);
                errorLyt = rootView.findViewById(R.id.weatherErrorLyt);

                retryBtn = rootView.findViewById(R.id.weatherRetryBtn);
                retryBtn.setOnClickListener(this);

                currentTimeTxt = rootView.findViewById(R.id.weatherCurrentTimeTxt);
                updateTimeTxt = rootView.findViewById(R.id.weatherUpdateTimeTxt);
                currentTempTxt = rootView.findViewById(R.id.weatherCurrentTemp);
                highTempTxt = rootView.findViewById(R.id.weatherHighTemp);
                lowTempTxt = rootView.findViewById(R.id.weatherLowTemp);
                precipitationTxt = rootView.findViewById(R.id.weatherPrecipitationTxt);
                windTxt = rootView.findViewById(R.id.weatherWindTxt);
                chillTxt = rootView.findViewById(R.id.weatherChillTxt);
                dirTxt = rootView.findViewById(R.id.weatherDirTxt);
                humidityTxt = rootView.findViewById(R.id.weatherHumidityTxt);
                pressureTxt = rootView.findViewById(R.id.weatherPressureTxt);
                visibilityTxt = rootView.findViewById(R.id.weatherVisibilityTxt);
                sunRiseTxt = rootView.findViewById(R.id.weatherSunriseTxt);
                sunSetTxt = rootView.findViewById(R.id.weatherSunsetTxt);
                pressureRisingTxt = rootView.findViewById(R.id.weatherPressureRisingTxt);
            } catch (Exception ex) {
                NVApplication.firebaseCrashlytics.recordException(ex);
            }
        }

        return rootView;
    }

    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        return new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Math.floor cuts to six decimal places, rounding toward negative infinity:
                    // 12.3456789 becomes 12.345678, and -12.3456789 becomes -12.345679.
                    latitude = Math.floor(latitude * 1000000) / 1000000;
                    longitude = Math.floor(longitude * 1000000) / 1000000;

                    // Only the first fix after a reset schedules a request; later fixes just
                    // overwrite latitude and longitude.
                    if (!isWeatherDefined) {
                        context.commonUtility.showMessageDialogForWeather();
                        isWeatherDefined = true;

                        Object[] params = new Object[2];
                        params[0] = latitude;
                        params[1] = longitude;
                        context.scheduleTask(Enums.LiveDataMsg.GetWeather, params);
                    }

                } catch (Exception ex) {
                    NVApplication.firebaseCrashlytics.recordException(ex);
                }
            }
        };
    }

    private void setWeatherInfo(WeatherInfo weatherInfo) {
        try {
            // The conversions treat the stored values as Fahrenheit, mph and metres. For example,
            // 50°F gives 5*18/9 = 10°C, 10 mph gives (int)16.0 = 16 kmh, and 16093 m of visibility
            // shows as about 10.0 mil on the imperial branch.
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                SpannableString string = new SpannableString(String.valueOf(5 * (weatherInfo.currTemp - 32) / 9) + "°C");
                // Shrinks only the final character, the C or F, to 60% of the text size.
                string.setSpan(new RelativeSizeSpan(0.6f), string.length() - 1, string.length(), 0);
                currentTempTxt.setText(string);
                highTempTxt.setText("H " + 5 * (weatherInfo.highTemp - 32) / 9 + "°");
                lowTempTxt.setText("L " + 5 * (weatherInfo.lowTemp - 32) / 9 + "°");
                windTxt.setText((int) (weatherInfo.windSpeed * 1.6) + " kmh");
                visibilityTxt.setText(weatherInfo.visibility / 1000 + " km");
            } else {
                SpannableString string = new SpannableString(weatherInfo.currTemp + "°F");
                string.setSpan(new RelativeSizeSpan(0.6f), string.length() - 1, string.length(), 0);
                currentTempTxt.setText(string);
                highTempTxt.setText("H " + weatherInfo.highTemp + "°");
                lowTempTxt.setText("L " + weatherInfo.lowTemp + "°");
                windTxt.setText(weatherInfo.windSpeed + " mph");
                visibilityTxt.setText((weatherInfo.visibility * 0.000621371) + " mil");
            }

            precipitationTxt.setText(weatherInfo.precipitation);

            String direction = context.methods.getDirection(weatherInfo.windDir);
            dirTxt.setText(direction + " " + weatherInfo.windDir + "°");

            humidityTxt.setText(weatherInfo.humidity + "%");

            // Sunrise and sunset are multiplied by 1000, turning seconds into milliseconds. The
            // cast to long happens before the multiply, so epoch seconds do not overflow int.
            String[] riseSetData = context.methods.getSunriseSunSetTime((long) weatherInfo.sunRise * 1000, (long) weatherInfo.sunSet * 1000);
            sunRiseTxt.setText(riseSetData[0]);
            sunSetTxt.setText(riseSetData[1]);

            String weatherLastUpdateData = context.methods.getWeatherUpdateDate(weatherInfo.pubDate);
            updateTimeTxt.setText("Updated: " + weatherLastUpdateData + " Local Time");

            setPressure(weatherInfo.pressure);


        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    /**
     * Treats the incoming pressure as hPa, which is why options 0 and 4 show it unchanged. Indices
     * 0 to 5 pick a unit and any other value falls through to inHg. For example, 1013 with the
     * default index 2 gives 759.75, which is shown as "759.7 mmHg".
     */
    private void setPressure(int pressure) {
        try {
            String p = "";
            String pUnit = "";
            int unitSetting = context.configSettings.getPressureUnit();
            if (unitSetting == 0) {
                p = String.valueOf(pressure);
                pUnit = "hPa";
            } else if (unitSetting == 1) {
                p = String.valueOf(pressure * 0.1);
                pUnit = "kPa";
            } else if (unitSetting == 2) {
                p = String.valueOf(pressure * 0.75);
                pUnit = "mmHg";
            } else if (unitSetting == 3) {
                p = String.valueOf(pressure * 0.001);
                pUnit = "bar";
            } else if (unitSetting == 4) {
                p = String.valueOf(pressure);
                pUnit = "mBar";
            } else if (unitSetting == 5) {
                p = String.valueOf(pressure * 0.0145037738);
                pUnit = "psi";
            } else {
                p = String.valueOf(pressure * 0.02953);
                pUnit = "inHg";
            }

            // Cuts the text to one digit after the point without rounding: "759.75" becomes
            // "759.7". Integer results such as "1013" have no point and are left as they are.
            if (p.contains("."))
                p = p.substring(0, p.indexOf(".") + 2);

            pressureTxt.setText(p + " " + pUnit);
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Disabling the view ignores repeated taps; the finally block turns it back on 200 ms
            // later, even if something above threw.
            view.setEnabled(false);
            if (view.getId() == R.id.weatherRetryBtn) {
                retryToGetWeather();
            }

            // The ad broadcast is sent on every click, whatever its outcome.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    private void retryToGetWeather() {
        try {
            // Uses the coordinates from the last fix; before any fix has arrived they are still
            // the field defaults of 0.0. Does nothing while an earlier request is still marked as
            // made.
            if (!isWeatherDefined) {
                context.commonUtility.showMessageDialogForWeather();
                isWeatherDefined = true;

                Object[] params = new Object[2];
                params[0] = latitude;
                params[1] = longitude;
                context.scheduleTask(Enums.LiveDataMsg.GetWeather, params);
            }
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    // Handler to show current date and time
    private Handler currentTimeHandler = new Handler();
    /**
     * Updates the clock text and reposts itself every 1000 ms until onPause or onStop removes it.
     * If an exception is thrown before postDelayed, the loop stops until the next resume.
     */
    private Runnable currentTimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String weekDay = context.methods.getWeekDay();
                String dayInfo = context.methods.getDayInfo()[0];
                String hourInfo = context.methods.getHourInfo();
                currentTimeTxt.setText(weekDay + ", " + dayInfo + " " + hourInfo);
                currentTimeHandler.postDelayed(this, 1000);
            } catch (Exception ex) {
                NVApplication.firebaseCrashlytics.recordException(ex);
            }
        }
    };
}
