/*
 * Loads one chartered-bus order and displays it: initData reads the "id" extra, and
 * getOrderDetailRequest sends it as a query parameter in an HTTP GET. The success callback parses
 * the JSON body with Gson into a CharteredBusOrderDetailBean. That bean travels to the handler in
 * a Message with what 0, and the handler fills the bound views, including the bus photo and a
 * status text.
 */
package com.belmedor.cash.carsystem.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.CharteredBusOrderDetailBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

public class CharteredBusDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_bus)
    ImageView ivBus;
    @BindView(R.id.tv_bus_model)
    TextView tvBusModel;

    @BindView(R.id.tv_bus_no)
    TextView tvBusNo;

    @BindView(R.id.tv_bus_saddle)
    TextView tvBusSaddle;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.tv_linkman)
    TextView tvLinkman;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.tv_begin_time)
    TextView tvBeginTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.tv_state)
    TextView tvState;

    /**
     * Built with the no-argument constructor while the activity itself is constructed on the main
     * thread, so messages run on the main looper, which lets handleMessage touch views with data
     * that arrived in the network callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    CharteredBusOrderDetailBean charteredBusOrderDetailBean = (CharteredBusOrderDetailBean) msg.obj;

                    // The image URL is BASE_URL with every "/dzgj" removed, followed by the face
                    // path; for example a base of x/dzgj and a face of /img/1.jpg give
                    // x/img/1.jpg.
                    PicassoUtil.load(ctx, NetUtils.BASE_URL.replace("/dzgj", "") + charteredBusOrderDetailBean.getFace(), ivBus);
                    tvBusModel.setText(charteredBusOrderDetailBean.getBusName());
                    tvBusNo.setText(charteredBusOrderDetailBean.getBrand());
                    tvBusSaddle.setText(charteredBusOrderDetailBean.getBusPc());
                    tvCompanyName.setText(charteredBusOrderDetailBean.getComName());
                    tvLinkman.setText(charteredBusOrderDetailBean.getLinkMan());
                    tvTel.setText(charteredBusOrderDetailBean.getLinkTel());
                    tvBeginTime.setText(charteredBusOrderDetailBean.getStartDate());
                    tvEndTime.setText(charteredBusOrderDetailBean.getEndDate());
                    tvOther.setText(charteredBusOrderDetailBean.getOtherNeed());
                    // Status 0 reads 未受理 and 1 reads 已受理; every other value, negatives included,
                    // falls through to 拒绝受理.
                    if (charteredBusOrderDetailBean.getStatus() == 0) {
                        tvState.setText("未受理");
                    } else if (charteredBusOrderDetailBean.getStatus() == 1) {
                        tvState.setText("已受理");
                    } else {
                        tvState.setText("拒绝受理");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chartered_bus_detail;
    }

    @Override
    public void initView() {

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

        String id = getIntent().getStringExtra("id");

        // The id goes to the request unchanged, even when the extra is absent and getStringExtra
        // yields null.
        getOrderDetailRequest(id);
    }

    @Override
    public void onClick(View v) {

    }

    private void getOrderDetailRequest(String id) {
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("id", id);

        HttpUtil.get(NetUtils.url_chartered_bus_order_detail, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Gson gson = new Gson();

                // The whole response body is read as a single JSON object whose fields map onto
                // the bean.
                CharteredBusOrderDetailBean charteredBusOrderDetailBean = gson.fromJson(responseInfo.result, CharteredBusOrderDetailBean.class);

                Message message = new Message();

                message.obj = charteredBusOrderDetailBean;
                message.what = 0;

                // what 0 is the only code handleMessage acts on; the bean rides in obj and is cast
                // back there.
                handler.sendMessage(message);
            }

            // On failure no message is sent: the views keep their layout contents and a toast says so.
            @Override
            public void onFailure(HttpException e, String s) {
                toast(getString(R.string.net_error));
            }
        });
    }
}
