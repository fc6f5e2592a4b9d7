package com.landador.cryptodn.xxx.util;

/**
 * What a screen does once AdManager's turn for an action is over.
 */
public class ActionType {
    /**
     * No action is pending. MainActivity returns to this as soon as onAdShown runs.
     */
    public static final int NONE = 0;
    /**
     * Values must stay distinct, because MainActivity switches on them and duplicate case labels
     * do not compile.
     */
    public static final int OPEN_LINK = 1;
    public static final int REFRESH = 2;
    public static final int OPEN_CURRENCY_SETTINGS = 3;
    public static final int OPEN_MY_COINS = 4;
    public static final int OPEN_ALERT_SETTINGS = 5;
    public static final int OPEN_AUTO_REFRESH = 6;
    public static final int OPEN_CALCULATOR = 7;
    public static final int OPEN_HISTORY_CHART = 8;
    public static final int OPEN_NEWS = 9;
    public static final int OPEN_CHART = 10;
}
