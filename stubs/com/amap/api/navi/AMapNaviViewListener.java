/* Stand-in for the AMap navi SDK's AMapNaviViewListener: the clicks that AMapNaviView reports. */
package com.amap.api.navi;

public interface AMapNaviViewListener {
    /** Return true when the click is handled; false lets the view close its Activity. */
    boolean onNaviBackClick();
}
