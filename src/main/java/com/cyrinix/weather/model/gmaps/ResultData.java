package com.cyrinix.weather.model.gmaps;

/**
 * A geocoder answer: status ("OK" or "ZERO_RESULTS") and the matching places, most specific first.
 */
public class ResultData {
    private String status;
    private ResultItemData[] results;

    public String getStatus() {
        return status;
    }

    public ResultItemData[] getResults() {
        return results;
    }
}
