// Stand-in for the SuperMap iClient Android Overlay: something drawn over the map that may answer taps.
package com.supermap.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    private String key;
    protected OverlayTapListener tapListener;

    public interface OverlayTapListener {
        void onTap(Point2D point, MapView mapView);

        void onTap(Point2D point, Overlay overlay, MapView mapView);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTapListener(OverlayTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public abstract void draw(Canvas canvas, MapView mapView);

    /** A tap at the screen position (x, y), which is the map point p; true when this overlay takes it. */
    public boolean onTap(Point2D p, int x, int y, MapView mapView) {
        return false;
    }
}
