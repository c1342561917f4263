// Stand-in for the ad service's full-screen ad (com.google.android.gms.ads.InterstitialAd), which
// is not rebuilt here: it loads no ad and calls no server, so isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * The real loadAd throws without an ad unit ID; this one does not.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
