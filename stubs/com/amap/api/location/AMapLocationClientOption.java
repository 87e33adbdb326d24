/* Stand-in for the AMap location SDK's AMapLocationClientOption: how an AMapLocationClient locates. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving
    }

    /**
     * The client stub never reads locationMode or wifiActiveScan, so it also queries GPS in
     * Battery_Saving mode, unlike the AMap SDK.
     */
    AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
    boolean needAddress = true;
    boolean onceLocation;
    boolean wifiActiveScan = true;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
