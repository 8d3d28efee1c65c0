package com.cyrinix.weather.model.openweather;

/**
 * OpenWeather's current weather: dt is the observation time and sys holds sunrise and sunset,
 * all in epoch seconds.
 */
public class WeatherData {
    private int dt;
    private SysData sys;

    public int getDt() {
        return dt;
    }

    public SysData getSys() {
        return sys;
    }
}
