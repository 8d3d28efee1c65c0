package com.cyrinix.weather.model.airvisual;

/**
 * AirVisual's nearest-city answer, kept as it came: the city and its current pollution indexes
 * (US and China scales).
 */
public class AVPData {
    private String status;
    private Data data;

    static class Data {
        private String city;
        private String state;
        private String country;
        private Current current;
    }

    static class Current {
        private Pollution pollution;
    }

    static class Pollution {
        private String ts;
        private int aqius;
        private String mainus;
        private int aqicn;
        private String maincn;
    }
}
