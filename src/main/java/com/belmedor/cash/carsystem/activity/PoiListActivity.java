/*
 * Shows a list of points of interest passed in by the launching screen, and runs location tracking
 * while the screen exists. Each row shows a name and address and has two actions. The map action
 * opens PoiMapSearchActivity with the chosen entry. The transfer action runs a transit query on a
 * background thread and then, on the UI thread, opens a walking map, a list of transfer solutions,
 * or a toast. The adapter is bound only after the views are looked up, since it needs the
 * ListView.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.PoiInfo;
import com.belmedor.cash.carsystem.bean.TrafficInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil;

import java.util.ArrayList;
import java.util.List;

public class PoiListActivity extends Base2Activity implements View.OnClickListener {

    private ImageButton btnback;
    private ListView listview;
    private ArrayList<PoiInfo> poiList;
    private PoiAdapter poiAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_poilist);

        // Unchecked cast, so the launching Intent must have stored an ArrayList of PoiInfo under
        // the "data" key.
        poiList = (ArrayList<PoiInfo>) getIntent().getSerializableExtra("data");

        // Started here and released in onDestroy, so location updates last only as long as this
        // screen.
        LocationUtil.startLoction(PoiListActivity.this);
        getView();
        initEvent();
    }

    private void initEvent() {
        // Must run after getView, because listview is only assigned there.
        poiAdapter = new PoiAdapter(context, poiList);
        listview.setAdapter(poiAdapter);
    }

    private void getView() {
        btnback = (ImageButton) findViewById(R.id.btn_back);
        btnback.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtil.disposeLoction();
    }

    /**
     * Renders poiList rows and owns the transfer query started from a row.
     */
    class PoiAdapter extends BaseAdapter {
        List<PoiInfo> list;
        LayoutInflater inflater;
        Context context;
        /**
         * Set by each startQuery call and dismissed once that query's result reaches the UI
         * thread.
         */
        ProgressDialog dialog;

        public PoiAdapter(Context cxt, List<PoiInfo> list) {
            super();
            this.list = list;
            this.context = cxt;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The row position serves as the id, because the items carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles row views: inflation and view lookups happen only for new rows, and reused
            // rows get their holder back from the tag.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_poiinfo, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.view_map = convertView.findViewById(R.id.view_map);
                holder.view_transfer = convertView.findViewById(R.id.view_transfer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are set again on every bind, so a recycled row acts on the entry it now
            // shows, not the one it was first built for.
            final PoiInfo info = list.get(position);
            holder.view_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("poiinfo", info);
                    bundle.putInt("type", 2);
                    openActivity(PoiMapSearchActivity.class, bundle);
                }
            });
            holder.view_transfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start point gets only a name; no coordinates are set for it here.
                    TrafficInfo startInfo = new TrafficInfo();
                    startInfo.setName("我的位置");

                    TrafficInfo endInfo = new TrafficInfo();
                    endInfo.setName(info.name);
                    // Coordinates become strings by concatenation, with x as longitude and y as
                    // latitude.
                    endInfo.setLng("" + info.point2d.x);
                    endInfo.setLat("" + info.point2d.y);
                    startQuery(startInfo, endInfo);
                }
            });
            holder.tv_name.setText(info.name);
            holder.tv_address.setText("地址:" + info.address);

            return convertView;
        }

        private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo) {

            //在主线程中显示进度对话框
            dialog = showProgressDialog(null, "正在查询，请稍后...", null);

            // The city number appears twice in the path. For example, "01" gives IP_MAP +
            // "/traffictransferanalyst-TM01/restjsr/traffictransferanalyst/transferNetwork-TM01".
            String cityNo = crm.loadData("cityNo");
            final String url = NetUtils.IP_MAP + "/traffictransferanalyst-TM" + cityNo + "/restjsr/traffictransferanalyst/transferNetwork-TM" + cityNo;

            //网络线程
            new Thread() {
                // Kept as a field of the thread so the UI Runnable below can read the result that
                // run() assigns.
                TrafficTransferUtil.SolutionsResult solutionsResult;

                public void run() {
                    TransferTactic transferTactic = TransferTactic.LESS_TIME;
                    solutionsResult = TrafficTransferUtil.
                            excuteTransferAnalyst(context, url, transferTactic, startInfo, endInfo, true);
                    // The dialog, the new activities and the toast all have to be handled on the
                    // UI thread, so the result is posted back here.
                    PoiListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // A walking suggestion takes precedence over any transit solutions.
                            if (solutionsResult != null && solutionsResult.suggestWalking) {
                                TrafficTransferUtil.openWalkingMapActivity(
                                        context, startInfo, endInfo);
                            } else if (solutionsResult != null && solutionsResult.groupNames.size() >= 1 &&
                                    solutionsResult.groupNames.size() == solutionsResult.pathsResults.size()) {
                                Intent intent = new Intent(context, TransferSolutionsListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("result", solutionsResult);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context,
                                        context.getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }.start();
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_address;
            View view_map;
            View view_transfer;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
