/*
 * Mutable container that gathers one location's results in one object: current weather, hourly and
 * daily forecasts, a list of AlarmItemData, O3 and CO readings, and two separate air-quality
 * records. Each getter returns null until its setter has been called, because no field is
 * initialized except isGPS. Setters store the reference they are given and getters return that
 * same reference, so a change to a returned object is seen by every holder of this container.
 */
package com.cyrinix.weather.model;

import com.cyrinix.weather.model.airvisual.AVPData;
import com.cyrinix.weather.model.aqicn.AQICnData;
import com.cyrinix.weather.model.openweather.COData;
import com.cyrinix.weather.model.openweather.DailyForecastData;
import com.cyrinix.weather.model.openweather.HourlyData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.O3Data;

import java.util.ArrayList;

public class AllData {
    private LocationWeatherData locationWeatherData;
    private HourlyData hourlyData;
    private DailyForecastData dailyForecastData;
    /**
     * The same list object is returned by getAlarmData, so adding or removing items through that
     * reference changes this container's list.
     */
    private ArrayList<AlarmItemData> alarmData;
    private O3Data o3Data;
    private COData coData;
    /**
     * Two air-quality records of different types are held side by side; setting one does not clear
     * or change the other.
     */
    private AVPData avpData;
    private AQICnData aqiCnData;

    private Boolean isGPS = false;

    public LocationWeatherData getLocationWeatherData() {
        return locationWeatherData;
    }

    public void setLocationWeatherData(LocationWeatherData locationWeatherData) {
        this.locationWeatherData = locationWeatherData;
    }

    public HourlyData getHourlyData() {
        return hourlyData;
    }

    public void setHourlyData(HourlyData hourlyData) {
        this.hourlyData = hourlyData;
    }

    public DailyForecastData getDailyForecastData() {
        return dailyForecastData;
    }

    public void setDailyForecastData(DailyForecastData dailyForecastData) {
        this.dailyForecastData = dailyForecastData;
    }

    public O3Data getO3Data() {
        return o3Data;
    }

    public void setO3Data(O3Data o3Data) {
        this.o3Data = o3Data;
    }

    public COData getCoData() {
        return coData;
    }

    public void setCoData(COData coData) {
        this.coData = coData;
    }

    /**
     * May return null if setAlarmData was never called, so callers should check before iterating.
     */
    public ArrayList<AlarmItemData> getAlarmData() {
        return alarmData;
    }

    public void setAlarmData(ArrayList<AlarmItemData> alarmData) {
        this.alarmData = alarmData;
    }

    public AVPData getAvpData() {
        return avpData;
    }

    public void setAvpData(AVPData avpData) {
        this.avpData = avpData;
    }

    public AQICnData getAqiCnData() {
        return aqiCnData;
    }

    public void setAqiCnData(AQICnData aqiCnData) {
        this.aqiCnData = aqiCnData;
    }
}
