// Stand-in for the SuperMap iServer common type Point2D (a coordinate inside a Geometry).
package com.supermap.services.components.commontypes;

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
}
