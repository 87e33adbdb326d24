/*
 * Shows one public-transport transfer solution as coloured lines and markers on a map, with a
 * matching step list below, and lets the user swipe between all solutions passed in the launching
 * intent. onCreate calls getViews and then initEvent, which reads the intent, sets up the base
 * layer, builds one swipe page per solution group, fills the list with addPaths and draws the map
 * 1500 ms later. Each page change stops the running bus pollers, then rebuilds the list and
 * redraws the map for that group's segments. Each bus segment gets a BuswaitThread that polls
 * arrivals every 15 s and a stationQueryThread that fetches the stops passed once. Location
 * broadcasts move the current-position marker.
 */
package com.belmedor.cash.carsystem.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.LineOverlay;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.AllLineInfo;
import com.belmedor.cash.carsystem.bean.BusState;
import com.belmedor.cash.carsystem.bean.LineInfo;
import com.belmedor.cash.carsystem.bean.LineStationInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil.SinglePath;
import com.belmedor.cash.carsystem.utils.ViewUtil;
import com.belmedor.cash.carsystem.view.AbSlidingPlayView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 换乘方案具体线路 */
public class MapDisplayTransferSolutionDetailActivity extends Base2Activity implements View.OnClickListener {
	private MapView mapView = null;
	private Intent intent;
	private LinearLayout view_layout;
	private LinearLayout lv_changeResult;
	/**
	 * Index into solutionsResult.groupNames of the solution to open first, from the "position"
	 * extra (default 0).
	 */
	private int selectPosition;
	private DefaultItemizedOverlay defaultItemizedOverlay;
	private LayerView baseLayerView;
	/**
	 * Created once and reused by initEvent and the receiver, so the contains checks below never
	 * add it twice.
	 */
	private PointOverlay locationOverlay=new PointOverlay();
	private String lineNo;
	private TrafficTransferUtil.SolutionsResult solutionsResult;
	/**
	 * Segments of the group now shown; replaced on every page change and read by the delayed first
	 * draw.
	 */
	private ArrayList<SinglePath> paths;

	private AbSlidingPlayView mSlidingPlayView;

