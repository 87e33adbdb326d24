/*
 * Shows the second-level entries of one parent service as a list, for one of three categories
 * chosen by the "flag" extra: "bmfw", "jtcx" or "webshop". initView reads the title, parentId and
 * flag extras and the stored cityId, then builds the matching adapter over its list field.
 * initListener attaches an item listener to that adapter, and initData sends a GET for that
 * category. When the parsed reply has state "true", the result list is posted to the handler,
 * which refills the list and switches between the RecyclerView and the empty layout. Tapping an
 * item opens WebActivity with its title and URL. Tapping the empty layout sends the request again.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.BmfwChildServiceAdapter;
import com.belmedor.cash.carsystem.adapter.JtcxChildServiceAdapter;
import com.belmedor.cash.carsystem.adapter.WebShopChildServiceAdapter;
import com.belmedor.cash.carsystem.bean.ChildServiceBean;
import com.belmedor.cash.carsystem.bean.HomeJiaotongchuxingBean;
import com.belmedor.cash.carsystem.bean.HomeWebShopBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级服务Activity
 */
public class ChildServiceActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rcv_child_service)
    RecyclerView rcvChildService;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    /**
     * Only the adapter that matches flag is created in initView; the other two stay null, so every
     * later use is guarded by the same flag test.
     */
    private BmfwChildServiceAdapter bmfwAdapter;
    private JtcxChildServiceAdapter jtcxChildServiceAdapter;
    private WebShopChildServiceAdapter webShopChildServiceAdapter;
    private Context ctx;
    private String cityId;
    private String parentId;
    private String flag;
    /**
     * The adapters hold these lists themselves, so the handler empties and refills them in place
     * and then calls notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    List<ChildServiceBean.DataBean.ResultBean> bmfwBeen = new ArrayList<>();
    List<HomeJiaotongchuxingBean.DataBean.ResultBean> jtcxBean = new ArrayList<>();
    List<HomeWebShopBean.DataBean.ResultBean> webShopBean = new ArrayList<>();
    /**
     * Message codes that tie each request's callback to its branch in handleMessage.
     */
    private static final int BMFW = 100;
    private static final int JTCX = 200;
    private static final int WEBSHOP = 300;
    /**
     * 获取二级便民服务的处理
     */
    private Handler handler = new Handler(){
        // The Handler is built on the activity's thread with no looper argument, so these UI
        // changes run there. Each branch clears its list first, so a retry from the empty layout
        // replaces the rows instead of stacking a second copy.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case BMFW://处理便民服务
                    if (!bmfwBeen.isEmpty()){
                        bmfwBeen.clear();
                    }
                    List<ChildServiceBean.DataBean.ResultBean> datas  = (List<ChildServiceBean.DataBean.ResultBean>) msg.obj;
                    // An empty result shows llEmpty and hides the list; llEmpty then works as a
                    // retry button through onClick.
                    if (datas.isEmpty()){//数据为空
                        if (llEmpty != null){
                            llEmpty.setVisibility(View.VISIBLE);
                        }
                        if (rcvChildService != null){
                            rcvChildService.setVisibility(View.GONE);
                        }
                    }else {//有数据
                        if (llEmpty != null){
                            llEmpty.setVisibility(View.GONE);
                        }
                        if (rcvChildService != null){
                            rcvChildService.setVisibility(View.VISIBLE);
                        }
                        // This branch runs only for BMFW messages, which only
                        // getBmfwChildServiceRequest sends, and that request is only made when
                        // flag is "bmfw", so bmfwAdapter exists here.
                        bmfwBeen.addAll(datas);
                        bmfwAdapter.notifyDataSetChanged();
                    }
                    break;
                /**
                 * 处理交通出行请求数据结果
                 */
                case JTCX:
                    if (!jtcxBean.isEmpty()){
                        jtcxBean.clear();
                    }
                    List<HomeJiaotongchuxingBean.DataBean.ResultBean> data = (List<HomeJiaotongchuxingBean.DataBean.ResultBean>) msg.obj;
                    // Same handling as the BMFW branch, but for the traffic list and its adapter.
                    if (data.isEmpty()){//数据为空
                        if (llEmpty != null){
                            llEmpty.setVisibility(View.VISIBLE);
                        }
                        if (rcvChildService != null){
                            rcvChildService.setVisibility(View.GONE);
                        }
                    }else {//有数据
                        if (llEmpty != null){
                            llEmpty.setVisibility(View.GONE);
                        }
                        if (rcvChildService != null){
                            rcvChildService.setVisibility(View.VISIBLE);
                        }
                        jtcxBean.addAll(data);
                        jtcxChildServiceAdapter.notifyDataSetChanged();
                    }
                break;
                /**
                 * 处理在线购物的结果
                 */
                case WEBSHOP:
                    if (!webShopBean.isEmpty()){
                        webShopBean.clear();
                    }
                    List<HomeWebShopBean.DataBean.ResultBean> lists = (List<HomeWebShopBean.DataBean.ResultBean>) msg.obj;
                    // Same handling again, for the online-shop list and its adapter.
                    if (lists.isEmpty()){//数据为空
                        if (llEmpty != null){
                            llEmpty.setVisibility(View.VISIBLE);
                        }
                        if (rcvChildService != null){
                            rcvChildService.setVisibility(View.GONE);
                        }
                    }else {//有数据
                        if (llEmpty != null){
                            llEmpty.setVisibility(View.GONE);
                        }
                        if (rcvChildService != null){
                            rcvChildService.setVisibility(View.VISIBLE);
                        }
                        webShopBean.addAll(lists);
                        webShopChildServiceAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    @Override
    public int getLayoutResId() {
        return R.layout.activity_child_service;
    }

    @Override
    public void initView() {
        // ctx is kept for building the adapters and for the click listeners that start
        // WebActivity.
        ctx = this;
        Intent intent = getIntent();
        // These extra keys are the ones goChildServiceActivity puts into the Intent.
        String title = intent.getStringExtra("title");
        parentId = intent.getStringExtra("parentId");
        flag = intent.getStringExtra("flag");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // The stored city id is sent as the cityId parameter with every request made by this
        // screen.
        cityId = rms.loadData("cityId");
        rcvChildService.setLayoutManager(new LinearLayoutManager(ctx));
        // The literal comes first in equals, so a missing flag matches no branch and no adapter is
        // set.
        if ("bmfw".equals(flag)){
            bmfwAdapter = new BmfwChildServiceAdapter(R.layout.rcv_item_child_service,bmfwBeen,ctx);
            rcvChildService.setAdapter(bmfwAdapter);
        }else if ("jtcx".equals(flag)){
            jtcxChildServiceAdapter = new JtcxChildServiceAdapter(R.layout.rcv_item_child_service,jtcxBean,ctx);
            rcvChildService.setAdapter(jtcxChildServiceAdapter);
        }else if ("webshop".equals(flag)){
            webShopChildServiceAdapter = new WebShopChildServiceAdapter(R.layout.rcv_item_child_service,webShopBean,ctx);
            rcvChildService.setAdapter(webShopChildServiceAdapter);
        }

    }

    @Override
    public void initListener() {
        // Uses the same flag branches as initView, so each listener goes onto the adapter created
        // there; initView must therefore run first.
        if ("bmfw".equals(flag)){
            bmfwAdapter.setOnItemClickListener(BmfwOnItemClickListener);
        }else if ("jtcx".equals(flag)){
            jtcxChildServiceAdapter.setOnItemClickListener(JtcxOnItemClickListener);
        }else if ("webshop".equals(flag)){
            webShopChildServiceAdapter.setOnItemClickListener(webShopOnItemClickListener);
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 各个风格RCV的点击事件
     */
    private BaseQuickAdapter.OnItemClickListener BmfwOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // getItem returns the row at that position from bmfwBeen; its thirdparty title and URL
            // become the WebActivity title and page.
            ChildServiceBean.DataBean.ResultBean resultBean = (ChildServiceBean.DataBean.ResultBean)adapter.getItem(position);
            WebActivity.goWebActivity(ctx,resultBean.getThirdpartyTitle(),resultBean.getThirdpartyUrl());
        }
    };

    /**
     * 交通出行RCV点击事件
     *
     */
    private BaseQuickAdapter.OnItemClickListener JtcxOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The traffic row supplies the title and URL for WebActivity.
            HomeJiaotongchuxingBean.DataBean.ResultBean bean = (HomeJiaotongchuxingBean.DataBean.ResultBean)adapter.getItem(position);
            WebActivity.goWebActivity(ctx,bean.getTraffictripTitle(),bean.getTraffictripUrl());
        }
    };

    /**
     * 在线购物点击事件
     */
    private BaseQuickAdapter.OnItemClickListener webShopOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The online-shop row supplies the title and URL for WebActivity.
            HomeWebShopBean.DataBean.ResultBean resultBean = (HomeWebShopBean.DataBean.ResultBean)adapter.getItem(position);
            WebActivity.goWebActivity(ctx,resultBean.getOnlineshopTitle(),resultBean.getOnlineshopUrl());
        }
    };

    @Override
    public void initData() {
        // Picks the endpoint from NetUtils that matches flag. Tapping the empty layout calls this
        // again.
        if ("bmfw".equals(flag)){
            getBmfwChildServiceRequest(NetUtils.HOME_BIANMINFUWU_URL);
        }else if ("jtcx".equals(flag)){
            getJtcxChildServiceRequest(NetUtils.HOME_JIAOTONGCHUXING_URL);
        }else if ("webshop".equals(flag)){
            getWebShopChildServiceRequest(NetUtils.HOME_WEBSHOP_URL);
        }
    }

    /**
     * The empty layout is the only view handled here; tapping it sends the current category's
     * request again.
     */
    @OnClick(R.id.ll_empty)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_empty:
                initData();
                break;
        }
    }
    /**
     * 访问便民服务二级子选项
      * @param url
     */
    private void getBmfwChildServiceRequest(String url) {
        // cityId and parentId pick the child entries of the tapped parent service in the current
        // city.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId",cityId);
        params.addQueryStringParameter("parentId",parentId);
        HttpUtil.get(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                // Gson parses the whole reply. Only the exact state string "true" forwards the
                // result list; any other state leaves the screen as it is.
                ChildServiceBean childServiceBean = gson.fromJson(responseInfo.result, ChildServiceBean.class);
                if ("true".equals(childServiceBean.getState())){
                    // The result reaches the UI through the handler as a BMFW message, not by
                    // changing the views here.
                    Message message = new Message();
                    message.obj = childServiceBean.getData().getResult();
                    message.what = BMFW;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure shows a toast and the empty layout, so the user can tap to
                // retry.
                toast(getString(R.string.net_error));
                if (llEmpty != null){
                    llEmpty.setVisibility(View.VISIBLE);
                }
                rcvChildService.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 请求交通出行的数据
     * @param url  路径
     */
    private void getJtcxChildServiceRequest(String url) {
        // Same request shape as the BMFW request, sent to the traffic URL.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId",cityId);
        params.addQueryStringParameter("parentId",parentId);
        HttpUtil.get(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                // The reply parses to HomeJiaotongchuxingBean, and its result list is posted as a
                // JTCX message.
                HomeJiaotongchuxingBean homeJiaotongchuxingBean = gson.fromJson(responseInfo.result, HomeJiaotongchuxingBean.class);
                if ("true".equals(homeJiaotongchuxingBean.getState())){
                    Message message = new Message();
                    message.obj = homeJiaotongchuxingBean.getData().getResult();
                    message.what = JTCX;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                toast(getString(R.string.net_error));
                if (llEmpty != null){
                    llEmpty.setVisibility(View.VISIBLE);
                }
                rcvChildService.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 在线购物的数据请求
     * @param homeWebshopUrl  路径
     */
    private void getWebShopChildServiceRequest(String homeWebshopUrl) {
        // Same request shape again, sent to the online-shop URL.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId",cityId);
        params.addQueryStringParameter("parentId",parentId);
        HttpUtil.get(homeWebshopUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                // The reply parses to HomeWebShopBean, and its result list is posted as a WEBSHOP
                // message.
                HomeWebShopBean homeWebShopBean = gson.fromJson(responseInfo.result, HomeWebShopBean.class);
                if ("true".equals(homeWebShopBean.getState())){
                    Message message = new Message();
                    message.obj = homeWebShopBean.getData().getResult();
                    message.what = WEBSHOP;
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                toast(getString(R.string.net_error));
                if (llEmpty != null){
                    llEmpty.setVisibility(View.VISIBLE);
                }
                rcvChildService.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 跳转到 {@link ChildServiceActivity}
     * @param ctx 上下文
     * @param title 标题
     */
    public static void goChildServiceActivity(Context ctx, String title,String parentId,String flag){
        // Starts this screen with the title, parentId and flag extras that initView reads back;
        // flag must be "bmfw", "jtcx" or "webshop" to get a list.
        Intent intent = new Intent(ctx,ChildServiceActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("parentId",parentId);
        intent.putExtra("flag",flag);
        ctx.startActivity(intent);
    }
}
