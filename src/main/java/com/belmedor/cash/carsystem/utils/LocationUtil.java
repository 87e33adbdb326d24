/*
 * Keeps one shared AMap location client in static fields and publishes each fix through other
 * static fields. startLoction lazily builds the client, its options and the listener, then starts
 * updates every 10 s. On each successful fix the listener overwrites latLng, geoPointGCJ02,
 * districtName and cityName, sets isLocation, and sends Constants.locationBroadcast so other parts
 * can read the new values. disposeLoction stops and destroys the client. startLoction must run
 * before any callback or upload, because both use the appContext it stores. getDistance is a
 * standalone great-circle distance helper.
 */
package com.belmedor.cash.carsystem.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.supermap.android.maps.Point2D;
import com.belmedor.cash.carsystem.application.MyApplication;

import java.math.BigDecimal;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位工具
 */
public class LocationUtil {
    /**
     * Null until the first startLoction and set back to null by disposeLoction, so the next start
     * builds a new client.
     */
    private static AMapLocationClient mLocationClient = null;
    /**
     * Created once and reused across restarts, because disposeLoction does not clear it.
     */
    private static AMapLocationListener locationListener = null;
    /**
     * Overwritten by every startLoction call; the listener's broadcast and the upload both use the
     * latest value.
     */
    private static Context appContext = null;
    /**
     * Set true when this class starts the client and false only in disposeLoction; it is not read
     * back from the client.
     */
    private static boolean isStarted = false;

    /**
     * Built on the first start and kept, even after a dispose.
     */
    private static AMapLocationClientOption option = null;

    /**
     * Becomes true on the first successful fix and is never reset in this class.
     */
    public static boolean isLocation = false;
    /**
     * Default position used until a fix arrives. Point2D takes (x = longitude, y = latitude) and
     * LatLng takes (latitude, longitude), so the same point is written with the arguments swapped.
     */
    public static Point2D geoPointGCJ02 = new Point2D(113.6548802282204, 34.7646717478449);
    public static LatLng latLng = new LatLng(34.7646717478449, 113.6548802282204);
    /**
     * Kept when a fix comes back with an empty district.
     */
    public static String districtName = "金水区";
    /**
     * Stays empty until a fix reports a non-empty city.
     */
    public static String cityName = "";

    private static boolean isFirstLocate = true;

    /**
     * 私有化构造函数
     */
    private LocationUtil() {

    }

    /**
     * 获取定位客户端
     */
    public static AMapLocationClient getLocationClient() {
        // Returns null before the first start or after dispose.
        return mLocationClient;
    }


    /**
     * 初始化定位配置
     */
    public static AMapLocationClientOption initDefLocationClientOption() {
        // Low-power mode with repeated updates, not a single fix, every 10000 ms. Address lookup
        // is on so the listener can read the district and city.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位模式为低功耗模式
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setWifiActiveScan(true);
        option.setInterval(10000);
        return option;
    }


