/*
 * Sunrise and sunset times that WeatherData.getSys() hands out, exposed only through getters.
 */
package com.cyrinix.weather.model.openweather;

public class SysData {
    private int sunrise;
    private int sunset;

    public int getSunrise() {
        return sunrise;
    }

    public int getSunset() {
        return sunset;
    }
}
