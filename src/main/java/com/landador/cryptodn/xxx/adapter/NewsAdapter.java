/*
 * Binds news titles and publication dates into RecyclerView rows and reports a tapped row's
 * position to an optional ItemClickListener. The list can be swapped later with setNewsItems,
 * which triggers a full rebind. The listener may be set at any time because it is read on each
 * tap.
 */
package com.landador.cryptodn.xxx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landador.cryptodn.xxx.R;
import com.landador.cryptodn.xxx.listener.ItemClickListener;
import com.landador.cryptodn.xxx.model.NewsItem;
import com.landador.cryptodn.xxx.ui.CTextView;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private Context context;
    private List<NewsItem> newsItems;
    /**
     * May stay null; taps are then ignored.
     */
    private ItemClickListener listener = null;
    private String category;

    public NewsAdapter(Context context, List<NewsItem> newsItems) {
        this.context = context;
        this.newsItems = newsItems;
        this.category = category;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.row_news,
                parent,
                false
        );

        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        holder.titleText.setText(newsItems.get(position).title);
        holder.dateText.setText(newsItems.get(position).pubDate);

        // This listener replaces the one the holder set on the same view in its constructor, so
        // taps reach this code and not the holder's onClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, not the item, so the receiver must
                // look it up in the same list the adapter holds.
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CTextView titleText;
        private CTextView dateText;
        private ImageView markerImage;

        NewsViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            titleText = (CTextView) itemView.findViewById(R.id.tv_title);
            dateText = (CTextView) itemView.findViewById(R.id.tv_date);
            markerImage = (ImageView) itemView.findViewById(R.id.iv_marker);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference, then redraws all rows since no finer change information is
     * given.
     */
    public void setNewsItems(List<NewsItem> newsItems) {
        this.newsItems = newsItems;
        notifyDataSetChanged();
    }
}
