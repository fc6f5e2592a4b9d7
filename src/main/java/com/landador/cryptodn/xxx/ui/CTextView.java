package com.landador.cryptodn.xxx.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, with a font style that a screen can switch, e.g. to the label font.
 */
public class CTextView extends TextView {

    /**
     * Typeface.BOLD, so setFontStyle(LABEL_FONT) bolds the current font.
     */
    public static final int LABEL_FONT = Typeface.BOLD;

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFontStyle(int style) {
        // Keeps the current font family and changes only its style.
        setTypeface(getTypeface(), style);
    }
}
