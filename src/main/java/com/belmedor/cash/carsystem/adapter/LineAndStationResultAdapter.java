/*
 * Fills a ListView from a list of StationInfo, one row per entry, showing its line name and a
 * 1-based order number. Rows are inflated once, and their two TextViews are cached in a tag holder
 * for reuse.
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

/**
 * 数据适配器
 */
public class LineAndStationResultAdapter extends BaseAdapter{

	public Context context;
	public List<StationInfo> parentResult;
 
 
	/**
	 * Taken from the context's layout-inflater service in the constructor, so the context must be
	 * non-null there.
	 */
	LayoutInflater inflater;

	public LineAndStationResultAdapter(Context context,
									   List<StationInfo> parentResult) {

		this.context = context;
		this.parentResult = parentResult;
	 
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count follows the list passed in, so a caller that changes that list must still
		// notify the adapter itself.
		return this.parentResult.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Parent holder;

		if (convertView == null) {
			holder = new Parent();
			convertView = inflater.inflate(R.layout.adapter_lineandstation_result,
					null);
			holder.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
			holder.orderView = (TextView) convertView.findViewById(R.id.orderView);

			convertView.setTag(holder);
		} else {

			holder = (Parent) convertView.getTag();

		}
		holder.tvResult.setText(parentResult.get(position).getLineName());
        // Position is zero-based, so position+1 shows the first row as "1". The int addition is
        // evaluated before the string concatenation because Java works left to right.
        holder.orderView.setText(position+1+"");
		return convertView;
	}

	/**
	 * Row holder stored as the view tag, so findViewById runs only when a row is first inflated.
	 */
	private class Parent {
		private TextView tvResult;
		private TextView orderView;
	}




}
