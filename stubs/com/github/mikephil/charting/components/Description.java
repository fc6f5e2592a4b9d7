package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description (not served here): keeps its text.
 */
public class Description {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
