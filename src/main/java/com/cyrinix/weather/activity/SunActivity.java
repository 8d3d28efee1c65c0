/*
 * Shows a day- or night-themed background and a daily forecast list for the location picked in a
 * spinner. The spinner is backed by `DataManager`'s location list. Its selection is persisted
 * through `SettingManager.setLastIndex` and triggers `setSunInfo()`. `setSunInfo` reads current
 * weather and forecast data from `DataManager` and reduces the time since sunrise and sunset to
 * within one day. It then picks the background and refills `dateList` in place so `lstAdt` can
 * redraw. Four broadcast receivers are registered in `onResume` and unregistered in `onPause`.
 * They refresh the view or spinner when the service or `DataManager` report changes, and dismiss
 * the progress dialog. Locations are added through AddLocationActivity or from the device's
 * current location.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.DateListAdapter;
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

public class SunActivity extends BaseActivity{

    /**
     * Request code that `onActivityResult` matches to recognise a return from AddLocationActivity.
     */
    private static final int REQUEST_ADD_LOCATION = 1;

    LinearLayout contentLayout;
    ListView listView;
    ArrayAdapter<DailyData> lstAdt;

    Spinner spinnerLocation;
    LocationSpinnerAdapter	locationAdapter;

    /**
     * Owned by this activity and shared with `lstAdt`. `setSunInfo` clears and refills this same
     * list instead of replacing it, so the adapter keeps a valid reference.
     */
    ArrayList<DailyData> dateList 	= new ArrayList<>();

    ImageButton addButton;
    ImageButton addMapButton;
    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunview);

        SMLog.e("DEBUG", String.format("SunActivity"));

        contentLayout	= (LinearLayout) findViewById(R.id.contentLayout);

        listView        = (ListView) findViewById(R.id.listview);
        lstAdt          = new DateListAdapter(this, R.id.region, dateList);
        listView.setAdapter(lstAdt);

        spinnerLocation		= (Spinner) findViewById(R.id.spinner);

        // The adapter wraps `DataManager`'s location list directly. `addCurrentLocation` appends
        // to that list and then only needs `notifyDataSetChanged`.
        locationAdapter	= new LocationSpinnerAdapter(this, R.layout.spinner_item, DataManager.getInstance().getAryLocation());
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(locationAdapter);

        // Restores the last chosen location. Every later selection writes its index back, so the
        // choice survives restarts.
        spinnerLocation.setSelection(SettingManager.getInstance().getLastIndex());
        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingManager.getInstance().setLastIndex(position);

                setSunInfo();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Shared by the add-location flow. It is shown in `onActivityResult` and dismissed by the
        // location and weather-data receivers.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.pleasewait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SunActivity.this, AddLocationActivity.class);
                startActivityForResult(intent, REQUEST_ADD_LOCATION);
            }
        });

        addMapButton = (ImageButton) findViewById(R.id.setposition);
        addMapButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                addCurrentLocation();
            }
        });
    }

    public void backPressed(View view) {
        finish();
    }

    /**
     * Finds or adds the device's current location, then selects it. Selection triggers
     * `setSunInfo` through the spinner listener. If `DataManager` has no current location, it
     * shows a toast and changes nothing.
     */
    private void addCurrentLocation(){
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
        AllData data = DataManager.getInstance().getCurrentLocation();

        if (data == null){
            Toast.makeText(this, getString(R.string.cannot_get_current_location), Toast.LENGTH_SHORT).show();
            return;
        }


        Toast.makeText(this, getString(R.string.adding_current_location), Toast.LENGTH_SHORT).show();

        int position = -1;
        for (int i = 0; i < aryLocation.size(); i++){
            // A match requires exactly equal latitude and longitude doubles. Any tiny difference
            // counts as a new location.
            if (aryLocation.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat()
                    == data.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat() &&
                    aryLocation.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng()
                            == data.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng()){
                position = i;
                break;
            }

        }

        // New entries go at the end of the list, so after appending, the last index (size − 1) is
        // the one to select.
        if (position == -1){
            aryLocation.add(data);
            locationAdapter.notifyDataSetChanged();

            spinnerLocation.setSelection(aryLocation.size() - 1);
        }
        else{
            spinnerLocation.setSelection(position);
        }

        Toast.makeText(this, getString(R.string.added_current_location), Toast.LENGTH_SHORT).show();
    }

    /**
     * Decides day or night by comparing now with today's sunrise and sunset, all in seconds.
     * Example: sunrise at S, sunset at S+43200, now S+183600. The first pass gives nDays=2, so
     * sinceSunrise becomes 10800 and sinceSunset becomes −32400. The second pass gives nDays=0,
     * and 10800≥0 with −32400≤0 means daytime. With now at S+72000 instead, sinceSunset is 28800 >
     * 0, which means night.
     */
    private void setSunInfo(){
        ForecaData forecaData = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getForecaData();
        WeatherData weatherData = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getCurrent();

        long sinceSunrise = Convertor.getCurrentTimestamp() - weatherData.getSys().getSunrise();
        long sinceSunset	= Convertor.getCurrentTimestamp() - weatherData.getSys().getSunset();

        // reduce both offsets to within one day
        long nDays = sinceSunrise /86400;
        if(Math.abs((int) nDays) > 0)
        {
            sinceSunrise	-= nDays * 86400;
            sinceSunset	-= nDays * 86400;
        }
        // The second pass works on the already-shifted sinceSunset. Integer division truncates
        // toward zero.
        nDays = sinceSunset /86400;
        if(Math.abs((int) nDays) > 0)
        {
            sinceSunrise	-= nDays * 86400;
            sinceSunset	-= nDays * 86400;
        }

        if(sinceSunrise >= 0 && sinceSunset <= 0)	//if daytime
        {
            // Keeps the forecast condition code but swaps its first character for "d". The
            // background lookup then picks the daytime variant of the same condition.
            String szWeatherCode	= "d" + forecaData.getCc().getS().substring(1);

            Drawable drawable = null;
            try {
                // The drawable is looked up by the name "b" plus the converted code. If the lookup
                // fails, the exception is printed and the previous background stays.
                drawable = getResources().getDrawable(ImageManager.getResId("b" + Convertor.getBackground(szWeatherCode), Drawable.class));
                contentLayout.setBackground(drawable);
            } catch (Exception e) {

                e.printStackTrace();
            }


        }
        else		//if nightime
        {

            // Same as the daytime branch, but the code is prefixed with "n" to get the night
            // variant.
            String szWeatherCode	= "n" + forecaData.getCc().getS().substring(1);

            Drawable drawable = null;
            try {
                drawable = getResources().getDrawable(ImageManager.getResId("b" + Convertor.getBackground(szWeatherCode), Drawable.class));
                contentLayout.setBackground(drawable);
            } catch (Exception e) {

                e.printStackTrace();
            }


        }

        // Every daily entry from the forecast replaces the old list contents in order.
        DailyData[] aDaily = forecaData.getDaily();

        dateList.clear();

        for(int i=0; i<aDaily.length; i++)
            dateList.add(aDaily[i]);

        lstAdt.notifyDataSetChanged();
    }

    /**
     * Listens for `UpdateService.UPDATE_ACTION` and redraws the current location's background and
     * list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            runOnUiThread(new Runnable()
            {

                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("SunActivity.receiver.run"));
                    setSunInfo();
                }
            });

        }
    };

    /**
     * Fires on `UpdateService.UPDATETIME_ACTION`, so the day/night decision is re-evaluated as
     * time passes.
     */
    private BroadcastReceiver receiverUpdateTime =  new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            runOnUiThread(new Runnable()
            {

                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("SunActivity.receiverUpdateTime.run"));
                    setSunInfo();
                }
            });
        }
    };

    /**
     * Fires when `DataManager` reports a new device location. It closes the progress dialog and
     * refreshes the spinner so any changed location entry is shown.
     */
    private BroadcastReceiver receiverUpdateMyLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            runOnUiThread(new Runnable()
            {

                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("SunActivity.receiverUpdateMyLocation.run"));
                    pDialog.dismiss();
                    locationAdapter.notifyDataSetChanged();
                }
            });

        }
    };

    /**
     * Completes the add-location flow started in `onActivityResult`. On success it redraws the
     * selected location. When the `result` extra is false or missing, it selects the last spinner
     * entry instead. Either way the progress dialog is dismissed.
     */
    private BroadcastReceiver receiverUpdateWeatherData = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            runOnUiThread(new Runnable()
            {

                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("SunActivity.receiverUpdateWeatherData.run"));
                    Boolean result = intent.getBooleanExtra("result", false);

                    locationAdapter.notifyDataSetChanged();

                    if (result) {
                        setSunInfo();
                    }
                    else
                    {
                        spinnerLocation.setSelection(locationAdapter.getCount() - 1);
                    }

                    pDialog.dismiss();
                }
            });

        }
    };


    /**
     * Receivers are registered here and removed in `onPause`. Each registration must be matched by
     * exactly one unregister, or `unregisterReceiver` throws.
     */
    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UpdateService.UPDATE_ACTION);
        registerReceiver(receiver, intentFilter);

        IntentFilter filterUpdateMyLocation = new IntentFilter();
        filterUpdateMyLocation.addAction(DataManager.UPDATEMYLOCATION_ACTION);
        registerReceiver(receiverUpdateMyLocation, filterUpdateMyLocation);

        IntentFilter filterUpdateTime = new IntentFilter();
        filterUpdateTime.addAction(UpdateService.UPDATETIME_ACTION);
        registerReceiver(receiverUpdateTime, filterUpdateTime);

        IntentFilter filterUpdateWeatherData = new IntentFilter();
        filterUpdateWeatherData.addAction(DataManager.UPDATEWEATHERDATA_ACTION);
        registerReceiver(receiverUpdateWeatherData, filterUpdateWeatherData);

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A `select_index` of −1, or no data at all, means the weather for the new entry still has
        // to be fetched. The dialog then waits for `receiverUpdateWeatherData`. Any other index is
        // selected directly.
        if (requestCode == REQUEST_ADD_LOCATION){

            if (resultCode == RESULT_OK){
                int position = -1;
                if (data != null){
                    position = data.getIntExtra("select_index", -1);
                }

                if (position == -1){
                    pDialog.show();

                    DataManager.getInstance().updateWeatherData(null);
                }
                else {
                    spinnerLocation.setSelection(position);
                }
            }
            else{
                // Without `RESULT_OK`, the list may have shrunk. An empty list closes this screen.
                // If the saved index now points past the end, the last entry is selected. For
                // example, 3 locations with a saved index of 3: 3 < 4, so index 2 is chosen.
                locationAdapter.notifyDataSetChanged();

                if (DataManager.getInstance().getAryLocation().size() == 0){
                    finish();
                }
                else if (DataManager.getInstance().getAryLocation().size() < SettingManager.getInstance().getLastIndex() + 1){
                    spinnerLocation.setSelection(locationAdapter.getCount() - 1);
                }
            }

        }
    }
}
