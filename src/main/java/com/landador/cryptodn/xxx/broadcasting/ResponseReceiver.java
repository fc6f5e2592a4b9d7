/*
 * Copies ad identifiers, an API key, per-screen counts and interval settings into PreferenceStore
 * from a JSON string in the broadcast's "response" extra. Each key is written only when present,
 * so absent keys keep their earlier stored values. Keys are handled in a fixed order inside one
 * try block. A value that cannot be read as the expected type stops processing there: keys before
 * it stay saved, while later keys and the custom refresh override are skipped.
 */
package com.landador.cryptodn.xxx.broadcasting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landador.cryptodn.xxx.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceStore preferences = new PreferenceStore(context);

        // A broadcast without this extra changes nothing.
        if(intent.hasExtra("response")){
            try {
                // Throws JSONException if the extra is not a JSON object, which skips every
                // update.
                JSONObject responseJson = new JSONObject(intent.getStringExtra("response"));

                // getString converts numbers and booleans to text, so string keys rarely stop
                // processing.
                if (responseJson.has(PreferenceStore.adMobIdKey)) {
                    preferences.putString(PreferenceStore.adMobIdKey, responseJson.getString(PreferenceStore.adMobIdKey));
                }

                if (responseJson.has(PreferenceStore.adMobInterstitialIdKey)) {
                    preferences.putString(PreferenceStore.adMobInterstitialIdKey, responseJson.getString(PreferenceStore.adMobInterstitialIdKey));
                }

                if (responseJson.has(PreferenceStore.facebookBannerIdKey)) {
                    preferences.putString(PreferenceStore.facebookBannerIdKey, responseJson.getString(PreferenceStore.facebookBannerIdKey));
                }

                if (responseJson.has(PreferenceStore.facebookInterstitialIdKey)) {
                    preferences.putString(PreferenceStore.facebookInterstitialIdKey, responseJson.getString(PreferenceStore.facebookInterstitialIdKey));
                }

                if (responseJson.has(PreferenceStore.apiKey)) {
                    preferences.putString(PreferenceStore.apiKey, responseJson.getString(PreferenceStore.apiKey));
                }

                if (responseJson.has(PreferenceStore.bannerTypeKey)) {
                    preferences.putString(PreferenceStore.bannerTypeKey, responseJson.getString(PreferenceStore.bannerTypeKey));
                }

                if (responseJson.has(PreferenceStore.interstitialTypeKey)) {
                    preferences.putString(PreferenceStore.interstitialTypeKey, responseJson.getString(PreferenceStore.interstitialTypeKey));
                }

                // getInt throws for a value it cannot read as a number, which ends all remaining
                // updates, including the custom time override.
                if (responseJson.has(PreferenceStore.portfolioCountKey)) {
                    preferences.putInt(PreferenceStore.portfolioCountKey, responseJson.getInt(PreferenceStore.portfolioCountKey));
                }

                if (responseJson.has(PreferenceStore.autoRefreshCountKey)) {
                    preferences.putInt(PreferenceStore.autoRefreshCountKey, responseJson.getInt(PreferenceStore.autoRefreshCountKey));
                }

                if (responseJson.has(PreferenceStore.alertScreenCountKey)) {
                    preferences.putInt(PreferenceStore.alertScreenCountKey, responseJson.getInt(PreferenceStore.alertScreenCountKey));
                }

                if (responseJson.has(PreferenceStore.chartCountKey)) {
                    preferences.putInt(PreferenceStore.chartCountKey, responseJson.getInt(PreferenceStore.chartCountKey));
                }

                if (responseJson.has(PreferenceStore.calculatorCountKey)) {
                    preferences.putInt(PreferenceStore.calculatorCountKey, responseJson.getInt(PreferenceStore.calculatorCountKey));
                }

                if (responseJson.has(PreferenceStore.currencySettingCountKey)) {
                    preferences.putInt(PreferenceStore.currencySettingCountKey, responseJson.getInt(PreferenceStore.currencySettingCountKey));
                }

                if (responseJson.has(PreferenceStore.historyChartCountKey)) {
                    preferences.putInt(PreferenceStore.historyChartCountKey, responseJson.getInt(PreferenceStore.historyChartCountKey));
                }

                if (responseJson.has(PreferenceStore.newsCountKey)) {
                    preferences.putInt(PreferenceStore.newsCountKey, responseJson.getInt(PreferenceStore.newsCountKey));
                }

                if (responseJson.has(PreferenceStore.newsDetailsCountKey)) {
                    preferences.putInt(PreferenceStore.newsDetailsCountKey, responseJson.getInt(PreferenceStore.newsDetailsCountKey));
                }

                if (responseJson.has(PreferenceStore.refreshCountKey)) {
                    preferences.putInt(PreferenceStore.refreshCountKey, responseJson.getInt(PreferenceStore.refreshCountKey));
                }

                if (responseJson.has(PreferenceStore.focusCountKey)) {
                    preferences.putInt(PreferenceStore.focusCountKey, responseJson.getInt(PreferenceStore.focusCountKey));
                }

                // Both alert interval keys are only stored here; nothing in this receiver
                // reschedules alarms when they change.
                if (responseJson.has(PreferenceStore.alertIntervalKey)) {
                    preferences.putInt(PreferenceStore.alertIntervalKey, responseJson.getInt(PreferenceStore.alertIntervalKey));
                }

                if(responseJson.has(PreferenceStore.globalAlertIntervalKey)){
                    preferences.putInt(PreferenceStore.globalAlertIntervalKey, responseJson.getInt(PreferenceStore.globalAlertIntervalKey));
                }

                // The server value goes both to the active refresh time and under
                // "refreshTime_server", so it is kept even when a custom time overrides the active
                // one.
                if(responseJson.has(PreferenceStore.refreshTimeKey)){
                    preferences.setRefreshTime(responseJson.getInt(PreferenceStore.refreshTimeKey));
                    preferences.putInt("refreshTime_server", responseJson.getInt(PreferenceStore.refreshTimeKey));
                }

                // A user-set custom time takes precedence over the server's
                if(preferences.getInt("key_custom_time") > 0){
                    preferences.setRefreshTime(preferences.getInt("key_custom_time"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }


    }
}
