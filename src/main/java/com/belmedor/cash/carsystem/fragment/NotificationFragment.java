/*
 * Shows the notice list for the city saved under "cityId" and opens a screen chosen by a notice's
 * type when it is tapped. Each onStart, and each tap on the empty view's message, calls
 * getNotificationRequest, which sends a GET carrying the city id. A successful response whose
 * "state" is the string "true" is parsed with Gson, and its result list is posted to handler as
 * what 1. The handler then replaces the contents of resultBeen, the same list the adapter was
 * built on, and refreshes the adapter.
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.activity.NotificationActivity;
import com.belmedor.cash.carsystem.activity.SchoolBusServiceActivity;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.adapter.NotificationAdapter;
import com.belmedor.cash.carsystem.bean.NotificationBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener ,View.OnClickListener {


    @BindView(R.id.rcv_notification)
    RecyclerView rcvNotification;
    /**
     * Read once in initView, and every request sends this value, so a city saved later is not used
     * until the view is built again.
     */
    private String cityId;
    private NotificationAdapter adapter;
    /**
     * Backing list handed to the adapter in initRecycleView; it is cleared and refilled in place,
     * never reassigned, because the adapter keeps this reference.
     */
    private List<NotificationBean.DataBean.ResultBean> resultBeen=new ArrayList<>();


    @Override
    public int getLayoutResID() {
        return R.layout.fragment_notification;
    }

    @Override
    public void initView(View view) {

        cityId = rms.loadData("cityId");

    }

    @Override
    public void initListener() {
        // The adapter is only created in initRecycleView, so this call needs that method to have
        // run first.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initRecycleView() {
        rcvNotification.setLayoutManager(new LinearLayoutManager(ctx));
        adapter = new NotificationAdapter(R.layout.rcv_item_notification, resultBeen);
        // The adapter shows this view while resultBeen is empty, and tapping its message sends the
        // request again.
        View view = View.inflate(ctx, R.layout.view_empty, null);
        TextView tv_Message = (TextView) view.findViewById(R.id.tv_Message);
        tv_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNotificationRequest();
            }
        });
        adapter.setEmptyView(view);
        rcvNotification.setAdapter(adapter);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can arrive after the fragment is detached, and the list is then left alone.
            if (isAdded()){
                switch (msg.what) {
                    case 1:
                        List<NotificationBean.DataBean.ResultBean> notices = (List<NotificationBean.DataBean.ResultBean>) msg.obj;
                        // Clearing before adding means an empty result list leaves the list empty,
                        // which brings up the empty view with its retry message.
                        if (!resultBeen.isEmpty()) {
                            resultBeen.clear();
                        }
                        if (!notices.isEmpty()) {
                            resultBeen.addAll(notices);
                        }
                        adapter.notifyDataSetChanged();

                        break;
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Requesting here refreshes the list each time the fragment starts again, not only when it
        // is first created.
        getNotificationRequest();
    }

    //获取信息通知的内容
    public void getNotificationRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);

        HttpUtil.get(NetUtils.GET_NOTIFICATION_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e(TAG, "onSuccess消息: " + responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.has("state")) {
                        // A body without "state", with any other value, or that fails to parse
                        // changes nothing and shows no message.
                        if ("true".equals(jsonObject.getString("state"))) {

                            Gson gson = new Gson();
                            NotificationBean notificationBean = gson.fromJson(responseInfo.result, NotificationBean.class);

                            // The list is handed to the handler instead of being written into
                            // resultBeen here, so the shared list is changed only inside
                            // handleMessage.
                            Message message = new Message();
                            message.obj = notificationBean.getData().getResult();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // getString needs an attached fragment, so the toast is skipped once it is
                // detached.
                if (isAdded()){
                    toast(getString(R.string.net_error));
                }

            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Notice types other than the four handled below, and a null item, open nothing.
        NotificationBean.DataBean.ResultBean resultBean= (NotificationBean.DataBean.ResultBean) adapter.getItem(position);
        Intent intent =new Intent();
        if (resultBean!=null){
            String noticeboardType= resultBean.getNoticeboardType();//2'图文'    ,3'线路'    ,4'网页',5校车
            String noticeboardContent= resultBean.getNoticeboardContent();
            String noticeboardTitle= resultBean.getNoticeboardTitle();
            String noticeboardStime= resultBean.getNoticeboardStime();
            if ("2".equals(noticeboardType)){
                NotificationActivity.goNotificationActivity(ctx,noticeboardTitle,noticeboardStime,noticeboardContent);
            }else if ("3".equals(noticeboardType)){
                // Route notice: the content is sent as the line number and the title as the name,
                // with isUpDown 0 and stationNum -1.
                intent.putExtra("line_no",noticeboardContent);
                intent.putExtra("name",noticeboardTitle);
                intent.putExtra("isUpDown",0);
                intent.putExtra("stationNum",-1);
                intent.setClass(ctx, BusWaitActivity.class);
                ctx.startActivity(intent);
            }else if ("4".equals(noticeboardType)){
                WebActivity.goWebActivity(ctx,noticeboardTitle,noticeboardContent);
            }else if ("5".equals(noticeboardType)){
                // School bus notice: the content is sent as schoolId, with the flag "jpush" and
                // the title.
                intent.putExtra("flag","jpush");
                intent.putExtra("title",noticeboardTitle);
                intent.putExtra("schoolId",noticeboardContent);
                intent.setClass(ctx, SchoolBusServiceActivity.class);
                ctx.startActivity(intent);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }
}