    /**
     * 停止并销毁定位客户端
     */
    public static void disposeLoction() {
        // Cleans up only a running client; a client that exists but is stopped is kept, and
        // isStarted is left as it was.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            isStarted = false;
            mLocationClient = null;
        }
    }

    /**
     * 开启定位
     */
    public static void startLoction(Context context) {
        appContext = context;
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = new AMapLocationClient(appContext);
        }

        if (option == null) {
            option = initDefLocationClientOption();
        }

        if (locationListener == null) {
            locationListener = new MyAMapLocationListener();
        }

        //设置定位参数
        mLocationClient.setLocationOption(option);
        //为客户端设置定位监听
        mLocationClient.setLocationListener(locationListener);

        //启动定位
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            // The isStarted() guard stops a second call from restarting a running client, but the
            // option and listener above are still applied again on every call.
            mLocationClient.startLocation();
            isStarted = true;
        }
    }


    /**
     * 检测定位状态
     */
    public static boolean isStarted() {
        return isStarted;
    }

    /**
     * 上传定位信息，失败时重试一次
     */
    private static void firstLocateExecution() {
        //需要坐标转换
        Point2D geoPointWGS84 = WGSTOGCJ02.huoXing2GPS(geoPointGCJ02);
        // The anonymous callback captures these params, so every retry resends the same
        // coordinates even if a newer fix has arrived.
        AjaxParams params = new AjaxParams();
        params.put("lng", "" + geoPointWGS84.x);
        params.put("lat", "" + geoPointWGS84.y);
        params.put("districtName", LocationUtil.districtName);
        params.put("versionCode", MyApplication.getInstance().getAppVersionName());
        params.put("type", "0");
        Log.i("MSG", "params.getParamString()  " + params.getParamString());
        HttpUtils.getSington(appContext).post(NetUtils.url_sendLocation, params, new HttpUtils.ResultCallBack() {
            // count is raised in onStart, and a retry is posted only while it is below 2. If
            // onStart runs once per post, the upload is tried at most twice: the first try has
            // count 1 and retries, the second has count 2 and stops.
            int count;

            @Override
            public void onStart() {
                count++;
            }

            @Override
            public void onSuccess(Object t) {
                try {
                    Log.i("MSG", "result  " + t.toString());
                    JSONObject jsonObject = new JSONObject(t.toString());
                    int resultCode = jsonObject.getInt("resultCode");
                    // Any resultCode other than 0 counts as a failure and leads to the same retry
                    // as a network failure.
                    if (resultCode != 0) {
                        if (count < 2) {
                            HttpUtils.getSington(appContext).post(NetUtils.url_sendLocation, params, this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or has no integer resultCode, is retried like a
                    // failure.
                    if (count < 2) {
                        HttpUtils.getSington(appContext).post(NetUtils.url_sendLocation, params, this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.i("MSG", "result " + t.toString() + " errorNo " + errorNo + " strMsg " + strMsg);
                if (count < 2) {
                    HttpUtils.getSington(appContext).post(NetUtils.url_sendLocation, params, this);
                }
            }
        });
    }


    /**
     * 根据两点间经纬度坐标（double值），计算两点间距离，单位为米
     *
     * @return distance
     */
    public static double getDistance(double long1, double lat1, double long2, double lat2) {
        // Haversine formula on a sphere with R = 6378137 m. Each point is passed longitude first.
        // Example: (113.0, 34.000) to (113.0, 34.001) gives a ≈ 1.745e-5 rad and b = 0, so d ≈ R·a
        // ≈ 111.32 m.
        double a, b, R;
        R = 6378137; // 地球半径
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        a = lat1 - lat2;
        b = (long1 - long2) * Math.PI / 180.0;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2 * R
                * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)
                * sb2 * sb2));

        BigDecimal bd = new BigDecimal(d);

        // Rounds half-up to 2 decimals, for example 111.31949 becomes 111.32.
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();


    }


    /**
     * Registered by startLoction and run by the client for each update.
     */
    static class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 means a valid fix. Any other code is only logged, and the previous
                // shared values stay.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    LocationUtil.isLocation = true;
                    latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    geoPointGCJ02 = new Point2D(amapLocation.getLongitude(), amapLocation.getLatitude());
                    // An empty district or city keeps the previous value instead of clearing it.
                    if (!TextUtils.isEmpty(amapLocation.getDistrict())) {
                        LocationUtil.districtName = amapLocation.getDistrict();
                    }
                    if (!TextUtils.isEmpty(amapLocation.getCity())) {
                        LocationUtil.cityName = amapLocation.getCity();
                    }
                    // Sent after all fields are updated, so receivers read the new position. Uses
                    // appContext from startLoction.
                    appContext.sendBroadcast(new Intent(Constants.locationBroadcast));

                    // The strings below exist only to build one log dump passed to
                    // MyApplication.printLog.
                    String getLocationType = "getLocationType:\t" + amapLocation.getLocationType() + "\n";
                    String getLatitude = "getLatitude:\t" + amapLocation.getLatitude() + "\n";
                    String getLongitude = "getLongitude:\t" + amapLocation.getLongitude() + "\n";
                    String getAccuracy = "getAccuracy:\t" + amapLocation.getAccuracy() + "\n";
                    String getAddress = "getAddress:\t" + amapLocation.getAddress() + "\n";
                    String getCountry = "getCountry:\t" + amapLocation.getCountry() + "\n";
                    String getProvince = "getProvince:\t" + amapLocation.getProvince() + "\n";
                    String getCity = "getCity:\t" + amapLocation.getCity() + "\n";
                    String getDistrict = "getDistrict:\t" + amapLocation.getDistrict() + "\n";
                    String getStreet = "getStreet:\t" + amapLocation.getStreet() + "\n";
                    String getStreetNum = "getStreetNum:\t" + amapLocation.getStreetNum() + "\n";
                    String getCityCode = "getCityCode:\t" + amapLocation.getCityCode() + "\n";
                    String getAdCode = "getAdCode:\t" + amapLocation.getAdCode() + "\n";
                    String getAoiName = "getAoiName:\t" + amapLocation.getAoiName() + "\n";
                    MyApplication.printLog("定位信息:" + getLocationType + getLatitude + getLongitude + getAccuracy + getAddress + getCountry + getProvince + getCity + getDistrict + getStreet + getStreetNum + getCityCode + getAdCode + getAoiName + "\n");
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.i("MSG", "高德定位 Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    }
}
