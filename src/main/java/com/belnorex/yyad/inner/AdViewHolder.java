/*
 * A RecyclerView holder that caches its row's child views by id, so repeated lookups skip
 * findViewById.
 */
package com.belnorex.yyad.inner;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * A holder that finds its row's views by id once and keeps them.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public AdViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // A miss calls findViewById; an id the row lacks is stored as null and is searched for
        // again on the next call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
