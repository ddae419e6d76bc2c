package com.lormevio.stock.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class LazeFragment extends BaseFragment {
    /**
     * Loading needs both a created view and visibility. isDataLoaded stops repeat loads unless
     * shouldReload() returns true.
     */
    protected boolean isViewCreated = false;
    protected boolean isVisibleToUser = false;
    protected boolean isDataLoaded = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;

        // Covers the case where the page was already visible before its view existed.
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May be called before onActivityCreated; tryLoadData then waits until the view is ready.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        tryLoadData();
    }

    // Loads once the view exists and the page is visible; again only if shouldReload() allows it
    private void tryLoadData() {
        if (isViewCreated && isVisibleToUser
                && (!isDataLoaded || shouldReload())) {
            loadData();
            // Set only after loadData returns, so an exception in it leaves it false.
            isDataLoaded = true;
        }
    }

    public abstract void loadData();

    protected boolean shouldReload() {
        return false;
    }
}
