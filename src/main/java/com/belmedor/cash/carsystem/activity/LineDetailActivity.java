/*
 * Shows the departures of one line in a list with loading, empty and error states. initData reads
 * lineId and status from the intent and calls queryLineDetail, which sends them with the stored
 * city id and fills LineAdapter from the JSON array. Tapping the error or empty view repeats the
 * same request. Each row opens a web purchase page when a uid is stored, or the login screen
 * otherwise. The status value also decides whether rows show booked and free seats and block full
 * departures.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.LineOpenLineBean;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.view.MultiStateView;

import java.util.List;

/**
 * Description 线路详情
 */

public class LineDetailActivity extends BaseActivity {
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;
    @BindView(R.id.listView)
    ListView listView;


    /**
     * lineId and status come from the intent in initData and are reused on every retry; the
     * adapter compares status with the string 1.
     */
    private String lineId;
    private String status;
    private List<LineOpenLineBean> lineList;

    /**
     * Shared retry handler for the error and empty views. It reruns the full query, whose onStart
     * switches back to the loading state.
     */
    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryLineDetail();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_line_detail;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        multiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        multiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
    }

    @Override
    public void initData() {
        lineId = getIntent().getStringExtra("lineId");
        status = getIntent().getStringExtra("status");
        queryLineDetail();
    }

    @Override
    @OnClick({R.id.btn_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }

    /**
     * 专线详情
     */
    private void queryLineDetail() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", rms.loadData("cityId"));
        params.addQueryStringParameter("lineId", lineId);
        params.addQueryStringParameter("status", status);
        HttpUtil.get(NetUtils.url_getLineDetail, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                try {
                    Gson gson = new Gson();
                    // Each successful load replaces lineList and sets a new adapter, so a retry
                    // rebuilds the rows from scratch.
                    lineList = gson.fromJson(responseInfo.result, new TypeToken<List<LineOpenLineBean>>() {
                    }.getType());
                    // The body must be a JSON array of lines. Anything else throws into the catch
                    // below, which shows the empty view, whose tap retries.
                    if (lineList.size() < 1) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        listView.setAdapter(new LineAdapter(ctx, lineList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onStart() {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
    }

    /**
     * 跳转指定的Activity
     *
     * @param pClass
     * @param pBundle
     */
    @Override
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        // Extras are copied only when a bundle is given; the login route passes null and opens
        // with no extras.
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    class LineAdapter extends BaseAdapter {

        private List<LineOpenLineBean> list;
        private Context context;
        private LayoutInflater inflater = null;

        public LineAdapter(Context context, List<LineOpenLineBean> list) {

            this.list = list;
            this.context = context;
            inflater = (LayoutInflater) ctx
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated and its child views are cached in a ViewHolder
            // tag only when convertView is null; otherwise the cached holder is reused.
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_line_detail, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.textView);
                holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
                holder.tv_startAddress = (TextView) view.findViewById(R.id.tv_startAddress);
                holder.tv_endAddress = (TextView) view.findViewById(R.id.tv_endAddress);
                holder.btn_buy = (Button) view.findViewById(R.id.btn_buy);
                holder.iv_recruit_success = (ImageView) view.findViewById(R.id.iv_recruit_success);
                holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final LineOpenLineBean line = list.get(position);
            // Clickable is reset to true before each bind because a recycled row may have been
            // disabled earlier for a full departure.
            holder.ll_item.setClickable(true);
            holder.ll_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CollectRms collectRms = new CollectRms(ctx);
                    String uid = collectRms.loadData("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        Bundle bundle = new Bundle();
                        // The purchase URL carries the line opening id, the stored city id and the
                        // stored uid as query parameters. The uid check above reads through a new
                        // CollectRms, while these values are read through rms.
                        bundle.putString("uri", NetUtils.url_order + "?lineOpenId=" + line.getLineOpenId()
                                + "&cityId=" + rms.loadData("cityId") + "&id=" + rms.loadData("uid"));
                        bundle.putString("title", "购买");
                        openActivity(WebActivity.class, bundle);
                    } else {
                        openActivity(LoginActivity.class, null);
                    }
                }
            });
            // For any status other than 1, the row shows the booked count and free seats, where
            // free seats are busPc minus count. With 45 seats and 45 booked it shows 0 free,
            // displays the success badge and disables the row. Status 1 shows only the time and
            // bus number.
            if (!status.equals("1")) {
                holder.textView.setText("发车时间:" + line.getStartTime()
                        + " 已预定:" + line.getCount()
                        + " 余座:" + (line.getBusPc() - line.getCount())
                        + " " + "车号:" + line.getBusNum());
                if ((line.getBusPc() - line.getCount()) == 0) {
                    holder.iv_recruit_success.setVisibility(View.VISIBLE);
                    // This runs after setOnClickListener, which marks the view clickable, so this
                    // false value is the one that stays.
                    holder.ll_item.setClickable(false);
                } else {
                    holder.iv_recruit_success.setVisibility(View.GONE);
                }
            } else {
                holder.textView.setText("发车时间:" + line.getStartTime() + " " + "车号:" + line.getBusNum());
            }
            holder.tv_startAddress.setText(line.getStartAddress());
            holder.tv_endAddress.setText(line.getEndAddress());
            // Appending an empty string turns the price into text for setText.
            holder.tv_price.setText(line.getPrice() + "");
            return view;
        }

        /**
         * Holds the row's child views so that a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            TextView textView;
            TextView tv_price;
            Button btn_buy;
            LinearLayout ll_item;
            TextView tv_startAddress;
            TextView tv_endAddress;
            ImageView iv_recruit_success;//招募成功标志
        }
    }

}
