/*
 * Lists the bus lines that serve one station and opens a waiting screen for the line the user
 * taps. initView reads the station name and id from the launching intent, and initData fetches
 * that station's lines over HTTP using the station id and the stored cityId. The reply is parsed
 * with Gson and passed through a Handler as message 0. The handler either shows the empty view or
 * adds the lines to lineBeens, the list the adapter draws from. Tapping the empty view sends the
 * request again.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.StationLineAdapter;
import com.belmedor.cash.carsystem.bean.StationLineBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class StationLineActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rcv_line)
    RecyclerView rcvLine;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    private String stationName;
    private String stationId;
    private StationLineAdapter lineAdapter;

    /**
     * Backing list handed to lineAdapter in initRecycleView; the handler adds to this same
     * instance and then notifies, so it must not be swapped for a new list.
     */
    private List<StationLineBean> lineBeens = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_station_line;
    }

    @Override
    public void initView() {
        stationName = getIntent().getStringExtra("name");
        stationId = getIntent().getStringExtra("stationId");
        toolbar.setTitle(stationName);
        setSupportActionBar(toolbar);
        initRecycleView();
    }

    private void initRecycleView() {
        rcvLine.setLayoutManager(new LinearLayoutManager(ctx));
        lineAdapter = new StationLineAdapter(
                R.layout.rcv_item_station_line, lineBeens);
        rcvLine.setAdapter(lineAdapter);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The intent carries the line name, the station name with the bus-stop suffix
                // removed in both half-width and full-width brackets (for example "A(公交站点)"
                // becomes "A"), the line number and the direction flag.
                StationLineBean item = (StationLineBean) adapter.getItem(position);
                Intent intent = new Intent(ctx, BusWaitActivity.class);
                intent.putExtra("name", item.getLineName());
                intent.putExtra("stationName",
                        stationName.replace("(公交站点)", "").replace("（公交站点）", ""));
                intent.putExtra("line_no", item.getLineNo());
                // Integer.parseInt throws NumberFormatException if the bean's isUpDown text is not
                // a plain decimal integer, so the server value must be one.
                intent.putExtra("isUpDown", Integer.parseInt(item.getIsUpDown()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        getStationLineRequest();
    }

    @Override
    @OnClick({R.id.ll_empty})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_empty:
                 // Retry path: the empty view stays clickable after a failure or an empty reply,
                 // and a tap repeats the whole request.
                 initData();
                break;
        }
    }

    /**
     * Receives the parsed list from onSuccess; what 0 is the only case handled, and any other
     * message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://获取线路
                    List<StationLineBean> lines = (List<StationLineBean>) msg.obj;
                    // An empty or null reply parses to null and shows the empty view too.
                    if (lines == null || lines.isEmpty()) {
                        llEmpty.setVisibility(View.VISIBLE);
                        rcvLine.setVisibility(View.GONE);
                    } else {
                        llEmpty.setVisibility(View.GONE);
                        rcvLine.setVisibility(View.VISIBLE);
                        lineBeens.addAll(lines);
                        lineAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public void getStationLineRequest(){
        String url = NetUtils.GET_STATION_LIKE_MORE;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("stationId",stationId);
        params.addQueryStringParameter("cityId", rms.loadData("cityId"));
        HttpUtil.get(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w(TAG, "onSuccess: "+ responseInfo.result );
                Gson gson = new Gson();
                // The TypeToken keeps the generic List<StationLineBean> type so Gson builds bean
                // objects rather than maps; malformed JSON throws JsonSyntaxException inside this
                // callback.
                List<StationLineBean> lineBeen = gson.fromJson(responseInfo.result,new TypeToken<List<StationLineBean>>(){}.getType());
                Message message = new Message();
                message.obj = lineBeen;
                // what must stay 0 to match the single case in handler.
                message.what = 0;
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the empty view is shown so the user can tap it to retry, alongside
                // the network error toast.
                llEmpty.setVisibility(View.VISIBLE);
                rcvLine.setVisibility(View.GONE);
                toast(getString(R.string.net_error));
            }
        });
    }

}
