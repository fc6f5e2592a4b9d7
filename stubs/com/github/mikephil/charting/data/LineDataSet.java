package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's line data set (not served here): keeps its entries and label and
 * accepts the app's styling calls.
 */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Ignored here; MPAndroidChart records which axis the set plots against.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setFillDrawable(Drawable drawable) {
    }

    /** Colour. */
    public void d(int color) {
    }

    /** Line width. */
    public void b(float width) {
    }

    /** Circles on or off. */
    public void c(boolean enabled) {
    }

    /** Values on or off. */
    public void a(boolean enabled) {
    }

    /** Fill alpha. */
    public void j(int alpha) {
    }

    /** Highlight colour. */
    public void a(int color) {
    }

    /** Circle holes on or off. */
    public void b(boolean enabled) {
    }

    /** Value text colour. */
    public void c(int color) {
    }

    /** Circle colour. */
    public void h(int color) {
    }

    /** Horizontal highlight on or off. */
    public void d(boolean enabled) {
    }

    /** Filled drawing on or off. */
    public void e(boolean enabled) {
    }

    /** Fill colour. */
    public void i(int color) {
    }
}
