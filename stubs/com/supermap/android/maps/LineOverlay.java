// Stand-in for the SuperMap iClient Android LineOverlay: a polyline drawn with the caller's paint.
package com.supermap.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class LineOverlay extends Overlay {
    private List<Point2D> data = new ArrayList<Point2D>();
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showPoints = true;

    public LineOverlay() {
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setData(List<Point2D> data) {
        this.data = data == null ? new ArrayList<Point2D>() : data;
    }

    public List<Point2D> getData() {
        return data;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        Path path = new Path();
        for (int i = 0; i < data.size(); i++) {
            Point s = mapView.toScreenPoint(data.get(i));
            if (i == 0) {
                path.moveTo(s.x, s.y);
            } else {
                path.lineTo(s.x, s.y);
            }
            if (showPoints) {
                canvas.drawCircle(s.x, s.y, linePaint.getStrokeWidth(), linePaint);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
