/*
 * Collects registration details, checks them on the device and posts them to the registration
 * endpoint, closing the screen when the server's JSON reply has state "true". The verify button
 * sends a separate SMS code request. It acts only while its label is "验证". A successful send
 * starts the 60-second MyCount, whose ticks overwrite that label with the seconds left, so taps do
 * nothing until the countdown ends or the phone number is edited. The phone field's text watcher
 * and onDestroy both cancel the shared mc timer, and the watcher also restores the label so a new
 * code can be asked for at once.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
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
import com.belmedor.cash.carsystem.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    private EditText loginUserName;
    private EditText cardNo;
    private EditText loginUserPhone;
    private EditText user_psw;
    private EditText user_psw_verify;
    //设置验证码
    private EditText et_verificationcode;
    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.radio2)
    RadioButton radio2;
    private Dialog dialog;
    @BindView(R.id.btn_verify)
    Button btnVerify;
    @BindView(R.id.btn_regist)
    Button registBtn;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * The one countdown shared by the SMS callback, the phone watcher and onDestroy. It is created
     * on the first successful send and reused after that, since a CountDownTimer can be started
     * again.
     */
    private MyCount mc;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_regist;
    }

    @Override
    public void initView() {
        loginUserName = ((EditText) findViewById(R.id.user_name));
        cardNo = ((EditText) findViewById(R.id.user_cardNo));
        loginUserPhone = ((EditText) findViewById(R.id.user_phone));
        user_psw = ((EditText) findViewById(R.id.user_psw));
        user_psw_verify = ((EditText) findViewById(R.id.user_psw_verify));
        //设置验证码
        et_verificationcode = (EditText) findViewById(R.id.et_verificationcode);

    }

    @Override
    public void initListener() {
        //手机号输入框的监听
        loginUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the phone number, even one character, stops the countdown and resets
                // the label. This turns the verify branch of onClick back on for the new number.
                if (mc != null) {
                    mc.cancel();
                }
                btnVerify.setText("验证");
            }
        });
    }

    @Override
    public void initData() {
    }


    @Override
    @OnClick({R.id.btn_regist, R.id.btn_back, R.id.btn_verify})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_regist:
                registUser();
                break;
            case R.id.btn_back:
                finish();

                break;
            case R.id.btn_verify:
                // The button label doubles as state: while the countdown shows seconds such as
                // "42", the equals check fails and the tap does nothing.
                String s = btnVerify.getText().toString();
                if (s.equals("验证")) {
                    String userPhone = loginUserPhone.getText().toString();
                    // Emptiness is tested on the untrimmed text, so a field of only spaces gets
                    // past this check and is left to the format check on the trimmed value.
                    if(TextUtils.isEmpty(userPhone)){
                        toast("请输入手机号");
                        return;
                    }
                    // The number is checked trimmed, as sendVerificationcode sends it.
                    boolean isPhoneValid = StringUtils.isMobileNO(loginUserPhone.getText().toString().trim());
                    if (isPhoneValid) {
                        sendVerificationcode();
                    } else {
                        toast("请输入正确格式的手机号");
                    }
                }
                break;
        }
    }

    //注册
    private void registUser() {
        // Checks run in a fixed order and stop at the first failure, so one tap shows one toast.
        // For example, an empty phone and an empty name report only the phone. Every value is
        // trimmed, so surrounding spaces never reach the server.
        String realName = loginUserName.getText().toString().trim();
        String cardno = cardNo.getText().toString().trim();
        String userPhone = loginUserPhone.getText().toString().trim();
        String code = et_verificationcode.getText().toString().trim();
        String userPsw = user_psw.getText().toString().trim();
        String userPswVerify = user_psw_verify.getText().toString().trim();
        // psw reads the same field as userPsw, so after the equality check below it matches both
        // entries.
        String psw = user_psw.getText().toString().trim();
        if (TextUtils.isEmpty(userPhone)) {
            toast("手机号不能为空!");
            return;
        }
        if (!StringUtils.isMobileNO(userPhone)) {
            toast("手机号格式错误!");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast("验证码不能为空!");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            toast("姓名不能为空!");
            return;
        }
        if (TextUtils.isEmpty(cardno)) {
            toast("身份证号不能为空!");
            return;
        }
        if (!StringUtils.isIDCard(cardno)) {
            toast("身份证号格式错误!");
            return;
        }
        if (TextUtils.isEmpty(userPsw)) {
            toast("密码不能为空!");
            return;
        }
        if (TextUtils.isEmpty(userPswVerify)) {
            toast("密码确认不能为空!");
            return;
        }

        // The comparison is exact after trimming: "abc " and "abc" match, but "Abc" and "abc" do
        // not.
        if (!userPsw.equals(userPswVerify)) {
            toast("密码输入不一致!");
            return;
        }
        regist(userPhone, realName, cardno, psw, code);
    }

    /**
     * realName and password are added as body parameters and the other fields as query parameters.
     * sex is "1" when radio1 is checked and "0" otherwise, including when neither button is
     * checked. cityId is the value stored under the key "cityId".
     */
    private void regist(String userPhone, String realName, String cardno, String psw, String code) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("telphone", userPhone);
        params.addBodyParameter("realName", realName);
        params.addQueryStringParameter("cardNo", cardno);
        params.addBodyParameter("password", psw);
        params.addQueryStringParameter("cityId", rms.loadData("cityId"));
        boolean checked = ((RadioButton) findViewById(R.id.radio1)).isChecked();
        params.addQueryStringParameter("sex", (checked) ? "1" : "0");
        params.addQueryStringParameter("yzm", code);

        HttpUtil.post(NetUtils.url_regist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // dialog is assigned in onStart, which runs before the request completes, so it is
                // set by the time either result callback runs.
                dialog.dismiss();
                Log.e(TAG, "onSuccess: "+ responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws if "state" or "message" is missing, as does a body that is
                    // not JSON. Each case lands in the catch with the generic failure toast. The
                    // server's message is shown whatever the state, and only the exact string
                    // "true" closes the screen.
                    String status = jsonObject.getString("state");
                    toast(jsonObject.getString("message"));
                        if(status.equals("true")){
                            finish();
                        }
                }catch (JSONException e) {
                    toast("注册失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                toast(getString(R.string.net_error));
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog = ProgressDialog.show(RegistActivity.this, "", "加载中,请稍后...");
            }
        });
    }

    /*****************验证码相关***************/
    private void sendVerificationcode() {
        // The number is trimmed here as in onClick, so the checked value and the sent value are
        // the same string.
        String phoneNum = loginUserPhone.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("telphone", phoneNum);
        params.addQueryStringParameter("actionName", "-register");
        HttpUtil.get(NetUtils.url_getSms, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.e(TAG, "onSuccess: "+ responseInfo.result);
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // optString gives an empty string for a missing key, so a reply without
                    // "state" takes the failure branch instead of throwing.
                    String status = jsonObject.optString("state");
                    String msg = jsonObject.optString("message");
                    toast(msg);
                    if (status.equals("true")) {
                        //发送成功，开始倒计时
                        if (mc == null) {
                            // 60000 ms with a 1000 ms interval gives about one tick per second.
                            // onTick shows whole seconds, for example 42999 ms shows "42".
                            mc = new MyCount(60000, 1000);
                        }
                        mc.start();
                    } else {
                        //发送失败
                        toast("发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("发送失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure leaves the label at "验证" and starts no countdown, so the user
                // can retry at once.
                toast(getString(R.string.net_error));
            }
        });
    }

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnVerify.setText("验证");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnVerify.setText(millisUntilFinished / 1000 + "");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onTick from writing to the button after the screen is gone.
        if (mc != null) mc.cancel();
    }
}
