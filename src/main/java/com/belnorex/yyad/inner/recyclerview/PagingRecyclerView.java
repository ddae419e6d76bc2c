/*
 * A RecyclerView that checks on each downward scroll whether its last row is visible, and if so
 * asks the listener for the next page. It acts only with a HeaderFooterAdapter and a
 * LinearLayoutManager. The adapter's loading flag and paging info decide whether a request goes
 * out.
 */
package com.belnorex.yyad.inner.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Asks for the next page when the list is scrolled to its last row, once at a time, until the
 * adapter's paging info says the last page is in.
 */
public class PagingRecyclerView extends RecyclerView {
    private OnLoadMoreListener onLoadMoreListener;

    public PagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls check; scrolling up never triggers a load.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    private void checkLoadMore() {
        // Without a listener, that adapter type and a linear layout manager, nothing happens.
        if (onLoadMoreListener == null || !(getAdapter() instanceof HeaderFooterAdapter)
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) getAdapter();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // Stops while a load runs, once the last page is in, or before the last row shows: with 21
        // rows and row 19 last visible, 19 < 20, so no load.
        if (adapter.isLoading() || adapter.getPageInfo().isLastPage() || last < adapter.getItemCount() - 1) {
            return;
        }
        // The loading flag is set before the callback, so further scrolls do not send the same
        // request again.
        adapter.startLoading();
        // The requested page is the current page plus one, e.g. 2 after page 1.
        onLoadMoreListener.onLoadMore(adapter.getPageInfo().getPageNow() + 1);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int pageNo);
    }
}
