/*
 * Shows a list of news headlines for the coin named in the app's string resource, taken from an
 * RSS feed. onCreate binds a RecyclerView to a NewsAdapter over the shared newsItems list. It then
 * either reuses the feed Document cached for the coin id from the launching intent, or fetches,
 * parses and caches it on a background thread. showNews turns the feed's item elements into
 * NewsItem objects and hands them to the adapter on the UI thread. Tapping an item stores its
 * index and asks AdManager to show an ad; onAdShown then opens the first URL found in that item's
 * guid.
 */
package com.landador.cryptodn.xxx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.landador.cryptodn.xxx.adapter.NewsAdapter;
import com.landador.cryptodn.xxx.listener.ItemClickListener;
import com.landador.cryptodn.xxx.model.NewsItem;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.CTextView;
import com.landador.cryptodn.xxx.util.ActionType;
import com.landador.cryptodn.xxx.util.AdManager;
import com.landador.cryptodn.xxx.util.CacheDatabase;
import com.landador.cryptodn.xxx.util.PreferenceStore;
import com.landador.cryptodn.xxx.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsListActivity extends AppCompatActivity
        implements View.OnClickListener, ItemClickListener, AdManager.AdCallback {
	/**
	 * Backing list shared with the adapter; showNews appends to it and onAdShown reads from it by
	 * selectedIndex.
	 */
	private List<NewsItem> newsItems = new ArrayList<>();
    private NewsAdapter adapter;
    /**
     * onItemClick sets this to OPEN_LINK so that onAdShown knows the ad came from an item tap;
     * while it holds any other value, onAdShown does nothing.
     */
    private int state = ActionType.NONE;
    private CacheDatabase cache;
    /**
     * Coin id from the "id" intent extra, -1 when the extra is absent; it keys both the cache read
     * and the cache write.
     */
    private int coinId;
    /**
     * Parsed RSS document, read from the cache or written by the fetch thread; showNews
     * dereferences it, so it must be set before showNews runs.
     */
    private Document feed = null;
    private PreferenceStore prefs;
    private AdManager adManager;
    /**
     * Adapter position of the last tapped item, kept until the ad callback arrives.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_news_list);
        cache = new CacheDatabase(this);
        prefs = new PreferenceStore(this);
        adManager = new AdManager(this, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_currencies);
        adapter = new NewsAdapter(this, newsItems);
        adapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((CTextView) findViewById(R.id.tv_title)).setText(Html.fromHtml("News for <b>" + getString(R.string.coin) + "</b>"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        coinId = getIntent().getIntExtra("id", -1);
        // A cache hit shows the news at once on the main thread; a miss starts the fetch thread,
        // which calls showNews itself once parsing succeeds.
        feed = cache.getNewsCache(coinId);
        if (feed == null) {
            fetchNews();
        } else {
            showNews();
        }

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_adContainer);
        View adView = adManager.createAdView();
        // createAdView may return null, in which case the ad container stays empty.
        if(adView != null)
            adContainer.addView(adView);
    }

    /**
     * Reads the first child node of the first matching descendant, e.g. <title>Coin rises</title>
     * gives "Coin rises"; only that first child's value is returned.
     */
    private static String getTagValue(String tag, Element element) {
        // A tag that an item lacks, or that is empty, reads as an empty value.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0 || !nodes.item(0).hasChildNodes())
            return "";
        return nodes.item(0).getChildNodes().item(0).getNodeValue();
    }

    private void fetchNews() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String coin = getString(R.string.coin) + " coin";
                    // Only spaces are encoded; e.g. a coin string "Bit Coin" becomes the query
                    // "Bit%20Coin%20coin".
                    coin = coin.replace(" ", "%20");
                    String url = "https://news.google.com/news?pz=1&cf=all&q=" + coin + "&output=rss";
                    DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    // parse(String) downloads and parses the URI in one blocking call, which is
                    // why this runs on a worker thread rather than the main thread.
                    feed = dBuilder.parse(url);
                    // The feed is cached before it is shown, so reopening this screen for the same
                    // coinId skips the network.
                    cache.saveNewsCache(coinId, feed);
                    showNews();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.ll_progress).setVisibility(View.GONE);
                            Toast.makeText(NewsListActivity.this, "Failed to load news, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private void showNews() {
        // Merging adjacent text nodes lets getTagValue's single first-child read see the whole
        // text of a tag.
        feed.getDocumentElement().normalize();
        NodeList nodeList = feed.getElementsByTagName("item");

        // only the last ten items of the feed are shown
        int start = 0;
        // With 11 or more items, e.g. 25, start is 25 - 10 = 15, so items 15 through 24 are read;
        // with 10 or fewer, start stays 0.
        if (nodeList.getLength() >= 11)
            start = nodeList.getLength() - 10;

        for (int i = start; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                NewsItem newsItem = new NewsItem();
                newsItem.title = getTagValue("title", element);
                newsItem.link = getTagValue("link", element);
                newsItem.guid = getTagValue("guid", element);
                newsItem.pubDate = getTagValue("pubDate", element);
                newsItem.description = getTagValue("description", element);
                newsItems.add(newsItem);
            }
        }

        // The adapter and views are touched via the UI thread because showNews can be called from
        // the fetch thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setNewsItems(newsItems);
                findViewById(R.id.ll_progress).setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onBackPressed() {
        exitToHome();
    }

    private void exitToHome() {
        finish();
        ActivityTransition.applyTransition(this, NetworkUtils.TAB_ALL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                exitToHome();
                break;
        }
    }

    @Override
    public void onItemClick(int index) {
        // The link is not opened here; the index and state are stored, and onAdShown completes the
        // action once the ad flow reports back.
        selectedIndex = index;
        state = ActionType.OPEN_LINK;
        adManager.showAdForAction(PreferenceStore.newsDetailsCountKey);
    }

    @Override
    public void onAdShown(String message) {
        if(state == ActionType.OPEN_LINK) {
            // The URL is taken from the item's guid text, not its link field, and only the first
            // match is used.
            ArrayList<String> links = extractUrls(newsItems.get(selectedIndex).guid);
            if (links.size() > 0) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(0))));
                ActivityTransition.applyTransition(this, NetworkUtils.TAB_LOSER);
            } else {
                Toast.makeText(NewsListActivity.this, "Failed to load news, please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAdLoaded() {

    }


    public ArrayList<String> extractUrls(String input) {
        ArrayList<String> result = new ArrayList<String>();

        String regex = "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";

        Matcher m = Pattern.compile(regex).matcher(input);
        while(m.find()) {
            String urlStr = m.group();
            // strip surrounding parentheses
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            result.add(urlStr);
        }
       return result;
    }
}
