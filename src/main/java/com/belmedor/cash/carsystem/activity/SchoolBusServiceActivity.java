/*
 * Shows the school buses of the stored city on an AMap map and keeps their positions refreshed. On
 * creation it requests the city's schools, and the handler's case 0 picks one school (the first in
 * the list, or the one named by a push intent), centres the map on it and builds a popup list for
 * switching schools. Each successful bus reply reaches the handler as case 1, which replaces the
 * bus markers, opens the info window of the bus nearest LocationUtil.latLng and schedules case 2
 * to fetch again after 10 s. Successful network replies are handed to the handler as messages, so
 * the map is drawn from the handler. schoolId is the shared state that decides which school's
 * replies are kept.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.SchoolBusServiceAdapter;
import com.belmedor.cash.carsystem.bean.SchoolBean;
import com.belmedor.cash.carsystem.bean.SchoolBusBean;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校车服务
 */
public class SchoolBusServiceActivity extends AppCompatActivity implements
        View.OnClickListener {

    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.btn_search)
    ImageButton btnSearch;
    @BindView(R.id.tv_school_name)
    TextView tvSchoolName;
    @BindView(R.id.mapview)
    MapView mapview;
    @BindView(R.id.iv_pop_up)
    ImageView ivPopUp;
    @BindView(R.id.ll_school_name)
    LinearLayout llSchoolName;
    @BindView(R.id.iv_pop_down)
    ImageView ivPopDown;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;

    /**
     * Context used for toasts, inflation and the coordinate converter; it is set to this activity
     * in onCreate before any request is sent.
     */
    private Context ctx;
    private AMap aMap;
    /**
     * City id read from CollectRms under "cityId"; it is sent with both the school request and
     * every bus request.
     */
    private String cityId;

    private PopupWindow pop;

    /**
     * Id of the school now on screen; bus replies and retries are only acted on while their id
     * equals this value.
     */
    private String schoolId;
    /**
     * School now on screen; it is passed as an extra to SearchSchoolBusActivity.
     */
    private SchoolBean.DataBean.ResultBean nowShowSchool;

    /**
     * Set from the intent's "flag" extra; the value "jpush" makes showSchool look for
     * jpushSchoolId instead of taking the first school.
     */
    private String flag = null;
    private String jpushSchoolId;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the screen is gone draws nothing and polls no more.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // Case 0 carries the parsed SchoolBean from getSchoolRequest; an empty school list
                // closes the screen at once.
                case 0:
                    SchoolBean schoolBean = (SchoolBean) msg.obj;
                    List<SchoolBean.DataBean.ResultBean> result = schoolBean.getData().getResult();
                    if (result.isEmpty()) {
                        Toast.makeText(ctx, "当前城市没有校车信息！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        showSchool(result);
                        setPopuWindow(result);
                    }
                    break;
                // Case 1 carries the raw JSON text of a bus reply, parsed here on the handler's
                // thread.
                case 1:
                    Gson gson = new Gson();
                    SchoolBusBean schoolBusBean = gson.fromJson(String.valueOf(msg.obj), SchoolBusBean.class);
                    List<SchoolBusBean.DataBean.ResultBean> schoolBusResult = schoolBusBean.getData().getResult();
                    if (schoolBusResult.isEmpty()) {
                        Toast.makeText(ctx, "暂无车辆信息", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!markers.isEmpty()) {
                            for (Marker marker : markers) {
                                marker.destroy();
                            }
                            markers.clear();
                        }
                        addSchoolBusMarker(schoolBusResult);
                        if (!markers.isEmpty()) {
                            Marker marker = getNearSchoolBus(markers);
                            if (marker != null) {
                                if (!marker.isInfoWindowShown()) {
                                    marker.showInfoWindow();
                                }
                            }
                        }
                        // This re-polls the buses of schoolId every 10 s. Case 2 fetches again, and a
                        // successful reply comes back here as case 1 (a failed one schedules case 2
                        // again). An empty bus list schedules no further poll.
                        handler.sendEmptyMessageDelayed(2, 10000);
                    }
                    break;
                // Case 2 is the delayed poll, always for the school current at the time it fires.
                case 2:
                    getSchoolBusById(schoolId);
                    break;
            }
        }
    };

    /**
     * Reused buffer of marker options for one bus list; it is cleared before each fill.
     */
    ArrayList<MarkerOptions> optionses = new ArrayList<>();
    /**
     * Bus markers now on the map; case 1 destroys and clears them before adding the new list, so
     * this holds only the latest reply's buses.
     */
    ArrayList<Marker> markers = new ArrayList<>();

    /**
     * The map view must get onCreate with the saved state before getMap is called in initMap, and
     * cityId must be loaded before initData sends the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bus_service);
        ButterKnife.bind(this);
        ctx = this;
        mapview.onCreate(savedInstanceState);
        cityId = new CollectRms(this).loadData("cityId");
        initMap();
        initData();
        initListener();
    }

    /**
     * Reads the push extras before sending the school request, because showSchool reads flag and
     * jpushSchoolId when the reply arrives.
     */
    private void initData() {
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        if (!TextUtils.isEmpty(flag)) {
            if ("jpush".equals(flag)) {
                jpushSchoolId = intent.getStringExtra("schoolId");
            }
        }
        getSchoolRequest();
    }

    private void initListener() {
    }

    /**
     * Turns off rotation and tilt so the camera stays flat and north-up, matching the zero bearing
     * and tilt that changeCenter sets.
     */
    private void initMap() {
        aMap = mapview.getMap();
        UiSettings mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * marker点击事件
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        // Opens the clicked marker's info window; returning false leaves the event to the map's
        // default handling as well.
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();
            return false;
        }
    };

    /**
     * 获取城市下的学校数据
     */
    private void getSchoolRequest() {
        // Fetches the schools of cityId; only a reply whose "state" is the string "true" is parsed
        // and posted as case 0, and any other reply or JSON error shows nothing.
        String url = NetUtils.GET_CITY_ALL_SCHOOL;
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("cityId", cityId);
        HttpUtil.get(url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String state = jsonObject.getString("state");
                    if ("true".equals(state)) {
                        Gson gson = new Gson();
                        SchoolBean schoolBean = gson.fromJson(responseInfo.result, SchoolBean.class);
                        Message message = new Message();
                        message.obj = schoolBean;
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ctx, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the school list popup at full width and half the screen height; its dismiss listener
     * swaps the arrow icons back to the closed state.
     */
    private void setPopuWindow(List<SchoolBean.DataBean.ResultBean> result) {
        View contentView = View.inflate(ctx, R.layout.pop_school_bus_service, null);
        pop = new PopupWindow(contentView,
                ActionBar.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getHeight() / 2, true);
        pop.setTouchable(true);
        initContentView(contentView, pop, result);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivPopDown.setVisibility(View.VISIBLE);
                ivPopUp.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化popwindow中的学校列表
     */
    private void initContentView(View contentView, final PopupWindow pop, final List<SchoolBean.DataBean.ResultBean> result) {
        // Each list row switches the screen to that school: it updates the name, moves the camera,
        // redraws the school marker and starts a new bus fetch.
        RecyclerView rcvSchoolBus = (RecyclerView) contentView.findViewById(R.id.rcv_school_bus_service);
        rcvSchoolBus.setLayoutManager(new LinearLayoutManager(ctx));
        final SchoolBusServiceAdapter adapter = new SchoolBusServiceAdapter(R.layout.rcv_item_school_bus_service, result);
        rcvSchoolBus.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SchoolBean.DataBean.ResultBean item = (SchoolBean.DataBean.ResultBean) adapter.getItem(position);
                if (item != null) {
                    // The 10 s poll keeps using the selected school's id.
                    schoolId = item.getId();
                    tvSchoolName.setText(item.getName());

                    LatLng sourceLatLng = new LatLng(item.getLat(), item.getLng());
                    LatLng aimLatLng = GpsToGeo(sourceLatLng);

                    changeCenter(aimLatLng.latitude, aimLatLng.longitude);

                    addMarker(aimLatLng.latitude, aimLatLng.longitude);
                    getSchoolBusById(schoolId);
                    // This drops a bus list that was already queued for the handler but not yet
                    // drawn, so buses of the previous school do not appear after the switch, and
                    // the previous school's next poll, so that one poll goes on.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    pop.dismiss();
                    nowShowSchool = item;
                }
            }
        });
    }

    /**
     * 显示学校
     */
    private void showSchool(List<SchoolBean.DataBean.ResultBean> result) {
        // In the push case every school whose id equals jpushSchoolId is drawn, and if none
        // matches, no school is drawn and no bus request is sent.
        if ("jpush".equals(flag)) {
            for (SchoolBean.DataBean.ResultBean bean : result) {
                if (jpushSchoolId.equals(bean.getId())) {
                    schoolId = bean.getId();
                    tvSchoolName.setText(bean.getName());
                    LatLng sourceLatLng = new LatLng(bean.getLat(), bean.getLng());
                    LatLng aimLatLng = GpsToGeo(sourceLatLng);
                    addMarker(aimLatLng.latitude, aimLatLng.longitude);
                    changeCenter(aimLatLng.latitude, aimLatLng.longitude);
                    getSchoolBusById(schoolId);
                    nowShowSchool = bean;
                }
            }
        } else {
            // Without a push flag the first school is shown; case 0 has already ruled out an empty
            // list.
            schoolId = result.get(0).getId();
            tvSchoolName.setText(result.get(0).getName());
            LatLng sourceLatLng = new LatLng(result.get(0).getLat(), result.get(0).getLng());
            LatLng aimLatLng = GpsToGeo(sourceLatLng);
            addMarker(aimLatLng.latitude, aimLatLng.longitude);
            changeCenter(aimLatLng.latitude, aimLatLng.longitude);
            getSchoolBusById(schoolId);
            nowShowSchool = result.get(0);
        }

    }

    /**
     * 根据学校id获取该学校下的所有校车数据
     */
    private void getSchoolBusById(final String id) {
        // The id is captured as final, so each callback can compare the school it asked for with
        // schoolId when the reply arrives.
        String url = NetUtils.GET_ALL_SCHOOL_BUS;
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("cityId", cityId);
        requestParams.addQueryStringParameter("id", id);
        HttpUtil.get(url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.e("TAG", "onSuccess: " + responseInfo.result);
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String state = jsonObject.getString("state");
                    // Any state other than "true" stops the bus polling, because case 1 is never
                    // reached. A reply for a school no longer shown is dropped, so that its poll
                    // does not go on beside the new school's.
                    if ("true".equals(state) && id.equals(schoolId)) {
                        Message message = new Message();
                        message.obj = responseInfo.result;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ctx, R.string.net_error, Toast.LENGTH_SHORT).show();
                // A failed poll is tried again, as a successful one is.
                if (id.equals(schoolId)) {
                    handler.sendEmptyMessageDelayed(2, 10000);
                }
            }
        });
    }

    /**
     * 移动地图中心
     */
    private void changeCenter(double lat, double lng) {
        // Moves the camera without animation to the point at zoom 12, with tilt and bearing 0.
        CameraUpdate mCameraUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(
                        new LatLng(lat, lng), 12f, 0, 0));
        aMap.moveCamera(mCameraUpdate);

    }

    /**
     * 添加学校marker
     */
    private void addMarker(double lat, double lng) {
        // clear removes every overlay, including the bus markers still listed in markers, so the
        // new school's marker is drawn on an empty map; the list entries are destroyed later in
        // case 1.
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_school)))
                .draggable(true);
        aMap.addMarker(markerOptions);
    }

    /**
     * 添加校车marker
     */
    private void addSchoolBusMarker(List<SchoolBusBean.DataBean.ResultBean> schoolBusResult) {

        // Each bus position is converted from GPS coordinates before use, in the same way as the
        // school positions; the false flag asks the map not to move the camera to fit the new
        // markers.
        if (!optionses.isEmpty()) optionses.clear();
        for (int i = 0; i < schoolBusResult.size(); i++) {
            SchoolBusBean.DataBean.ResultBean resultBean = schoolBusResult.get(i);
            MarkerOptions markerOptions = new MarkerOptions().title("车号：" + resultBean.getBusNo())
                    .snippet("线路号：" + resultBean.getLineNo()).position(GpsToGeo(new LatLng(resultBean.getLat(), resultBean.getLng())))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_school_bus)))
                    .draggable(true);
            optionses.add(markerOptions);
        }
        markers.addAll(aMap.addMarkers(optionses, false));
    }

    /**
     * 获取离我最近的校车
     */
    private Marker getNearSchoolBus(ArrayList<Marker> markers) {
        // Keeps the marker with the smallest straight-line distance to LocationUtil.latLng, using
        // 0 as "nothing found yet". Example: distances 500, 200 and 800 m give 500 first, then 200
        // because it is less, and 800 is skipped, so the 200 m bus is returned. An empty list
        // returns null.
        Marker nearmarker = null;
        double distance = 0.0D;
        LatLng latlng;
        for (Marker marker : markers) {
            latlng = marker.getPosition();
            float markerDistance = AMapUtils.calculateLineDistance(LocationUtil.latLng, latlng);
            if (distance == 0 || markerDistance < distance) {
                distance = markerDistance;
                nearmarker = marker;
            }
        }
        return nearmarker;
    }

    /**
     * The check on the school name works as a readiness test: the name is set only by showSchool
     * or a popup row, and showSchool runs in the same case 0 that builds the popup. So pop and
     * nowShowSchool exist whenever the name is not empty.
     */
    @OnClick({R.id.btn_back, R.id.btn_search, R.id.ll_school_name})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                if (!TextUtils.isEmpty(tvSchoolName.getText().toString().trim())) {
                    Intent intent = new Intent(ctx, SearchSchoolBusActivity.class);
                    intent.putExtra("nowShowSchool", nowShowSchool);
                    startActivity(intent);
                } else {
                    Toast.makeText(ctx, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_school_name:
                if (!TextUtils.isEmpty(tvSchoolName.getText().toString().trim())) {
                    pop.showAsDropDown(rlTop);
                    ivPopDown.setVisibility(View.GONE);
                    ivPopUp.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(ctx, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Removing all pending messages stops the 10 s poll; a reply that arrives later is dropped by
     * the handler's isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        handler.removeMessages(2);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The map view's lifecycle calls follow the activity's own onResume, onPause and onDestroy.
     */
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

    /**
     * Converts a GPS coordinate into the coordinate system used by the AMap map, so that server
     * positions line up with the map tiles.
     */
    private LatLng GpsToGeo(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter(ctx);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }
}
