package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 消息页的两个标签：公告、优惠活动
 */
public class HuDongFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"公告", "优惠活动"};

    private final List<Fragment> fragments;

    public HuDongFragmentPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
        return TITLES[position];
    }
}
