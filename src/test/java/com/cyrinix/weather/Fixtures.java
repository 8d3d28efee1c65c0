/*
 * savePlace builds a saved place the way the app does: it geocodes the name, appends the entry to
 * DataManager's list, fetches its weather with TaskGetWeather and then saves. idleUntil lets a
 * test wait for main-thread results while background work keeps running.
 */
package com.cyrinix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.stubs.WebServicesStandIn;
import com.cyrinix.weather.task.TaskGetWeather;
import com.cyrinix.weather.task.WeatherUtill;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Saved places whose weather comes from the stand-in services, fetched by the app's own task. */
public class Fixtures {
    public static AllData savePlace(String name) throws Exception {
        WebServicesStandIn.start();
        LocationWeatherData locationWeatherData = new LocationWeatherData();
        // Takes the first geocoder result for the name in Korean, so a name with no result fails
        // here with an exception.
        locationWeatherData.setLocationData(WeatherUtill.getGoogleLocationResultData(name, "ko").getResults()[0]);
        AllData data = new AllData();
        data.setLocationWeatherData(locationWeatherData);
        ArrayList<AllData> locations = DataManager.getInstance().getAryLocation();
        locations.add(data);
        // The task is given the new entry's index, size() - 1, and the wait gives up after 30
        // seconds.
        new TaskGetWeather(null).execute(locations.size() - 1).get(30, TimeUnit.SECONDS);
        // Runs what the task posted to the main looper, so the entry holds its weather before the
        // list is saved.
        shadowOf(Looper.getMainLooper()).idle();
        DataManager.getInstance().save();
        return data;
    }

    /** Runs the main looper until the condition holds or 20 s pass. */
    public static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each round checks right after idling, so a condition that already holds returns at once;
        // the real sleep only gives other threads time to work.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }
}
