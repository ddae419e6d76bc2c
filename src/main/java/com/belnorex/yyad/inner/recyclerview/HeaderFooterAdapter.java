/*
 * Wraps a list adapter so the RecyclerView shows an optional header row, the data rows and an
 * optional footer row, or a single status row in place of all of them. The header and the footer
 * are each one vertical LinearLayout, so any number of added views still take one position each.
 * View types 16 and 17 mark those rows, and 2001 to 2003 mark the status row. After each load,
 * setItems chooses between the data, the empty status and the footer's no-more-data message,
 * reading the paging fields that setPageInfo copied in, so page info must be set before items.
 * startLoading, finishLoading and showNoMoreData update the loading flags and the footer's
 * LoadMoreView together.
 */
package com.belnorex.yyad.inner.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnorex.yyad.model.HeaderInfo;
import com.belnorex.yyad.model.PagingInfo;
import com.belnorex.yyad.inner.AdViewHolder;
import com.belnorex.yyad.inner.BaseRecyclerAdapter;

import java.util.List;

public abstract class HeaderFooterAdapter<E> extends BaseRecyclerAdapter<E> {
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    // 2000 表示正常显示数据，2001~2003 表示只显示一个状态视图
    private int status = 2000;

    /**
     * Shared by all three status types, and set only through setStatus with a non-null view.
     */
    private View statusView;
    private boolean loading = false;
    private boolean idle = true;
    /**
     * Paging state read by setItems and filled field by field in setPageInfo, so the instance is
     * never replaced and a caller holding getPageInfo's result sees each update.
     */
    private final PagingInfo pageInfo = new PagingInfo(0, 5, 0);
    private View loadingView;
    /**
     * Set only when the created loading view is a LoadMoreView; while it is null, the loading and
     * message calls change only the flags.
     */
    private LoadMoreView footerHolder;

    public HeaderFooterAdapter(Context context) {
        super(context);
    }

    private void ensureHeaderLayout() {
        if (headerLayout == null) {
            // Created lazily on the first add; from then on getHeaderCount counts it as one row,
            // even if that add was refused.
            headerLayout = new LinearLayout(context);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }
    }

