package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmedor.cash.carsystem.service.AlarmGeton;
import com.belmedor.cash.carsystem.utils.LocationUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Test and start support: the server stand-in, the located position, and waiting for HTTP callbacks. */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Starts the server stand-in once and points the app's addresses at it. Called first by every test, it also
     * clears what a previous test left in static state: ButterKnife's click debounce, the location client
     * that the previous test's application started (restarted on this test's application), and the boarding
     * reminders' manager of the previous test's application.
     */
    public static synchronized StandInServer server() {
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LocationUtil.disposeLoction();
        LocationUtil.startLoction(RuntimeEnvironment.getApplication());
        AlarmGeton.stopAllAlarm();
        if (server == null) {
            try {
                server = new StandInServer();
                System.setProperty("carsystem.host", server.start(0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Sets the device position and the city the geocoder gives for it. */
    public static void locate(double lat, double lng, String city, String district) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setLatitude(lat);
        address.setLongitude(lng);
        CityGeocoder.addresses = Collections.singletonList(address);
    }

    /** Zhengzhou, Jinshui district: the park 金水河游园 of the stand-in's data, near its stations (GCJ-02, as located). */
    public static void locateHome() {
        locate(34.76487, 113.65528, "郑州市", "金水区");
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from worker threads), at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for a while of real time, so that answers from worker threads are delivered. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the shown TextViews (buttons included) of an activity, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
