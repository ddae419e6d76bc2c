/*
 * Feeds a fragment pager from fragment class names and page titles kept at matching indexes.
 * getItem creates each fragment from its class name on first request and returns the cached
 * instance after that. getCount follows the names, so titles needs at least as many entries.
 */
package com.belnorex.yyad.inner;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One fragment per page, made from its class name once and kept, so the fragment a caller
 * configures through getItem is the one the pager shows.
 */
public class ServicePagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed like fragmentNames; each slot is null until its page is first requested.
     */
    private final Fragment[] fragments;
    private final Context context;
    private final String[] fragmentNames;
    private final List<String> titles;

    public ServicePagerAdapter(FragmentManager fm, Context context, String[] fragmentNames, List<String> titles) {
        super(fm);
        this.context = context;
        this.fragmentNames = fragmentNames;
        this.titles = titles;
        fragments = new Fragment[fragmentNames.length];
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            // Fragment.instantiate builds the named class through its no-argument constructor.
            fragments[position] = Fragment.instantiate(context, fragmentNames[position]);
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragmentNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles.get throws when titles is shorter than fragmentNames.
        return titles.get(position);
    }
}
