/*
 * Fills each row of a bus list from a CarNoMapBean. The item's type picks both the icon and the
 * label prefix, and getLineBus supplies the text after the prefix. Icons are loaded through
 * PicassoUtil with the context passed to the constructor.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.CarNoMapBean;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

public class SchoolBusListAdapter extends BaseQuickAdapter<CarNoMapBean,BaseViewHolder> {

    private Context ctx;
    public SchoolBusListAdapter(@LayoutRes int layoutResId, @Nullable List<CarNoMapBean> data,Context ctx) {
        super(layoutResId, data);
        this.ctx=ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, CarNoMapBean item) {
        // The constant-first equals call copes with a null type. Any type other than "line", null
        // included, takes the plate-number branch with the history-line icon.
        if("line".equals(item.getType())){
            PicassoUtil.load(ctx, R.mipmap.icon_bus_line, (ImageView) helper.getView(R.id.iv_school_bus));
            helper.setText(R.id.tv_school_bus_id,"线路号:"+item.getLineBus());
        }else {
            PicassoUtil.load(ctx, R.mipmap.icon_hisline, (ImageView) helper.getView(R.id.iv_school_bus));
            helper.setText(R.id.tv_school_bus_id,"车牌号:"+item.getLineBus());
        }

    }
}
