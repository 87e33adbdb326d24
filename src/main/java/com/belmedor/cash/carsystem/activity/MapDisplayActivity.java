/*
 * Shows a map and draws one of four scenes chosen by the integer "flag" intent extra: 0 draws a
 * bus line with its stations and live vehicles, 3 draws transfer segments with a swipeable step
 * panel, 4 lets the user drag the map to pick a point and looks up a nearby place name, and 5
 * draws walking routes. onCreate inflates the layout, then getViews builds the overlays and
 * initEvent reads the extras and configures the map for the chosen mode. Drawing is deferred 500
 * ms through myhander, which draws only while this activity is the top of the activity stack. A
 * receiver registered between onResume and onPause moves the my-location marker and, in mode 0,
 * refreshes vehicles. Every map move, zoom or touch repositions the shared popup window.
 */
package com.belmedor.cash.carsystem.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.commons.EventStatus;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.LineOverlay;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.Overlay;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.supermap.android.maps.query.FilterParameter;
import com.supermap.android.maps.query.QueryByDistanceParameters;
import com.supermap.android.maps.query.QueryByDistanceService;
import com.supermap.android.maps.query.QueryEventListener;
import com.supermap.android.maps.query.QueryResult;
import com.supermap.services.components.commontypes.Feature;
import com.supermap.services.components.commontypes.Geometry;
import com.supermap.services.components.commontypes.GeometryType;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.BusState;
import com.belmedor.cash.carsystem.bean.LonLatInfo;
import com.belmedor.cash.carsystem.bean.SpecialLineInfo;
import com.belmedor.cash.carsystem.bean.TrafficInfo;
import com.belmedor.cash.carsystem.dialog.PopWindow;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil;
import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;
import com.belmedor.cash.carsystem.view.AbSlidingPlayView;
import com.belmedor.cash.carsystem.view.MyIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图显示
 */
@SuppressWarnings("deprecation")
public class MapDisplayActivity extends Base2Activity implements View.OnClickListener {
	private MapView mapView = null;
	private ImageButton btnBack;
	private TextView tvTitle;
	/**
	 * Mode read from the "flag" extra; -1 when absent, which falls to the default branch and draws
	 * nothing but the location marker. The receiver and moveEnd read it again later.
	 */
	private int flag;
	private List<BusState> busStateList;//车辆列表
	private List<LonLatInfo> lineLatLon;//线路经纬度
	private List<String> stationNames;//站点名称
	private List<LonLatInfo> stationLatLon;//站点经纬度
	private String lineName;//线路名称
	/**
	 * Shared marker overlay reused by modes 0, 3 and 5 for start, end, station, segment and walk
	 * markers; tapping an item with a title shows that title as a toast.
	 */
	private DefaultItemizedOverlay defaultItemizedOverlay;
	private LayerView baseLayerView;
	/**
	 * 1-based position of the current station; drawBusWaitOnMap compares it with loop index i+1
	 * and with the station count.
	 */
	private Integer currentstationnum;//当前站点序号
	/**
	 * Vehicle markers, emptied and refilled on every busStateUpdate so old positions do not pile
	 * up.
	 */
	private DefaultItemizedOverlay busOverLay;//线路上的车辆
	/**
	 * Keeps the same items added to busOverLay and is cleared together with it.
	 */
	private List<OverlayItem> overlayItems=new ArrayList<OverlayItem>();

	private LinearLayout view_layout;
	
