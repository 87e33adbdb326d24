/*
 * Lists the chartered bus types for the stored city in a grid and lets a logged-in user start a
 * group order for one of them. queryBus sends the GET, and its callbacks drive MultiStateView
 * through LOADING and then CONTENT, EMPTY or ERROR; tapping the error or empty view calls queryBus
 * again. A parsed response is kept in the array field, which the LineAdapter and the item-click
 * listener both index by position, so a tapped cell maps to the same entry. Without a stored uid,
 * a tap opens login instead of the order screen.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.PicassoUtil;
import com.belmedor.cash.carsystem.view.MultiStateView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharteredBusGridActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;
    @BindView(R.id.traffic_GridView)
    GridView trafficGridView;
    /**
     * Screen width in pixels, read in initView and used by the adapter to size each cell's image.
     */
    private int width;
    private JSONArray array;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chartered_bus_grid;
    }

    @Override
    public void initView() {
        width = getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public void initListener() {
        // Both the error view and the empty view retry the query when tapped.
        multiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        multiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
        trafficGridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void initData() {
        queryBus();
    }

    @OnClick({R.id.iv_back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 查询公交类型
     */
    private void queryBus() {
        RequestParams params = new RequestParams();
        // cityId is taken from the rms store.
        params.addQueryStringParameter("cityId", rms.loadData("cityId"));
        HttpUtil.get(NetUtils.url_getCharteredBus, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // If the body is not a JSON array, the constructor throws, array keeps its
                    // earlier value, and the catch below shows the EMPTY view.
                    array = new JSONArray(responseInfo.result);
                    // An empty array also shows EMPTY and leaves any earlier adapter in place.
                    if (array.length() > 0) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        trafficGridView.setAdapter(new LineAdapter(ctx, array));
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
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Each call, retries included, switches to LOADING before the request goes out.
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
    }

    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryBus();
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            try {
                // A null or empty stored uid counts as logged out.
                String uid = new CollectRms(ctx).loadData("uid");
                if (TextUtils.isEmpty(uid)) {
                    openActivity(LoginActivity.class, null);
                } else {
                    // If the entry at position is not a JSON object, this throws; the catch logs
                    // it and no screen opens.
                    final JSONObject busType = array.getJSONObject(position);
                    // The double-brace block is an anonymous Intent subclass whose initializer
                    // adds the extras; optString yields an empty string for any missing key.
                    startActivity(new Intent(ctx, GrouporderActivity.class) {{
                        putExtra("id", busType.optString("id"));
                        putExtra("busname", busType.optString("busname"));
                        putExtra("brand", busType.optString("brand"));
                        putExtra("buspc", busType.optString("buspc"));
                    }});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Adapts the JSONArray it is given to grid cells, one per element, each showing the bus name
     * and its image.
     */
    private class LineAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private JSONArray list;

        public LineAdapter(Context context, JSONArray array) {
            this.list = array;
            this.context = context;
            inflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the element at position is not a JSON object.
            JSONObject jsonObject = null;
            try {
                jsonObject = list.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {

            // The item id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // A new cell is inflated only when no recycled view is offered; its ViewHolder is
            // stored in the tag so recycled cells skip the findViewById lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_bus, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.textView);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                JSONObject busType = list.getJSONObject(position);
                holder.textView.setText(busType.optString("busname"));
                // The image is width/2 wide and width/8*3-10 high in integer arithmetic; a
                // 1080-pixel screen gives 540 by 395 (1080/8 = 135, times 3 = 405, minus 10).
                holder.imageView.setLayoutParams(new RelativeLayout
                        .LayoutParams(width / 2, width / 8 * 3 - 10));
                // Uses the same URL rule as the order detail screen: BASE_URL with "/dzgj"
                // removed, then the face path.
                PicassoUtil.load(ctx, NetUtils.BASE_URL.replace("/dzgj", "") + busType.optString("face"),
                        holder.imageView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {
            ImageView imageView;
            TextView textView;
        }
    }
}
