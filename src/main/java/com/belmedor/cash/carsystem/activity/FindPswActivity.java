/*
 * Runs a password reset in two requests. The verify button checks the phone number and GETs
 * url_getSms with actionName "-retrievePassword". A reply with state "true" starts a 60-second
 * MyCount, which writes the remaining seconds onto the button. The button text doubles as the
 * countdown state: only the exact label "验证" allows sending, and editing the phone field cancels
 * the timer and restores that label. Submit checks the four fields in order, then POSTs
 * url_resetpsw behind a progress dialog.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets the password: phone number, SMS code (60 s countdown on the verify button, as on the
 * registration screen), the new password twice, then url_resetpsw. The screen closes when the
 * server's state is "true".
 */
public class FindPswActivity extends BaseActivity {
    private Toolbar toolbar;
    private EditText userPhone;
    private EditText etVerificationcode;
    private EditText userPsw;
    private EditText userPswVerify;
    private Button btnVerify;
    private Button btnSubmit;
    /**
     * Shown in the reset request's onStart and dismissed in both onSuccess and onFailure.
     */
    private Dialog dialog;
    /**
     * Null until the first successful send; after that the same timer is reused.
     */
    private MyCount mc;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_find_psw;
    }

    @Override
    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("找回密码");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        userPhone = (EditText) findViewById(R.id.user_phone);
        etVerificationcode = (EditText) findViewById(R.id.et_verificationcode);
        userPsw = (EditText) findViewById(R.id.user_psw);
        userPswVerify = (EditText) findViewById(R.id.user_psw_verify);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnVerify.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        userPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new number ends the countdown, so a code can be asked for it at once.
                if (mc != null) {
                    mc.cancel();
                }
                // The label is reset on every edit, even when no countdown was running.
                btnVerify.setText("验证");
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                resetPsw();
                break;
            case R.id.btn_verify:
                // Only the label "验证" allows sending; during the countdown it shows seconds.
                if ("验证".equals(btnVerify.getText().toString())) {
                    String phone = userPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        toast("请输入手机号");
                    } else if (StringUtils.isMobileNO(phone)) {
                        sendVerificationcode(phone);
                    } else {
                        toast("请输入正确格式的手机号");
                    }
                }
                break;
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its toast and returns.
     * For example, a valid phone with an empty code shows "验证码不能为空!" and the passwords are not
     * checked.
     */
    private void resetPsw() {
        String phone = userPhone.getText().toString().trim();
        String code = etVerificationcode.getText().toString().trim();
        String psw = userPsw.getText().toString().trim();
        // All four values are trimmed, so "abc " and "abc" compare as equal and the trimmed text
        // is what is sent.
        String pswVerify = userPswVerify.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("手机号不能为空!");
            return;
        }
        if (!StringUtils.isMobileNO(phone)) {
            toast("手机号格式错误!");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast("验证码不能为空!");
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            toast("密码不能为空!");
            return;
        }
        if (TextUtils.isEmpty(pswVerify)) {
            toast("密码确认不能为空!");
            return;
        }
        if (!psw.equals(pswVerify)) {
            toast("密码输入不一致!");
            return;
        }

        // The phone and code go in the query string; the password goes in the request body.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("telphone", phone);
        params.addBodyParameter("password", psw);
        params.addQueryStringParameter("yzm", code);
        HttpUtil.post(NetUtils.url_resetpsw, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog = ProgressDialog.show(FindPswActivity.this, "", "加载中,请稍后...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws when state or message is missing, which reaches the catch
                    // and its failure toast. The server's message is shown whatever the state, but
                    // only "true" closes the screen.
                    String status = jsonObject.getString("state");
                    toast(jsonObject.getString("message"));
                    if (status.equals("true")) {
                        finish();
                    }
                } catch (JSONException e) {
                    toast("重置密码失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                toast(getString(R.string.net_error));
            }
        });
    }

    private void sendVerificationcode(String phone) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("telphone", phone);
        params.addQueryStringParameter("actionName", "-retrievePassword");
        HttpUtil.get(NetUtils.url_getSms, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    toast(jsonObject.optString("message"));
                    if ("true".equals(jsonObject.optString("state"))) {
                        // The timer is created with 60000 ms in total and 1000 ms steps. It counts
                        // down on the button from about 60, and onFinish restores "验证".
                        if (mc == null) {
                            mc = new MyCount(60000, 1000);
                        }
                        mc.start();
                    } else {
                        // The server's message has already been shown, so a failed send shows two
                        // toasts one after the other.
                        toast("发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("发送失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                toast(getString(R.string.net_error));
            }
        });
    }

    /**
     * Countdown shown on the verify button; finishing restores "验证".
     */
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
            // Integer division truncates, so 59500 ms left shows as "59".
            btnVerify.setText(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so it stops writing to the button after the screen is gone.
        if (mc != null) mc.cancel();
    }
}
