/*
 * Pager adapter where each page shows one GroupModel. bindItem wires a hall button, adds a scroll
 * listener that records whether the list is away from its top, and fills a nested RecyclerView
 * with a new StockHomeAdapter holding the group's contents. The hall button and row clicks both
 * require login before they open UserHallActivity or a WebActivity. The fields recyclerView and
 * scrolled are shared by all pages.
 */
package com.lormevio.stock.adapter.viewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormevio.stock.R;
import com.lormevio.stock.adapter.StockHomeAdapter;
import com.lormevio.stock.base.BaseRecyclerViewAdapter;
import com.lormevio.stock.base.BaseViewPagerAdapter;
import com.lormevio.stock.base.PagerItemHolder;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.component.activity.UserHallActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.model.GroupModel;
import com.lormevio.stock.model.UniversalModel;
import com.lormevio.stock.util.AnalyticsRecorder;
import com.lormevio.stock.util.LoginManager;
import com.lormevio.stock.util.StringUtils;

public class HomeStockPagerAdapter extends BaseViewPagerAdapter<GroupModel> {

    private Callback callback;
    /**
     * Overwritten on every bindItem, so it refers to the most recently bound page, which is not
     * necessarily the visible one.
     */
    private RecyclerView recyclerView;

    /**
     * Written by the listeners of every page, so it reflects whichever list scrolled last.
     */
    private boolean scrolled = false;

    public HomeStockPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(int position, PagerItemHolder holder, GroupModel item) {
        holder.findView(R.id.btn_go_hall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.checkLogin(context)) {
                    Intent intent = new Intent(context, UserHallActivity.class);
                    context.startActivity(intent);
                    AnalyticsRecorder.recordEvent(context, StringUtils.getString(R.string.home_go_hall));
                }


            }
        });
        recyclerView = holder.findView(R.id.rv_stock_home);
        recyclerView.addOnScrollListener(new
                RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int
                            dy) {
                        // canScrollVertically(-1) is false only when the list is already at its
                        // top, so scrolled ends up false there and true anywhere below it.
                        if (!recyclerView.canScrollVertically(-1)) {
                            scrolled = false;
                        } else {
                            scrolled = true;
                        }
                    }
                });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each bind creates a new adapter; the listener is attached before items are set, so every
        // row click goes through it.
        StockHomeAdapter adapter = new StockHomeAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new BaseRecyclerViewAdapter.ItemClickListener<UniversalModel>() {
            @Override
            public void onItemClick(RecyclerHolder holder, UniversalModel model, int position) {

                // Opens the card's link in WebActivity with its title as the page title, but only
                // if the user is logged in.
                if (LoginManager.checkLogin(context))
                    WebActivity.launch(
                            context,
                            model.title,
                            model.link);
            }
        });
        // The group's contents are handed over as they are; StockHomeAdapter builds its rows from
        // this list.
        adapter.setItems(item.contents);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_home_stock_item;
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {

    }

}
