// Stand-in for the SuperMap iClient Android Util: lon/lat <-> spherical (Web) Mercator metres, R = 6378137.
package com.supermap.android.maps;

public class Util {
    private static final double R = 6378137;

    public static Point2D lonLat2Mercator(double lon, double lat) {
        double x = Math.toRadians(lon) * R;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * R;
        return new Point2D(x, y);
    }

    public static Point2D Mercator2lonLat(double x, double y) {
        double lon = Math.toDegrees(x / R);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
        return new Point2D(lon, lat);
    }
}
