/*
 * Lets the user choose either a repeating time alert or a rate-range alert. On save, it stores the
 * choice in PreferenceStore and schedules a repeating broadcast to AlarmReceiver. onCreate loads
 * the stored rate, pin indexes, interval and alert type, wires the views, and calls refreshUi to
 * put that state on the two range bars before their listeners are attached. After that, moving
 * either bar or tapping a toggle rewrites the timeMode and rangeMode flags, which are never both
 * true. saveAlert branches on those flags to decide what to store and how often the alarm fires.
 */
package com.landador.cryptodn.xxx;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appyvet.materialrangebar.IRangeBarFormatter;
import com.appyvet.materialrangebar.RangeBar;
import com.landador.cryptodn.xxx.broadcasting.AlarmReceiver;
import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.CTextView;
import com.landador.cryptodn.xxx.util.AdManager;
import com.landador.cryptodn.xxx.util.PreferenceStore;

public class AlertSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    //All private variables.
    private ImageView toggleTime, toggleRange;
    private RangeBar timeRangeBar, rangeAlert;
    private CTextView tvTimeInterval, tvRange, tvLastRate;
    /**
     * Base rate that the range percentages are applied to; it comes from the stored rate, or from
     * the rate passed in when the stored one is 0.
     */
    private float oldRate = 0f;
    private int timeInterval = 5;
    /**
     * Tick values of the range bar's pins; 40 and 60 stand for -10% and +10% around oldRate.
     */
    private int indexStart = 40, indexEnd = 60;
    /**
     * rangeStart and rangeEnd are recomputed by updateSafeRange and saved as strings in range
     * mode.
     */
    private float initialRate, rangeStart, rangeEnd;
    private PreferenceStore prefs;
    private boolean timeMode = false;
    private boolean rangeMode = false;
    //End


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alert_settings);

        try {
            // A missing extra also leaves initialRate at 0, and so does the swallowed exception.
            initialRate = (float) getIntent().getDoubleExtra("rate", 0d);
        } catch (Exception ex) {}

        prefs = new PreferenceStore(this);
        oldRate = (float) prefs.getDouble("key_old_rate");

        //banner ad
        LinearLayout llAdContainer = (LinearLayout) findViewById(R.id.ll_adContainer);
        tvTimeInterval = (CTextView) findViewById(R.id.tv_time_interval);
        timeRangeBar = (RangeBar) findViewById(R.id.rangebar_time);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvRange = (CTextView) findViewById(R.id.tv_range);
        rangeAlert = (RangeBar) findViewById(R.id.range_alert);
        rangeAlert.setTickStart(1f);
        rangeAlert.setTickEnd(100f);
        rangeAlert.setTickInterval(1f);
        tvLastRate = (CTextView) findViewById(R.id.tv_last_rate);

        toggleTime = (ImageView) findViewById(R.id.tgl_time);
        toggleRange = (ImageView) findViewById(R.id.tgl_range);

        toggleTime.setOnClickListener(this);
        toggleRange.setOnClickListener(this);

        oldRate = (float) prefs.getDouble("key_old_rate");
        indexStart = prefs.getInt("key_index_start");
        indexEnd = prefs.getInt("key_index_end");
        timeInterval = prefs.getInt("key_alert_time_interval");
        // A stored interval of 0 is treated as the 5-minute default.
        if (timeInterval == 0) timeInterval = 5;

        // The stored type "TIME" or "RANGE", compared ignoring case, picks the starting mode; any
        // other value leaves both modes off.
        if(prefs.getString("key_alert_type").equalsIgnoreCase("TIME")){
            timeMode = true;
        }
        else if(prefs.getString("key_alert_type").equalsIgnoreCase("RANGE")){
            rangeMode = true;
        }
        else {
            timeMode = false;
            rangeMode = false;
        }

        // These defaults and the stored strings are overwritten when refreshUi calls
        // updateSafeRange, before saveAlert can read them.
        rangeStart = 1f;
        rangeEnd = 5f;
        if(!prefs.getString("key_alert_range_start").equals(""))
            rangeStart = Float.parseFloat(prefs.getString("key_alert_range_start"));

        if(!prefs.getString("key_alert_range_end").equals(""))
            rangeEnd = Float.parseFloat(prefs.getString("key_alert_range_end"));

        findViewById(R.id.iv_refresh).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Runs before the bars get their formatters and listeners, so placing the pins here does
        // not switch timeMode or rangeMode.
        refreshUi();

        timeRangeBar.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // Besides building the pin label, this assigns timeInterval, which saveAlert
                // stores; value 10 gives 15 minutes.
                timeInterval = (Integer.valueOf(value)) + 5;
                return timeInterval + " Min";
            }
        });

        timeRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                // The label shows the right thumb's index plus 5 minutes.
                int interval = rightThumbIndex + 5;
                tvTimeInterval.setText(interval + " Minutes");

                // Moving the time bar selects time mode and clears range mode; the toggle images
                // are only redrawn when the mode actually changes.
                if(!timeMode){
                    timeMode = true;
                    rangeMode = false;

                    setToggleImage(toggleTime, timeMode);
                    setToggleImage(toggleRange, rangeMode);
                }
            }
        });

        rangeAlert.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // Tick values 1 to 100 are shown as offsets from 50, so value 40 reads "-10%" and
                // value 60 reads "10%".
                return ((Integer.valueOf(value)) - 50) + "%";
            }
        });

        rangeAlert.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                updateSafeRange(leftThumbValue, rightThumbValue);

                // Moving the range bar selects range mode and clears time mode, mirroring the time
                // bar's listener.
                if(!rangeMode){
                    rangeMode = true;
                    timeMode = false;

                    setToggleImage(toggleRange, rangeMode);
                    setToggleImage(toggleTime, timeMode);
                }
            }
        });

        //load banner ad
        AdManager adManager = new AdManager(AlertSettingsActivity.this, null);
        llAdContainer.removeAllViews();
        View adView = adManager.createAdView();
        if(adView != null) llAdContainer.addView(adView);
    }

    private void refreshUi(){

        setToggleImage(toggleTime, timeMode);
        setToggleImage(toggleRange, rangeMode);

        // Zero counts as unset: oldRate falls back to the rate passed in, and the pins fall back
        // to 40 and 60.
        if(oldRate == 0) oldRate = initialRate;
        if(indexStart == 0) indexStart = 40;
        if(indexEnd == 0) indexEnd = 60;
        rangeAlert.setTickStart(1f);
        rangeAlert.setTickEnd(100f);

        tvLastRate.setText(String.format("%.8f", oldRate));
        tvTimeInterval.setText(timeInterval + " Minutes");

        // With a tick end of 55 and the 5-minute offset in the formatter, the top of the bar
        // stands for 60 minutes.
        timeRangeBar.setTickEnd(55f);
        // The left pin stays at 0 and the right pin sits at the interval minus 5; for example, 15
        // minutes puts it at value 10.
        timeRangeBar.setRangePinsByValue(0, timeInterval - 5);

        rangeAlert.setRangePinsByValue(indexStart,indexEnd);
        updateSafeRange(String.valueOf(indexStart), String.valueOf(indexEnd));
    }

    private void updateSafeRange(String indexStart, String indexEnd){
        // Each bound is oldRate moved by (pin value − 50) percent; for example, with oldRate 200,
        // value 40 gives 200 − 200·10/100 = 180 and value 60 gives 200 + 20 = 220.
        rangeStart = oldRate - (oldRate*(50-(Integer.valueOf(indexStart))))/100;
        rangeEnd = oldRate - (oldRate*(50-(Integer.valueOf(indexEnd))))/100;

        tvRange.setText(String.format("Safe range\n%.5f - %.5f", rangeStart, rangeEnd));
    }

    private void setToggleImage(ImageView imageView, boolean isChecked){
        if(isChecked)
            imageView.setImageResource(R.drawable.checked);
        else
            imageView.setImageResource(R.drawable.unchecked);
    }

    /**
     * Back, cancel and the back label all return RESULT_CANCELED; only save can return RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(Activity.RESULT_CANCELED);
                closeWithTransition();
                break;
            case R.id.btn_cancel:
                setResult(Activity.RESULT_CANCELED);
                closeWithTransition();
                break;
            case R.id.btn_save:
                saveAlert();
                break;
            case R.id.iv_refresh:
                // Resets the base rate to the one passed in and works the safe range out anew from
                // the bar's pins. Zero indexes fall back to 40/60 the next time refreshUi runs.
                oldRate = initialRate;
                indexStart = 0;
                indexEnd = 0;
                tvLastRate.setText(String.format("%.8f", oldRate));
                // Bar indexes start at 0 while tick values start at 1, so adding 1 turns an index
                // into its value; for example, index 39 becomes 40.
                updateSafeRange(String.valueOf(rangeAlert.getLeftIndex() + 1), String.valueOf(rangeAlert.getRightIndex() + 1));
                break;
            case R.id.tgl_range:
                // Tapping an active toggle turns both modes off, which sends saveAlert to its last
                // branch.
                rangeMode = !rangeMode;
                timeMode = false;

                setToggleImage(toggleTime, timeMode);
                setToggleImage(toggleRange, rangeMode);
                break;
            case R.id.tgl_time:
                timeMode = !timeMode;
                rangeMode = false;

                setToggleImage(toggleTime, timeMode);
                setToggleImage(toggleRange, rangeMode);
                break;
            case R.id.tv_back:
                setResult(Activity.RESULT_CANCELED);
                closeWithTransition();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller gets the default canceled result.
        closeWithTransition();
    }

    private void closeWithTransition() {
        finish();
        ActivityTransition.applyTransition(this, NetworkUtils.TAB_ALL);
    }

    /**
     * Every branch reuses one PendingIntent with request code 2002, so each setRepeating call
     * replaces the alarm set by a previous save.
     */
    private void saveAlert(){

        Intent intent = new Intent(AlertSettingsActivity.this, AlarmReceiver.class);
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getBroadcast(AlertSettingsActivity.this, 2002, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(timeMode){

            prefs.putBoolean("is_alert_set", true);
            prefs.putString("key_alert_type", "TIME");
            prefs.putInt("key_alert_time_interval", timeInterval);

            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // The first broadcast fires immediately and then repeats every timeInterval minutes;
            // for example, 15 minutes is 900,000 ms.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    timeInterval * 60 * 1000, pendingIntent);

            Toast.makeText(AlertSettingsActivity.this, "You will notify on every " + timeInterval + " minutes.", Toast.LENGTH_LONG).show();

            setResult(Activity.RESULT_OK);
            closeWithTransition();
        }
        else if(rangeMode){

            prefs.putBoolean("is_alert_set", true);
            prefs.putString("key_alert_type", "RANGE");
            prefs.putFloat("key_old_rate", oldRate);
            prefs.putString("key_alert_range_start", String.valueOf(rangeStart));
            // The indexes are saved as tick values with the same +1 used by the refresh button, so
            // refreshUi can restore the pins.
            prefs.putInt("key_index_start", rangeAlert.getLeftIndex() + 1);
            prefs.putInt("key_index_end", rangeAlert.getRightIndex() + 1);
            prefs.putString("key_alert_range_end", String.valueOf(rangeEnd));

            // In range mode the alarm period comes from the minutes stored under alertIntervalKey,
            // not from this screen's time bar.
            long interval = prefs.getInt(PreferenceStore.alertIntervalKey);

            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    1000 * (interval * 60) , pendingIntent);

            Toast.makeText(AlertSettingsActivity.this,"You will notify when rate goes out of " + rangeStart + " - " + rangeEnd, Toast.LENGTH_LONG).show();

            setResult(Activity.RESULT_OK);
            closeWithTransition();
        }
        else {
            // With no mode chosen, the alert flag is cleared but the alarm is still rescheduled at
            // the global interval.
            prefs.putBoolean("is_alert_set", false);
            int interval = prefs.getInt(PreferenceStore.globalAlertIntervalKey);

            // A stored 0 means 3 × 60 = 180 minutes, which gives a period of 10,800,000 ms.
            if(interval == 0) interval = 3 * 60 ; 

            AlarmManager am = (AlarmManager)AlertSettingsActivity.this.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    interval * 60 * 1000, pendingIntent);

            // Clearing the type makes the next visit to this screen open with both modes off.
            prefs.putString("key_alert_type", "");

            setResult(Activity.RESULT_OK);
            closeWithTransition();
        }
    }
}
