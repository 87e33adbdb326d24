/*
 * Binds promotion items to rows of the layout given to the constructor: convert puts each item's
 * title in tv_action_msg and its SalespromotionStime value in tv_action_time.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.ActionBean;

import java.util.List;

public class ActionAdapter extends BaseQuickAdapter<ActionBean.DataBean.ResultBean,BaseViewHolder> {
    Context ctx;
    public ActionAdapter( @LayoutRes int layoutResId, @Nullable List<ActionBean.DataBean.ResultBean> data,Context ctx) {
        super(layoutResId, data);
        this.ctx=ctx;
    }

    /**
     * Called by the base adapter for each row it binds; both values are set as text as they are,
     * with no formatting.
     */
    @Override
    protected void convert(BaseViewHolder helper, ActionBean.DataBean.ResultBean item) {
        helper.setText(R.id.tv_action_msg,item.getSalespromotionTitle());
        helper.setText(R.id.tv_action_time,item.getSalespromotionStime());
    }
}
