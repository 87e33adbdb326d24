/*
 * Lets the user search for a place by name and store the chosen place as the home or company
 * address. Each edit of the box, and each press of the refresh button, starts a worker thread that
 * runs DataUtil.excute_geoSQL. The result comes back on the UI thread, where showQueryResult turns
 * its features into TrafficInfo rows in likeStations, shown through TrafficAdapter. Tapping a row
 * adds it to the finalDb history if no entry with that name exists, saves it as JSON in rms,
 * broadcasts the change and closes the screen. The intent extra commonaddress picks which slot is
 * written.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.supermap.android.data.GetFeaturesResult;
import com.supermap.services.components.commontypes.Feature;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.TrafficInfo;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class SetCommenAddressActivity extends BaseActivity {
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.editText_place)
    EditText editTextPlace;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.btn_refresh)
    Button btnRefresh;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.listView)
    ListView listView;
    // 传进的标记区别是哪里传进的
    private int commonaddress;
    /**
     * 查询界面的地址联想的列表
     */
    List<TrafficInfo> likeStations = new ArrayList<TrafficInfo>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_set_commen_address;
    }

    @Override
    public void initView() {
        editTextPlace.addTextChangedListener(new TextChange());
        // 传进的标记区别是哪里传进的
        commonaddress = getIntent().getIntExtra("commonaddress",0);

    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This guards against a click arriving before any results exist. The history check
                // is by name, so two places with the same name share one history entry.
                if (likeStations != null && likeStations.size() > 0) {
                    if (!historyIssaved(likeStations.get(position).getName())) {
                        finalDb.save(likeStations.get(position));
                    }
                    exit(likeStations.get(position));
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    @OnClick({R.id.btn_back, R.id.btn_refresh})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                // Unlike typing, the button refuses an empty box. Otherwise it reruns the query
                // for the current text.
                if (TextUtils.isEmpty(editTextPlace.getText().toString())) {
                    toast("输入框不可为空");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(new QueryRunnable(editTextPlace.getText()
                            .toString())).start();
                }
                break;
        }
    }

    /** 判断数据是否已经收藏 */
    private boolean historyIssaved(String name) {
        // 单引号转义，避免拼接的查询条件被改写
        String escapedName = String.valueOf(name).replace("'", "''");
        // Any stored row with exactly that name counts as saved.
        List<TrafficInfo> list = finalDb.findAllByWhere(TrafficInfo.class,
                "name = '" + escapedName + "'");
        if (list.size() > 0)
            return true;
        else
            return false;
    }

    /** 查询完毕结果处理 */
    public void showQueryResult(GetFeaturesResult result) {
        // The network state is checked only when the result arrives, after the query has already
        // run.
        if (AppUtil.isNetworkAvailable(ctx)) {

            if (result != null && result.features != null) {
                likeStations.clear();
                for (int i = 0; i < result.features.length; i++) {
                    Feature feature = result.features[i];
                    String[] fieldValues = feature.fieldValues;
                    TrafficInfo stationInfo = new TrafficInfo();
                    // Field values are read by position: 0 is the name, 2 the longitude and 3 the
                    // latitude. Each feature needs at least four values.
                    stationInfo.setName(fieldValues[0]);
                    stationInfo.setLng(fieldValues[2]);
                    stationInfo.setLat(fieldValues[3]);
                    likeStations.add(stationInfo);
                }
                // A new adapter is set for each result.
                listView.setAdapter(new TrafficAdapter(ctx));
            } else {
                toast("查询结果为空!");
            }
        } else {
            toast(getString(R.string.net_error));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * 出去之后在2个公用的地址放入数据
     */
    private void exit(TrafficInfo stationInfo) {

        // 0 writes the home slot and 1 the company slot. A missing extra was read as 0, so it
        // writes home. Any other value stores nothing but still broadcasts.
        switch (commonaddress) {
            case 0:
                rms.saveData("home", new Gson().toJson(stationInfo));
                break;
            case 1:
                rms.saveData("company", new Gson().toJson(stationInfo));
                break;
            default:
                break;
        }
        // Receivers learn which slot changed from the commonaddress extra.
        Intent intent = new Intent(Constants.setCommonAddressBroadcast);
        intent.putExtra("commonaddress", commonaddress);
        ctx.sendBroadcast(intent);
        // finish is posted 100 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 100);

    }

    /** 联想地址查询列表的适配器 */
    private class TrafficAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public TrafficAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count is simply the live size of likeStations.
            return likeStations.size() > 0 ? likeStations.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return likeStations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.adapter_traffic, null);
                holder.tvTitle = (TextView) view
                        .findViewById(R.id.textView1);
                holder.tvMessage = (TextView) view
                        .findViewById(R.id.textView2);
                holder.icon = (ImageView) view
                        .findViewById(R.id.image_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every row shows the search icon and the place name, and the second text view is
            // hidden.
            holder.icon.setImageResource(R.mipmap.icon_search);
            holder.tvTitle.setText(likeStations.get(position).getName());
            holder.tvMessage.setVisibility(View.GONE);
            return view;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvMessage;
            public ImageView icon;
            public ImageView imagDelete;
        }
    }

    /** 查询线程 添加进进度条 */
    class QueryRunnable implements Runnable {
        String keyword = "";

        public QueryRunnable(String keyword) {
            this.keyword = keyword;
        }

        /**
         * Runs on its own thread and passes the keyword and the activity context to excute_geoSQL.
         * The UI work is posted back through runOnUiThread.
         */
        public void run() {
            final GetFeaturesResult result = new DataUtil()
                    .excute_geoSQL(keyword, ctx);
            runOnUiThread(new Runnable() {
                public void run() {
                    // A result for text that has changed since is dropped; the newer query's
                    // result follows.
                    if (!keyword.equals(editTextPlace.getText().toString())) {
                        // Returning here leaves the progress bar visible. The query for the
                        // current text hides it when its result arrives.
                        return;
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    // A null result means the query failed and gives a toast. A result without
                    // features gives the empty-result toast in showQueryResult.
                    if (result != null) {
                        showQueryResult(result);
                    } else {
                        toast("查询失败");
                    }
                }
            });
        }
    }

    /** 输入框变化 */
    class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box also starts a query here, with an empty keyword.
            progressBar.setVisibility(View.VISIBLE);
            // Every text change starts its own thread with no debounce; only the result for the
            // latest text is shown.
            new Thread(new QueryRunnable(s.toString())).start();// 自动匹配出联想位置
        }
    }
}
