/*
 * Binds each chartered-bus order to a row showing the time it was added, the bus name, the model
 * spec and an acceptance status. A bus picture is loaded through PicassoUtil, and the stored
 * Context exists only to pass to that loader.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.CharteredBusOrderBean;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

public class CharteredBusOrderAdapter extends BaseQuickAdapter<CharteredBusOrderBean, BaseViewHolder> {
    private Context ctx;

    public CharteredBusOrderAdapter(@LayoutRes int layoutResId, @Nullable List<CharteredBusOrderBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, CharteredBusOrderBean item) {
        helper.setText(R.id.tv_time, item.getAddTime());
        helper.setText(R.id.tv_bus_name, item.getBusName());
        helper.setText(R.id.tv_bus_pc, "车型规格：" + item.getBusPc());
        // Status 0 shows not accepted and status 1 shows accepted; every other value, negative
        // ones included, shows refused.
        if (item.getStatus() == 0) {
            helper.setText(R.id.tv_order_state, "未受理");
        } else if (item.getStatus() == 1) {
            helper.setText(R.id.tv_order_state, "已受理");
        } else {
            helper.setText(R.id.tv_order_state, "拒绝受理");
        }
        ImageView view = helper.getView(R.id.iv_bus);
        // The picture URL is BASE_URL with its "/dzgj" segment removed, followed by the item's
        // face path. For example, h/dzgj/ with face img/a.png gives h/img/a.png.
        PicassoUtil.load(ctx, NetUtils.BASE_URL.replace("/dzgj", "") + item.getFace(), view);
    }
}
