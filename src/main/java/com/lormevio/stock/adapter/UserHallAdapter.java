/*
 * Binds user hall entries into userhall_item rows, loading each icon with a 400 ms cross-fade and
 * showing the title text.
 */
package com.lormevio.stock.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lormevio.stock.R;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.base.BaseRecyclerViewAdapter;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.model.UniversalModel;

/**
 * 用户大厅适配器
 */

public class UserHallAdapter extends BaseRecyclerViewAdapter<UniversalModel> {
    @Override
    public void bindItem(RecyclerHolder holder, UniversalModel model, int position) {
        ImageView imageView = holder.findView(R.id.iv_item_icon);
        // Uses the application context rather than an activity context, so Glide ties these loads
        // to the application's lifecycle and not to a screen's.
        Glide.with(StockApplication.getAppContext())
            .load(model.icon).transition(new DrawableTransitionOptions().crossFade(400)).into(imageView);
        TextView textView = holder.findView(R.id.tv_item_name);
        textView.setText(model.title);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.userhall_item;
    }
}
