/*
 * Builds a list of candidate entries, one per station of a line, for adding an alert or a waiting
 * watch. The "alarmflag" extra picks the kind and the "stations" extra supplies the station list;
 * the line name, line number and direction come from further extras. Each case fills a list of its
 * own entry type with defaults and hands it to the matching adapter.
 */
package com.belmedor.cash.carsystem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.AlarmGetoffInsertAdapter;
import com.belmedor.cash.carsystem.adapter.AlarmGetonInsertAdapter;
import com.belmedor.cash.carsystem.adapter.BusWaitAddAdapter;
import com.belmedor.cash.carsystem.bean.AlarmGetoffInfo;
import com.belmedor.cash.carsystem.bean.AlarmGetonInfo;
import com.belmedor.cash.carsystem.bean.BusWaitInfo;
import com.belmedor.cash.carsystem.bean.LineStationInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;

import java.util.ArrayList;

public class AlarmInsertActivity extends Base2Activity implements View.OnClickListener {

	private int alarmflag;//0为上车提醒 1为下车提醒 2为候车关注
	private ImageButton btnBack;
	private ListView listview_result;
	private TextView tv_title;

	ArrayList<AlarmGetonInfo> alarmGetonInfos = new ArrayList<AlarmGetonInfo>();
	ArrayList<AlarmGetoffInfo> alarmGetoffInfos = new ArrayList<AlarmGetoffInfo>();
	ArrayList<LineStationInfo> lineStationInfos;

	ArrayList<BusWaitInfo> buswaitinfos = new ArrayList<BusWaitInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);
		setContentView(R.layout.activity_alarm_insert);

		getViews();
		initEvent();
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);

		 // A missing "alarmflag" extra defaults to 0, the get-on alert case.
		 alarmflag = getIntent().getIntExtra("alarmflag", 0);
		// The "stations" extra must be present, because every case iterates over this list.
		lineStationInfos = (ArrayList<LineStationInfo>) getIntent().getSerializableExtra("stations");

		switch (alarmflag) {
			case 0:
				//添加上车提醒信息
				tv_title.setText("添加上车提醒");
				String linename = getIntent().getStringExtra("linename");
				int isupdown = getIntent().getIntExtra("isupdown",0);
				for (LineStationInfo lineStationInfo : lineStationInfos) {
					AlarmGetonInfo alarmInfo = new AlarmGetonInfo();
					alarmInfo.setStationName(lineStationInfo.getStationName());
					alarmInfo.setLineName(linename);
					alarmInfo.setLineNo(getIntent().getStringExtra("line_no"));
					// The city id is read from stored data under the key "cityId".
					alarmInfo.setCityId(crm.loadData("cityId"));
					// New get-on alerts start switched on, for one station ahead, active all day
					// from 00:00 to 23:59.
					alarmInfo.setStationCount(1);
					alarmInfo.setIsUpDown(isupdown);
					// Station numbers are 1-based positions in the line, e.g. for stations A, B,
					// C, station B gets 2.
					alarmInfo.setStationNum(lineStationInfos.indexOf(lineStationInfo)+1);
					// The direction is shown as the name of the line's last station.
					alarmInfo.setOrientationInfo(lineStationInfos.get(lineStationInfos.size()-1).getStationName());
					alarmInfo.setStartTime("00:00");
					alarmInfo.setEndTime("23:59");
					alarmInfo.setAlarmSwitch(true);

					alarmGetonInfos.add(alarmInfo);
				}


				listview_result.setAdapter(new AlarmGetonInsertAdapter(alarmGetonInfos, this));

				break;
			case 1:
				tv_title.setText("添加下车提醒");
				for (LineStationInfo lineStationInfo : lineStationInfos) {
					AlarmGetoffInfo alarmInfo = new AlarmGetoffInfo();
					alarmInfo.setStationId(lineStationInfo.getStationId());
					alarmInfo.setStationName(lineStationInfo.getStationName());
					alarmInfo.setLat(lineStationInfo.getLat());
					alarmInfo.setLng(lineStationInfo.getLng());
					// Get-off alerts keep distance and switch as strings; each starts at "500" and
					// "true".
					alarmInfo.setDistance("500");
					alarmInfo.setAlarmSwitch("true");
					alarmGetoffInfos.add(alarmInfo);
				}
				listview_result.setAdapter(new AlarmGetoffInsertAdapter(alarmGetoffInfos, this));
				break;
			case 2:
				tv_title.setText("添加候车关注");
				String linename_wait = getIntent().getStringExtra("linename");
				String lineNo = getIntent().getStringExtra("line_no");
				int isupdown_wait = getIntent().getIntExtra("isupdown",0);
				for (LineStationInfo lineStationInfo : lineStationInfos) {
					BusWaitInfo info=new BusWaitInfo();
					info.setStationName(lineStationInfo.getStationName());
					// The waiting watch stores the station id as its station number and, like case
					// 0, the last station as its end station.
					info.setStationNo(lineStationInfo.getStationId());
					info.setEndStationName(lineStationInfos.get(lineStationInfos.size()-1).getStationName());
					info.setLineNo(lineNo);
					info.setLinename(linename_wait);
					info.setIsUpDown(isupdown_wait);
					info.setStationNum(lineStationInfos.indexOf(lineStationInfo)+1);

					buswaitinfos.add(info);
				}

				listview_result.setAdapter(new BusWaitAddAdapter(this, buswaitinfos));
				break;

		}

	}

	private void getViews() {
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}

}
