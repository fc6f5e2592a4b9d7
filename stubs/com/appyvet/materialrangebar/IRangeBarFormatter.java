package com.appyvet.materialrangebar;

/**
 * Stand-in for the material range bar's pin label formatter (not served here).
 */
public interface IRangeBarFormatter {
    String format(String value);
}
