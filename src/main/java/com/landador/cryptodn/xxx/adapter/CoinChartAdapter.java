/*
 * Shows a ranked list of coin rows in a RecyclerView. Tapping a row opens that coin's own app or,
 * if it cannot be launched, its store page. The list and the type string are fixed at
 * construction. The type decides the color of price and percent for every row. Rank comes from
 * list position, not from the row data.
 */
package com.landador.cryptodn.xxx.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landador.cryptodn.xxx.R;
import com.landador.cryptodn.xxx.model.CoinRow;
import com.landador.cryptodn.xxx.ui.CTextView;

import java.util.List;

public class CoinChartAdapter extends RecyclerView.Adapter<CoinChartAdapter.CoinViewHolder> {

    private Context context;
    private List<CoinRow> coins;
    /**
     * Compared case-insensitively with "GAINER" in onBindViewHolder; any other value, including
     * the empty default, gives every row the non-gainer color.
     */
    private String type = "";

    public CoinChartAdapter(Context context, List<CoinRow> coins, String type) {
        this.context = context;
        this.coins = coins;
        this.type = type;
    }

    @Override
    public CoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_coin_chart,
                parent,
                false
        );

        return new CoinViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CoinViewHolder holder, final int position) {
        // Rank is position plus one, so the first row shows 1; it follows list order, so the list
        // must already be sorted as it should be ranked.
        holder.rankText.setText(String.valueOf(position + 1));
        holder.symbolText.setText(coins.get(position).symbol);
        holder.nameText.setText(coins.get(position).name);
        holder.volumeText.setText(coins.get(position).volume);
        holder.rateText.setText(coins.get(position).price);
        holder.percentageText.setText(coins.get(position).percentChange);

        // Both branches set both colors, so a recycled holder never keeps the color of the row it
        // showed before.
        if (type.equalsIgnoreCase("GAINER")) {
            holder.percentageText.setTextColor(Color.parseColor("#009933"));
            holder.rateText.setTextColor(Color.parseColor("#009933"));

        } else {
            holder.percentageText.setTextColor(Color.parseColor("#D14836"));
            holder.rateText.setTextColor(Color.parseColor("#D14836"));
        }

        // position is captured when the row is bound; if the list changes without a rebind, a tap
        // reads whatever coin is now at that index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a symbol "ABC" this gives "com.cryptocurrency.price.abc", and the component
                // below becomes "com.cryptocurrency.price.abc.SplashScreen".
                String packageName = "com.cryptocurrency.price." + coins.get(position).symbol.toLowerCase();

                // Open the coin's own app if installed, otherwise its store page
                try {
                    Intent launchIntent = new Intent();
                    launchIntent.setComponent(new ComponentName(packageName, packageName + ".SplashScreen"));

                    // startActivity throws when no installed app has that component, which sends
                    // control to the catch branch.
                    context.startActivity(launchIntent);

                } catch (Exception e) {
                    // Opens the store listing for the same package name built above.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    class CoinViewHolder extends RecyclerView.ViewHolder {

        private CTextView rankText;
        private CTextView symbolText;
        private CTextView nameText;
        private CTextView volumeText;
        private CTextView rateText;
        private CTextView percentageText;

        CoinViewHolder(View itemView) {
            super(itemView);

            rankText = (CTextView) itemView.findViewById(R.id.tv_number);
            symbolText = (CTextView) itemView.findViewById(R.id.tv_symbol);
            nameText = (CTextView) itemView.findViewById(R.id.tv_coin_name);
            volumeText = (CTextView) itemView.findViewById(R.id.tv_day_volume);
            rateText = (CTextView) itemView.findViewById(R.id.tv_rate);
            percentageText = (CTextView) itemView.findViewById(R.id.tv_day_percentage);
        }
    }
}