    private void ensureFooterLayout() {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(context);
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }
    }

    public void addHeaderView(View header) {
        // Index 0 puts each newly added header above the ones added before it.
        addHeaderView(header, 0);
    }

    public void addHeaderView(View header, int index) {
        ensureHeaderLayout();
        // An index outside 0 to the child count is ignored without error, so nothing is added and
        // the list is not refreshed.
        if (index >= 0 && index <= headerLayout.getChildCount()) {
            headerLayout.addView(header, index);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        // Index 0 puts a footer added later above any footer already present, including the
        // loading view.
        addFooterView(footer, 0);
    }

    public void addFooterView(View footer, int index) {
        ensureFooterLayout();
        if (index >= 0 && index <= footerLayout.getChildCount()) {
            footerLayout.addView(footer, index);
            notifyDataSetChanged();
        }
    }

    //创建加载更多视图
    private View createLoadingView() {
        return new LoadingView(context);
    }

    @Override
    public AdViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // 状态视图
            case 2001:
            case 2002:
            case 2003:
                // Every status type reuses the one statusView, and the header and footer each
                // reuse their one layout, so these holders always wrap the same views.
                return new AdViewHolder(statusView);
            case 16:// header
                return new AdViewHolder(headerLayout);
            case 17:// footer
                return new AdViewHolder(footerLayout);
            default:
                //创建用户自定义的viewHolder
                View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
                return new AdViewHolder(view);
        }
    }

    /**
     * 获取子项数，包括头部布局和脚部布局；显示状态视图时只有一项
     */
    @Override
    public int getItemCount() {
        switch (status) {
            case 2001:
            case 2002:
            case 2003:
                return 1;
            default:
                // Example: with 3 data items and both layouts created, 3 + 1 + 1 = 5 rows.
                return super.getItemCount() + getHeaderCount() + getFooterCount();
        }
    }

    public int getHeaderCount() {
        return headerLayout == null ? 0 : 1;
    }

    public int getFooterCount() {
        return footerLayout == null ? 0 : 1;
    }

    /**
     * 设置状态视图组件
     *
     * @param status 状态
     * @param view   状态视图
     */
    public void setStatus(int status, View view) {
        // Asking for the current status again does nothing, and a null view leaves the status
        // unchanged, so setItems asking for 2002 while statusView is still null has no effect.
        if (this.status != status) {
            //状态视图为空时不切换状态
            if (view == null) {
                return;
            }

            this.status = status;
            switch (this.status) {
                case 2001:
                case 2002:
                case 2003:
                    // Each status stores its view, so the status row is never created without one.
                    statusView = view;
                    break;
                // Any other value, such as 2000, is stored as the status but keeps the old
                // statusView.
                default:
                    break;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 设置页面信息
     *
     * @param pageInfo
     */
    public void setPageInfo(HeaderInfo pageInfo) {
        // A null argument keeps the old page values.
        if (pageInfo != null) {
            this.pageInfo.setPageNow(pageInfo.getPageNow());
            this.pageInfo.setTotalPage(pageInfo.getTotalPage());
            this.pageInfo.setTotalCount(pageInfo.getTotalCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (this.status) {
            case 2001:
                return 2001;
            case 2002:
                return 2002;
            case 2003:
                return 2003;
            default:
                if (position < getHeaderCount()) {
                    // 16 is the header type and 17 the footer type. Both must match the cases in
                    // inflateViewHolder.
                    return 16;
                }
                // Example: with a header and 3 data items, position 0 is the header, 1 to 3 are
                // data, and 4 is the footer because 4 >= 3 + 1.
                if (position >= super.getItemCount() + getHeaderCount()) {
                    return 17;// footer
                }
                // Subclasses choose data row types here; a value of 16, 17 or 2001 to 2003 would
                // be built as a header, footer or status row by inflateViewHolder.
                return getDataItemViewType(position);
        }
    }

    // 数据项的viewType，子类可覆盖
    public int getDataItemViewType(int position) {
        return 2000;
    }

    @Override
    public void bindViewHolder(AdViewHolder holder, int position) {
        int type = this.getItemViewType(position);
        if (type != 2001 && type != 2002 && type != 2003) {
            // Header and footer rows also arrive here; subtracting the header count makes adapter
            // position 1 the base class's position 0 when a header exists.
            super.bindViewHolder(holder, position - getHeaderCount());
            return;
        }
        bindStatusViewHolder(holder, position);
    }

    /**
     * Status rows bypass the base class and are filled only by overriding this method, which does
     * nothing by default.
     */
    public void bindStatusViewHolder(AdViewHolder holder, int position) {
    }

    /**
     * Adds the view as a footer at index 0 and keeps a reference to it, which is what makes
     * initLoadingView skip later calls.
     */
    public void setLoadingView(View loadingView) {
        addFooterView(loadingView);
        this.loadingView = loadingView;
    }

    /**
     * 设置数据项
     *
     * @param items       加载数据项
     * @param loadMoreEnd 是否为加载更多得到的数据
     */
    @Override
    public void setItems(List<E> items, boolean loadMoreEnd) {
        // An empty result on page 2 or later ends paging with the footer message; on the first
        // page it asks for status 2002 with the existing statusView.
        if (isListEmpty(items)) {
            if (pageInfo.getPageNow() > 1) {
                showNoMoreData();
            } else {
                // 当前页为第一页
                setStatus(2002, statusView);
            }
        } else {
            // Rows are added before the last-page check, so the last page still shows its rows and
            // then the no-more-data footer.
            replaceData(items, loadMoreEnd);
            if (!pageInfo.isLastPage()) {
                finishLoading();
            } else {
                showNoMoreData();
            }
        }
    }

    /**
     * 更新数据结合
     *
     * @param items       添加的数据集合
     * @param loadMoreEnd 是否是加载更多标识
     */
    public void replaceData(List<E> items, boolean loadMoreEnd) {
        // Leaves any status row directly rather than through setStatus, so no view is needed to
        // return to the data.
        status = 2000;
        addItems(items, loadMoreEnd);
        notifyDataSetChanged();
    }

//  ----->加载更多

    //加载更多默认显示在footerLayout
    public void initLoadingView() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            if (loadingView instanceof LoadMoreView) {
                footerHolder = (LoadMoreView) loadingView;
            }
            // Added once: a second call must not add the same view to the footer again.
            setLoadingView(loadingView);
        }
    }

    public void startLoading() {
        // The footer shows its loading state only when the list has data; the flags change either
        // way.
        if (!isEmpty() && footerHolder != null) {
            footerHolder.showLoading();
        }
        loading = true;
        idle = false;
    }

    public void finishLoading() {
        if (footerHolder != null) {
            footerHolder.reset();
        }
        loading = false;
        idle = true;
    }

    public void showNoMoreData() {
        if (footerHolder != null) {
            // Sets the same flag values as finishLoading; only the footer content differs.
            footerHolder.showMessage("—目前就这些内容—");
        }
        loading = false;
        idle = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public PagingInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders always come from onCreateViewHolder, which builds AdViewHolder instances, so the
        // cast holds.
        bindViewHolder((AdViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
