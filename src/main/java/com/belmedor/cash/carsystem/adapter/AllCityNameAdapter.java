/*
 * Lists city names and shows an alphabet index header above a row only when the first pinyin
 * letter changes from the row above. The header letter is the upper-cased first character of
 * getAllPinyin. The rows are read from the cities field, which is the same list passed to the base
 * adapter, by layout position.
 */
package com.belmedor.cash.carsystem.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.AllCityBean;

import java.util.ArrayList;
import java.util.List;

public class AllCityNameAdapter extends BaseQuickAdapter<AllCityBean.DataBean.ResultBean, BaseViewHolder> {

    /**
     * Replaced by the constructor argument, which may be null.
     */
    private List<AllCityBean.DataBean.ResultBean> cities = new ArrayList<>();

    public AllCityNameAdapter(@LayoutRes int layoutResId, @Nullable List<AllCityBean.DataBean.ResultBean> data) {
        super(layoutResId, data);
        cities = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, AllCityBean.DataBean.ResultBean item) {
        // The layout position indexes cities directly, so the list must be in display order.
        // Headers group correctly only when it is sorted by pinyin: beijing, baoding, chengdu
        // shows B on row 0, no header on row 1 and C on row 2.
        int position = helper.getLayoutPosition();
        TextView tv_index = helper.getView(R.id.tv_index);
        TextView tv_name = helper.getView(R.id.tv_name);
        if (position == 0) {//第一个要显示
            tv_index.setVisibility(View.VISIBLE);
            tv_index.setText((cities.get(position).getAllPinyin().charAt(0) + "").toUpperCase());
        } else {
            // The comparison is case-sensitive on the raw characters; only the displayed letter is
            // upper-cased.
            if ((cities.get(position - 1).getAllPinyin().charAt(0) + "").equals(cities.get(position).getAllPinyin().charAt(0) + "")) {
                tv_index.setVisibility(View.GONE);
            } else {
                tv_index.setVisibility(View.VISIBLE);
                tv_index.setText((cities.get(position).getAllPinyin().charAt(0) + "").toUpperCase());
            }
        }
        tv_name.setText(item.getCityName());
    }

}
