/*
 * Stand-in for the AMap navi SDK's AMapNavi. Route planning and guidance are not rebuilt: a walk route is the
 * straight line between its two points, and a navigation announces that distance, then follows the device's position
 * through the location stand-in and reports the arrival, and announces it, once the device is within a few metres of
 * the route's end. Every event reaches the listeners on the main looper.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    /** Type of the announcements given to onGetNavigationText: navigation guidance. */
    private static final int TEXT_TYPE_NAVI = 1;
    /** The walk has arrived when the device is this close to the route's end, in metres. */
    private static final float ARRIVAL_METRES = 10;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final Context context;
    private int routeLength = -1;
    private LatLng end;
    private Runnable announce;
    private AMapLocationClient locationClient;

    private AMapNavi(Context context) {
        this.context = context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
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
        end = new LatLng(to.getLatitude(), to.getLongitude());
        routeLength = Math.round(AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()), end));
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
        handler.post(announce);
        final LatLng target = end;
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() != 0 || AMapUtils.calculateLineDistance(
                        new LatLng(location.getLatitude(), location.getLongitude()), target) > ARRIVAL_METRES) {
                    return;
                }
                stopNavi();
                routeLength = -1;
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onArriveDestination();
                }
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onGetNavigationText(TEXT_TYPE_NAVI, "到达目的地，本次导航结束");
                }
            }
        });
        locationClient.startLocation();
        return true;
    }

    public void stopNavi() {
        if (announce != null) {
            handler.removeCallbacks(announce);
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /** Ends the engine; the next getInstance makes a new one. */
    public void destroy() {
        stopNavi();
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
