/*
 * Unlike MPAndroidChart, which draws axes, labels, the description and every data set, and shows a
 * no-data message, this stub draws only the first data set as a line and draws nothing without
 * data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's line chart (not served here): a plain view that keeps the data,
 * marker, description and axes it is given, and draws the first data set's entries as a line,
 * scaled into the view from the entries' own smallest and largest x and y.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private LineData data;
    private MarkerView marker;
    private Description description;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 150, 136));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Ignored here; the library turns the grid background on or off.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Entry> entries = data == null ? null : data.getDataSetByIndex(0).getEntries();
        if (entries == null || entries.isEmpty())
            return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            minX = Math.min(minX, entry.getX());
            maxX = Math.max(maxX, entry.getX());
            minY = Math.min(minY, entry.getY());
            maxY = Math.max(maxY, entry.getY());
        }
        float margin = 16 * getResources().getDisplayMetrics().density;
        float width = getWidth() - 2 * margin, height = getHeight() - 2 * margin;
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float x = margin + (maxX > minX ? (entry.getX() - minX) / (maxX - minX) : 0.5f) * width;
            float y = margin + (maxY > minY ? (maxY - entry.getY()) / (maxY - minY) : 0.5f) * height;
            if (i == 0)
                line.moveTo(x, y);
            else
                line.lineTo(x, y);
        }
        canvas.drawPath(line, paint);
    }
}
