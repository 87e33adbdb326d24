/*
 * Shows contacts grouped under index headers. Each row prints the contact's name and shows its
 * index header only when that index differs from the previous contact's. The grouping therefore
 * relies on the list already being ordered by index.
 */
package com.belmedor.cash.carsystem.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseQuickAdapter<Contact, BaseViewHolder> {
    /**
     * Holds the list passed to the constructor and is used to look up the index of the row just
     * above.
     */
    private List<Contact> contacts = new ArrayList<>();

    public ContactsAdapter(@LayoutRes int layoutResId, @Nullable List<Contact> data) {
        super(layoutResId, data);
        this.contacts = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Contact item) {
        int position = helper.getLayoutPosition();
        TextView tvIndex = helper.getView(R.id.tv_index);
        TextView tvName = helper.getView(R.id.tv_name);
        if (position == 0) {
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText(item.getIndex());
        } else {
            // Comparing with the previous item decides the header: for indexes A, A, B, headers
            // show on rows 0 and 2, while row 1's header is GONE and takes no space.
            Contact preInfo = contacts.get(position - 1);
            if (preInfo.getIndex().equals(item.getIndex())) {
                tvIndex.setVisibility(View.GONE);
            } else {
                tvIndex.setVisibility(View.VISIBLE);
                tvIndex.setText(item.getIndex());
            }
        }

        tvName.setText(item.getName());
    }
}