	private ImageButton btnBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getViews must run before initEvent, because initEvent uses mapView and
		// defaultItemizedOverlay, which getViews creates.
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_map_display_transfer_solution_detail);
		getViews();
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.busstateupdateBroadcast);
		filter.addAction(Constants.locationBroadcast);
		// Registered here and unregistered in onDestroy, so the pair covers the screen's whole
		// life.
		registerReceiver(receiver, filter);
		initEvent();
	}

	private BroadcastReceiver receiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Only location broadcasts change the map; a bus-state broadcast falls to the else
			// branch and is only logged.
			if(action.equals(Constants.locationBroadcast) && mapView != null){
				//更新地图定位图标
				Log.i( "MSG","MapDisplayTransferSolutionDetailActivity 更新地图位置");
				// The x and y of the stored GCJ-02 point are passed as longitude and latitude and
				// turned into the Mercator point the map uses.
				locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,LocationUtil.geoPointGCJ02.y));
				locationOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_geo));
				// drawtransitOnMap clears every overlay, this marker included, so it is put back
				// here on the next location broadcast.
				if(!mapView.getOverlays().contains(locationOverlay)){
					mapView.getOverlays().add(locationOverlay);
				}
				mapView.invalidate();
			}else{
				Log.i( "MSG","MapDisplayTransferSolutionDetailActivity 更新车辆位置");

			}

		}
		
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.destroy();
		}
		// Stopping each poller drops its pending message and nulls its handler, so replies
		// arriving after this schedule no new request.
		for (BuswaitThread h:busWaitThreadList){
			h.stop();
		}
		unregisterReceiver(receiver);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	private void getViews() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);

		Drawable drawableBlue = getResources().getDrawable(R.mipmap.station_poi);
		// One item overlay holds every segment, start and end marker; station_poi is the default
		// marker for items that set none.
		defaultItemizedOverlay = new DefaultItemizedOverlay(drawableBlue);
		mapView = (MapView) findViewById(R.id.mapview);
		view_layout = (LinearLayout) findViewById(R.id.view_layout);
		lv_changeResult = (LinearLayout) findViewById(R.id.lv_changeResult);

	}
	@SuppressLint("NewApi") private void initEvent() {
		defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {

			@Override
			public void onClicked(ItemizedOverlay overlay, OverlayItem item) {
				// Markers with an empty title, such as the end bubble's empty snippet, show
				// nothing; others show their segment text.
				if (!TextUtils.isEmpty(item.getTitle())) {
					showShortToast(item.getTitle());
				}
			}

		});
		intent = getIntent();
		mapView.setClickable(true);			
		baseLayerView = new LayerView(this);
		baseLayerView.setURL(NetUtils.url_map);
		baseLayerView.setScales(new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		mapView.addLayer(baseLayerView);
		mapView.setBuiltInZoomControls(false);
		mapView.setCacheSize(150);

		locationOverlay.setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,LocationUtil.geoPointGCJ02.y));
		locationOverlay.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_geo));
		if(!mapView.getOverlays().contains(locationOverlay)){
			mapView.getOverlays().add(locationOverlay);
		}

		btnBack.setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		// Both extras must be present: solutionsResult is dereferenced on the next lines without a
		// null check.
		selectPosition = intent.getIntExtra("position", 0);
		solutionsResult = (TrafficTransferUtil.SolutionsResult) intent.getSerializableExtra("solutionsResult");
		mapView.getController().setZoom(10);
		// groupNames maps a page index to the key of pathsResults; e.g. position 1 reads
		// groupNames.get(1) and looks up that name's PathsResult.
		TrafficTransferUtil.PathsResult pathsResult = solutionsResult.pathsResults.get(solutionsResult.groupNames.get(selectPosition));
		paths  = pathsResult.paths;
		// The pages are built before the list and map are filled, so the listener is in place
		// before any page change.
		setmSlidingPlayView();
		addPaths(paths, lv_changeResult);
		// The first draw runs 1500 ms after setup, unless the screen is closed by then. Later page
		// changes redraw immediately in onChange.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDestroyed()) {
					drawtransitOnMap(paths);
				}
			}
		}, 1500);

	}

	private void setmSlidingPlayView() {

		mSlidingPlayView = new AbSlidingPlayView(context);
		// On a swipe the old group's pollers are stopped first, then addPaths starts new ones for
		// the new group's bus segments.
		mSlidingPlayView.setOnPageChangeListener(new AbSlidingPlayView.AbOnChangeListener() {
			@Override
			public void onChange(int position) {
				for (BuswaitThread h:busWaitThreadList){
					h.stop();
				}
				TrafficTransferUtil.PathsResult pathsResult = solutionsResult.pathsResults.get(solutionsResult.groupNames.get(position));
				paths  = pathsResult.paths;
				addPaths(paths, lv_changeResult);
				drawtransitOnMap(paths);
			}
		} );

		View view = View.inflate(context, R.layout.play_view_item, null);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);

		// One page per solution group, titled by its 1-based number; e.g. index 0 gives "乘车方案1",
		// with the group name as description.
		for(int i =0;i<solutionsResult.groupNames.size();i++){
			View mPlayView = View.inflate(context, R.layout.play_view_item, null);

			TextView textViewTitle = (TextView) mPlayView.findViewById(R.id.textView1);
			TextView textViewDesc = (TextView) mPlayView.findViewById(R.id.textView2);
			TextView iv_navigator = (TextView) mPlayView.findViewById(R.id.iv_navigator);
			String sousuo = solutionsResult.groupNames.get(i);
			textViewTitle.setText("乘车方案" + (i + 1));
			textViewDesc.setText(sousuo);
			// Each page's navigator button carries its own group's paths, not the paths shown at
			// the time of the click.
			iv_navigator.setOnClickListener(new FullNavigatorOnClickListener(solutionsResult.pathsResults.get(sousuo).paths));
			mSlidingPlayView.addView(mPlayView);
		}

		view_layout.addView(mSlidingPlayView, android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT);

		// Opens the slider at the page the caller picked, so the pages match the list and map
		// built for selectPosition.
		mSlidingPlayView.setCurrentItem(selectPosition);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_zoomin:
			mapView.zoomIn();
			break;
		case R.id.btn_zoomout:
			mapView.zoomOut();
			break;
		case R.id.location:
			// Centring is skipped until a location has been stored.
			if (LocationUtil.geoPointGCJ02 != null) {
				mapView.getController().setCenter(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,LocationUtil.geoPointGCJ02.y));
			}
			break;
		default:
			break;
		}
	}

	private void drawtransitOnMap(ArrayList<SinglePath> paths) {
		// Clears all overlays, lines and location marker included, so each call starts from an
		// empty map.
		mapView.getOverlays().clear();
		defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {

			@Override
			public void onClicked(ItemizedOverlay overlay, OverlayItem item) {
				if (!TextUtils.isEmpty(item.getTitle())) {
					showShortToast(item.getTitle());
				}
			}

		});
		// The item overlay is reused across redraws; clearing it drops the previous group's
		// markers before new ones are added.
		defaultItemizedOverlay.clear();
		for (int j = 0; j < paths.size(); j++) {
			SinglePath path = paths.get(j);
			LineOverlay lineOverlay = new LineOverlay();
			Paint linePaint;
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(13);
			linePaint.setAntiAlias(true);
			// Walking legs are drawn in green, ride legs in line_color, 13 px wide.
			linePaint.setColor(getResources().getColor(path.isWalk  ? R.color.green:R.color.line_color));
			lineOverlay.setLinePaint(linePaint);
			lineOverlay.setShowPoints(false);
			lineOverlay.setData(path.points);
			mapView.getOverlays().add(lineOverlay);
			OverlayItem item = new OverlayItem(path.startPoint, path.path, "");
			// Ride legs get a bus icon when lineType is 0 and a metro icon otherwise; the next
			// check overrides this for walking legs.
			item.setMarker(getResources().getDrawable(path.lineType == 0 ? R.mipmap.bus : R.mipmap.metro));
			if (path.isWalk) {
				item.setMarker(getResources().getDrawable(R.mipmap.step));
			}
			defaultItemizedOverlay.addItem(item);
			// Only the first segment adds a start bubble at its startPoint and moves the view
			// there.
			if (j == 0&&path.startPoint != null&&mapView.getController() != null) {
				OverlayItem startItem = new OverlayItem(path.startPoint, path.path, "");
				startItem.setMarker(getResources().getDrawable(R.mipmap.bubble_start));
				defaultItemizedOverlay.addItem(startItem);
				mapView.getController().animateTo(path.startPoint);
			}
			// The last segment also adds an end bubble at its endPoint; with one segment both
			// bubbles come from that segment.
			if (j == paths.size() - 1) {
				OverlayItem endItem = new OverlayItem(path.endPoint, "到达终点", "");
				endItem.setMarker(getResources().getDrawable(R.mipmap.bubble_end));
				defaultItemizedOverlay.addItem(endItem);
			}
		}
		// Added after all line overlays, once per redraw, since the clear above removed it.
		if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
			mapView.getOverlays().add(defaultItemizedOverlay);
		}
		mapView.invalidate();
	}

	/**
	 * Every poller started by addPaths, for every page shown so far; onChange and onDestroy walk
	 * it to stop them.
	 */
	List<BuswaitThread> busWaitThreadList = new ArrayList<BuswaitThread>();
	/**
	 * Rebuilds ll as a start row, one row per segment in order, then an end row, using the start
	 * and end names from solutionsResult.
	 */
	private void addPaths(List<TrafficTransferUtil.SinglePath> list,LinearLayout ll) {
		// Removes the rows of the previously shown group before adding the new ones.
		ll.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view_start=inflater.inflate(R.layout.adapter_transfer_solution_detail, null);
		((ImageView)view_start.findViewById(R.id.imageView_type)).setImageResource(R.mipmap.fromto_bus_detail_start_icon);
		TextView tv_startname = (TextView) view_start.findViewById(R.id.textView1);
		tv_startname.setText(solutionsResult.startInfo.getName());
		((ImageView)view_start.findViewById(R.id.iv_navigator)).setVisibility(View.GONE);
		ll.addView(view_start);
		for (int i = 0; i < list.size(); i++) {
			TrafficTransferUtil.SinglePath path = list.get(i);
			if (path.isWalk) {
				View view=inflater.inflate(R.layout.adapter_transfer_solution_detail, null);
				TextView pathname = (TextView) view.findViewById(R.id.textView1);
				ImageView type=(ImageView)view.findViewById(R.id.imageView_type);
				ImageView iv_navigator=(ImageView)view.findViewById(R.id.iv_navigator);
				type.setImageResource(R.mipmap.default_path_pathinfo_foot_normal);
				pathname.setText(path.path);
				// The walk distance is read from the segment text by dropping "步行" and "米"; e.g.
				// "步行120米" parses to 120.
				int walkDistance=Integer.parseInt(path.path.replace("步行", "").replace("米", ""));
				if(walkDistance<=80){
					iv_navigator.setVisibility(View.GONE);
				}else{
					iv_navigator.setVisibility(View.GONE);
					iv_navigator.setOnClickListener(null);
				}
				ll.addView(view);
			} else {
				final View view=inflater.inflate(R.layout.adapter_transfer_solution_detail2, null);
				TextView tv_linename = (TextView) view.findViewById(R.id.tv_linename);
				TextView tv_start = (TextView) view.findViewById(R.id.tv_start);
				TextView tv_lineinfo = (TextView) view.findViewById(R.id.tv_lineinfo);
				TextView tv_end = (TextView) view.findViewById(R.id.tv_end);
				final TextView tv_pass = (TextView) view.findViewById(R.id.tv_pass);
				TextView tv_endstation = (TextView) view.findViewById(R.id.tv_endstation);
				CheckBox cb_num = (CheckBox) view.findViewById(R.id.cb_num);
				LinearLayout layout_bus= (LinearLayout) view.findViewById(R.id.layout_bus);
				// Only bus segments (lineType 0) start a live-arrival poller and a stop-list
				// query; other ride rows get neither.
				if (path.lineType == 0) {
					BuswaitThread h = new BuswaitThread(path,layout_bus);
					busWaitThreadList.add(h);
					new stationQueryThread(path,tv_pass,tv_lineinfo);
					// With passStopCount 2 the label reads "1站" and the checkbox has no icon and
					// no listener, so the stop list cannot be toggled.
					if(path.passStopCount != 2){
						cb_num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Checking the box shows the stop names that stationQueryThread
								// filled in; unchecking hides them.
								tv_pass.setVisibility(isChecked ? View.VISIBLE:View.GONE);
							}
						});
					}else{
						cb_num.setCompoundDrawables(null, null, null, null);
					}
				}else{
					cb_num.setCompoundDrawables(null, null, null, null);
				}
				// The count shown is passStopCount minus one; e.g. passStopCount 5 shows "4站".
				cb_num.setText((path.passStopCount-1)+"站");
				tv_linename.setText(path.lineName);
				tv_start.setText(path.startStopName);
				tv_end.setText(path.endStopName);
				tv_endstation.setText(path.endStation);

				ll.addView(view);

			}
		}
		View view_end=inflater.inflate(R.layout.adapter_transfer_solution_detail, null);
		((ImageView)view_end.findViewById(R.id.imageView_type)).setImageResource(R.mipmap.fromto_bus_detail_end_icon);
		TextView tv_end = (TextView) view_end.findViewById(R.id.textView1);
		((ImageView)view_end.findViewById(R.id.iv_navigator)).setVisibility(View.GONE);
		tv_end.setText(solutionsResult.endInfo.getName());
		ll.addView(view_end);
	}

	/**站点状态查询线程*/
	private class BuswaitThread{
		SinglePath singlePath;
		LinearLayout layout;
		public BuswaitThread(SinglePath singlePath,LinearLayout layout) {
			this.singlePath=singlePath;
			this.layout=layout;
			// The handler field is set before this body runs, so the first poll is queued as soon
			// as the row is built.
			handler.sendEmptyMessage(0);

		}
		/**
		 * After this the handler is null, so the reschedule checks in the callbacks stop the loop.
		 */
		public void stop(){
			if (handler!=null){
				handler.removeCallbacksAndMessages(null);
				handler=null;
			}
		}


		public void getBusState(){
			RequestParams params = new RequestParams();
			// The line number comes from AllLineInfo.alllines keyed by the segment's line name,
			// and the city from stored data.
			params.addQueryStringParameter("lineNo", AllLineInfo.alllines.get(singlePath.lineName));
			params.addQueryStringParameter("isUpDown", singlePath.isUpDown+"");
			params.addQueryStringParameter("cityId",crm.loadData("cityId"));
			HttpUtil.get(NetUtils.GET_WAIT_BUS_LINE,params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("TAG", "onSuccess: 候车信息："+responseInfo.result );
					// Old icons are removed first, so an empty or unparsable reply leaves the row
					// blank until the next poll.
					layout.removeAllViews();

					try {
						List<BusState> busStatesTemp=new Gson().fromJson(new JSONObject(responseInfo.result).optString("bus"),new TypeToken<List<BusState>>() {}.getType());
						if(busStatesTemp!=null&&busStatesTemp.size()>0){
							// 按labelNo 字段值降序排序，labelNo值相同则按onStation升序排序
							Collections.sort(busStatesTemp, new Comparator<BusState>() {
								@Override
								public int compare(BusState o1, BusState o2) {
									// Sorting by labelNo from high to low puts the buses nearest
									// the waiting stop first, so the cap of three below keeps the
									// closest ones.
									int result=o2.labelNo -o1.labelNo;
									if(result==0){
										result=o1.onStation-o2.onStation;
									}
									return result;
								}
							});
							int count=0;
							for(final BusState busState:busStatesTemp){
								// Keeps buses between stop 1 and the stop before the waiting stop,
								// plus a bus at the waiting stop with onStation 1.
								if((busState.labelNo<singlePath.waitingIndex&&busState.labelNo>0)||
										(busState.labelNo==singlePath.waitingIndex&&busState.onStation==1)){// 只显示尚未驶过所选站的车辆
									View busview;
									// num is the number of stops still to go; e.g. waitingIndex 8
									// and labelNo 6 give "2站", and labelNo 8 gives "进站".
									int num=singlePath.waitingIndex-busState.labelNo;
									if(num>=0){// num<0 表示车辆已经离开所选站
										if(num>0){// num>0 表示站点在公交车前方
											busview=ViewUtil.getViewWithTextBelow(num+"站", context, R.mipmap.bus_nor);
										}else{// num=0 表示站点在公交车这一站
											busview=ViewUtil.getViewWithTextBelow("进站", context, R.mipmap.bus_jinzhan);
										}
										ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
										layout.addView(busview, params);
										count++;
										if(count==3){// 只显示3辆车的信息
											break;
										}
									}
								}
							}
							// Shown only when the reply held buses but none passed the filter.
							if(count==0){
								TextView tv=new TextView(context);
								tv.setTextColor(context.getResources().getColor(R.color.green));
								tv.setTextSize(13);
								tv.setText("暂无车辆数据");
								ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
								layout.addView(tv, params);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Runs whether parsing worked or not; removing message 0 first leaves only
						// one poll pending, 15 s later.
						if(handler!=null){
							handler.removeMessages(0);
							handler.sendEmptyMessageDelayed(0, 15000);
						}
					}

				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request is retried on the same 15 s schedule, unless stop has run.
					if(handler!=null){
						handler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, 15000);
					}
				}
			});
		}

		private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						getBusState();
						break;

					default:
						break;
				}
			};
		};

	}
	/**
	 * 查询路线经过站点线程
	 */
	class stationQueryThread{

		SinglePath singlePath;
		TextView tv_pass;
		TextView tvLineinfo;
		private LineInfo lineInfo;
		public stationQueryThread(SinglePath singlePath,TextView tv_pass,TextView tvLineinfo) {
			this.singlePath=singlePath;
			this.tv_pass=tv_pass;
			this.tvLineinfo=tvLineinfo;
			queryLine(singlePath.lineName,singlePath.isUpDown);
		}

		/**
		 * 查询路线经过站点
		 *
		 * @param lineName 路线名称
		 * @param isUpDown 上下行
		 */
		private void queryLine(String lineName, final int isUpDown) {
			Log.e("TAG", "onSuccess:size: " + AllLineInfo.alllines.size());
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cityId", crm.loadData("cityId"));
			// The lookup uses singlePath.lineName from the field, not the lineName argument.
			params.addQueryStringParameter("lineNo", AllLineInfo.alllines.get(singlePath.lineName));
			Log.e("TAG", "onSuccess:params: " + new Gson().toJson(params));
			HttpUtil.get(NetUtils.GET_LINE_ALL, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONArray jsonArray = new JSONArray(responseInfo.result);
						// The reply is a JSON array with one entry per direction; the entry at
						// index isUpDown is read as this direction's LineInfo.
						lineInfo = new Gson().fromJson("" + jsonArray.get(singlePath.isUpDown), LineInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
						// On a parse failure the views are left as they were.
						return;
					}
					try{
						if(lineInfo!=null){
							StringBuffer stringBuffer=new StringBuffer();
							// Lists only stops strictly between boarding and alighting; e.g.
							// startIndex 3 and endIndex 7 list stops 4, 5 and 6.
							for (int i=singlePath.startIndex+1;i<singlePath.endIndex;i++){
								LineStationInfo stationInfo= lineInfo.getStations().get(i);
								stringBuffer.append(stationInfo.getStationName()+"\n");
							// Adds a blank line after every name but the last.
							if (i != singlePath.endIndex -1) stringBuffer.append("\n");
							}
							tv_pass.setText(stringBuffer.toString());
							tvLineinfo.setText(getExtra(lineInfo.getLineInfo()));
						}else{
							tv_pass.setVisibility(View.GONE);
						}
					}catch (Exception e){
						// An out-of-range station index or any other error here hides the stop
						// list.
						tv_pass.setVisibility(View.GONE);
						return;
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					tv_pass.setVisibility(View.GONE);
				}
			});
		}


		private String getExtra(String lineInfoText){
			//2路:南翠屏-北翠屏(17:30结束);公交卡和现金均可乘坐;票价：1元;发车:大岗前路
			String[] strings=lineInfoText.split(";");
			// Returns the text before the first ";", e.g. the route and hours in the example
			// above; text without ";" is returned whole.
			return strings.length>1?strings[0]:lineInfoText;
		}
	}
	/**
	 * Starts step-by-step navigation for one solution group, but only after checking that location
	 * services are on.
	 */
	private class FullNavigatorOnClickListener implements View.OnClickListener {

		private List<SinglePath> paths;

		public FullNavigatorOnClickListener(List<SinglePath> paths) {
			this.paths = paths;
		}

		@Override
		public void onClick(View v) {
			if (paths != null && paths.size() > 0) {
				// When GPS and AGPS are off, the user is sent to the system location settings
				// instead of navigating.
				if (!AppUtil.isGPSAGPSOpen(MapDisplayTransferSolutionDetailActivity.this)) {
					showLongToast("请开启手机GPS和AGPS");
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					// The list goes into the bundle as Serializable with isAutoTransfer set to
					// true.
					bundle.putSerializable("paths", (Serializable) paths);
					bundle.putBoolean("isAutoTransfer", true);
					openActivity(MapDisplayFromTransferSolutionDetailActivity.class, bundle);
				}
			} else {
				showShortToast("换乘方案有误，请确认！");
			}
		}

	}
}
