// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd).
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never gets one: every load fails with "no fill". */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /** With no ad loaded there is nothing to show. */
    public void show() {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
