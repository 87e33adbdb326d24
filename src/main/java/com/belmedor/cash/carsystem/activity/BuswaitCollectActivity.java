/*
 * Lists the saved bus-wait rows from the finalDb table of BusWaitInfo, filtered by the city stored
 * under "cityId". The adapter and both click listeners share the single infos list, so a list
 * position is also an index into infos. load clears and refills infos on every onResume and after
 * every delete. It then notifies the adapter and shows or hides the empty image.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.BusWaitInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 候车关注: the bus waits saved for the current city. A tap opens the line at the saved station;
 * a long press offers to remove it.
 */
public class BuswaitCollectActivity extends Base2Activity implements View.OnClickListener {
    private ImageButton btnBack;
    private ListView listView;
    private View empty;
    /**
     * Final, so the adapter always reads the same list object; load changes its contents in place.
     */
    private final List<BusWaitInfo> infos = new ArrayList<BusWaitInfo>();
    private CollectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_buswait_collect);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        listView = (ListView) findViewById(R.id.listview);
        empty = findViewById(R.id.image_empty);
        btnBack.setOnClickListener(this);
        adapter = new CollectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes infos directly, because the adapter draws infos in order.
                BusWaitInfo info = infos.get(position);
                Bundle bundle = new Bundle();
                // The keys name, line_no, isUpDown, stationName and stationNum are the extras that
                // BusWaitActivity receives.
                bundle.putString("name", info.getLinename());
                bundle.putString("line_no", info.getLineNo());
                bundle.putInt("isUpDown", info.getIsUpDown());
                bundle.putString("stationName", info.getStationName());
                // -1 lets the line screen pick the nearest station.
                bundle.putInt("stationNum", info.getStationNum() == null ? -1 : info.getStationNum());
                openActivity(BusWaitActivity.class, bundle);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Final, so the dialog's confirm handler can reach the row that was long-pressed.
                final BusWaitInfo info = infos.get(position);
                new AlertDialog.Builder(BuswaitCollectActivity.this)
                        .setMessage("取消关注" + info.getLinename() + " " + info.getStationName() + "?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the row from the database, then reloads, so the list and
                                // the empty image match the table again.
                                finalDb.delete(info);
                                load();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // A null cityId means no city is stored, and the check below then keeps every row.
        String cityId = crm.loadData("cityId");
        infos.clear();
        for (BusWaitInfo info : finalDb.findAll(BusWaitInfo.class)) {
            // Rows saved without a city (from the add screen) show in every city.
            if (cityId == null || info.getCityId() == null || cityId.equals(info.getCityId())) {
                infos.add(info);
            }
        }
        // Notifying after the refill makes the list redraw from the new contents of infos.
        adapter.notifyDataSetChanged();
        empty.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    class CollectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change when load reorders or drops rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // convertView is reused when the list passes one back. Rows use the platform's
                // two-line item layout.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            BusWaitInfo info = infos.get(position);
            // A null tag adds no prefix; a tag "x" puts "[x] " before the line name.
            String tag = info.getTag() == null ? "" : "[" + info.getTag() + "] ";
            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(tag + info.getLinename() + "  " + info.getStationName());
            ((TextView) convertView.findViewById(android.R.id.text2))
                    .setText("开往 " + info.getEndStationName());
            return convertView;
        }
    }
}
