// Stand-in for the SuperMap iClient Android ItemizedOverlay: a list of marked points; a tap on a marker is
// reported to the click listener.
package com.supermap.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay extends Overlay {
    private static final int MIN_MARKER_PX = 48;

    protected final List<OverlayItem> items = new ArrayList<OverlayItem>();
    private final Drawable defaultMarker;
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClicked(ItemizedOverlay overlay, OverlayItem item);
    }

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /** The middle of the items' bounding box, or null without items. */
    public Point2D getCenter() {
        if (items.isEmpty()) {
            return null;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (OverlayItem item : items) {
            Point2D p = item.getPoint();
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        return new Point2D((minX + maxX) / 2, (minY + maxY) / 2);
    }

    private Drawable markerOf(OverlayItem item) {
        return item.getMarker() != null ? item.getMarker() : defaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        for (OverlayItem item : new ArrayList<OverlayItem>(items)) {
            Drawable marker = markerOf(item);
            if (marker == null || item.getPoint() == null) {
                continue;
            }
            Point s = mapView.toScreenPoint(item.getPoint());
            int w = Math.max(marker.getIntrinsicWidth(), 1), h = Math.max(marker.getIntrinsicHeight(), 1);
            marker.setBounds(s.x - w / 2, s.y - h, s.x + w / 2, s.y);
            marker.draw(canvas);
        }
    }

    @Override
    public boolean onTap(Point2D p, int x, int y, MapView mapView) {
        for (int i = items.size() - 1; i >= 0; i--) {
            OverlayItem item = items.get(i);
            if (item.getPoint() == null) {
                continue;
            }
            Drawable marker = markerOf(item);
            int w = Math.max(marker == null ? 0 : marker.getIntrinsicWidth(), MIN_MARKER_PX);
            int h = Math.max(marker == null ? 0 : marker.getIntrinsicHeight(), MIN_MARKER_PX);
            Point s = mapView.toScreenPoint(item.getPoint());
            // markers stand on their point: the hit box is above it
            if (x >= s.x - w / 2 && x <= s.x + w / 2 && y >= s.y - h && y <= s.y + MIN_MARKER_PX / 4) {
                if (onClickListener != null) {
                    onClickListener.onClicked(this, item);
                }
                return true;
            }
        }
        return false;
    }
}
