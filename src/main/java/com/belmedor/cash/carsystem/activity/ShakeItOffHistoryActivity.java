/*
 * Shows the shake-reward history list and lets the user delete one entry by long press or clear
 * the whole list. Where the data lives depends on the stored "uid". When it is empty, rows are
 * read from and deleted in a local FinalDb database. Otherwise they are fetched by a POST and
 * deleted by GET requests to the server. Server results are passed to the handler as a raw JSON
 * string and parsed there into the shared shakeHisBeens list that backs the adapter. initView must
 * run before initListener and initData, since both use the adapter it creates.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.belmedor.cash.carsystem.adapter.ShakeHisAdapter;
import com.belmedor.cash.carsystem.bean.ShakeHisBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：摇一摇领取历史
 */
public class ShakeItOffHistoryActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;  //返回
    @BindView(R.id.iv_shake_del)
    ImageView ivShakeDel;  //清空历史
    @BindView(R.id.rcv_shake_his)
    RecyclerView rcvShakeHis;  //摇一摇历史recycleview
    /**
     * Backing list given to the adapter. Loads and deletes change this same object and then call
     * notifyDataSetChanged, rather than setting a new list.
     */
    private List<ShakeHisBean> shakeHisBeens=new ArrayList<>();  //历史数据源
    private ShakeHisAdapter hisAdapter;  //适配器
    /**
     * Created lazily in initData, and only when no uid is stored. The local delete branches use
     * it.
     */
    FinalDb finalDb;
    /**
     * One dialog builder shared by the single-delete and clear-all dialogs. Each use resets the
     * message and both buttons before show, so the listener attached last decides what confirming
     * does.
     */
    private AlertDialog.Builder builder;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shake_it_off_history;
    }

    @Override
    public void initView() {
        initRecycleView();
    }

    private void initRecycleView() {
        rcvShakeHis.setLayoutManager(new LinearLayoutManager(ctx));
        hisAdapter = new ShakeHisAdapter(R.layout.rcv_item_shake_his, shakeHisBeens,ctx);
        // Empty view that the adapter shows while the list has no rows. Its message is set and its
        // click prompt is hidden.
        View view = View.inflate(ctx, R.layout.view_empty, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_Message);
        TextView tvClick = (TextView) view.findViewById(R.id.tv_click);
        tvMsg.setText("暂时没有摇到的历史");
        tvClick.setVisibility(View.GONE);
        hisAdapter.setEmptyView(view);
        rcvShakeHis.setAdapter(hisAdapter);
    }

    @Override
    public void initListener() {
        //长按删除单个历史数据
        hisAdapter.setOnItemLongClickListener(hisItemLongClickListener);
    }

    /**
     * hisAdapter的item长按事件
     */
    BaseQuickAdapter.OnItemLongClickListener hisItemLongClickListener=new BaseQuickAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            // If getItem returns null, the long press is still consumed but no dialog appears.
            final ShakeHisBean item = (ShakeHisBean) adapter.getItem(position);
            if (item!=null){
                if (builder==null){
                    builder = new AlertDialog.Builder(ctx);
                }
                builder.setMessage("是否删除该条历史数据？");
                // The confirm label sits on the negative button and carries the delete action. The
                // positive button has a null listener and only dismisses the dialog.
                builder.setPositiveButton("取消",null);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The uid is read again at click time, so the branch follows the login
                        // state when the user confirms, not when the list was loaded.
                        if (TextUtils.isEmpty(rms.loadData("uid"))){
                            //删除本地数据库的数据
                            finalDb.deleteByWhere(ShakeHisBean.class,"id='"+item.getId()+"'");
                        }else {
                            //删除服务器数据
                            deleteHisRequest(item.getId());
                        }
                        // In both branches the matching row is removed from the in-memory list
                        // right away. The server reply is not awaited, so the list changes even if
                        // the request later fails.
                        if (shakeHisBeens.size()>0){
                            for (int i = 0; i < shakeHisBeens.size(); i++) {
                                if (shakeHisBeens.get(i).getId().equals(item.getId())){
                                    shakeHisBeens.remove(i);
                                    hisAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
                builder.show();
            }
            // Returning true consumes the long press.
            return true;
        }
    };

    @Override
    public void initData() {
        // Clearing first keeps repeated calls from appending the same rows twice.
        if (!shakeHisBeens.isEmpty()){
            shakeHisBeens.clear();
        }
        String uid = rms.loadData("uid");
        if (TextUtils.isEmpty(uid)){
            //uid为空，去本地查询历史
            if (finalDb==null){
                finalDb = FinalDb.create(ctx, "shakeHis.db");
            }
            // findAll returns rows in storage order, and reversing puts the last stored row at the
            // top. With no rows nothing is added and the empty view stays.
            List<ShakeHisBean> hisBeen = finalDb.findAll(ShakeHisBean.class);
            if (hisBeen.size()>0){
                Collections.reverse(hisBeen);  //倒序list数据
                shakeHisBeens.addAll(hisBeen);
                hisAdapter.notifyDataSetChanged();
            }
        }else {
            //直接获取服务器数据
            getShakeHisRequest(uid);
        }
    }

    /**
     * 获取摇一摇历史数据
     */
    private void getShakeHisRequest(String uid) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",uid);
        HttpUtil.post(NetUtils.shake_gift_his, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: "+responseInfo.result );
                try {
                    // The body is parsed twice: here only to check that the array's first element
                    // has an "id" key, and later in the handler by Gson. An empty array makes
                    // getJSONObject(0) throw, which reports failure as message 0. A first element
                    // without "id" sends nothing, leaving the list as initData cleared it.
                    JSONArray ja = new JSONArray(responseInfo.result);
                    JSONObject jo = ja.getJSONObject(0);
                    if (jo.has("id")){
                        Message message = new Message();
                        message.obj = responseInfo.result;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there and may
     * touch the adapter. what 0 is a load failure and leaves the list unchanged; what 1 carries
     * the raw JSON string.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    //获取数据失败
                    break;
                case 1:
                    // Cleared again so the server result replaces whatever the list holds instead
                    // of being appended to it.
                    if (!shakeHisBeens.isEmpty()){
                        shakeHisBeens.clear();
                    }
                    String json = (String) msg.obj;
                    // The JSON array is read as a LinkedList of ShakeHisBean through a TypeToken,
                    // because a generic list type cannot be given to Gson as a plain class.
                    Type listType = new TypeToken<LinkedList<ShakeHisBean>>() {}.getType();
                    Gson gson=new Gson();
                    List<ShakeHisBean> shakehiss=gson.fromJson(json,listType);
                    shakeHisBeens.addAll(shakehiss);
                    hisAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @OnClick({R.id.iv_back, R.id.iv_shake_del})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                //返回
                finish();
                break;
            case R.id.iv_shake_del:
                //清空历史
                showDeleteAllHisDialog();
                break;
        }
    }

    /**
     * 显示删除所有历史对话框
     */
    private void showDeleteAllHisDialog() {
        // With an empty list no dialog is shown, so clearing does nothing.
        if (!shakeHisBeens.isEmpty()){
            if (builder==null){
                builder = new AlertDialog.Builder(ctx);
            }
            builder.setMessage("确定清空历史列表？");
            builder.setPositiveButton("取消",null);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same uid check as for a single delete. Without a uid, every local row is
                    // removed from the database; with one, a server request without an id is sent.
                    if (TextUtils.isEmpty(rms.loadData("uid"))){
                        //删除本地数据库
                        finalDb.deleteAll(ShakeHisBean.class);
                    }else {
                        //删除服务器数据
                        deleteHisRequest(null);
                    }
                    // The visible list is emptied immediately, independent of the server response.
                    shakeHisBeens.clear();
                    hisAdapter.notifyDataSetChanged();
                }
            });
            builder.show();
        }
    }

    /**
     * A null id leaves out the id parameter and sends only userId, which is the form used for
     * clearing the whole history. A non-null id targets one entry. Both callbacks are empty, so
     * neither success nor failure changes the list again.
     */
    private void deleteHisRequest(String id) {
        RequestParams params = new RequestParams();
        if (id!=null){
            params.addQueryStringParameter("id",id);
        }
        params.addQueryStringParameter("userId",rms.loadData("uid"));
        HttpUtil.get(NetUtils.shake_gift_his_del, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
