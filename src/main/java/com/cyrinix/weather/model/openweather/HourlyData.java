package com.cyrinix.weather.model.openweather;

/**
 * OpenWeather's 3-hourly forecast, kept as it came: each entry's time dt (epoch seconds) and
 * temperature and humidity in main.
 */
public class HourlyData {
    private String cod;
    private int cnt;
    private Item[] list;

    static class Item {
        private int dt;
        private Main main;
    }

    static class Main {
        private float temp;
        private int humidity;
    }
}
