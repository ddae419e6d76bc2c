/*
 * Shows grid ads as a RecyclerView grid of up to four columns, each cell an image with a title.
 * bindData sorts the ads, sets the column count and hands the ads to the inner adapter, which
 * copies them into its own list, inflates and binds the cells, and opens an ad when a cell is
 * tapped. The adapter also holds the position string, which is used for event recording and for
 * choosing the themed look. Image loads pass the adapter as their last argument, and detaching
 * cancels loads by that same object, while reattaching rebinds every cell so the loads start
 * again.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.GridAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdGridView extends RecyclerView implements AdBindable<GridAdData> {
    private GridAdapter adapter;
    private GridLayoutManager layoutManager;

    public AdGridView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new GridLayoutManager(context, 4);
        setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the grid does not take part in nested scrolling with
        // an enclosing scrolling parent.
        setNestedScrollingEnabled(false);
        adapter = new GridAdapter(this);
        setAdapter(adapter);
    }

    @Override
    public void bindData(List<GridAdData> gridAds, String pos, String extra) {
        // The position is stored before the empty check, so even an empty bind updates the
        // position the adapter uses.
        adapter.setPosition(pos);
        if (gridAds == null || gridAds.size() == 0) {
            setVisibility(GONE);
            adapter.setItems(null);
            return;
        }
        // Shown again in case an earlier empty bind hid it.
        setVisibility(VISIBLE);
        // Sorts the caller's list in place by the ads' natural order, so GridAdData must be
        // comparable and the caller sees the new order.
        Collections.sort(gridAds);
        // Columns are the ad count capped at four: 3 ads give 3 equal columns in one row, and 7
        // ads give 4 columns over two rows of 4 and 3.
        layoutManager.setSpanCount(gridAds.size() < 4 ? gridAds.size() : 4);
        adapter.setItems(gridAds);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinding every cell on reattach restarts the image loads that onDetachedFromWindow
        // cancelled.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdManager.getModuleAdapter().cancelLoadImageByTag(adapter);
    }

    private static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        GridViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ad_grid_image);
            title = itemView.findViewById(R.id.ad_grid_text);
        }
    }

    private static class GridAdapter extends RecyclerView.Adapter {
        private String pos;
        private View host;
        /**
         * The adapter's own list of ads; setItems replaces its contents instead of keeping a
         * reference to the caller's list.
         */
        private List<GridAdData> items = new ArrayList<>(4);
        private Context context;

        GridAdapter(View host) {
            this.context = host.getContext();
            this.host = host;
        }

        @NonNull
        public GridViewHolder createGridItem(@NonNull ViewGroup parent, int type) {
            View item = LayoutInflater.from(context).inflate(R.layout.ad_grid_item, parent, false);
            final GridViewHolder holder = new GridViewHolder(item);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read at click time, not when the holder is created, because
                    // a holder is reused for different ads; it is negative when the holder is not
                    // currently bound to an adapter item.
                    final int position = holder.getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    // Guards against a position past the end after setItems has shrunk the list.
                    if (position >= items.size()) {
                        return;
                    }
                    GridAdData ad = items.get(position);
                    AdManager.getModuleAdapter().recordEvent(context, pos, "宫格广告", "url", ad.getUrl());
                    AdManager.openAdAndShare(context, ad, ad.getTitle(), ad.getImageUrl());
                }
            });
            return holder;
        }

        public void bindGridItem(GridViewHolder holder, int position) {
            final GridAdData ad = items.get(position);
            // Cancels any load still aimed at this recycled image view before starting a new one,
            // so an earlier ad's image does not land in the cell.
            AdManager.getModuleAdapter().cancelLoadImage(holder.image);
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                AdManager.getModuleAdapter().loadImageToView(ad.getImageUrl(), holder.image, 0, this);
            }
            // Only the service position gets the primary text color and the selector background.
            if (TextUtils.equals(pos, AdManager.getServiceAdPos())) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                holder.itemView.setBackgroundResource(R.drawable.skin_bg_view_selector);
            }
            holder.title.setText(ad.getTitle());
        }

        void setPosition(String pos) {
            this.pos = pos;
        }

        void setItems(List<GridAdData> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            // Notifies after both an empty and a filled update, so clearing the grid also removes
            // its cells.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGridItem((GridViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createGridItem(parent, viewType);
        }
    }
}
