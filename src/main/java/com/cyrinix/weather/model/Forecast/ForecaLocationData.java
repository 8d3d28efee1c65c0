package com.cyrinix.weather.model.Forecast;

/**
 * The forecast place's offset from GMT in hours, signed, e.g. "+9", so "GMT" + tzdiff names its
 * time zone.
 */
public class ForecaLocationData {
    private String tzdiff;

    public String getTzdiff() {
        return tzdiff;
    }
}
