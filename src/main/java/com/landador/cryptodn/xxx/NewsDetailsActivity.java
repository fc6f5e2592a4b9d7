/*
 * Shows one news item passed in intent extras: the title and date go in text views, and a WebView
 * shows either the first link found in the guid extra or the description rendered as HTML. A share
 * button sends the title, that link if there is one, and the app's store link through the system
 * share chooser. The back icon and the back key close the screen with the TAB_ALL transition.
 */
package com.landador.cryptodn.xxx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.CTextView;
import com.landador.cryptodn.xxx.util.AdManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * News Details Activity.
 * Displays news details in Webview.
 */

public class NewsDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate; stays null if onCreate throws before reaching it.
     */
    private String shareText;

    /**
     * Wraps a plain-text ACTION_SEND in a chooser, so the user picks the app that receives the
     * text.
     */
    public static void shareNews(Context context, String shareText) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(sharingIntent, "Share news to"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_news_details);
        AdManager manager = new AdManager(this, null);
        // Everything runs in one try that swallows errors. extractLinks runs before the listeners
        // are set, so a missing guid makes the matcher throw on null and leaves back and share
        // without listeners.
        try {
            String title = getIntent().getStringExtra("title");
            String description = getIntent().getStringExtra("description");
            String date = getIntent().getStringExtra("date");
            String guid = getIntent().getStringExtra("guid");
            ArrayList<String> links = extractLinks(guid);

            findViewById(R.id.iv_back).setOnClickListener(this);
            findViewById(R.id.iv_share).setOnClickListener(this);

            CTextView tv_title = (CTextView) findViewById(R.id.tv_title);
            CTextView tv_date = (CTextView) findViewById(R.id.tv_date);
            CTextView tv_news_title = (CTextView) findViewById(R.id.tv_news_title);
            final WebView webview = (WebView) findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            // Consumes every long press so it never reaches the WebView's own long-press handling.
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webview.setLongClickable(false);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
                    final Animation anim = AnimationUtils.loadAnimation(NewsDetailsActivity.this, R.anim.scale_animation);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    progressBar.startAnimation(anim);
                }
            });
            LinearLayout layoutAd = (LinearLayout) findViewById(R.id.ll_adContainer);
            View adView = manager.createAdView();
            if (adView != null)
                layoutAd.addView(adView);

            tv_date.setText(date);
            tv_news_title.setText(title);
            // Only the first link is used; later ones are ignored.
            if (links.size() > 0) {
                webview.loadUrl(links.get(0));
                shareText = title + " " + links.get(0) + "\n\nGet app now -  https://play.google.com/store/apps/details?id="
                        + this.getPackageName();
            } else {
                // With no link, the description is shown as HTML with a null base URL.
                webview.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
                shareText = title + "\n\nGet app now -  https://play.google.com/store/apps/details?id=" + this.getPackageName();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    private void closeScreen() {
        finish();
        ActivityTransition.applyTransition(NewsDetailsActivity.this, NetworkUtils.TAB_ALL);
    }

    public ArrayList<String> extractLinks(String text) {
        ArrayList<String> links = new ArrayList<>();
        String regex = "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }
        return links;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeScreen();
                break;

            case R.id.iv_share:
                shareNews(this, shareText);
                break;
        }
    }

}
