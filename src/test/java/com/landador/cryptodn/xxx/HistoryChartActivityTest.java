/*
 * Exercises HistoryChartActivity against two MockWebServer instances. One is a direct history API
 * whose URL is stored in the preference store; the other is a backend reached through startHttps.
 * The fake history has four points, at 2 hours, 3 days, 20 days and 2 years back. Each span choice
 * is therefore checked by how many entries the first data set holds, and each series choice by the
 * value of the first entry. The tests also check that the fetched JSON lands in CacheDatabase and
 * that a failure ends with a toast and a hidden progress view.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.landador.cryptodn.xxx.util.CacheDatabase;
import com.landador.cryptodn.xxx.util.PreferenceStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryChartActivityTest {
    /**
     * JUnit makes a fresh instance for each test, and stop shuts both servers down, so dispatchers
     * and request counts never carry over between tests.
     */
    private final MockWebServer api = new MockWebServer(), backend = new MockWebServer();

    /** Points 2 hours, 3 days, 20 days and 2 years old; each series' value is its own index + 1, times 10 for USD. */
    static String history() {
        long now = System.currentTimeMillis(), hour = 3600_000L;
        // 72 and 480 hours are 3 and 20 days; 17520 hours is 730 days, or two years.
        long[] times = {now - 2 * hour, now - 72 * hour, now - 480 * hour, now - 17520 * hour};
        StringBuilder btc = new StringBuilder(), usd = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            // Each point is written as [timestamp,value]. BTC values run 1 to 4 and USD values 10
            // to 40, and the BTC list is reused for volume and market cap.
            btc.append(i == 0 ? "" : ",").append('[').append(times[i]).append(',').append(i + 1).append(']');
            usd.append(i == 0 ? "" : ",").append('[').append(times[i]).append(',').append(10 * (i + 1)).append(']');
        }
        return "{\"price_btc\":[" + btc + "],\"price_usd\":[" + usd + "],\"volume_usd\":[" + btc
                + "],\"market_cap_by_available_supply\":[" + btc + "]}";
    }

    /**
     * Only a 200 carries the history body; any other code gets an empty JSON object.
     */
    private static MockResponse answer(int code) {
        return new MockResponse().setResponseCode(code).setBody(code == 200 ? history() : "{}");
    }

    /**
     * The dispatcher answers every request with the same code, however many times the activity
     * asks.
     */
    private static void serve(MockWebServer server, int code) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(code);
            }
        });
    }

    @After
    public void stop() throws Exception {
        api.shutdown();
        backend.shutdown();
    }

    private static LineDataSet shown(HistoryChartActivity activity) {
        LineChart chart = activity.findViewById(R.id.history_chart);
        // Returns null until the chart has data, so waitUntil can poll for the first drawing.
        return chart.getData() == null ? null : chart.getData().getDataSetByIndex(0);
    }

    @Test
    public void drawsTheApiHistoryForTheChosenSpanAndSeriesAndCachesItForTheDay() throws Exception {
        serve(api, 200);
        api.start();
        prefs().putString(PreferenceStore.apiKey, api.url("/history/").toString());
        HistoryChartActivity activity = Robolectric.buildActivity(HistoryChartActivity.class).setup().get();
        waitUntil(() -> shown(activity) != null);
        assertEquals("GET", api.takeRequest().getMethod());
        // The default span keeps only the 2-hour-old point, whose BTC value is 1.
        assertEquals(1, shown(activity).getEntries().size());
        assertEquals(1f, shown(activity).getEntries().get(0).getY(), 0);

        ((Spinner) activity.findViewById(R.id.spnTimeLap)).setSelection(2);
        waitUntil(() -> shown(activity).getEntries().size() == 3);
        ((Spinner) activity.findViewById(R.id.spnData)).setSelection(1);
        waitUntil(() -> shown(activity).getEntries().get(0).getY() == 10f);
        ((Spinner) activity.findViewById(R.id.spnTimeLap)).setSelection(6);
        waitUntil(() -> shown(activity).getEntries().size() == 4);

        CacheDatabase cache = new CacheDatabase(RuntimeEnvironment.getApplication());
        assertTrue(cache.getHistoryJson().contains("price_usd"));
        // Only the history JSON is cached on this path; the chart HTML entry stays empty.
        assertNull(cache.getChartHtml());
    }

    @Test
    public void withoutAnApiUrlAsksTheBackend() throws Exception {
        serve(backend, 200);
        // With no API URL stored, the activity is expected to send its request to the backend,
        // with action=history_data in the body.
        startHttps(backend, "api.example");
        HistoryChartActivity activity = Robolectric.buildActivity(HistoryChartActivity.class).setup().get();
        waitUntil(() -> shown(activity) != null);
        assertTrue(backend.takeRequest().getBody().readUtf8().contains("action=history_data"));
    }

    @Test
    public void fallsBackToTheBackendWhenTheApiFailsAndAsksItAgainForALongerSpan() throws Exception {
        serve(api, 500);
        api.start();
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is cloned before it is read, so the recorded request keeps its bytes
                // for the later takeRequest check.
                Matcher start = Pattern.compile("startTime=(\\d+)").matcher(request.getBody().clone().readUtf8());
                // A request starting more than 48 hours back gets a 500. The first short-span
                // fallback therefore succeeds, while the later "All" request fails.
                return answer(start.find() && Long.parseLong(start.group(1)) < System.currentTimeMillis() - 48 * 3600_000L ? 500 : 200);
            }
        });
        startHttps(backend, "api.example");
        prefs().putString(PreferenceStore.apiKey, api.url("/").toString());
        HistoryChartActivity activity = Robolectric.buildActivity(HistoryChartActivity.class).setup().get();
        waitUntil(() -> shown(activity) != null);
        RecordedRequest request = backend.takeRequest();
        // When the API answers 500, the request goes to this fixed backend path instead.
        assertEquals("/apps/coinsv2/coinappv3.php", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("action=history_data"));

        // The backend's answer covers one day only, so "All" is asked for anew; its failure is told.
        ((Spinner) activity.findViewById(R.id.spnTimeLap)).setSelection(6);
        waitUntil(() -> "Error while loading, please try again".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && activity.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
    }
}
