package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's y axis (not served here): accepts the app's calls.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /**
     * Ignored here; MPAndroidChart stores the label position.
     */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** Granularity on or off. */
    public void e(boolean enabled) {
    }

    /** Axis minimum. */
    public void b(float min) {
    }

    /** Axis maximum. */
    public void c(float max) {
    }

    /** Label offset. */
    public void f(float offset) {
    }

    /** Axis shown or hidden. */
    public void f(boolean enabled) {
    }
}
