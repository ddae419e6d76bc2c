/*
 * Shows recommended stock groups as swipeable tabs. loadRecommendGroups requests the "index_stock"
 * groups, uses each group's title as a tab label and gives the groups to the pager adapter. It
 * then selects the tab numbered by the launch URI's "type" parameter, which initData parsed.
 * Pull-to-refresh and the first widget setup both run the same load, and the refresh spinner is
 * turned off on every outcome.
 */
package com.lormevio.stock.component.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.lormevio.stock.ApiService.StockService;
import com.lormevio.stock.R;
import com.lormevio.stock.adapter.viewpager.HomeStockPagerAdapter;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.model.GroupModel;
import com.lormevio.stock.model.MultiGroupModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.ui.customview.LormevioTabSwitch;
import com.lormevio.stock.ui.customview.VpSwipeRefreshLayout;
import com.lormevio.stock.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OpenAccountActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener {

    VpSwipeRefreshLayout refreshLayout;
    private LormevioTabSwitch tabSwitch;
    private ViewPager      viewPager;

    private HomeStockPagerAdapter pagerAdapter;
    private final List<String> tabTitles  = new ArrayList<>();
    private       int          groupType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_account;
    }

    @Override
    protected void initData() {
        // groupType stays 0 when there is no intent, no data URI or no numeric "type" query
        // value. Otherwise that value picks the initial tab.
        Intent intent = getIntent();
        if (null != intent) {
            Uri data = intent.getData();
            if (null == data) {
                return;
            }
            // type 参数用于区别打开开户的tab
            String type = data.getQueryParameter("type");
            try {
                // A missing parameter arrives as null, and parseInt(null) also throws
                // NumberFormatException, so that case falls back to 0 as well; for "?type=2" the
                // third tab is chosen.
                groupType = Integer.parseInt(type);
            } catch (NumberFormatException e) {
                groupType = 0;
            }
        }

    }

    @Override
    protected void initToolbar() {

        refreshLayout = findViewById(R.id.srl_home);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.yellow_ffb35a);
        pagerAdapter = new HomeStockPagerAdapter(this);
        pagerAdapter.setCallback(new HomeStockPagerAdapter
                .Callback() {
        });
        viewPager = findViewById(R.id.view_pager_stock);
        viewPager.setAdapter(pagerAdapter);
        tabSwitch = findViewById(R.id.switch_title_stock);
        tabSwitch.setViewPager(viewPager);
        // Only the back icon is bound; onClick handles no other id.
        bindClickIds(R.id.iv_back);
    }

    @Override
    protected void initWidgets() {
        loadRecommendGroups();
    }

    private void loadRecommendGroups() {
        // Without a network the request is skipped, so the spinner is stopped here since nothing
        // else would stop it.
        if (!checkNetwork()) {
            refreshLayout.setRefreshing(false);
            showToastResId(R.string.stock_network_not_connected);
            return;
        }
        refreshLayout.setRefreshing(true);
        RetrofitManager.getInstance().createService(StockService.class)
                .getRecommendGroup("index_stock")
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .compose(RxSchedulers.<MultiGroupModel>applySchedulers())
                .subscribe(new HttpResultObserver<MultiGroupModel>() {
                    @Override
                    public void onSuccess(MultiGroupModel model, String msg) {
                        refreshLayout.setRefreshing(false);
                        List<GroupModel> groupModelList = model.recommends;
                        // An empty result leaves tabs and pages from an earlier load unchanged.
                        if (AppUtils.isListNotEmpty(groupModelList)) {
                            // Cleared first so a refresh replaces the titles instead of appending
                            // a second set.
                            tabTitles.clear();
                            for (GroupModel groupModel : groupModelList) {
                                tabTitles.add(groupModel.title);
                            }
                            tabSwitch.setVisibility(View.VISIBLE);
                            tabSwitch.setTabTitles(tabTitles);
                            pagerAdapter.setItems(groupModelList);
                            // Selection runs after titles and pages exist, and groupType from
                            // initData is reapplied on every successful refresh, not just the
                            // first.
                            tabSwitch.selectTab(groupType);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Failure also ends the spinner and shows a fixed message, leaving earlier
                        // content in place.
                        refreshLayout.setRefreshing(false);
                        showToast("网络连接异常，请检查您的网络状态");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadRecommendGroups();
    }
}
