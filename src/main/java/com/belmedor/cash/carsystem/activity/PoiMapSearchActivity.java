/*
 * Shows a map screen in one of two modes, chosen by the "type" intent extra: a nearby search
 * around the map centre within distance 1000 on one layer, or one point of interest passed in by
 * the caller. In search mode, distanceQuery sends a distance query from the map centre.
 * MyQueryEventListener forwards the result to MyHander, which fills poilist and draws a marker for
 * each entry on defaultItemizedOverlay. Tapping a marker calls selectPoi, which sets endInfo and
 * the info panel; the transfer button then runs startQuery on a worker thread. Delayed runnables
 * act only while this activity is still the current one.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.supermap.android.maps.query.FilterParameter;
import com.supermap.android.maps.query.QueryByDistanceParameters;
import com.supermap.android.maps.query.QueryByDistanceService;
import com.supermap.android.maps.query.QueryEventListener;
import com.supermap.android.maps.query.QueryResult;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.supermap.services.components.commontypes.Feature;
import com.supermap.services.components.commontypes.Geometry;
import com.supermap.services.components.commontypes.GeometryType;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.PoiInfo;
import com.belmedor.cash.carsystem.bean.TrafficInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil;

import java.util.ArrayList;

/**
 * 类描述:查询周边、地图点选
 */
public class PoiMapSearchActivity extends Base2Activity implements View.OnClickListener {
    /**
     * Assigned in getView, which onCreate runs before initEvent, since initEvent configures it
     * straight away.
     */
    private MapView mapView;

    private TextView tv_title;
    /**
     * Created in onCreate on the UI thread, so query results posted to it are handled there.
     */
    private MyHander myHander;

    /**
     * Set only in map-search mode, from the "searchtext" extra; it is the key used to look up
     * coverageName in Constants.map.
     */
    private String searchText;
    /**
     * key:查询项目（公交站、公交点、地铁站...）
     * name:查询范围图层名
     */
    private String coverageName;
    /**
     * Set only in TYPE_POI mode; the marker click listener reuses it in that mode instead of
     * indexing poilist.
     */
    private PoiInfo info;
    /**
     * Stays null until selectPoi runs; while it is null the transfer button does nothing.
     */
    private TrafficInfo endInfo;

    /**覆盖物集合*/
    private DefaultItemizedOverlay defaultItemizedOverlay;
    private ImageButton btnback;

    /**
     * Compared against the "type" extra read in onCreate.
     */
    public static final int TYPE_MAPSEARCH = 1;
    public static final int TYPE_POI = 2;

    /**1->地图搜索周边 2->显示指定兴趣点*/
    private int type;
    private TextView tvName;
    private TextView tvAddress;
    /**
     * Spinner shown while a search is pending.
     */
    private ImageView img_progress;
    private ImageView img_center;
    /**
     * One overlay reused for the whole screen; initEvent and the location receiver move it, and
     * the contains checks keep it from being added to the map twice.
     */
    private PointOverlay locationOverlay=new PointOverlay();

