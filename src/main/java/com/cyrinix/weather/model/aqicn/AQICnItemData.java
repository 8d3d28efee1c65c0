/*
 * Holds the air quality index that a WAQI station feed reports.
 */
package com.cyrinix.weather.model.aqicn;

public class AQICnItemData {
    private int aqi;

    public int getAqi() {
        return aqi;
    }
}
