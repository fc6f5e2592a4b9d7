package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's line data (not served here): keeps its data sets.
 */
public class LineData {
    private final LineDataSet[] dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * Out of range throws here; MPAndroidChart returns null.
     */
    public LineDataSet getDataSetByIndex(int index) {
        return dataSets[index];
    }
}
