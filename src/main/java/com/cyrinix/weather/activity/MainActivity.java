/*
 * Draws the weather of the entry at SettingManager's last index and keeps that index in step with
 * the spinner, which reads DataManager's list directly. Weather arrives through TaskGetWeather
 * callbacks for a refresh and through broadcasts for service and DataManager updates, and these
 * paths redraw with setMainInfo. The broadcasts are heard only between onResume and onPause. A
 * showing progress dialog marks a pending add, so the weather update that follows selects the new
 * last entry. A located position is appended or selected on demand, and it becomes the first entry
 * while none is saved.
 */
package com.cyrinix.weather.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.LocationSpinnerAdapter;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.gmaps.GeometryLocationData;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.service.UpdateService;
import com.cyrinix.weather.task.TaskGetWeather;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;

/**
 * Shows the current conditions of the location chosen in the spinner and leads to the other
 * screens. Until a location is saved, the first located position becomes the first one.
 */
public class MainActivity extends BaseActivity implements TaskGetWeather.ITaskWeatherListener {
    /**
     * Request code for AddLocationActivity; a forwarded MapActivity result also arrives with it.
     */
    private static final int REQUEST_ADD_LOCATION = 1;

    Spinner spinnerLocation;
    LocationSpinnerAdapter locationAdapter;
    private ProgressDialog pDialog;
    View contentLayout, waitingView, dataLayout;
    // The banner JSON of the last UPDATEADS broadcast, shown when the app is left.
    String finalAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SMLog.e("DEBUG", String.format("MainActivity"));

        contentLayout = findViewById(R.id.contentLayout);
        waitingView = findViewById(R.id.waiting);
        dataLayout = findViewById(R.id.data);