    /**
     * Replaced on every startQuery and dismissed from the UI-thread runnable when that query
     * finishes.
     */
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_poisearch);
        myHander=new MyHander();
        // Location updates start here and stop in onDestroy through disposeLoction; new fixes
        // arrive as Constants.locationBroadcast.
        LocationUtil.startLoction(this);

        // The intent must carry extras; a type other than 1 or 2 matches no case in initEvent, so
        // neither mode is set up.
        type = getIntent().getExtras().getInt("type");

        // getView must come before initEvent, which uses the map, overlays and text views it looks
        // up.
        getView();

        initEvent();

        // Registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.locationBroadcast);
        registerReceiver(receiver, filter);

        // Only a warning; setup goes on without a network.
        if(!AppUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void initEvent() {

        // The info panel stays hidden until selectPoi shows it.
        findViewById(R.id.linearLayout).setVisibility(View.GONE);

        findViewById(R.id.btn_zoomin).setOnClickListener(this);
        findViewById(R.id.btn_zoomout).setOnClickListener(this);
        findViewById(R.id.location).setOnClickListener(this);
        findViewById(R.id.btn_list).setOnClickListener(this);

        // Taps on items with an empty title are ignored; in search mode the snippet holds the
        // item's index in poilist, in POI mode the single info is selected.
        defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {

            @Override
            public void onClicked(ItemizedOverlay arg0, OverlayItem item) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    switch (type) {
                        case TYPE_MAPSEARCH:
                            // Parses back the index string that MyHander stored as the snippet,
                            // e.g. "2" selects poilist.get(2).
                            selectPoi(poilist.get(Integer.parseInt(item.getSnippet())));
                            break;
                        case TYPE_POI:
                            selectPoi(info);
                            break;
                    }
                }
            }
        });

        mapView.setClickable(true);
        LayerView baseLayerView = new LayerView(this);

        baseLayerView.setURL(NetUtils.url_map);
        baseLayerView.setScales(new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                0.0, 0.0, 0.0, 0.0});
        //加载底图图层
        mapView.addLayer(baseLayerView);

        //不显示缩放控件
        mapView.setBuiltInZoomControls(false);
        //设置缓存大小
        mapView.setCacheSize(150);

        mapView.getController().setZoom(13);

        // The fix is kept as longitude/latitude and converted to Mercator here, because the map
        // positions overlays in Mercator coordinates.
        locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
        locationOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_geo));

        if (!mapView.getOverlays().contains(locationOverlay)) {
            mapView.getOverlays().add(locationOverlay);
        }

        // tempCenterPoint stays in longitude/latitude, matching the converted centre that moveEnd
        // compares it with.
        tempCenterPoint=new Point2D(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
        switch (type) {
            case TYPE_MAPSEARCH:

                // Centring waits 1000 ms and is skipped if another activity has come to the top of
                // the stack in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if(ActivityStackControlUtil.getActivityStackControlUtil().currentActivity()==PoiMapSearchActivity.this){
                            if (mapView != null) {
                                mapView.getController().setCenter(Util.lonLat2Mercator(tempCenterPoint.x, tempCenterPoint.y));
                            }
                        }
                    }
                }, 1000);

                searchText = getIntent().getStringExtra("searchtext");

                // The looked-up layer name becomes the filter for every distanceQuery in this
                // mode.
                coverageName=Constants.map.get(searchText);

                tv_title.setText(searchText);

                // Added only in search mode, so panning re-runs the search only there.
                mapView.addMapViewEventListener(new MapViewEventAdapter());

                // Runs at 1500 ms, after the centring at 1000 ms, so distanceQuery reads the
                // already recentred map centre.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if(ActivityStackControlUtil.getActivityStackControlUtil().currentActivity()==PoiMapSearchActivity.this){
                            if (mapView != null) {
                                distanceQuery(coverageName);
                            }
                        }
                    }
                }, 1500);
                break;
            case TYPE_POI:

                // POI mode has no result list, no search spinner and no centre crosshair.
                findViewById(R.id.btn_list).setVisibility(View.GONE);
                img_progress.setVisibility(View.GONE);
                img_center.setVisibility(View.GONE);

                // The caller must pass a PoiInfo as "poiinfo"; its point2d is used below as map
                // coordinates without conversion.
                info = (PoiInfo) getIntent().getExtras().getSerializable("poiinfo");
                tv_title.setText(info.name);

                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if(ActivityStackControlUtil.getActivityStackControlUtil().currentActivity()==PoiMapSearchActivity.this){
                            if (mapView != null) {
                                // Order: centre on the point, add its marker, attach the overlay
                                // if needed, redraw, then selectPoi to highlight it and fill the
                                // panel.
                                mapView.getController().setCenter(info.point2d);
                                //创建覆盖物对象
                                OverlayItem item = new OverlayItem(info.point2d, info.name, "");
                                //添加覆盖物对象到覆盖物图层
                                defaultItemizedOverlay.addItem(item);
                                //将覆盖物图层添加到地图上
                                if (!mapView.getOverlays().contains(defaultItemizedOverlay))
                                    mapView.getOverlays().add(defaultItemizedOverlay);
                                //刷新地图
                                mapView.invalidate();
                                selectPoi(info);
                            }
                        }
                    }
                }, 1000);
                break;
        }
    }


    /**
     * Holds at most one item, the highlight for the selected point; selectPoi clears it before
     * adding, and MyHander takes it off the map when new results arrive.
     */
    private DefaultItemizedOverlay selectOverlay;

    private void getView() {
        img_progress = (ImageView) findViewById(R.id.img_progress);
        img_center = (ImageView) findViewById(R.id.img_center);

        tv_title=(TextView)findViewById(R.id.tv_title);
        tvName=(TextView)findViewById(R.id.tv_name);
        tvAddress=(TextView)findViewById(R.id.tv_address);

        btnback=(ImageButton)findViewById(R.id.btn_back);

        findViewById(R.id.image_transfer).setOnClickListener(this);
        btnback.setOnClickListener(this);
        //创建图层覆盖物对象
        defaultItemizedOverlay = new DefaultItemizedOverlay(getResources().getDrawable(R.mipmap.iconmarka));

        selectOverlay = new DefaultItemizedOverlay(getResources().getDrawable(R.mipmap.travel_guide_marker));

        // Looked up last, but initEvent is the first to use it.
        mapView=(MapView)findViewById(R.id.mapview);


    }
    @Override
    protected void onDestroy() {
        // The map is destroyed, the receiver registered in onCreate removed, and location updates
        // stopped.
        super.onDestroy();
        if (mapView != null) {
            mapView.destroy();
        }
        unregisterReceiver(receiver);

        LocationUtil.disposeLoction();
    }

    /**
     * Builds endInfo from the point's name and x/y as strings (x 121.5 becomes "121.5"), moves the
     * single highlight marker onto the point, and fills the info panel.
     */
    protected void selectPoi(PoiInfo poiInfo) {
        endInfo =new TrafficInfo();
        endInfo.setName(poiInfo.name);
        endInfo.setLng(poiInfo.point2d.x + "");
        endInfo.setLat(poiInfo.point2d.y + "");

        OverlayItem clickeditem = new OverlayItem(poiInfo.point2d, null, null);
        clickeditem.setMarker(getResources().getDrawable(R.mipmap.travel_guide_marker));
        selectOverlay.clear();
        selectOverlay.addItem(clickeditem);
        //将选中的覆盖物图层添加到地图上
        if (!mapView.getOverlays().contains(selectOverlay))
            mapView.getOverlays().add(selectOverlay);
        //刷新地图
        mapView.invalidate();

        findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
        tvName.setText(poiInfo.name);
        // Placeholder shown when the address is null or empty.
        String address="未获取到详细信息";

        if(!TextUtils.isEmpty(poiInfo.address)){
            address=poiInfo.address;
        }

        tvAddress.setText("地址:"+address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_list:

                // Opens the list only when at least one result exists; the whole poilist goes
                // along as a serializable extra.
                if(poilist.size()>=1){
                    Intent intent=new Intent(context, PoiListActivity.class);
                    intent.putExtra("data",poilist);
                    startActivity(intent);
                }

                break;
            case R.id.btn_zoomin:

                mapView.zoomIn();

                break;
            case R.id.btn_zoomout:

                mapView.zoomOut();

                break;
            case R.id.image_transfer:

                // Only a name is set on the start point; the destination is whichever point
                // selectPoi chose last.
                if(endInfo!=null) {
                    TrafficInfo startInfo=new TrafficInfo();
                    startInfo.setName("我的位置");
                    startQuery(startInfo, endInfo);
                }

                break;
            case R.id.location:

                // Recentres only if a fix exists, converting it to Mercator as in initEvent.
                if(LocationUtil.geoPointGCJ02!=null){
                    mapView.getController().setCenter(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,LocationUtil.geoPointGCJ02.y));
                }

                break;
        }
    }

    private void startQuery(final TrafficInfo startInfo,final TrafficInfo endInfo) {

        // Shown before the worker starts; the UI runnable dismisses it whatever the outcome.
        dialog=showProgressDialog(null, "正在查询，请稍后...", null);

        final String cityNo = crm.loadData("cityNo");
        // cityNo appears twice in the path, e.g. "12" gives
        // .../traffictransferanalyst-TM12/restjsr/traffictransferanalyst/transferNetwork-TM12.
        final String url = NetUtils.IP_MAP + "/traffictransferanalyst-TM" + cityNo + "/restjsr/traffictransferanalyst/transferNetwork-TM" + cityNo;

        new Thread() {
            // Kept as a field of the thread so the UI runnable can read what run() assigned.
            TrafficTransferUtil.SolutionsResult solutionsResult;

            @Override
            public void run() {
                TransferTactic transferTactic = TransferTactic.LESS_TIME;
                solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(context, url, transferTactic, startInfo, endInfo,true);

                // The dialog, toasts and activity launches are done on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        dialog.dismiss();
                        // Checks run in order: no network gives a toast, suggestWalking opens the
                        // walking map, and a non-empty groupNames of the same size as pathsResults
                        // opens the list (2 and 2 do, 2 and 1 fall to the no-transfer toast).
                        if(!AppUtil.isNetworkAvailable(context)) {
                            Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        }else if (solutionsResult != null && solutionsResult.suggestWalking) {
                            TrafficTransferUtil.openWalkingMapActivity(context, startInfo, endInfo);
                        } else if (solutionsResult != null && solutionsResult.groupNames.size() >= 1 && solutionsResult.groupNames.size() == solutionsResult.pathsResults.size()) {
                            Intent intent = new Intent(context, TransferSolutionsListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("result", solutionsResult);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, context.getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    class MapViewEventAdapter implements MapView.MapViewEventListener {

        @Override
        public void longTouch(MapView view) {

        }

        @Override
        public void mapLoaded(MapView view) {
        }

        @Override
        public void move(MapView view) {

        }

        @Override
        public void moveEnd(MapView view) {

            // MapView reports its centre in Mercator; it is converted to longitude/latitude before
            // measuring.
            Point2D point=view.getCenter();
            point=Util.Mercator2lonLat(point.x,point.y);

            // Moving 500 or less from the last search centre does nothing; beyond that the centre
            // is updated and the search re-run, so drift is measured from the last search, not
            // from the last move.
            if(LocationUtil.getDistance(tempCenterPoint.x,tempCenterPoint.y,point.x,point.y)>500){
                tempCenterPoint=new Point2D(point.x, point.y);
                distanceQuery(coverageName);
            }

        }

        @Override
        public void moveStart(MapView view) {
        }

        @Override
        public void touch(MapView view) {

        }

        @Override
        public void zoomEnd(MapView view) {

        }

        @Override
        public void zoomStart(MapView view) {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void distanceQuery(String coverage) {

        // Without a fix the method returns before starting the spinner, so no spinner is left
        // turning.
        if (LocationUtil.geoPointGCJ02==null) {
            showShortToast("定位失败");
            return;
        }

        // The shown selection belongs to the old results and is hidden before searching again.
        if (findViewById(R.id.linearLayout).isShown())
            findViewById(R.id.linearLayout).setVisibility(View.GONE);

        // MyHander stops this once the result, or its absence, is handled.
        startLoadingAnimation();

        // 查询参数类
        QueryByDistanceParameters p =new QueryByDistanceParameters();

        // Matches the 1000 m radius named in MyHander's empty-result toast.
        p.distance = 1000;
        // 查询中心位置
        Geometry g = new Geometry();

        g.type = GeometryType.POINT;

        if(mapView!=null) {
            // The query centre is the current map centre, copied into the service's point type as
            // a one-point geometry with a single part of one point.
            Point2D point=mapView.getCenter();
            com.supermap.services.components.commontypes.Point2D point2d=new com.supermap.services.components.commontypes.Point2D(point.x,point.y);

            com.supermap.services.components.commontypes.Point2D[] sphPoints = { point2d };
            g.points = sphPoints;
            int[] parts = {1};
            g.parts = parts;
            //查询中心位置
            p.geometry = g;
            // 设置过滤条件
            FilterParameter fp = new FilterParameter();
            fp.name = coverage;

            // Field order matters: MyHander reads fieldValues[0] as the name and fieldValues[1] as
            // the address.
            String[] fieldNames = {"NAME","ADDRESS"};

            fp.fields = fieldNames;

            p.filterParameters = new FilterParameter[]{fp};
            //创建查询的service
            QueryByDistanceService qs = new QueryByDistanceService(NetUtils.url_poisearch);
            //实例化监听
            MyQueryEventListener listener = new MyQueryEventListener();
            //service传参，并调用
            qs.process(p, listener);
        }
    }



    class MyQueryEventListener extends QueryEventListener {

        @Override
        public void onQueryStatusChanged(Object sourceObject, EventStatus status) {

            // what 0 is the only case MyHander handles; obj is null unless the status is
            // PROCESS_COMPLETE with a QueryResult, which MyHander treats as no results.
            Message msg=new Message();
            msg.what=0;
            if(sourceObject instanceof QueryResult&&status.equals(EventStatus.PROCESS_COMPLETE)){
                QueryResult qr=(QueryResult)sourceObject;

                System.out.println("QueryResult totalCount:" + qr.quertyResultInfo.totalCount
                        + ",currentCount:" + qr.quertyResultInfo.currentCount);
                msg.obj=qr;
            }else{
                msg.obj = null;
            }

            myHander.sendMessage(msg);
        }
    }



    /**
     * Shared by MyHander (which replaces it), the marker click listener (which indexes it) and the
     * list button (which sends it).
     */
    ArrayList<PoiInfo> poilist=new ArrayList<>();

    class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    // Every recordset and feature is walked; a feature becomes a PoiInfo only when
                    // it has at least two field values, and its first geometry point is the
                    // location.
                    QueryResult qr=(QueryResult)msg.obj;

                    ArrayList<PoiInfo> templist=new ArrayList<>();

                    if(qr!=null) {
                        for (int i = 0; i < qr.quertyResultInfo.recordsets.length; i++) {
                            Feature[] features = qr.quertyResultInfo.recordsets[i].features;
                            if (features != null) {
                                for (int j = 0; j < features.length; j++) {
                                    Feature feature = features[j];

                                    com.supermap.services.components.commontypes.Point2D point = feature.geometry.points[0];

                                    if (feature != null && feature.fieldValues.length > 1) {

                                        PoiInfo info = new PoiInfo();

                                        info.name = feature.fieldValues[0];
                                        info.address = feature.fieldValues[1];

                                        // An empty address gets a placeholder, so selectPoi's own
                                        // fallback is not reached for these entries.
                                        if (TextUtils.isEmpty(info.address)) {
                                            info.address = "未获取详细信息";
                                        }
                                        info.point2d = new Point2D(point.x, point.y);
                                        templist.add(info);
                                    }
                                }
                            }
                        }
                    }

                    // When nothing is found, the toast is shown and the previous markers and
                    // poilist are kept.
                    if(templist.size()<1){
                        showShortToast("周边1000米内未查询到相关资源");
                    }
                    else{
                        // Old markers and the old highlight are removed before poilist is
                        // replaced, since the highlight may point at an old result.
                        defaultItemizedOverlay.clear();

                        if(mapView.getOverlays().contains(selectOverlay)){
                            mapView.getOverlays().remove(selectOverlay);
                        }

                        poilist.clear();
                        poilist.addAll(templist);

                        for(int i=0;i<poilist.size();i++){
                            PoiInfo info=poilist.get(i);
                            // The snippet holds the position indexOf finds for the entry, e.g. "0"
                            // for the first, which the click listener parses back.
                            OverlayItem item = new OverlayItem(new Point2D(info.point2d.x, info.point2d.y), info.name, poilist.indexOf(info)+"");
                            defaultItemizedOverlay.addItem(item);
                        }
                        if (!mapView.getOverlays().contains(defaultItemizedOverlay))
                            mapView.getOverlays().add(defaultItemizedOverlay);
                        //刷新地图
                        mapView.invalidate();
                    }

                    // Reached on both branches, so the spinner always stops once a result message
                    // arrives.
                    stopAnimation();

                    break;
            }
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The overlay moves at once, but re-adding and redrawing wait 1500 ms and happen only
            // while this activity is still the current one.
            if (action.equals(Constants.locationBroadcast)) {
                if(mapView!=null) {

                    locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
                    locationOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_geo));

                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            if(ActivityStackControlUtil.getActivityStackControlUtil().currentActivity()==PoiMapSearchActivity.this){
                                if (mapView != null) {
                                    if (!mapView.getOverlays().contains(locationOverlay)) {
                                        mapView.getOverlays().add(locationOverlay);
                                    }
                                    //刷新地图
                                    mapView.invalidate();
                                }
                            }
                        }
                    }, 1500);
                }
            }
        }
    };


    /**
     * One full turn about the view's centre every 1200 ms at constant speed, repeating until
     * stopAnimation clears it.
     */
    private void startLoadingAnimation() {
        /** 设置旋转动画 */
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 整个动画所需要的时间
        rotateAnimation.setDuration(1200);
        // 设置为线性旋转
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        img_progress.setVisibility(View.VISIBLE);
        img_progress.startAnimation(rotateAnimation);
    }

    private void stopAnimation(){
        img_progress.clearAnimation();
        // INVISIBLE rather than GONE, so the spinner keeps its place in the layout.
        img_progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Longitude/latitude of the last search centre; set in initEvent and moved in moveEnd only
     * when a new search runs.
     */
    private Point2D tempCenterPoint;



}
