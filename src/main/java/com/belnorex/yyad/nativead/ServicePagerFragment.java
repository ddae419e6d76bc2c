/*
 * Shows the ads of one parent page, or of the sub page picked by a tab, in an AdView. The page id
 * always comes from ServiceAdDataHelper.getAdPageId(parentPageId, subIndex). A tab change first
 * shows the ads the helper already holds and starts a load only when it holds none. Load results
 * arrive as local broadcasts that carry a page id and a status, and only those for the page shown
 * right now change the views. The receiver is registered in onCreateView and removed in
 * onDestroyView, so broadcasts are handled only while the view exists.
 */
package com.belnorex.yyad.nativead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdView;
import com.belnorex.yyad.R;
import com.belnorex.yyad.ServiceAdDataHelper;
import com.belnorex.yyad.addata.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * One parent page of the service tab. A parent with sub pages shows them as tabs; the ads of the
 * selected (sub) page are shown through an AdView. Loads are reported by ServiceAdDataHelper's
 * broadcasts; a failed load of the shown page shows the retry view.
 */
public class ServicePagerFragment extends Fragment {
    /**
     * This shared singleton serves both the cache that showCachedAds reads and the loads this
     * fragment starts.
     */
    private final ServiceAdDataHelper dataHelper = ServiceAdDataHelper.getInstance();
    private String parentPageId;
    /**
     * Holds 1 when the parent has sub pages and 0 otherwise; applyTitles builds tabs only for 1.
     */
    private int showType;
    private List<String> subTitles;
    /**
     * Index of the selected sub tab. It stays 0 for a parent without sub pages, and together with
     * parentPageId it picks the page id.
     */
    private int subIndex;

    private TabLayout subTabs;
    private AdView adView;
    private View errorView;
    private BroadcastReceiver dataReceiver;

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /**
     * Takes the parent's number of sub pages: show type 1 means the page has sub tabs, 0 none.
     */
    public void setShowType(int subPageCount) {
        showType = subPageCount > 0 ? 1 : 0;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * May be called before the view exists. The titles then wait in subTitles, and onCreateView
     * applies them.
     */
    public void updatePagerTitle(List<String> titles) {
        subTitles = titles;
        if (subTabs != null) {
            applyTitles();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ad_fragment_service_pager, container, false);
        subTabs = rootView.findViewById(R.id.sub_title);
        adView = rootView.findViewById(R.id.ad_view);
        errorView = rootView.findViewById(R.id.page_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry view is hidden before the reload, so the next failure broadcast shows
                // it again.
                errorView.setVisibility(View.GONE);
                dataHelper.loadServiceAdData(currentPageId());
            }
        });
        // Titles are applied before the tab listener is added, so selecting the kept tab here
        // starts no load; the showCachedAds call at the end covers the first bind.
        applyTitles();
        subTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                subIndex = tab.getPosition();
                // Held ads show at once. A page with nothing held is loaded, and it is drawn when
                // its success broadcast arrives.
                if (!showCachedAds()) {
                    dataHelper.loadServiceAdData(currentPageId());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String pageId = intent.getStringExtra(ServiceAdDataHelper.PARAM_PAGE_ID);
                // Broadcasts for any other page, including sub pages that are not selected, are
                // ignored.
                if (TextUtils.isEmpty(pageId) || !TextUtils.equals(pageId, currentPageId())) {
                    return;
                }
                // A broadcast without a status counts as a success.
                int status = intent.getIntExtra(ServiceAdDataHelper.PARAM_EVENT_STATUS, ServiceAdDataHelper.STATUS_SUCCESS);
                errorView.setVisibility(status == ServiceAdDataHelper.STATUS_FAILED ? View.VISIBLE : View.GONE);
                if (status == ServiceAdDataHelper.STATUS_FAILED) {
                    // On failure the ad view is hidden, so only the retry view shows.
                    adView.setVisibility(View.GONE);
                } else {
                    showCachedAds();
                }
            }
        };
        LocalBroadcastManager.getInstance(rootView.getContext()).registerReceiver(dataReceiver,
                new IntentFilter(ServiceAdDataHelper.ACTION_LOAD_SERVICE_AD_EVENT));
        showCachedAds();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adView is still null before onCreateView, and the hint can arrive that early.
        if (isVisibleToUser && adView != null) {
            showCachedAds();
        }
    }

    @Override
    public void onDestroyView() {
        if (dataReceiver != null) {
            // The root view is not kept, so adView's context is used here. The view still exists
            // because super.onDestroyView runs after this.
            LocalBroadcastManager.getInstance(adView.getContext()).unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
        super.onDestroyView();
    }

    private String currentPageId() {
        return dataHelper.getAdPageId(parentPageId, subIndex);
    }

    /**
     * Returns false when the shown page has no loaded ads yet.
     */
    private boolean showCachedAds() {
        // A null list means the page is not loaded yet. An empty list still binds, so a loaded
        // page with no ads is not fetched again on a tab change.
        List<AdData> ads = dataHelper.getAdData(currentPageId());
        if (ads == null) {
            return false;
        }
        // AdView filters and sorts the list it gets on a worker thread, so each bind gets a copy of
        // the cached list.
        adView.updateData(new ArrayList<>(ads), AdManager.getServiceAdPos());
        return true;
    }

    private void applyTitles() {
        subTabs.removeAllTabs();
        // Tabs show only when the parent has sub pages and its titles have arrived.
        boolean hasSubPages = showType == 1 && subTitles != null && !subTitles.isEmpty();
        subTabs.setVisibility(hasSubPages ? View.VISIBLE : View.GONE);
        if (!hasSubPages) {
            return;
        }
        for (String title : subTitles) {
            // Tabs are added unselected, so the listener does not fire once per tab; only the
            // select below fires it.
            subTabs.addTab(subTabs.newTab().setText(title), false);
        }
        // Keeps the old selection when the new list is long enough. For example, index 3 with 2
        // titles becomes 1. When titles come after the listener is added, this select runs
        // onTabSelected and may start a load.
        subIndex = Math.min(subIndex, subTitles.size() - 1);
        subTabs.getTabAt(subIndex).select();
    }
}
