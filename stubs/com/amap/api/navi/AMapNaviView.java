/*
 * Stand-in for the AMap navi SDK's AMapNaviView. The navigation map is not rebuilt: onCreate lays out a plain
 * background and the control layers, the sixth of which holds the button bar (close button, divider, back
 * button). The close and back buttons report onNaviBackClick; when the listener returns false, the view closes
 * its Activity.
 */
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AMapNaviView extends FrameLayout {
    private static final int LAYER_COUNT = 6;

    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        this(context, null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    /**
     * Builds only plain layers and buttons, whereas the AMap SDK's onCreate also sets up its
     * navigation map.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (getChildCount() > 0) {
            return;
        }
        FrameLayout layers = new FrameLayout(getContext());
        for (int i = 0; i < LAYER_COUNT - 1; i++) {
            layers.addView(new FrameLayout(getContext()), matchParent());
        }
        FrameLayout controls = new FrameLayout(getContext());
        LinearLayout buttonBar = new LinearLayout(getContext());
        buttonBar.addView(backButton("关闭"));
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.GRAY);
        buttonBar.addView(divider, new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
        buttonBar.addView(backButton("返回"));
        controls.addView(buttonBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.START));
        layers.addView(controls, matchParent());
        addView(layers, matchParent());
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Empty here, whereas the AMap SDK's view releases its map and navigation resources when
     * destroyed.
     */
    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private Button backButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean handled = listener != null && listener.onNaviBackClick();
                if (!handled && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        return button;
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
