// Stand-in for the SuperMap iClient Android GetFeaturesBySQLParameters: datasets ("datasource:dataset"), the
// attribute filter with the fields to answer, and the range of results (from/to index, inclusive).
package com.supermap.android.data;

import com.supermap.android.maps.query.FilterParameter;

public class GetFeaturesBySQLParameters {
    public String[] datasetNames;
    public FilterParameter filterParameter;
    public int fromIndex = 0;
    public int toIndex = 19;
}
