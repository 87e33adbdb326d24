/*
 * Shows a screen with a toolbar titled for custom bus, and its navigation icon closes the screen;
 * it loads no data and handles no clicks.
 */
package com.belmedor.cash.carsystem.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.belmedor.cash.carsystem.R;

/**
 * 定制公交
 */
public class CustomBusActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_custom_bus;
    }

    @Override
    public void initView() {
        toolbar.setTitle("定制公交");
        // Sets the toolbar title colour to the white colour resource before the toolbar becomes
        // the action bar.
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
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

    }

    @Override
    public void onClick(View v) {

    }
}
