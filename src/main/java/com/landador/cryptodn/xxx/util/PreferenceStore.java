/*
 * Wraps one private SharedPreferences file named by the app_name string resource with typed
 * getters and setters, and publishes key names other classes use, such as the ad settings
 * AdManager reads. Getters return fixed defaults for absent keys: an empty string, zero or false,
 * except the auto-refresh flag and interval. Writes use apply, so readers see a new value at once
 * while the disk write runs in the background.
 */
package com.landador.cryptodn.xxx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.landador.cryptodn.xxx.R;

public class PreferenceStore
{
    private SharedPreferences preferences;
    public static String adMobIdKey = "xID";
    public static String adMobInterstitialIdKey = "yID";
    public static String facebookBannerIdKey = "xfbID";
    public static String facebookInterstitialIdKey = "yfbID";
    public static String apiKey = "api";
    public static String bannerTypeKey = "xType";
    public static String interstitialTypeKey = "yType";
    public static String bannerMessageKey = "bMsg";
    public static String bannerActionKey = "bAction";

    public static String refreshCountKey = "RefreshCount";
    public static String focusCountKey = "FocusCount";
    public static String currencySettingCountKey = "CurrencySettingCount";
    public static String portfolioCountKey = "PortfolioCount";
    public static String autoRefreshCountKey = "AutoRefreshCount";
    public static String alertScreenCountKey = "AlertScreenCount";
    public static String chartCountKey = "ChartCount";
    public static String calculatorCountKey = "CalculatorCount";
    public static String historyChartCountKey = "HistoryChartCount";
    public static String newsCountKey = "NewsCount";
    public static String newsDetailsCountKey = "NewsDetailsCount";

    public static String alertIntervalKey = "alert_interval";
    public static String globalAlertIntervalKey = "global_alert_interval";

    public static String refreshTimeKey = "refreshTime";

    public PreferenceStore(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE. The file name comes from the app_name resource, so if
        // that string changes or is localized, a different file is opened and earlier values are
        // not found.
        preferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
    }


    public void setFirstTime(boolean isFirstTime)
    {
        preferences.edit().putBoolean("key_first_time", isFirstTime).apply();
    }

    public void putString(String key, String value)
    {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Values are stored as float by putFloat and widened on read, so only float precision
     * survives: 0.1f reads back as about 0.10000000149.
     */
    public double getDouble(String key)
    {
        return preferences.getFloat(key, 0);
    }

    public void putFloat(String key, float value)
    {
        preferences.edit().putFloat(key, value).apply();
    }

    public String getString(String key)
    {
        // An absent key yields an empty string, which AdManager compares with equalsIgnoreCase
        // without a null check.
        return preferences.getString(key, "");
    }

    public void putBoolean(String key,boolean value)
    {
        preferences.edit().putBoolean(key,value).apply();
    }

    public boolean getBoolean(String key)
    {
        return preferences.getBoolean(key,false);
    }

    public void putInt(String key,int value)
    {
        preferences.edit().putInt(key,value).apply();
    }

    /**
     * Returns 0 for an absent key; AdManager reads 0 as no ads for an action interval and as not
     * yet counted for its count_ keys.
     */
    public int getInt(String key)
    {
        return preferences.getInt(key,0);
    }

    public boolean isAutoRefresh()
    {
        // Auto-refresh is on until setAutoRefresh stores false.
        return preferences.getBoolean("key_auto_refresh", true);
    }

    public void setAutoRefresh(boolean isAutoRefresh)
    {
        preferences.edit().putBoolean("key_auto_refresh", isAutoRefresh).apply();
    }

    public int getRefreshTime()
    {
        // Defaults to 30 * 1000 = 30000 until setRefreshTime stores a value.
        return preferences.getInt("key_auto_refresh_count", 30 * 1000);
    }

    public void setRefreshTime(int refreshTime)
    {
        preferences.edit().putInt("key_auto_refresh_count", refreshTime).apply();
    }

    public void putLong(String key,long value)
    {
        preferences.edit().putLong(key,value).apply();
    }

    public long getLong(String key)
    {
        return preferences.getLong(key,0);
    }

}
