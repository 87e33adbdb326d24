/*
 * Lists station names under alphabetical headers derived from pinyin. Each name's header is the
 * first letter of its short pinyin, uppercased, and it appears only where that letter differs from
 * the one for the name before it. Names are read from the constructor's list by layout position.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.belmedor.cash.carsystem.R;

import java.util.List;

public class CustomStationAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private List<String> data;
    private Context ctx;

    public CustomStationAdapter(@LayoutRes int layoutResId, @Nullable List<String> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        int position = helper.getLayoutPosition();
        TextView tvIndex = helper.getView(R.id.tv_index);
        TextView tvName = helper.getView(R.id.tv_name);
        try {
            if (position == 0) {
                tvIndex.setVisibility(View.VISIBLE);
                // getShortPinyin yields the name's initials; the first character becomes the
                // header and is uppercased on the next line, so initials zsz show Z.
                tvIndex.setText(PinyinHelper.getShortPinyin(data.get(position)).charAt(0) + "");
                tvIndex.setText(tvIndex.getText().toString().toUpperCase());
            } else {

                //拼音简写相同，隐藏index
                if (PinyinHelper.getShortPinyin(data.get(position - 1)).charAt(0) == PinyinHelper.getShortPinyin(data.get(position)).charAt(0)) {
                    tvIndex.setVisibility(View.GONE);
                } else {
                    tvIndex.setVisibility(View.VISIBLE);
                    tvIndex.setText(PinyinHelper.getShortPinyin(data.get(position)).charAt(0) + "");
                    tvIndex.setText(tvIndex.getText().toString().toUpperCase());
                }
            }

        } catch (PinyinException e) {
            e.printStackTrace();
        }
        // The name is taken from the stored list by layout position rather than from the item
        // argument.
        tvName.setText(data.get(position));
    }
}