	private ArrayList<TrafficTransferUtil.SinglePath> paths;//换乘
	private ArrayList<ArrayList<Point2D>> walkingLinePoints;//步行
	private PopWindow popWindow;
	/**
	 * One instance for the whole activity; later location updates only call setData on it, so the
	 * marker moves instead of being duplicated.
	 */
	private PointOverlay locationOverlay=new PointOverlay();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: PopWindow needs the inflated root view, and initEvent uses the map view
		// and overlays that getViews creates.
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		View rootView=getLayoutInflater().inflate(R.layout.activity_map_display, null);
		setContentView(rootView);
		popWindow=new PopWindow(rootView);
		getViews();
		initEvent();
		// A missing network only shows a toast; the map setup still runs.
		if(!AppUtil.isNetworkAvailable(context)){
			Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver is only active while the
		// activity is in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constants.busstateupdateBroadcast);
		filter.addAction(Constants.locationBroadcast);
		// Location and vehicle updates arrive through this one receiver, which tells them apart by
		// action.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
			if(mapView!=null){
				// Releases the map view; the null check covers the case where onCreate did not
				// reach getViews.
				mapView.destroy();
			}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 初始化变量
	 */
	private void getViews(){
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		// The same station drawable is the default marker for both overlays; each item later
		// overrides it with setMarker where needed.
		Drawable blueDrawable = getResources().getDrawable(R.mipmap.station_poi);
		defaultItemizedOverlay = new DefaultItemizedOverlay(blueDrawable);
		mapView = (MapView) findViewById(R.id.mapview);
		view_layout=(LinearLayout) findViewById(R.id.view_layout);
		busOverLay = new DefaultItemizedOverlay(blueDrawable);
	}
	
	@SuppressLint("NewApi")
	private void initEvent(){
		// Returning false lets the map still receive the touch for panning while the popup is kept
		// in place.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updatePopupWindow();
            	return false;
			}
		});
		mapView.addMapViewEventListener(new MapViewEventAdapter());
	    defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
	    	
	    	@Override
	    	public void onClicked(ItemizedOverlay hotVectorOverlay,
	    			OverlayItem overlayItem) {
	    		if(!TextUtils.isEmpty(overlayItem.getTitle())){
	    			showShortToast(overlayItem.getTitle());
	    		}
	    		
	    	}
	    });
	    final Intent intent=getIntent();
	    mapView.setClickable(true);
	    // The base layer comes from NetUtils.url_map and is added before any overlay, so markers
	    // and lines draw above it.
	    baseLayerView = new LayerView(this);
        baseLayerView.setURL(NetUtils.url_map);
        baseLayerView.setScales(new double[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
        mapView.addLayer(baseLayerView);
		mapView.setBuiltInZoomControls(false);
		mapView.setCacheSize(150);
		//显示我的位置
		locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
		Bitmap markerB = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.icon_geo);
		locationOverlay.setBitmap(markerB);
		// Guards against adding the shared location overlay a second time.
		if (!mapView.getOverlays().contains(locationOverlay)) {
            mapView.getOverlays().add(locationOverlay);
        }
		btnBack.setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		flag=intent.getIntExtra("flag", -1);
	    switch (flag) {
		case 0://总线路，需要画站点、车辆
			mapView.getController().setZoom(13);
			// The vehicle list arrives as a JSON string; Gson returns null for a null string,
			// which the size check below covers.
			busStateList=new Gson().fromJson(intent.getStringExtra("busstatelist"), new TypeToken<List<BusState>>(){}.getType());
			lineLatLon = intent.getParcelableArrayListExtra("latlon");
			stationLatLon=intent.getParcelableArrayListExtra("latlon_station");
			stationNames=intent.getStringArrayListExtra("station");
			currentstationnum=intent.getIntExtra("currentstationnum", 0);
			lineName=intent.getStringExtra("line");
			tvTitle.setText(lineName);
			// Both messages carry the same delay and are handled in send order on the main thread,
			// so the line and stations are drawn before the vehicles.
			myhander.sendEmptyMessageDelayed(0, 500);
			if(busStateList!=null && busStateList.size()>0){
				myhander.sendEmptyMessageDelayed(1, 500);
			}
			break;
		case 3://换乘
			tvTitle.setText("换乘");
			// Each path is one segment of the route; the swipe panel gets one page per segment in
			// the same order.
			paths=(ArrayList<TrafficTransferUtil.SinglePath>) intent.getSerializableExtra("paths");
			mapView.getController().setZoom(15);
			AbSlidingPlayView mSlidingPlayView=new AbSlidingPlayView(context);
			mSlidingPlayView.setOnPageChangeListener(new AbSlidingPlayView.AbOnChangeListener() {
				
				@Override
				public void onChange(int position) {
					// Turning to page n zooms to 15 and glides the map to the start point of
					// segment n.
					mapView.getController().setZoom(15);
				    mapView.getController().animateTo(paths.get(position).startPoint);
				}
			});
			// A throwaway page is measured with UNSPECIFIED specs to learn its natural height,
			// which becomes the panel height in addView below.
			View view=View.inflate(context, R.layout.play_view_item, null);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			int height = view.getMeasuredHeight();
			view.getMeasuredWidth();
			for(int i=0;i<paths.size();i++){
				View mPlayView=View.inflate(context, R.layout.play_view_item, null);
				ImageView imageView=(ImageView) mPlayView.findViewById(R.id.imageView);
				TextView textView=(TextView) mPlayView.findViewById(R.id.textView);
				TrafficTransferUtil.SinglePath path=paths.get(i);
				// Icon rule: the first page always gets the start icon and the last the end icon,
				// whatever their type; middle pages show walk, bus (lineType 0) or metro. With 3
				// segments: page 0 start, page 1 by type, page 2 end; with a single segment the
				// start icon wins.
				if(i==0){
					imageView.setImageResource(R.mipmap.bus_navi_start_icon);
				}else if(i==paths.size()-1){
					imageView.setImageResource(R.mipmap.bus_navi_end_icon);
				}else{
					if (path.isWalk) {
						imageView.setImageResource(R.mipmap.bus_navi_walk_icon);
					}else {
						imageView.setImageResource((path.lineType==0?R.mipmap.bus_navi_bus_icon:R.mipmap.bus_navi_metro_icon));
					}
				}
				textView.setText(path.path);
				mSlidingPlayView.addView(mPlayView);
			}
			view_layout.addView(mSlidingPlayView, LinearLayout.LayoutParams.MATCH_PARENT, height);
			myhander.sendEmptyMessageDelayed(3, 500);
			break;
		// Point-picking mode: shows the bottom address bar, a hint strip and a full-size MyIcon
		// view over the map; moveEnd then queries the name at the map center.
		case 4:
			tvTitle.setText("地图选点");
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
			tvAddress=(TextView) findViewById(R.id.tv_address);
			Button btn_submit=(Button) findViewById(R.id.btn_submit);
			TextView tv=new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setText("拖动地图选择位置");
			tv.setBackground(getResources().getDrawable(R.mipmap.theme_map_more_background));
			view_layout.addView(tv,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			final Point2D tempCenterPoint = new Point2D(
					LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
			mapView.getController().setZoom(15);
			// Centers on the current location only after 1 s, and only if this activity is still
			// on top and the map exists.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(ActivityStackControlUtil.getActivityStackControlUtil().currentActivity()==MapDisplayActivity.this&&mapView!=null){
						mapView.getController().setCenter(Util.lonLat2Mercator(tempCenterPoint.x, tempCenterPoint.y));
					}
				}
			}, 1000);
			MyIcon mi = new MyIcon(this);
			RelativeLayout rl=(RelativeLayout) findViewById(R.id.maplayout);
			rl.addView(mi, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT));
			// Passed through unchanged in the result broadcast; defaults to 0 when absent.
			final int startOrEnd=intent.getIntExtra("startorend", 0);
			btn_submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TrafficInfo info=new TrafficInfo();
					String address=tvAddress.getText().toString();
					// These two texts are exactly the ones distanceQuery writes while loading and
					// when nothing matched; either falls back to a generic name, so the strings
					// must stay identical in both places.
					if(address.equals("获取位置信息中...")||address.equals("未匹配出附近标志性建筑")){
						info.setName("地图选点");
					}else{
						info.setName(address);
					}
					// Longitude and latitude take the raw coordinates of the map center, in the
					// same system that setCenter was given.
					Point2D point=mapView.getCenter();
					info.setLng(point.x+"");
					info.setLat(point.y+"");
					info.setCityId(crm.loadData("cityId"));
					// The result goes out as a broadcast tagged for "busChangeFragment" rather
					// than in the activity result; finishing waits 100 ms after sending.
					Intent intent = new Intent(Constants.updateBroadcast);
					intent.putExtra("fragmenttag", "busChangeFragment");
					intent.putExtra("startorend", startOrEnd);
					intent.putExtra("name", info);
					context.sendBroadcast(intent);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK);
							finish();
						}
					}, 100);
				}
			});
			break;
		case 5:
			mapView.getController().setZoom(15);
			tvTitle.setText("步行");
			// A list of polylines, each an ordered list of points; drawWalkOnMap uses the first
			// and last to place endpoints.
			walkingLinePoints=(ArrayList<ArrayList<Point2D>>) intent.getSerializableExtra("walkingLinePoints");
			myhander.sendEmptyMessageDelayed(5, 500);
			break;
		default:
			break;
		}
	   
	}
	
	@Override
	public void onClick(View v) {
		// Zoom buttons reposition the popup after the scale changes; the location button recenters
		// only when a location fix exists.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_zoomin:
			mapView.zoomIn();
			updatePopupWindow();
		   	break;
		case R.id.btn_zoomout:
			mapView.zoomOut();
			updatePopupWindow();
		   	break;
		case R.id.location:
			if(LocationUtil.geoPointGCJ02!=null){
				mapView.getController().setCenter(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
			}
			break;
		}
	}
	/**
	 * Every event except longTouch repositions the popup; in mode 4 each finished drag also starts
	 * one reverse lookup at the new center.
	 */
	class MapViewEventAdapter implements MapView.MapViewEventListener{

		@Override
		public void longTouch(MapView arg0) {
			
		}

		@Override
		public void mapLoaded(MapView arg0) {
			updatePopupWindow();
		}

		@Override
		public void move(MapView arg0) {
			updatePopupWindow();
		}

		@Override
		public void moveEnd(MapView view) {
			updatePopupWindow();
			if(flag==4){
				distanceQuery(view.getCenter());
			}
		}

		@Override
		public void moveStart(MapView arg0) {
			updatePopupWindow();
		}

		@Override
		public void touch(MapView arg0) {
			updatePopupWindow();
		}

		@Override
		public void zoomEnd(MapView arg0) {
			updatePopupWindow();
		}

		@Override
		public void zoomStart(MapView arg0) {
			updatePopupWindow();
		}
		
	}
	/**
	 * Draws the line path after converting each point with WGSTOGCJ02.transformaspoint2, places
	 * the first and last stations as items of the shared overlay and every inner station as its
	 * own PointOverlay, then marks the current station with a popup and centers on it. Needs a
	 * non-empty station list, with stationNames in the same order and at least as long. Example: 5
	 * stations and currentstationnum 3: the loop covers i=1..3, i=2 matches 2+1, so the third
	 * station gets the waiting bubble.
	 */
	private void drawBusWaitOnMap(String lineName,final List<LonLatInfo> latLonData,final List<LonLatInfo> latLonData_station,final int currentstationnum){
		// Removes start/end items from an earlier call so they are not added twice.
		defaultItemizedOverlay.clear();

    	LineOverlay lineOverlay = new LineOverlay();
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.line_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(13);
        paint.setAntiAlias(true);
        lineOverlay.setLinePaint(paint);  
        List<Point2D> list=new ArrayList<Point2D>();
        for (int i = 0; i < latLonData.size(); i++) {
			LonLatInfo point = latLonData.get(i);
			Point2D tempPoint=WGSTOGCJ02.transformaspoint2(point.getLng().doubleValue(), point.getLat().doubleValue());
			list.add(tempPoint);
		}
		lineOverlay.setShowPoints(false);
		lineOverlay.setData(list); 
		if (!mapView.getOverlays().contains(lineOverlay)) {
            mapView.getOverlays().add(lineOverlay);
        }
		LonLatInfo pointS=latLonData_station.get(0);

		LonLatInfo pointE=latLonData_station.get(latLonData_station.size()-1);
		Point2D buswaitpoint=null;
		OverlayItem overlayItem_s=new OverlayItem(WGSTOGCJ02.transformaspoint2(pointS.getLng(), pointS.getLat()), stationNames.get(0), "");
		overlayItem_s.setMarker(getResources().getDrawable(R.mipmap.bubble_start));
		defaultItemizedOverlay.addItem(overlayItem_s);
		// Starts at 1 and stops one short of the end because the first and last stations are drawn
		// as start and end items.
		for (int i = 1; i < latLonData_station.size()-1; i++) {
			final PointOverlay point=new PointOverlay(WGSTOGCJ02.transformaspoint2(latLonData_station.get(i).getLng().doubleValue(), latLonData_station.get(i).getLat().doubleValue()));
			if(currentstationnum==i+1){
				Bitmap markerB = BitmapFactory.decodeResource(context.getResources(),
		                R.mipmap.bubble_wait);
				point.setBitmap(markerB);
				popWindow.showPopupWindow(mapView, point.getData(), stationNames.get(i));
				buswaitpoint=point.getData();
			}else{
				Bitmap markerB = BitmapFactory.decodeResource(context.getResources(),
		                R.mipmap.station_poi);
				point.setBitmap(markerB);
				point.setKey(stationNames.get(i));
				// Inner stations other than the current one show their name, stored as the overlay
				// key, in a toast when tapped.
				point.setTapListener(new Overlay.OverlayTapListener() {
					
					@Override
					public void onTap(Point2D arg0, MapView arg1) {

					}
					
					@Override
					public void onTap(Point2D tapPoint, Overlay overlay, MapView view) {
						showShortToast(overlay.getKey());
					}
				});
			}
			mapView.getOverlays().add(point);
		}
		OverlayItem overlayItem_e=new OverlayItem(WGSTOGCJ02.transformaspoint2(pointE.getLng(), pointE.getLat()), stationNames.get(stationNames.size()-1), "");
		// The end stations are checked after the loop: value 1 selects the start station and a
		// value equal to the station count selects the last.
		if(currentstationnum==1){
			popWindow.showPopupWindow(mapView, overlayItem_s.getPoint(), overlayItem_s.getTitle());
			buswaitpoint=overlayItem_s.getPoint();
		}else if(currentstationnum==latLonData_station.size()){
			popWindow.showPopupWindow(mapView, overlayItem_e.getPoint(), overlayItem_e.getTitle());
			buswaitpoint=overlayItem_e.getPoint();
		}
		overlayItem_e.setMarker(getResources().getDrawable(R.mipmap.bubble_end));
		defaultItemizedOverlay.addItem(overlayItem_e);
		if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
            mapView.getOverlays().add(defaultItemizedOverlay);
        }
		mapView.getController().setCenter(buswaitpoint);
		mapView.invalidate();
    	
    }

	/**
	 * Draws each transfer segment as a line, green for walking and line_color otherwise, with a
	 * marker at its start (step for walking, bus for lineType 0, metro otherwise); the first
	 * segment also gets a start bubble at the same point and the last an end bubble at its
	 * endPoint. Needs at least one segment, since the map animates to the first start point.
	 */
	private void drawtransitOnMap(ArrayList<TrafficTransferUtil.SinglePath> paths){
	   	defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
		    	
		    	@Override
		    	public void onClicked(ItemizedOverlay hotVectorOverlay,
		    			OverlayItem overlayItem) {
		    		if(!TextUtils.isEmpty(overlayItem.getTitle())){
		    			showShortToast(overlayItem.getTitle());
		    		}
		    		
		    	}
		 });
	   	// Clears items from any earlier draw; the click listener above was reset first so titles
	   	// still toast.
	   	defaultItemizedOverlay.clear();
    	for (int i=0;i<paths.size();i++) {
    		TrafficTransferUtil.SinglePath singlePath=paths.get(i);
    		LineOverlay lineOverlay = new LineOverlay();
    		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(13);
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(singlePath.isWalk?R.color.green:R.color.line_color));
            lineOverlay.setLinePaint(paint);  
			lineOverlay.setShowPoints(false);
			lineOverlay.setData(singlePath.points); 
			mapView.getOverlays().add(lineOverlay);
			OverlayItem overlayItem=new OverlayItem(singlePath.startPoint, singlePath.path, "");
			overlayItem.setMarker(getResources().getDrawable((singlePath.lineType==0?R.mipmap.bus:R.mipmap.metro)));
			if(singlePath.isWalk){
				overlayItem.setMarker(getResources().getDrawable(R.mipmap.step));
			}
			defaultItemizedOverlay.addItem(overlayItem);
			if(i==0){
				OverlayItem overlayItem_s=new OverlayItem(singlePath.startPoint, singlePath.path, "");
				overlayItem_s.setMarker(getResources().getDrawable(R.mipmap.bubble_start));
	    		defaultItemizedOverlay.addItem(overlayItem_s);
			}
			if(i==paths.size()-1){
				OverlayItem overlayItem_e=new OverlayItem(singlePath.endPoint, "到达终点", "");
				overlayItem_e.setMarker(getResources().getDrawable(R.mipmap.bubble_end));
	    		defaultItemizedOverlay.addItem(overlayItem_e);
			}
		}
    	if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
            mapView.getOverlays().add(defaultItemizedOverlay);
        }
    	mapView.getController().animateTo(paths.get(0).startPoint);
    	mapView.invalidate();
    }
	 /**
	  * Draws every walking polyline in green; the first point of the first list gets the start
	  * bubble and the last point of the last list the end bubble, so the first and last lists must
	  * not be empty. The map then centers on the center of the shared overlay's items.
	  */
	 private void drawWalkOnMap(ArrayList<ArrayList<Point2D>> list){
	    	for (int i =0;i<list.size();i++) {
	    		ArrayList<Point2D> item=list.get(i);
	    		if(i==0){
					OverlayItem overlayItem_s=new OverlayItem(item.get(0), "", "");
					overlayItem_s.setMarker(getResources().getDrawable(R.mipmap.bubble_start));
		    		defaultItemizedOverlay.addItem(overlayItem_s);
				}
				if(i==list.size()-1){
					OverlayItem overlayItem_e=new OverlayItem(item.get(item.size()-1), "", "");
					overlayItem_e.setMarker(getResources().getDrawable(R.mipmap.bubble_end));
		    		defaultItemizedOverlay.addItem(overlayItem_e);
				}
	    		LineOverlay lineOverlay = new LineOverlay();
	    		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	            paint.setColor(getResources().getColor(R.color.green));
	            paint.setStyle(Paint.Style.STROKE);
	            paint.setStrokeWidth(13);
	            paint.setAntiAlias(true);
	            lineOverlay.setLinePaint(paint);  
				lineOverlay.setShowPoints(false);
				lineOverlay.setData(item); 
				mapView.getOverlays().add(lineOverlay);
			}
	    	if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
	            mapView.getOverlays().add(defaultItemizedOverlay);
	        }
	    	mapView.getController().setCenter(defaultItemizedOverlay.getCenter());
	    	mapView.invalidate();
	    }
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the location broadcast is treated as a vehicle update.
			String action=intent.getAction();
			if(action.equals(Constants.locationBroadcast)&&mapView!=null){
				System.out.println("更新地图位置");
				// Moves the single location marker to the latest fix and redraws.
				locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
				Bitmap markerB = BitmapFactory.decodeResource(context.getResources(),
		                R.mipmap.icon_geo);
				locationOverlay.setBitmap(markerB);
				if (!mapView.getOverlays().contains(locationOverlay)) {
	                mapView.getOverlays().add(locationOverlay);
	            }
				mapView.invalidate();
			}else{
				System.out.println("更新车辆位置");
				switch (flag) {
				case 0:
					// Only mode 0 shows vehicles; the new list is parsed and the redraw goes
					// through the handler after 500 ms like the first draw.
					busStateList=new Gson().fromJson(intent.getStringExtra("busstatelist"), new TypeToken<List<BusState>>(){}.getType());
					if(busStateList!=null && busStateList.size()>0){
						myhander.sendEmptyMessageDelayed(1, 500);
					}
					break;

				default:
					break;
				}
			}
			
		}
	};
	 /**
	  * Rebuilds all vehicle markers from the list. Priority: away==2 detour icon, else
	  * onStation==1 arriving icon, else for lines in SpecialLineInfo.specialLine (name with "路"
	  * removed) with fullRate not -1 a load icon by band, else the normal icon. Bands: above 5,
	  * above 2 up to 5, above 0 up to 2, and exactly 0 shown as normal; e.g. fullRate 4 picks
	  * busmap_zhengchang. A negative fullRate other than -1 gets no setMarker call.
	  */
	 private void busStateUpdate(List<BusState> busStateList){
		 if(mapView==null||busOverLay==null){
			 return;
		 }
		 overlayItems.clear();
		 busOverLay.clear();
		 Resources rs = getResources();
		 for (BusState busState : busStateList) {//显示车辆
			 // lng and lat are strings; Double.parseDouble throws NumberFormatException on a
			 // non-numeric value.
			 OverlayItem busOverlayItem = new OverlayItem(WGSTOGCJ02.transformaspoint2(Double.parseDouble(busState.lng), Double.parseDouble(busState.lat)), "", "");
			 if (busState.away==2) {
					busOverlayItem.setMarker(rs.getDrawable(R.mipmap.bus_raoxing));
				} else if(busState.onStation==1){
					busOverlayItem.setMarker(rs.getDrawable(R.mipmap.bus_jinzhan));
				}else if (SpecialLineInfo.specialLine.contains(lineName.replace("路", "")) &&busState.fullRate!=-1) {
					if(busState.fullRate>5){
						busOverlayItem.setMarker(rs.getDrawable(R.mipmap.busmap_shushi));
					}else if(busState.fullRate<=5&&busState.fullRate>2){
						busOverlayItem.setMarker(rs.getDrawable(R.mipmap.busmap_zhengchang));
					}else if(busState.fullRate<=2&&busState.fullRate>0){
						busOverlayItem.setMarker(rs.getDrawable(R.mipmap.busmap_baoman));
					}else if(busState.fullRate==0){//0显示为正常状态
						busOverlayItem.setMarker(rs.getDrawable(R.mipmap.busmap_zhengchang));
					}
				}
				else {
					busOverlayItem.setMarker(rs.getDrawable(R.mipmap.bus_nor));
				}
			 overlayItems.add(busOverlayItem);
			busOverLay.addItem(busOverlayItem);
		}
		 if(!mapView.getOverlays().contains(busOverLay)) {
			mapView.getOverlays().add(busOverLay);
		}
		 mapView.invalidate();
	 }

    //重置PopWinodw的位置
	public void updatePopupWindow(){
		popWindow.updatePopupWindow(mapView);
	}
	/**
	 * Runs the deferred draws; message codes 0, 1, 3 and 5 match the modes that sent them.
	 * Messages arriving when this activity is no longer on top or the map is gone are dropped.
	 */
	Handler myhander=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(ActivityStackControlUtil.getActivityStackControlUtil().currentActivity()==MapDisplayActivity.this&&mapView!=null){
    			switch (msg.what) {
				case 0:
					drawBusWaitOnMap(lineName, lineLatLon,stationLatLon,currentstationnum);
					break;
				case 1:
					busStateUpdate(busStateList);
					break;
				case 3:
					drawtransitOnMap(paths);
					break;
				case 5:
					drawWalkOnMap(walkingLinePoints);
					break;
				default:
					break;
				}
    		}
    	}
    };
  //逆向查询地址
  	private TextView tvAddress;
  	/**
  	 * Sets the loading text, then asks the POI service for features within distance 150 of the
  	 * point on the city's traffic POI layer, reading the NAME and ADDRESS fields. The callback
  	 * defaults to the no-match text and, on PROCESS_COMPLETE, takes the first field value of the
  	 * first non-null feature that has more than one value; the labeled break leaves only the
  	 * feature loop, so a match in a later recordset replaces an earlier one.
  	 */
  	public void distanceQuery(Point2D point) {
  		Log.i("TAG", "distanceQuery: "+point.x+"--"+point.y);
		tvAddress.setText("获取位置信息中...");
		QueryByDistanceParameters p = new QueryByDistanceParameters();
		p.distance = 150;
		Geometry g = new Geometry();
		g.type = GeometryType.POINT;
		com.supermap.services.components.commontypes.Point2D point2d = new com.supermap.services.components.commontypes.Point2D(point.x,point.y);
		com.supermap.services.components.commontypes.Point2D[] points = { point2d };
		g.points = points;
		// A single part holding the one query point.
		int[] part = { 1 };
		g.parts = part;
		p.geometry = g;
		FilterParameter fp = new FilterParameter();
		// The layer name is built from the cityNo value stored in crm, so each city queries its
		// own layer.
		fp.name = "TM"+crm.loadData("cityNo")+"@TrafficAnalystPOI"; //查询的数据图层，根据所属城市选择
		
		String[] fieldNames = { "NAME", "ADDRESS" };
		fp.fields = fieldNames;
		FilterParameter[] fps = { fp };
		p.filterParameters = fps;
		QueryByDistanceService qs = new QueryByDistanceService(NetUtils.url_poitoAddress);
		qs.process(p, new QueryEventListener() {
			
			private String addressName;

			@Override
			public void onQueryStatusChanged(Object result, EventStatus status) {
				// Reset on every callback, so a status other than completion also ends with the
				// no-match text.
				addressName="未匹配出附近标志性建筑";
				if (result instanceof QueryResult) {				
					if (status.equals(EventStatus.PROCESS_COMPLETE)) {
						QueryResult qr = (QueryResult) result;
						System.out.println("QueryResult totalCount:"+qr.quertyResultInfo.totalCount
																	+",currentCount:"+qr.quertyResultInfo.currentCount);
						for (int i = 0; i < qr.quertyResultInfo.recordsets.length; i++) {
							if (qr.quertyResultInfo.recordsets[i].features != null
									&& qr.quertyResultInfo.recordsets[i].features.length > 0) {
								Feature[] features = qr.quertyResultInfo.recordsets[i].features;
								FEATURE: 
								for (int j = 0; j < features.length; j++) {
									if (features[j]==null) {
										continue;
									}
									Feature f = features[j];
									if (f.fieldValues.length>1) {
										addressName=f.fieldValues[0];
										System.out.println(f.fieldValues[0]);
										break FEATURE;
									}
								}								
							}
						}
					}
				}
				// The result is posted to the main thread because views may only be changed there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvAddress.setText(addressName);
					}
				});	
			}
		});
	}
}
