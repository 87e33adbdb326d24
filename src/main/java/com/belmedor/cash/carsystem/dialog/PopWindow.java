/*
 * Shows a text label in a PopupWindow above a map point. showPopupWindow stores the point and text
 * and then places or moves the window, updatePopupWindow moves an open window after the map
 * changes, and position turns the stored point into window coordinates. The stored point is the
 * shared state, so updatePopupWindow does nothing until showPopupWindow has run once.
 */
package com.belmedor.cash.carsystem.dialog;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.Point2D;

/**
 * 地图上的文字气泡：显示在某个地图点的正上方，地图移动或缩放后由updatePopupWindow重新定位
 */
public class PopWindow {

    private final View parent;
    private final TextView textView;
    private final PopupWindow popupWindow;
    /**
     * Null until the first showPopupWindow call; updatePopupWindow checks it before use.
     */
    private Point2D point;

    /**
     * @param parent 页面的根视图，气泡显示在它所在的窗口中
     */
    public PopWindow(View parent) {
        this.parent = parent;
        textView = new TextView(parent.getContext());
        // Converts 6 dp to pixels and cuts it to an int, e.g. 12 px at a density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                parent.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(parent.getResources().getColor(R.color.theme_color));
        textView.setTextColor(parent.getResources().getColor(R.color.white));
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showPopupWindow(MapView mapView, Point2D point, String text) {
        this.point = point;
        textView.setText(text);
        int[] xy = position(mapView);
        if (popupWindow.isShowing()) {
            // Passing -1 for width and height leaves the window's size as it was and changes only
            // its position.
            popupWindow.update(xy[0], xy[1], -1, -1);
        } else if (parent.getWindowToken() != null) {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xy[0], xy[1]);
        }
    }

    public void updatePopupWindow(MapView mapView) {
        if (point != null && popupWindow.isShowing()) {
            int[] xy = position(mapView);
            popupWindow.update(xy[0], xy[1], -1, -1);
        }
    }

    /**
     * 气泡左上角的窗口坐标：水平居中于该点，底边在该点处
     */
    private int[] position(MapView mapView) {
        Point screen = mapView.toScreenPoint(point);
        int[] location = new int[2];
        mapView.getLocationInWindow(location);
        // Measures with no limits so the bubble's own width and height are known before layout;
        // the offsets below depend on them.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: the map at window (0, 100), the point at screen (300, 400) and a bubble of 80 ×
        // 40 give (260, 460). The bubble is centred on x, with its bottom edge on the point.
        return new int[]{location[0] + screen.x - textView.getMeasuredWidth() / 2,
                location[1] + screen.y - textView.getMeasuredHeight()};
    }
}
