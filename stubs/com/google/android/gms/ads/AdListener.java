package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener (not served here): the callbacks AdManager overrides.
 */
public class AdListener {
    /** Called when an ad has loaded. */
    public void a() {
    }

    /** Called when the ad opens. */
    public void b() {
    }

    /** Called when the shown ad is closed. */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
