/*
 * Builds the home screen from one JSON file fetched from a fixed host. loadData downloads the
 * file, and renderLayouts walks its blocks in order, sending each by its itype to the banner, a
 * three-column grid, a single stock card or a titled list; other types are skipped. The banner
 * keeps its items in the infoModels field so its click listener can find the tapped entry. The
 * click handlers share one rule: if the item's needLogin is nonzero and no user is logged in, a
 * toast is shown and LoginActivity is started. Otherwise AppUtils.parseJumpIntent turns the item's
 * target into an intent, which is started when not null. Pull-to-refresh reruns loadData.
 */
package com.lormevio.stock.component.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lormevio.stock.ApiService.StockService;
import com.lormevio.stock.R;
import com.lormevio.stock.adapter.StockIntroAdapter;
import com.lormevio.stock.adapter.StockTypeAdapter;
import com.lormevio.stock.base.BaseRecyclerViewAdapter;
import com.lormevio.stock.base.LazeFragment;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.component.activity.login.LoginActivity;
import com.lormevio.stock.model.HomeModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.FragmentLifeEvent;
import com.lormevio.stock.ui.banner.BannerClickListener;
import com.lormevio.stock.ui.banner.BannerViewFactory;
import com.lormevio.stock.ui.banner.SimpleBanner;
import com.lormevio.stock.util.AnalyticsRecorder;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.LoginManager;
import com.lormevio.stock.util.StatusBarHelper;
import com.lormevio.stock.util.StringUtils;

import java.util.List;

