/*
 * Lists the bus lines near the user's current location and lets the user open one line's wait
 * screen or a list of the stations those lines stop at. On creation the stored city id is loaded,
 * the views are looked up, and init runs the first query after converting the shared GCJ-02
 * location to WGS84. queryNearLine fetches the lines over HTTP, parses them into nearLineInfoList,
 * and moves the state view through loading, error, empty and content. The list taps and the
 * station button both read nearLineInfoList, so they reflect the last parse result.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.supermap.android.maps.Point2D;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.NearLineAdapter;
import com.belmedor.cash.carsystem.bean.NearLineInfo;
import com.belmedor.cash.carsystem.bean.StationInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;
import com.belmedor.cash.carsystem.view.MultiStateView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: 周边线路
 */
public class NearLineActivity extends Base2Activity implements View.OnClickListener {

    private Context context;
    private ImageButton btnBack;// 返回按钮
    private NearLineAdapter busWaitNearAdapter;
    /**
     * Read once in onCreate from CollectRms under "cityId" and sent with every query.
     */
    private String cityId;
    /**
     * Starts empty so the station button works before any reply arrives. Each parsed reply
     * replaces the whole list, and the list becomes null if the body parses to nothing.
     */
    private List<NearLineInfo> nearLineInfoList = new ArrayList<NearLineInfo>();
    private MultiStateView mMultiStateView;// 状态view
    private ListView listview_result;

    /**
     * Retry handler for the error and empty views. It reads the current location again, so a retry
     * queries from wherever the user is now.
     */
    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
            Point2D geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));
            queryNearLine(geoPointWGS84);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        ActivityStackControlUtil.setMyTheme(this);
        context = this;
        setContentView(R.layout.activity_near_line);
        cityId = new CollectRms(context).loadData("cityId");
        // getViews must run before init, because init attaches listeners to the back button and
        // result list that getViews looks up.
        getViews();
        init();
    }

    private void init() {
        btnBack.setOnClickListener(this);
        findViewById(R.id.btn_station_around).setOnClickListener(this);
        mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
        listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions index the full list even when only 10 rows are shown, because the
                // shorter adapter holds the first 10 entries in the same order.
                NearLineInfo nearLineInfo = nearLineInfoList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("name", nearLineInfo.getLineName());
                bundle.putString("line_no", nearLineInfo.getLineNo());
                bundle.putInt("isUpDown",nearLineInfo.getIsUpDown());
                // Always passes -1 for stationNum, whichever line is tapped.
                bundle.putInt("stationNum",-1);
                openActivity(BusWaitActivity.class, bundle);
            }
        });

        // Converts the shared GCJ-02 location to the point the query takes, reading it from the
        // map keys "lon" and "lat".
        Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
        Point2D geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));
        queryNearLine(geoPointWGS84);
    }

    private void getViews() {
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取周边的线路
     *
     * @param point 查询位置(WGS84坐标)
     */

    protected void queryNearLine(Point2D point) {
        RequestParams params = new RequestParams();
        // Coordinates are sent as decimal strings, with x as longitude and y as latitude, together
        // with the city id and a fixed length of 800.
        params.addQueryStringParameter("lng", point.x + "");
        params.addQueryStringParameter("lat", point.y + "");
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("length", "800");
        HttpUtil.get(NetUtils.GET_NEAR_LINE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result.toString();
                // If parsing throws, the list keeps its previous contents and the state below is
                // chosen from those. An empty body makes Gson return null, which the check below
                // treats as empty.
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<NearLineInfo>>() {
                    }.getType();
                    nearLineInfoList = gson.fromJson(json, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (nearLineInfoList == null || nearLineInfoList.size() < 1) {
                    mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);

                } else {
                    mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    //size大于10时先显示前10条，并添加查看更多
                    if (nearLineInfoList.size() > 10) {
                        // Example: 25 lines give an adapter over the first 10 plus this footer,
                        // and tapping the footer removes it and swaps in an adapter over all 25.
                        // The footer is added before setAdapter runs at the end of this branch.
                        final View footerView = View.inflate(context, R.layout.more_view, null);
                        listview_result.addFooterView(footerView);
                        footerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listview_result.removeFooterView(footerView);
                                busWaitNearAdapter = new NearLineAdapter(context, nearLineInfoList);
                                listview_result.setAdapter(busWaitNearAdapter);
                            }
                        });
                        // subList is a view backed by nearLineInfoList, not a copy.
                        busWaitNearAdapter = new NearLineAdapter(context, nearLineInfoList.subList(0, 10));

                    } else {
                        busWaitNearAdapter = new NearLineAdapter(context, nearLineInfoList);
                    }


                    listview_result.setAdapter(busWaitNearAdapter);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request shows the error view, and tapping it retries through
                // layoutClick.
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onStart() {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_station_around:
                // The nearest station of each line near the user, each station once.
                ArrayList<StationInfo> stations = new ArrayList<StationInfo>();
                List<String> names = new ArrayList<String>();
                // If the last reply parsed to null, an empty list is used instead, and the station
                // screen gets no stations.
                for (NearLineInfo line : nearLineInfoList == null ? new ArrayList<NearLineInfo>() : nearLineInfoList) {
                    // Stations are deduplicated by name, not by id, so when two lines share a
                    // station name only the first one's id is kept. Example: lines stopping at X,
                    // X and Y give the list [X, Y].
                    if (!names.contains(line.getStationName())) {
                        names.add(line.getStationName());
                        StationInfo station = new StationInfo();
                        // The station name is stored in the line-name field of StationInfo.
                        station.setLineName(line.getStationName());
                        station.setStationId(line.getStationId());
                        stations.add(station);
                    }
                }
                // The collected stations are passed as an extra under "stations".
                startActivity(new Intent(context, AroundStationListActivity.class).putExtra("stations", stations));
                break;

            default:
                break;
        }
    }

}
