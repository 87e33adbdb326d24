/*
 * Converts longitude/latitude between WGS-84 and GCJ-02, and converts to Web Mercator map points.
 * wgs2gcj applies the forward shift. gcj2wgs inverts it by computing the shift once more and
 * subtracting it, and the two Point2D helpers wrap these for callers that work in points. Points
 * outside a fixed bounding box pass through unchanged.
 */
package com.belmedor.cash.carsystem.utils;

import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * WGS-84(GPS)与GCJ-02(火星坐标)互转，使用公开的标准算法(克拉索夫斯基椭球)；中国境外坐标不偏移
 */
public class WGSTOGCJ02 {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84转GCJ-02，返回{lon, lat}
     */
    private static double[] wgs2gcj(double lon, double lat) {
        if (outOfChina(lon, lat)) {
            return new double[]{lon, lat};
        }
        // Both polynomials are evaluated relative to an origin offset to (105°E, 35°N) and give
        // shifts in metres.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic becomes 1 − e²·sin²φ, which the next lines use for the radii of curvature at this
        // latitude.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by metres-per-degree turns the metre shifts into degrees. Latitude uses the
        // meridian radius; longitude uses the radius of the parallel, which shrinks with cos(lat).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lon + dLon, lat + dLat};
    }

    /**
     * GCJ-02转WGS-84(一次迭代的近似反算，误差约1-2米)，键为"lon"和"lat"
     */
    public static Map<String, Double> gcj2wgs(double lon, double lat) {
        double[] gcj = wgs2gcj(lon, lat);
        Map<String, Double> map = new HashMap<String, Double>();
        // The shift changes slowly, so shift(gcj) ≈ shift(wgs), and wgs ≈ 2·gcj − wgs2gcj(gcj).
        // Example: if the forward shift adds 0.005, the result is gcj − 0.005.
        map.put("lon", lon * 2 - gcj[0]);
        map.put("lat", lat * 2 - gcj[1]);
        return map;
    }

    /**
     * 火星坐标(GCJ-02)转GPS坐标(WGS-84)
     */
    public static Point2D huoXing2GPS(Point2D gcj) {
        Map<String, Double> wgs = gcj2wgs(gcj.x, gcj.y);
        return new Point2D(wgs.get("lon"), wgs.get("lat"));
    }

    /**
     * WGS-84经纬度转为地图上的点：先转GCJ-02，再转墨卡托(与地图上其它覆盖物一致)
     */
    public static Point2D transformaspoint2(double lon, double lat) {
        double[] gcj = wgs2gcj(lon, lat);
        // The output is in Web Mercator metres, matching the map's other overlays.
        return Util.lonLat2Mercator(gcj[0], gcj[1]);
    }

    private static boolean outOfChina(double lon, double lat) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
