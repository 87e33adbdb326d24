// Stand-in for the SuperMap iClient Android MapController: moves and zooms its MapView (animation is a jump).
package com.supermap.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(Point2D point) {
        mapView.moveTo(point);
    }

    public void animateTo(Point2D point) {
        mapView.moveTo(point);
    }

    public int setZoom(int level) {
        mapView.setZoom(level);
        return mapView.getZoomLevel();
    }
}
