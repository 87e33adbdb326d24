// Stand-in for the SuperMap iClient Android Point2D: a plain x/y map coordinate.
package com.supermap.android.maps;

import java.io.Serializable;

public class Point2D implements Serializable {
    private static final long serialVersionUID = 1L;

    public double x;
    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(Point2D p) {
        this(p.x, p.y);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point2D)) {
            return false;
        }
        Point2D p = (Point2D) o;
        return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(x).hashCode() + Double.valueOf(y).hashCode();
    }

    @Override
    public String toString() {
        return "Point2D(" + x + ", " + y + ")";
    }
}
