package com.landador.cryptodn.xxx.c;

import com.landador.cryptodn.xxx.ActivityChart;
import com.landador.cryptodn.xxx.model.CoinRow;

import java.util.List;

/**
 * ActivityChart's losers page: the gainers page's list, following the offset instead of the period.
 */
public class LosersFragment extends GainersFragment implements ActivityChart.OffsetListener {

    public static LosersFragment newInstance(List<CoinRow> coins) {
        return withCoins(new LosersFragment(), coins);
    }

    /** Becomes the offset listener and shows the 1 h losers. */
    @Override
    void register(ActivityChart activity) {
        // Overridden so the losers page does not take the gainers page's period-listener slot.
        activity.setOffsetListener(this);
        // 120 selects rows 90 to 119.
        showRows(120);
    }

    @Override
    String getType() {
        return "LOSER";
    }

    @Override
    public void onOffsetSelected(int offset) {
        showRows(offset);
    }
}
