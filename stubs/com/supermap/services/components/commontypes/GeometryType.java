// Stand-in for the SuperMap iServer common type GeometryType.
package com.supermap.services.components.commontypes;

public enum GeometryType {
    POINT,
    LINE,
    REGION
}
