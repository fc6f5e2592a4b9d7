/*
 * Shows coin rows split into two swipeable pages, gainers and losers, built from scraped HTML,
 * with a bottom navigation bar and a time-period spinner. onCreate sets up the ad and the menu
 * button, then, if the network is available, loadCoinData parses the HTML on a worker thread. That
 * HTML comes from the cache, or is downloaded and then cached, and the parsed rows go into the
 * shared coins list. Only after parsing succeeds does setupViews run on the UI thread to wire the
 * spinner, the navigation bar and the pager and hide the progress overlay. The navigation bar and
 * the pager keep each other in sync, and each spinner choice is pushed to the listeners set
 * through setPeriodListener and setOffsetListener.
 */
package com.landador.cryptodn.xxx;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.c.GainersFragment;
import com.landador.cryptodn.xxx.c.LosersFragment;
import com.landador.cryptodn.xxx.model.CoinRow;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.util.AdManager;
import com.landador.cryptodn.xxx.util.CacheDatabase;

public class ActivityChart extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
	/**
	 * Filled once by the worker thread in loadCoinData: all gainer rows first (1h, 24h, then 7d
	 * tables), followed by all loser rows. Both pages receive this same list.
	 */
	private List<CoinRow> coins = new ArrayList<>();
	private ActivityChart.PeriodListener periodListener;
	private ActivityChart.OffsetListener offsetListener;
	private BottomNavigationView navigation;
	private CacheDatabase htmlCache;
	private ViewPager viewPager;
	private RelativeLayout progressLayout;
	/**
	 * Maps bottom-bar items to pager pages, gainer to page 0 and loser to page 1. Returning false
	 * for any other item leaves the selection unchanged.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_gainer:
				viewPager.setCurrentItem(0);
				return true;
			case R.id.action_looser:
				viewPager.setCurrentItem(1);
				return true;
			}
			return false;
		}
	};
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Relies on the menu item order matching the pager order, so page 1 checks the second
			// item.
			navigation.getMenu().getItem(position).setChecked(true);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner position indexes this array: position 0 ("1 Hour") gives period 30 and
			// position 2 ("7 Days") gives 90. The offset passed on is 90 plus the period, e.g. 120
			// for position 0 and 180 for position 2.
			int[] offsets = {30, 60, 90};
			int period = offsets[position];
			// Both listeners are called directly, so they must be set before the spinner delivers
			// its first selection, which can come as soon as setupViews attaches this listener.
			periodListener.onPeriodSelected(period);
			offsetListener.onOffsetSelected(90 + period);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chart);
		AdManager adManager = new AdManager(this, null);
		htmlCache = new CacheDatabase(this);
		progressLayout = (RelativeLayout) findViewById(R.id.rv_progress);
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.ll_adContainer);
		findViewById(R.id.iv_menu).setOnClickListener(this);
		// Clears the container so that only the ad view, when one is created, occupies it.
		parentLayout.removeAllViews();
		View adView = adManager.createAdView();
		if (adView != null)
			parentLayout.addView(adView);
		// Without a connection nothing is loaded, so the progress overlay stays visible and the
		// pager is never set up.
		if (NetworkUtils.isNetworkAvailable(this))
			loadCoinData();
		else
			Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
	}

	private void loadCoinData() {
		// Parsing and any network fetch run off the main thread, and all view work is posted back
		// with runOnUiThread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A non-null cached page is reused without any network access. Only on a cache
					// miss is the page downloaded, and its HTML is stored for the next load.
					String html = htmlCache.getChartHtml();
					Document doc;
					if (html != null) {

						doc = Jsoup.parse(html);
					} else {
						doc = Jsoup.connect("https://coinmarketcap.com/gainers-losers/").get();
						htmlCache.saveChartHtml(doc.outerHtml());
					}
					// The first matching block holds the gainers tables and the second holds the
					// losers tables. If fewer than two match, get throws and the catch branch
					// reports the failure.
					Elements gainersTables = doc.select("div.col-lg-10").select(".tab-content");
					String[] gainerIds = {"gainers-1h", "gainers-24h", "gainers-7d"};

					for (String id : gainerIds) {
						// Row cells are read by index: 1 is the name link, 2 the symbol, 3 the
						// volume link, 4 the price link and 5 the percent change. If a cell has no
						// link, first() returns null and text() throws, which aborts the whole
						// load.
						Elements list = gainersTables.get(0).select("div#" + id).select("tbody").select("tr");
						for (int i = 0; i < list.size(); i++) {
							Elements row = list.get(i).select("td");
							CoinRow coinRow = new CoinRow();
							coinRow.name = row.get(1).select("a").first().text();
							coinRow.symbol = row.get(2).text();
							coinRow.volume = row.get(3).select("a").first().text();
							coinRow.price = row.get(4).select("a").first().text();
							coinRow.percentChange = row.get(5).text();
							coins.add(coinRow);
						}
					}
					String[] loserIds = {"losers-1h", "losers-24h", "losers-7d"};
					for (String id : loserIds) {
						// Same column layout as the gainers loop, read from the second block.
						Elements list = gainersTables.get(1).select("div#" + id).select("tbody").select("tr");
						for (int i = 0; i < list.size(); i++) {
							Elements row = list.get(i).select("td");
							CoinRow coinRow = new CoinRow();
							coinRow.name = row.get(1).select("a").first().text();
							coinRow.symbol = row.get(2).text();
							coinRow.volume = row.get(3).select("a").first().text();
							coinRow.price = row.get(4).select("a").first().text();
							coinRow.percentChange = row.get(5).text();
							coins.add(coinRow);
						}
					}
					// Views are set up only after every row has been parsed, so the pager's
					// fragments receive the complete list.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setupViews();
						}
					});
				} catch (Exception e) {
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActivityChart.this, "Failed to load data, please try again", Toast.LENGTH_SHORT).show();
							// On any network or parse failure the screen closes with the same
							// transition as a back press.
							finish();
							ActivityTransition.applyTransition(ActivityChart.this, NetworkUtils.TAB_GAINER);
						}
					});
				}
			}
		});
		t.start();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Shared by the back key and the menu icon.
	 */
	private void goBack() {
		finish();
		ActivityTransition.applyTransition(this, NetworkUtils.TAB_GAINER);
	}

	/**
	 * Runs once per successful load, and the progress overlay is hidden last, after the spinner,
	 * navigation bar and pager are wired.
	 */
	private void setupViews() {
		String[] filterTime = {"1 Hour", "24 Hours", "7 Days"};
		// Labels are in the same order as the offsets array in spinnerListener, so a label's index
		// selects its period.
		ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, filterTime);
		Spinner spinner = (Spinner) findViewById(R.id.filter_time);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(spinnerListener);
		navigation = (BottomNavigationView) findViewById(R.id.navigation);
		navigation.setOnNavigationItemSelectedListener(navListener);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ChartPagerAdapter pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageListener);
		progressLayout.setVisibility(View.GONE);
	}

	public void setPeriodListener(ActivityChart.PeriodListener periodListener) {
		this.periodListener = periodListener;
	}

	public void setOffsetListener(ActivityChart.OffsetListener listener) {
		offsetListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			goBack();
			break;
		}
	}

	public interface PeriodListener {
		void onPeriodSelected(int period);
	}

	public interface OffsetListener {
		void onOffsetSelected(int offset);
	}

	/**
	 * Fixed two-page adapter: position 0 is gainers, 1 is losers, and any other position falls
	 * back to gainers.
	 */
	private class ChartPagerAdapter extends FragmentPagerAdapter {
		private Fragment currentFragment;

		ChartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				// Each fragment gets the full combined list rather than only its own half.
				return GainersFragment.newInstance(coins);
			case 1:
				return LosersFragment.newInstance(coins);
			default:
				return GainersFragment.newInstance(coins);
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (currentFragment != object) {
				currentFragment = ((Fragment) object);
			}
			super.setPrimaryItem(container, position, object);
		}
	}
}
