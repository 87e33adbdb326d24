// Stand-in for the SuperMap iClient Android MapView (a renderer, not rebuilt): keeps layers, centre, zoom and
// overlays, draws the overlays in a simple Web Mercator projection (no tiles), pans on drags and reports the map
// events and taps to the listeners.
package com.supermap.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    public static final int MIN_ZOOM = 0;
    public static final int MAX_ZOOM = 18;
    private static final double WORLD_METRES = 2 * Math.PI * 6378137;
    private static final int TOUCH_SLOP_PX = 8;

    public interface MapViewEventListener {
        void longTouch(MapView mapView);

        void mapLoaded(MapView mapView);

        void move(MapView mapView);

        void moveEnd(MapView mapView);

        void moveStart(MapView mapView);

        void touch(MapView mapView);

        void zoomEnd(MapView mapView);

        void zoomStart(MapView mapView);
    }

    private final List<LayerView> layers = new ArrayList<LayerView>();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<MapViewEventListener> listeners = new ArrayList<MapViewEventListener>();
    private final MapController controller = new MapController(this);
    private Point2D center = new Point2D(0, 0);
    private int zoom = 10;
    private float lastX, lastY, downX, downY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addLayer(LayerView layer) {
        layers.add(layer);
        post(new Runnable() {
            @Override
            public void run() {
                for (MapViewEventListener l : listenersCopy()) {
                    l.mapLoaded(MapView.this);
                }
            }
        });
    }

    /**
     * Has an empty body, so no zoom buttons appear whatever the argument; in the SuperMap MapView,
     * passing true shows its built-in zoom controls.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /**
     * Has an empty body and ignores the size, since this stub keeps no tile cache.
     */
    public void setCacheSize(int size) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public void addMapViewEventListener(MapViewEventListener listener) {
        listeners.add(listener);
    }

    public Point2D getCenter() {
        return new Point2D(center);
    }

    public int getZoomLevel() {
        return zoom;
    }

    public boolean zoomIn() {
        return setZoom(zoom + 1);
    }

    public boolean zoomOut() {
        return setZoom(zoom - 1);
    }

    public void destroy() {
        overlays.clear();
        layers.clear();
        listeners.clear();
    }

    /** Map metres per screen pixel at the current zoom (256-pixel tiles). */
    double getResolution() {
        return WORLD_METRES / (256 * Math.pow(2, zoom));
    }

    public Point toScreenPoint(Point2D p) {
        double res = getResolution();
        return new Point((int) Math.round(getWidth() / 2.0 + (p.x - center.x) / res),
                (int) Math.round(getHeight() / 2.0 - (p.y - center.y) / res));
    }

    public Point2D toMapPoint(int x, int y) {
        double res = getResolution();
        return new Point2D(center.x + (x - getWidth() / 2.0) * res, center.y - (y - getHeight() / 2.0) * res);
    }

    boolean setZoom(int level) {
        int z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        if (z == zoom) {
            return false;
        }
        for (MapViewEventListener l : listenersCopy()) {
            l.zoomStart(this);
        }
        zoom = z;
        invalidate();
        for (MapViewEventListener l : listenersCopy()) {
            l.zoomEnd(this);
        }
        return true;
    }

    void moveTo(Point2D p) {
        if (p == null) {
            return;
        }
        for (MapViewEventListener l : listenersCopy()) {
            l.moveStart(this);
        }
        center = new Point2D(p);
        invalidate();
        for (MapViewEventListener l : listenersCopy()) {
            l.move(this);
        }
        for (MapViewEventListener l : listenersCopy()) {
            l.moveEnd(this);
        }
    }

    private List<MapViewEventListener> listenersCopy() {
        return new ArrayList<MapViewEventListener>(listeners);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = x;
                lastY = downY = y;
                dragging = false;
                for (MapViewEventListener l : listenersCopy()) {
                    l.touch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > TOUCH_SLOP_PX) {
                    dragging = true;
                    for (MapViewEventListener l : listenersCopy()) {
                        l.moveStart(this);
                    }
                }
                if (dragging) {
                    double res = getResolution();
                    center = new Point2D(center.x - (x - lastX) * res, center.y + (y - lastY) * res);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    for (MapViewEventListener l : listenersCopy()) {
                        l.move(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    for (MapViewEventListener l : listenersCopy()) {
                        l.moveEnd(this);
                    }
                } else {
                    tap((int) x, (int) y);
                }
                return true;
            default:
                return true;
        }
    }

    /** A tap goes to the topmost overlay that takes it. */
    private void tap(int x, int y) {
        Point2D p = toMapPoint(x, y);
        List<Overlay> copy = new ArrayList<Overlay>(overlays);
        for (int i = copy.size() - 1; i >= 0; i--) {
            if (copy.get(i).onTap(p, x, y, this)) {
                return;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEF, 0xEB, 0xE3));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this);
        }
    }
}
