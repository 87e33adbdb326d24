/*
 * Collects a request for a merged line and sends it to the server. Tapping either address field
 * opens CustombusAddressSearchActivity with its own request code, and onActivityResult writes the
 * returned address into the matching field. submit checks the inputs in a fixed order, then
 * submitRequest sends them as query parameters to NetUtils.url_merge through HttpUtil.get. The
 * checked radio buttons' labels and the form fields go out as they are, and a reply whose "state"
 * is "true" closes the screen. View fields are filled by LineMergeActivity_ViewBinding before any
 * handler runs.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LineMergeActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.startAddress)
    TextView startAddress;
    @BindView(R.id.endAddress)
    TextView endAddress;
    /**
     * The shangban buttons sit in the getToTime group; submitRequest sends the text of whichever
     * one is checked as goTime, not its id.
     */
    @BindView(R.id.shangban1)
    RadioButton shangban1;
    @BindView(R.id.shangban2)
    RadioButton shangban2;
    @BindView(R.id.shangban3)
    RadioButton shangban3;
    @BindView(R.id.shangban4)
    RadioButton shangban4;
    @BindView(R.id.shangban5)
    RadioButton shangban5;
    @BindView(R.id.getToTime)
    RadioGroup getToTime;
    /**
     * The xiaban buttons sit in the xbGoTime group, and the checked one's label is sent as
     * backTime.
     */
    @BindView(R.id.xiaban1)
    RadioButton xiaban1;
    @BindView(R.id.xiaban2)
    RadioButton xiaban2;
    @BindView(R.id.xiaban3)
    RadioButton xiaban3;
    @BindView(R.id.xiaban4)
    RadioButton xiaban4;
    @BindView(R.id.xiaban5)
    RadioButton xiaban5;
    @BindView(R.id.xbGoTime)
    RadioGroup xbGoTime;
    /**
     * Sent as pcount; submit rejects only an empty value or exactly "0", so the check is on the
     * string and "00" passes.
     */
    @BindView(R.id.seatsNumber)
    ClearEditText seatsNumber;
    @BindView(R.id.name)
    ClearEditText name;
    @BindView(R.id.telphone)
    ClearEditText telphone;
    @BindView(R.id.remark)
    ClearEditText remark;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Both codes launch the same search screen; the code alone tells onActivityResult which field
     * gets the address.
     */
    private final int START_REQUEST_CODE = 1;
    private final int END_REQUEST_CODE = 2;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_line_merge;
    }

    /**
     * Nothing to set up here, since every view comes from the bindings and clicks are routed
     * through onClick.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
    }

    @Override
    @OnClick({R.id.iv_back, R.id.startAddress, R.id.endAddress, R.id.btn_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.endAddress:
                startActivityForResult(new Intent(ctx, CustombusAddressSearchActivity.class), END_REQUEST_CODE);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.startAddress:
                startActivityForResult(new Intent(ctx, CustombusAddressSearchActivity.class), START_REQUEST_CODE);
                break;
        }

    }

    /**
     * Checks run in order (start, end, seat count, name, phone, then zero seats), and only the
     * first failure shows its toast. For example, with both name and phone empty, only the name
     * message appears, and remark is never required.
     */
    private void submit() {

        if (TextUtils.isEmpty(startAddress.getText().toString())) {
            toast("开始地点不可为空");
        } else if (TextUtils.isEmpty(endAddress.getText().toString())) {
            toast("目的地点不可为空");
        } else if (TextUtils.isEmpty(seatsNumber.getText().toString())) {
            toast("乘坐人数不可为空");
        } else if (TextUtils.isEmpty(name.getText().toString())) {
            toast("姓名不可为空");
        } else if (TextUtils.isEmpty(telphone.getText().toString())) {
            toast("电话不可为空");
        } else if ("0".equals(seatsNumber.getText().toString())) {
            toast("乘车人数不可小于1!");
        } else {
            submitRequest();
        }
    }

    /**
     * Builds a GET query from the form; cityId comes from the rms store under the key "cityId",
     * and the phone goes under the key "Telphone" with that spelling.
     */
    private void submitRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", rms.loadData("cityId"));
        params.addQueryStringParameter("startAddress", startAddress.getText().toString());
        params.addQueryStringParameter("endAddress", endAddress.getText().toString());
        // The group's checked id is resolved back to its RadioButton so the visible label, not the
        // id, is what the server receives.
        RadioButton goTimeButton = (RadioButton) findViewById(getToTime.getCheckedRadioButtonId());
        params.addQueryStringParameter("goTime", goTimeButton.getText().toString());
        RadioButton backTimeButton = (RadioButton) findViewById(xbGoTime.getCheckedRadioButtonId());
        params.addQueryStringParameter("backTime", backTimeButton.getText().toString());
        params.addQueryStringParameter("name", name.getText().toString());
        params.addQueryStringParameter("Telphone", telphone.getText().toString());
        params.addQueryStringParameter("pcount", seatsNumber.getText().toString());
        params.addQueryStringParameter("remark", remark.getText().toString());
        // The callback runs onStart first to show the progress dialog, then exactly one of
        // onSuccess or onFailure, both of which dismiss it.
        HttpUtil.get(NetUtils.url_merge, params, new RequestCallBack<String>() {
            // Kept in the callback instance so each request dismisses the dialog it opened.
            private ProgressDialog progressDialog;

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = showProgressDialog(null, "加载中,请稍后", null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("查询结果"+responseInfo.result);
                progressDialog.dismiss();
                JSONObject object = null;
                try {
                    object = new JSONObject(responseInfo.result);
                    // The reply must be a JSON object with "state" and "message". The message is
                    // shown whatever the state, and only the string "true" finishes the screen;
                    // any other state leaves the form open for editing and resending.
                    String status = object.getString("state");
                    toast(object.getString("message"));
                    if (status.equals("true")) {
                        finish();
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks either key, ends here with a generic
                    // failure toast, and the screen stays open.
                    toast("提交失败");
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network-level failure: the dialog is closed and the net_error string resource is
                // shown instead of any server message.
                progressDialog.dismiss();
                toast(getResources().getString(R.string.net_error));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelling the search keeps the current text, and in that
        // case the super call is skipped too.
        if (resultCode == RESULT_OK) {
            // The address search screen returns the chosen address under "name"
            String address = data.getStringExtra("name");
            // The request code decides which field is filled; any other code is ignored.
            switch (requestCode) {
                case START_REQUEST_CODE:
                    startAddress.setText(address);
                    break;
                case END_REQUEST_CODE:
                    endAddress.setText(address);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
