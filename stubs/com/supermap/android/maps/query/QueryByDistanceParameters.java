// Stand-in for the SuperMap iClient Android QueryByDistanceParameters: features of the filtered layers within
// distance (map units, metres in Web Mercator) of the geometry.
package com.supermap.android.maps.query;

import com.supermap.services.components.commontypes.Geometry;

public class QueryByDistanceParameters {
    public double distance;
    public Geometry geometry;
    public FilterParameter[] filterParameters;
}
