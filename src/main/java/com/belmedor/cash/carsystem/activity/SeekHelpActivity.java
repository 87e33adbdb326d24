/*
 * Loads every help entry once when the screen initialises and shows them grouped in an
 * ExpandableListView. The HTTP callback only checks the JSON state flag and passes the raw body to
 * the handler, which parses it with Gson and builds the adapter. Parse errors and network failures
 * both go to message 0, which shows a no-data toast. The toolbar's navigation button closes the
 * screen.
 */
package com.belmedor.cash.carsystem.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.SeekHelpAdapter;
import com.belmedor.cash.carsystem.bean.SeekHelpBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//求助界面
public class SeekHelpActivity extends BaseActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private ExpandableListView elv_seek_help;
    /**
     * Message 0 means no data or a failure and only shows a toast. Message 1 carries the raw
     * response string in obj. The no-arg Handler is bound to the looper of the thread that builds
     * the activity, so the adapter is set on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    toast("暂时没有数据！");
                    break;
                case 1:
                    String data= (String) msg.obj;
                    Gson gson=new Gson();
                    // The body is parsed a second time, now into SeekHelpBean. The chain assumes
                    // that data and its result are present.
                    SeekHelpBean seekHelpBean = gson.fromJson(data, SeekHelpBean.class);
                    List<SeekHelpBean.DataBean.ResultBean> result = seekHelpBean.getData().getResult();
                    // A fresh adapter replaces any earlier one each time a message 1 arrives.
                    SeekHelpAdapter seekHelpAdapter=new SeekHelpAdapter(ctx,result);
                    elv_seek_help.setAdapter(seekHelpAdapter);
                    break;
            }
        }
    };
    @Override
    public int getLayoutResId() {
        return R.layout.activity_seek_help;
    }

    @Override
    public void initView() {
        elv_seek_help = (ExpandableListView) findViewById(R.id.elv_seek_help);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        getSeekHelpRequest();
    }

    private void getSeekHelpRequest() {
        RequestParams params = new RequestParams();
        HttpUtil.get(NetUtils.GET_ALL_FEED, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: "+responseInfo.result);
                try {
                    JSONObject jo=new JSONObject(responseInfo.result);
                    // Only a state of exactly "true" forwards the body. Any other state, or none,
                    // sends no message, so the list stays unset and no toast appears.
                    if (jo.has("state") && "true".equals(jo.optString("state"))) {
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=responseInfo.result;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(HttpException error, String message) {
                handler.sendEmptyMessage(0);
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that a pending 0 or 1 is not handled once the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
