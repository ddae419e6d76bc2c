/*
 * Shows the service ad pages as tabs over a ViewPager, filled from the shared ServiceAdDataHelper.
 * onCreateView sets up the views, registers a local broadcast receiver and starts the first load.
 * It also starts a watch that shows or dismisses the progress dialog. Load results come back as
 * broadcasts: a success without a page id builds the pages and loads the first one, and a failure
 * without a page id switches to the error or no-data state. A refresh, from a tap or a granted
 * storage permission, clears the helper's cache and loads again, and onDestroyView unregisters the
 * receiver and cancels the watch.
 */
package com.belnorex.yyad.nativead;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.ServiceAdDataHelper;
import com.belnorex.yyad.inner.ServicePagerAdapter;

import java.util.List;

public class AdServiceFragment extends BaseFragment {

    private ViewPager pager;
    private TabLayout tabLayout;
    private ServicePagerAdapter pagerAdapter;
    /**
     * A shared singleton, so data loaded before this view existed is still seen by hasData and
     * getAdData.
     */
    private ServiceAdDataHelper dataHelper = ServiceAdDataHelper.getInstance();
    private BroadcastReceiver dataReceiver;
    private View rootView;

    /**
     * Kept so that onDestroyView can cancel the 10 s timeout.
     */
    private Runnable loadTimeout;

    /**
     * Starts at 0, so the first refresh tap always passes the interval check.
     */
    private long lastRefreshTime;
    /**
     * Minimum gap in milliseconds between two taps that trigger a refresh.
     */
    private long refreshInterval = 5000;

