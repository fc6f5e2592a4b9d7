package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the material range bar (not served here): ticks from start to end by interval and
 * two pins, set by value or dragged by the user. A new formatter and every pin change make both
 * pins' labels through the formatter, left pin then right pin; a pin change is reported to the
 * listener with both indexes and values.
 */
public class RangeBar extends View {
    private float tickStart = 0, tickEnd = 5, tickInterval = 1;
    private int leftIndex = 0, rightIndex = 5;
    private String leftLabel = "", rightLabel = "";
    private IRangeBarFormatter formatter;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        resetPins();
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
        makeLabels();
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Values off the ticks are clamped here; the real bar throws an IllegalArgumentException
        // for them.
        setPins(Math.round((leftPinValue - tickStart) / tickInterval), Math.round((rightPinValue - tickStart) / tickInterval));
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    private int getTickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    /** New ticks put the pins back at both ends. */
    private void resetPins() {
        leftIndex = 0;
        rightIndex = getTickCount() - 1;
    }

    private String valueAt(int index) {
        float value = tickStart + index * tickInterval;
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    private void setPins(int left, int right) {
        int last = getTickCount() - 1;
        leftIndex = Math.max(0, Math.min(left, last));
        rightIndex = Math.max(leftIndex, Math.min(right, last));
        makeLabels();
        if (listener != null)
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueAt(leftIndex), valueAt(rightIndex));
        invalidate();
    }

    /** Makes the pins' labels through the formatter, left pin then right pin. */
    private void makeLabels() {
        String leftValue = valueAt(leftIndex), rightValue = valueAt(rightIndex);
        leftLabel = formatter != null ? formatter.format(leftValue) : leftValue;
        rightLabel = formatter != null ? formatter.format(rightValue) : rightValue;
    }

    private float xAt(int index) {
        int last = Math.max(1, getTickCount() - 1);
        return getPaddingLeft() + 24 + (getWidth() - getPaddingLeft() - getPaddingRight() - 48) * index / (float) last;
    }

    /** Drags the pin nearer the touch to the tick under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch acts whatever its action, even on a disabled bar; the real bar ignores
        // touches when disabled.
        int last = Math.max(1, getTickCount() - 1);
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 48;
        int index = Math.round((event.getX() - getPaddingLeft() - 24) / width * last);
        if (Math.abs(event.getX() - xAt(leftIndex)) < Math.abs(event.getX() - xAt(rightIndex)) || index < leftIndex)
            setPins(index, rightIndex);
        else
            setPins(leftIndex, index);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.65f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4);
        canvas.drawLine(xAt(0), y, xAt(getTickCount() - 1), y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(xAt(leftIndex), y, xAt(rightIndex), y, paint);
        paint.setTextSize(getHeight() * 0.3f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 2; i++) {
            float x = xAt(i == 0 ? leftIndex : rightIndex);
            canvas.drawCircle(x, y, 12, paint);
            canvas.drawText(i == 0 ? leftLabel : rightLabel, x, y - 20, paint);
        }
    }
}
