package com.landador.cryptodn.xxx.c;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landador.cryptodn.xxx.ActivityChart;
import com.landador.cryptodn.xxx.R;
import com.landador.cryptodn.xxx.adapter.CoinChartAdapter;
import com.landador.cryptodn.xxx.model.CoinRow;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityChart's gainers page. The coins list holds 30 rows a period, gainers for 1 h, 24 h and
 * 7 d, then losers for the same periods; a page shows the 30 rows that end at the period (or
 * offset) its ActivityChart selects.
 */
public class GainersFragment extends Fragment implements ActivityChart.PeriodListener {
    /**
     * Set only through withCoins and not saved in the arguments, so it is null on a fragment
     * created any other way.
     */
    List<CoinRow> coins;
    private List<CoinRow> rows = new ArrayList<>();
    private CoinChartAdapter adapter;

    public static GainersFragment newInstance(List<CoinRow> coins) {
        return withCoins(new GainersFragment(), coins);
    }

    /**
     * Generic, so LosersFragment.newInstance gets its own type back.
     */
    static <T extends GainersFragment> T withCoins(T fragment, List<CoinRow> coins) {
        fragment.coins = coins;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ActivityChart, or this cast throws.
        register((ActivityChart) context);
    }

    /** Becomes the period listener and shows the 1 h gainers. */
    void register(ActivityChart activity) {
        activity.setPeriodListener(this);
        showRows(30);
    }

    String getType() {
        return "GAINER";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.layout_coin_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter wraps rows, which showRows changes in place.
        adapter = new CoinChartAdapter(getContext(), rows, getType());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onPeriodSelected(int period) {
        showRows(period);
    }

    void showRows(int end) {
        rows.clear();
        // end must be between 30 and coins.size(). For example, end 60 copies indices 30 to 59.
        rows.addAll(coins.subList(end - 30, end));
        // Before onCreateView there is no adapter. The rows are still filled and appear when the
        // adapter is created.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
