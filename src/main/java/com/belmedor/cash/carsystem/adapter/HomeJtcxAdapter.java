/*
 * Binds traffic-trip result items into BaseQuickAdapter rows, showing each item's title as text
 * and its logo image loaded through PicassoUtil with the stored context.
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

public class HomeJtcxAdapter extends BaseQuickAdapter<HomeJiaotongchuxingBean.DataBean.ResultBean, BaseViewHolder> {
    Context ctx = null;

    public HomeJtcxAdapter(@LayoutRes int layoutResId, @Nullable List<HomeJiaotongchuxingBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeJiaotongchuxingBean.DataBean.ResultBean item) {
        helper.setText(R.id.tv_jtcx, item.getTraffictripTitle());


        ImageView view = (ImageView) helper.getView(R.id.iv_jtcx);

        // An item titled "更多" carries its logo as a drawable resource id in string form, so it is
        // parsed to an int and loaded as a local resource. Any other title has its logo string
        // passed to PicassoUtil as is. A non-numeric logo on the "更多" item makes parseInt throw
        // NumberFormatException.
        if ("更多".equals(item.getTraffictripTitle())) {
            int resId = Integer.parseInt(item.getTraffictripLogo());
            PicassoUtil.load(ctx, resId, view);
        } else {
            PicassoUtil.load(ctx, item.getTraffictripLogo(), view);
        }
    }
}