    ///////////////////////////////////////////////////////////////////////////////
    //  处理弹框问题
    ///////////////////////////////////////////////////////////////////////////////
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs every 500 ms. While the fragment is visible and has no data, the dialog is
            // shown; once data exists the dialog is dismissed and polling stops. While the
            // fragment is hidden, polling simply continues.
            if (getUserVisibleHint()) {
                if (dataHelper.hasData()) {
                    dismissDialog();

                    // Drops any repost still queued before stopping.
                    rootView.removeCallbacks(this);
                    return;
                } else {
                    showDialog();
                }
            }
            rootView.postDelayed(this, 500);
        }
    };

    private void startLoadWatch() {
        //以500ms的频率去检查是否请求到数据了，如果获取到数据就关闭弹框
        rootView.post(pollRunnable);

        //如果超过10s还没获取到数据，关闭弹框，显示错误界面
        loadTimeout = new Runnable() {
            @Override
            public void run() {
                dismissDialog();

                rootView.removeCallbacks(pollRunnable);
                pollRunnable = null;

                if (getUserVisibleHint() && !dataHelper.hasData()) {
                    Toast.makeText(getContext(), R.string.no_data_hint, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Example: if data arrives after 3 s, the poll stops then, but this timeout still runs at
        // 10 s; it only dismisses the dialog again and shows no toast because hasData is true.
        rootView.postDelayed(loadTimeout, 10000);

    }

    ///////////////////////////////////////////////////////////////////////////////
    // 处理状态更新
    ///////////////////////////////////////////////////////////////////////////////
    private void updateState(int state) {
        // Without a view there is nothing to update.
        if (rootView == null) {
            return;
        }

        // 非正常状态下只显示"发现"标签
        if (state != ServiceAdDataHelper.STATUS_SUCCESS) {
            // Any state other than success replaces all tabs with a single fixed tab.
            tabLayout.removeAllTabs();
            tabLayout.addTab(tabLayout.newTab().setText("发现"));
        }

        // Only a failure hides the pager and shows the tappable error view; the no-data state
        // keeps the pager visible.
        boolean showErrorView = state == ServiceAdDataHelper.STATUS_FAILED;
        rootView.findViewById(R.id.service_pager).setVisibility(showErrorView ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.service_error).setVisibility(showErrorView ? View.VISIBLE : View.GONE);

        boolean showToast = state != ServiceAdDataHelper.STATUS_SUCCESS;
        if (showToast && getUserVisibleHint()) {
            // Example: a failure while online shows timeout_hint, a failure while offline shows
            // network_not_connected, and the no-data state shows no_data_hint.
            int failed = showErrorView ? (AdUtils.isNetworkConnected(getContext()) ? R.string.timeout_hint : R.string.network_not_connected) : R.string.no_data_hint;
            Toast.makeText(getContext(), failed, Toast.LENGTH_SHORT).show();
        }

        updateTabAppearance();
    }

    private void setupViews() {
        if (rootView == null) {
            return;
        }
        if (tabLayout == null) {
            tabLayout = rootView.findViewById(R.id.service_title);
        }
        if (pager == null) {
            pager = rootView.findViewById(R.id.service_pager);
        }
        // setupViews adds a new page listener on each call; it runs once per view, from
        // onCreateView.
        tabLayout.setupWithViewPager(pager);

        //切换页面时的回调事件
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On a page switch, data is requested only if the helper has none cached for the
                // id it gives for that position, and only the selected page fragment is marked
                // visible.
                String parentPageId = dataHelper.getAdFirstPageId(position);
                if (null == dataHelper.getAdData(parentPageId)) {
                    dataHelper.loadServiceAdData(parentPageId);
                }

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    ((ServicePagerFragment) pagerAdapter.getItem(i)).setUserVisibleHint(i == position);
                }
            }
        });

        View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // 刷新时间间隔为5s
                if (currentTime - lastRefreshTime < refreshInterval) {
                    // Example: taps at 10000 ms and 13000 ms are 3000 ms apart, which is under
                    // 5000, so the second tap is ignored.
                    return;
                }
                lastRefreshTime = currentTime;
                refreshData();
            }
        };
        // The error view and the load button share one listener, so a single interval covers both.
        rootView.findViewById(R.id.service_error).setOnClickListener(refreshOnClickListener);
        rootView.findViewById(R.id.load_data).setOnClickListener(refreshOnClickListener);
    }

    private void registerDataReceiver() {
        // 定义请求结束的接收广播方法
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Other actions are ignored, and a missing status extra counts as success.
                if (ServiceAdDataHelper.ACTION_LOAD_SERVICE_AD_EVENT.equals(action)) {
                    // 状态从Intent的Extra中获取
                    int eventStatus = intent.getIntExtra(ServiceAdDataHelper.PARAM_EVENT_STATUS, ServiceAdDataHelper.STATUS_SUCCESS);
                    // pageId从Intent的Extra中获取
                    String pageId = intent.getStringExtra(ServiceAdDataHelper.PARAM_PAGE_ID);
                    if (eventStatus == ServiceAdDataHelper.STATUS_SUCCESS) {
                        if (TextUtils.isEmpty(pageId)) {
                            // eventStatus = 0 and pageId null --> 加载首页
                            setupPagers();

                            // With the pages built, the first page's data is loaded at once.
                            String firstPageId = dataHelper.getAdFirstPageId(0);
                            if (!TextUtils.isEmpty(firstPageId)) {
                                dataHelper.loadServiceAdData(firstPageId);
                            }
                        } else {
                            //eventStatus = 0 and not null --> 刷新页面数据
                            if ( getUserVisibleHint() && dataHelper.isFirstPage(pageId)) {
                                // Only a refresh of the first page ends the dialog with a toast;
                                // results for other pages change nothing here.
                                dismissDialog();
                                Toast.makeText(getContext(), "页面已刷新", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // eventStatus error and pageId null --> 加载首页异常（弹框消失 更新状态）
                        if (TextUtils.isEmpty(pageId)) {
                            // Only a failure without a page id changes the state; a failure for a
                            // specific page id is left alone.
                            dismissDialog();
                            updateState(eventStatus);
                        }
                    }
                }
            }
        };

        //注册一个新的接收请求结束的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceAdDataHelper.ACTION_LOAD_SERVICE_AD_EVENT);
        // Local broadcasts stay inside this app, and the matching unregister is in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataReceiver, filter);
    }

    private void setupPagers() {
        List<String> titles = dataHelper.mParentPageTitle;
        if (titles.isEmpty()) {//没有标题数据
            // No titles means no pages, so the no-data state is shown with its one fixed tab.
            updateState(ServiceAdDataHelper.STATUS_NO_DATA);
        } else {//有数据
            updateState(ServiceAdDataHelper.STATUS_SUCCESS);

            // 为tab的View绑定要显示的Fragment
            String[] fragmentNames = new String[titles.size()];
            // Every tab gets the same fragment class; the pages differ only by the ids set below.
            for (int i = 0; i < titles.size(); i++) {
                fragmentNames[i] = ServicePagerFragment.class.getName();
            }

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // Without an activity the pages are not built, and the tab appearance at the end is
            // not updated either.
            if (activity == null) {
                return;
            }
            //使用适配器 将ViewPager与Fragment绑定在一起
            FragmentManager fragmentManager = getChildFragmentManager();
            // The child manager, so the pages' views go and come back with this fragment's view.
            pagerAdapter = new ServicePagerAdapter(fragmentManager, activity, fragmentNames, titles);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(0);

            List<String> parentPageId = dataHelper.mParentPageId;
            // Pages are matched to ids by index, so mParentPageId needs an entry for each title
            // index.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ServicePagerFragment serviceAdFragment = (ServicePagerFragment) pagerAdapter.getItem(i);
                // Only page 0, the current item, starts out visible.
                serviceAdFragment.setUserVisibleHint(i == pager.getCurrentItem());
                serviceAdFragment.setParentPageId(parentPageId.get(i));

                //设置 页面类型（子页面数）
                SparseArray<String> subPageIdOfParent = dataHelper.mSubPageId.get(parentPageId.get(i));
                // A parent with no sub-page entry keeps the fragment's default show type.
                if (subPageIdOfParent != null) {
                    serviceAdFragment.setShowType(subPageIdOfParent.size());
                }
                //设置 子标题
                if (serviceAdFragment.getShowType() == 1) {
                    // Sub-titles are passed on only for show type 1.
                    List<String> subTitles = dataHelper.mSubPageTitle.get(parentPageId.get(i));
                    serviceAdFragment.updatePagerTitle(subTitles);
                }
            }
        }

        // Also called by updateState, so the tab styling follows the tabs just built.
        updateTabAppearance();
    }

    private void loadData() {
        // The dialog is shown only when visible, but the load always starts, with a null page id
        // unlike the per-page loads elsewhere in this class.
        if (getUserVisibleHint()) {
            showDialog();
        }
        dataHelper.loadServiceAdData(null);
    }

    /**
     * 更新tab样式
     */
    private void updateTabAppearance() {
        Context context = getContext();
        // Returns when the fragment has no context, since colors cannot be resolved without one.
        if (context == null) {
            return;
        }

        // With fewer than two tabs, the indicator is hidden and selected and unselected text are
        // both black.
        boolean singleTag = tabLayout.getTabCount() < 2;
        int textColorGrey = ContextCompat.getColor(context, R.color.text_third);
        int textColorBlack = ContextCompat.getColor(context, R.color.text_primary);
        int textColorTrans = ContextCompat.getColor(context, R.color.transparent);

        // 设置指示器和文字颜色
        tabLayout.setSelectedTabIndicatorHeight(singleTag ? 0 : AdUtils.dip2px(getContext(), 1.0f));
        tabLayout.setSelectedTabIndicatorColor(singleTag ? textColorTrans : textColorGrey);
        // Colors are given as normal then selected, so with several tabs the selected text is grey
        // and the others black.
        tabLayout.setTabTextColors(textColorBlack, singleTag ? textColorBlack : textColorGrey);

        // 标签间距
        float tagMargin = 0;
        // Example: with 2 tabs, 78 dp is placed before the second tab; with 3 tabs, 45 dp is
        // placed before the second and third.
        if (tabLayout.getTabCount() == 2) {
            tagMargin = 78;
        } else {
            tagMargin = 45;
        }

        // 标签个数 2+
        if (tabLayout.getTabCount() >= 2) {
            // 给标签设置边距
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                if (i == 0) {
                    continue;
                }
                // Takes the tab views from the TabLayout's first child, which must hold them in
                // order; the first tab keeps its margin.
                View tabView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                layoutParams.setMargins(AdUtils.dip2px(getContext(), tagMargin), 0, 0, 0);
                tabView.requestLayout();
            }
        }
    }

    private void requestStoragePermission() {
        // 6.0以上的机器需要处理读权限
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only the read permission is checked, but read and write are requested together under
        // code 34.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    34);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ad_fragment_service, container, false);
        // The views and pager exist before the receiver can call setupPagers, and the receiver is
        // registered before the load starts, so the result broadcast has a listener.
        setupViews();
        registerDataReceiver();
        loadData();
        requestStoragePermission();
        // The watch posts to rootView, which exists from the inflate above.
        startLoadWatch();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null && dataReceiver != null) {
            LocalBroadcastManager.getInstance(rootView.getContext()).unregisterReceiver(dataReceiver);
            // Stops the poll from running against this view after it is gone.
            rootView.removeCallbacks(pollRunnable);
            // The next view starts its own watch in onCreateView.
            rootView.removeCallbacks(loadTimeout);
        }
        // A new view finds its own tabs and pager in setupViews.
        tabLayout = null;
        pager = null;
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 34:
                //如果用戶同意了权限申请
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // A granted permission reloads everything as a refresh tap does, but
                        // without the 5 s throttle.
                        refreshData();
                    }
                }
                return;
        }
        // Other request codes go to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void refreshData() {
        if (getUserVisibleHint()) {
            showDialog();
        }
        // The cache is cleared so that loadData fetches again. loadData also asks for the dialog,
        // and showDialog skips a dialog that is already showing.
        dataHelper.clearCache();
        loadData();
    }

    /**
     * 设置是否使用沉浸式
     * @param translucenceStatusBarEnable    是否设置沉浸式状态栏
     * @param darkStatusBar                  标题栏背景是否透明
     */
    protected void updateInsets(boolean translucenceStatusBarEnable, boolean darkStatusBar) {
        // Call only after onCreateView, since rootView is used without a null check.
        final View titleLayout = rootView.findViewById(R.id.title_layout);
        // The padding is set in a runnable posted to the title view, while the background below is
        // set at once.
        titleLayout.post(translucenceStatusBarEnable ? new Runnable() {
            @Override
            public void run() {
                // 获取状态栏高度
                int statusBarHeight = AdUtils.getStatusBarHeight(getContext());
                // 适配沉浸式状态栏
                titleLayout.setPadding(0, statusBarHeight, 0, 0);
            }
        } : new Runnable() {
            @Override
            public void run() {
                titleLayout.setPadding(0, 0, 0, 0);
            }
        });

        // 设置view背景色（透明or白色）
        int bgColor = darkStatusBar ? R.color.transparent : R.color.white;
        // darkStatusBar true gives a transparent background, and false gives a white one.
        titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));
    }
}
