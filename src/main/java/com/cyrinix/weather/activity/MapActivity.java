/*
 * Lets the user pick a new place on a Google map and add it, with its current weather, to the
 * location list held by DataManager. When the map is ready it draws a marker for each saved
 * location and listens for taps. A tap runs AddDataAsyncTask, which reverse-geocodes the point
 * into the shared newLocationData, drops a selection marker and enables the add button. Pressing
 * add runs GetCurrentAsyncTask, which fetches weather for the geocoded coordinates into the same
 * object, appends it to the list and finishes with RESULT_OK. Adding reads what the geocoding step
 * wrote, so the button starts disabled.
 */
package com.cyrinix.weather.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.cyrinix.weather.R;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.gmaps.ResultData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.task.WeatherUtill;
import com.zenderex.tool.SMLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MapActivity extends BaseActivity implements GoogleMap.OnMapClickListener {

    static final LatLng SEOUL = new LatLng(37.566535, 126.977969);

    // Google Map
    private GoogleMap map;
    private MapFragment mapFragment;
    /**
     * Marker for the last geocoded tap. The add button's handler does nothing while it is null,
     * and each new tap removes it before geocoding again.
     */
    private Marker selectPosition;
    /**
     * One object shared by both tasks: AddDataAsyncTask writes the chosen geocoding result into
     * it, and GetCurrentAsyncTask adds weather to it and stores it in the list. Each successful
     * tap overwrites its location data.
     */
    private LocationWeatherData newLocationData = new LocationWeatherData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        SMLog.e("DEBUG", String.format("MapActivity"));

        selectPosition = null;
        // Stays disabled until a tap has been geocoded and marked, since adding reads the location
        // data that step fills in.
        this.findViewById(R.id.btn_add).setEnabled(false);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map arrives asynchronously, so markers and the tap listener are set up only
            // inside this callback.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    loadMap(googleMap);
                }
            });
        } else {
            Toast.makeText(this, "Error - Map Fragment was null!!", Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectPosition != null) {
                    new GetCurrentAsyncTask().execute();
                }
            }
        });
    }

    /**
     * Call back code
     */
    protected void loadMap(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            // Each non-null saved location gets a marker at its stored geometry, titled with the
            // long name of its first political component; null entries are skipped.
            ArrayList<AllData> arrayLocations = DataManager.getInstance().getAryLocation();
            for (int i = 0; i < arrayLocations.size(); i++) {
                if(arrayLocations.get(i) != null) {
                    LatLng position = new LatLng(arrayLocations.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat(), arrayLocations.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng());
                    map.addMarker(new MarkerOptions().position(position).title(arrayLocations.get(i).getLocationWeatherData().getLocationData().getFirstPolitical().getLong_name()));
                }
            }
            // Registered only once the map exists, so taps cannot start geocoding before the map
            // is ready.
            map.setOnMapClickListener(this);
        } else
            Toast.makeText(this, "Error - Map was null!!", Toast.LENGTH_SHORT).show();
    }

    public void backPressed(View view) {
        finish();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The previous selection marker is removed before the new lookup, so at most one is shown;
        // if the new lookup fails, none remains.
        if (selectPosition != null) {
            selectPosition.remove();
            selectPosition = null;
        }
        new AddDataAsyncTask().execute(latLng);
    }

    /**
     * Performs a blocking GET with 15-second connect and read timeouts and returns the body with
     * its lines joined without separators. A non-200 status or any exception yields an empty
     * string, which the caller treats as no answer. It blocks, so it runs inside
     * AddDataAsyncTask's background step.
     */
    public String getLatLongByURL(String requestURL) {
        URL url;
        String response = "";
        try {
            url = new URL(requestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoOutput(false);

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
            } else {
                response = "";

            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Fetches current weather for the geocoded point and appends the filled newLocationData to the
     * shared list. Both exceptions are caught and only printed, so onPostExecute appends the entry
     * even when the lookup or fetch failed, with its current weather left as it was.
     */
    private class GetCurrentAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = new ProgressDialog(MapActivity.this);
        private float newLocationLat = 0;
        private float newLocationLng = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.pleasewait));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Coordinates come from the geocoding result stored by the last successful tap,
                // not from the tapped point itself.
                newLocationLat = newLocationData.getLocationData().getGeometry().getLocation().getLat();
                newLocationLng = newLocationData.getLocationData().getGeometry().getLocation().getLng();

                try {
                    WeatherData weatherData = WeatherUtill.getNewWeatherData(newLocationLat, newLocationLng);
                    newLocationData.setCurrent(weatherData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing())
                dialog.dismiss();

            DataManager manager = DataManager.getInstance();
            AllData data = new AllData();
            data.setLocationWeatherData(newLocationData);
            // The list is DataManager's shared instance, so the new entry lives on after this
            // activity finishes with RESULT_OK and no result intent.
            manager.getAryLocation().add(data);

            setResult(RESULT_OK, null);
            finish();
        }
    }

    /**
     * Reverse-geocodes the tapped point into newLocationData. It returns the tapped LatLng unless
     * the request fails or finds nothing, and onPostExecute places a marker only for a non-null
     * result.
     */
    private class AddDataAsyncTask extends AsyncTask<LatLng, Void, LatLng> {
        ProgressDialog dialog = new ProgressDialog(MapActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.pleasewait));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected LatLng doInBackground(LatLng... latLngs) {
            try {
                // The tapped coordinates are sent as the address parameter, joined by a comma,
                // with Korean requested as the response language.
                String latLongURL = "https://maps.google.com/maps/api/geocode/json?address=" + latLngs[0].latitude + "," + latLngs[0].longitude + "&language=ko&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";

                String realLatLong = getLatLongByURL(latLongURL);

                Gson gson = new Gson();

                ResultData data = gson.fromJson(realLatLong, ResultData.class);

                // Gson returns null for the empty body that getLatLongByURL produces on any
                // failure, so a failed request draws no marker, nor does an answer with no results.
                if (data == null || data.getResults().length == 0) {
                    return null;
                }
                // Results are searched in priority order, and the first match at each level wins.
                // The order is: exactly three types with sublocality_level_1 first or third; three
                // types starting with sublocality_level_2; two types containing locality; two
                // types containing administrative_area_level_1; and finally the first result.
                // Example: types [political, sublocality, sublocality_level_1] match the first
                // pass by their third entry.
                if(data.getResults().length > 0) {
                    Boolean findValue = false;
                    for (int i = 0; i < data.getResults().length; i++) {
                        String[] arrayType = data.getResults()[i].getTypes();
                        if (arrayType.length == 3 && (arrayType[0].equals("sublocality_level_1") || arrayType[2].equals("sublocality_level_1"))) {
                            newLocationData.setLocationData(data.getResults()[i]);
                            findValue = true;
                            break;
                        }
                    }
                    if (!findValue) {
                        for (int i = 0; i < data.getResults().length; i++) {
                            String[] arrayType = data.getResults()[i].getTypes();
                            if (arrayType.length == 3 && arrayType[0].equals("sublocality_level_2")) {
                                newLocationData.setLocationData(data.getResults()[i]);
                                findValue = true;
                                break;
                            }
                        }
                    }
                    if (!findValue) {
                        for (int i = 0; i < data.getResults().length; i++) {
                            String[] arrayType = data.getResults()[i].getTypes();
                            if (arrayType.length == 2 && (arrayType[0].equals("locality") || arrayType[1].equals("locality"))) {
                                newLocationData.setLocationData(data.getResults()[i]);
                                findValue = true;
                                break;
                            }
                        }
                    }
                    if (!findValue) {
                        for (int i = 0; i < data.getResults().length; i++) {
                            String[] arrayType = data.getResults()[i].getTypes();
                            if (arrayType.length == 2 && (arrayType[0].equals("administrative_area_level_1") || arrayType[1].equals("administrative_area_level_1"))) {
                                newLocationData.setLocationData(data.getResults()[i]);
                                findValue = true;
                                break;
                            }
                        }
                    }
                    // This fallback sets newLocationData whenever at least one result exists, so
                    // onPostExecute always has a name to read.
                    if (!findValue) {
                        newLocationData.setLocationData(data.getResults()[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Returning the tapped point, not the geocoded geometry, puts the selection marker
            // exactly where the user tapped.
            return latLngs[0];
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            if (dialog.isShowing())
                dialog.dismiss();

            // geocoding gave no result
            if (latLng == null)
                return;

            // The title comes from the geocoded location's first political component, and the add
            // button is then enabled for this selection.
            selectPosition = map.addMarker(new MarkerOptions().position(latLng).title(newLocationData.getLocationData().getFirstPolitical().getLong_name()));

            MapActivity.this.findViewById(R.id.btn_add).setEnabled(true);
        }
    }
}
