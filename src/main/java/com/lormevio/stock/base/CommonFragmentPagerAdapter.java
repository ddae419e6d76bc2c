/*
 * Shows a list of fragments as pages, one per position, with the fragments supplied by the caller.
 */
package com.lormevio.stock.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        setFragments(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        // No bounds check; the pager only asks for positions below getCount.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setFragments(List<Fragment> fragments) {
        // Null or empty lists are ignored, and non-empty ones are appended rather than replacing,
        // so a later call adds pages after the current ones.
        if (isListEmpty(fragments)) return;
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    private boolean isListEmpty(List<Fragment> fragments) {
        return fragments == null || fragments.isEmpty();
    }

}
