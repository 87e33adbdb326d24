/*
 * Binds online-shop result items into BaseQuickAdapter rows by loading each item's logo into the
 * iv_webshop image; no text is set.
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

public class HomeWebShopAdapter extends BaseQuickAdapter<HomeWebShopBean.DataBean.ResultBean, BaseViewHolder> {
    Context ctx = null;

    public HomeWebShopAdapter(@LayoutRes int layoutResId, @Nullable List<HomeWebShopBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;

    }

    @Override
    protected void convert(BaseViewHolder helper, HomeWebShopBean.DataBean.ResultBean item) {
        ImageView view = (ImageView) helper.getView(R.id.iv_webshop);
        // Picasso.with takes the context given to the constructor. The logo value goes straight to
        // load on every bind, so a recycled row is given the new item's image each time convert
        // runs.
        Picasso.with(ctx).load(item.getOnlineshopLogo()).into(view);
    }
}
