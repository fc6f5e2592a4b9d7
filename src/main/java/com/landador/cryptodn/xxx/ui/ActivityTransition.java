package com.landador.cryptodn.xxx.ui;

import android.app.Activity;

import com.landador.cryptodn.xxx.network.NetworkUtils;

/**
 * Picks the animation of an activity change from a NetworkUtils TAB_* value: TAB_LOSER where a
 * screen goes forward, TAB_GAINER where it goes back, TAB_ALL where it closes.
 */
public class ActivityTransition {

    public static void applyTransition(Activity activity, int tab) {
        // Any other value, TAB_ALL included, gets the fade in and fade out pair. Call this right
        // after startActivity or finish.
        if (tab == NetworkUtils.TAB_LOSER)
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        else if (tab == NetworkUtils.TAB_GAINER)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        else
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
