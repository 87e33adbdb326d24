/*
 * Lists the saved boarding alarms that AlarmGeton's manager returns and lets each row switch its
 * alarm on or off, change its lead-station count or time range, or delete it. The list is fetched
 * once in the constructor, and every row edit changes that same AlarmGetonInfo object. The switch
 * goes through the manager's resumeAlarm and stopAlarm. Count and time edits are written with
 * FinalDb.update and then redrawn with notifyDataSetChanged. Deleting goes through the manager's
 * removeAlarm and, once the list is empty, calls updateUI on the hosting AlarmGetonActivity.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.AlarmGetonActivity;
import com.belmedor.cash.carsystem.base.BaseDialog;
import com.belmedor.cash.carsystem.bean.AlarmGetonInfo;
import com.belmedor.cash.carsystem.dialog.SimpleListDialog;
import com.belmedor.cash.carsystem.dialog.TimeRangeDialog;
import com.belmedor.cash.carsystem.service.AlarmGeton;
import com.belmedor.cash.carsystem.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlarmGetonAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * Shared by every getView call and reassigned on each bind; the row listeners capture
	 * position, not this field, so they keep pointing at their own item.
	 */
	ViewHolder holder = null;
	List<AlarmGetonInfo> data;
	/**
	 * Rebuilt on every bind; the station-count dialog reads it by index to turn the chosen row
	 * back into a number.
	 */
	List<String> stationCountOptions;
	
	
	public AlarmGetonAdapter(Context context){
		// Fetched only here, so alarms added elsewhere after construction do not appear unless
		// this list is the manager's own live list.
		data = AlarmGeton.getAlarmManager(context).getAlarmGetonInfos();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list from the manager gives an empty view with no rows instead of a
		// NullPointerException.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the AlarmGetonInfo, so callers of getItem must
		// look the item up in data themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row is inflated only when there is no recycled view; a recycled view brings back
		// its holder through the tag.
		if(view==null){
			view = inflater.inflate(R.layout.adapter_alarmgeton, null);
			
			holder = new ViewHolder();
			holder.tvOption = (TextView) view.findViewById(R.id.tv_option);
			holder.btnSwitch = (SwitchButton) view.findViewById(R.id.btn_switch);
			holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			holder.tv_stationcount_select_layout=(LinearLayout) view.findViewById(R.id.tv_stationcount_select_layout);
			holder.tv_stationcount_select= (TextView) view.findViewById(R.id.tv_stationcount_select);
			holder.tv_time_select_layout=(LinearLayout) view.findViewById(R.id.tv_time_select_layout);
			holder.tv_time_select= (TextView) view.findViewById(R.id.tv_time_select);
			holder.tv_delete=(LinearLayout) view.findViewById(R.id.tv_delete);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.tvOption.setText(data.get(position).getStationName());
		holder.tv_distance.setText(data.get(position).getLineName()+"  开往:"+data.get(position).getOrientationInfo());
		
		// The listener is attached before setChecked below, so any callback that call triggers
		// goes to this row's position and not to the position a recycled view was last bound to.
		holder.btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				data.get(position).setAlarmSwitch(isChecked);
				if(isChecked){
					AlarmGeton.getAlarmManager(context).resumeAlarm(data.get(position));
				}else{
					AlarmGeton.getAlarmManager(context).stopAlarm(data.get(position));
				}
			}
		});
		
		holder.btnSwitch.setChecked(data.get(position).getAlarmSwitch());
		
		stationCountOptions=new ArrayList<String>();
		stationCountOptions.add("1站");
		stationCountOptions.add("2站");
		stationCountOptions.add("3站");
		stationCountOptions.add("4站");
		stationCountOptions.add("5站");
		// Shows the stored count with the station suffix, for example 2 becomes "2站".
		holder.tv_stationcount_select.setText("提前提醒:"+data.get(position).getStationCount()+"站");
		holder.tv_stationcount_select_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleListDialog mDialog = new SimpleListDialog(context);
				mDialog.setTitle("设定提前提醒");
				
				mDialog.setTitleLineVisibility(View.GONE);
				mDialog.setAdapter(new SimpleListDialogAdapter(context, stationCountOptions));
				mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						AlarmGetonInfo alarmInfo=data.get(position);
						// Strips the suffix and parses the rest, for example option index 2 gives
						// "3站", then "3", then 3.
						alarmInfo.setStationCount(Integer.parseInt(stationCountOptions.get(pos).replace("站", "")));
						// Saves the change straight to the database, not through the alarm
						// manager, and then redraws so the label shows the new count.
						FinalDb.create(context).update(alarmInfo);
						notifyDataSetChanged();
					}
				});
				mDialog.show();
			}
		});
		holder.tv_time_select.setText(data.get(position).getStartTime()+"-"+data.get(position).getEndTime());
		holder.tv_time_select_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeRangeDialog mDialog = new TimeRangeDialog(context);
				mDialog.setTitle("设置提醒时间段");
				// Opens the dialog with the current start and end, which are shown as "start-end"
				// on the row.
				mDialog.setValues(data.get(position).getStartTime(),data.get(position).getEndTime());
				mDialog.setOnConfirmListener(new TimeRangeDialog.OnConfirmListener() {

					@Override
					public void onConfirmClick(String minValue,String maxValue
							) {

						data.get(position).setStartTime(minValue);
						data.get(position).setEndTime(maxValue);
						// Both bounds are set on the item before one update writes them together.
						FinalDb.create(context).update(data.get(position));
						notifyDataSetChanged();
					}
				});
				mDialog.show();
			}
		});
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseDialog dialog = BaseDialog.getDialog(context, "提示", "是否删除此闹铃?", "确定", 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removal goes through the manager so the alarm is cancelled as well as
						// removed; the context must be an AlarmGetonActivity for the cast below,
						// which runs only when no rows remain.
						AlarmGeton.getAlarmManager(context).removeAlarm(data.get(position));
						notifyDataSetChanged();
						if (data.size() < 1) {
							((AlarmGetonActivity) context).updateUI();
						}	
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		return view;
	}
	class ViewHolder{
		TextView tvOption;
		SwitchButton btnSwitch;
		TextView tv_distance;
		LinearLayout tv_stationcount_select_layout;
		TextView tv_stationcount_select;
		LinearLayout tv_time_select_layout;
		TextView tv_time_select;
		LinearLayout tv_delete;
	}
}
