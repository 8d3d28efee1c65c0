package com.cyrinix.weather.model.Banner;

/**
 * The banner server's answer: rt is "ok" or "fail", adtype "G" for an interstitial or another
 * value for an image banner at imgurl that opens adurl.
 */
public class ParamSet {
    private String rt;
    private String adtype;
    private String imgurl;
    private String adurl;

    public String getRt() {
        return rt;
    }

    public String getAdtype() {
        return adtype;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getAdurl() {
        return adurl;
    }
}
