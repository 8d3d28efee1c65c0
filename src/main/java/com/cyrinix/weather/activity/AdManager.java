/*
 * Hands every caller the same process-wide interstitial, created and asked to load only once.
 */
package com.cyrinix.weather.activity;

import com.cyrinix.weather.WeatherApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hands out one interstitial ad that it asked to load.
 */
public class AdManager {
    private static InterstitialAd interstitialAd;

    public InterstitialAd getAd() {
        // Later calls return that same object whether or not its load has finished.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(WeatherApp.getAppContext());
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        return interstitialAd;
    }
}
