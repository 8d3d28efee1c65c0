package com.cyrinix.weather.model.gmaps;

/**
 * A geocoded point in degrees.
 */
public class GeometryLocationData {
    private float lat;
    private float lng;

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }
}
