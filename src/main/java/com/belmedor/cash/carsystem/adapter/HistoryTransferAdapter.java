/*
 * Shows saved transfer searches for one city as start＞end rows, with a trailing clear row. Each
 * Historytransfer stores its start and end as TrafficInfo JSON, parsed with a shared Gson on every
 * bind. update loads, trims and reverses the list. The per-row delete icon and the clear row
 * change the database first and then redraw.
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
import com.belmedor.cash.carsystem.bean.Historytransfer;
import com.belmedor.cash.carsystem.bean.TrafficInfo;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryTransferAdapter extends BaseAdapter {

    private Context context;
    private List<Historytransfer> list;
    private FinalDb finalDb;
    private Gson gson;
    LayoutInflater inflater;
    private String cityId;
    public HistoryTransferAdapter(Context context,String cityId  ) {
        this.context = context;
        this.cityId=cityId;
        gson = new Gson();
        finalDb = FinalDb.create(context);
        // update assigns list and uses finalDb, so finalDb has to be created before this call and
        // list is ready before any getCount.
        update();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // N entries give N+1 rows, the last one being the clear row; an empty list gives zero
        // rows.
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
        if (position == list.size()) {
            view = inflater.inflate(R.layout.clear_view, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes each listed transfer one at a time, then update reloads the list for
                    // the city.
                    for (Historytransfer transfer : list) {
                        finalDb.delete(transfer);
                    }
                    update();
                }
            });
        } else {
            ViewHolder viewHolder = null;
            // A new row and ViewHolder are inflated on each bind in this branch.
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_historyinfo, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.textView1);
                viewHolder.tvMessage = (TextView) view.findViewById(R.id.textView2);
                viewHolder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
                viewHolder.icon = (ImageView) view.findViewById(R.id.image_icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Every transfer row shows the same search icon.
            viewHolder.icon.setImageResource(R.mipmap.icon_search);
            TrafficInfo startInfo = gson.fromJson(list.get(position).getStartStation(), TrafficInfo.class);
            TrafficInfo endInfo = gson.fromJson(list.get(position).getEndStation(), TrafficInfo.class);

            // A start of A and an end of B display as A＞B, joined by a full-width greater-than
            // sign.
            viewHolder.tvTitle.setText(startInfo.getName() + "＞" + endInfo.getName());
            viewHolder.tvMessage.setVisibility(View.GONE);
            viewHolder.imagDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the captured position from both the database and the list, then
                    // redraws.
                    finalDb.delete(list.get(position));
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });


        }

        return view;
    }

    class ViewHolder {

        TextView tvTitle;
        TextView tvMessage;
        ImageView imagDelete;
        public ImageView icon;
    }

    public void update() {
        list = finalDb.findAll(Historytransfer.class);
        list=finalDb.findAllByWhere(Historytransfer.class, "cityId = '" + cityId + "'");
        // Trimming happens before reversing, so with eleven stored the first row the query
        // returned is deleted and the remaining ten are kept.
        if (list.size() > 10) {
            finalDb.delete(list.get(0));
            list.remove(0);
        }
        // Reversing last puts the rows the query returned last at the top.
        Collections.reverse(list);
        notifyDataSetChanged();
    }
}
