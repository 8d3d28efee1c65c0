package com.cyrinix.weather.model.openweather;

import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.gmaps.ResultItemData;

/**
 * A saved place: the geocoder result chosen for it, its current weather and its forecast. Each
 * part stays null until set.
 */
public class LocationWeatherData {
    private ResultItemData locationData;
    private WeatherData current;
    private ForecaData forecaData;

    public ResultItemData getLocationData() {
        return locationData;
    }

    public void setLocationData(ResultItemData locationData) {
        this.locationData = locationData;
    }

    public WeatherData getCurrent() {
        return current;
    }

    public void setCurrent(WeatherData current) {
        this.current = current;
    }

    public ForecaData getForecaData() {
        return forecaData;
    }

    public void setForecaData(ForecaData forecaData) {
        this.forecaData = forecaData;
    }
}
