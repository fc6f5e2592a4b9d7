/*
 * Lets the user pick a display currency from a list stored in preferences, with the chosen entry
 * marked by an icon. onCreate loads the saved currency, defaulting to "usd" when the stored value
 * is empty and writing that back. It then shows either the back button or the next button
 * depending on the "parent" extra, and fills the list from two parallel string arrays of ids and
 * names. A tap stores the tapped id, sets a changed flag and redraws the rows so the icon moves.
 * Next opens MyCoinsActivity, while back, by either key or button, just closes this screen.
 */
package com.landador.cryptodn.xxx;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.CTextView;
import com.landador.cryptodn.xxx.util.AdManager;
import com.landador.cryptodn.xxx.util.PreferenceStore;

public class ActivitySetting extends ListActivity {
	private PreferenceStore prefs;
	private String currentCurrency;
	/**
	 * Parallel resource arrays: index i of currencyIds is the stored id for the name at index i of
	 * currencyNames. The adapter counts rows by names but compares by ids, so both arrays need
	 * equal length.
	 */
	private String[] currencyIds, currencyNames;
	private CurrencyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		prefs = new PreferenceStore(this);
		AdManager adManager = new AdManager(this, null);
		// An empty stored value counts as unset and is replaced by "usd", which is then saved so
		// later reads see it.
		currentCurrency = prefs.getString("key_current_currency");
		if (currentCurrency.equalsIgnoreCase(""))
			currentCurrency = "usd";
		prefs.putString("key_current_currency", currentCurrency);

		// When the parent is "HOME", the next button is hidden and the title reads "Back"; any
		// other parent hides the back button instead. If the extra is absent, s is null, the
		// exception is swallowed, and both buttons stay visible.
		try {
			String s = getIntent().getStringExtra("parent");
			if (s.equalsIgnoreCase("HOME")) {
				findViewById(R.id.btn_next).setVisibility(View.GONE);
				CTextView tv = (CTextView) findViewById(R.id.tv_title);
				tv.setText("Back");
			} else
				findViewById(R.id.btn_back).setVisibility(View.GONE);
		} catch (Exception e) {

		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});

		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MyCoinsActivity.class);
				i.putExtra("parent", "CURRENCY_SETTINGS");
				// Both rates are passed as zero from this screen.
				i.putExtra("coinLocalRate", 0);
				i.putExtra("coinBitcoinRate", 0);
				startActivity(i);
				ActivityTransition.applyTransition(ActivitySetting.this, NetworkUtils.TAB_LOSER);
				ActivitySetting.this.finish();
			}
		});

		currencyIds = getResources().getStringArray(R.array.currency_id);
		currencyNames = getResources().getStringArray(R.array.currency_name);
		adapter = new CurrencyAdapter();
		setListAdapter(adapter);
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.ll_adContainer);
		parentLayout.removeAllViews();
		View adView = adManager.createAdView();
		if (adView != null)
			parentLayout.addView(adView);
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	private void closeScreen() {
		finish();
		ActivityTransition.applyTransition(this, NetworkUtils.TAB_GAINER);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The flag is set on every tap, even when the already selected currency is tapped again.
		prefs.putBoolean("key_currency_changed", true);
		prefs.putString("key_current_currency", currencyIds[position]);
		// Re-read from preferences so the row highlight compares against the value just saved.
		currentCurrency = prefs.getString("key_current_currency");
		adapter.notifyDataSetInvalidated();
	}

	private class CurrencyAdapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return currencyNames.length;
		}

		@Override
		public Object getItem(int position) {
			return currencyNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. The icon is always reset
			// below, so a recycled row never keeps a stale mark.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_currency, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_selected);
			CTextView tv = (CTextView) convertView.findViewById(R.id.tv_currency_name);
			// The match ignores case, so an id stored with different capitalisation still
			// highlights its row.
			if (currencyIds[position].equalsIgnoreCase(currentCurrency)) {
				iv.setImageResource(R.drawable.dome_icon);
			} else
				iv.setImageDrawable(null);
			tv.setText(currencyNames[position]);
			return convertView;
		}
	}
}
