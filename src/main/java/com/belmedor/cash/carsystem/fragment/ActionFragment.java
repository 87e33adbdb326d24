/*
 * Lists promotions for the city stored under "cityId" and opens the tapped one in WebActivity.
 * BaseFragment's onCreateView runs initView, initRecycleView and then initListener. So the context
 * and layout manager exist before the adapter is built, and the adapter exists before its item
 * listener is attached. On each onStart, and each tap on the empty view's message, the fragment
 * re-reads the city id and requests the list. A successful response goes through the handler,
 * which refills the list shared with the adapter and refreshes it. A failed request shows a
 * network-error toast.
 */
package com.belmedor.cash.carsystem.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.adapter.ActionAdapter;
import com.belmedor.cash.carsystem.bean.ActionBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动
 */

public class ActionFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * ButterKnife fills this in BaseFragment.onCreateView, so it must stay non-private.
     */
    @BindView(R.id.rcv_action)
    RecyclerView rcvAction;
    /**
     * Hides BaseFragment's public ctx. Both are set from getActivity: the base one in
     * onCreateView, this one in initView.
     */
    private Context ctx;
    private ActionAdapter  adapter;
    private String cityId;


    Intent intent = null;

    /**
     * The adapter holds this exact list instance, so updates clear and refill it in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    private List<ActionBean.DataBean.ResultBean> resultBeen = new ArrayList<>();

    /**
     * Moves the parsed results from the HTTP callback to the thread that created the fragment.
     * Message 1 carries the result list in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A response can arrive after the fragment is detached; such updates are
                    // dropped.
                    if (isAdded()) {
                        if (!resultBeen.isEmpty()) {
                            resultBeen.clear();
                        }
                        // If the parsed result is null, ArrayList.addAll throws
                        // NullPointerException.
                        List<ActionBean.DataBean.ResultBean> resultBeens = (List<ActionBean.DataBean.ResultBean>) msg.obj;
                        resultBeen.addAll(resultBeens);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_action;
    }

    @Override
    public void initView(View view) {
        ctx = getActivity();
        rcvAction.setLayoutManager(new LinearLayoutManager(ctx));
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initRecycleView() {
        // Uses the ctx assigned in initView, which BaseFragment calls just before this method.
        adapter = new ActionAdapter(R.layout.rcv_item_action, resultBeen, ctx);
        View emptyView = View.inflate(ctx, R.layout.view_empty, null);
        TextView tv_Message = (TextView) emptyView.findViewById(R.id.tv_Message);
        tv_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry re-reads cityId, so it uses a city stored since the last load.
                cityId = rms.loadData("cityId");
                getActionRequest();
            }
        });
        adapter.setEmptyView(emptyView);
        rcvAction.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        getData();
    }

    /**
     * Sends the stored cityId as a query parameter. The body is parsed twice: once as a JSONObject
     * to check "state", then by Gson into ActionBean. The list changes only when "state" is the
     * string "true". Any other state, or a body that is not a JSON object, leaves the current
     * items as they are.
     */
    private void getActionRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);
        HttpUtil.get(NetUtils.GET_ACTION_MESSAGE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.has("state") && "true".equals(jsonObject.getString("state"))) {
                        Gson gson = new Gson();
                        ActionBean actionBean = gson.fromJson(responseInfo.result, ActionBean.class);
                        Message message = new Message();
                        message.obj = actionBean.getData().getResult();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                        // The toast is guarded by isAdded because getString on a detached fragment
                        // throws IllegalStateException.
                        if (isAdded()) toast(getString(R.string.net_error));
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ActionBean.DataBean.ResultBean item = (ActionBean.DataBean.ResultBean) adapter.getItem(position);
        // Takes the row's item from the adapter and opens its promotion URL, with its title, in
        // WebActivity.
        WebActivity.goWebActivity(ctx, item.getSalespromotionTitle(), item.getSalespromotionUrl());
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called from onStart, so the list reloads each time the fragment becomes visible.
     */
    private void getData() {
        cityId = rms.loadData("cityId");
        getActionRequest();
    }
}
