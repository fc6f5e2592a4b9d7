/*
 * Lets the user enter how many of the app's coin they hold, then shows that amount, its value in
 * the local currency and its value in BTC, using per-coin rates passed as intent extras. Typing
 * updates the three values live, but the amount is stored as a string under "key_my_coins" in
 * PreferenceStore only when Save is pressed. The "parent" extra decides where Save and the back
 * controls lead.
 */
package com.landador.cryptodn.xxx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.CTextView;
import com.landador.cryptodn.xxx.util.AdManager;
import com.landador.cryptodn.xxx.util.PreferenceStore;

public class MyCoinsActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText amountInput;
    private String parentName;
    private CTextView amountText, localValueText, btcValueText;
    /**
     * Rates come from the intent and default to 0, which makes both values 0; amount tracks the
     * last parsed input.
     */
    private double localRate, btcRate, amount;
    private PreferenceStore prefs;
    private CTextView coinLabelOne, coinLabelTwo, coinLabelThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_coins);
        prefs = new PreferenceStore(getApplicationContext());

        // Any exception here is swallowed: a stored amount that won't parse leaves amount at 0,
        // with parentName and the rates already set.
        try {
            parentName = getIntent().getStringExtra("parent");
            localRate = getIntent().getDoubleExtra("coinLocalRate", 0);
            btcRate = getIntent().getDoubleExtra("coinBitcoinRate", 0);
            amount = Double.parseDouble(!prefs.getString("key_my_coins").equalsIgnoreCase("") ? prefs.getString("key_my_coins") : "0.0");
        } catch (Exception exp) {
        }

        String title = "How many " + getString(R.string.symbol) + " you have?";
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        amountInput = (EditText) findViewById(R.id.txt_mycoins);
        // The stored text is set before the watcher is attached, so no callback fires while
        // amountText and the other value views are still null.
        amountInput.setText(prefs.getString("key_my_coins"));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: input 2.4 with localRate 100 and btcRate 0.01 shows 2, 240.0000 and
                // 0.02400000, because %.0f rounds the amount for display.
                if (s.toString().equalsIgnoreCase("")) s = "0";
                // A lone dot or minus sign is no number yet, and counts as 0.
                try {
                    amount = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                double localValue = amount * localRate;
                double btcValue = amount * btcRate;
                amountText.setText(String.format("%.0f", amount));
                localValueText.setText(String.format("%.4f", localValue));
                btcValueText.setText(String.format("%.8f", btcValue));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        LinearLayout layoutAd = (LinearLayout) findViewById(R.id.ll_adContainer);
        amountText = (CTextView) findViewById(R.id.tv_valueOne);
        localValueText = (CTextView) findViewById(R.id.tv_valueTwo);
        btcValueText = (CTextView) findViewById(R.id.tv_valueThree);
        coinLabelOne = (CTextView) findViewById(R.id.tv_coinOne);
        coinLabelOne.setFontStyle(CTextView.LABEL_FONT);
        coinLabelTwo = (CTextView) findViewById(R.id.tv_coinTwo);
        coinLabelTwo.setFontStyle(CTextView.LABEL_FONT);
        coinLabelThree = (CTextView) findViewById(R.id.tv_coinThree);
        coinLabelThree.setFontStyle(CTextView.LABEL_FONT);
        refreshValues();

        // createAdView may return null, which leaves the cleared container empty.
        AdManager adManager = new AdManager(this, null);
        layoutAd.removeAllViews();
        View adView = adManager.createAdView();
        if (adView != null)
            layoutAd.addView(adView);
    }

    /**
     * Works from the stored amount rather than the field, so it shows what was last saved. It
     * parses outside any try, so the stored string must be empty or numeric. The local currency
     * label falls back to USD.
     */
    private void refreshValues() {
        double amount = Double.parseDouble(!prefs.getString("key_my_coins").equalsIgnoreCase("") ? prefs.getString("key_my_coins") : "0.0");
        double localValue = amount * localRate;
        double btcValue = amount * btcRate;
        amountText.setText(String.format("%.0f", amount));
        localValueText.setText(String.format("%.4f", localValue));
        btcValueText.setText(String.format("%.8f", btcValue));
        coinLabelOne.setText(getString(R.string.symbol));
        coinLabelTwo.setText(!prefs.getString("key_current_currency").equalsIgnoreCase("") ? prefs.getString("key_current_currency") : "USD");
        coinLabelThree.setText(R.string.btc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                goBackOrSettings();
                break;

            case R.id.tv_back:
                goBackOrSettings();
                break;

            case R.id.btnSave:
                try {
                    // Nothing, or no number yet such as a lone dot, is stored as 0.
                    if (amountInput.getText().toString().trim().equals("") || amount == 0)
                        prefs.putString("key_my_coins", "0");
                    else
                        prefs.putString("key_my_coins", amountInput.getText().toString().trim());
                } catch (Exception exp) {
                }

                // When the screen was opened from anywhere but HOME, MainActivity is started
                // before this screen finishes.
                if (!parentName.equalsIgnoreCase("HOME")) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
                finish();
                // Save uses the TAB_LOSER transition; every other exit here uses TAB_GAINER.
                ActivityTransition.applyTransition(MyCoinsActivity.this, NetworkUtils.TAB_LOSER);
                break;

            case R.id.btnCancel:
                closeScreen();
                break;
        }
    }

    private void goBackOrSettings() {
        // When opened from the currency settings, back reopens ActivitySetting with parent MYCOINS
        // instead of just closing.
        if (parentName.equalsIgnoreCase("CURRENCY_SETTINGS")) {
            Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
            intent.putExtra("parent", "MYCOINS");
            startActivity(intent);
            ActivityTransition.applyTransition(MyCoinsActivity.this, NetworkUtils.TAB_GAINER);
            finish();
        } else {
            finish();
            ActivityTransition.applyTransition(MyCoinsActivity.this, NetworkUtils.TAB_GAINER);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key only closes the screen, skipping both the save and the settings branch of
        // goBackOrSettings.
        closeScreen();
    }

    private void closeScreen() {
        finish();
        ActivityTransition.applyTransition(MyCoinsActivity.this, NetworkUtils.TAB_GAINER);
    }
}
