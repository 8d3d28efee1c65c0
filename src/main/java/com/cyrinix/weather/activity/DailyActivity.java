/*
 * Screen that shows the daily forecast for one saved location picked in a spinner. The spinner
 * lists DataManager's locations and starts at the index SettingManager stores; picking an entry
 * saves that index and calls setDailyInfo. setDailyInfo reads the current location's data from
 * DataManager, chooses a day or night background from sunrise and sunset, fills the header from
 * the first daily entry and refills the list with every entry. Broadcasts from UpdateService and
 * DataManager, received only between onResume and onPause, redraw the screen or refresh the
 * spinner. The add button opens AddLocationActivity, whose result selects, fetches or trims
 * locations, and the map button adds the device's current location.
 */
package com.cyrinix.weather.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.DailyAdapter;
import com.cyrinix.weather.adapter.LocationSpinnerAdapter;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.DailyData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.service.UpdateService;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;

public class DailyActivity extends BaseActivity {
    /**
     * Request code for AddLocationActivity, matched in onActivityResult.
     */
    private static final int REQUEST_ADD_LOCATION = 1;
    Intent intent;

    Spinner spinnerLocation;
    LocationSpinnerAdapter locationAdapter;
    private ProgressDialog pDialog;
    ListView listView;
    ArrayAdapter<DailyData> lstAdt;
    /**
     * Backing list handed to DailyAdapter; setDailyInfo clears and refills this same instance and
     * then notifies the adapter, so it must not be replaced by a new list.
     */
    ArrayList<DailyData> aryData = new ArrayList<>();

