/*
 * Displays ozone, UV and air-quality readings, with ratings and donut gauges, for the location
 * chosen in a spinner backed by DataManager's shared location list. It also sets the background
 * from the forecast condition code and from whether the current time falls between sunrise and
 * sunset. The chosen index is saved in SettingManager, and each redraw goes through
 * showPollutionInfo, which reads DataManager's current location data. Four broadcast receivers,
 * registered in onResume and removed in onPause, redraw the screen or refresh the spinner when
 * updates arrive, and two of them close the shared progress dialog. New entries come from
 * AddLocationActivity's result or from the device's current location.
 */
package com.cyrinix.weather.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.LocationSpinnerAdapter;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.openweather.O3Data;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.service.UpdateService;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;

public class PollutionActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to handle the return from AddLocationActivity.
     */
    private static final int REQUEST_ADD_LOCATION = 1;

    LinearLayout contentLayout;
    Spinner spinnerLocation;
    LocationSpinnerAdapter locationAdapter;
    TextView tvUV;
    DonutProgress donutUV;
    TextView tvUVRating;
    TextView tvOzone;
    DonutProgress donutOzone;
    TextView tvOzoneRating;
    TextView tvAir;
    DonutProgress donutAir;
    TextView tvAirRating;
    private ProgressDialog pDialog;
    ImageButton addButton;
    ImageButton addMapButton;

    /**
     * Redraws on UpdateService's update broadcast; the redraw goes through runOnUiThread because
     * it touches views.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PollutionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("PollutionActivity.receiver.run"));
                    showPollutionInfo();
                }
            });
        }
    };

    /**
     * Same redraw, triggered by UpdateService's update-time broadcast.
     */
    private BroadcastReceiver receiverUpdateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PollutionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("PollutionActivity.receiverUpdateTime.run"));
                    showPollutionInfo();
                }
            });
        }
    };

    /**
     * After DataManager reports the device location, closes the progress dialog and refreshes the
     * spinner so a changed list is shown.
     */
    private BroadcastReceiver receiverUpdateMyLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PollutionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("PollutionActivity.receiverUpdateMyLocation.run"));

                    pDialog.dismiss();
                    locationAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * On DataManager's weather-data broadcast the spinner is refreshed. A true result extra
     * redraws the readings, while false or a missing extra selects the last spinner entry instead.
     * The dialog is dismissed either way.
     */
    private BroadcastReceiver receiverUpdateWeatherData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PollutionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("PollutionActivity.receiverUpdateWeatherData.run"));
                    Boolean result = intent.getBooleanExtra("result", false);
                    locationAdapter.notifyDataSetChanged();
                    if (result) {
                        showPollutionInfo();
                    } else {
                        spinnerLocation.setSelection(locationAdapter.getCount() - 1);
                    }

                    pDialog.dismiss();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pollution);

        SMLog.e("DEBUG", String.format("PollutionActivity"));

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        spinnerLocation = (Spinner) this.findViewById(R.id.spinner);
        // The adapter wraps the shared list itself, so code that changes that list must call
        // notifyDataSetChanged for the spinner to show it.
        locationAdapter = new LocationSpinnerAdapter(this, R.layout.spinner_item, DataManager.getInstance().getAryLocation());
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(locationAdapter);

        // The saved index is restored before the listener is attached. Selecting a row later saves
        // its position first and then redraws.
        spinnerLocation.setSelection(SettingManager.getInstance().getLastIndex());
        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
                SettingManager.getInstance().setLastIndex(pos);
                showPollutionInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvUV = (TextView) findViewById(R.id.tv_uv);
        donutUV = (DonutProgress) findViewById(R.id.donut_dust);
        tvUVRating = (TextView) findViewById(R.id.tv_uv_rating);

        tvOzone = (TextView) findViewById(R.id.tvozone);
        donutOzone = (DonutProgress) findViewById(R.id.donut_ozone);
        tvOzoneRating = (TextView) findViewById(R.id.tv_ozone_rating);

        tvAir = (TextView) findViewById(R.id.tvair);
        donutAir = (DonutProgress) findViewById(R.id.donut_air);
        tvAirRating = (TextView) findViewById(R.id.tv_total_rating);

        // One non-cancelable dialog is shown in onActivityResult and dismissed only by the
        // weather-data and my-location receivers.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.pleasewait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);


        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PollutionActivity.this, AddLocationActivity.class);
                startActivityForResult(intent, REQUEST_ADD_LOCATION);
            }
        });

        addMapButton = (ImageButton) findViewById(R.id.setposition);
        addMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCurrentLocation();
            }
        });
    }

    /**
     * Adds the device's current location unless an entry with exactly equal latitude and longitude
     * exists, then selects it. Example: with three entries and no match, it is appended at index 3
     * and the spinner moves to 3; a match at index 1 just selects 1. Without a known current
     * location, a toast is shown and nothing changes.
     */
    private void addCurrentLocation() {
        ArrayList<AllData> aryLocations = DataManager.getInstance().getAryLocation();
        AllData currentLocation = DataManager.getInstance().getCurrentLocation();
        if (currentLocation == null) {
            Toast.makeText(PollutionActivity.this, getString(R.string.cannot_get_current_location), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(PollutionActivity.this, getString(R.string.adding_current_location), Toast.LENGTH_SHORT).show();

        int existIndex = -1;
        for (int i = 0; i < aryLocations.size(); i++) {
            if (aryLocations.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat() ==
                    currentLocation.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat()
                    && aryLocations.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng() ==
                    currentLocation.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng()) {
                existIndex = i;
                break;
            }
        }
        if (existIndex == -1) {
            aryLocations.add(currentLocation);
            locationAdapter.notifyDataSetChanged();

            spinnerLocation.setSelection(aryLocations.size() - 1);
        } else {
            spinnerLocation.setSelection(existIndex);
        }
        Toast.makeText(PollutionActivity.this, getString(R.string.added_current_location), Toast.LENGTH_SHORT).show();
    }

    private void showPollutionInfo() {
        // todayWeatherData is dereferenced without a check, while forecaData may be null and is
        // tested before each use below.
        WeatherData todayWeatherData = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getCurrent();
        ForecaData forecaData = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getForecaData();
        // Values are in seconds, as the 86400 divisor shows. since_sunset is negative before sunset.
        long since_sunrise = Convertor.getCurrentTimestamp() - todayWeatherData.getSys().getSunrise();
        long since_sunset = Convertor.getCurrentTimestamp() - todayWeatherData.getSys().getSunset();

        // Both offsets are shifted by whole days so they fall within a day of the stored times.
        // Example: sunrise 1000, sunset 50000, now 91000. since_sunrise 90000 becomes 3600 and
        // since_sunset 41000 becomes -45400, which counts as day.
        if (Math.abs((int) (since_sunrise / (60 * 60 * 24))) > 0) {
            since_sunset = since_sunset - ((int) (since_sunrise / (60 * 60 * 24))) * (60 * 60 * 24);
            since_sunrise = since_sunrise - ((int) (since_sunrise / (60 * 60 * 24))) * (60 * 60 * 24);
        }
        // Java integer division truncates toward zero, so a negative offset is raised rather than
        // lowered. Example: since_sunset -90000 gives -1 day, so both values gain 86400 and
        // since_sunset becomes -3600.
        if (Math.abs((int) (since_sunset / (60 * 60 * 24))) > 0) {
            since_sunrise = since_sunrise - ((int) (since_sunset / (60 * 60 * 24))) * (60 * 60 * 24);
            since_sunset = since_sunset - ((int) (since_sunset / (60 * 60 * 24))) * (60 * 60 * 24);
        }

        String bg = "";
        // Without forecast data there is no condition code, and the background stays as it is.
        if (forecaData != null && since_sunrise >= 0 && since_sunset <= 0) {
            // The condition code loses its first character and gets d for day or n for night. The
            // drawable name is b plus Convertor.getBackground of that key, and a lookup that
            // throws leaves the background unchanged.
            bg = "d" + forecaData.getCc().getS().substring(1);

            try {
                Drawable d = getResources().getDrawable(ImageManager.getResId("b" + Convertor.getBackground(bg), Drawable.class));
                contentLayout.setBackground(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (forecaData != null) {
            bg = "n" + forecaData.getCc().getS().substring(1);

            try {
                Drawable d = getResources().getDrawable(ImageManager.getResId("b" + Convertor.getBackground(bg), Drawable.class));
                contentLayout.setBackground(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int total_rating = 0;
        int aqi = 0;

        // Defaults shown when a source is missing: zero values and getRating(50), which falls in
        // the middle band and reads as normal.
        tvOzone.setText("0");
        donutOzone.setProgress(0);
        tvOzoneRating.setText(getRating(50));

        tvUV.setText("0");
        donutUV.setProgress(0);
        tvUVRating.setText(getRating(50));

        O3Data o3Data = DataManager.getInstance().getCurrentLocationData().getO3Data();
        if (o3Data != null) {
            // The ozone gauge shows 350 minus the reading, and its score is the reading divided by
            // 5. Example: 250 gives a gauge of 100 and a score of 50, rated normal.
            tvOzone.setText(String.format("%.1f", o3Data.getData()));
            donutOzone.setProgress(350 - (int) (o3Data.getData()));
            total_rating += (int) (o3Data.getData()) / 5;
            tvOzoneRating.setText(getRating((int) (o3Data.getData()) / 5));
        }

        // The UV score maps 0 to 11 onto 100 to 0 as (11 - uv) * 100 / 11, truncated. Example: uv
        // 3 gives 72, rated good. With forecast data the sum is halved: ozone 50 plus UV 72 gives
        // 61, and without ozone it is the UV score halved. Without forecast data, the ozone score
        // stands undivided.
        if (forecaData != null) {
            tvUV.setText(String.valueOf(forecaData.getCc().getUv()));
            donutUV.setProgress(forecaData.getCc().getUv());
            tvUVRating.setText(getRating((int) ((11 - forecaData.getCc().getUv()) * 100 / 11.0f)));

            total_rating += (int) ((11 - forecaData.getCc().getUv()) * 100 / 11.0f);

            total_rating = (total_rating) / 2;
        }

        try {
            aqi = DataManager.getInstance().getCurrentLocationData().getAqiCnData().getData().getAqi();
            // When AQI is available it replaces the averaged score: aqi / 5, capped at 100.
            // Example: aqi 150 gives 30, rated "sensitive", with the donut at 70. If reading AQI
            // throws, the text shows 0 and the ozone/UV score, if any, is kept, turned to the
            // same lower-is-better scale as 100 minus it.
            total_rating = aqi / 5;
            if (total_rating > 100)
                total_rating = 100;
        } catch (Exception e) {
            e.printStackTrace();
            SMLog.e("DEBUG", e);
            // Example: an averaged score of 61 becomes 39, rated bad, with the air gauge at 61.
            // With neither source the score stays 0, rated good.
            if (o3Data != null || forecaData != null)
                total_rating = 100 - total_rating;
        }
        // aqi stays 0 when reading it threw, so the text shows 0; the gauge shows 100 minus the
        // final score.
        tvAir.setText(String.valueOf(aqi));
        donutAir.setProgress(100 - total_rating);
        tvAirRating.setText(getAQIAVRating(total_rating));
    }

    /**
     * Higher is better here: below 33 is bad, below 66 is normal, otherwise good. Example: 72
     * returns good.
     */
    public String getRating(int value) {
        String rating = "";
        if (value < 33) {
            rating += getString(R.string.bad);
        } else if (value < 66) {
            rating += getString(R.string.normal);
        } else {
            rating += getString(R.string.good);
        }

        return rating;
    }

    public void backPressed(View view) {
        finish();
    }

    /**
     * Lower is better here, in bands 0-10 good, 11-20 normal, 21-30 sensitive, 31-40 bad, 41-60
     * very bad and 61-100 danger. Values above 100 return normal, and negatives return good.
     * Example: 39 is bad.
     */
    public String getAQIAVRating(int value) {
        if (value < 11) {
            return getString(R.string.good);
        } else if (value < 21) {
            return getString(R.string.normal);
        } else if (value < 31) {
            return getString(R.string.sensitive);
        } else if (value < 41) {
            return getString(R.string.bad);
        } else if (value < 61) {
            return getString(R.string.very_bad);
        } else if (value < 101) {
            return getString(R.string.danger);
        } else {
            return getString(R.string.normal);
        }
    }

    /**
     * Each receiver is registered here and removed in onPause, so updates redraw the screen only
     * while it is in the foreground. The two methods must stay paired, because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpdateService.UPDATE_ACTION);
        registerReceiver(receiver, filter);

        IntentFilter filterUpdateTime = new IntentFilter();
        filterUpdateTime.addAction(UpdateService.UPDATETIME_ACTION);
        registerReceiver(receiverUpdateTime, filterUpdateTime);

        IntentFilter filterUpdateMyLocation = new IntentFilter();
        filterUpdateMyLocation.addAction(DataManager.UPDATEMYLOCATION_ACTION);
        registerReceiver(receiverUpdateMyLocation, filterUpdateMyLocation);

        IntentFilter filterUpdateWeatherData = new IntentFilter();
        filterUpdateWeatherData.addAction(DataManager.UPDATEWEATHERDATA_ACTION);
        registerReceiver(receiverUpdateWeatherData, filterUpdateWeatherData);

        super.onResume();
    }

    @Override
    public void onPause() {
        this.unregisterReceiver(this.receiver);
        this.unregisterReceiver(this.receiverUpdateTime);
        this.unregisterReceiver(this.receiverUpdateMyLocation);
        this.unregisterReceiver(this.receiverUpdateWeatherData);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                int nDataIndex = -1;
                if (data != null)
                    nDataIndex = data.getIntExtra("select_index", -1);

                if (nDataIndex == -1) {
                    pDialog.show();
                    DataManager.getInstance().updateWeatherData(null);
                } else
                    spinnerLocation.setSelection(nDataIndex);
            } else {
                // On any other result the spinner is refreshed from the shared list. An empty list
                // closes this screen, and a saved index past the end selects the last row.
                // Example: saved index 4 with three entries selects row 2.
                locationAdapter.notifyDataSetChanged();
                if (DataManager.getInstance().getAryLocation().size() == 0)
                    finish();
                else if (DataManager.getInstance().getAryLocation().size() < SettingManager.getInstance().getLastIndex() + 1) {
                    spinnerLocation.setSelection(locationAdapter.getCount()-1);
                }
            }
        }
    }
}
