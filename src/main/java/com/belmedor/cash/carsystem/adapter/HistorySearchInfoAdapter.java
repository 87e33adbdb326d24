/*
 * Shows the current city's saved search history from FinalDb, newest first, followed by a clear
 * row. Rows are either bus lines (type 0) or stations stored as PoiInfo JSON (type 1). Tapping a
 * row opens BusWaitActivity or StationLineActivity, and the delete icon removes a single entry.
 * The final clear row deletes every entry for the city and reloads through update, which repeats
 * the constructor's load, reverse and trim steps.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.activity.StationLineActivity;
import com.belmedor.cash.carsystem.bean.PoiInfo;
import com.belmedor.cash.carsystem.bean.SearchInfo;
import com.belmedor.cash.carsystem.utils.CollectRms;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistorySearchInfoAdapter extends BaseAdapter {
    private List<SearchInfo> list;
    private Context context;
    private FinalDb finalDb;
    /**
     * Read once from CollectRms under the key cityId; every query and every delete in this adapter
     * is filtered by it.
     */
    private final String cityId;


    public HistorySearchInfoAdapter(Context context) {
        this.context = context;
        finalDb = FinalDb.create(context);
        CollectRms collectRms = new CollectRms(context);
        cityId = collectRms.loadData("cityId");
        // Reversing the query result puts the rows the query returned last at the top.
        list = finalDb.findAllByWhere(SearchInfo.class, "cityId = '" + cityId + "'");
        Collections.reverse(list);
        // Keeps at most ten entries: with eleven stored, the last item after reversing is deleted
        // from the database and from the list. Only one entry is dropped per load.
        if (list.size() > 10) {
            finalDb.delete(list.get(list.size() - 1));
            list.remove(list.size() - 1);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Declared after the constructor but assigned inside it.
     */
    LayoutInflater inflater;

    @Override
    public int getCount() {
        // Adds one slot for the clear row when history exists, so three entries give four rows; an
        // empty history gives zero rows, with no clear row either.
        return list.size() > 0 ? list.size() + 1 : 0;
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
        View view = null;
        // The slot equal to list.size() is the extra last one and is drawn as the clear row.
        if (position == list.size()) {
            // The clear row is inflated fresh and gets no ViewHolder tag, which is why the reuse
            // check below also requires a tag.
            view = inflater.inflate(R.layout.clear_view, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (SearchInfo searchInfo : list) {
                        // deleteByWhere removes every row for the city at once; update then
                        // reloads an empty list, which drops the count to zero.
                        finalDb.deleteByWhere(SearchInfo.class, "cityId = '" + cityId + "'");
                    }
                    update();
                }
            });
        } else {
            ViewHolder viewHolder;
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                view = inflater.inflate(R.layout.adapter_historyinfo, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.textView1);
                viewHolder.tvMessage = (TextView) view.findViewById(R.id.textView2);
                viewHolder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
                viewHolder.icon = (ImageView) view.findViewById(R.id.image_icon);
                view.setTag(viewHolder);
            }

            // Types other than 0 and 1 leave the title and icon as they were in the reused view.
            switch (list.get(position).getType()) {
                case 0:// 公交
                    viewHolder.tvTitle.setText(list.get(position).getName());
                    viewHolder.icon.setImageDrawable(context.getResources().getDrawable(
                            R.mipmap.icon_hisline));
                    break;
                case 1:// 公交站
                    // Station entries keep the whole PoiInfo as JSON in the name field, and only
                    // its name is displayed.
                    viewHolder.tvTitle.setText(new Gson().fromJson(list.get(position).getName(), PoiInfo.class).name);
                    viewHolder.icon.setImageDrawable(context.getResources().getDrawable(
                            R.mipmap.icon_hisstation));
                    break;
            }
            // The second text line is always hidden in this list.
            viewHolder.tvMessage.setVisibility(View.GONE);
            viewHolder.imagDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes the entry at the captured position, removes that index from the list
                    // and redraws, so later rows move up by one.
                    finalDb.delete(list.get(position));
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SearchInfo searchInfo = list.get(position);

                    // The intent starts with no component, and only a case that calls setClass
                    // gives it one.
                    Intent intent = new Intent();
                    switch (searchInfo.getType()) {
                        case 0:// 公交
                            intent.putExtra("name", searchInfo.getName());
                            intent.putExtra("line_no", searchInfo.getLineNo());
                            // Line entries open with isUpDown 0 and stationNum -1.
                            intent.putExtra("isUpDown", 0);
                            intent.putExtra("stationNum", -1);
                            intent.setClass(context, BusWaitActivity.class);
                            break;
                        case 1:// 站点
                            PoiInfo poiInfo = new Gson().fromJson(searchInfo.getName(), PoiInfo.class);

                            // Only POIs whose name ends in the station suffix, in half-width or
                            // full-width brackets, open the station screen; any other POI leaves
                            // the intent without a target.
                            if (poiInfo.name.endsWith("(公交站点)")||poiInfo.name.endsWith("（公交站点）")) {
                                intent.putExtra("name", poiInfo.name);
                                intent.putExtra("stationId", poiInfo.stationId);
                                intent.setClass(context, StationLineActivity.class);
                            }
                            break;
                        default:
                            break;
                    }
                    // A row that got no target activity opens nothing.
                    if (intent.getComponent() != null) {
                        context.startActivity(intent);
                    }

                }
            });

        }
        return view;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        ImageView imagDelete;
        ImageView icon;
    }

    /**
     * Reloads with the same city filter, reversal and ten-entry trim as the constructor, then
     * redraws; call it after the stored history changes outside this adapter.
     */
    public void update() {
        list = finalDb.findAllByWhere(SearchInfo.class, "cityId = '" + cityId + "'");
        Collections.reverse(list);
        if (list.size() > 10) {
            finalDb.delete(list.get(list.size() - 1));
            list.remove(list.size() - 1);
        }
        notifyDataSetChanged();
    }
}
