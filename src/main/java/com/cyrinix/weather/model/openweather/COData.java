package com.cyrinix.weather.model.openweather;

/**
 * OpenWeather's carbon monoxide reading, kept as it came: volume mixing ratios (value) at
 * pressure levels (hPa) at time.
 */
public class COData {
    private String time;
    private Item[] data;

    static class Item {
        private float precision;
        private float pressure;
        private float value;
    }
}
