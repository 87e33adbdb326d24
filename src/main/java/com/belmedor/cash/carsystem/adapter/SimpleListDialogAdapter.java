/*
 * Lists option strings in the platform's one-line item layout and recolors each row's text after
 * ArrayAdapter binds it.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;

import java.util.List;

/**
 * SimpleListDialog的选项列表：每行一个文字(白底黑字)
 */
public class SimpleListDialogAdapter extends ArrayAdapter<String> {

    public SimpleListDialogAdapter(Context context, List<String> datas) {
        // android.R.layout.simple_list_item_1 has a TextView as its root, so super.getView returns
        // a TextView and the cast in getView holds.
        super(context, android.R.layout.simple_list_item_1, datas);
    }

    public SimpleListDialogAdapter(Context context, String... datas) {
        super(context, android.R.layout.simple_list_item_1, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The colour is set on every bind, so recycled rows get it too.
        view.setTextColor(getContext().getResources().getColor(R.color.black));
        return view;
    }
}
