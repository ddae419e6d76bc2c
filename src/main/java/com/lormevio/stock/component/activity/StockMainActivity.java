/*
 * Main screen with four tabs. initTabs, run from initData, builds the tab items and a matching
 * fragment list, and initToolbar hands that list to the pager and binds the custom TabLayout to
 * it. The fragment list must be filled before initToolbar, since the adapter and the offscreen
 * limit read it. Tab clicks reload the headline fragment and record an analytics event for tabs 1
 * to 3. initToolbar also stores this activity in the static instance field and starts the update
 * check.
 */
package com.lormevio.stock.component.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.base.CommonFragmentPagerAdapter;
import com.lormevio.stock.base.LazeFragment;
import com.lormevio.stock.component.fragment.HeadlineFragment;
import com.lormevio.stock.component.fragment.HomeFragment;
import com.lormevio.stock.component.fragment.MineFragment;
import com.lormevio.stock.component.fragment.ServiceFragment;
import com.lormevio.stock.component.service.DownloadService;
import com.lormevio.stock.ui.customview.TabLayout;
import com.lormevio.stock.util.AnalyticsRecorder;

import java.util.ArrayList;
import java.util.List;

public class StockMainActivity extends BaseActivity {

    /**
     * Set to the most recent activity that ran initToolbar; nothing in this class clears it.
     */
    public static StockMainActivity instance;
    private final List<TabLayout.TabItem> tabItems = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initData() {
        super.initData();
        initTabs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_stock;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected void initToolbar() {
        instance = this;
        DownloadService.startUpdateCheck(this);
        ViewPager viewPager = findViewById(R.id.vp_stock);
        TabLayout tab = findViewById(R.id.tab_home);
        viewPager.setAdapter(new CommonFragmentPagerAdapter(getSupportFragmentManager(),
                fragments));
        // A limit of 4 with 4 pages keeps every tab's fragment alive, so switching never recreates
        // one.
        viewPager.setOffscreenPageLimit(fragments.size());
        tab.setOnTabClickListener(new TabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int index, TabLayout.TabItem tl, TabLayout.TabView tabView) {
                // The click index is used directly as a list position, which works because
                // fragments were added in tab order.
                Fragment fragment = fragments.get(index);
                if (fragment instanceof LazeFragment) {
                    // Only the headline tab (index 2) re-runs loadData, and only if its
                    // fragment is a LazeFragment.
                    if (tl.index == 2) {
                        ((LazeFragment) fragment).loadData();
                    }
                }
                // Home, index 0, records no event.
                switch (index) {
                    case 1:
                        AnalyticsRecorder.recordEvent(context,"tab_fund");
                        break;
                    case 2:
                        AnalyticsRecorder.recordEvent(context,"tab_information");
                        break;
                    case 3:
                        AnalyticsRecorder.recordEvent(context,"tab_mine");
                        break;
                }
            }
        });
        tab.setTabs(tabItems, viewPager);
        // After binding, tab 0 (home) is selected as the starting page.
        tab.setSelectedTab(0);

    }

    private void initTabs() {
        TabLayout.TabItem home = new TabLayout.TabItem(0, getString(R.string.tab_home), R.drawable
                .stock_home_select_tab_icon, R.drawable.stock_home_unselect_tab_icon);
        TabLayout.TabItem service = new TabLayout.TabItem(1, getString(R.string.tab_service), R.drawable
                .stock_service_select_tab_icon, R.drawable.stock_service_unselect_tab_icon);
        TabLayout.TabItem headline = new TabLayout.TabItem(2, getString(R.string.tab_headline), R.drawable
                .stock_headline_select_tab_icon, R.drawable.stock_headline_unselect_tab_icon);
        TabLayout.TabItem mine = new TabLayout.TabItem(3, getString(R.string.tab_mine), R.drawable
                .stock_mine_select_tab_icon, R.drawable.stock_mine_unselect_tab_icon);
        tabItems.add(home);
        tabItems.add(service);
        tabItems.add(headline);
        tabItems.add(mine);
        // Fragments follow tabItems order, so fragments.get(i) is the fragment for the tab at
        // position i; here index 2 gives HeadlineFragment. A TabItem index outside 0-3 would add
        // no fragment and shift every later position.
        for (TabLayout.TabItem tabItem : tabItems) {
            switch (tabItem.index) {
                case 0:
                    fragments.add(new HomeFragment());
                    break;
                case 1:
                    fragments.add(new ServiceFragment());
                    break;
                case 2:
                    fragments.add(new HeadlineFragment());
                    break;
                case 3:
                    fragments.add(new MineFragment());
                    break;
            }
        }
    }
}
