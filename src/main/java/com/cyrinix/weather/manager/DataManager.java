/*
 * Keeps the app's saved locations and their weather in one shared instance, stored as JSON in the
 * app-private file data.json. init must run first: it stores the Context that save, load, the
 * preferences writer and both background tasks use, then loads the list.
 * GetMyLocationDataAsyncTask reverse-geocodes a device position and fetches weather for it into
 * currentLocation, then saves and broadcasts UPDATEMYLOCATION_ACTION along with a widget update.
 * TaskGetWeather refreshes entries already in the list in place on a background thread, then saves
 * and broadcasts UPDATEWEATHERDATA_ACTION.
 */
package com.cyrinix.weather.manager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrinix.weather.WeatherApp;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.airvisual.AVPData;
import com.cyrinix.weather.model.aqicn.AQICnData;
import com.cyrinix.weather.model.gmaps.ResultData;
import com.cyrinix.weather.model.openweather.COData;
import com.cyrinix.weather.model.openweather.DailyForecastData;
import com.cyrinix.weather.model.openweather.HourlyData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.O3Data;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.task.WeatherUtill;
import com.cyrinix.weather.widget.WidgetProvider;
import com.zenderex.tool.SMLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class DataManager {
    private static final String TAG = DataManager.class.getCanonicalName();
    /**
     * Created lazily by getInstance; every caller, including the inner tasks, shares this one
     * object.
     */
    private static DataManager instance;

    /**
     * The saved list that save writes and load replaces. getCurrentLocationData indexes into it.
     */
    private ArrayList<AllData> aryLocation;
    /**
     * Filled by the device-location task and kept only in memory, because save serializes
     * aryLocation and not this field.
     */
    private AllData currentLocation;

    /**
     * Broadcast action names that receivers match. The location and weather tasks send the last
     * two when they finish.
     */
    public static String UPDATEADS_ACTION = "com.cyrinix.weather.UPDATEADS";
    public static String UPDATEMYLOCATION_ACTION = "com.cyrinix.weather.UPDATEMYLOCATION";
    public static String UPDATEWEATHERDATA_ACTION = "com.cyrinix.weather.UPDATEWEATHERDATA";

    /**
     * Must be set by init before save, load, saveLocationInfo or either task runs, because all of
     * them go through it.
     */
    private Context context;

    public void setAryLocation(ArrayList<AllData> aryLocation) {
    }

    /**
     * Stores the context and then reads data.json, so a second call replaces the in-memory list
     * with the file contents.
     */
    public void init(Context context) {
        this.context = context;
        load();
    }

    /**
     * Writes the whole list as one JSON string and overwrites data.json each time. Write errors
     * are only printed, so callers cannot tell whether the save succeeded.
     */
    public void save() {
        Gson gson = new Gson();
        String json = gson.toJson(aryLocation);
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.
                    openFileOutput("data.json", Context.MODE_PRIVATE));
            outputStreamWriter.write(json);
            outputStreamWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the file's lines without newlines, which JSON tolerates. A missing or
     * unreadable file is only logged, and the parse result is used as is.
     */
    public void load() {
        String json = "";
        try {
            InputStream inputStream = context.openFileInput("data.json");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                json = stringBuilder.toString();
            }
        } catch ( FileNotFoundException e ) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch ( IOException e ) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<AllData>>(){}.getType();

        aryLocation = gson.fromJson(json, listType);

        // Guarantees a non-null list after load when parsing yields nothing, so getAryLocation
        // callers can iterate without a null check.
        if ( aryLocation == null ) {
            aryLocation = new ArrayList<AllData>();
        }
    }

    public ArrayList<AllData> getAryLocation() {
        return aryLocation;
    }

    public AllData getCurrentLocationData() {
        // The index saved in SettingManager must lie within the list. An empty list or a stale
        // index throws IndexOutOfBoundsException.
        return aryLocation.get(SettingManager.getInstance().getLastIndex());
    }

    public static DataManager getInstance() {
        if ( instance == null )
            instance = new DataManager();
        return instance;
    }

    /**
     * bAdd does not change what the task fetches. It is only passed through as the "Add" extra of
     * the finishing broadcast.
     */
    public void setMyLocation(Location location, Boolean bAdd) {
        GetMyLocationDataAsyncTask task = new GetMyLocationDataAsyncTask(bAdd);
        task.execute(location);
    }

    /**
     * A null index runs the task with no parameters, which refreshes only entries that have no
     * hourly data yet. A non-null index refreshes just that position.
     */
    public void updateWeatherData(Integer index) {
        if ( index != null) {
            TaskGetWeather task = new TaskGetWeather();
            task.execute(index);
        } else {
            TaskGetWeather task = new TaskGetWeather();
            task.execute();
        }
    }

    public AllData getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(AllData currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * Stores the raw geocoding response together with today's date in shared preferences. commit
     * writes synchronously, which suits this method because it runs on the background thread.
     */
    public void saveLocationInfo(String response) {
        SharedPreferences preferences = context.getSharedPreferences(WeatherApp.PREFERENCE_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // Date.getYear counts from 1900 and getMonth from 0, hence the + 1900 and + 1. The format
        // zero-pads month and day to two digits.
        String currentDate = String.format("%4d-%02d-%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WeatherApp.PREF_KEY_DATE, currentDate);
        editor.putString(WeatherApp.PREF_KEY_RESPONSE, response);
        editor.commit();
    }

    /**
     * Performs a GET with 15-second connect and read timeouts and returns the body joined without
     * line breaks. A non-200 status returns an empty string, and an exception returns whatever was
     * read before it.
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
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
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
     * Runs one lookup for a device position. It geocodes the coordinates, fetches weather for the
     * chosen place, and publishes the result through the singleton's currentLocation.
     */
    public class GetMyLocationDataAsyncTask extends AsyncTask<Location, Void, Boolean> {
        AllData newData = new AllData();
        String m_strRep;

        private float newLocationLat = 0 ;
        private float newLocationLng = 0 ;

        private float selectLocationLat = 0 ;
        private float selectLocationLng = 0 ;

        Boolean mAdd = false;

        public GetMyLocationDataAsyncTask(Boolean bAdd) {
            mAdd = bAdd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The first four data sources after the location lookup (current weather, Foreca, hourly
         * and daily) must all succeed, or the task returns false and leaves currentLocation
         * untouched. The four air-quality fetches that follow are optional: a failure is only
         * logged and leaves that field unset.
         */
        @Override
        protected Boolean doInBackground(Location... params) {
            LocationWeatherData locationWeatherData = new LocationWeatherData();

            try {
                // The coordinates are sent as the address parameter of the Google Maps Geocoding
                // API, with Korean chosen as the response language.
                String strUrl = "https://maps.google.com/maps/api/geocode/json?address=" + String.valueOf(params[0].getLatitude()) + "," + String.valueOf(params[0].getLongitude()) + "&language=ko&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";
                String strRep = getLatLongByURL(strUrl);
                Gson gson = new Gson();
                ResultData locationData = gson.fromJson(strRep, ResultData.class);

                if ( locationData == null ) return null;

                // The raw response is saved to preferences before a result is chosen, so it is
                // stored even when a later step fails.
                saveLocationInfo(strRep);

                // Results are searched from the most specific area type to the broadest:
                // sublocality level 1, then level 2, then locality, then administrative area level
                // 1, and finally the first result.
                if ( locationData.getResults().length > 0 ) {
                    Boolean bFound = false;

                    // search sublocality level 1
                    for ( int i = 0 ; i < locationData.getResults().length ; i++ ) {
                        String[] types = locationData.getResults()[i].getTypes();

                        // A match needs exactly three types with the wanted one first or last. For
                        // example, [political, sublocality, sublocality_level_1] matches, but any
                        // array of four types never does.
                        if ( types.length == 3 && (types[0].equals("sublocality_level_1") || types[2].equals("sublocality_level_1") )) {
                            locationWeatherData.setLocationData(locationData.getResults()[i]);
                            bFound = true;
                            break;
                        }
                    }

                    if ( !bFound ) {
                        // search sublocality level 2
                        for ( int i = 0 ; i < locationData.getResults().length ; i++ ) {
                            String[] types = locationData.getResults()[i].getTypes();

                            if ( types.length == 3 && (types[0].equals("sublocality_level_2") || types[2].equals("sublocality_level_2") )) {
                                locationWeatherData.setLocationData(locationData.getResults()[i]);
                                bFound = true;
                                break;
                            }
                        }

                    }

                    if ( !bFound ) {
                        // search locality location
                        for ( int i = 0 ; i < locationData.getResults().length ; i++ ) {
                            String[] types = locationData.getResults()[i].getTypes();

                            // Locality and administrative-area matches instead need exactly two
                            // types, with the wanted type in either position.
                            if ( types.length == 2 && (types[0].equals("locality") || types[1].equals("locality") )) {
                                locationWeatherData.setLocationData(locationData.getResults()[i]);
                                bFound = true;
                                break;
                            }
                        }
                    }

                    if ( !bFound ) {
                        // search administrative area level 1
                        for ( int i = 0 ; i < locationData.getResults().length ; i++ ) {
                            String[] types = locationData.getResults()[i].getTypes();

                            if ( types.length == 2 && (types[0].equals("administrative_area_level_1") || types[1].equals("administrative_area_level_1") )) {
                                locationWeatherData.setLocationData(locationData.getResults()[i]);
                                bFound = true;
                                break;
                            }
                        }
                    }

                    if ( !bFound ) {
                        locationWeatherData.setLocationData(locationData.getResults()[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                // The coordinates come from the chosen geocoding result, not from the Location
                // passed in, so weather matches the named place.
                newLocationLat = locationWeatherData.getLocationData().getGeometry().getLocation().getLat();
                newLocationLng = locationWeatherData.getLocationData().getGeometry().getLocation().getLng();

                // get weather data
                WeatherData currentWeather = WeatherUtill.getNewWeatherData(newLocationLat, newLocationLng);
                locationWeatherData.setCurrent(currentWeather);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);

                return false;
            }

            newData.setLocationWeatherData(locationWeatherData);

            LocationWeatherData weatherData = newData.getLocationWeatherData();

            // These are the same coordinates read again from newData. The current weather fetched
            // next replaces the one set above.
            selectLocationLat = weatherData.getLocationData().getGeometry().getLocation().getLat();
            selectLocationLng = weatherData.getLocationData().getGeometry().getLocation().getLng();

            try {
                WeatherData currentWeather = WeatherUtill.getWeatherByCity(selectLocationLat, selectLocationLng);

                newData.getLocationWeatherData().setCurrent(currentWeather);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);

                return false;
            }

            try {
                ForecaData forecaData = WeatherUtill.getForecaData(selectLocationLat, selectLocationLng);
                newData.getLocationWeatherData().setForecaData(forecaData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);

                return false;
            }

            try {
                HourlyData hourlyData = WeatherUtill.getHourlyData(selectLocationLat, selectLocationLng);
                newData.setHourlyData(hourlyData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);

                return false;
            }

            try {
                DailyForecastData dailyForecastData = WeatherUtill.getDailyForecastData(selectLocationLat, selectLocationLng);
                newData.setDailyForecastData(dailyForecastData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);

                return false;
            }

            try {
                O3Data o3Data = WeatherUtill.getO3Data(selectLocationLat, selectLocationLng);
                newData.setO3Data(o3Data);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
            }

            try {
                COData coData = WeatherUtill.getCOData(selectLocationLat, selectLocationLng);
                newData.setCoData(coData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
            }

            try {
                AVPData avpData = WeatherUtill.getAVPData(selectLocationLat, selectLocationLng);
                newData.setAvpData(avpData);
                // toString runs after setAvpData, so a null result is still stored, and the
                // resulting exception is only logged.
                SMLog.e("DEBUG", String.format("avpData:%s", avpData.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
            }

            try {
                AQICnData aqiCnData = WeatherUtill.getAQICnData(selectLocationLat, selectLocationLng);
                newData.setAqiCnData(aqiCnData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
            }

            // Only the singleton's currentLocation is updated; the saved list does not gain this
            // entry here.
            DataManager.getInstance().setCurrentLocation(newData);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bResult) {
            // onPostExecute runs even when doInBackground returned false, so the list is saved and
            // both broadcasts are sent on failure too, with "Result" carrying the outcome.
            DataManager.getInstance().save();

            Intent intent = new Intent();
            intent.putExtra("Add", mAdd);
            intent.putExtra("Result", bResult);
            intent.setAction(DataManager.UPDATEMYLOCATION_ACTION);
            context.sendBroadcast(intent);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if ( appWidgetManager != null) {
                Intent updateIntent = new Intent(context, WidgetProvider.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Sends the update to every widget instance of WidgetProvider so they all redraw
                // from the new data.
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));

                context.sendBroadcast(updateIntent);
            }
        }
    }

    /**
     * Refreshes weather for entries already in the saved list, writing the results straight into
     * those AllData objects.
     */
    private  class TaskGetWeather extends AsyncTask<Integer, Void, Boolean> {
        String m_strRep;

        private float selectLocationLat = 0 ;
        private float selectLocationLng = 0 ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            ArrayList<AllData> locations = DataManager.getInstance().getAryLocation();

            // With no parameter, entries that already have hourly data are skipped. With an index,
            // every other position is skipped. An index outside the list therefore refreshes
            // nothing.
            for (int i = 0; i < locations.size(); i++) {
                if (params.length == 0) {
                    if (locations.get(i).getHourlyData() != null)
                        continue;
                }
                else {
                    if (params[0] != i) {
                        Log.d(TAG, "Skip " + String.valueOf(i));
                        continue;
                    }
                }

                // Each data source is fetched in its own try block, so one failure keeps that
                // entry's previous value and does not stop the remaining fetches or entries.
                LocationWeatherData weatherData = locations.get(i).getLocationWeatherData();
                selectLocationLat = weatherData.getLocationData().getGeometry().getLocation().getLat();
                selectLocationLng = weatherData.getLocationData().getGeometry().getLocation().getLng();

                try {
                    WeatherData currentWeather = WeatherUtill.getWeatherByCity(selectLocationLat, selectLocationLng);

                    locations.get(i).getLocationWeatherData().setCurrent(currentWeather);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ForecaData forecaData = WeatherUtill.getForecaData(selectLocationLat, selectLocationLng);
                    locations.get(i).getLocationWeatherData().setForecaData(forecaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    HourlyData hourlyData = WeatherUtill.getHourlyData(selectLocationLat, selectLocationLng);
                    locations.get(i).setHourlyData(hourlyData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    DailyForecastData dailyForecastData = WeatherUtill.getDailyForecastData(selectLocationLat, selectLocationLng);
                    locations.get(i).setDailyForecastData(dailyForecastData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    O3Data o3Data = WeatherUtill.getO3Data(selectLocationLat, selectLocationLng);
                    locations.get(i).setO3Data(o3Data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    COData coData = WeatherUtill.getCOData(selectLocationLat, selectLocationLng);
                    locations.get(i).setCoData(coData);
                } catch (Exception e) {
                }

                try {
                    AVPData avpData = WeatherUtill.getAVPData(selectLocationLat, selectLocationLng);
                    locations.get(i).setAvpData(avpData);
                    SMLog.e("DEBUG", String.format("avpData:%s", avpData.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    SMLog.e("DEBUG", e);
                }

                try {
                    AQICnData aqiCnData = WeatherUtill.getAQICnData(selectLocationLat, selectLocationLng);
                    locations.get(i).setAqiCnData(aqiCnData);
                } catch (Exception e) {
                    e.printStackTrace();
                    SMLog.e("DEBUG", e);
                }
            }

            // The result reports only whether an index was given, not whether any fetch succeeded.
            if ( params.length != 0 ) return true;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Saving on completion makes the in-place updates to the list persistent before
            // listeners are told through UPDATEWEATHERDATA_ACTION.
            DataManager.getInstance().save();

            Intent intent = new Intent();
            intent.putExtra("result", result);
            intent.setAction(DataManager.UPDATEWEATHERDATA_ACTION);
            context.sendBroadcast(intent);
        }

        public void TaskGetWeather() {
        }
    }
}
