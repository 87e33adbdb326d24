/*
 * Stand-in for the AMap location SDK's AMapLocationClient. It reports the newest position that Android's
 * LocationManager knows (providers gps, network, passive) and, when the option asks for the address, the address
 * parts that android.location.Geocoder finds for it. Results reach the listener on the main looper: once (once
 * mode) or every interval while started. Without a position the result carries a non-zero error code.
 * The old-style geofence alerts are checked against each position: entering a fence sends its PendingIntent with
 * the extras "event" = 1 and "fenceid"; leaving it sends "event" = 2.
 */
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_POSITION = 13;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Fence> fences = new ArrayList<>();
    private final Geocoder geocoder;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(option.interval, 1000));
            }
            if (location.getErrorCode() == 0) {
                checkFences(location);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.geocoder = new Geocoder(this.context);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(tick);
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
        fences.clear();
    }

    /** expiration: milliseconds the fence lives, or -1 for no end. */
    public void addGeoFenceAlert(String fenceId, double latitude, double longitude, float radius, long expiration,
                                 PendingIntent intent) {
        long expiresAt = expiration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expiration;
        fences.add(new Fence(fenceId, latitude, longitude, radius, expiresAt, intent));
    }

    /** Removes every fence that alerts through this PendingIntent. */
    public void removeGeoFenceAlert(PendingIntent intent) {
        for (int i = fences.size() - 1; i >= 0; i--) {
            if (fences.get(i).intent.equals(intent)) {
                fences.remove(i);
            }
        }
    }

    /**
     * Reads only the last fix each provider already holds and asks for no new one, and passes on
     * its WGS-84 coordinates unchanged, unlike the AMap SDK, which locates actively and reports
     * GCJ-02 coordinates inside China.
     */
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : PROVIDERS) {
                Location known = manager == null ? null : manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            }
        } catch (SecurityException e) {
            return error(ERROR_NO_PERMISSION, "no location permission: " + e.getMessage());
        }
        if (best == null) {
            return error(ERROR_NO_POSITION, "no position known to the LocationManager");
        }
        AMapLocation location = new AMapLocation(best);
        // Every fix not from the GPS provider gets type 5 here, while the AMap SDK reports several
        // types depending on the source of the fix.
        location.locationType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 1 : 5;
        if (option.needAddress) {
            fillAddress(location);
        }
        return location;
    }

    private AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.errorCode = code;
        location.errorInfo = info;
        return location;
    }

    /**
     * Address parts come from Android's Geocoder and stay empty when it is absent, fails or finds
     * nothing, whereas the AMap SDK gets them from its own service.
     */
    private void fillAddress(AMapLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        List<Address> found;
        try {
            found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            return;
        }
        if (found == null || found.isEmpty()) {
            return;
        }
        Address a = found.get(0);
        location.address = a.getMaxAddressLineIndex() >= 0 ? orEmpty(a.getAddressLine(0)) : "";
        location.country = orEmpty(a.getCountryName());
        location.province = orEmpty(a.getAdminArea());
        location.city = orEmpty(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
        location.district = orEmpty(a.getSubLocality());
        location.street = orEmpty(a.getThoroughfare());
        location.streetNum = orEmpty(a.getSubThoroughfare());
        location.aoiName = orEmpty(a.getPremises());
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private void checkFences(AMapLocation location) {
        long now = SystemClock.elapsedRealtime();
        for (Fence fence : new ArrayList<>(fences)) {
            if (now > fence.expiresAt) {
                fences.remove(fence);
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude,
                    fence.longitude, distance);
            int state = distance[0] <= fence.radius ? Fence.IN : Fence.OUT;
            // A first position outside a fence is no event; every change after that is one.
            if (state != fence.state && (state == Fence.IN || fence.state != Fence.UNKNOWN)) {
                send(fence, state);
            }
            fence.state = state;
        }
    }

    private void send(Fence fence, int event) {
        Intent extras = new Intent();
        extras.putExtra("event", event);
        extras.putExtra("fenceid", fence.id);
        try {
            fence.intent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            fences.remove(fence);
        }
    }

    private static class Fence {
        static final int UNKNOWN = 0;
        static final int IN = 1;
        static final int OUT = 2;
        final String id;
        final double latitude;
        final double longitude;
        final float radius;
        final long expiresAt;
        final PendingIntent intent;
        int state;

        Fence(String id, double latitude, double longitude, float radius, long expiresAt, PendingIntent intent) {
            this.id = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expiresAt = expiresAt;
            this.intent = intent;
        }
    }
}
