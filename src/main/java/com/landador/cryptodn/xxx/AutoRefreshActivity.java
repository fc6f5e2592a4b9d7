/*
 * Lets the user switch auto refresh on or off and choose a refresh period in seconds with a
 * SeekBar. The choice is stored in PreferenceStore in milliseconds. SeekBar progress is offset by
 * a 30-second minimum, and the bar's top is derived from the server refresh time kept under
 * "refreshTime_server".
 */
package com.landador.cryptodn.xxx;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.CTextView;
import com.landador.cryptodn.xxx.util.AdManager;
import com.landador.cryptodn.xxx.util.PreferenceStore;

public class AutoRefreshActivity extends AppCompatActivity implements View.OnClickListener {

    //All private variables.
    private CheckBox autoRefreshCheckBox;
    /**
     * The seconds currently chosen; it is kept in step with the SeekBar and saved on save.
     */
    private int seconds = 0;
    private CTextView secondsText;
    private PreferenceStore prefs;
    //End

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_auto_refresh);

        prefs = new PreferenceStore(getApplicationContext());

        //banner ad
        LinearLayout llAdContainer = (LinearLayout) findViewById(R.id.ll_adContainer);

        autoRefreshCheckBox = (CheckBox) findViewById(R.id.tgl_auto_refresh);
        autoRefreshCheckBox.setChecked(prefs.isAutoRefresh());
        SeekBar rangeBar = (SeekBar) findViewById(R.id.seek_seconds);
        secondsText = (CTextView) findViewById(R.id.tv_seconds);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        // This raw stored value is replaced below once it has been converted from milliseconds to
        // seconds.
        secondsText.setText(prefs.getRefreshTime() + " sec");

        int startRange = 30 ;
        // The server refresh time is stored in milliseconds and is converted here to whole
        // seconds.
        int endRange = prefs.getInt("refreshTime_server")/1000 ;

        int currentRateSeconds = prefs.getRefreshTime()/1000 ;

        // Progress 0 stands for 30 seconds, so the top of the bar is endRange + 60 seconds; for
        // example, a server value of 60000 ms gives max 90, or 120 seconds.
        rangeBar.setMax(endRange + 30);

        // A stored time below 30 seconds is raised to that minimum, where progress 0 stands.
        seconds = Math.max(currentRateSeconds, startRange);
        // For example, a stored 45000 ms is 45 seconds and gives progress 15.
        rangeBar.setProgress(seconds - startRange);

        secondsText.setText(seconds + " sec");

        rangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress back to seconds by adding the 30-second minimum.
                seconds = progress + startRange;
                secondsText.setText(seconds + " sec");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //load banner ad
        AdManager adManager = new AdManager(AutoRefreshActivity.this, null);
        llAdContainer.removeAllViews();
        View adView = adManager.createAdView();
        if(adView != null) llAdContainer.addView(adView);
    }

    @Override
    public void onClick(View v) {
        // Save writes the period in milliseconds, both as the refresh time and under
        // "key_custom_time"; every other button closes with RESULT_CANCELED.
        if (v.getId() == R.id.btn_save) {
            prefs.setAutoRefresh(autoRefreshCheckBox.isChecked());
            prefs.setRefreshTime(seconds * 1000);
            prefs.putInt("key_custom_time", seconds * 1000);

            setResult(Activity.RESULT_OK);
            closeWithTransition();

        } else if (v.getId() == R.id.btn_cancel) {
            setResult(Activity.RESULT_CANCELED);
            closeWithTransition();
        } else if (v.getId() == R.id.tv_back) {
            setResult(Activity.RESULT_CANCELED);
            closeWithTransition();
        } else if (v.getId() == R.id.btn_back) {
            setResult(Activity.RESULT_CANCELED);
            closeWithTransition();
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller gets the default canceled result.
        closeWithTransition();
    }

    private void closeWithTransition() {
        finish();
        ActivityTransition.applyTransition(this, NetworkUtils.TAB_GAINER);
    }
}
