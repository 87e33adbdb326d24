/*
 * Shows the chartered-bus orders of the user whose phone number is stored under "tel", and opens
 * CharteredBusDetailActivity for a tapped order. initView builds the layout manager, adapter and
 * retry empty view. initListener, which BaseFragment calls later, attaches the item listener.
 * Orders are fetched on every onStart and whenever the empty view's message is tapped. The
 * callback parses the JSON array with Gson and posts it to the handler, which replaces the
 * contents of the list shared with the adapter. Network failures are ignored, so the previous list
 * stays on screen.
 */
package com.belmedor.cash.carsystem.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.CharteredBusDetailActivity;
import com.belmedor.cash.carsystem.adapter.CharteredBusOrderAdapter;
import com.belmedor.cash.carsystem.bean.CharteredBusOrderBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常规订单
 */

public class CharteredBusFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.rcv_order)
    RecyclerView rcvOrder;
    private CharteredBusOrderAdapter orderAdapter;
    /**
     * orderAdapter holds this instance, so it is refilled in place and never reassigned.
     */
    private List<CharteredBusOrderBean> orderBeens = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after the fragment has been detached from its activity.
            if (isAdded())
                switch (msg.what) {
                    // Message 0 carries the parsed order list in obj and replaces everything
                    // currently shown.
                    case 0:
                        if (!orderBeens.isEmpty()) {
                            orderBeens.clear();
                        }
                        List<CharteredBusOrderBean> orders = (List<CharteredBusOrderBean>) msg.obj;
                        orderBeens.addAll(orders);
                        orderAdapter.notifyDataSetChanged();

                        break;
                    // Message 1 marks a response whose first element has no "busName". Nothing
                    // changes, so the previous orders stay visible.
                    case 1:
                        break;

                }
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_chartered_bus;
    }

    @Override
    public void initView(View view) {
        // The adapter is built here rather than in initRecycleView. Either way it exists before
        // initListener attaches the item listener, because BaseFragment calls initListener last.
        rcvOrder.setLayoutManager(new LinearLayoutManager(ctx));
        orderAdapter = new CharteredBusOrderAdapter(R.layout.rcv_item_chartered_bus_order, orderBeens, ctx);
        View emptyView = View.inflate(ctx, R.layout.view_empty, null);
        TextView tv_Message = (TextView) emptyView.findViewById(R.id.tv_Message);
        tv_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty view sends the same request as onStart.
                getCharteredBusOrderRequest();
            }
        });
        orderAdapter.setEmptyView(emptyView);
        rcvOrder.setAdapter(orderAdapter);
    }

    @Override

    public void initListener() {
        orderAdapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initRecycleView() {
    }

    @Override
    public void onStart() {
        super.onStart();
        getCharteredBusOrderRequest();
    }

    private void getCharteredBusOrderRequest() {
        RequestParams params = new RequestParams();

        // The stored phone number is sent as "userName", added as a query-string parameter even
        // though the request is a POST.
        params.addQueryStringParameter("userName", rms.loadData("tel"));

        HttpUtil.post(NetUtils.url_chartered_bus_order, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Logs the raw body at error level under BaseFragment's TAG "MSG".
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                try {
                    // The response must be a top-level array, and the first element's "busName"
                    // decides whether it is an order list. An empty array is an empty order list,
                    // which clears the shown orders. A non-array body throws a JSONException,
                    // caught below, so the shown orders stay unchanged.
                    JSONArray jsonArray = new JSONArray(responseInfo.result);
                    JSONObject jsonObject = jsonArray.length() > 0 ? jsonArray.getJSONObject(0) : null;
                    if (jsonObject == null || jsonObject.has("busName")) {

                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson builds
                        // CharteredBusOrderBean objects rather than generic maps.
                        List<CharteredBusOrderBean> orders = gson.fromJson(responseInfo.result, new TypeToken<List<CharteredBusOrderBean>>() {
                        }.getType());
                        Message message = new Message();
                        message.obj = orders;
                        message.what = 0;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Looks the order up in orderBeens by position. This matches the adapter rows because both use
     * the same list. The id is converted to a string and passed as the "id" extra.
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            Intent intent = new Intent(ctx, CharteredBusDetailActivity.class);
            intent.putExtra("id", orderBeens.get(position).getId() + "");
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}
