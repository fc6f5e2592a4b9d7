package com.landador.cryptodn.xxx.model;

/**
 * A labelled percent change and its direction.
 */
public class PercentChange {
    /**
     * percentage is already formatted text, for example "-1.23%". isUp is also true for 0.
     */
    public String label, percentage;
    public boolean isUp;

    public PercentChange(String label, String percentage, boolean isUp) {
        this.label = label;
        this.percentage = percentage;
        this.isUp = isUp;
    }
}
