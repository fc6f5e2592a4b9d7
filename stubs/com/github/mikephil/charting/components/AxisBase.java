package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's axis base (not served here): accepts the styling calls the app
 * makes on both axes.
 */
public class AxisBase {

    /** Text colour. */
    public void c(int color) {
    }

    /** Grid lines on or off. */
    public void a(boolean enabled) {
    }

    /** Granularity. */
    public void a(float granularity) {
    }
}
