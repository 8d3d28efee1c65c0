/*
 * Wraps a single ParamSet that is stored and returned by reference and stays null until set.
 */
package com.cyrinix.weather.model.Banner;

public class BannerResponse {
    private ParamSet paramset;

    public ParamSet getParamset() {
        return paramset;
    }

    public void setParamset(ParamSet paramset) {
        this.paramset = paramset;
    }
}
