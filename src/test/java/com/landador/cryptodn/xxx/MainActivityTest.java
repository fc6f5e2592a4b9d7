/*
 * Runs MainActivity against a MockWebServer that holds three copies of one quote with USD, EUR and
 * BTC prices; the ticker URL is stored as key_base_url before launch. The single test checks
 * several things in turn. It checks the price in the stored currency and the percent-change lists,
 * then a currency change made through ActivitySetting that is picked up on resume. It then checks
 * one timed refresh and the Intent, with extras, that each home button starts. The test waits for
 * exactly three requests: the first load, the reload after the currency change and the refresh.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prices are keyed by currency code, so EUR reads 2000 and USD 2500; the BTC price 0.05 is
     * what the calculator and My Coins screens receive.
     */
    static final String QUOTE = "{\"data\":{\"quotes\":{"
            + "\"USD\":{\"price\":2500,\"percent_change_1h\":0.5,\"percent_change_24h\":-1.25,\"percent_change_7d\":3},"
            + "\"EUR\":{\"price\":2000,\"percent_change_1h\":0.4,\"percent_change_24h\":-1.5,\"percent_change_7d\":2},"
            + "\"BTC\":{\"price\":0.05,\"percent_change_1h\":0,\"percent_change_24h\":0,\"percent_change_7d\":0}}}}";
    private MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        // One queued response for each expected request: the first load, the reload after the
        // change and the timed refresh.
        for (int i = 0; i < 3; i++)
            server.enqueue(new MockResponse().setBody(QUOTE));
        server.start();
        prefs().putString("key_base_url", server.url("/ticker/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void showsQuoteFollowsCurrencyAndOpensEachScreen() throws Exception {
        prefs().putString("key_current_currency", "eur");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        waitUntil(() -> text(home, R.id.tv_price).length() > 0);
        // Local prices show four decimals plus the upper-case code; the BTC price shows eight.
        assertEquals("2000.0000 EUR", text(home, R.id.tv_price));
        assertEquals("0.05000000 BTC", text(home, R.id.tv_price_btc));
        RecyclerView changes = home.findViewById(R.id.recycle_percentage);
        assertEquals(3, changes.getAdapter().getItemCount());
        RecyclerView names = home.findViewById(R.id.recycle_currency_names);
        waitUntil(() -> names.getChildCount() > 1);
        // The second name row must use the colour parsed from #F53737, and the first row's text
        // size must equal _16sdp in pixels.
        assertEquals(Color.parseColor("#F53737"), ((TextView) names.getChildAt(1)).getCurrentTextColor());
        assertEquals(home.getResources().getDimensionPixelOffset(R.dimen._16sdp), ((TextView) names.getChildAt(0)).getTextSize(), 0);

        home.findViewById(R.id.btn_currency).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("HOME", settings.getStringExtra("parent"));
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, settings).setup().get();
        // Tapping row 0 of the currency list selects USD. Pausing and resuming home then makes it
        // reload and clear key_currency_changed.
        setting.getListView().performItemClick(null, 0, 0);
        controller.pause().resume();
        waitUntil(() -> text(home, R.id.tv_price).equals("2500.0000 USD"));
        assertFalse(prefs().getBoolean("key_currency_changed"));
        // Advancing the main looper by the stored refresh period lets one auto-refresh fire, which
        // makes the third request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(prefs().getRefreshTime()));
        waitUntil(() -> server.getRequestCount() == 3);

        home.findViewById(R.id.btn_my_coins).performClick();
        Intent myCoins = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCoinsActivity.class.getName(), myCoins.getComponent().getClassName());
        assertEquals(2500, myCoins.getDoubleExtra("coinLocalRate", 0), 0);
        assertEquals(0.05, myCoins.getDoubleExtra("coinBitcoinRate", 0), 0);
        home.findViewById(R.id.btn_alerts).performClick();
        assertEquals(2500, shadowOf(home).getNextStartedActivity().getDoubleExtra("rate", 0), 0);
        home.findViewById(R.id.btn_calculator).performClick();
        Intent calculator = shadowOf(home).getNextStartedActivity();
        assertEquals("ETH", calculator.getStringExtra("coinSymbol"));
        assertEquals(0.05, calculator.getDoubleExtra("priceBtc", 0), 0);
        home.findViewById(R.id.btn_news).performClick();
        assertEquals(1027, shadowOf(home).getNextStartedActivity().getIntExtra("id", 0));
        // These buttons carry no extras that are checked, so only the target class is compared,
        // pairing buttons[i] with screens[i].
        int[] buttons = {R.id.btn_auto_refresh, R.id.btn_history, R.id.btn_chart};
        Class<?>[] screens = {AutoRefreshActivity.class, HistoryChartActivity.class, ActivityChart.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
