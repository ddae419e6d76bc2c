package com.lormevio.stock.base;

/**
 * Adds nothing beyond LazeFragment's lazy loading.
 */
public abstract class BaseRefreshListFragment extends LazeFragment {
}
