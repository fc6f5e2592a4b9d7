/*
 * Covers the news list and news details screens. The list test seeds CacheDatabase with a
 * twelve-item feed under id 1027, so the activity reads it without the network. With nothing
 * cached, the second test expects loading to fail and the progress view to hide. The details tests
 * pass title, description, date, link and guid in the Intent, then check whether the WebView loads
 * the link or renders the description.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.landador.cryptodn.xxx.util.CacheDatabase;

import java.io.StringReader;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** A feed of twelve items; the last one has no guid and an empty description. */
    static String feed() {
        StringBuilder rss = new StringBuilder("<rss><channel>");
        // Items 0 to 10 get a guid equal to their link and a text description; item 11 gets
        // neither, to cover the empty case.
        for (int i = 0; i < 12; i++)
            rss.append("<item><title>Item ").append(i).append("</title><link>https://news.example/").append(i)
                    .append("</link>").append(i < 11 ? "<guid>https://news.example/" + i + "</guid>" : "")
                    .append("<pubDate>Day ").append(i).append("</pubDate><description>").append(i < 11 ? "Text " + i : "")
                    .append("</description></item>");
        return rss.append("</channel></rss>").toString();
    }

    @Test
    public void listsTheLastTenCachedItemsAndOpensTheTappedOnesLink() throws Exception {
        // Caching under the same id that the Intent carries lets the list load from the cache.
        new CacheDatabase(RuntimeEnvironment.getApplication()).saveNewsCache(1027, DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new InputSource(new StringReader(feed()))));
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, new Intent().putExtra("id", 1027)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, news.findViewById(R.id.ll_progress).getVisibility());
        RecyclerView list = news.findViewById(R.id.recycle_currencies);
        // Only ten of the twelve items are listed, and the first row is Item 2, so the list holds
        // the last ten in feed order.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Item 2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Day 2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());

        // Row 1 holds Item 3, so tapping it opens that item's link with ACTION_VIEW.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://news.example/3", open.getDataString());

        // Position 9 is item 11, which has no guid and an empty description, so it opens nothing
        // and shows the failure toast instead.
        news.onItemClick(9);
        assertNull(shadowOf(news).getNextStartedActivity());
        assertEquals("Failed to load news, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFeedThatCannotBeFetchedIsToldAndTheProgressEnds() throws Exception {
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, new Intent().putExtra("id", 1027)).setup().get();
        // Nothing is cached for this id and the test expects the load to fail; waitUntil polls
        // until the progress view hides.
        waitUntil(() -> news.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        assertEquals("Failed to load news, please try again.", ShadowToast.getTextOfLatestToast());
    }

    private static NewsDetailsActivity details(String guid) {
        // The description keeps a percent sign and a hash, so the check below shows it reaches the
        // WebView unchanged.
        Intent intent = new Intent().putExtra("title", "Big news").putExtra("description", "<p>Body: 100% #1</p>")
                .putExtra("date", "Today").putExtra("link", "https://news.example/1").putExtra("guid", guid);
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailsShowTheLinkOrTheDescriptionAndShareTheText() {
        // A guid containing a URL makes the WebView load the link; a plain tag guid, used below,
        // makes it render the description instead.
        NewsDetailsActivity screen = details("see https://news.example/1");
        WebView web = screen.findViewById(R.id.webview);
        assertEquals("https://news.example/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("Today", text(screen, R.id.tv_date));
        // onPageFinished is called by hand through the shadow's client, after which the progress
        // view must hide within a second.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://news.example/1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        screen.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must begin with the title, a space and the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Big news https://news.example/1"));

        screen = details("tag-1");
        web = screen.findViewById(R.id.webview);
        assertEquals("<p>Body: 100% #1</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
