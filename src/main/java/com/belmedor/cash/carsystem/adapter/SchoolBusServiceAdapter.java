/*
 * Shows one school per row by writing each ResultBean's name into tv_school_name of the layout
 * given to the constructor.
 */
package com.belmedor.cash.carsystem.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.SchoolBean;

import java.util.List;

public class SchoolBusServiceAdapter extends BaseQuickAdapter<SchoolBean.DataBean.ResultBean,BaseViewHolder> {

    public SchoolBusServiceAdapter(@LayoutRes int layoutResId, @Nullable List<SchoolBean.DataBean.ResultBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SchoolBean.DataBean.ResultBean item) {
        // Only the name is shown; the item's other fields are not used here.
        helper.setText(R.id.tv_school_name,item.getName());
    }
}
