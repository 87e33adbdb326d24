/*
 * Builds text views in code for vehicle markers on a line diagram, with the text either on top of
 * the icon or below it.
 */
package com.belmedor.cash.carsystem.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;

/**
 * 代码生成的小视图(线路图上的车辆图标)
 */
public class ViewUtil {

    /**
     * 车辆图标，文字(如满载等级)叠在图标中央
     */
    public static View getView(String text, Context context, int drawableRes) {
        TextView view = new TextView(context);
        // As a background, the icon stretches to the view's bounds, and the centred text sits over
        // it.
        view.setBackgroundResource(drawableRes);
        view.setGravity(Gravity.CENTER);
        // Sizes in sp follow the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(context.getResources().getColor(R.color.black));
        view.setText(text);
        return view;
    }

    /**
     * 车辆图标在上，文字(如"3站"、"进站")在下
     */
    public static View getViewWithTextBelow(String text, Context context, int drawableRes) {
        TextView view = new TextView(context);
        // A top compound drawable keeps its intrinsic size and sits above the text.
        view.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(context.getResources().getColor(R.color.theme_color));
        view.setText(text);
        return view;
    }
}
