// Stand-in for the SuperMap iServer common type Geometry: its type, its points and the point count of each part.
package com.supermap.services.components.commontypes;

import java.io.Serializable;

public class Geometry implements Serializable {
    private static final long serialVersionUID = 1L;

    public GeometryType type;
    public Point2D[] points;
    public int[] parts;
}
