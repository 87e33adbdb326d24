// Stand-in for the SuperMap iClient Android OverlayItem: a point with title, snippet and marker.
package com.supermap.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final Point2D point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(Point2D point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public Point2D getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    public Drawable getMarker() {
        return marker;
    }
}
