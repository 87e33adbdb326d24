/*
 * Shows candidate stations for a new boarding alarm and adds the tapped one through AlarmGeton.
 * Before adding, a tap checks the FinalDb table twice: it stops when exactly five AlarmGetonInfo
 * rows are stored, and it stops when a row with the same line, station and direction already
 * exists. After a successful add, the hosting Activity finishes 100 ms later.
 */
package com.belmedor.cash.carsystem.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.AlarmGetonInfo;
import com.belmedor.cash.carsystem.service.AlarmGeton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlarmGetonInsertAdapter extends BaseAdapter {
	Activity context;
	LayoutInflater inflater;
	private ArrayList<AlarmGetonInfo> list;

	public AlarmGetonInsertAdapter(ArrayList<AlarmGetonInfo> alarmInfos,
			Activity context) {
		this.context = context;
		// A null list becomes an empty one, so getCount and getItem never see null.
		setList(alarmInfos);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private void setList(ArrayList<AlarmGetonInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<AlarmGetonInfo>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_alarm_insert, null);

			holder = new ViewHolder();
			holder.tvTitle = (TextView) view.findViewById(R.id.textView1);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvTitle.setText(list.get(position).getStationName());
		view.setOnClickListener(new View.OnClickListener() {

			// The checks run in this order: the stored-row count, then the duplicate lookup, then
			// addNewAlarm and the success Toast.
			@Override
			public void onClick(View v) {

				//$ 判断数据库中已有数目是否达到5个,达到则不允许添加

				if (FinalDb.create(context).findAll(AlarmGetonInfo.class).size() == 5) {
					Toast.makeText(context, "上车提醒不能超过五个", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				AlarmGetonInfo alarmInfo = list.get(position);
				// 判断此闹钟是否被添加过
				if (isSavedGetOn(alarmInfo.getLineName(), alarmInfo.getStationName(), alarmInfo.getIsUpDown())) {
					Toast.makeText(context, "此站点已添加", Toast.LENGTH_SHORT).show();
					return;
				}
				// The item is handed to the manager as it is, so the list row and the stored alarm
				// are the same object.
				AlarmGeton.getAlarmManager(context).addNewAlarm(alarmInfo);
				Toast.makeText(context, "添加上车提醒成功,可在上车提醒中查看", Toast.LENGTH_SHORT)
						.show();
				//$ 延迟退出
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The Handler is created in the click callback on the UI thread, so finish
						// runs on that thread after the delay.
						context.finish();
					}
				}, 100);
			}
			
			/**
			 * 方法描述：判断此闹钟是否被添加过
			 * @param lineName
			 * @param station
			 * @param isUpDown
			 * @return
			 */
			private boolean isSavedGetOn(String lineName,String station, int isUpDown) {
				// Builds the where clause by concatenation, with quotes doubled: a line named A'1
				// becomes lineName ='A''1'. isUpDown is an int that is written inside quotes.
				List<AlarmGetonInfo> list = FinalDb
						.create(context)
						.findAllByWhere(
								AlarmGetonInfo.class,
								"lineName ='" + escapeSql(lineName)
										+ "' and stationName='" + escapeSql(station)
										+ "' and isUpDown='" + isUpDown + "'");
				// A null or empty result means no saved alarm matches.
				if (list != null && list.size() > 0) {
					return true;
				}
				return false;
			}

			// 转义单引号，避免拼接进查询语句时破坏语句
			private String escapeSql(String value) {
				// Null passes through unchanged and is concatenated as the text null.
				return value == null ? null : value.replace("'", "''");
			}
		});
		return view;
	}

	class ViewHolder {
		TextView tvTitle;

	}
}
