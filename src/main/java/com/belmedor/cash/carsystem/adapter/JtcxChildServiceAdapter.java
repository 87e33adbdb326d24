/*
 * Binds traffic-trip result items into a shared child-service row: the title goes into tv_title,
 * the name into tv_msg, and the logo is loaded through PicassoUtil into iv_child_service.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.HomeJiaotongchuxingBean;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

/**
 * Description： 交通出行 子集公用布局
 */

public class JtcxChildServiceAdapter extends BaseQuickAdapter<HomeJiaotongchuxingBean.DataBean.ResultBean, BaseViewHolder> {
    /**
     * Kept only so it can be handed to PicassoUtil when each row is bound.
     */
    private Context ctx;

    public JtcxChildServiceAdapter(@LayoutRes int layoutResId, @Nullable List<HomeJiaotongchuxingBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeJiaotongchuxingBean.DataBean.ResultBean item) {
        helper.setText(R.id.tv_title, item.getTraffictripTitle());

        helper.setText(R.id.tv_msg, item.getTraffictripName());

        ImageView view = (ImageView) helper.getView(R.id.iv_child_service);

        // Unlike HomeJtcxAdapter, no title check is made here, so every logo is passed as its raw
        // string value.
        PicassoUtil.load(ctx, item.getTraffictripLogo(), view);

    }
}
