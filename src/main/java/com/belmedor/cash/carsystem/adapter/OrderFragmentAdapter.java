/*
 * Two order tabs whose titles follow the list order, so fragments.get(0) shows under 定制公交 and
 * fragments.get(1) under 包车.
 */
package com.belmedor.cash.carsystem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 订单页的两个标签：定制公交订单、包车订单
 */
public class OrderFragmentAdapter extends HuDongFragmentPagerAdapter {

    public OrderFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments, "定制公交", "包车");
    }
}
