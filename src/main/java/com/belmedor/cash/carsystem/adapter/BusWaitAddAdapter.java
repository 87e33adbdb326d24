/*
 * Lists candidate bus-wait stops by station name and lets the user save a tapped stop as a
 * followed stop. A tap first reads the BusWaitInfo rows stored in FinalDb against a count of five.
 * It then asks isSaved whether a row with the same line, station and end station already exists.
 * Only when both checks pass does a SimpleListDialog of tags open. Choosing a tag saves the record
 * locally, posts it to the server through sendWaitAttention, and closes the dialog and the hosting
 * Activity shortly after.
 */
package com.belmedor.cash.carsystem.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.supermap.android.maps.Point2D;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.BusWaitInfo;
import com.belmedor.cash.carsystem.dialog.SimpleListDialog;
import com.belmedor.cash.carsystem.utils.HttpUtils;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 候车Add Adapter
 *
 */
public class BusWaitAddAdapter extends BaseAdapter {
    /**
     * Rows shown by the list, indexed directly by position in every adapter method, so changes to
     * it must be followed by a notify call.
     */
    private List<BusWaitInfo> infos;

    /**
     * Used to inflate rows, open FinalDb, show toasts and the dialog, and finish the screen once a
     * stop is saved, so it has to be an Activity rather than any Context.
     */
    Activity context;

    public BusWaitAddAdapter(Activity context, List<BusWaitInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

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
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as a tag, so findViewById only runs when a
        // row is first inflated.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.adapter_buswait_add, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) itemView.findViewById(R.id.textView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        viewHolder.tvTitle.setText(infos.get(position).getStationName());

        // The listener is set again on every bind so the captured position matches the row
        // currently shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored count is read fresh from the database on each tap, so stops saved
                // from other screens count too; at five the tap only shows a toast.
                if (FinalDb.create(context).findAll(BusWaitInfo.class).size() == 5) {
                    Toast.makeText(context, "候车关注不能超过五个", Toast.LENGTH_SHORT).show();
                } else {
                    final BusWaitInfo busWaitInfo = infos.get(position);

                    // A stop matching an existing row on line name, station name and end station
                    // name is not saved a second time.
                    if (isSaved(busWaitInfo)) {
                        Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
                    } else {
                        final SimpleListDialog mDialog = new SimpleListDialog(context);
                        mDialog.setTitle("设置标签");
                        mDialog.setTitleLineVisibility(View.GONE);
                        // Tag names come from a string array resource, and the index the dialog
                        // reports maps straight back into this array.
                        final String[] tags = context.getResources().getStringArray(R.array.busWaitInfotag);
                        mDialog.setAdapter(new SimpleListDialogAdapter(context, tags));
                        mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

                            @Override
                            public void onItemClick(int index) {
                                busWaitInfo.setTag(tags[index]);

                                // Saves the same BusWaitInfo object held in the list, now carrying
                                // the chosen tag.
                                FinalDb.create(context).save(busWaitInfo);

                                Toast.makeText(context, "添加关注成功,可在候车关注中查看", Toast.LENGTH_SHORT).show();
                                // The upload is asynchronous, and its result has no effect on the
                                // local save or on closing the screen.
                                sendWaitAttention(busWaitInfo);
                                // Cancels the dialog and finishes the Activity 100 ms later
                                // through a Handler on the calling thread's looper, instead of
                                // inside the click callback itself.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        mDialog.cancel();
                                        context.finish();
                                    }
                                }, 100);
                            }
                        });
                        mDialog.show();
                    }
                }
            }
        });
        return itemView;
    }

    /**
     * Sends the user's current position together with the saved stop's line and station fields as
     * form parameters; type is always sent as "0".
     */
    private void sendWaitAttention(BusWaitInfo busWaitInfo) {

        // LocationUtil holds the last position in GCJ-02, which is converted back to WGS-84 so
        // that lng and lat go out as GPS coordinates.
        Point2D geoPointWGS84 = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);

        AjaxParams params = new AjaxParams();
        params.put("lng", geoPointWGS84.x + "");// 当前位置
        params.put("lat", geoPointWGS84.y + "");
        params.put("districtName", LocationUtil.districtName); // 区域
        params.put("lineName", busWaitInfo.getLinename());
        params.put("lineNo", busWaitInfo.getLineNo());
        params.put("stationName", busWaitInfo.getStationName());
        params.put("stationNo", busWaitInfo.getStationNo());
        // Numbers become strings by appending an empty string, because AjaxParams stores string
        // values.
        params.put("isUpDown", busWaitInfo.getIsUpDown() + "");
        params.put("stationNum", busWaitInfo.getStationNum().intValue() + "");
        params.put("type", "0");

        Log.i("MSG", "params.getParamString()  " + params.getParamString());
        Log.i("MSG", "districtName  " + LocationUtil.districtName);
        Log.i("MSG", "WaitedBusInfo.getLinename()  " + busWaitInfo.getLinename());
        Log.i("MSG", "WaitedBusInfo.getStationName()  " + busWaitInfo.getStationName());
        // NetUtils.host turns this address into the final endpoint; the reply is handled in the
        // callbacks below.
        HttpUtils.getSington(context).post(NetUtils.host("https://api.busoperator.example/WifiBusInterface/ana/sendWaitAttention.action"), params, new HttpUtils.ResultCallBack() {

            @Override
            public void onSuccess(Object t) {

                try {
                    Log.i("MSG", "result  " + t.toString());
                    JSONObject jsonObject = new JSONObject(t.toString());
                    // The reply is parsed and resultCode is read only to check its shape; a
                    // malformed body or a missing field ends in a printed JSONException.
                    jsonObject.getInt("resultCode");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.i("MSG",
                        "result " + t.toString() + " errorNo " + errorNo + " strMsg " + strMsg);

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Any row that matches on line name, station name and end station name counts as saved. Each
     * value passes through escapeSql before it is quoted into the where clause; for example, a
     * station named O'Hare becomes 'O''Hare' in the query.
     */
    private boolean isSaved(BusWaitInfo busWaitInfo) {
        List<BusWaitInfo> list = FinalDb
                .create(context)
                .findAllByWhere(
                        BusWaitInfo.class,
                        "linename ='" + escapeSql(busWaitInfo.getLinename()) + "' and stationName='"
                                + escapeSql(busWaitInfo.getStationName()) + "'" + " and endStationName='"
                                + escapeSql(busWaitInfo.getEndStationName()) + "'");
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    // Doubles single quotes so values can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value stays null, and string concatenation then writes it into the clause as the
        // text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Caches the row's title view so that getView can skip the lookup when a row is reused.
     */
    class ViewHolder {
        TextView tvTitle;
    }
}
