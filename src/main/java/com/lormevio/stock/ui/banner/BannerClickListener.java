/*
 * Callback receiving the index of a tapped banner from BannerPagerAdapter.
 */
package com.lormevio.stock.ui.banner;

public interface BannerClickListener {
    void onBannerClick(int position);
}
