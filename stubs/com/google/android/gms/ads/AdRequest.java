package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request (not served here): only the members the app calls, asking no server.
 */
public class AdRequest {

    public static class Builder {

        /** Marks a test device; the stand-in asks no server, so it only accepts the id. */
        public Builder b(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
