/*
 * Watches scrolling and, once the last adapter row is on screen, calls loadMore after the current
 * pass. loadMore asks the SimpleRecyclerAdapter whether a page may be loaded, marks it as loading
 * and passes the page number to OnLoadMoreListener. The caller later reports the result back to
 * the adapter with updatePage or setStatus. The loading status stops repeated scroll callbacks
 * from sending the same request twice.
 */
package com.lormevio.stock.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that asks for the next page when it is scrolled to its last row, while its
 * SimpleRecyclerAdapter says there is a next page and none is being loaded.
 */
public class SimpleRecyclerView extends RecyclerView {

    private OnLoadMoreListener onLoadMoreListener;

    public SimpleRecyclerView(Context context) {
        this(context, null);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a LinearLayoutManager or one of its subclasses is checked. With 11 rows,
                // the footer at position 10 coming into view triggers the request.
                if (getLayoutManager() instanceof LinearLayoutManager && getAdapter() != null
                        && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition()
                        >= getAdapter().getItemCount() - 1) {
                    // after this pass: the adapter changes its last row when it asks
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Many runs may be posted during one fling. Each one checks
                            // canLoadMore again, so only the first sends a request.
                            loadMore();
                        }
                    });
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Asks the listener for the adapter's next page, once, while it can be loaded.
     */
    void loadMore() {
        // Does nothing when there is no listener or the adapter is of another type.
        if (onLoadMoreListener != null && getAdapter() instanceof SimpleRecyclerAdapter) {
            SimpleRecyclerAdapter adapter = (SimpleRecyclerAdapter) getAdapter();
            if (adapter.canLoadMore()) {
                // Loading is set before the listener runs. A reply that comes back synchronously
                // through updatePage or setStatus is therefore not overwritten, and any later call
                // here is refused. The footer shows the loading text at once.
                adapter.setStatus(SimpleRecyclerAdapter.STATUS_LOADING, (String) null);
                onLoadMoreListener.onLoadMore(adapter.getNextPage());
            }
        }
    }

    public interface OnLoadMoreListener {
        /**
         * nextPage is the adapter's current page plus one, for example 3 after page 2.
         */
        void onLoadMore(int nextPage);
    }
}
