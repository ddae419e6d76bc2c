/*
 * Shows each intro entry's image in an adapter_stock_intro row, loading it with Glide only when
 * the URL is not blank.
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

public class StockIntroAdapter extends BaseRecyclerViewAdapter<HomeModel.InfoModel>{
    public StockIntroAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(RecyclerHolder holder, HomeModel.InfoModel stockIntroModel, int position) {
        ImageView iv = holder.findView(R.id.iv_stock_intro);
        // With a blank URL the ImageView is left untouched, so a recycled row can keep the image
        // of the entry it showed before.
        if(StringUtils.isNotBlank(stockIntroModel.getImgUrl())){
            Glide.with(context).load(stockIntroModel.getImgUrl()).into(iv);
        }

    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.adapter_stock_intro;
    }
}
