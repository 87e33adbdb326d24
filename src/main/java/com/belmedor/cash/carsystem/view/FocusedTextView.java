/*
 * Reports itself as always focused, so a marquee-ellipsized text keeps scrolling even though the
 * view never gets real focus, for example inside a list row.
 */
package com.belmedor.cash.carsystem.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 始终视为获得焦点的TextView，使跑马灯(ellipsize="marquee")在列表中也能滚动
 */
public class FocusedTextView extends AppCompatTextView {

    public FocusedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
