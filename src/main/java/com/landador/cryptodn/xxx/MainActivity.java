/*
 * Fetches a JSON quote from the URL stored under key_base_url with Volley, then shows the coin's
 * local and BTC prices and its 1h, 24h and 7d percent changes. Every button and every auto-refresh
 * tick first gives AdManager a turn. The int state records the pending action: showAdFor and the
 * refresh runnable set it, and AdManager's onAdShown callback reads it and clears it. The callback
 * then either reloads the quote or starts the chosen screen, passing prices from the last quote.
 * onResume starts the refresh chain, the chain reposts itself, and onPause removes it.
 */
package com.landador.cryptodn.xxx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.landador.cryptodn.xxx.adapter.CurrencyNameAdapter;
import com.landador.cryptodn.xxx.adapter.PercentageAdapter;
import com.landador.cryptodn.xxx.model.PercentChange;
import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.CTextView;
import com.landador.cryptodn.xxx.util.ActionType;
import com.landador.cryptodn.xxx.util.AdManager;
import com.landador.cryptodn.xxx.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home: the coin's price in the user's currency and in BTC with its percent changes, read from the
 * quote at key_base_url, and the way into every other screen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdManager.AdCallback {
    /**
     * Each id gets this activity as click listener; an id with no case in onClick is wired but
     * does nothing.
     */
    private static final int[] BUTTON_IDS = {R.id.btn_currency, R.id.btn_my_coins, R.id.btn_alerts,
            R.id.btn_auto_refresh, R.id.btn_calculator, R.id.btn_history, R.id.btn_news, R.id.btn_chart};
    private PreferenceStore prefs;
    private AdManager adManager;
    private RequestQueue queue;
    /**
     * Holds only one pending action, so a second click before onAdShown replaces the first. NONE
     * (0) has no case there and falls to the default return.
     */
    private int state = ActionType.NONE;
    /**
     * Values from the last successful quote; they stay 0 until one arrives, so a screen opened
     * before that receives 0 rates.
     */
    private double localPrice, btcPrice, usdPrice;
    private CTextView priceText, btcPriceText;
    private RecyclerView percentList, currencyList;
    private Handler handler = new Handler();
    /**
     * A tick does not reload by itself: it marks REFRESH and hands AdManager a turn, and onAdShown
     * does the reload.
     */
    private Runnable refresh = new Runnable() {
        @Override
        public void run() {
            state = ActionType.REFRESH;
            adManager.showAdForAction(PreferenceStore.refreshCountKey);
            // The setting is read on each tick, so turning auto refresh off ends the chain after
            // the current tick.
            if (prefs.isAutoRefresh())
                handler.postDelayed(this, prefs.getRefreshTime());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        prefs = new PreferenceStore(this);
        // This activity is the callback, so every turn AdManager takes for it ends in onAdShown.
        adManager = new AdManager(this, this);
        queue = Volley.newRequestQueue(this);
        priceText = (CTextView) findViewById(R.id.tv_price);
        btcPriceText = (CTextView) findViewById(R.id.tv_price_btc);
        percentList = (RecyclerView) findViewById(R.id.recycle_percentage);
        percentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        currencyList = (RecyclerView) findViewById(R.id.recycle_currency_names);
        currencyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        for (int id : BUTTON_IDS)
            findViewById(id).setOnClickListener(this);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_adContainer);
        View adView = adManager.createAdView();
        // When createAdView returns null the container is left empty.
        if (adView != null)
            adContainer.addView(adView);
        // This first load already shows the current currency, so onResume need not load again.
        prefs.putBoolean("key_currency_changed", false);
        loadQuote();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one change gives one reload.
        if (prefs.getBoolean("key_currency_changed")) {
            prefs.putBoolean("key_currency_changed", false);
            loadQuote();
        }
        // Starts one delayed chain per resume; onPause removes it, which keeps resumes from
        // stacking chains.
        if (prefs.isAutoRefresh())
            handler.postDelayed(refresh, prefs.getRefreshTime());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes every pending tick, so no reload or ad turn runs while the screen is paused.
        handler.removeCallbacks(refresh);
    }

    private void loadQuote() {
        // Volley delivers both listeners on the main thread, so showQuote may touch views
        // directly.
        queue.add(new JsonObjectRequest(Request.Method.GET, prefs.getString("key_base_url"), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showQuote(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the shown texts and stored prices keep their last
                // values.
                error.printStackTrace();
            }
        }));
    }

    /**
     * Shows data.quotes.CODE for the user's currency, or USD where that is unset or has no quote.
     */
    private void showQuote(JSONObject response) {
        try {
            JSONObject quotes = response.getJSONObject("data").getJSONObject("quotes");
            // The stored code is upper-cased to match the quote keys, e.g. "eur" becomes "EUR"; if
            // quotes has no EUR, the USD quote and label are shown.
            String code = prefs.getString("key_current_currency").toUpperCase();
            if (!quotes.has(code))
                code = "USD";
            JSONObject quote = quotes.getJSONObject(code);
            localPrice = quote.getDouble("price");
            // USD must be in quotes even when another currency is shown. Otherwise the
            // JSONException skips every display step below, although localPrice has already
            // changed.
            usdPrice = quotes.getJSONObject("USD").getDouble("price");
            // BTC is optional; without it btcPrice is 0 and the text reads 0.00000000 with the BTC
            // label.
            btcPrice = quotes.has("BTC") ? quotes.getJSONObject("BTC").getDouble("price") : 0;
            // Example: price 1234.5 with code EUR gives "1234.5000 EUR". The default locale picks
            // the decimal separator.
            priceText.setText(String.format("%.4f %s", localPrice, code));
            btcPriceText.setText(String.format("%.8f %s", btcPrice, getString(R.string.btc)));

            List<PercentChange> changes = new ArrayList<>();
            // Each period needs a percent_change_<period> number in the chosen quote; a missing
            // one throws, and the lists below are not updated.
            for (String period : new String[]{"1h", "24h", "7d"}) {
                double change = quote.getDouble("percent_change_" + period);
                // Example: -1.234 becomes "-1.23%" with isUp false; exactly 0 counts as up.
                changes.add(new PercentChange(period, String.format("%.2f%%", change), change >= 0));
            }
            percentList.setAdapter(new PercentageAdapter(this, changes));

            // The index found in currency_id selects the same index in currency_name, so the two
            // arrays must list currencies in the same order.
            List<String> ids = Arrays.asList(getResources().getStringArray(R.array.currency_id));
            CurrencyNameAdapter names = new CurrencyNameAdapter(this,
                    Arrays.asList(getResources().getStringArray(R.array.currency_name)));
            // The code is lower-cased to match the ids, e.g. "USD" becomes "usd". A code that is
            // not listed gives -1, which is clamped to the first entry.
            names.setSelectedPosition(Math.max(0, ids.indexOf(code.toLowerCase())));
            currencyList.setAdapter(names);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // No case navigates directly: each one stores its action and the count key AdManager uses
        // for that screen.
        switch (v.getId()) {
            case R.id.btn_currency:
                showAdFor(ActionType.OPEN_CURRENCY_SETTINGS, PreferenceStore.currencySettingCountKey);
                break;
            case R.id.btn_my_coins:
                showAdFor(ActionType.OPEN_MY_COINS, PreferenceStore.portfolioCountKey);
                break;
            case R.id.btn_alerts:
                showAdFor(ActionType.OPEN_ALERT_SETTINGS, PreferenceStore.alertScreenCountKey);
                break;
            case R.id.btn_auto_refresh:
                showAdFor(ActionType.OPEN_AUTO_REFRESH, PreferenceStore.autoRefreshCountKey);
                break;
            case R.id.btn_calculator:
                showAdFor(ActionType.OPEN_CALCULATOR, PreferenceStore.calculatorCountKey);
                break;
            case R.id.btn_history:
                showAdFor(ActionType.OPEN_HISTORY_CHART, PreferenceStore.historyChartCountKey);
                break;
            case R.id.btn_news:
                showAdFor(ActionType.OPEN_NEWS, PreferenceStore.newsCountKey);
                break;
            case R.id.btn_chart:
                showAdFor(ActionType.OPEN_CHART, PreferenceStore.chartCountKey);
                break;
        }
    }

    /**
     * state must be set before showAdForAction, because AdManager may call onAdShown before this
     * call returns.
     */
    private void showAdFor(int action, String countKey) {
        state = action;
        adManager.showAdForAction(countKey);
    }

    @Override
    public void onAdShown(String type) {
        // state is copied and reset first, so a repeated callback for the same turn hits the
        // default case and does nothing.
        int action = state;
        state = ActionType.NONE;
        Intent intent;
        switch (action) {
            case ActionType.REFRESH:
                // A refresh only reloads; it starts no screen and plays no transition.
                loadQuote();
                return;
            case ActionType.OPEN_CURRENCY_SETTINGS:
                intent = new Intent(this, ActivitySetting.class).putExtra("parent", "HOME");
                break;
            case ActionType.OPEN_MY_COINS:
                intent = new Intent(this, MyCoinsActivity.class).putExtra("parent", "HOME")
                        .putExtra("coinLocalRate", localPrice).putExtra("coinBitcoinRate", btcPrice);
                break;
            case ActionType.OPEN_ALERT_SETTINGS:
                // Alerts are given the USD price, not the local one.
                intent = new Intent(this, AlertSettingsActivity.class).putExtra("rate", usdPrice);
                break;
            case ActionType.OPEN_AUTO_REFRESH:
                intent = new Intent(this, AutoRefreshActivity.class);
                break;
            case ActionType.OPEN_CALCULATOR:
                intent = new Intent(this, CurrencyCalculatorActivity.class)
                        .putExtra("coinSymbol", getString(R.string.symbol)).putExtra("priceBtc", btcPrice)
                        .putExtra("currencySymbol", getString(R.string.symbol));
                break;
            case ActionType.OPEN_HISTORY_CHART:
                intent = new Intent(this, HistoryChartActivity.class);
                break;
            case ActionType.OPEN_NEWS:
                intent = new Intent(this, NewsListActivity.class)
                        .putExtra("id", Integer.parseInt(getString(R.string.ApiSymbolId)));
                break;
            case ActionType.OPEN_CHART:
                intent = new Intent(this, ActivityChart.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        // TAB_LOSER selects ActivityTransition's forward animation, sliding in from the left.
        ActivityTransition.applyTransition(this, NetworkUtils.TAB_LOSER);
    }

    /**
     * No step waits for an ad to load, so this callback is left empty.
     */
    @Override
    public void onAdLoaded() {
    }
}
