/*
 * Lists currency names in a RecyclerView and marks one index as selected with its own color and a
 * larger text size that grows in over a short animation. Both sizes are read once from dimension
 * resources, in pixels. The selection index is held here and changes only through
 * setSelectedPosition.
 */
package com.landador.cryptodn.xxx.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landador.cryptodn.xxx.R;
import com.landador.cryptodn.xxx.ui.CTextView;

import java.util.List;

public class CurrencyNameAdapter extends RecyclerView.Adapter<CurrencyNameAdapter.CurrencyViewHolder> {

    private List<String> names;
    private int largeTextSize;
    private int smallTextSize;
    /**
     * Starts at 0, so the first name is highlighted until a caller picks another.
     */
    private int selectedPosition = 0;

    public CurrencyNameAdapter(Context context, List<String> names) {
        this.names = names;

        // getDimensionPixelOffset truncates to whole pixels, and both sizes are later applied with
        // COMPLEX_UNIT_PX, so no second scaling happens.
        smallTextSize = context.getResources().getDimensionPixelOffset(R.dimen._16sdp);
        largeTextSize = context.getResources().getDimensionPixelOffset(R.dimen._20sdp);
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_currency_name,
                parent,
                false
        );

        return new CurrencyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CurrencyViewHolder holder, final int position) {
        holder.nameText.setText(names.get(position));
        // Every row is reset to the unselected look first, so a recycled holder that last showed
        // the selected name loses its highlight.
        holder.nameText.setTextColor(Color.parseColor("#70C4C6C5"));
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        if (selectedPosition == position) {
            holder.nameText.setTextColor(Color.parseColor("#F53737"));
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);

            // Grow the selected name from the small to the large size
            ValueAnimator anim = ValueAnimator.ofFloat(smallTextSize, largeTextSize);
            // The animation runs each time the selected row is bound, for example when it scrolls
            // back into view, stepping the size from small to large over 200 ms.
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                }
            });
            anim.start();
        }
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    class CurrencyViewHolder extends RecyclerView.ViewHolder {
        private CTextView nameText;

        CurrencyViewHolder(View itemView) {
            super(itemView);

            nameText = (CTextView) itemView.findViewById(R.id.tv_currency_name);
        }
    }

    /**
     * Only stores the index; nothing is redrawn until the caller notifies the adapter of a change.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
