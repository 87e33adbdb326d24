// Stand-in for the SuperMap iClient Android DefaultItemizedOverlay: items added and cleared by the caller.
package com.supermap.android.maps;

import android.graphics.drawable.Drawable;

public class DefaultItemizedOverlay extends ItemizedOverlay {

    public DefaultItemizedOverlay(Drawable defaultMarker) {
        super(defaultMarker);
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }
}
