package com.cyrinix.weather.model.aqicn;

/**
 * WAQI's feed answer: status "ok" and the station's readings in data.
 */
public class AQICnData {
    private String status;
    private AQICnItemData data;

    public AQICnItemData getData() {
        return data;
    }
}