        spinnerLocation = (Spinner) findViewById(R.id.spinner);
        locationAdapter = new LocationSpinnerAdapter(this, R.layout.spinner_item, DataManager.getInstance().getAryLocation());
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(locationAdapter);
        // Restores the entry that was shown last.
        spinnerLocation.setSelection(SettingManager.getInstance().getLastIndex());
        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the redraw because setMainInfo reads it from
                // SettingManager, not from the spinner.
                SettingManager.getInstance().setLastIndex(position);
                setMainInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One dialog serves both refresh and add, and receiver reads a showing dialog as a pending
        // add.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.pleasewait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, AddLocationActivity.class), REQUEST_ADD_LOCATION);
            }
        });
        findViewById(R.id.setposition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCurrentLocation();
            }
        });
        setMainInfo();
    }

    public void openScreen(View view) {
        Class<?> screen;
        // Any view other than the listed ones falls to the default branch and refreshes.
        switch (view.getId()) {
            case R.id.btn_daily: screen = DailyActivity.class; break;
            case R.id.btn_hourly: screen = HourlyActivity.class; break;
            case R.id.btn_pollution: screen = PollutionActivity.class; break;
            case R.id.btn_sun: screen = SunActivity.class; break;
            case R.id.btn_sunmoon: screen = SunMoonActivity.class; break;
            case R.id.btn_satelite: screen = SateliteActivity.class; break;
            case R.id.btn_setting: screen = SettingActivity.class; break;
            default:
                // The refresh button fetches the chosen location again.
                TaskGetWeather task = new TaskGetWeather(this);
                // The task receives the entry index and reports back through the two callbacks
                // below.
                task.execute(SettingManager.getInstance().getLastIndex());
                return;
        }
        // The forecast screens read the chosen location, so they wait for one.
        if (screen != SettingActivity.class && DataManager.getInstance().getAryLocation().isEmpty()) return;
        startActivity(new Intent(this, screen));
    }

    @Override
    public void onTaskWeatherPreExecute() {
        // Blocks input while the task runs.
        pDialog.show();
    }

    @Override
    public void onTaskWeatherPostExecute() {
        pDialog.dismiss();
        setMainInfo();
    }

    /**
     * Adds the device location, or selects the saved entry with exactly its coordinates.
     */
    private void addCurrentLocation() {
        // Null while no position has been located; in that case only a toast is shown.
        AllData curData = DataManager.getInstance().getCurrentLocation();
        if (curData == null) {
            Toast.makeText(this, getString(R.string.cannot_get_current_location), Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
        GeometryLocationData here = curData.getLocationWeatherData().getLocationData().getGeometry().getLocation();
        int index = aryLocation.size();
        // The loop runs backwards and keeps overwriting index, so it ends on the lowest match.
        // With equal coordinates at 1 and 3, it sets 3 and then 1. Coordinates must be exactly
        // equal as floats.
        for (int i = aryLocation.size() - 1; i >= 0; i--) {
            GeometryLocationData saved = aryLocation.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation();
            if (saved.getLat() == here.getLat() && saved.getLng() == here.getLng()) index = i;
        }
        // No match leaves index equal to the size, which is where the appended entry lands. With
        // two entries, the new one is added and selected at 2.
        if (index == aryLocation.size()) {
            aryLocation.add(curData);
            DataManager.getInstance().save();
            locationAdapter.notifyDataSetChanged();
        }
        spinnerLocation.setSelection(index);
        setMainInfo();
        Toast.makeText(this, getString(R.string.added_current_location), Toast.LENGTH_SHORT).show();
    }

    /**
     * While no location is saved, the located position becomes the first one.
     */
    private void addFirstLocation() {
        AllData curData = DataManager.getInstance().getCurrentLocation();
        // Does nothing once any entry exists or while no position is known, so repeated calls add
        // at most one entry.
        if (curData == null || !DataManager.getInstance().getAryLocation().isEmpty()) return;
        DataManager.getInstance().getAryLocation().add(curData);
        DataManager.getInstance().save();
        // Set before setMainInfo so the redraw reads entry 0.
        SettingManager.getInstance().setLastIndex(0);
        locationAdapter.notifyDataSetChanged();
        spinnerLocation.setSelection(0);
        setMainInfo();
    }

    /**
     * Draws the chosen location's current conditions as the widget does, or the waiting text
     * while no location with weather is saved.
     */
    private void setMainInfo() {
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
        int index = SettingManager.getInstance().getLastIndex();
        // An index past the end gives nulls and the waiting view. With no entries, index 0 is
        // already past the end.
        ForecaData forecaData = index < aryLocation.size() ? aryLocation.get(index).getLocationWeatherData().getForecaData() : null;
        WeatherData weatherData = index < aryLocation.size() ? aryLocation.get(index).getLocationWeatherData().getCurrent() : null;
        boolean ready = forecaData != null && weatherData != null;
        waitingView.setVisibility(ready ? View.GONE : View.VISIBLE);
        dataLayout.setVisibility(ready ? View.VISIBLE : View.GONE);
        if (!ready) return;

        String tzdiff = forecaData.getLocation().getTzdiff();
        String unit = SettingManager.getInstance().getTempUnit().getString();
        String code = forecaData.getCc().getS();

        // Day from sunrise to sunset, both moved to the same day as now.
        long sinceSunrise = Math.floorMod(Convertor.getCurrentTimestamp() - weatherData.getSys().getSunrise(), 24 * 60 * 60);
        // The first character of the symbol code is replaced by d or n to pick the background.
        String imgName = (sinceSunrise <= weatherData.getSys().getSunset() - weatherData.getSys().getSunrise() ? "d" : "n") + code.substring(1);
        try {
            // Any failure here is logged and leaves the background as it was.
            Drawable img = getResources().getDrawable(ImageManager.getResId("b" + Convertor.getBackground(imgName), Drawable.class));
            contentLayout.setBackground(img);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.locationname)).setText(aryLocation.get(index).getLocationWeatherData().getLocationData().getTotalPolitical());
        ((TextView) findViewById(R.id.date)).setText(Convertor.getCurrentDateWithTimezone(tzdiff, this, SettingManager.getInstance().getDateFormat().getValue()));
        ((TextView) findViewById(R.id.time)).setText(Convertor.getCurrentTimeWithTimezone(tzdiff));
        ((ImageView) findViewById(R.id.weather)).setImageResource(ImageManager.getResId("i" + code, Drawable.class));
        ((TextView) findViewById(R.id.weatherapprox)).setText(Convertor.getStringResourceByName(this, "d" + code.substring(1)));
        ((TextView) findViewById(R.id.temperature)).setText(Convertor.convertTemp(forecaData.getCc().getT()));
        ((TextView) findViewById(R.id.temperatureunit)).setText(unit);
        ((TextView) findViewById(R.id.minmax)).setText(Convertor.convertTemp(forecaData.getDaily()[0].getTn()) + unit + "/" + Convertor.convertTemp(forecaData.getDaily()[0].getTx()) + unit);
        ((TextView) findViewById(R.id.fill_like)).setText(getString(R.string.fill_temp) + " " + Convertor.convertTemp(forecaData.getCc().getTf()) + unit);
        ((TextView) findViewById(R.id.wind)).setText(Convertor.degToWindDirection(forecaData.getCc().getWd(), this) + " " + Convertor.convertWindSpeed(forecaData.getCc().getWs()) + SettingManager.getInstance().getWindSpeedUnit().getString());
        ((TextView) findViewById(R.id.compare)).setText(getString(R.string.duration_of_day) + " : " + Convertor.getTimeFromDuration(forecaData.getDaily()[0].getDl(), this));
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter(UpdateService.UPDATE_ACTION);
        filter.addAction(UpdateService.UPDATETIME_ACTION);
        filter.addAction(DataManager.UPDATEWEATHERDATA_ACTION);
        // Each receiver registered here is unregistered in onPause. The two lists must stay
        // matched, because unregistering a receiver that is not registered throws.
        registerReceiver(receiver, filter);
        registerReceiver(receiverUpdateMyLocation, new IntentFilter(DataManager.UPDATEMYLOCATION_ACTION));
        registerReceiver(receiverUpdateAds, new IntentFilter(UpdateService.UPDATEADS_ACTION));

        super.onResume();
        // The position may have been located while another screen was shown.
        addFirstLocation();
    }

    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        unregisterReceiver(receiverUpdateMyLocation);
        unregisterReceiver(receiverUpdateAds);

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The final ad screen opens only after an UPDATEADS broadcast has brought data; the app
        // finishes either way.
        if (finalAds != null) {
            Intent intent = new Intent(this, FinalAdsActivity.class);
            intent.putExtra("StringFinalAds", finalAds);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled as the forecast screens do: a new entry refreshes weather, an index selects it.
        if (requestCode == REQUEST_ADD_LOCATION) {
            if (resultCode == RESULT_OK) {
                // A missing intent or extra counts as -1, the new-entry case.
                int selIndex = -1;
                if (data != null)
                    selIndex = data.getIntExtra("select_index", -1);

                if (selIndex == -1) {
                    // The dialog stays up until receiver sees UPDATEWEATHERDATA_ACTION and selects
                    // the new last entry.
                    pDialog.show();
                    DataManager.getInstance().updateWeatherData(null);
                } else {
                    // A changed selection reaches the listener, which stores it and redraws.
                    spinnerLocation.setSelection(selIndex);
                }
            } else {
                // On cancel the spinner is refreshed, and a stored index past the end moves to the
                // last entry. With three entries and a last index of 3, 3 is less than 4, so entry
                // 2 is selected. With no entries, entry 0 is selected.
                locationAdapter.notifyDataSetChanged();
                if (DataManager.getInstance().getAryLocation().size() < SettingManager.getInstance().getLastIndex() + 1)
                    spinnerLocation.setSelection(Math.max(locationAdapter.getCount() - 1, 0));
                setMainInfo();
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SMLog.e("DEBUG", String.format("MainActivity.receiver:%s", intent.getAction()));
            // Refreshes the spinner for each action it hears.
            locationAdapter.notifyDataSetChanged();
            // After an add, the new entry is the last one.
            if (DataManager.UPDATEWEATHERDATA_ACTION.equals(intent.getAction()) && pDialog.isShowing()) {
                // The spinner and the stored index both move to the last entry, since setMainInfo
                // reads the stored index.
                spinnerLocation.setSelection(locationAdapter.getCount() - 1);
                SettingManager.getInstance().setLastIndex(locationAdapter.getCount() - 1);
                pDialog.dismiss();
            }
            setMainInfo();
        }
    };

    private BroadcastReceiver receiverUpdateMyLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A fresh position may be the first entry to add.
            addFirstLocation();
        }
    };

    private BroadcastReceiver receiverUpdateAds = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without data sets this to null, which turns the final ad screen off
            // again.
            finalAds = intent.getStringExtra("data");
        }
    };
}
