/*
 * Lets the user pick a start or end point, which the caller passes in the "startorend" extra, from
 * saved history, a text search, the current location or a map screen. With an empty search box the
 * list shows FinalDb history rows for the current city. Each text change starts a QueryRunnable
 * thread that runs DataUtil.excute_geoSQL and posts the result to the UI thread. There
 * showQueryResult fills the shared likeStations list, sorts it and hands it to TrafficAdapter. A
 * chosen point is saved to history if it is new, broadcast on Constants.updateBroadcast with the
 * startorend value, and the screen finishes 100 ms later.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.supermap.android.data.GetFeaturesResult;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;
import com.supermap.services.components.commontypes.Feature;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.TrafficInfo;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.DataUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class TransferChooseActivity extends BaseActivity {
    @BindView(R.id.btn_back)
    ImageButton btnBack;

    @BindView(R.id.editText_place)
    EditText editTextPlace;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.btn_refresh)
    Button btnRefresh;
    /**
     * Holds the most recent query thread; it is replaced on every non-empty text change and
     * interrupted before a new query starts and in onDestroy.
     */
    private QueryRunnable searchThread;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.btn_locaiton)
    LinearLayout btnLocaiton;
    @BindView(R.id.btn_map)
    LinearLayout btnMap;

    /**
     * Set to "0" when the last query returned a result and "1" when it returned null.
     */
    private String isError = "0";
    /**
     * Read from the "startorend" extra, default 0, and passed on to every broadcast and to the map
     * screen so the receiver knows which endpoint was chosen.
     */
    private int startOrEnd;
    /**
     * Search results shared by showQueryResult, TrafficAdapter and the item click listener; list
     * positions index straight into it once TrafficAdapter is set.
     */
    List<TrafficInfo> likeStations = new ArrayList<>();

    private String cityId;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_transfer_choose;
    }

    @Override
    public void initView() {
        // Must be loaded before the history adapter is built, because the adapter's update()
        // filters records by cityId.
        cityId = rms.loadData("cityId");
        Intent intent = getIntent();
        startOrEnd = intent.getIntExtra("startorend", 0);
        listView.setAdapter(new HisLocationInfoAdapter(ctx, startOrEnd));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Returns when no search results have been loaded, so a click cannot index into an
                // empty list.
                if (likeStations == null || likeStations.size() <= 0)
                    return;

                Log.i("MSG", "setOnItemClickListener  通过搜索获取起始点");
                // The result is stored only when no record with the same name exists for this
                // city, so choosing the same place twice does not duplicate history.
                if (!historyIssaved(likeStations.get(position).getName())) {
                    finalDb.save(likeStations.get(position));
                }
                exit(likeStations.get(position));

            }
        });
    }

    @Override
    public void initListener() {
        editTextPlace.addTextChangedListener(new TextChange());
    }

    @Override
    public void initData() {

    }

    @Override
    @OnClick({R.id.btn_back, R.id.btn_locaiton, R.id.btn_map})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_locaiton:
                // Without a location fix the user gets a toast and the screen stays open.
                if (LocationUtil.geoPointGCJ02 == null) {
                    toast("定位失败");
                    break;
                }
                TrafficInfo trafficInfo = new TrafficInfo();
                trafficInfo.setName("我的位置");
                // The current position is converted to Mercator coordinates and stored as strings,
                // the same form that search results use for lng and lat.
                Point2D mapPoint = Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
                trafficInfo.setLng(mapPoint.x + "");
                trafficInfo.setLat(mapPoint.y + "");
                exit(trafficInfo);
                break;
            case R.id.btn_map:
                // Flag 4 and the endpoint are passed on; whatever the map screen returns is
                // handled in onActivityResult.
                Intent intent = new Intent(ctx, MapDisplayActivity.class);
                intent.putExtra("flag", 4);
                intent.putExtra("startorend", startOrEnd);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting sets the flag that QueryRunnable checks after its query, so a late result
        // is not posted to a destroyed activity.
        if (searchThread != null) {
            searchThread.interrupt();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the map screen closes this screen as well; any other result code leaves
        // it open, and requestCode is not checked.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Shows this city's history in reversed store order, plus one trailing row that clears all of
     * it; it opens its own FinalDb instance.
     */
    private class HisLocationInfoAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private int startOrEnd;

        private Context context;
        private FinalDb finalDb;

        public HisLocationInfoAdapter(Context context, int startOrEnd) {
            this.context = context;
            this.startOrEnd = startOrEnd;
            finalDb = FinalDb.create(context);
            update();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // 有记录时额外多出一行“清空”
        @Override
        public int getCount() {
            // With 3 records the count is 4 and position 3 is the clear row; with none the count
            // is 0, so no clear row appears.
            return list.size() > 0 ? (list.size() + 1) : 0;
        }

        private List<TrafficInfo> list;

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            // The position just past the records is the clear row: it deletes every loaded record
            // from the database and then reloads.
            if (position == list.size()) {
                v = inflater.inflate(R.layout.clear_view, null);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (TrafficInfo trafficInfo : list) {
                            finalDb.delete(trafficInfo);
                        }
                        update();
                    }
                });

            } else {
                ViewHolder holder = null;
                // v is always null here, so every row is freshly inflated and convertView is never
                // reused.
                if (v == null) {
                    v = inflater.inflate(R.layout.adapter_historyinfo, null);
                    holder = new ViewHolder();
                    holder.tvTitle = (TextView) v.findViewById(R.id.textView1);
                    holder.tvMessage = (TextView) v.findViewById(R.id.textView2);
                    holder.imagDelete = (ImageView) v.findViewById(R.id.imageView_delete);
                    holder.icon = (ImageView) v.findViewById(R.id.image_icon);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }
                holder.icon.setImageResource(R.mipmap.icon_search);
                holder.tvTitle.setText(list.get(position).getName());
                holder.tvMessage.setVisibility(View.GONE);
                // Deletes by the position captured when the row was bound, removing the record
                // from both the database and the in-memory list before refreshing.
                holder.imagDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDb.delete(list.get(position));
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                });

                // Sends the same broadcast as exit() without saving again, since the record is
                // already in history.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("MSG", "HisLocationInfoAdapter  通过搜索获取起始点");
                        Intent busChangeOIntent = new Intent(Constants.updateBroadcast);
                        busChangeOIntent.putExtra("fragmenttag", "busChangeFragment");
                        busChangeOIntent.putExtra("startorend", startOrEnd);
                        busChangeOIntent.putExtra("name", list.get(position));
                        context.sendBroadcast(busChangeOIntent);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);
                    }
                });

            }
            return v;
        }

        class ViewHolder {
            TextView tvTitle, tvMessage;
            public ImageView icon;
            public ImageView imagDelete;
        }

        public void update() {
            // cityId is quoted through sqlLiteral; the list is reversed from the order the store
            // returns it.
            list = finalDb.findAllByWhere(TrafficInfo.class, "cityId = " + sqlLiteral(cityId));
            Collections.reverse(list);
            // 如果大于10，则移除最远的一个
            if (list.size() > 10) {
                finalDb.delete(list.get(list.size() - 1));
                list.remove(list.size() - 1);
            }
            notifyDataSetChanged();
        }
    }

    private class TextChange implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A query still running is for older text: it is stopped so that its result cannot
            // replace the newer one.
            if (searchThread != null) {
                // Interrupting does not abort the running query call; it only sets the flag that
                // run() checks once the call returns.
                searchThread.interrupt();
            }
            // Empty text brings history back through a new adapter, which rereads the database.
            if (TextUtils.isEmpty(s.toString())) {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setAdapter(new HisLocationInfoAdapter(ctx, startOrEnd));
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Each keystroke starts its own thread, so several queries may run at once; only
                // the newest one can still update the list.
                searchThread = new QueryRunnable(s.toString());
                searchThread.start();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }

    /**
     * Runs one blocking feature query off the main thread and hands the result to the UI thread.
     */
    private class QueryRunnable extends Thread {
        String keyword;

        public QueryRunnable(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // May return null, which the UI step reports as a failed query.
            final GetFeaturesResult queryResult = new DataUtil().excute_geoSQL(keyword, ctx);
            // interrupted() also clears the flag; it is checked only after the query has returned.
            if (!interrupted()) {// 当线程没有被中断
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result for text that has changed since it was posted is dropped too.
                        if (!keyword.equals(editTextPlace.getText().toString())) {
                            return;
                        }
                        // 主线程更新UI
                        progressBar.setVisibility(View.INVISIBLE);
                        if (queryResult != null) {
                            showQueryResult(queryResult);
                            isError = "0";
                        } else {
                            toast("查询失败");
                            isError = "1";
                        }
                    }
                });
            }
        }
    }


    public void showQueryResult(GetFeaturesResult ret) {
        // Network state is checked when the result is shown, so with no network the list stays as
        // it was even though a result arrived.
        if (!AppUtil.isNetworkAvailable(ctx)) {
            toast(getString(R.string.net_error));
        } else {
            likeStations.clear();
            if (ret != null && ret.features != null) {
                for (int i = 0; i < ret.features.length; i++) {
                    Feature feature = ret.features[i];
                    // Field values 0, 2 and 3 are read as name, longitude and latitude, and field
                    // 1 is not used; cityId is set so a saved record shows up in this city's
                    // history.
                    String[] fieldValues = feature.fieldValues;
                    TrafficInfo info = new TrafficInfo();
                    info.setName(fieldValues[0]);
                    info.setLng(fieldValues[2]);
                    info.setLat(fieldValues[3]);
                    info.setCityId(cityId);
                    likeStations.add(info);
                }

                // 排序规则：查询词在名称中出现得越靠前越优先，位置相同时较短的名称优先
                Collections.sort(likeStations, new Comparator<TrafficInfo>() {

                    // The search text is read once, when the comparator is created; it equals the
                    // query keyword, since the UI step checked that.
                    private String searchText = editTextPlace.getText().toString();// 输入的查询字段

                    // 0：相等 1：大于 -1：小于
                    @Override
                    public int compare(TrafficInfo lhs, TrafficInfo rhs) {
                        String preSi = lhs.getName();
                        String sufSi = rhs.getName();
                        int result = 0;
                        // If neither name has the search text at positions 0 to 49, the result
                        // stays 0 and the pair counts as equal.
                        for (int i = 0; i < 50; i++) {
                            if (i == preSi.indexOf(searchText) && i == sufSi.indexOf(searchText)) {// 如果两个名称中查询词出现的位置相同
                                if (preSi.length() - sufSi.length() >= 0) {// 如果前面不比后面短
                                    if (preSi.length() - sufSi.length() > 0)// 前面更长返回1
                                        result = 1;
                                    else if (preSi.contains("公交站点") && sufSi.contains("地铁站点"))
                                        result = -1;
                                    else if (preSi.contains("地铁站点") && sufSi.contains("公交站点"))
                                        result = 1;
                                    else
                                        result = preSi.compareTo(sufSi);
                                } else
                                    result = -1;
                                break;
                            } else if (i == preSi.indexOf(searchText) && i != sufSi.indexOf(searchText)) {// 如果前面先出现查询词汇
                                result = -1;
                                break;
                            } else if (i != preSi.indexOf(searchText) && i == sufSi.indexOf(searchText)) {// 如果后面先出现查询词汇
                                result = 1;
                                break;
                            }
                        }

                        return result;
                    }
                });
                // A new adapter is set so the list redraws from the freshly sorted likeStations.
                listView.setAdapter(new TrafficAdapter(ctx));

            } else {
                toast("未匹配出相关数据");
                // likeStations was already cleared above, so the list shows as empty.
                listView.setAdapter(new TrafficAdapter(ctx));
            }

        }
    }

    /**
     * Holds no copy of its own: it reads likeStations directly, so later changes to that list
     * change what it reports.
     */
    private class TrafficAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public TrafficAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Equivalent to likeStations.size(), since a size is never negative.
            return likeStations.size() > 0 ? likeStations.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return likeStations.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            ViewHolder holder = null;
            if (v == null) {
                v = inflater.inflate(R.layout.adapter_traffic, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) v.findViewById(R.id.textView1);
                holder.tvMessage = (TextView) v.findViewById(R.id.textView2);
                holder.icon = (ImageView) v.findViewById(R.id.image_icon);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.icon.setImageResource(R.mipmap.icon_search);
            holder.tvTitle.setText(likeStations.get(position).getName());
            holder.tvMessage.setVisibility(View.GONE);
            return v;
        }

        class ViewHolder {
            TextView tvTitle, tvMessage;
            public ImageView icon;
            public ImageView imagDelete;
        }
    }

    /**
     * The TrafficInfo goes into the "name" extra, which compiles only because it is Serializable
     * or Parcelable. The Handler finishes the screen 100 ms later on the UI thread.
     */
    private void exit(TrafficInfo trafficInfo) {
        Intent busChangeOIntent = new Intent(Constants.updateBroadcast);
        busChangeOIntent.putExtra("fragmenttag", "busChangeFragment");
        busChangeOIntent.putExtra("startorend", startOrEnd);
        busChangeOIntent.putExtra("name", trafficInfo);
        ctx.sendBroadcast(busChangeOIntent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    // 判断历史记录是否已保存
    private boolean historyIssaved(String name) {
        // Matches both name and city, so the same name saved under another city does not count.
        List<TrafficInfo> traffics = finalDb
                .findAllByWhere(TrafficInfo.class, "name = " + sqlLiteral(name)
                        + " and cityId = " + sqlLiteral(cityId));
        if (traffics.size() > 0)
            return true;
        else
            return false;
    }

    // 转义单引号，避免取值破坏查询语句
    private static String sqlLiteral(String value) {
        // Doubles single quotes and wraps the value: O'Hare becomes 'O''Hare'. A null becomes the
        // text 'null' through String.valueOf, not SQL NULL.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

}