public class HomeFragment extends LazeFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private SimpleBanner banner;
    private RequestOptions requestOptions;

    private StockTypeAdapter typeAdapter;
    private StockIntroAdapter introAdapter;

    private ImageView stockIcon;
    private TextView stockName;
    private TextView stockInfo;
    private TextView stockTag;
    private TextView stockOpen;
    private TextView stockInfoTitle;

    /**
     * Set by loadData on success to the blocks of the last successful download.
     */
    private List<HomeModel.LayoutModel> layoutModels;
    /**
     * Items of the most recently rendered "banner" block, read by position in the banner click
     * listener; null until a banner block has been rendered.
     */
    private List<HomeModel.InfoModel> infoModels;

    @Override
    protected void initData() {
        super.initData();
        // Used by BannerImageLoader; the same placeholder shows while an image loads and when
        // loading fails.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.banner_place_holder)
                .error(R.drawable.banner_place_holder);
    }

    @Override
    protected void initViews(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Offsets the toolbar by the status bar height; the cast requires a LinearLayout parent.
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(context);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, 0);
        toolbar.setLayoutParams(params);

        refreshLayout = rootView.findViewById(R.id.srl_home);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.yellow_ffb35a);
        banner = rootView.findViewById(R.id.banner_home);
        banner.setViewFactory(new BannerImageLoader())
                .setIndicatorColor(ContextCompat.getColor(context, R.color.gray_777777))
                .setIndicatorSelectedColor(ContextCompat.getColor(context, R.color.gray_cccccc))
                .setOnBannerClickListener(new BannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        // The item at the tapped position decides whether login is needed;
                        // positions are taken to match infoModels, the list given to
                        // banner.setData.
                        if (infoModels.get(position).getNeedLogin() != 0) {
                            if (LoginManager.isLoggedIn()) {
                                if (AppUtils.isListNotEmpty(infoModels)) {
                                    WebActivity.launch(context, infoModels.get(position).getName(), infoModels.get(position).getAndoridTarget());
                                }
                            } else {
                                // When login is needed and no user is logged in, nothing is
                                // opened; the user is sent to the login screen and must tap again
                                // afterwards.
                                Toast.makeText(context, "请登录后再操作^_^", Toast.LENGTH_SHORT).show();
                                Intent intent = LoginActivity.getStartIntent(context);
                                context.startActivity(intent);
                            }
                        } else {
                            //没有登录的操作
                            if (AppUtils.isListNotEmpty(infoModels)) {
                                WebActivity.launch(context, infoModels.get(position).getName(), infoModels.get(position).getAndoridTarget());
                            }
                        }

                    }
                });

        RecyclerView typeList = rootView.findViewById(R.id.rv_stock_type);
        typeList.setNestedScrollingEnabled(false);
        typeList.setLayoutManager(new GridLayoutManager(context, 3));
        typeAdapter = new StockTypeAdapter(context);
        typeList.setAdapter(typeAdapter);
        typeAdapter.setItemClickListener(new BaseRecyclerViewAdapter.ItemClickListener<HomeModel.InfoModel>() {

            @Override
            public void onItemClick(RecyclerHolder holder, HomeModel.InfoModel item, int position) {
                // Analytics are recorded by grid position, not by item, and before the login
                // check, so a tap is counted even when it only leads to the login screen.
                // Positions 0 to 2 each have an event name, and later positions record nothing.
                switch (position) {
                    case 0:
                        AnalyticsRecorder.recordEvent(context, "home_AStock");
                        break;
                    case 1:
                        AnalyticsRecorder.recordEvent(context, "home_thsgmg");
                        break;
                    case 2:
                        AnalyticsRecorder.recordEvent(context, "home_open_hall");
                        break;
                    default:
                        break;
                }
                if (item.getNeedLogin() != 0) {
                    //登陆后的操作
                    if (LoginManager.isLoggedIn()) {
                        //已登陆
                        Intent intent = AppUtils.parseJumpIntent(context, Uri.parse(item.getAndoridTarget()));
                        // The data is set to the target URI again, overriding whatever
                        // parseJumpIntent put there. A target it cannot open gives no intent.
                        if (intent != null) {
                            intent.setData(Uri.parse(item.getAndoridTarget()));
                            startActivity(intent);
                        }
                    } else {
                        //未登陆
                        Toast.makeText(context, "请登录后再操作^_^", Toast.LENGTH_SHORT).show();
                        Intent intent = LoginActivity.getStartIntent(context);
                        context.startActivity(intent);
                    }

                } else {
                    //没有登录的操作
                    Intent intent = AppUtils.parseJumpIntent(context, Uri.parse(item.getAndoridTarget()));
                    if (intent != null) {
                        intent.setData(Uri.parse(item.getAndoridTarget()));
                        startActivity(intent);
                    }
                }

            }
        });

        stockIcon = rootView.findViewById(R.id.iv_stock_icon);
        stockName = rootView.findViewById(R.id.tv_stock_name);
        stockInfo = rootView.findViewById(R.id.tv_stock_info);
        stockTag = rootView.findViewById(R.id.tv_stock_tag);
        stockInfoTitle = rootView.findViewById(R.id.tv_stock_info_title);
        stockOpen = rootView.findViewById(R.id.tv_stock_open);

        RecyclerView introList = rootView.findViewById(R.id.rv_stock_intro);
        introList.setNestedScrollingEnabled(false);
        introList.setLayoutManager(new LinearLayoutManager(context));
        introAdapter = new StockIntroAdapter(context);
        introAdapter.setItemClickListener(new BaseRecyclerViewAdapter.ItemClickListener<HomeModel.InfoModel>() {

            @Override
            public void onItemClick(RecyclerHolder holder, HomeModel.InfoModel item, int position) {
                if (item.getNeedLogin() != 0) {
                    //登陆后的操作
                    if (LoginManager.isLoggedIn()) {
                        //已登陆
                        Intent intent = AppUtils.parseJumpIntent(context, Uri.parse(item.getAndoridTarget()), item.getName());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else {
                        //未登陆
                        Toast.makeText(context, "请登录后再操作^_^", Toast.LENGTH_SHORT).show();
                        Intent intent = LoginActivity.getStartIntent(context);
                        context.startActivity(intent);

                    }
                } else {
                    //没有登录的操作
                    Intent intent = AppUtils.parseJumpIntent(context, Uri.parse(item.getAndoridTarget()));
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });
        introList.setAdapter(introAdapter);
    }

    @Override
    public void loadData() {
        // With no network, no request is made; the spinner is stopped and a toast is shown.
        if (checkNetwork()) {
            refreshLayout.setRefreshing(true);
            // The base URL is fixed here and the file path is given to downloadHomeFile, instead
            // of using the default service from RetrofitManager.
            RetrofitManager.getInstance()
                    .createServiceForUrl("https://download.stocks.example", StockService.class)
                    .downloadHomeFile("/stock/stock_index.json")
                    .compose(RxSchedulers.applySchedulers()
                    )
                    .compose(bindUntilEvent(FragmentLifeEvent.DESTROY_VIEW))
                    .subscribe(new HttpResultObserver<HomeModel>() {
                        @Override
                        public void onSuccess(HomeModel homeModel, String msg) {
                            refreshLayout.setRefreshing(false);
                            layoutModels = homeModel.getLayout();
                            renderLayouts(layoutModels);
                        }

                        @Override
                        public void onFailure(int e, String msg) {
                            // On failure only the spinner stops, and whatever a previous load
                            // rendered stays on screen.
                            super.onFailure(e, msg);
                            refreshLayout.setRefreshing(false);
                        }
                    });
        } else {
            refreshLayout.setRefreshing(false);
            showToastResId(R.string.stock_network_not_connected);
        }
    }

    private void renderLayouts(List<HomeModel.LayoutModel> layouts) {
        // Blocks are applied in file order, so when two blocks share a type the later one wins;
        // for example, a second "list" block replaces the first one's title and items.
        for (int i = 0; i < layouts.size(); i++) {

            // This local list shadows the field, and only the "banner" case copies it into the
            // field.
            List<HomeModel.InfoModel> infoModels = layouts.get(i).getInfo();
            switch (layouts.get(i).getItype()) {
                case "banner":
                    // The field must be set before the banner shows these items, because the click
                    // listener reads it by position.
                    this.infoModels = infoModels;
                    banner.setData(this.infoModels);
                    break;
                case "grid":
                    typeAdapter.setItems(infoModels);
                    break;
                case "stock":
                    // A block without items leaves the card as it is.
                    if (AppUtils.isListNotEmpty(infoModels)) {
                        renderStockCard(infoModels);
                    }
                    break;
                case "list":
                    stockInfoTitle.setText(layouts.get(i).getTitle());
                    introAdapter.setItems(infoModels);
                    break;
                default:
                    break;
            }
        }
    }


    private void renderStockCard(List<HomeModel.InfoModel> listStocks) {
        // Only the first item is used; renderLayouts passes a non-empty list.
        final HomeModel.InfoModel firstInfo = listStocks.get(0);

        stockName.setText(firstInfo.getName());
        // No image is loaded when the URL is blank, so the icon keeps whatever it showed before.
        if (StringUtils.isNotBlank(firstInfo.getImgUrl())) {
            Glide.with(context).load(firstInfo.getImgUrl()).into(stockIcon);
        }
        // cmemo holds "tag;info". For example, "A;B" gives tag "A" and info "B". Since split
        // drops trailing empty parts, "A;" or "A" yields one element and the info is left empty.
        String[] memoParts = firstInfo.getCmemo().split(";");
        stockTag.setText(memoParts[0]);
        stockInfo.setText(memoParts.length > 1 ? memoParts[1] : "");

        // Each call replaces the open button's listener. The new listener captures this call's
        // firstInfo, so taps always act on the most recently rendered stock block.
        stockOpen.setClickable(true);
//跳转马上开通页面
        stockOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsRecorder.recordEvent(context, "home_open_now");
                // Records "home_open_now" before the login check, so taps that end at the login
                // screen are counted too.
                if (firstInfo.getNeedLogin() != 0) {
                    //登陆后的操作
                    if (LoginManager.isLoggedIn()) {
                        //已登陆
                        Intent intent = AppUtils.parseJumpIntent(context, Uri.parse(firstInfo.getAndoridTarget()));
                        if (intent != null) {
                            startActivity(intent);
                        }

                    } else {
                        //未登陆
                        Toast.makeText(context, "请登录后再操作^_^", Toast.LENGTH_SHORT).show();
                        Intent intent = LoginActivity.getStartIntent(context);
                        context.startActivity(intent);
                    }
                } else {
                    //没有登录的操作
                    Intent intent = AppUtils.parseJumpIntent(context, Uri.parse(firstInfo.getAndoridTarget()));
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull reruns the whole download; loadData turns the spinner off on every path.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    private class BannerImageLoader implements BannerViewFactory<HomeModel.InfoModel> {
        @Override
        public void bindView(Context context, HomeModel.InfoModel url, View view) {
            // The view is cast to ImageView, so it must be one made by createView. Images load
            // through the fragment's activity with the requestOptions from initData, so initData
            // must have run before the banner binds.
            Glide.with(activity).load(url.getImgUrl()).apply(requestOptions).into((ImageView) view);
        }

        @Override
        public View createView(Context context) {
            ImageView iv = new ImageView(context);
            // FIT_XY stretches each image to fill its banner slot, ignoring the image's aspect
            // ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            return iv;
        }
    }

}
