/*
 * A placeholder screen with a "敬请期待" toolbar whose navigation click closes it. initData and
 * onClick are empty because BaseActivity requires them and nothing is loaded.
 */
package com.belmedor.cash.carsystem.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belmedor.cash.carsystem.R;

/**
 * Opened for the functions that are not offered yet: it says they are coming.
 */
public class WaitingActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_waiting;
    }

    @Override
    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("敬请期待");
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
