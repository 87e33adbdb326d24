/*
 * Small static helpers that query system services: sp-to-pixel conversion, whether this app's
 * process is in the foreground, network connectivity, and whether a location provider is on. Each
 * needs only a Context.
 */
package com.belmedor.cash.carsystem.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * 系统状态相关的小工具
 */
public class AppUtil {

    public static int sp2px(Context context, int spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds to the nearest pixel: 14sp at scaledDensity 2.75 is
        // 38.5, plus 0.5 gives 39.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 本应用进程不在前台时返回true
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named like the package, the main process, is checked.
                if (context.getPackageName().equals(info.processName)) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // With no process list or no match, the app counts as being in the foreground.
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both give false; isConnected requires a usable
        // link, not one still connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * GPS或网络(AGPS)定位开启时返回true
     */
    public static boolean isGPSAGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being enabled is enough; this says nothing about whether a position fix
        // is available.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
