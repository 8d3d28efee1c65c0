/*
 * Shows sun and moon details for the location picked in a title spinner: a day or night
 * background, the local time, sunrise and sunset on a sun arc view, the moon's image, phase name,
 * age and illumination, the next full and new moon dates, and a 30-day moon grid. All drawing goes
 * through showSunAndMoon, which reads the current location data from the DataManager singleton. It
 * runs when the spinner reports a selection, on update and time broadcasts, and after a successful
 * weather-data broadcast. Receivers are registered in onResume and unregistered in onPause, so
 * broadcasts redraw only while the screen is in the foreground. moonList is shared: showSunAndMoon
 * refills it and MoonAdapter reads it for the grid.
 */
package com.cyrinix.weather.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.LocationSpinnerAdapter;
import com.cyrinix.weather.calculator.MoonCalculator;
import com.cyrinix.weather.calculator.MoonPhase;
import com.cyrinix.weather.custom.SunView;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.service.UpdateService;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SunMoonActivity extends BaseActivity {
    LinearLayout contentLayout;
    ImageView imageMoon;
    TextView tvCurrentTime, tvNextFullmoon, tvNextNewmoon, tvIllumination, tvDaysOld, tvMoonPhase;
    TextView tvSunrise, tvSunset;
    SunView sunView;
    /**
     * Holds 30 epoch-second timestamps, one per day starting at the weather observation time.
     * MoonAdapter keeps this same instance, so it is cleared and refilled in place, never
     * replaced, for notifyDataSetChanged to show new days.
     */
    ArrayList<Integer> moonList = new ArrayList<>();

    MoonAdapter moonAdapter;

    /**
     * Request code that onActivityResult matches to handle the result from AddLocationActivity.
     */
    private final static int REQUEST_ADD_LOCATION = 1;

    /**
     * Scales a moon phase fraction into an index for both the image and name arrays, e.g. phase
     * 0.5 gives (int) 14.5 = 14.
     */
    private static final float MAX_IMAGES_QTY_FLT = 29;


    //widget in title
    Spinner spinnerLocation;
    LocationSpinnerAdapter locationAdapter;
    ImageButton addButton, addMapButton;
    /**
     * Blocks the screen while weather data for a new location loads; it cannot be cancelled, so
     * only the location or weather-data receivers dismiss it.
     */
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sunmoon);

        SMLog.e("DEBUG", String.format("SunMoonActivity"));

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        imageMoon = (ImageView) findViewById(R.id.moon);
        tvCurrentTime = (TextView) findViewById(R.id.currenttime);
        tvNextFullmoon = (TextView) findViewById(R.id.nextfull);
        tvNextNewmoon = (TextView) findViewById(R.id.nextcrescent);
        tvIllumination = (TextView) findViewById(R.id.illumination);
        tvDaysOld = (TextView) findViewById(R.id.daysold);
        tvMoonPhase = (TextView) findViewById(R.id.moonphase);
        tvSunrise = (TextView) findViewById(R.id.sunrise);
        tvSunset = (TextView) findViewById(R.id.sunset);

        GridView gridView = (GridView) findViewById(R.id.mooninfo);
        sunView = (SunView) findViewById(R.id.sunview);

        // The grid starts empty because moonList is only filled by showSunAndMoon.
        moonAdapter = new MoonAdapter(SunMoonActivity.this, moonList);
        gridView.setAdapter(moonAdapter);


        //location spinner
        spinnerLocation = (Spinner) findViewById(R.id.spinner);

        // The spinner is backed directly by DataManager's location list, so adding to that list
        // and calling notifyDataSetChanged is enough to show a new entry.
        locationAdapter = new LocationSpinnerAdapter(SunMoonActivity.this, R.layout.spinner_item, DataManager.getInstance().getAryLocation());
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(locationAdapter);

        //set lastIndex data
        spinnerLocation.setSelection(SettingManager.getInstance().getLastIndex());

        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The saved index is what onActivityResult compares with the list size after a
                // cancelled add.
                SettingManager.getInstance().setLastIndex(position);
                showSunAndMoon();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        pDialog = new ProgressDialog(SunMoonActivity.this);
        pDialog.setMessage(getString(R.string.pleasewait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SunMoonActivity.this, AddLocationActivity.class);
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
     * add current location to user location
     */
    private void addCurrentLocation() {
        // This is the same list the spinner shows, so appending to it changes the spinner's items.
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();

        AllData allData = DataManager.getInstance().getCurrentLocation();
        // A null result stops here, before the "adding" toast, so the user sees only the failure
        // message.
        if (allData == null) { //fail get current location
            Toast.makeText(SunMoonActivity.this, getString(R.string.cannot_get_current_location), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(SunMoonActivity.this, getString(R.string.adding_current_location), Toast.LENGTH_SHORT).show();

        boolean isExist = false;
        int index = -1;

        // A location counts as a duplicate only if latitude and longitude are exactly equal; any
        // difference in either adds a new entry.
        for (int i = 0; i < aryLocation.size(); i++) {
            if (aryLocation.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat() ==
                    allData.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat() &&
                    aryLocation.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng() ==
                            allData.getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng()) { //exist same location data
                isExist = true;
                index = i;
                break;
            }
        }

        // A new location is appended and selected as the last item; an existing one is selected at
        // its index instead of being added twice. Either way the spinner listener saves the index
        // and redraws.
        if (!isExist) {
            aryLocation.add(allData);
            locationAdapter.notifyDataSetChanged();

            spinnerLocation.setSelection(aryLocation.size() - 1);
        } else {
            spinnerLocation.setSelection(index);
        }

        Toast.makeText(SunMoonActivity.this, getString(R.string.added_current_location), Toast.LENGTH_SHORT).show();
    }


    /**
     * Uses sunrise, sunset and observation time in epoch seconds from the current weather data,
     * and the condition code and timezone difference from the Foreca data. It touches views, so
     * the receivers call it through runOnUiThread.
     */
    public void showSunAndMoon() {
        WeatherData mainWeather = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getCurrent();
        ForecaData forecaData = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getForecaData();

        // Positive values mean the current time is after sunrise or sunset.
        long sunriseDiff = Convertor.getCurrentTimestamp() - mainWeather.getSys().getSunrise();
        long sunsetDiff = Convertor.getCurrentTimestamp() - mainWeather.getSys().getSunset();

        // Strips whole days so stored sunrise and sunset from another day still compare with the
        // current clock. Division truncates toward zero, so 2 days plus 3 hours past sunrise
        // (183600 s) gives sunriseDays = 2 and leaves 10800 s. Both diffs shift together, so the
        // gap between them is kept.
        long sunriseDays = sunriseDiff / (24 * 60 * 60);
        if (Math.abs((int) sunriseDays) > 0) {
            sunriseDiff -= sunriseDays * (24 * 60 * 60);
            sunsetDiff -= sunriseDays * (24 * 60 * 60);
        }

        // A second pass catches a sunset gap still a day or more away. For example, sunriseDiff
        // -50000 and sunsetDiff -93200 give sunriseDays 0 but sunsetDays -1, so both gain 86400
        // and become 36400 and -6800, which reads as daytime.
        long sunsetDays = sunsetDiff / (24 * 60 * 60);
        if (Math.abs((int) sunsetDays) > 0) {
            sunriseDiff -= sunsetDays * (24 * 60 * 60);
            sunsetDiff -= sunsetDays * (24 * 60 * 60);
        }


        // Daytime means at or after sunrise and at or before sunset; every other case, including
        // after sunset, uses the night branch.
        if (sunriseDiff >= 0 && sunsetDiff <= 0) //day
        {
            //daytime
            String imgName = "d" + forecaData.getCc().getS().substring(1);

            // The image name replaces the condition code's first character with "d", then
            // Convertor maps it and a "b" prefix forms the drawable name. Any lookup error is only
            // printed, so the previous background stays.
            try {
                Drawable drawable;
                drawable = getResources().getDrawable(ImageManager.getResId("b" + Convertor.getBackground(imgName), Drawable.class));
                contentLayout.setBackground(drawable);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            //nighttime
            String imgName = "n" + forecaData.getCc().getS().substring(1);
            // Same lookup as the daytime branch but with the "n" prefix.
            try {
                Drawable drawable;
                drawable = getResources().getDrawable(ImageManager.getResId("b" + Convertor.getBackground(imgName), Drawable.class));
                contentLayout.setBackground(drawable);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // The time text is shifted by the location's timezone difference, while the sun view gets
        // raw epoch seconds for now, sunrise and sunset.
        tvCurrentTime.setText(Convertor.getCurrentTimeWithTimezone(forecaData.getLocation().getTzdiff()));
        sunView.setNowTime((int) Convertor.getCurrentTimestamp());
        sunView.setBeginTime(mainWeather.getSys().getSunrise());
        sunView.setEndTime(mainWeather.getSys().getSunset());

        // Sunrise and sunset texts use the same timezone shift as the current time.
        tvSunrise.setText(Convertor.getTimeWithTimezone(mainWeather.getSys().getSunrise(), forecaData.getLocation().getTzdiff()));
        tvSunset.setText(Convertor.getTimeWithTimezone(mainWeather.getSys().getSunset(), forecaData.getLocation().getTzdiff()));

        moonList.clear();
        // The grid starts from the observation time dt rather than the device clock. With
        // 86400-second steps the last entry, i = 29, is 2505600 seconds after dt.
        int currentTimestamp = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getCurrent().getDt();
        for (int i = 0; i < 30; i++) {
            int timestamp = i * 60 * 60 * 24 + currentTimestamp;
            moonList.add(timestamp);
        }
        moonAdapter.notifyDataSetChanged();


        // The long cast comes before the multiplication by 1000, so epoch seconds cannot overflow
        // int arithmetic.
        Calendar calendar = Calendar.getInstance(Locale.KOREAN);
        calendar.setTimeInMillis((long) currentTimestamp * 1000);

        double phase = MoonCalculator.getPhase(calendar);
        // For example, phase 0.25 gives 7.25, truncated to index 7. The image and name arrays must
        // both have an entry at each index this can produce.
        int phaseIndex = (int) (phase * MAX_IMAGES_QTY_FLT);
        float lat = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat();
        boolean northSpherePerspective = lat > 0;

        String[] moon_phases = getResources().getStringArray(R.array.moon_phases_image_list);
        // If the image lookup fails, the error is printed and the moon keeps its previous image.
        try {
            imageMoon.setImageResource(ImageManager.getResId(moon_phases[phaseIndex], Drawable.class));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        String[] moon_phases_str = getResources().getStringArray(R.array.moon_phases_name_list);

        // Age is truncated to whole days. Illumination rises linearly to 100% at 14.77 days, then
        // falls toward 0 at 29.53. For example, age 10 gives 10 / 14.77 = 67%, and age 20 gives
        // 9.53 / 14.77 = 64%.
        int moonAge = (int) (phase * MoonCalculator.MOON_PHASE_LENGTH); //get age of moon
        float daysOld = moonAge;
        float illum = daysOld > 14.77f ? Math.abs(29.53f - daysOld) : daysOld;
        illum = illum / 14.77f * 100;
        // Recomputes the same index as phaseIndex, so the name matches the image shown.
        tvMoonPhase.setText(moon_phases_str[(int) (phase * MAX_IMAGES_QTY_FLT)]);

        tvDaysOld.setText(String.valueOf(moonAge) + getResources().getString(R.string.days_old));
        tvIllumination.setText(getResources().getString(R.string.illumination) + " " + String.valueOf((int) (illum)) + "%");

        // Treats the full moon as day 15 of a 30-day cycle. At moonAge 10 it is 5 days ahead. At
        // moonAge 15 or more it moves to the next cycle: moonAge 20 gives 45 - 20 = 25 days.
        long nextFullmoonTimestamp = (moonAge < 15) ? (15 - moonAge) * 60 * 60 * 24 + currentTimestamp : (45 - moonAge) * 60 * 60 * 24 + currentTimestamp;
        // New moon is taken as day 30, so moonAge 0 gives 30 days ahead and moonAge 29 gives 1 day.
        long nextNewmoonTimestamp = currentTimestamp + (30 - moonAge) * 60 * 60 * 24;

        // Both dates are formatted in the location's timezone using the user's date format setting
        // from SettingManager.
        tvNextFullmoon.setText(getResources().getString(R.string.next_fullmoon) + " : " + Convertor.getMonthDayWithTimezone(nextFullmoonTimestamp, forecaData.getLocation().getTzdiff(), this, SettingManager.getInstance().getDateFormat().getValue()));
        tvNextNewmoon.setText(getResources().getString(R.string.next_newmoon) + " : " + Convertor.getMonthDayWithTimezone(nextNewmoonTimestamp, forecaData.getLocation().getTzdiff(), this, SettingManager.getInstance().getDateFormat().getValue()));

    }

    /**
     * Closes the screen; the View parameter gives it the signature of a click handler.
     */
    public void backPressed(View view) {
        finish();
    }


    /**
     * Four receivers are registered here, and each must also be unregistered in onPause.
     * Registration happens before super.onResume.
     */
    @Override
    protected void onResume() {
        //for broadcast
        IntentFilter filter = new IntentFilter();
        // UpdateService's update action triggers a full redraw through receiver.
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

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
     * list must stay in step with onResume.
     */
    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        unregisterReceiver(receiverUpdateTime);
        unregisterReceiver(receiverUpdateMyLocation);
        unregisterReceiver(receiverUpdateWeatherData);
        super.onPause();
    }

    /**
     * Each receiver posts its work with runOnUiThread, because the work updates views.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("SunMoonActivity.receiver.run"));

                    showSunAndMoon();
                }
            });
        }
    };

    /**
     * UpdateService's time action triggers the same redraw, which refreshes the clock and sun
     * position.
     */
    private BroadcastReceiver receiverUpdateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("SunMoonActivity.receiverUpdateTime.run"));
                    showSunAndMoon();
                }
            });
        }
    };

    /**
     * A location update only closes the dialog and refreshes the spinner list; it does not redraw
     * the sun and moon views.
     */
    private BroadcastReceiver receiverUpdateMyLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("SunMoonActivity.receiverUpdateMyLocation.run"));
                    pDialog.dismiss();
                    locationAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Handles the outcome of a weather-data request. The "result" extra defaults to false, so a
     * broadcast without it takes the failure path and selects the last spinner item. The dialog is
     * dismissed in both cases.
     */
    private BroadcastReceiver receiverUpdateWeatherData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SMLog.e("DEBUG", String.format("SunMoonActivity.receiverUpdateWeatherData.run"));
                    Boolean result = intent.getBooleanExtra("result", false);

                    locationAdapter.notifyDataSetChanged();
                    if (result)
                    { //success
                        showSunAndMoon();
                    }
                    else
                    {
                        //select last location
                        spinnerLocation.setSelection(locationAdapter.getCount() - 1);

                    }
                    pDialog.dismiss();
                }
            });
        }
    };


    /**
     * Only REQUEST_ADD_LOCATION is handled. A RESULT_OK with a "select_index" extra selects that
     * position. A missing extra or missing data gives -1, which shows the dialog and requests a
     * weather update; receiverUpdateWeatherData later dismisses the dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ADD_LOCATION: {
                if (resultCode == RESULT_OK) {
                    int selectIndex = -1;
                    if (data != null)
                        selectIndex = data.getIntExtra("select_index", -1);

                    if (selectIndex == -1) {
                        pDialog.show();
                        DataManager.getInstance().updateWeatherData(null);
                    }
                    else
                    {
                        spinnerLocation.setSelection(selectIndex);
                    }
                }
                else //cancel
                {
                    // On cancel the list may still have changed, so the spinner is refreshed
                    // first.
                    locationAdapter.notifyDataSetChanged();
                    // An empty list closes the screen. If the saved index is now past the end, the
                    // last item is selected: for example, 3 locations with lastIndex 4 gives 3 <
                    // 5, so index 2 is selected.
                    if(DataManager.getInstance().getAryLocation().size() == 0) //empty user location
                        finish();
                    else if(DataManager.getInstance().getAryLocation().size() < SettingManager.getInstance().getLastIndex() + 1)
                    {
                        //select last location
                        spinnerLocation.setSelection(locationAdapter.getCount() - 1);

                    }
                }
            }
        }
    }

    /**
     * Grid adapter over moonList. Each cell shows the weekday initial and day number, plus the
     * moon image and phase name for that day's timestamp.
     */
    class MoonAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Integer> items;

        public MoonAdapter(Context context, ArrayList<Integer> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        // get a text on specific position in the list
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell view is reused, and the layout is inflated only when none is passed
            // in.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.sunmoon_item, null);
            }
            int timestamp = items.get(position);

            // Every cell reads the current location's timezone difference, so the dates follow
            // whichever location was last drawn.
            ForecaData forecaData = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getForecaData();

            TextView tvDate = (TextView) view.findViewById(R.id.date);
            TextView tvMoonStr = (TextView) view.findViewById(R.id.moonstr);
            ImageView imageView = (ImageView) view.findViewById(R.id.moonres);

            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            // The long cast prevents overflow when converting epoch seconds to milliseconds.
            calendar.setTimeInMillis((long) timestamp * 1000);

            // Shows the first character of the weekday name, then the day number from Convertor.
            tvDate.setText(Convertor.getWeekdayWithTimezone(timestamp, forecaData.getLocation().getTzdiff()).substring(0, 1) + " " + Convertor.getDayWithTimezone(timestamp, forecaData.getLocation().getTzdiff(), context));

            double phase = MoonCalculator.getPhase(calendar);
            MoonPhase mp = MoonPhase.fromInt((int) (phase * 8));

            Resources res = getResources();
            String[] moon_phases = res.getStringArray(R.array.moon_phases_image_list);
            float lat = DataManager.getInstance().getCurrentLocationData().getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat();
            boolean northSpherePerspective = lat > 0;
            // Uses the same 29 scaling as showSunAndMoon, so a cell's image and name come from one
            // index.
            int phaseIndex = (int) (phase * MAX_IMAGES_QTY_FLT);

            // Lookup errors are ignored here without printing.
            try {
                imageView.setImageResource(ImageManager.getResId(moon_phases[phaseIndex], Drawable.class));
            } catch (Exception exception) {
            }

            String[] moon_phases_str = res.getStringArray(R.array.moon_phases_name_list);
            // The name array is indexed with the same value as the image array.
            tvMoonStr.setText(moon_phases_str[phaseIndex]);
            return view;
        }
    }

}
