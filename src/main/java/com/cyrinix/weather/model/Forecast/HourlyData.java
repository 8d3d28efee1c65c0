package com.cyrinix.weather.model.Forecast;

/**
 * One hour's forecast: time dt as yyyy-MM-dd'T'HH:mm, temperature t, symbol code s,
 * precipitation pr in mm, relative humidity rh, wind direction wd and speed ws.
 */
public class HourlyData {
    private String dt;
    private int t;
    private String s;
    private String pr;
    private int rh;
    private int wd;
    private int ws;

    public String getDt() {
        return dt;
    }

    public int getT() {
        return t;
    }

    public String getS() {
        return s;
    }

    public String getPr() {
        return pr;
    }

    public int getRh() {
        return rh;
    }

    public int getWd() {
        return wd;
    }

    public int getWs() {
        return ws;
    }
}
