/*
 * Shows online shop entries. The title and name go into two text views, and the logo value is
 * handed to PicassoUtil for the image view, using the context kept from the constructor.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.HomeWebShopBean;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

public class WebShopChildServiceAdapter extends BaseQuickAdapter<HomeWebShopBean.DataBean.ResultBean,BaseViewHolder> {
    private Context ctx;
    public WebShopChildServiceAdapter(@LayoutRes int layoutResId, @Nullable List<HomeWebShopBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx=ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeWebShopBean.DataBean.ResultBean item) {
        helper.setText(R.id.tv_title,item.getOnlineshopTitle());
        helper.setText(R.id.tv_msg,item.getOnlineshopName());
        ImageView view = (ImageView) helper.getView(R.id.iv_child_service);
        // The logo string is passed as is, so what PicassoUtil does with a null or empty value
        // decides what the image shows.
        PicassoUtil.load(ctx,item.getOnlineshopLogo(),view);
    }
}
