/*
 * Lobby screen that fills a banner and a three-column grid from two StockService recommendation
 * groups, "lobby_banner" and "lobby_stock_list". Tapping a banner slide or a grid item opens it
 * through PageRouter. afterInit and pull-to-refresh both start the same pair of loads, but only
 * the stock-list load stops the refresh spinner. The banners field holds the last banner result,
 * and the banner click listener indexes into it by position.
 */
package com.lormevio.stock.component.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lormevio.stock.ApiService.StockService;
import com.lormevio.stock.R;
import com.lormevio.stock.adapter.UserHallAdapter;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.base.BaseRecyclerViewAdapter;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.model.GroupModel;
import com.lormevio.stock.model.UniversalModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.ui.banner.BannerClickListener;
import com.lormevio.stock.ui.banner.BannerViewFactory;
import com.lormevio.stock.ui.banner.SimpleBanner;
import com.lormevio.stock.util.PageRouter;
import com.lormevio.stock.util.AppUtils;

import java.util.List;

/**
 * 用户大厅界面
 */
public class UserHallActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView stockList;
    private SimpleBanner banner;
    private SwipeRefreshLayout refreshLayout;
    private RequestOptions bannerOptions;
    private DrawableTransitionOptions transitionOptions;
    private UserHallAdapter adapter;
    /**
     * Null until the first successful banner load, and replaced on each later success even when
     * empty; the click listener guards against both cases.
     */
    private List<UniversalModel> banners;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_hall;
    }

    @Override
    protected void initData() {
        // Placeholder drawable shown while a banner image loads, plus a 400 ms cross-fade when it
        // arrives.
        bannerOptions = new RequestOptions().placeholder(R.drawable.banner_place_holder);
        transitionOptions = new DrawableTransitionOptions().crossFade(400);

    }

    @Override
    protected void initWidgets() {
        refreshLayout = findViewById(R.id.srl_userHall);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.yellow_ffb35a);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        banner = findViewById(R.id.banner_hall);
        // BannerImageLoader builds and fills each slide; the indicator dot colours come from the
        // grey resources.
        banner.setViewFactory(new BannerImageLoader())
                .setIndicatorSelectedColor(ContextCompat.getColor(context, R.color.gray_777777))
                .setIndicatorColor(ContextCompat.getColor(context, R.color.gray_cccccc))
                .setOnBannerClickListener(new BannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        // Clicks before the first load, or after an empty result, do nothing.
                        if (AppUtils.isListNotEmpty(banners)) {
                            PageRouter.open(activity, banners.get(position));
                        }
                    }
                });

        stockList = findViewById(R.id.rv_stock_company);
        // Three columns; nested scrolling is off, so the grid does not run its own nested scroll.
        stockList.setLayoutManager(new GridLayoutManager(this, 3));
        stockList.setNestedScrollingEnabled(false);

        adapter = new UserHallAdapter();
        adapter.setItemClickListener(new BaseRecyclerViewAdapter.ItemClickListener<UniversalModel>() {
            @Override
            public void onItemClick(RecyclerHolder holder, UniversalModel data, int position) {
                // Grid items are opened the same way as banner slides.
                PageRouter.open(activity, data);
            }
        });
        stockList.setAdapter(adapter);
    }

    @Override
    protected void afterInit() {
        // Both first loads start here, after initWidgets has made the views. onRefresh repeats
        // the same pair.
        loadBanner();
        loadStockList();
    }

    private void loadBanner() {
        // With no network the banner load is skipped; it never touches the spinner.
        if (!checkNetwork()) {
            return;
        }

        RetrofitManager.getInstance().createService(StockService.class)
                .getRecommend("lobby_banner")
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<GroupModel>() {
                    @Override
                    public void onSuccess(GroupModel groupModel, String message) {
                        // An empty result is stored but not pushed to the view, so the old slides
                        // stay on screen while clicks on them are ignored.
                        banners = groupModel.contents;
                        if (AppUtils.isListNotEmpty(banners)) {
                            banner.setData(banners);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToastResId(R.string.stock_friendly_error_toast);
                    }
                });
    }

    private void loadStockList() {
        // This load owns the spinner, so it is stopped here as well, or a pull with no network
        // would spin forever.
        if (!checkNetwork()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        RetrofitManager.getInstance().createService(StockService.class)
                .getRecommend("lobby_stock_list")
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<GroupModel>() {
                    @Override
                    public void onSuccess(GroupModel t, String message) {
                        refreshLayout.setRefreshing(false);
                        List<UniversalModel> models = t.contents;
                        // An empty result leaves the grid's current items in place.
                        if (AppUtils.isListNotEmpty(models)) {
                            adapter.setItems(models);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToastResId(R.string.stock_friendly_error_toast);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Runs both loads, but only loadStockList ends the spinner, whatever the banner request
        // does.
        loadBanner();
        loadStockList();
    }

    /**
     * Banner slide factory: createView makes an ImageView stretched with FIT_XY, and bindView
     * loads the model's img URL into it.
     */
    private class BannerImageLoader implements BannerViewFactory<UniversalModel> {

        @Override
        public void bindView(Context context, UniversalModel universalModel, View view) {

            // The cast relies on the view coming from createView, which always returns an
            // ImageView.
            Glide.with(activity).load(universalModel.img).apply(bannerOptions).transition(transitionOptions).into(((ImageView) view));
        }

        @Override
        public View createView(Context context) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }
    }

}
