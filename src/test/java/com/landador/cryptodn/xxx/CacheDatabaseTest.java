/*
 * Checks how CacheDatabase expires what it stores. Each test saves a value, rewrites the stored
 * timestamp column directly through SQL with age, and reads again. It expects the value back while
 * fresh and null once stale. The chart page keeps a millisecond timestamp with a two-hour limit,
 * while history and news keep a date string, and an old date makes them read as null.
 */
package com.landador.cryptodn.xxx;

import static org.junit.Assert.*;

import com.landador.cryptodn.xxx.util.CacheDatabase;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseTest {
    private final CacheDatabase cache = new CacheDatabase(RuntimeEnvironment.getApplication());

    /**
     * Rewrites the column in every row of a table through a bound parameter, so a cached entry can
     * be made to look older without waiting.
     */
    private void age(String sql, Object value) {
        cache.getWritableDatabase().execSQL(sql, new Object[]{value});
    }

    @Test
    public void gainersPageIsKeptForTwoHours() {
        cache.saveChartHtml("<html>page</html>");
        // 119 minutes is just inside the two-hour window and 121 minutes just outside it, so the
        // pair pins the boundary.
        age("UPDATE tbl_chart_table SET col_date = ?", System.currentTimeMillis() - 119 * 60_000L);
        assertEquals("<html>page</html>", cache.getChartHtml());
        age("UPDATE tbl_chart_table SET col_date = ?", System.currentTimeMillis() - 121 * 60_000L);
        assertNull(cache.getChartHtml());
    }

    @Test
    public void historyAndNewsAreKeptForTheDay() throws Exception {
        cache.saveHistoryJson("{\"a\":1}");
        // A second save replaces the first, so only the latest JSON is read back.
        cache.saveHistoryJson("{\"a\":2}");
        assertEquals("{\"a\":2}", cache.getHistoryJson());
        age("UPDATE tbl_history_table SET col_date = ?", "01-01-2020");
        assertNull(cache.getHistoryJson());

        cache.saveNewsCache(7, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<rss><item><title>T</title></item></rss>"))));
        assertEquals("T", cache.getNewsCache(7).getElementsByTagName("title").item(0).getTextContent());
        // News entries are keyed by id, so an id that was never saved reads as null.
        assertNull(cache.getNewsCache(8));
        age("UPDATE tbl_news_cache SET date_updated = ?", "01-01-2020");
        assertNull(cache.getNewsCache(7));
    }
}
