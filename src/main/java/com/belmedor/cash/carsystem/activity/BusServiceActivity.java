/*
 * Shows the bus-service menu: a toolbar titled 公交服务 whose navigation button closes the screen, and
 * three rows that each open another screen (bus search, custom bus, waiting), all launched through
 * one reused Intent.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.belmedor.cash.carsystem.R;

/**
 * 公交服务
 */
public class BusServiceActivity extends BaseActivity {
    /**
     * Created on the first navigation and kept for later ones; goToActivity overwrites its target
     * class each time and adds no extras, so nothing from an earlier launch carries over.
     */
    private Intent intent = null;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ll_busquery)
    LinearLayout llBusquery;
    @BindView(R.id.ll_dingzhi_bus)
    LinearLayout llDingzhiBus;
    @BindView(R.id.ll_transfer_bus)
    LinearLayout llTransferBus;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bus_service;
    }

    @Override
    public void initView() {
        toolbar.setTitle("公交服务");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        this.setSupportActionBar(toolbar);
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
     * ButterKnife routes taps on the three rows here; the switch maps each id to its screen and
     * ignores any other view.
     */
    @OnClick({R.id.ll_busquery, R.id.ll_dingzhi_bus, R.id.ll_transfer_bus})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_busquery:
                goToActivity(SearchActivity.class);
                break;
            case R.id.ll_dingzhi_bus:
                goToActivity(CustomBusActivity.class);
                break;
            case R.id.ll_transfer_bus:
                goToActivity(WaitingActivity.class);
                break;
        }
    }

    /**
     * Starts clasz with the shared Intent, creating that Intent only while it is still null.
     */
    private void goToActivity(Class clasz) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(this, clasz);
        startActivity(intent);
    }
}
