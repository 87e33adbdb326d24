/*
 * Shows the bus lines that serve one station and opens a waiting screen for the line the user
 * taps. The station name and id come from the launching intent, and the city id comes from
 * CollectRms. queryStationByName sends them in a GET request and switches the MultiStateView
 * between loading, content, empty and error states. Tapping the error or empty view runs the same
 * query again.
 */
package com.belmedor.cash.carsystem.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.LineAndStationResultAdapter;
import com.belmedor.cash.carsystem.bean.StationInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class StationDetailActivity extends Base2Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView lvStationResult;
	private LineAndStationResultAdapter resultAdapter;
	private TextView  tvtop;
 
	/**
	 * Filled by the last successful query; onItemClick reads from it by list position.
	 */
	private List<StationInfo> stationInfoList;
	/**
	 * 站点信息
	 */
	private StationInfo stationInfo;
 

	private String cityId;
	private MultiStateView mMultiStateView;
	private List<String> stationLines= new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout picks it up.
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_station_detail);
		
		getViews();
		initEvent();
	
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	private void getViews() {
		tvtop=(TextView) findViewById(R.id.tv_top);
		lvStationResult = (ListView) findViewById(R.id.lv_stationResult);
		mMultiStateView=(MultiStateView) findViewById(R.id.multiStateView);
		// Both retry views use layoutClick, which simply repeats the query.
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);


	}
	private String stationName;//站点名称
	private String stationId;//站点ID
	private void initEvent() {
		cityId = new CollectRms(context).loadData("cityId");
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The name becomes the title, and the id is the query key.
		stationName=getIntent().getStringExtra("name");
		stationId=getIntent().getStringExtra("id");
		tvtop.setText(stationName);
 
		queryStationByName();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String sname;
		// Drops a bracketed suffix from the station name, so "Central(North)" becomes "Central". A
		// name without "(" is passed unchanged.
		if(!TextUtils.isEmpty(stationName)&&stationName.contains("(")){
			sname=stationName.substring(0, stationName.indexOf("("));
		}else {
			sname=stationName;
		}
		Bundle bundle=new Bundle();
		bundle.putString("name",stationInfoList.get(position).getLineName());
		bundle.putString("stationName", sname);
		bundle.putString("line_no", stationInfoList.get(position).getLineNo());
		// isUpDown arrives as a string and is parsed to int here; a non-numeric value throws
		// NumberFormatException.
		bundle.putInt("isUpDown",Integer.parseInt(stationInfoList.get(position).getIsUpDown()));
		bundle.putInt("stationNum",-1);
		openActivity(BusWaitActivity.class,bundle);
	}
	/**
	 * 按站点查询公交信息
	 */
	private void queryStationByName() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityId", cityId);
		params.addQueryStringParameter("stationId", stationId);
		HttpUtil.get(NetUtils.GET_STATION_LIKE_MORE,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Gson g = new Gson();
							stationInfoList = g.fromJson(responseInfo.result,
									new TypeToken<List<StationInfo>>() {
									}.getType());
							// A null or empty result shows the empty view. Only a non-empty list
							// gets an adapter and the item click listener, so onItemClick never
							// runs without data.
							if(stationInfoList!=null&&stationInfoList.size()!=0){
								mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);

								resultAdapter = new LineAndStationResultAdapter(
										StationDetailActivity.this,
										stationInfoList);
								lvStationResult.setAdapter(resultAdapter);
								lvStationResult.setOnItemClickListener(StationDetailActivity.this);
							}else {
								//查询结果为空，显示空视图
								mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
							}
						} catch (Exception e) {
							// Any exception while parsing or binding shows the error view, the
							// same as a network failure.
							e.printStackTrace();
							mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				});
	}
	View.OnClickListener layoutClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			queryStationByName();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
 
}
