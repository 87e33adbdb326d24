/*
 * Fragment that only inflates its layout. All of its BaseFragment hooks are empty, so nothing is
 * loaded or listened to, and onClick matches no view id.
 */
package com.belmedor.cash.carsystem.fragment;

import android.content.Intent;
import android.view.View;

import com.belmedor.cash.carsystem.R;

/**
 * 城市公交
 */

public class BusYunCardFragment extends BaseFragment implements View.OnClickListener {


    @Override
    public int getLayoutResID() {
        return R.layout.fragment_bus_yun_card;
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initRecycleView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Starts the given activity class using the ctx that BaseFragment sets in onCreateView.
     */
    private void gotoActivity(Class activity) {
        Intent intent = new Intent();
        intent.setClass(ctx, activity);
        startActivity(intent);
    }
    
}
