/*
 * Generic RecyclerView adapter that owns one item list and leaves layout choice and row binding to
 * subclasses. Rows are created as RecyclerHolder instances from getItemLayoutId, and each bind
 * calls bindItem and then sets a row click handler that forwards to the optional
 * ItemClickListener. Items are replaced or appended through setItems and swapped one at a time
 * through replaceItem, both of which notify the view.
 */
package com.lormevio.stock.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<E> extends RecyclerView.Adapter {
    /**
     * The same list instance for the adapter's life; getItems hands it out directly, so changes
     * made through it are not notified.
     */
    private final List<E> items = new ArrayList<>();
    protected Context context;

    public BaseRecyclerViewAdapter() {
    }

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds RecyclerHolder; a subclass overriding holder
        // creation must keep that type.
        bindHolder((RecyclerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected void updateItems(List<E> newItems, boolean append) {
        // A null or empty list returns without change, so passing an empty list does not clear the
        // rows.
        if (isListEmpty(newItems)) return;
        // append true adds after the existing rows and false clears first; with 3 rows, setting 2
        // new items gives 2 rows, while appending them gives 5.
        if (append) {
            this.items.addAll(newItems);
        } else {
            if (!isListEmpty(items)) {
                items.clear();
            }
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();
    }


    protected boolean isListEmpty(List<E> list) {
        return null == list || list.isEmpty();
    }

    protected boolean isDataEmpty() {
        return isListEmpty(getItems());
    }

    public E getItem(int position) {
        // Out-of-range positions such as -1 or size return null instead of throwing.
        return isValidPosition(position) ? items.get(position) : null;
    }

    public List<E> getItems() {
        return items;
    }

    public void setItems(List<E> newItems) {
        setItems(newItems, false);
    }

    public void setItems(List<E> newItems, boolean append) {
        updateItems(newItems, append);
    }


    public void replaceItem(int position, E item) {
        if (isValidPosition(position)) {
            // Remove then add at the same index keeps the size and order, and only that row is
            // rebound.
            items.remove(position);
            items.add(position, item);
            notifyItemChanged(position);
        }
    }


    private boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }

    public RecyclerHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached; RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return new RecyclerHolder(view);
    }

    public void bindHolder(final RecyclerHolder holder, final int position) {
        final E item = items.get(position);
        // A null entry skips both bindItem and the click handler setup.
        if (item == null) return;

        bindItem(holder, item, position);
        // OnItemClick Adapter 统一设置
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnItemClick
    ///////////////////////////////////////////////////////////////////////////

    protected ItemClickListener<E> itemClickListener;

    public void setItemClickListener(ItemClickListener<E> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener<E> {
        void onItemClick(RecyclerHolder holder, E item, int position);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 抽象方法/函数
    ///////////////////////////////////////////////////////////////////////////

    @LayoutRes
    public abstract int getItemLayoutId(int viewType);

    public abstract void bindItem(RecyclerHolder holder, E item, int position);
}
