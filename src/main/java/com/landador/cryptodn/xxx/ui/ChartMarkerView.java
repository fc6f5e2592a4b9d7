package com.landador.cryptodn.xxx.ui;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * The marker the history chart shows over a selected entry, drawn from the given layout.
 */
public class ChartMarkerView extends MarkerView {

    /**
     * MarkerView inflates the given layout. Only the resource id varies.
     */
    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
