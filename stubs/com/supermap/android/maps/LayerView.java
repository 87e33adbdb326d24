// Stand-in for the SuperMap iClient Android LayerView (a tiled map layer): no tiles are fetched or drawn, so its
// address and scales are not needed.
package com.supermap.android.maps;

import android.content.Context;

public class LayerView {

    public LayerView(Context context) {
    }

    public void setURL(String url) {
    }

    public void setScales(double[] scales) {
    }
}
