package com.cyrinix.weather.model.Forecast;

/**
 * Current conditions: symbol code s, temperature t and feels-like tf in Celsius, uv index, wind
 * direction wd in degrees and speed ws, and observation time dt as yyyy-MM-dd'T'HH:mm:ss.
 */
public class CCData {
    private String dt;
    private String s;
    private int t;
    private int tf;
    private int uv;
    private int wd;
    private int ws;

    public String getDt() {
        return dt;
    }

    public String getS() {
        return s;
    }

    public int getT() {
        return t;
    }

    public int getTf() {
        return tf;
    }

    public int getUv() {
        return uv;
    }

    public int getWd() {
        return wd;
    }

    public int getWs() {
        return ws;
    }
}
