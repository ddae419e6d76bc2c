/*
 * Adds at most one row after the data rows of BaseRecyclerViewAdapter: either a footer TextView
 * showing the load status, or the caller's empty view. Paging state comes in through updatePage
 * and setStatus. SimpleRecyclerView reads that state through canLoadMore and getNextPage, and the
 * footer's tap handler calls back into that view's loadMore to retry. prepared and retryOnTap are
 * one-way switches, set by prepare() and attachListeners(). Every state change calls
 * notifyDataSetChanged, so the extra row is worked out again on the next layout.
 */
package com.lormevio.stock.ui.recyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseRecyclerViewAdapter;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.net.model.PageResultsModelV2;

/**
 * A paged list adapter. After prepare() a last row tells the load state (loading, no more pages,
 * or a failure text; after a failure the next page is asked for again only when, after
 * attachListeners(), that row is tapped). With no items and the empty
 * status, the given empty view is the only row.
 */
public abstract class SimpleRecyclerAdapter<E> extends BaseRecyclerViewAdapter<E> {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_NO_MORE = 2;
    public static final int STATUS_FAILURE = -1;
    /**
     * The empty view shows only when it was passed through setStatus with this status, and only
     * while there is no data.
     */
    public static final int STATUS_EMPTY = 2003;

    /**
     * The extra rows use the lowest int values to keep them apart from the types getItemType
     * returns; subclasses must not return these two.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private static final int TYPE_EMPTY = Integer.MIN_VALUE + 1;

    private boolean prepared;
    private boolean retryOnTap;
    private int status = STATUS_IDLE;
    private String statusText;
    private View emptyView;
    private int currentPage;
    private int totalPages;
    private RecyclerView recyclerView;

    public SimpleRecyclerAdapter(Context context) {
        super(context);
    }

    public void prepare() {
        prepared = true;
    }

    public void attachListeners() {
        retryOnTap = true;
    }

    public void updatePage(PageResultsModelV2<E> page) {
        currentPage = page.getPageNo();
        totalPages = page.getTotalPage();
        // Page 3 of 3 gives STATUS_NO_MORE and page 2 of 5 gives STATUS_IDLE. The cast picks the
        // text overload and clears any failure text.
        setStatus(currentPage >= totalPages ? STATUS_NO_MORE : STATUS_IDLE, (String) null);
    }

    /**
     * Supplies the footer's error text with STATUS_FAILURE. Any status replaces the previous one.
     */
    public void setStatus(int status, String text) {
        this.status = status;
        this.statusText = text;
        notifyDataSetChanged();
    }

    public void setStatus(int status, View view) {
        this.status = status;
        this.emptyView = view;
        notifyDataSetChanged();
    }

    /**
     * currentPage starts at 0, so no page is requested before the first updatePage. A page that is
     * loading or has failed blocks further requests until the status changes.
     */
    boolean canLoadMore() {
        return prepared && status != STATUS_LOADING && status != STATUS_FAILURE
                && currentPage > 0 && currentPage < totalPages;
    }

    int getNextPage() {
        return currentPage + 1;
    }

    public int getItemType(int position) {
        return 0;
    }

    private boolean showsEmptyView() {
        return isDataEmpty() && status == STATUS_EMPTY && emptyView != null;
    }

    private boolean showsFooter() {
        // The footer needs prepare() and at least one data row. An empty list shows either the
        // empty view or nothing at all.
        return prepared && !isDataEmpty();
    }

    @Override
    public int getItemCount() {
        // 10 data rows after prepare() give 11 rows. No data with STATUS_EMPTY and a view gives 1.
        // No data otherwise gives 0.
        return super.getItemCount() + (showsEmptyView() || showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < super.getItemCount()) {
            return getItemType(position);
        }
        // A position past the data is the single extra row, and its type follows the same checks
        // as getItemCount.
        return showsEmptyView() ? TYPE_EMPTY : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // One view instance serves every empty-row holder, so it is detached from any earlier
            // parent first, because a View can have only one parent.
            if (emptyView.getParent() != null) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            return new RecyclerHolder(emptyView);
        }
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            // 12 dp in pixels, for example 36 px at density 3, truncated.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.gray_999999));
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status goes to idle before loadMore because canLoadMore refuses a failed
                    // status. loadMore then sets loading and requests getNextPage, which is the
                    // same page that failed. Taps on the footer in any other status do nothing.
                    if (retryOnTap && status == STATUS_FAILURE && recyclerView instanceof SimpleRecyclerView) {
                        status = STATUS_IDLE;
                        ((SimpleRecyclerView) recyclerView).loadMore();
                    }
                }
            });
            return new RecyclerHolder(footer);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own type decides the binding, so a footer holder gets the current status
        // text and the empty view is never bound.
        int type = holder.getItemViewType();
        if (type == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(footerText());
        } else if (type != TYPE_EMPTY) {
            super.onBindViewHolder(holder, position);
        }
    }

    private String footerText() {
        switch (status) {
            case STATUS_LOADING:
                return "加载中…";
            case STATUS_NO_MORE:
                return "没有更多了";
            case STATUS_FAILURE:
                return statusText;
            // Idle, and any other status without its own case, shows an empty footer line; the row
            // itself stays in the list.
            default:
                return "";
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the footer's tap can reach loadMore. Retry works only when the list is a
        // SimpleRecyclerView.
        this.recyclerView = recyclerView;
    }
}
