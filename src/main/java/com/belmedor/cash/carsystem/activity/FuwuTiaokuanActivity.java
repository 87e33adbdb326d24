/*
 * Shows the xieyi_info string resource in tv_content under a "服务条款" toolbar, and the toolbar's
 * navigation click closes the screen. initData and onClick are empty because the screen loads
 * nothing and has no clickable views of its own.
 */
package com.belmedor.cash.carsystem.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;

/**
 * The terms of service: the user service agreement text (the same text the login screen shows).
 */
public class FuwuTiaokuanActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_fuwu_tiaokuan;
    }

    @Override
    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("服务条款");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.xieyi_info));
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

    /**
     * Required because BaseActivity implements View.OnClickListener; this screen registers no view
     * with it.
     */
    @Override
    public void onClick(View v) {
    }
}
