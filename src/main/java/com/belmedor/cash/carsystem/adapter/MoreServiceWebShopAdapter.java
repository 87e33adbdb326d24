/*
 * Binds online-shop result items into the "more service" row, setting the title and loading the
 * logo with Picasso into the iv_moreservice_icon slot.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.HomeWebShopBean;

import java.util.List;

public class MoreServiceWebShopAdapter extends BaseQuickAdapter<HomeWebShopBean.DataBean.ResultBean, BaseViewHolder> {


    private Context ctx = null;
    public MoreServiceWebShopAdapter(@LayoutRes int layoutResId, @Nullable List<HomeWebShopBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeWebShopBean.DataBean.ResultBean item) {

        helper.setText(R.id.tv_moreservice_title,item.getOnlineshopTitle());
        // Unlike the two sibling adapters, this one does not touch the bmfw icon slot's
        // visibility, so that slot stays as the layout inflated it.
        ImageView view = (ImageView) helper.getView(R.id.iv_moreservice_icon);
        Picasso.with(ctx).load(item.getOnlineshopLogo()).into(view);
    }
}
