/*
 * Fills a ListView with nearby bus lines from a NearLineInfo list. Each row shows the line name,
 * its destination in parentheses, and one combined line of nearest stop and operating hours. Rows
 * are inflated once, and their TextViews are cached in a tag holder for reuse.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.NearLineInfo;

import java.util.List;

public class NearLineAdapter extends BaseAdapter {

	private List<NearLineInfo> list;

	private Context context;
	
	LayoutInflater inflater;

	public NearLineAdapter(Context context, List<NearLineInfo> list) {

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
		// The position doubles as the id, so an id stays tied to an entry only while the list is
		// not reordered.
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;// 避免控件初始化多次（只初始化一次）

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_near_line,
					null);
			holder = new ViewHolder();
			holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			holder.tv_lineinfo = (TextView) convertView.findViewById(R.id.tv_lineinfo);
			holder.tv_orientation = (TextView) convertView.findViewById(R.id.tv_orientation);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		holder.tv_line.setText(list.get(position).getLineName());
		// trim strips surrounding whitespace from the destination; a null value from getToStation
		// would throw NullPointerException here.
		holder.tv_orientation.setText("(开往:"+list.get(position).getToStation().trim()+")");
		// Line breaks are removed from the stop name and the hours, and each is trimmed so both
		// fit on one line, joined by a "|" separator. For example, stop "A\n" with hours "
		// 6:00-22:00 " gives 最近站点:A|运营时间:6:00-22:00.
		holder.tv_lineinfo.setText("最近站点:"+list.get(position).getStationName().replace("\n","").trim()+"|运营时间:"+list.get(position).getTimeInfo().replace("\n","").trim());
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_line;
		TextView tv_lineinfo;
		public TextView tv_orientation;

	}
	



}
