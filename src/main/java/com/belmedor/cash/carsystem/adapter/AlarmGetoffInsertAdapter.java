/*
 * Lists stations that can get a get-off alarm. Tapping a row saves that AlarmGetoffInfo to
 * FinalDb, unless five alarms are already stored or the station is already saved. After saving it
 * starts the AlarmGetoff service, shows a toast and closes the activity 100 ms later.
 */
package com.belmedor.cash.carsystem.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.AlarmGetoffInfo;
import com.belmedor.cash.carsystem.service.AlarmGetoff;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlarmGetoffInsertAdapter extends BaseAdapter {
	private  ArrayList<AlarmGetoffInfo> list;
	Activity context;
	LayoutInflater inflater;
	
	 public AlarmGetoffInsertAdapter(ArrayList<AlarmGetoffInfo> list,
			Activity context) {
		this.context = context;
		setList(list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	
	
	/**
	 * A null list becomes an empty ArrayList, so getCount returns 0 instead of throwing.
	 */
	private void setList(ArrayList<AlarmGetoffInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<AlarmGetoffInfo>();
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

	class ViewHolder {
		TextView tvTitle;
		}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			// Inflated without a parent; the holder is kept in the view tag for recycled rows.
			view = inflater.inflate(R.layout.adapter_alarm_insert, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvTitle.setText(list.get(position).getStationName());
		//点击添加
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FinalDb db = FinalDb.create(context);
				List<AlarmGetoffInfo> alarm_list = db.findAll(AlarmGetoffInfo.class);
				// Counts every stored alarm: with 5 saved the tap is refused, with 4 a fifth is
				// allowed.
				if (alarm_list.size() == 5) {
					Toast.makeText(context, "下车提醒不能超过五个", Toast.LENGTH_SHORT).show();
					return;
				}
				AlarmGetoffInfo alarmInfo = list.get(position);
				// The duplicate check looks the station up with findById using its stationId.
				if (isSaved(alarmInfo.getStationId())) {
					Toast.makeText(context, "此站点已添加", Toast.LENGTH_SHORT).show();
				}else {
					FinalDb.create(context).save(alarmInfo);
					context.startService(new Intent(context, AlarmGetoff.class));
					Toast.makeText(context, "添加下车提醒成功,可在下车提醒中查看", Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Closes the activity 100 ms after the save; the toast shown just
							// before it still appears.
							context.finish();
							
						}
					}, 100);
				}
			}

			private boolean isSaved(String stationId) {
				AlarmGetoffInfo alarmInfo = FinalDb.create(context).findById(stationId, AlarmGetoffInfo.class);
				return alarmInfo != null;
			}
		});
		return view;
	}
	
}
