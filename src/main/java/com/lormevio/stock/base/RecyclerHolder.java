/*
 * ViewHolder that caches child views found by id and offers chainable setters that do nothing when
 * the view is absent.
 */
package com.lormevio.stock.base;

import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class RecyclerHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewCache;

    public RecyclerHolder(View itemView) {
        super(itemView);
        viewCache = new SparseArray<>();
    }

    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // Only views that were found are cached, so a missing id is looked up again next time.
            if (view != null)
                viewCache.put(viewId, view);
        }
        // Unchecked cast; the caller's target type must match the view or a ClassCastException is
        // thrown at the assignment.
        return (T) view;
    }

    public RecyclerHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    public RecyclerHolder setTextColor(@IdRes int viewId, @ColorRes int colorId) {
        TextView textView = findView(viewId);
        if (textView != null) {
            // The color resource is resolved with the view's own context.
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorId));
        }
        return this;
    }

}
