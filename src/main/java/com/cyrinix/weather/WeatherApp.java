package com.cyrinix.weather;

import android.app.Application;
import android.content.Context;

import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;

/**
 * Keeps the application context for code that has none and prepares the setting and data
 * managers before any screen, service or widget reads them.
 */
public class WeatherApp extends Application {
    public static final String PREFERENCE_NAME = "com.cyrinix.weather.location";
    public static final String PREF_KEY_DATE = "date";
    public static final String PREF_KEY_RESPONSE = "response";

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SettingManager.getInstance().init(appContext);
        DataManager.getInstance().init(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
