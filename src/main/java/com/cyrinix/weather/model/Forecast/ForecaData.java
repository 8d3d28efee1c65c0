/*
 * Top-level holder for one response: a current-conditions object, arrays of daily and hourly
 * entries, and location data. Arrays are stored and returned by reference without copying.
 */
package com.cyrinix.weather.model.Forecast;

public class ForecaData {
    private CCData cc;
    private DailyData[] daily;
    /**
     * HourlyData here resolves to this package's class, not the HourlyData used elsewhere in the
     * model.
     */
    private HourlyData[] hourly;
    private ForecaLocationData location;

    public CCData getCc() {
        return cc;
    }

    public void setCc(CCData cc) {
        this.cc = cc;
    }

    public DailyData[] getDaily() {
        return daily;
    }

    public void setDaily(DailyData[] daily) {
        this.daily = daily;
    }

    public HourlyData[] getHourly() {
        return hourly;
    }

    public void setHourly(HourlyData[] hourly) {
        this.hourly = hourly;
    }

    public ForecaLocationData getLocation() {
        return location;
    }

    public void setLocation(ForecaLocationData location) {
        this.location = location;
    }

}
