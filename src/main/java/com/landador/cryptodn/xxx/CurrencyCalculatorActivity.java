/*
 * Converts an amount typed on an on-screen keypad using a price passed in the launching intent,
 * and can share a screenshot of the result. The digit, dot and delete keys only edit inputOne, and
 * a TextWatcher on inputOne rewrites inputTwo on each change. The watcher multiplies by the price
 * when currentCode equals localCurrency and divides by it when currentCode is "BTC". btnChange
 * swaps currentCode and the labels. The capture button checks storage permission, plays a shutter
 * flash and then saves and shares a JPEG of the window.
 */
package com.landador.cryptodn.xxx;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.CTextView;
import com.landador.cryptodn.xxx.util.AdManager;

import java.io.File;
import java.io.FileOutputStream;

public class CurrencyCalculatorActivity extends AppCompatActivity implements View.OnClickListener {

    private View shutterView;
    private Animation fadeAnimation;
    private double btcPrice;

    /**
     * inputOne receives keypad input, and inputTwo only ever shows the computed result.
     */
    private EditText inputOne, inputTwo;
    private CTextView valueLabelOne, valueLabelTwo;
    private int[] digitButtonIds = new int[]{R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive,
            R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine, R.id.btnZero};
    private CTextView[] digitButtons;
    /**
     * Font size applied to inputOne; it shrinks by 5 as digits are added and grows by 4 on delete.
     */
    private int fontSize = 50;
    /**
     * 0 while currentCode is localCurrency, and 1 while it is "BTC"; btnChange flips between the
     * two.
     */
    private int conversionMode = 0;
    private String currentCode, localCurrency;
    private LinearLayout adContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_currency_calculator);

        bindViews();

        if (getIntent().hasExtra("coinSymbol")) {
            valueLabelOne.setText(getIntent().getStringExtra("coinSymbol"));
            btcPrice = getIntent().getDoubleExtra("priceBtc", 0);
            localCurrency = getIntent().getStringExtra("currencySymbol");
            currentCode = localCurrency;
        }

        // Clicking the first digit key appends "1", so the screen opens showing the conversion of
        // 1.
        digitButtons[0].performClick();

        AdManager adManager = new AdManager(this, null);
        adContainer.removeAllViews();
        View adView = adManager.createAdView();
        if(adView != null) adContainer.addView(adView);
    }

    private void bindViews() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnDot).setOnClickListener(this);

        shutterView = findViewById(R.id.view_shutter);
        findViewById(R.id.iv_capture).setOnClickListener(this);

        digitButtons = new CTextView[digitButtonIds.length];
        for (int i = 0; i < digitButtonIds.length; i++) {
            digitButtons[i] = (CTextView) findViewById(digitButtonIds[i]);
            digitButtons[i].setOnClickListener(this);
        }

        adContainer = (LinearLayout) findViewById(R.id.ll_adContainer) ;

        inputOne = (EditText) findViewById(R.id.txtValueOne);
        findViewById(R.id.tv_back).setOnClickListener(this);

        inputOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Multiplies the amount by the price and shows 8 decimals; for example, 2 ×
                // 0.00005 shows 0.00010000.
                if (currentCode.equalsIgnoreCase(localCurrency)) {

                    if (inputOne.getText().toString().trim().length() > 0) {

                        double value1 = 0;

                        if (inputOne.getText().toString().trim().equalsIgnoreCase("")) {
                            value1 = 0;
                        } else {
                            // Parsing a trailing dot works, because btnDot can leave text such as
                            // "12." and that parses as 12.0.
                            value1 = Double.parseDouble(inputOne.getText().toString().trim());
                        }

                        inputTwo.setText(String.format("%.8f", btcPrice * value1));
                    } else {
                        inputTwo.setText("");
                    }
                }

                // Divides the amount by the price and shows 4 decimals; for example, 1 ÷ 0.00005
                // shows 20000.0000.
                if (currentCode.equalsIgnoreCase("BTC")) {
                    if (inputOne.getText().toString().trim().length() > 0) {

                        double value1 = 0;

                        if (inputOne.getText().toString().trim().equalsIgnoreCase("")) {
                            value1 = 0;

                        } else {
                            value1 = Double.parseDouble(inputOne.getText().toString().trim());
                        }

                        inputTwo.setText(String.format("%.4f", value1 / btcPrice));
                    } else {
                        inputTwo.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        valueLabelOne = (CTextView) findViewById(R.id.lblValueOne);
        valueLabelTwo = (CTextView) findViewById(R.id.lblValueTwo);
        inputTwo = (EditText) findViewById(R.id.txtValueTwo);


        findViewById(R.id.btnChange).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Digit ids are not cases in the switch below, so a digit click is handled entirely by
        // this loop.
        for (int i = 0; i < digitButtonIds.length; i++) {
            if (digitButtons[i] == v) {

                // Up to five characters, or once the reported text size is 40 or less, digits are
                // just appended; otherwise the font shrinks by 5 before appending.
                if (inputOne.getText().toString().trim().length() < 6 || inputOne.getTextSize() <= 40) {
                    inputOne.append(digitButtons[i].getText());
                } else {

                    fontSize = fontSize - 5;
                    inputOne.setTextSize(fontSize);
                    inputOne.append(digitButtons[i].getText());

                }

            }
        }

        switch (v.getId()) {

            case R.id.btnBack:
                closeWithTransition();
                break;

            case R.id.btnChange:
                // Both directions clear the inputs and swap the labels, so a result is never shown
                // under the wrong label.
                if (conversionMode == 0) {
                    currentCode = "BTC";
                    inputOne.setText("");
                    inputTwo.setText("");

                    valueLabelOne.setText("BTC");
                    valueLabelTwo.setText(localCurrency.toUpperCase());
                    conversionMode = 1;
                } else {
                    currentCode = localCurrency;
                    inputOne.setText("");
                    inputTwo.setText("");
                    valueLabelTwo.setText("BTC");
                    valueLabelOne.setText(localCurrency.toUpperCase());
                    conversionMode = 0;
                }
                break;

            case R.id.btnDelete:
                if (inputOne.getText().toString().trim().length() > 0) {

                    // The font only grows back while the text size is below 120 and the text is
                    // shorter than 16 characters; otherwise the last character is just removed.
                    if (inputOne.getTextSize() >= 120 || inputOne.getText().toString().trim().length() >= 16) {
                        inputOne.setText(removeLastChar(inputOne.getText().toString()));
                    } else {
                            fontSize = fontSize + 4;
                            inputOne.setTextSize(fontSize);
                            inputOne.setText(removeLastChar(inputOne.getText().toString()));
                    }
                }

                break;
            case R.id.btnDot:
                // Allows at most one dot, and never as the first character.
                if (inputOne.getText().toString().indexOf(".") < 0) {
                    if (inputOne.getText().toString().trim().length() > 0) {
                        inputOne.append(".");
                    }
                }

                break;

            case R.id.iv_capture:

                //android 6.0 check permision.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    int permissionCheckRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    int permissionCheckWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionCheckRead == PackageManager.PERMISSION_GRANTED && permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
                        startCaptureAnimation();
                    } else {

                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1000);
                    }
                } else {

                    startCaptureAnimation();
                }

                break;

            case R.id.tv_back:
                closeWithTransition();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeWithTransition();
    }

    private void closeWithTransition() {
        finish();
        ActivityTransition.applyTransition(this, NetworkUtils.TAB_GAINER);
    }

    /**
     * Expects a non-empty string; btnDelete only calls it after checking that the trimmed text is
     * not empty.
     */
    public String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result, the read permission, is checked; a denial or any other request
        // code shows the toast.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCaptureAnimation();
        } else {
            Toast.makeText(this, "You should grant permission to share coin rates", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After a 500 ms delay the shutter fades from 0 to 0.7 alpha over 150 ms and back once. When
     * that ends, the shutter is hidden and the capture runs, so it stays out of the screenshot.
     */
    private void startCaptureAnimation() {
        fadeAnimation = new AlphaAnimation(0f, 0.7f);
        fadeAnimation.setDuration(150);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setRepeatCount(1);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shutterView.setVisibility(View.GONE);
                captureAndShare();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        shutterView.postDelayed(new Runnable() {
            @Override
            public void run() {
                shutterView.setVisibility(View.VISIBLE);
                shutterView.startAnimation(fadeAnimation);
            }
        }, 500);
    }

    private void captureAndShare() {

        // The ad container is hidden for the capture and shown again afterwards, including when
        // saving or sharing fails.
        adContainer.setVisibility(View.GONE);
        try {
            // The image is saved under a "crypto" folder in external storage and named with the
            // current time in milliseconds.
            String file_path = Environment.getExternalStorageDirectory().toString()+"/crypto";
            File dir = new File(file_path);
            if(!dir.exists())
                dir.mkdir();
            File file = new File (file_path,System.currentTimeMillis() + ".jpg");

            View v1 = CurrencyCalculatorActivity.this.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // Copies the drawing cache into its own bitmap before the cache is disabled.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            FileOutputStream fOut = new FileOutputStream(file);
            // JPEG quality 100 keeps the least lossy output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();


            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(file);
            String shareMessage = "Get instant coin rate and make profit, Download app https://play.google.com/store/apps/details?id="+getPackageName();

            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser shares both the image file and a text message built from this app's
            // package name.
            startActivity(Intent.createChooser(shareIntent, "Share image using"));

        } catch (Throwable e) {
            Toast.makeText(CurrencyCalculatorActivity.this, "Failed to share coin rates, please try again.", Toast.LENGTH_SHORT).show();
        }

        adContainer.setVisibility(View.VISIBLE);
    }
}
