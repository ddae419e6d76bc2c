/*
 * Binds each category entry's image and name into adapter_stock_type rows, loading the image with
 * Glide only when its URL is not blank.
 */
package com.lormevio.stock.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseRecyclerViewAdapter;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.model.HomeModel;
import com.lormevio.stock.util.StringUtils;

public class StockTypeAdapter extends BaseRecyclerViewAdapter<HomeModel.InfoModel> {
    public StockTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(RecyclerHolder holder, HomeModel.InfoModel stockTypeModel, int position) {
        ImageView iv = holder.findView(R.id.iv_stock_type);
        // With a blank URL nothing is loaded, so a recycled row can still show its earlier image
        // while the name below is updated.
        if (StringUtils.isNotBlank(stockTypeModel.getImgUrl())) {
            Glide.with(context).load(stockTypeModel.getImgUrl()).into(iv);
        }
        holder.setText(R.id.tv_stock_type, stockTypeModel.getName());
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.adapter_stock_type;
    }
}
