/* Stand-in for the AMap navi SDK's AMapNaviListener: the navigation events that AMapNavi reports. */
package com.amap.api.navi;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess();

    void onGetNavigationText(int type, String text);

    void onArriveDestination();
}
