/*
 * Shows a vertical list of extra service entries sent by the launching screen, and opens the
 * matching screen when an entry is tapped. The int extra "flag" tells which of two list types the
 * extra "data" holds: 1 for the traffic list and 2 for the convenience list. The chosen list is
 * stored in a field and also given to its adapter, so each tap listener looks up the same entry by
 * adapter position. An entry opens a web page, a child-service screen or, for one traffic sign,
 * the school bus screen.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.MoreServiceBmfwAdapter;
import com.belmedor.cash.carsystem.adapter.MoreServiceJtcxAdapter;
import com.belmedor.cash.carsystem.bean.BianMinFuWuBean;
import com.belmedor.cash.carsystem.bean.HomeJiaotongchuxingBean;

import java.util.ArrayList;
import java.util.List;

public class MoreServiceActivity extends BaseActivity {

    /**
     * Set to this activity in initView and used by the tap listeners when they start the next
     * screen.
     */
    private Context ctx;

    /**
     * Both lists start empty, and initData replaces one of them with the list from the intent;
     * which one depends on the flag.
     */
    private List<BianMinFuWuBean.DataBean.ResultBean> homeBmfwMoreList = new ArrayList<>();
    private List<HomeJiaotongchuxingBean.DataBean.ResultBean> homeJtcxMoreList = new ArrayList<>();

    @BindView(R.id.rcy_moreservice)
    RecyclerView rcyMoreservice;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_more_service;
    }

    @Override
    public void initView() {
        ctx = this;

        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setTitle("更多服务");
        setSupportActionBar(toolbar);
        rcyMoreservice.setLayoutManager(new LinearLayoutManager(this));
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
        Intent intent = getIntent();
        // A missing flag reads as 0, which matches neither branch, so no adapter is set and the
        // list stays blank.
        int flag = intent.getIntExtra("flag", 0);
        if (flag == 1){
            // The cast is unchecked, so the sender must put a list of this bean type under "data"
            // or reading an element later throws a ClassCastException.
            homeJtcxMoreList = (List<HomeJiaotongchuxingBean.DataBean.ResultBean>) intent.getSerializableExtra("data");
            MoreServiceJtcxAdapter jtcxAdapter = new MoreServiceJtcxAdapter(R.layout.rcv_item_moreservice,homeJtcxMoreList,this);
            rcyMoreservice.setAdapter(jtcxAdapter);
            jtcxAdapter.setOnItemClickListener(jtcxOnItemClickListener);
        }else if (flag == 2){
            homeBmfwMoreList = (List<BianMinFuWuBean.DataBean.ResultBean>) intent.getSerializableExtra("data");
            MoreServiceBmfwAdapter moreServiceAdapter = new MoreServiceBmfwAdapter(R.layout.rcv_item_moreservice,homeBmfwMoreList,this);
            rcyMoreservice.setAdapter(moreServiceAdapter);
            moreServiceAdapter.setOnItemClickListener(bmfwOnItemClickListener);
        }
    }

    /**
     * 交通出行更多服务点击事件
     */
    private BaseQuickAdapter.OnItemClickListener jtcxOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The school bus entry is matched by its module sign before the child value is
            // checked, so it opens its own screen whatever that value is. For other entries, 0
            // opens the URL in a web page, 1 opens the child list tagged "jtcx", and any other
            // value does nothing.
            if ("schoolbusservice".equals(homeJtcxMoreList.get(position).getTraffictripModuleSign())){
                Intent intent = new Intent(MoreServiceActivity.this.ctx,SchoolBusServiceActivity.class);
                startActivity(intent);
            }else {
                if (homeJtcxMoreList.get(position).getTraffictripHasChild() == 0){
                    goWebActivity(homeJtcxMoreList.get(position).getTraffictripTitle(), homeJtcxMoreList.get(position).getTraffictripUrl());
                }else if (homeJtcxMoreList.get(position).getTraffictripHasChild() == 1){
                    ChildServiceActivity.goChildServiceActivity(ctx,homeJtcxMoreList.get(position).getTraffictripTitle(),homeJtcxMoreList.get(position).getTraffictripId(),"jtcx");
                }
            }

        }
    };

    /**
     * 便民服务更多服务点击事件
     */
    private BaseQuickAdapter.OnItemClickListener bmfwOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Uses the same rule as the traffic listener but has no school bus case: 0 opens the
            // web page, 1 opens the child list tagged "bmfw", and other values are ignored.
            if (homeBmfwMoreList.get(position).getThirdpartyHasChild() == 0){
                goWebActivity(homeBmfwMoreList.get(position).getThirdpartyTitle(), homeBmfwMoreList.get(position).getThirdpartyUrl());
            }else if (homeBmfwMoreList.get(position).getThirdpartyHasChild() == 1){
                ChildServiceActivity.goChildServiceActivity(ctx,homeBmfwMoreList.get(position).getThirdpartyTitle(),homeBmfwMoreList.get(position).getThirdpartyId(),"bmfw");
            }
        }
    };

    @Override
    public void onClick(View v) {

    }


    /**
     * Opens WebActivity with the entry title under "title" and its address under "uri".
     */
    private void goWebActivity(String title, String uri) {
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("uri", uri);
        startActivity(intent);
    }
}
