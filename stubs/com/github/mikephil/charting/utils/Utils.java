package com.github.mikephil.charting.utils;

import android.os.Build;

/**
 * Stand-in for MPAndroidChart's utilities (not served here).
 */
public class Utils {

    /** The SDK version the app runs on. */
    public static int d() {
        return Build.VERSION.SDK_INT;
    }
}
