package com.cyrinix.weather.model.openweather;

/**
 * OpenWeather's daily forecast, kept as it came: each day's time dt (epoch seconds), its lowest
 * and highest temperature and its humidity.
 */
public class DailyForecastData {
    private String cod;
    private int cnt;
    private Item[] list;

    static class Item {
        private int dt;
        private Temp temp;
        private int humidity;
    }

    static class Temp {
        private float min;
        private float max;
    }
}
