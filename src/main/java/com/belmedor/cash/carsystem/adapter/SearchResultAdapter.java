/*
 * ListView adapter for search results that recycles row views through a ViewHolder kept in each
 * view's tag. Each SearchInfo's type decides how its name is read. Type 0 shows the name as plain
 * text with the line icon. Type 1 holds a PoiInfo as JSON in the name, so the JSON is parsed with
 * Gson and its name field is shown with the station icon.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.PoiInfo;
import com.belmedor.cash.carsystem.bean.SearchInfo;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	List<SearchInfo> resultData;
	Context context;
	LayoutInflater inflater;

	public SearchResultAdapter(List<SearchInfo> resultData, Context context){
		this.resultData = resultData;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView index the list without a check, so they
		// rely on this count.
		return resultData != null ? resultData.size() : 0;
	}

	@Override
	public SearchInfo getItem(int position) {
		return resultData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if(view == null){
			view = inflater.inflate(R.layout.adapter_search, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView)view.findViewById(R.id.textView1);
			holder.icon = (ImageView) view.findViewById(R.id.image_icon);
			view.setTag(holder);
		}else{
			// The holder was attached when the view was created, so a recycled view reuses its
			// child views without new findViewById calls.
			holder = (ViewHolder) view.getTag();
		}
		switch (resultData.get(position).getType()) {
			case 0:
				holder.tvTitle.setText(resultData.get(position).getName());
				holder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_hisline));
				break;
			case 1:
				String historyPoint =  resultData.get(position).getName();
				// A name that is not valid PoiInfo JSON makes Gson throw here.
				holder.tvTitle.setText(new Gson().fromJson(historyPoint, PoiInfo.class).name);
				holder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_hisstation));
				break;
			// Any other type leaves whatever text and icon the recycled row last held.
			default:
				break;
		}
		return view;
	}
	class ViewHolder{
		TextView tvTitle;
		ImageView icon;
	}
}
