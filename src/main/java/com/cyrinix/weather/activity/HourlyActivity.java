/*
 * Shows the hourly forecast for a location chosen in a spinner. Temperatures appear as a line
 * chart and HourlyData rows appear in a list, both over a day or night background chosen from
 * today's sunrise and sunset. Choosing a location stores its index in SettingManager and calls
 * setHourlyInfo. That method rebuilds the background, the chart data and allList from
 * DataManager.getCurrentLocationData(). Four broadcast receivers are registered in onResume and
 * removed in onPause, and they redraw the screen or refresh the spinner when update broadcasts
 * arrive. The add button opens AddLocationActivity, whose result is handled in onActivityResult,
 * and the map button adds the device's current location to the list.
 */
package com.cyrinix.weather.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.HourlyAdapter;
import com.cyrinix.weather.adapter.LocationSpinnerAdapter;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.Forecast.HourlyData;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.service.UpdateService;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;
import com.zenderex.tool.SMLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HourlyActivity extends BaseActivity {

    /**
     * Request code that onActivityResult uses to recognise results coming back from
     * AddLocationActivity.
     */
    private final static int REQUEST_ADD_LOCATION = 1;

    LinearLayout contentLayout;

    TextView tvTime;
    TextView tvTemperature;
    TextView tvPercipitation;
    TextView tvHumidity;
    TextView tvWind;
    TextView tvSpace;
    ListView listView;
    ArrayAdapter<HourlyData> lstAdt;

    /**
     * lstAdt wraps this list directly, so setHourlyInfo refills it in place and calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    ArrayList<HourlyData> allList = new ArrayList<HourlyData>();

    LineChart mDayChart;

    Spinner spinnerLocation;

    LocationSpinnerAdapter locationAdapter;

    /**
     * Non-cancelable wait dialog shown while DataManager fetches weather for a newly added
     * location; the my-location and weather-data receivers dismiss it.
     */
    private ProgressDialog pDialog;

    ImageButton addButton;
    ImageButton addMapButton;

    /**
     * On UpdateService.UPDATE_ACTION, rebuilds chart, list and background through runOnUiThread so
     * the view changes happen on the UI thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("HourlyActivity.receiver.run"));
                    setHourlyInfo();
                }
            });
        }
    };

    /**
     * On UPDATETIME_ACTION, performs the same rebuild, which also reevaluates day versus night
     * against the current time.
     */
    private BroadcastReceiver receiverUpdateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("HourlyActivity.receiverUpdateTime.run"));
                    setHourlyInfo();
                }
            });
        }
    };

    /**
     * On UPDATEMYLOCATION_ACTION, only closes the wait dialog and refreshes the spinner; the chart
     * is not redrawn here.
     */
    private BroadcastReceiver receiverUpdateMyLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("HourlyActivity.receiverUpdateMyLocation.run"));
                    pDialog.dismiss();
                    locationAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Handles the end of a fetch started from onActivityResult. The "result" extra defaults to
     * false when absent. The spinner is refreshed first so its count includes any new entry.
     * Success redraws the screen; failure selects the last entry, index count - 1.
     */
    private BroadcastReceiver receiverUpdateWeatherData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("HourlyActivity.receiverUpdateWeatherData.run"));
                    Boolean result = 	intent.getBooleanExtra("result", false);

                    locationAdapter.notifyDataSetChanged();
                    if (result) {
                        setHourlyInfo();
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
        setContentView(R.layout.activity_hourly);
        SMLog.e("DEBUG", String.format("HourlyActivity"));

        contentLayout = (LinearLayout)findViewById(R.id.contentLayout);

        tvTime = (TextView) findViewById(R.id.time);
        tvTemperature = (TextView) findViewById(R.id.temp);
        tvPercipitation = (TextView) findViewById(R.id.percipitation);
        tvHumidity = (TextView) findViewById(R.id.humidity);
        tvWind = (TextView) findViewById(R.id.wind);
        tvSpace = (TextView) findViewById(R.id.space);
        listView = (ListView)findViewById(R.id.listview);
        lstAdt = new HourlyAdapter(this, 0, allList);
        listView.setAdapter(lstAdt);

        //set spinner location
        spinnerLocation = (Spinner) findViewById(R.id.spinner);
        // The spinner is filled from DataManager.getAryLocation(), the same call
        // addCurrentLocation appends to before notifying this adapter.
        locationAdapter = new LocationSpinnerAdapter(HourlyActivity.this, R.layout.spinner_item,
                DataManager.getInstance().getAryLocation());
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(locationAdapter);
        // onCreate never calls setHourlyInfo directly, so the chart is first filled through the
        // selection listener or a receiver.
        spinnerLocation.setSelection(SettingManager.getInstance().getLastIndex());

        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // The index is stored before the redraw, and onActivityResult later compares the
                // location count against this stored value.
                SettingManager.getInstance().setLastIndex(pos);

                setHourlyInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mDayChart = (LineChart)findViewById(R.id.dayChart);

        mDayChart.setDrawGridBackground(true);
        // 0x20ffffff is white with alpha 0x20, a faint translucent grid band behind the line.
        mDayChart.setGridBackgroundColor(0x20ffffff);

        mDayChart.setPinchZoom(false);
        // A minimum x scale of 9 keeps the chart zoomed so only part of the hours is visible. With
        // scaling off and touch on, the user pans by dragging instead of zooming.
        mDayChart.setScaleMinima(9, 1);
        mDayChart.setScaleEnabled(false);
        mDayChart.setDescription("");
        mDayChart.setTouchEnabled(true);

        // Both y axes draw no labels or axis line; only the left axis keeps grid lines as
        // horizontal guides.
        YAxis leftAxis = mDayChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = mDayChart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        XAxis xAxis = mDayChart.getXAxis();
        xAxis.removeAllLimitLines();

        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12f);
        xAxis.setYOffset(17);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        mDayChart.getLegend().setEnabled(false);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.pleasewait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        addButton = (ImageButton)findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HourlyActivity.this, AddLocationActivity.class);
                startActivityForResult(intent, REQUEST_ADD_LOCATION);
            }
        });

        addMapButton = (ImageButton)findViewById(R.id.setposition);
        addMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCurrentLocation();
            }
        });
    }

    /**
     * Its public signature with a single View parameter is the form that layout onClick attributes
     * bind to.
     */
    public void backPressed(View view) {
        this.finish();
    }

    /**
     * Does nothing beyond a toast when DataManager has no current location. Otherwise it looks for
     * a saved entry with exactly the same latitude and longitude. A match is just selected, and a
     * new location is appended and selected as the last item. Either selection goes through the
     * spinner listener, which stores the index and redraws.
     */
    private void addCurrentLocation() {
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();

        AllData currentLocationData = DataManager.getInstance().getCurrentLocation();
        if (currentLocationData == null) {
            Toast toast = Toast.makeText(this, getString(R.string.cannot_get_current_location), Toast.LENGTH_SHORT);
            toast.show();

            return;
        }

        Toast toast = Toast.makeText(this, getString(R.string.adding_current_location), Toast.LENGTH_SHORT);
        toast.show();
        int foundIndex = -1;
        for (int i = 0; i < aryLocation.size() ; i++) {

            // Coordinates are compared with ==, so only identical values count as a duplicate; a
            // location that differs slightly is added as a new entry.
            if (aryLocation.get(i).getLocationWeatherData().
                    getLocationData().
                    getGeometry().
                    getLocation().
                    getLat() == currentLocationData.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat()
                    && aryLocation.get(i).getLocationWeatherData().
                    getLocationData().
                    getGeometry().
                    getLocation().
                    getLng() == currentLocationData.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng()
                    ) {

                foundIndex = i;
                break;
            }
        }
        if (foundIndex == -1) {
            aryLocation.add(currentLocationData);
            // The spinner must see the appended entry before the selection at size - 1 can point
            // to it.
            locationAdapter.notifyDataSetChanged();
            spinnerLocation.setSelection(aryLocation.size()-1);
        }
        else {
            spinnerLocation.setSelection(foundIndex);
        }
        // The "added" toast appears on both branches, including when an existing entry was only
        // selected.
        toast = Toast.makeText(this, getString(R.string.added_current_location), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Expects at least one hourly entry, since the first and last elements are read directly. The
     * background is set first, then the chart points and list rows are built together so they stay
     * aligned.
     */
    private void setHourlyInfo() {
        HourlyData[] hourly = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getForecaData().getHourly();

        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<Entry> yVals = new ArrayList<>();

        ForecaData foreca = 	DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getForecaData();
        WeatherData weather = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getCurrent();
        // A positive value means the event is already past, a negative one means it is still ahead.
        long sinceSunrise = Convertor.getCurrentTimestamp() - weather.getSys().getSunrise();
        long sinceSunset = Convertor.getCurrentTimestamp() - weather.getSys().getSunset();

        // shift both offsets by whole days (86400 seconds)
        long offsetDay = sinceSunrise / 86400L;
        // Java division truncates toward zero, so only offsets of a full day or more are shifted.
        // Example: sinceSunrise 100000 and sinceSunset 60000 give offsetDay 1, which leaves 13600
        // and -26400. The second pass then gives -26400 / 86400 = 0, so the values stay as they are.
        if (Math.abs((int)offsetDay) > 0) {
            sinceSunrise -= offsetDay * 86400L;
            sinceSunset -= offsetDay * 86400L;
        }

        // A second pass normalises by the sunset offset. Example: sinceSunrise 40000 and
        // sinceSunset -100000 give offsetDay 0 on the first pass. Here -100000 / 86400 = -1,
        // adding 86400 to both values and leaving 126400 and -13600.
        offsetDay = sinceSunset / 86400L;
        if (Math.abs((int)offsetDay) > 0) {
            sinceSunrise -= offsetDay * 86400L;
            sinceSunset -= offsetDay * 86400L;
        }

        // Daytime means sunrise is already past and sunset is still ahead; 126400 and -13600 from
        // the example above give the day background.
        if (sinceSunrise >= 0 && sinceSunset <= 0) {

            // The first character of the condition code is replaced by "d" or "n", mapped through
            // Convertor.getBackground and prefixed with "b" to name a drawable. Any lookup failure
            // is only logged, and the previous background stays.
            String imageName = "d" + foreca.getCc().getS().substring(1);
            try {
                Drawable d = getResources().getDrawable(ImageManager.getResId("b"+ Convertor.getBackground(imageName), Drawable.class));
                contentLayout.setBackground(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            String imageName = "n" + foreca.getCc().getS().substring(1);
            try {
                Drawable d = getResources().getDrawable(ImageManager.getResId("b"+ Convertor.getBackground(imageName), Drawable.class));
                contentLayout.setBackground(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The line is padded with an unlabeled point at each end. Each padding point takes the
        // neighbouring hour's temperature plus a random 0 to 5 offset, so the line runs past the
        // first and last real points. With 24 hours, entries sit at x 0 to 25 beside 26 labels,
        // and hour i sits at x i+1.
        xVals.add("");
        yVals.add(new Entry(Convertor.convertTempNum(hourly[0].getT()) + (float)(Math.random() * 5), 0));

        // allList is cleared and refilled in the same loop as the chart points, so list rows and
        // chart positions share one order.
        allList.clear();
        for (int i = 0; i < hourly.length; i++) {
            xVals.add(Convertor.getHourFromDtString(hourly[i].getDt(), this));
            yVals.add(new Entry(Convertor.convertTempNum(hourly[i].getT()), i+1));
            allList.add(hourly[i]);
        }
        xVals.add("");
        yVals.add(new Entry(Convertor.convertTempNum(hourly[hourly.length - 1].getT()) + (float)(Math.random() * 5), hourly.length + 1));

        LineDataSet set1 = new LineDataSet(yVals, "Hourly");
        set1.enableDashedLine(10f, 0f, 0f);
        set1.enableDashedHighlightLine(10f, 0f, 0f);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setValueTextColor(Color.WHITE);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFillColor(0x70000000);
        // Each point's value label is drawn by DegreeFormatter, which appends the chosen
        // temperature unit.
        set1.setValueFormatter(new DegreeFormatter());

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        // Highlighting is turned off so taps and drags on the chart do not mark individual points.
        data.setHighlightEnabled(false);

        mDayChart.setData(data);

        mDayChart.invalidate();

        lstAdt.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Every registration here has a matching unregisterReceiver in onPause. Adding or removing
        // a receiver must touch both places, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        IntentFilter iff= new IntentFilter();
        iff.addAction(UpdateService.UPDATE_ACTION);
        this.registerReceiver(receiver, iff);

        IntentFilter iffUpdate = new IntentFilter();
        iffUpdate.addAction(UpdateService.UPDATETIME_ACTION);
        this.registerReceiver(receiverUpdateTime, iffUpdate);

        IntentFilter iffUpdateMyLoc = new IntentFilter();
        iffUpdateMyLoc.addAction(DataManager.UPDATEMYLOCATION_ACTION);
        this.registerReceiver(receiverUpdateMyLocation, iffUpdateMyLoc);

        IntentFilter iffUpdateWeatherData = new IntentFilter();
        iffUpdateWeatherData.addAction(DataManager.UPDATEWEATHERDATA_ACTION);
        this.registerReceiver(receiverUpdateWeatherData, iffUpdateWeatherData);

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

        switch(requestCode) {
            case REQUEST_ADD_LOCATION:
            {
                // With RESULT_OK, a select_index means an existing entry was chosen and is
                // selected. A missing extra or missing data intent leaves -1 and starts a weather
                // fetch behind the wait dialog. That fetch ends in receiverUpdateWeatherData.
                int selectedIndex = -1;
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        selectedIndex = data.getIntExtra("select_index", -1);
                    }
                    if (selectedIndex == -1) {
                        pDialog.show();
                        DataManager.getInstance().updateWeatherData(null);
                    }
                    else {
                        spinnerLocation.setSelection(selectedIndex);
                    }
                }
                else {
                    // For other results the spinner is refreshed. An empty list closes the screen.
                    // If the stored index now lies past the end, the last entry is selected: size
                    // 3 with lastIndex 3 gives 3 < 4 and selects index 2.
                    locationAdapter.notifyDataSetChanged();

                    if (DataManager.getInstance().getAryLocation().size() == 0) {
                        this.finish();
                    }
                    else if (DataManager.getInstance().getAryLocation().size() < SettingManager.getInstance().getLastIndex() + 1) {
                        spinnerLocation.setSelection(locationAdapter.getCount() - 1);
                    }
                }

            }
        }
    }

    /**
     * Formats chart values as whole numbers with grouping, so 21.6 becomes "22" followed by
     * SettingManager's unit string.
     */
    private class DegreeFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public DegreeFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + SettingManager.getInstance().getTempUnit().getString();
        }
    }

}
