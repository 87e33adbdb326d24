/*
 * Fills a ListView from a StationInfo list, one row per entry. Each row has a title TextView and a
 * second TextView prefixed "经过线路:", and both are filled from getLineName. Rows are inflated once,
 * and their views are kept in a tag holder for reuse.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.StationInfo;

import java.util.List;

public class NearStationAdapter extends BaseAdapter {

	private List<StationInfo> list;

	private Context context;
	
	/**
	 * Obtained once in the constructor from the context's inflater service; a null context fails
	 * at that point.
	 */
	private LayoutInflater inflater;

	public NearStationAdapter(Context context, List<StationInfo> list) {

		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, matching how getItem indexes into the list.
		return position;
	}
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;// 避免控件初始化多次（只初始化一次）

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_near_station,
					null);
			holder = new ViewHolder();
			holder.tv_station = (TextView) convertView.findViewById(R.id.tv_station);
			holder.tv_stationinfo = (TextView) convertView.findViewById(R.id.tv_stationinfo);

			convertView.setTag(holder);
		} else {

			// A recycled row already carries its holder in the tag, so only the text is rebound
			// below.
			holder = (ViewHolder) convertView.getTag();

		}

		holder.tv_station.setText(list.get(position).getLineName());
		holder.tv_stationinfo.setText("经过线路:"+list.get(position).getLineName());
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_station;
		TextView tv_stationinfo;
	}
	



}
