/*
 * Holds one pager page view, its position and a cache of child views by id. The holder stores
 * itself as the root view's tag, so obtain can take it back from a reused view instead of
 * inflating again.
 */
package com.lormevio.stock.base;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.stock.app.StockApplication;

public class PagerItemHolder {
    private int layoutRes;
    private View rootView;
    private int position;
    private SparseArray<View> viewCache;

    private PagerItemHolder(View rootView, int position) {
        this.rootView = rootView;
        this.position = position;
        this.viewCache = new SparseArray<>();
        this.rootView.setTag(this);
    }

    public static PagerItemHolder obtain(View convertView, ViewGroup parent, @LayoutRes int layoutRes, int position) {
        PagerItemHolder holder;
        if (convertView == null) {
            // Inflated with the application context, so it gets the application theme rather than
            // the activity's; attachToRoot false leaves adding the view to the caller.
            View view = LayoutInflater.from(StockApplication.getAppContext()).inflate(layoutRes, parent, false);
            holder = new PagerItemHolder(view, position);
            // Recorded only for new holders; a reused holder keeps its own value even if a
            // different layoutRes is passed.
            holder.layoutRes = layoutRes;
        } else {
            holder = (PagerItemHolder) convertView.getTag();
        }

        holder.position = position;
        return holder;
    }

    public <T extends View> T findView(@IdRes int viewId) {
        View view = viewCache.get(viewId);

        if (view == null) {
            view = rootView.findViewById(viewId);
            // A missing id stores null, which get returns as a miss again, so that lookup repeats
            // on each call.
            viewCache.put(viewId, view);

        }
        // Unchecked cast; the caller's target type must match the view or a ClassCastException is
        // thrown at the assignment.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }
}
