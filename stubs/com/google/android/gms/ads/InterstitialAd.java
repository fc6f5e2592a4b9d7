package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's interstitial (not served here): it asks no server and never becomes ready,
 * so callers take their not-ready branch.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Never called back here, unlike AdMob.
     */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded and ready to show: never, here. */
    public boolean a() {
        return false;
    }

    /** Shows the ad; with none ever ready there is nothing to show. */
    public void b() {
    }
}
