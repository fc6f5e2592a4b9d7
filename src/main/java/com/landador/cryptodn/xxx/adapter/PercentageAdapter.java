/*
 * Shows labelled percentage changes in a RecyclerView. Each row's isUp flag sets its colors and
 * picks an up or down arrow. The list is taken at construction and is not replaced afterwards.
 */
package com.landador.cryptodn.xxx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landador.cryptodn.xxx.R;
import com.landador.cryptodn.xxx.model.PercentChange;
import com.landador.cryptodn.xxx.ui.CTextView;

import java.util.List;

public class PercentageAdapter extends RecyclerView.Adapter<PercentageAdapter.PercentageViewHolder> {

    private List<PercentChange> items;

    public PercentageAdapter(Context context, List<PercentChange> items) {
        this.items = items;
    }

    @Override
    public PercentageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_percentage,
                parent,
                false
        );

        return new PercentageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PercentageViewHolder holder, int position) {
        // label and percentage are shown exactly as stored, with no formatting here.
        holder.percentText.setText(items.get(position).label);
        holder.percentValueText.setText(items.get(position).percentage);

        // Both branches set both text colors and the arrow, so a recycled holder never keeps the
        // look of an earlier row; every row whose isUp is false gets the down colors and arrow.
        if (items.get(position).isUp) {
            holder.percentText.setTextColor(Color.parseColor("#5CBB26"));
            holder.percentValueText.setTextColor(Color.parseColor("#5CBB26"));
            holder.progressImage.setImageResource(R.drawable.up_arrow_icon);
        } else {
            holder.percentText.setTextColor(Color.parseColor("#D80027"));
            holder.percentValueText.setTextColor(Color.parseColor("#D80027"));
            holder.progressImage.setImageResource(R.drawable.down_arrow_icon);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per holder so binding does not search the layout again.
     */
    class PercentageViewHolder extends RecyclerView.ViewHolder {
        private CTextView percentText;
        private CTextView percentValueText;
        private ImageView progressImage;

        PercentageViewHolder(View itemView) {
            super(itemView);

            percentText = (CTextView) itemView.findViewById(R.id.tv_percentage_text);
            percentValueText = (CTextView) itemView.findViewById(R.id.tv_percentage);
            progressImage = (ImageView) itemView.findViewById(R.id.iv_progress);
        }
    }

}
