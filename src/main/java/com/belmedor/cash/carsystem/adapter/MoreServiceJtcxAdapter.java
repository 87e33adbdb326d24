/*
 * Binds traffic-trip result items into the same "more service" row that MoreServiceBmfwAdapter
 * uses, setting the title and loading the logo into the jtcx icon slot.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.HomeJiaotongchuxingBean;

import java.util.List;

/**
 * 列表更多
 */

public class MoreServiceJtcxAdapter extends BaseQuickAdapter<HomeJiaotongchuxingBean.DataBean.ResultBean, BaseViewHolder> {


    private Context ctx = null;
    public MoreServiceJtcxAdapter(@LayoutRes int layoutResId, @Nullable List<HomeJiaotongchuxingBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeJiaotongchuxingBean.DataBean.ResultBean item) {

        helper.setText(R.id.tv_moreservice_title,item.getTraffictripTitle());
        ImageView jtcxView = (ImageView) helper.getView(R.id.iv_moreservice_icon);
        ImageView bmfwView = (ImageView) helper.getView(R.id.iv_bmfw_moreservice_icon);
        // Mirror of the Bmfw adapter's visibility pair: on each bind the jtcx icon is made visible
        // and the bmfw one GONE. The row therefore shows exactly one icon and has no blank space
        // where the hidden slot would be.
        jtcxView.setVisibility(View.VISIBLE);
        bmfwView.setVisibility(View.GONE);
        Picasso.with(ctx).load(item.getTraffictripLogo()).into(jtcxView);
    }
}
