/*
 * Fills each station-line row with the line name, the first and last stations, and one text
 * combining the first and last bus times.
 */
package com.belmedor.cash.carsystem.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.StationLineBean;

import java.util.List;

/**
 * 站点线路适配器
 */
public class StationLineAdapter  extends BaseQuickAdapter<StationLineBean,BaseViewHolder> {


    public StationLineAdapter(@LayoutRes int layoutResId, @Nullable List<StationLineBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StationLineBean item) {
        helper.setText(R.id.tv_line_name, item.getLineName());
        helper.setText(R.id.tv_start_station,item.getStationFirst());
        helper.setText(R.id.tv_end_station,item.getStationLast());
        // The label means first and last departure time. With 06:00 and 22:00 the row reads the
        // label followed by 06:00-22:00, and a null time prints as null.
        helper.setText(R.id.tv_info,"首末班起始点时间："+item.getFirstBusTime()+"-"+item.getLastBusTime());
    }
}
