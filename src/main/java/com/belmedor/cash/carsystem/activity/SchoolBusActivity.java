/*
 * Shows a school bus's live position on an AMap view by asking the server again every ten seconds.
 * onCreate reads the line, type and school from the launching Intent, sets up the map and sends
 * the first request. Each reply is parsed with Gson and passed to the handler, which redraws one
 * marker for the first result and schedules the next request. The camera is centred on the bus
 * only on the first drawn position, and later polls leave the user's view alone. MapView lifecycle
 * calls are forwarded from the activity's onCreate, onResume, onPause and onDestroy, as the map
 * view requires.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.SchoolBean;
import com.belmedor.cash.carsystem.bean.SchoolBusOneBean;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

public class SchoolBusActivity extends AppCompatActivity {
    @BindView(R.id.mapview)
    MapView mapview;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private String lineBus;
    private String type;
    private SchoolBean.DataBean.ResultBean nowShowSchool;
    private Context ctx;
    private AMap aMap;
    /**
     * Cleared after the first bus is drawn, so later polls move the marker without moving the
     * camera.
     */
    private boolean isFirst = true;
    private String cityId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bus);
        ButterKnife.bind(this);

        ctx = this;
        // Read once at start-up and reused by every poll.
        cityId = new CollectRms(ctx).loadData("cityId");
        // Runs before initMap so the map is ready when getMap is called and configured.
        mapview.onCreate(savedInstanceState);
        initView();
        initMap();
        initData();
        initListener();
    }

    public void initView() {
        Intent intent = getIntent();
        lineBus = intent.getStringExtra("lineBus");
        type = intent.getStringExtra("type");
        // The launching Intent must carry nowShowSchool, since every poll reads its id.
        nowShowSchool = (SchoolBean.DataBean.ResultBean) intent.getSerializableExtra("nowShowSchool");
        toolbar.setTitle(lineBus);

    }


    private void initMap() {
        aMap = mapview.getMap();
        UiSettings mUiSettings = aMap.getUiSettings();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initData() {
        getSchoolBusRequest();
    }

    /**
     * Zoom level 12 with zero tilt and bearing. moveCamera jumps without animation.
     */
    private void changeCenter(double lat, double lng) {
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng),
                12, 0, 0));
        aMap.moveCamera(mCameraUpdate);
    }

    private void getSchoolBusRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lineBus", lineBus);
        params.addQueryStringParameter("id", nowShowSchool.getId());
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("type", type);
        // A successful reply is parsed here and handed to the handler as what 1, so drawing
        // happens in handleMessage.
        HttpUtil.get(NetUtils.GET_WAIT_SCHOOL_BUS, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TAG", "onSuccess: " + responseInfo.result);
                Gson gson = new Gson();
                SchoolBusOneBean schoolBusOneBean = gson.fromJson(responseInfo.result, SchoolBusOneBean.class);
                Message message = new Message();
                message.obj = schoolBusOneBean;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ctx, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                // A failed request is retried after the same ten seconds used after a success.
                handler.sendEmptyMessageDelayed(2, 10000);
            }
        });
    }

    /**
     * Poll loop: what 1 draws the result and schedules what 2 ten seconds later; what 2 sends a
     * new request, whose success posts what 1 again. A network failure schedules what 2 again, so
     * polling goes on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the screen is gone draws nothing and polls no more.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Clearing before drawing keeps at most one marker. When the state is not
                    // "true" or the result list is empty, the map is left without a marker, but
                    // polling still continues below.
                    aMap.clear();
                    //打点
                    SchoolBusOneBean schoolBusOneBean = (SchoolBusOneBean) msg.obj;
                    if ("true".equals(schoolBusOneBean.getState())) {
                        //有车过来
                        if (schoolBusOneBean.getData().getResult().size() > 0) {
                            // Only the first result is drawn, even when the list holds several
                            // buses.
                            SchoolBusOneBean.DataBean.ResultBean resultBean = schoolBusOneBean.getData().getResult().get(0);
                            // The server's position is GPS; it is converted to the map's system as in
                            // SchoolBusServiceActivity.
                            LatLng position = new CoordinateConverter(ctx).from(CoordinateConverter.CoordType.GPS)
                                    .coord(new LatLng(resultBean.getLat(), resultBean.getLng())).convert();
                            MarkerOptions options = new MarkerOptions()
                                    .title("车号：" + resultBean.getBusNo())
                                    .snippet("线路号：" + resultBean.getLineNo())
                                    .position(position)
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_school_bus)))
                                    .draggable(true);
                            // showInfoWindow opens the title and snippet bubble at once, so the
                            // bus and line numbers show without a tap.
                            aMap.addMarker(options).showInfoWindow();
                            if (isFirst) {
                                changeCenter(position.latitude, position.longitude);
                                isFirst = false;
                            }
                        }

                    }
                    //10秒请求一次网络看看有没有车过来
                    handler.sendEmptyMessageDelayed(2, 10000);

                    break;
                case 2:
                    getSchoolBusRequest();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        // Removing pending what 2 messages cancels the next scheduled request. A request already
        // in flight is stopped by the isDestroyed check in handleMessage.
        handler.removeMessages(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }
}
