// Stand-in for the SuperMap iClient Android PointOverlay: one point drawn as a bitmap (or a dot); taps near it
// go to the tap listener.
package com.supermap.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class PointOverlay extends Overlay {
    private static final int HIT_PX = 24;

    private Point2D data;
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointOverlay() {
        paint.setColor(Color.BLUE);
    }

    public PointOverlay(Point2D data) {
        this();
        this.data = data;
    }

    public void setData(Point2D data) {
        this.data = data;
    }

    public Point2D getData() {
        return data;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        if (data == null) {
            return;
        }
        Point s = mapView.toScreenPoint(data);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, s.x - bitmap.getWidth() / 2f, s.y - bitmap.getHeight() / 2f, paint);
        } else {
            canvas.drawCircle(s.x, s.y, 8, paint);
        }
    }

    @Override
    public boolean onTap(Point2D p, int x, int y, MapView mapView) {
        if (tapListener == null || data == null) {
            return false;
        }
        Point s = mapView.toScreenPoint(data);
        if (Math.abs(s.x - x) <= HIT_PX && Math.abs(s.y - y) <= HIT_PX) {
            tapListener.onTap(p, this, mapView);
            return true;
        }
        tapListener.onTap(p, mapView);
        return false;
    }
}
