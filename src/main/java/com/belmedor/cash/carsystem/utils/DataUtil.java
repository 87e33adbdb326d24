package com.belmedor.cash.carsystem.utils;

import android.content.Context;
import android.text.TextUtils;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.data.GetFeaturesBySQLParameters;
import com.supermap.android.data.GetFeaturesBySQLService;
import com.supermap.android.data.GetFeaturesEventListener;
import com.supermap.android.data.GetFeaturesResult;
import com.supermap.android.maps.query.FilterParameter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 站点、地点模糊查询（地图数据服务）
 */
public class DataUtil {
    /** fieldValues of each feature follow this order: name, address, x, y (Web Mercator), station id. */
    private static final String[] FIELDS = {"NAME", "ADDRESS", "SMX", "SMY", "STATIONID"};
    private static final int MAX_RESULTS = 50;
    private static final long WAIT_SECONDS = 40;

    private GetFeaturesResult result;

    /**
     * Places and stations of the current city whose name holds the keyword. Blocks until the map server answers;
     * null when the query failed (or the calling thread was interrupted, whose flag stays set).
     */
    public GetFeaturesResult excute_geoSQL(String keyword, Context context) {
        String cityNo = new CollectRms(context).loadData("cityNo");
        GetFeaturesBySQLParameters params = new GetFeaturesBySQLParameters();
        params.datasetNames = new String[]{TextUtils.isEmpty(cityNo) ? Constants.DATANAME : "TrafficAnalystPOI:TM" + cityNo};
        FilterParameter filter = new FilterParameter();
        filter.attributeFilter = "NAME like '%" + (keyword == null ? "" : keyword.replace("'", "''")) + "%'";
        filter.fields = FIELDS;
        params.filterParameter = filter;
        params.fromIndex = 0;
        params.toIndex = MAX_RESULTS - 1;

        final CountDownLatch done = new CountDownLatch(1);
        new GetFeaturesBySQLService(NetUtils.url_getpoilike).process(params, new GetFeaturesEventListener() {
            @Override
            public void onGetFeatureStatusChanged(Object sourceObject, EventStatus status) {
                if (status == EventStatus.PROCESS_COMPLETE && sourceObject instanceof GetFeaturesResult) {
                    result = (GetFeaturesResult) sourceObject;
                }
                done.countDown();
            }
        });
        try {
            done.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return result;
    }
}
