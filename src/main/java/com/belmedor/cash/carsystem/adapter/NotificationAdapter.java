/*
 * Binds notice-board result items into BaseQuickAdapter rows, putting each item's title in
 * tv_notifi_msg and its start time in tv_notifi_time.
 */
package com.belmedor.cash.carsystem.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.NotificationBean;

import java.util.List;

public class NotificationAdapter extends BaseQuickAdapter<NotificationBean.DataBean.ResultBean, BaseViewHolder> {


    /**
     * No context is kept, since these rows show only text and load no images.
     */
    public NotificationAdapter(@LayoutRes int layoutResId, @Nullable List<NotificationBean.DataBean.ResultBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NotificationBean.DataBean.ResultBean item) {

        helper.setText(R.id.tv_notifi_msg, item.getNoticeboardTitle());

        helper.setText(R.id.tv_notifi_time, item.getNoticeboardStime());

    }
}
