// Stand-in for the SuperMap iClient Android GetFeaturesResult: the features a data service answered.
package com.supermap.android.data;

import com.supermap.services.components.commontypes.Feature;

public class GetFeaturesResult {
    public int featureCount;
    public Feature[] features;
}
