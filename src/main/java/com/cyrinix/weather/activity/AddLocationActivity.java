/*
 * Fills one list, shared with RecentListAdapter, with either the saved locations' data or the
 * geocoder results for a typed name. clear rebuilds the list from DataManager. A search runs
 * SearchAsyncTask, which geocodes off the main thread behind a non-cancelable progress dialog and
 * then refills the same list.
 */
package com.cyrinix.weather.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.RecentListAdapter;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.gmaps.ResultData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.task.WeatherUtill;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;

/**
 * Lists the saved locations, or the places a name search finds; RecentListAdapter turns a tap on a
 * row into this screen's result. The map button hands the result over to MapActivity.
 */
public class AddLocationActivity extends BaseActivity {
    EditText etSearch;
    ListView listView;
    RecentListAdapter lstAdt;
    /**
     * This is the backing list of lstAdt. It is cleared and refilled in place and never replaced,
     * so the adapter keeps seeing it.
     */
    ArrayList<LocationWeatherData> aryData = new ArrayList<>();
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlocation);
        SMLog.e("DEBUG", String.format("AddLocationActivity"));

        etSearch = findViewById(R.id.search);
        listView = findViewById(R.id.listview);
        lstAdt = new RecentListAdapter(this, R.layout.addlocation_item, aryData);
        listView.setAdapter(lstAdt);

        // Built once and reused by every search.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.pleasewait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etSearch.getText().toString();
                // An empty field starts no search, but any other text is sent, even spaces only.
                if (name.length() > 0)
                    new SearchAsyncTask().execute(name);
            }
        });

        findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MapActivity's result goes straight to the screen that opened this one.
                Intent intent = new Intent(AddLocationActivity.this, MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                // Closing here leaves MapActivity as the screen that delivers the result.
                finish();
            }
        });

        // The screen starts with the saved locations listed.
        clear(null);
    }

    public void backPressed(View view) {
        finish();
    }

    /**
     * Empties the search field and lists the saved locations again, so a row's position is its
     * index in DataManager's list.
     */
    public void clear(View view) {
        etSearch.setText("");
        aryData.clear();
        for (AllData data : DataManager.getInstance().getAryLocation())
            aryData.add(data.getLocationWeatherData());
        lstAdt.notifyDataSetChanged();
    }

    /**
     * Geocodes a place name and lists each result with its location data only.
     */
    private class SearchAsyncTask extends AsyncTask<String, Void, ResultData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground starts and dismissed first in onPostExecute, whether the
            // search worked or not.
            pDialog.show();
        }

        @Override
        protected ResultData doInBackground(String... params) {
            try {
                // Any failure is logged and returns null, which onPostExecute shows as no results.
                return WeatherUtill.getGoogleLocationResultData(params[0], "ko");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultData data) {
            pDialog.dismiss();

            // The saved locations are cleared first, so a failed or empty search leaves an empty
            // list and the toast below.
            aryData.clear();
            if (data != null) {
                for (int i = 0; i < data.getResults().length; i++) {
                    // Each result gets its own LocationWeatherData that holds only the place, with
                    // no weather set.
                    LocationWeatherData locationWeatherData = new LocationWeatherData();
                    locationWeatherData.setLocationData(data.getResults()[i]);
                    aryData.add(locationWeatherData);
                }
            }
            lstAdt.notifyDataSetChanged();

            // The toast appears for a null answer and for zero results alike.
            if (aryData.size() == 0)
                Toast.makeText(AddLocationActivity.this, getString(R.string.no_result), Toast.LENGTH_SHORT).show();
        }
    }
}
