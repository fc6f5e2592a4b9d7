/*
 * Startup screen that prepares stored settings, schedules a repeating broadcast to AlarmReceiver
 * and, after a three-second delay, routes the user on. With a network connection it first posts a
 * get_category request through Retrofit. It copies each known key found in the JSON reply into
 * PreferenceStore and stores an AdItem list in NetworkUtils.adItems. Without a connection it skips
 * the request. continueToApp requires one-time acceptance of the terms, then opens ActivitySetting
 * when no coins are saved or MainActivity otherwise, and finishes the splash.
 */
package com.landador.cryptodn.xxx;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.landador.cryptodn.xxx.network.ApiService;
import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.broadcasting.AlarmReceiver;
import com.landador.cryptodn.xxx.model.AdItem;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashScreen extends AppCompatActivity {
    /**
     * Read and written from the main thread, from the Retrofit callback and from the Timer thread
     * via continueToApp.
     */
    private PreferenceStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this);
        setContentView(R.layout.layout_splash_screen);
        // A stored base URL shorter than 5 characters after trimming, including an empty one, is
        // reset to the base_url resource before any other step.
        if (prefs.getString("key_base_url").trim().length() < 5)
            prefs.putString("key_base_url", getString(R.string.base_url));
        // With a connection, alarm and exit scheduling wait for the server reply; offline, both
        // happen at once with whatever settings are already stored.
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchCategories();
        } else {
            scheduleAlarm();
            scheduleExit();
        }
    }

    /**
     * Cancels the alarm left by an earlier launch, then sets a repeating elapsed-realtime wakeup
     * that first fires immediately. The period comes from a minute count that depends on
     * key_alert_type and is converted to milliseconds as minutes × 60 × 1000.
     */
    private void scheduleAlarm() {
        Intent alarm = new Intent(this, AlarmReceiver.class);
        // AlarmManager.cancel matches by an equal intent, so this PendingIntent removes the alarm
        // set by an earlier launch.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2002, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
        // Used only by the RANGE branch; being a long, it makes that branch's millisecond product
        // long arithmetic.
        long checkInterval = prefs.getInt("alert_interval");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if(am != null)
            am.cancel(pendingIntent);

        if (prefs.getString("key_alert_type").equalsIgnoreCase("TIME")) {
            long firstMillis = SystemClock.elapsedRealtime();
            int interval = prefs.getInt("key_alert_time_interval");
            // A stored 0 becomes a one-minute period, i.e. 1 × 60 × 1000 = 60,000 ms; e.g. 5
            // minutes gives 300,000 ms.
            if (interval == 0)
                interval = 1;
            if(am != null)
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    firstMillis, interval * 60 * 1000, pendingIntent);
        } else if (prefs.getString("key_alert_type").equalsIgnoreCase("RANGE")) {
            long firstMillis = SystemClock.elapsedRealtime();
            if(am != null)
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        firstMillis, checkInterval * 60 * 1000, pendingIntent);
        } else {
            long firstMillis = SystemClock.elapsedRealtime();
            int interval = prefs.getInt(PreferenceStore.globalAlertIntervalKey);
            if (interval == 0)
                interval = 120;
            if(am != null)
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    firstMillis, interval * 60 * 1000, pendingIntent);
        }
    }

    /**
     * Builds request parameters that identify the package, platform and coin symbol resources,
     * plus the stored "anc" value, and enqueues an asynchronous call. The reply drives the
     * preference updates, then alarm and exit scheduling.
     */
    private void fetchCategories() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_category");
        params.put("platform", "android");
        params.put("package_name", getPackageName());
        params.put("api_symbol", getString(R.string.ApiSymbol));
        params.put("api_id", getString(R.string.ApiSymbolId));
        // "anc" is sent as the stored int and set to 1 after any reply that parses as JSON, so
        // later launches send 1.
        params.put("anc", String.valueOf(prefs.getInt("anc")));
        params.put("appVersion", "1.0.1");
        params.put("appVersionCode", String.valueOf(1));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://backend.example/apps/coinsv2/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService apiService = retrofit.create(ApiService.class);
        // Retrofit on Android delivers these callbacks on the main thread; onResponse is also
        // called for HTTP error statuses.
        apiService.fetchCategories(params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    // The Gson tree is re-serialized and reparsed with org.json;
                                    // if that fails, the catch skips every update below.
                                    JSONObject jsonObject = new JSONObject(response.body().toString());
                                    prefs.putInt("anc", 1);
                                    // Each key is copied only when present, so a key the reply
                                    // omits keeps its earlier stored value.
                                    if(jsonObject.has(PreferenceStore.adMobIdKey))
                                        prefs.putString(PreferenceStore.adMobIdKey, jsonObject.getString(PreferenceStore.adMobIdKey));
                                    if(jsonObject.has(PreferenceStore.adMobInterstitialIdKey))
                                        prefs.putString(PreferenceStore.adMobInterstitialIdKey, jsonObject.getString(PreferenceStore.adMobInterstitialIdKey));
                                    if(jsonObject.has(PreferenceStore.facebookBannerIdKey))
                                        prefs.putString(PreferenceStore.facebookBannerIdKey, jsonObject.getString(PreferenceStore.facebookBannerIdKey));
                                    if(jsonObject.has(PreferenceStore.facebookInterstitialIdKey))
                                        prefs.putString(PreferenceStore.facebookInterstitialIdKey, jsonObject.getString(PreferenceStore.facebookInterstitialIdKey));
                                    if(jsonObject.has(PreferenceStore.apiKey))
                                        prefs.putString(PreferenceStore.apiKey, jsonObject.getString(PreferenceStore.apiKey));

                                    if(jsonObject.has(PreferenceStore.bannerTypeKey))
                                        prefs.putString(PreferenceStore.bannerTypeKey, jsonObject.getString(PreferenceStore.bannerTypeKey));
                                    if(jsonObject.has(PreferenceStore.interstitialTypeKey))
                                        prefs.putString(PreferenceStore.interstitialTypeKey, jsonObject.getString(PreferenceStore.interstitialTypeKey));

                                    if (jsonObject.has(PreferenceStore.bannerMessageKey))
                                        prefs.putString(PreferenceStore.bannerMessageKey, jsonObject.getString(PreferenceStore.bannerMessageKey));
                                    if (jsonObject.has(PreferenceStore.bannerActionKey))
                                        prefs.putString(PreferenceStore.bannerActionKey, jsonObject.getString(PreferenceStore.bannerActionKey));

                                    if (jsonObject.has(PreferenceStore.bannerMessageKey))
                                        prefs.putString(PreferenceStore.bannerMessageKey, jsonObject.getString(PreferenceStore.bannerMessageKey));
                                    if (jsonObject.has(PreferenceStore.bannerActionKey))
                                        prefs.putString(PreferenceStore.bannerActionKey, jsonObject.getString(PreferenceStore.bannerActionKey));

                                    // getInt throws JSONException on a non-numeric value; that
                                    // aborts the remaining copies and the ad list, while values
                                    // stored before it stay saved.
                                    if (jsonObject.has(PreferenceStore.portfolioCountKey))
                                        prefs.putInt(PreferenceStore.portfolioCountKey, jsonObject.getInt(PreferenceStore.portfolioCountKey));
                                    if (jsonObject.has(PreferenceStore.autoRefreshCountKey))
                                        prefs.putInt(PreferenceStore.autoRefreshCountKey, jsonObject.getInt(PreferenceStore.autoRefreshCountKey));
                                    if (jsonObject.has(PreferenceStore.alertScreenCountKey))
                                        prefs.putInt(PreferenceStore.alertScreenCountKey, jsonObject.getInt(PreferenceStore.alertScreenCountKey));
                                    if (jsonObject.has(PreferenceStore.chartCountKey))
                                        prefs.putInt(PreferenceStore.chartCountKey, jsonObject.getInt(PreferenceStore.chartCountKey));
                                    if (jsonObject.has(PreferenceStore.calculatorCountKey))
                                        prefs.putInt(PreferenceStore.calculatorCountKey, jsonObject.getInt(PreferenceStore.calculatorCountKey));
                                    if (jsonObject.has(PreferenceStore.currencySettingCountKey))
                                        prefs.putInt(PreferenceStore.currencySettingCountKey, jsonObject.getInt(PreferenceStore.currencySettingCountKey));
                                    if (jsonObject.has(PreferenceStore.historyChartCountKey))
                                        prefs.putInt(PreferenceStore.historyChartCountKey, jsonObject.getInt(PreferenceStore.historyChartCountKey));
                                    if (jsonObject.has(PreferenceStore.newsCountKey))
                                        prefs.putInt(PreferenceStore.newsCountKey, jsonObject.getInt(PreferenceStore.newsCountKey));
                                    if (jsonObject.has(PreferenceStore.newsDetailsCountKey))
                                        prefs.putInt(PreferenceStore.newsDetailsCountKey, jsonObject.getInt(PreferenceStore.newsDetailsCountKey));

                                    if (jsonObject.has(PreferenceStore.refreshCountKey))
                                        prefs.putInt(PreferenceStore.refreshCountKey, jsonObject.getInt(PreferenceStore.refreshCountKey));

                                    if (jsonObject.has(PreferenceStore.focusCountKey))
                                        prefs.putInt(PreferenceStore.focusCountKey, jsonObject.getInt(PreferenceStore.focusCountKey));
                                    if (jsonObject.has(PreferenceStore.alertIntervalKey))
                                        prefs.putInt(PreferenceStore.alertIntervalKey, jsonObject.getInt(PreferenceStore.alertIntervalKey));

                                    if (jsonObject.has(PreferenceStore.globalAlertIntervalKey))
                                        prefs.putInt(PreferenceStore.globalAlertIntervalKey, jsonObject.getInt(PreferenceStore.globalAlertIntervalKey));
                                    // The server value is applied and also kept under
                                    // "refreshTime_server", so it stays available even when a
                                    // custom time overrides it below.
                                    if (jsonObject.has(PreferenceStore.refreshTimeKey)) {
                                        prefs.setRefreshTime(jsonObject.getInt(PreferenceStore.refreshTimeKey));
                                        prefs.putInt("refreshTime_server", jsonObject.getInt(PreferenceStore.refreshTimeKey));
                                    }

                                    // a user-chosen refresh time overrides the server value
                                    if (prefs.getInt("key_custom_time") > 0)
                                        prefs.setRefreshTime(prefs.getInt("key_custom_time"));

                                    // The "ads" array is required, and each entry needs
                                    // adImageUrl, adType, adsTgt and adsTgtSecond; if anything is
                                    // missing, a JSONException leaves NetworkUtils.adItems
                                    // unchanged.
                                    ArrayList<AdItem> adItems = new ArrayList<>();
                                    JSONArray jsonArray = jsonObject.getJSONArray("ads");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        AdItem adItem = new AdItem();
                                        adItem.setImageUrl(jsonArray.getJSONObject(i).getString("adImageUrl"));
                                        adItem.setAdType(jsonArray.getJSONObject(i).getString("adType"));
                                        adItem.setTarget(jsonArray.getJSONObject(i).getString("adsTgt"));
                                        adItem.setTargetSecond(jsonArray.getJSONObject(i).getString("adsTgtSecond"));
                                        // Every parsed ad item starts disabled.
                                        adItem.setEnabled(false);
                                        adItems.add(adItem);
                                    }
                                    NetworkUtils.adItems = adItems;
                                } catch (JSONException e) {

                                }
                            }
                        }
                        // Runs for every onResponse, including non-successful statuses and empty
                        // bodies, so the alarm and the exit timer still start.
                        scheduleAlarm();
                        scheduleExit();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                        // On a transport failure only the exit timer starts; the alarm is not
                        // rescheduled on this path.
                        scheduleExit();
                    }
                });
    }

    /**
     * After 3000 ms on the Timer's own thread, cancels the timer so its thread ends, then
     * continues only if the activity is not already finishing, e.g. when the user left during the
     * wait.
     */
    private void scheduleExit() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (!isFinishing())
                    continueToApp();
            }
        }, 3000);
    }

    private void continueToApp() {
        // Until the terms are accepted, a non-cancelable dialog blocks the way. Disagree finishes
        // without saving, so the dialog shows again on the next launch. Agree saves key_agreed and
        // calls continueToApp again, which then takes the else branch.
        if (!prefs.getBoolean("key_agreed")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // continueToApp can be reached from the Timer thread, so the dialog is built
                    // and shown through runOnUiThread.
                    new AlertDialog.Builder(SplashScreen.this)
                            .setTitle(getString(R.string.app_name))
                            .setCancelable(false)
                            .setMessage(getString(R.string.terms))
                            .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            prefs.putBoolean("key_agreed", true);
                            continueToApp();
                        }
                    }).show();
                }
            });
        } else {
            // An empty saved coin list sends the user to ActivitySetting with parent "SPLASH" to
            // pick coins; otherwise MainActivity opens.
            if(prefs.getString("key_my_coins").equalsIgnoreCase("")) {
                Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
                intent.putExtra("parent", "SPLASH");
                startActivity(intent);
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
            ActivityTransition.applyTransition(this, NetworkUtils.TAB_LOSER);
        }
    }
}
