/*
 * Lists the saved get-off alarms and lets the user switch each on or off, change its alert
 * distance or delete it. Each row shows the station name, the distance from the current position,
 * the switch state and the chosen alert distance. Each change is written to FinalDb first, then
 * the list is refreshed and the AlarmGetoff service is started again. The data list belongs to the
 * activity and is changed in place on delete; when it becomes empty, context.updateUI is called.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.supermap.android.maps.Point2D;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.AlarmGetoffActivity;
import com.belmedor.cash.carsystem.base.BaseDialog;
import com.belmedor.cash.carsystem.bean.AlarmGetoffInfo;
import com.belmedor.cash.carsystem.dialog.SimpleListDialog;
import com.belmedor.cash.carsystem.service.AlarmGetoff;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;
import com.belmedor.cash.carsystem.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class AlarmGetoffAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	List<AlarmGetoffInfo> data;
	AlarmGetoffActivity context;
	/**
	 * Holds the holder of the row bound most recently by getView.
	 */
	ViewHolder holder = null;
	NetworkInfo netCheck;
	Handler handler;
	FinalDb finalDb;
	LocationListener locationListener ;

	/**
	 * Rebuilt with the same five labels on every getView call.
	 */
	List<String>distanceOptions;
	public AlarmGetoffAdapter( List<AlarmGetoffInfo> alarmInfos,AlarmGetoffActivity context){
		data = alarmInfos;
		this.context = context;
		handler = new Handler();
		finalDb = FinalDb.create(context);
		inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AlarmGetoffInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		TextView tvOption;
		SwitchButton btnSwitch;
		TextView tv_distance;
		LinearLayout tv_distance_select_layout;
		TextView tv_distance_select;
		LinearLayout tv_delete;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated without a parent; the holder is cached in the view tag so recycled rows
			// skip the findViewById calls.
			view = inflater.inflate(R.layout.adapter_alarmgetoff, null);
			holder = new ViewHolder();
			holder.tvOption = (TextView) view.findViewById(R.id.tv_option);
			holder.btnSwitch = (SwitchButton) view.findViewById(R.id.btn_switch);
			holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			holder.tv_distance_select_layout = (LinearLayout) view.findViewById(R.id.tv_distance_select_layout);
			holder.tv_distance_select = (TextView) view.findViewById(R.id.tv_distance_select);
			holder.tv_delete = (LinearLayout) view.findViewById(R.id.tv_delete);
			view.setTag(holder);

		}else {
			holder = (ViewHolder) view.getTag();
		}
			holder.tvOption.setText(data.get(position).getStationName());
		data.get(position).getLng();
		// The current position is stored as GCJ-02 and is converted back to WGS-84 ("lon"/"lat"
		// keys) before it is measured against the row's lng/lat.
		Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
		Point2D geoPointWGS84 = new Point2D(map.get("lon"),map.get("lat"));
		//当前位置距离下车点距离
		double distance =LocationUtil.getDistance(data.get(position).getLng(), data.get(position).getLat(),geoPointWGS84.x,geoPointWGS84.y);
		// The double is added to the text with no rounding.
		holder.tv_distance.setText("距离:"+distance+"米");

		// The switch state is stored as the text "true"/"false". Anything other than "true" shows
		// off. The recycled row's listener is dropped first, so setting the state writes nothing.
		holder.btnSwitch.setOnCheckedChangeListener(null);
		// Uses equals on getAlarmSwitch, so a null value throws here.
		if (data.get(position).getAlarmSwitch().equals("true")) {
			holder.btnSwitch.setChecked(true);
		}else {
			holder.btnSwitch.setChecked(false);
		}
		holder.btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved as "true" or "false" through string concatenation, which matches the check
				// above.
				data.get(position).setAlarmSwitch(""+isChecked);
				finalDb.update(data.get(position));
				AlarmGetoffAdapter.this.notifyDataSetChanged();
				// Starts the service again after the database write, so it is started only once
				// the new state is stored.
				context.startService(new Intent(context,AlarmGetoff.class));
				Toast.makeText(context, isChecked ? "开启闹铃":"关闭闹铃", Toast.LENGTH_SHORT).show();
				
			}
		});
		//设置距离
		distanceOptions = new ArrayList<String>();
		// Labels carry the unit; the chosen one is saved with "米" removed, e.g. "1500米" becomes
		// "1500".
		distanceOptions.add("500米");
		distanceOptions.add("1000米");
		distanceOptions.add("1500米");
		distanceOptions.add("2000米");
		distanceOptions.add("2500米");
		// The stored distance has no unit, so "米" is added back for display.
		holder.tv_distance_select.setText("提醒距离: "+data.get(position).getDistance()+"米");
		holder.tv_distance_select_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final SimpleListDialog mDialog = new SimpleListDialog(context);  
				mDialog.setTitle("设定提醒距离");  
				mDialog.setTitleLineVisibility(View.GONE);  
				mDialog.setAdapter(new SimpleListDialogAdapter(context, distanceOptions));  
				mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {  
				    @Override
				    public void onItemClick(final int index) {  
				    	// Posted to the Handler created in the constructor on the thread that
				    	// built the adapter.
				    	handler.post(new Runnable() {
							
							@Override
							public void run() {
								holder.tv_distance_select.setText("提醒距离: "+distanceOptions.get(index));
								AlarmGetoffInfo alarmInfo = data.get(position);
								// Changes the shared list entry directly, then saves that same
								// object.
								alarmInfo.setDistance(distanceOptions.get(index).replace("米", ""));
								finalDb.update(alarmInfo);
								notifyDataSetChanged();
								context.startService(new Intent(context, AlarmGetoff.class));
							}
						});
				    	
				    	
				    }
				});  
				mDialog.show();
			}
		});

		holder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//删除
				BaseDialog dialog = BaseDialog.getDialog(context,"提示","是否删除此闹铃?","确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Deletes from the database first, then from the list, at the position
						// captured when the row was bound.
						finalDb.delete(data.get(position));
						data.remove(position);
						AlarmGetoffAdapter.this.notifyDataSetChanged();
						context.startService(new Intent(context, AlarmGetoff.class));
						// Once the last alarm is gone, the activity refreshes its own screen.
						if (data.size() < 1) {
							context.updateUI();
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
	

}
