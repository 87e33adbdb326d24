/*
 * Stand-in for the AMap navi SDK's AMapNavi. Route planning and guidance are not rebuilt: a walk route is the
 * straight line between its two points, and a navigation announces that distance, then reports the arrival and
 * announces it. Every event reaches the listeners on the main looper.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    /** Type of the announcements given to onGetNavigationText: navigation guidance. */
    private static final int TEXT_TYPE_NAVI = 1;
    /** How long the stand-in's walk takes, in milliseconds. */
    private static final long WALK_DURATION_MS = 1000;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private int routeLength = -1;
    private Runnable announce;
    private Runnable arrive;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    /** The listener hears onInitNaviSuccess once it is added, as the engine is ready at once. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Returns false, reporting nothing, when a point is missing. */
    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            return false;
        }
        routeLength = Math.round(AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude())));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /** type: 1 follows the device (GPS), 2 simulates; both run the same way here. False without a route. */
    public boolean startNavi(int type) {
        if (routeLength < 0) {
            return false;
        }
        final String startText = "开始步行导航，全程约" + routeLength + "米";
        stopNavi();
        announce = new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onGetNavigationText(TEXT_TYPE_NAVI, startText);
                }
            }
        };
        arrive = new Runnable() {
            @Override
            public void run() {
                routeLength = -1;
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onArriveDestination();
                }
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onGetNavigationText(TEXT_TYPE_NAVI, "到达目的地，本次导航结束");
                }
            }
        };
        handler.post(announce);
        handler.postDelayed(arrive, WALK_DURATION_MS);
        return true;
    }

    public void stopNavi() {
        if (announce != null) {
            handler.removeCallbacks(announce);
            handler.removeCallbacks(arrive);
        }
    }

    /** Ends the engine; the next getInstance makes a new one. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        routeLength = -1;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
