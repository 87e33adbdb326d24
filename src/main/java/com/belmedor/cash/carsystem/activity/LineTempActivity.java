/*
 * Lists temporary lines for the stored city in a single list and shows the price beside each start
 * time. queryTempLine sends one GET request with the cityId query parameter. Its callback moves
 * the MultiStateView to loading, then to content, empty or error. Nothing is cached, so every tap
 * on the error or empty view sends a new request. Each row's detail button opens the line's detail
 * page in WebActivity when a user id is stored, and LoginActivity otherwise.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.belmedor.cash.carsystem.bean.Dzgj_Line_Temp;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.view.MultiStateView;

import java.util.List;

public class LineTempActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_line_temp;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // Tapping either the error or the empty view runs the same query again.
        multiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        multiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
    }

    @Override
    public void initData() {
        queryTempLine();
    }

    @OnClick({R.id.iv_back})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryTempLine();
        }
    };

    /**
     * Fetches the whole list for the stored cityId on each call and replaces the list view's
     * adapter when items arrive.
     */
    private void queryTempLine() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", rms.loadData("cityId"));
        HttpUtil.get(NetUtils.url_getTempLines, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The body must be a JSON array. Malformed JSON, or a null result that fails
                    // at size(), falls to the catch and shows the empty view.
                    List<Dzgj_Line_Temp> list = new Gson().fromJson(responseInfo.result, new TypeToken<List<Dzgj_Line_Temp>>() {
                    }.getType());
                    if (list.size() > 0) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Each successful load builds a new adapter over the parsed list.
                        listView.setAdapter(new LineAdapter(context, list));
                    } else {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network or HTTP failure shows the error view, and tapping it retries the
                // request.
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onStart() {
                super.onStart();
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
    }

    /**
     * Binds temporary lines to the same row layout used for recruiting lines and reuses rows
     * through a ViewHolder kept in the view's tag.
     */
    private class LineAdapter extends BaseAdapter {

        private List<Dzgj_Line_Temp> list;
        private Context context;
        private LayoutInflater inflater;

        public LineAdapter(Context context, List<Dzgj_Line_Temp> list) {
            super();
            this.list = list;
            this.context = context;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once; a recycled row reads
            // its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_line_list, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
                holder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress);
                holder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final Dzgj_Line_Temp line = list.get(position);
            // The row text joins a label, the start time and the price. A null field appears as
            // the text "null" through string concatenation.
            holder.textView.setText("发车时间:" + line.getStartTime() + " 价格:" + line.getPrice());
            holder.tv_startAddress.setText(line.getStartAddress());
            holder.tv_endAddress.setText(line.getEndAddress());
            // A new listener is bound each time, so a recycled row acts on the line it currently
            // shows.
            holder.btn_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uid is read at tap time, so a login made after the list loaded counts
                    // without a reload.
                    String uid = rms.loadData("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        Bundle bundle = new Bundle();
                        // The page address is the detail URL plus "?id=" and the line id, so id 7
                        // gives url_getTempLinesDetail + "?id=7".
                        bundle.putString("uri", NetUtils.url_getTempLinesDetail + "?id=" + line.getId());
                        bundle.putString("title", "线路详情");
                        openActivity(WebActivity.class, bundle);
                    } else {
                        openActivity(LoginActivity.class, null);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView textView, tv_startAddress, tv_endAddress;
            Button btn_detail;
        }
    }

}