    TextView tvEachDay;
    TextView tvDate;
    TextView tvTime;
    ImageView ivWeather;
    TextView tvTemp;
    TextView tvTempUnit;
    TextView tvWeaAprox;
    TextView tvWindSpeed;
    TextView tvMinTemp;
    TextView tvIlChul;
    TextView tvHumid;
    TextView tvMaxTemp;
    TextView tvIlMol;
    TextView tvUv;
    TextView tvDayOfWeek;
    TextView tvTemperature;
    TextView tvPercip;
    TextView tvHumidity;
    TextView tvWind;
    ImageView ivDirection;
    ImageButton addButton, addMapButton;
    LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailyview);
        SMLog.e("DEBUG", String.format("DailyActivity"));

        contentLayout = findViewById(R.id.contentLayout);

        listView = findViewById(R.id.listview);
        lstAdt = new DailyAdapter(this, R.id.region, aryData);
        listView.setAdapter(lstAdt);

        tvEachDay = findViewById(R.id.eachday);
        tvDate = findViewById(R.id.date);
        tvTime = findViewById(R.id.downtime);
        ivWeather = findViewById(R.id.weather);
        tvTemp = findViewById(R.id.temperature);
        tvTempUnit = findViewById(R.id.temperatureunit);
        tvWeaAprox = findViewById(R.id.weatherapprox);
        tvWindSpeed = findViewById(R.id.windspeed);
        tvMinTemp = findViewById(R.id.mintemp);
        tvIlChul = findViewById(R.id.ilchul);
        tvHumid = findViewById(R.id.humidity);
        tvMaxTemp = findViewById(R.id.maxtemp);
        tvIlMol = findViewById(R.id.ilmol);
        tvUv = findViewById(R.id.tvuv);

        tvDayOfWeek = findViewById(R.id.dayofweek);
        tvTemperature = findViewById(R.id.temper);
        tvPercip = findViewById(R.id.percipitation);
        tvHumidity = findViewById(R.id.hum);
        tvWind = findViewById(R.id.wind);
        ivDirection = findViewById(R.id.pointer);
        spinnerLocation = (Spinner)findViewById(R.id.spinner);
        // The spinner shows the list returned by DataManager; addCurrentLocation appends to that
        // list, and onActivityResult notifies this adapter after another screen may have changed
        // it.
        locationAdapter = new LocationSpinnerAdapter(this, R.layout.spinner_item, DataManager.getInstance().getAryLocation());
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(locationAdapter);
        // Starts on the saved index. A Spinner normally reports its initial selection to the
        // listener after layout, and that call draws the first screen, since onCreate never calls
        // setDailyInfo itself.
        spinnerLocation.setSelection(SettingManager.getInstance().getLastIndex());
        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the choice before redrawing so the same location is selected next time and
                // onActivityResult can compare it with the list size.
                SettingManager.getInstance().setLastIndex(position);

                setDailyInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Non-cancelable progress dialog shown while onActivityResult waits for a weather update;
        // the location and weather-data receivers dismiss it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.pleasewait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(DailyActivity.this, AddLocationActivity.class);
                startActivityForResult(intent, REQUEST_ADD_LOCATION);
            }
        });

        addMapButton = (ImageButton) findViewById(R.id.setposition);
        addMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCurrentLocation();
            }
        });
    }

    /**
     * Adds the device location reported by DataManager to the saved list unless an entry with the
     * same coordinates exists. A null current location shows a toast and changes nothing.
     */
    private void addCurrentLocation() {
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
        int index = -1;
        AllData curData = DataManager.getInstance().getCurrentLocation();
        if (curData == null) {
            Toast.makeText(this, getString(R.string.cannot_get_current_location), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, getString(R.string.adding_current_location), Toast.LENGTH_SHORT).show();

        // Finds the first saved entry whose latitude and longitude both equal the current ones;
        // index stays -1 when none does.
        for (int i = 0; i < aryLocation.size(); i++) {
            AllData data = aryLocation.get(i);
            if (data.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat() ==
                    curData.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat() &&
                    data.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng()
                            == curData.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng()) {
                index = i;
                break;
            }
        }

        // A new location is appended and selected as the last item; a match is selected instead,
        // so no duplicate is stored. A changed selection triggers the spinner listener, which
        // saves the index and redraws.
        if (index == -1) {
            aryLocation.add(curData);
            locationAdapter.notifyDataSetChanged();
            spinnerLocation.setSelection(aryLocation.size()-1);
        } else {
            spinnerLocation.setSelection(index);
        }

        Toast.makeText(this, getString(R.string.added_current_location), Toast.LENGTH_SHORT).show();
    }

    public void backPressed(View view) {
        finish();
    }

    /**
     * Redraws the whole screen from DataManager's current location: its forecast data supplies the
     * daily entries and timezone offset, and its current weather supplies sunrise and sunset. The
     * daily array must have at least one entry, as the header reads index 0.
     */
    private void setDailyInfo() {
        DataManager.getInstance().getCurrentLocationData().getDailyForecastData();
        ForecaData forecaData = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getForecaData();
        WeatherData weatherData = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getCurrent();
        DailyData[] data = forecaData.getDaily();

        // Sunrise, sunset and now are compared as timestamps in seconds, matching the 24*60*60 day
        // length used below.
        long sunrise = weatherData.getSys().getSunrise();
        long sunset = weatherData.getSys().getSunset();
        long current = Convertor.getCurrentTimestamp();
        long sinceSunrise = current - sunrise;
        long sinceSunset = current - sunset;
        // Shift both differences by whole days so they fall within one day
        long nDays = sinceSunrise / (24*60*60);
        if ( Math.abs((int) nDays) > 0 ) {
            sinceSunrise = sinceSunrise - (24*60*60) * nDays;
            sinceSunset = sinceSunset - (24*60*60) * nDays;
        }
        // Second pass reduces by the sunset difference. Integer division truncates toward zero, so
        // negative values shift up as well. Example: sunrise 06:00 and sunset 18:00 three days
        // ago, now 12:00: sinceSunrise = 3d+6h becomes 6h, sinceSunset = 2d+18h becomes -6h, nDays
        // here is 0, so it is day. At 20:00 instead, sinceSunset becomes +2h, which is night.
        nDays = sinceSunset / (24*60*60);
        if ( Math.abs((int) nDays) > 0 ) {
            sinceSunrise = sinceSunrise - (24*60*60) * nDays;
            sinceSunset = sinceSunset - (24*60*60) * nDays;
        }

        // After both shifts, it is day when now is at or past sunrise and not past sunset.
        if ( sinceSunrise >= 0 && sinceSunset <= 0 ) { // Day
            // The background name is the current-conditions symbol with its first character
            // replaced by d, looked up as a drawable named b plus Convertor.getBackground of that
            // name. If the lookup throws, the error is printed and the previous background stays.
            String imgName = "d" + forecaData.getCc().getS().substring(1);
            try {
                Drawable img = DailyActivity.this.getResources().getDrawable(ImageManager.getResId("b"+Convertor.getBackground(imgName), Drawable.class));
                contentLayout.setBackground(img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {    // Night
            // Same lookup as the day branch, with n in place of the first character.
            String imgName = "n" + forecaData.getCc().getS().substring(1);
            try {
                Drawable img = DailyActivity.this.getResources().getDrawable(ImageManager.getResId("b"+Convertor.getBackground(imgName), Drawable.class));
                contentLayout.setBackground(img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Date and time are shown in the forecast location's own timezone offset, not the
        // device's.
        tvDate.setText(Convertor.getCurrentDateWithTimezone(forecaData.getLocation().getTzdiff(), this, SettingManager.getInstance().getDateFormat().getValue()));
        tvTime.setText(Convertor.getCurrentTimeWithTimezone(forecaData.getLocation().getTzdiff()));
        // Header values all come from the first daily entry; min and max temperatures carry the
        // unit from SettingManager, while the large temperature shows it in a separate view.
        tvMinTemp.setText(Convertor.convertTemp(data[0].getTn()) + SettingManager.getInstance().getTempUnit().getString());
        tvTemp.setText(Convertor.convertTemp(data[0].getTx()));
        tvTempUnit.setText(SettingManager.getInstance().getTempUnit().getString());
        ivWeather.setImageResource(ImageManager.getResId("i" + data[0].getS(), Drawable.class));
        tvHumid.setText(String.valueOf(data[0].getRx()) + "%");
        tvMaxTemp.setText(Convertor.convertTemp(data[0].getTx()) + SettingManager.getInstance().getTempUnit().getString());
        tvWeaAprox.setText(Convertor.getStringResourceByName(this, data[0].getS()));
        tvWindSpeed.setText(Convertor.convertWindSpeed(data[0].getWs()) + SettingManager.getInstance().getWindSpeedUnit().getString());
        // Rotates the wind arrow by the entry's wind direction about the centre of its drawable.
        // setImageMatrix only takes effect with ScaleType.MATRIX, so the scale type is set first.
        // Matrix.postRotate takes degrees, and the image view must already hold a drawable.
        Matrix mtx = new Matrix();
        ivDirection.setScaleType(ImageView.ScaleType.MATRIX);
        mtx.postRotate(data[0].getWd(), ivDirection.getDrawable().getBounds().width()/2, ivDirection.getDrawable().getBounds().height()/2);
        ivDirection.setImageMatrix(mtx);
        tvUv.setText(String.valueOf(forecaData.getDaily()[0].getUv()));
        // Sunrise and sunset labels use the raw timestamps, not the day-shifted differences above.
        tvIlChul.setText(Convertor.getTimeWithTimezone(sunrise, forecaData.getLocation().getTzdiff()));
        tvIlMol.setText(Convertor.getTimeWithTimezone(sunset, forecaData.getLocation().getTzdiff()));

        // Copies every daily entry into the adapter's list in order, including the first one shown
        // in the header.
        aryData.clear();
        for ( int i=0; i<data.length; i++ )
            aryData.add(data[i]);
        lstAdt.notifyDataSetChanged();
    }

    /**
     * Registers four receivers before delegating. onPause unregisters the same four, and
     * unregistering one that is not registered throws IllegalArgumentException, so the two lists
     * must change together.
     */
    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpdateService.UPDATE_ACTION);
        registerReceiver(receiver, filter);

        filter = new IntentFilter();
        filter.addAction(UpdateService.UPDATETIME_ACTION);
        registerReceiver(receiverUpdateTime, filter);

        filter = new IntentFilter();
        filter.addAction(DataManager.UPDATEMYLOCATION_ACTION);
        registerReceiver(receiverUpdateMyLocation, filter);

        filter = new IntentFilter();
        filter.addAction(DataManager.UPDATEWEATHERDATA_ACTION);
        registerReceiver(receiverUpdateWeatherData, filter);

        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        unregisterReceiver(receiverUpdateTime);
        unregisterReceiver(receiverUpdateMyLocation);
        unregisterReceiver(receiverUpdateWeatherData);

        super.onPause();
    }

    /**
     * Handles AddLocationActivity's result. With RESULT_OK, a select_index extra of zero or more
     * selects that saved entry; a missing extra or -1 shows the progress dialog and asks
     * DataManager for new weather data, whose broadcast later closes the dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( requestCode == REQUEST_ADD_LOCATION ) {
            if ( resultCode == RESULT_OK ) {
                int selIndex = -1;
                if (data != null)
                    selIndex = data.getIntExtra("select_index", -1);

                if (selIndex == -1) {
                    pDialog.show();
                    DataManager.getInstance().updateWeatherData(null);
                } else {
                    spinnerLocation.setSelection(selIndex);
                }
            } else {
                // Any other result still refreshes the spinner, as the list may have changed. An
                // empty list closes the screen, and a saved index past the end selects the last
                // entry. Example: two locations left and a saved index of 3 gives 2 < 4, so index
                // 1 is selected.
                locationAdapter.notifyDataSetChanged();
                if ( DataManager.getInstance().getAryLocation().size() == 0 )
                    finish();
                else if ( DataManager.getInstance().getAryLocation().size() < SettingManager.getInstance().getLastIndex()+1 ) {
                    spinnerLocation.setSelection(locationAdapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * UpdateService's update broadcast redraws the screen from the latest data.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DailyActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    SMLog.e("DEBUG", String.format("DailyActivity.receiver.run"));
                    setDailyInfo();
                }
            });
        }
    };

    /**
     * The time-update broadcast redraws too, refreshing the clock and the day or night background.
     */
    private BroadcastReceiver receiverUpdateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DailyActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    SMLog.e("DEBUG", String.format("DailyActivity.receiverUpdateTime.run"));
                    setDailyInfo();
                }
            });
        }
    };

    /**
     * A location update only ends the progress dialog and refreshes the spinner labels; the
     * forecast is not redrawn.
     */
    private BroadcastReceiver receiverUpdateMyLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DailyActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    SMLog.e("DEBUG", String.format("DailyActivity.receiverUpdateMyLocation.run"));
                    pDialog.dismiss();
                    locationAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    private BroadcastReceiver receiverUpdateWeatherData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DailyActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    SMLog.e("DEBUG", String.format("DailyActivity.receiverUpdateWeatherData.run"));
                    // A true result redraws the selected location; false, or no extra, selects the
                    // last spinner entry instead. The dialog is dismissed in both cases.
                    Boolean result = intent.getBooleanExtra("result", false);
                    locationAdapter.notifyDataSetChanged();
                    if ( result == true )
                        setDailyInfo();
                    else
                        spinnerLocation.setSelection(locationAdapter.getCount() - 1);
                    pDialog.dismiss();
                }
            });
        }
    };
}
