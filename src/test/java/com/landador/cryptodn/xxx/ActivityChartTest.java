/*
 * Drives ActivityChart under Robolectric from a cached, generated gainers and losers page. The
 * test checks the rows each page shows, how both pages follow the time spinner, and how the bottom
 * navigation and pager stay in step. It also checks which activity a row click starts.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.landador.cryptodn.xxx.util.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityChartTest {

    /** A gainers and losers page: 30 rows for each of the three periods of each table. */
    static String page() {
        // Builds a col-lg-10 div holding two tab-content divs, gainers then losers. Each holds
        // three divs with ids like "losers-24h", and each of those holds a table of 30 rows.
        StringBuilder html = new StringBuilder("<html><body><div class='col-lg-10'>");
        for (String kind : new String[]{"gainers", "losers"}) {
            html.append("<div class='tab-content'>");
            for (String period : new String[]{"1h", "24h", "7d"}) {
                html.append("<div id='").append(kind).append('-').append(period).append("'><table><tbody>");
                for (int i = 0; i < 30; i++)
                    html.append("<tr><td>").append(i + 1).append("</td><td><a>").append(kind).append(' ').append(period)
                            .append(' ').append(i).append("</a></td><td>C").append(i).append("</td><td><a>$").append(i)
                            .append("</a></td><td><a>$0.").append(i).append("</a></td><td>").append(i).append("%</td></tr>");
                html.append("</tbody></table></div>");
            }
            html.append("</div>");
        }
        return html.append("</div></body></html>").toString();
    }

    private static String firstName(Fragment page) {
        RecyclerView list = (RecyclerView) page.getView();
        // Measuring and laying out the list makes the RecyclerView bind child views, without which
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_coin_name)).getText().toString();
    }

    @Test
    public void showsCachedPagesByPeriodKeepsNavigationAndPagerInStepAndOpensRows() throws Exception {
        // The page goes into CacheDatabase before the activity is built, so the screen finds it in
        // the cache on start.
        new CacheDatabase(RuntimeEnvironment.getApplication()).saveChartHtml(page());
        ActivityChart chart = Robolectric.buildActivity(ActivityChart.class).setup().get();
        // The hidden progress view marks the end of loading.
        waitUntil(() -> chart.findViewById(R.id.rv_progress).getVisibility() == View.GONE);
        Fragment gainers = chart.getSupportFragmentManager().getFragments().get(0);
        Fragment losers = chart.getSupportFragmentManager().getFragments().get(1);
        assertEquals("gainers 1h 0", firstName(gainers));
        // One period's slice of 30 rows is shown, not all 180.
        assertEquals(30, ((RecyclerView) gainers.getView()).getAdapter().getItemCount());

        ((Spinner) chart.findViewById(R.id.filter_time)).setSelection(1);
        // Spinner position 1 is 24h. Gainers follow it and so do losers, whose first row changes
        // to "losers 24h 0".
        waitUntil(() -> firstName(gainers).equals("gainers 24h 0"));
        assertEquals("losers 24h 0", firstName(losers));

        ViewPager pager = chart.findViewById(R.id.viewpager);
        BottomNavigationView navigation = chart.findViewById(R.id.navigation);
        // Choosing the second menu item moves the pager to page 1, and moving the pager back to 0
        // checks the first item.
        navigation.setSelectedItemId(R.id.action_looser);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(navigation.getMenu().getItem(0).isChecked());

        ((RecyclerView) gainers.getView()).getChildAt(2).performClick();
        // Clicking the third row starts an explicit activity whose class name is asserted here.
        Intent open = shadowOf(chart).getNextStartedActivity();
        assertEquals("com.cryptocurrency.price.c2.SplashScreen", open.getComponent().getClassName());

        ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(chart.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(chart.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, Robolectric throws when no activity resolves an intent.
        // Registering the https VIEW handler first lets the fourth row's link open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((RecyclerView) gainers.getView()).getChildAt(3).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.cryptocurrency.price.c3",
                shadowOf(chart).getNextStartedActivity().getDataString());
    }
}
