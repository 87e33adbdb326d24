/*
 * Shows help questions as an expandable list: each result bean becomes a group row showing its
 * feedTitle, and its single child row shows its feedContent. All rows are plain TextViews built
 * and styled in code by one helper, which reuses the recycled view when it is a TextView.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.SeekHelpBean;

import java.util.List;

/**
 * 帮助页：每条一个问题(组)，展开后显示其解答(子项)
 */
public class SeekHelpAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * May be null; getGroupCount then reports zero groups, so the list asks for no rows.
     */
    private final List<SeekHelpBean.DataBean.ResultBean> data;

    public SeekHelpAdapter(Context context, List<SeekHelpBean.DataBean.ResultBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has exactly one answer, so childPosition is always 0 and getChild ignores
        // it.
        return 1;
    }

    @Override
    public SeekHelpBean.DataBean.ResultBean getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getFeedContent();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are positions, which change when the list changes; that is why hasStableIds returns
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Question rows use 16sp black text indented 40dp.
        TextView tv = textView(convertView, 16, R.color.black, 40);
        tv.setText(getGroup(groupPosition).getFeedTitle());
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Answer rows use 14sp dark gray text with the same 40dp indent.
        TextView tv = textView(convertView, 14, R.color.dark_gray, 40);
        tv.setText(getChild(groupPosition, childPosition));
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private TextView textView(View convertView, int sp, int colorRes, int leftDp) {
        // Reuses convertView only when it is a TextView, otherwise builds a new one; all styling
        // is reapplied on each call.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // dp to px: at density 2.0, 12dp padding becomes 24px and the 40dp indent becomes 80px;
        // the int cast drops fractions.
        int pad = (int) (12 * density);
        tv.setPadding((int) (leftDp * density), pad, pad, pad);
        // Size is in sp, so it follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(context.getResources().getColor(colorRes));
        return tv;
    }
}
