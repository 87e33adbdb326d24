/*
 * The two sign-in tabs: the first fragment shows under 每日任务, the second under 排行榜.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 签到页的两个标签：每日任务、排行榜
 */
public class SignInPagerAdapter extends HuDongFragmentPagerAdapter {

    public SignInPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm, fragments, "每日任务", "排行榜");
    }
}
