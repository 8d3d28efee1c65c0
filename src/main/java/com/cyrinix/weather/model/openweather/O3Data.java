package com.cyrinix.weather.model.openweather;

/**
 * OpenWeather's ozone reading: the column amount data (Dobson units) at time.
 */
public class O3Data {
    private String time;
    private float data;

    public float getData() {
        return data;
    }
}
