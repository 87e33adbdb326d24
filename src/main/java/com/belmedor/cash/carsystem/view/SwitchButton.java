/*
 * Draws the switch as a rounded track with a white circular thumb. CompoundButton toggles the
 * checked state on click, and drawing reads isChecked every time.
 */
package com.belmedor.cash.carsystem.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.belmedor.cash.carsystem.R;

/**
 * 开关按钮：点击切换选中状态；开为主题色轨道、滑块在右，关为灰色轨道、滑块在左
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mOnColor;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOnColor = getResources().getColor(R.color.theme_color);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50×28 dp, for example 100×56 px at density 2; resolveSize lets an exact or
        // smaller parent size win.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(isChecked() ? mOnColor : Color.LTGRAY);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // A corner radius of half the height makes a pill shape. The thumb sits one radius in from
        // the chosen end and is inset by a tenth of the height. With h = 56 that gives radius
        // 22.4, centered at x = 28 or x = w − 28.
        float cx = isChecked() ? w - r : r;
        canvas.drawCircle(cx, r, r - h / 10, mPaint);
    }
}
