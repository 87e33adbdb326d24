/*
 * Supplies a ViewPager with fragments from a list and tab titles from a parallel array; subclasses
 * pass their own titles through the package-private varargs constructor. The page count comes from
 * the fragment list, so the titles array needs at least as many entries, or getPageTitle throws
 * for the extra pages.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 消息页的两个标签：公告、优惠活动 (the other two-tab pages extend it with their titles)
 */
public class HuDongFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final String[] titles;

    public HuDongFragmentPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        this(fm, fragments, "公告", "优惠活动");
    }

    /**
     * Package-private so only adapters in this package set titles; titles[i] labels
     * fragments.get(i).
     */
    HuDongFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String... titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
