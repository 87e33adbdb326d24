/*
 * A Dialog whose view is built in code: a title text, a thin line and a ListView stacked
 * vertically. The caller supplies the adapter, title and listener through setters. Tapping a row
 * passes its position to the listener, if one is set, and then closes the dialog.
 */
package com.belmedor.cash.carsystem.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.SimpleListDialogAdapter;

/**
 * 标题加选项列表的对话框；点选一项后回调位置并关闭
 */
public class SimpleListDialog extends Dialog {

    private final TextView mTvTitle;
    private final View mTitleLine;
    private final ListView mListView;
    private onSimpleListItemClickListener mListener;

    public SimpleListDialog(Context context) {
        super(context);
        // Must come before setContentView, or requestWindowFeature throws. It removes the platform
        // title so the custom title view is the only one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels, e.g. 48 px at a density of 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        mTvTitle = new TextView(context);
        mTvTitle.setPadding(padding, padding, padding, padding);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvTitle.setTextColor(context.getResources().getColor(R.color.theme_color));
        root.addView(mTvTitle);
        mTitleLine = new View(context);
        mTitleLine.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
        // The line is 2 raw pixels high, not 2 dp, so it looks thinner on denser screens.
        root.addView(mTitleLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        mListView = new ListView(context);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap only closes the dialog.
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
                // Dismisses after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });
        root.addView(mListView);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE also frees the line's 2 px of height.
     */
    public void setTitleLineVisibility(int visibility) {
        mTitleLine.setVisibility(visibility);
    }

    public void setAdapter(SimpleListDialogAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * Passing null turns the callback off, and taps then only close the dialog.
     */
    public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
        mListener = listener;
    }

    public interface onSimpleListItemClickListener {
        void onItemClick(int position);
    }
}
