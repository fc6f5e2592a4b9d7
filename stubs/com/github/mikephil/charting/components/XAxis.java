package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's x axis (not served here): accepts the app's calls and keeps its
 * value formatter.
 */
public class XAxis extends AxisBase {
    private IAxisValueFormatter valueFormatter;

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Ignored here, unlike MPAndroidChart, which stores it.
     */
    public void setPosition(XAxisPosition position) {
    }

    /** Text size. */
    public void g(float size) {
    }

    /** Axis line on or off. */
    public void b(boolean enabled) {
    }

    /** Labels on or off. */
    public void c(boolean enabled) {
    }

    /** Label count. */
    public void a(int count) {
    }

    /** Granularity on or off. */
    public void d(boolean enabled) {
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
