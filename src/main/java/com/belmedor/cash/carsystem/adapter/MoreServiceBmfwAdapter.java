/*
 * Binds convenience-service result items into the shared "more service" row layout, setting the
 * title and loading the logo with Picasso into the bmfw icon view.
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
import com.belmedor.cash.carsystem.bean.BianMinFuWuBean;

import java.util.List;

public class MoreServiceBmfwAdapter extends BaseQuickAdapter<BianMinFuWuBean.DataBean.ResultBean, BaseViewHolder> {


    private Context ctx = null;
    public MoreServiceBmfwAdapter(@LayoutRes int layoutResId, @Nullable List<BianMinFuWuBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, BianMinFuWuBean.DataBean.ResultBean item) {

        helper.setText(R.id.tv_moreservice_title,item.getThirdpartyTitle());
        ImageView bmfwView = (ImageView) helper.getView(R.id.iv_bmfw_moreservice_icon);
        ImageView jtcxView = (ImageView) helper.getView(R.id.iv_moreservice_icon);
        // The shared row holds two icon slots. This adapter shows the bmfw slot and hides the
        // other with GONE so it takes no space. Both visibilities are set on every bind, so a
        // recycled row never keeps the state an earlier item left behind.
        bmfwView.setVisibility(View.VISIBLE);
        jtcxView.setVisibility(View.GONE);
        Picasso.with(ctx).load(item.getThirdpartyLogo()).into(bmfwView);
    }
}
