/*
 * Lists nearby stations passed in the "stations" extra and opens a station detail screen for a
 * tapped row. The detail screen receives the row's line name as "name" and its station id as "id".
 * The back button finishes the activity.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.NearStationAdapter;
import com.belmedor.cash.carsystem.bean.StationInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;

import java.util.ArrayList;
import java.util.List;

public class AroundStationListActivity extends Base2Activity implements View.OnClickListener {

	ProgressDialog progressDialog;
	private ListView listview_result;
	ImageButton btnBack;
	private List<StationInfo> stationInfoList = new ArrayList<StationInfo>();
	private NearStationAdapter busWaitNearAdapter;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyTheme(this);

		context =this;
		setContentView(R.layout.activity_aroundstation_list);
		getViews();
		initEvent();
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		// The extra must be present, because both the adapter and the click handler read this
		// list.
		stationInfoList = (ArrayList<StationInfo>) getIntent()
				.getSerializableExtra("stations");

		busWaitNearAdapter = new NearStationAdapter(context, stationInfoList);
		listview_result.setAdapter(busWaitNearAdapter);
		listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				Intent intent = new Intent(context, StationDetailActivity.class);
				// The position indexes the same list the adapter shows, so the tapped row and the
				// data passed match.
				intent.putExtra("name",stationInfoList.get(position).getLineName());
				intent.putExtra("id",stationInfoList.get(position).getStationId());
				startActivity(intent);
			}
		});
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}

}
