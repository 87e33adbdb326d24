/*
 * Draws a fixed center icon bitmap. Every onDraw recomputes the position and publishes it in the
 * static fields w and h for other code to read.
 */
package com.belmedor.cash.carsystem.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.belmedor.cash.carsystem.R;

/**
 * ClassName:MyIcon
 * Description:中心的图标
 */
public class MyIcon extends View{

	/**
	 * Static, so each new MyIcon replaces the bitmap shared by all instances.
	 */
	public static Bitmap mBitmap;
	/**图标的坐标*/
	public static int w;
	public static int h;
	

	public MyIcon(Context context) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.icon_center);
	}
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	w = (this.getWidth()/2)-(mBitmap.getWidth()/2);
    	// Subtracts the full bitmap height so its bottom edge sits at the vertical center; for
    	// example, a height of 400 and a 60-pixel bitmap give 140.
    	h = (this.getHeight()/2)-(mBitmap.getHeight());
    	canvas.drawBitmap(mBitmap, w, h, null);
    }

}
