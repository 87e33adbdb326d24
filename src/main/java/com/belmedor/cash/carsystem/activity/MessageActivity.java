/*
 * Shows a two-tab messages screen, notifications then actions, as fragments in a NoScrollViewPager
 * linked to a TabLayout. initView must look up the pager before initData sets its adapter and
 * attaches the tabs.
 */
package com.belmedor.cash.carsystem.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.HuDongFragmentPagerAdapter;
import com.belmedor.cash.carsystem.fragment.ActionFragment;
import com.belmedor.cash.carsystem.fragment.NotificationFragment;
import com.belmedor.cash.carsystem.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private NoScrollViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_hu_dong;
    }

    @Override
    public void initView() {
        toolbar.setTitle("消息");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // List order sets tab order: index 0 is notifications, index 1 is actions;
        // setupWithViewPager takes the tab titles from the adapter.
        fragments.add(new NotificationFragment());
        fragments.add(new ActionFragment());

        HuDongFragmentPagerAdapter pagerAdapter = new HuDongFragmentPagerAdapter(getSupportFragmentManager(), this, fragments);
        viewPager.setAdapter(pagerAdapter);
        tablayout.setupWithViewPager(viewPager);
        // Fixed mode spreads both tabs across the full width instead of scrolling them.
        tablayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onClick(View v) {

    }
}
