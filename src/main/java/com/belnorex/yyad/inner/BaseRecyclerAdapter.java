/*
 * Base RecyclerView adapter that keeps its own list of items and leaves the layout id per view
 * type and per-item binding to subclasses. RecyclerView creation and bind callbacks route to
 * inflateViewHolder, bindViewHolder or payload binding. Click handlers turn the holder's live
 * adapter position, minus getHeaderCount, back into a list index before calling the listener.
 * addItems either replaces or appends, then refreshes the whole list.
 */
package com.belnorex.yyad.inner;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<E> extends RecyclerView.Adapter {

    /**
     * Final and owned here; callers' lists are copied in with addAll, never stored.
     */
    private final List<E> items = new ArrayList<>();
    private ItemClickListener<E> itemClickListener;

    protected Context context;


    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }

    // Rows shown above the items; adapter positions are shifted by it.
    public int getHeaderCount() {
        return 0;
    }

    @LayoutRes
    public abstract int getItemLayoutId(int viewType);

    public AdViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        final AdViewHolder holder = new AdViewHolder(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener == null) {
                    return;
                }
                // Position is read at click time, so it stays right after moves; with one header,
                // adapter position 3 maps to item 2.
                int pos = holder.getAdapterPosition() - getHeaderCount();
                if (pos < 0 || pos >= items.size()) {
                    return;
                }
                E item = items.get(pos);
                itemClickListener.onItemClick(item, pos);
            }
        });
        return holder;
    }

    public void setOnItemClickListener(ItemClickListener<E> listener) {
        this.itemClickListener = listener;
    }


    /**
     * Position is used directly as a list index; an invalid index or null item skips binding and
     * leaves the holder as it was.
     */
    public void bindViewHolder(final AdViewHolder holder, int position) {
        if (!isValidPosition(position)) {
            return;
        }
        E item = items.get(position);
        if (item == null) {
            return;
        }
        bindItem(holder, item, position);

        // Replaces the listener set when the holder was created, with the same mapping.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener == null) {
                    return;
                }
                int pos = holder.getAdapterPosition() - getHeaderCount();
                if (pos < 0 || pos >= items.size()) {
                    return;
                }
                E item = items.get(pos);
                itemClickListener.onItemClick(item, pos);
            }
        });
    }

    public abstract void bindItem(AdViewHolder holder, E item, int position);

    /**
     * No-op by default; subclasses override it for partial updates.
     */
    public void bindItemWithPayloads(AdViewHolder holder, E item, int position, List<Object> payloads) {
    }

    public void bindViewHolderWithPayloads(@NonNull final AdViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind; otherwise position must be a valid index, as there is
        // no bounds check on this path.
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position);
        } else {
            E item = items.get(position);
            if (item == null) {
                return;
            }
            bindItemWithPayloads(holder, item, position, payloads);
        }
    }


    public interface ItemClickListener<E> {
        void onItemClick(E item, int position);
    }


    public void setItems(List<E> items, boolean appendMode) {
        addItems(items, appendMode);
    }

    public boolean isEmpty() {
        return isListEmpty(items);
    }

    public boolean isListEmpty(List<E> other) {
        return other == null || other.isEmpty();
    }


    /**
     * A null or empty list returns at once, so calling with an empty list and appendMode false
     * keeps the old items; duplicates are kept.
     */
    public void addItems(List<E> items, boolean appendMode) {
        if (isListEmpty(items)) {
            return;
        }

        if (!appendMode) {
            if (!isListEmpty(this.items)) {
                this.items.clear();
            }
        }
        this.items.addAll(items);
        // Whole-list refresh, since no finer range is tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts only the items, no header rows.
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AdViewHolder instances.
        bindViewHolder((AdViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindViewHolderWithPayloads((AdViewHolder) holder, position, payloads);
    }

}
