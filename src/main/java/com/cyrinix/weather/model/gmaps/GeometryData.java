/*
 * Holds the point of a geocoded place within its geometry.
 */
package com.cyrinix.weather.model.gmaps;

public class GeometryData {
    private GeometryLocationData location;

    public GeometryLocationData getLocation() {
        return location;
    }
}
