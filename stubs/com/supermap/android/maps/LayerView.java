// Stand-in for the SuperMap iClient Android LayerView (a tiled map layer): keeps its address and scales; no tiles
// are fetched or drawn.
package com.supermap.android.maps;

import android.content.Context;

public class LayerView {
    private String url;
    private double[] scales;

    public LayerView(Context context) {
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setScales(double[] scales) {
        this.scales = scales;
    }
}
