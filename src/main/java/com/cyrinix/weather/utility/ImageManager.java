package com.cyrinix.weather.utility;

import android.graphics.drawable.Drawable;

import com.cyrinix.weather.WeatherApp;

/**
 * Turns a resource name into its id. Drawable.class stands for the drawable resources; an unknown
 * name gives 0.
 */
public class ImageManager {
    public static int getResId(String name, Class<?> type) {
        String defType = type == Drawable.class ? "drawable" : type.getSimpleName().toLowerCase();
        return WeatherApp.getAppContext().getResources().getIdentifier(name, defType, WeatherApp.getAppContext().getPackageName());
    }
}
