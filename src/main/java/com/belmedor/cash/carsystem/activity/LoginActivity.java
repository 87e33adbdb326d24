/*
 * Signs a user in by one of three routes: phone and password, QQ, or WeChat. Each route ends with
 * a POST to NetUtils.url_login, and the JSON reply is posted to handler tagged 1, 2 or 3. When
 * state is "true", the handler stores the returned user fields through rms, sets a JpushUtils
 * alias from the user id and closes the screen; it toasts the server message either way. The QQ
 * route goes through the Tencent SDK login, onActivityResult and BaseUiListener before fetching
 * the profile. The WeChat route waits for an authorization code delivered by broadcast, exchanges
 * it for a token, then fetches the profile and uploads it. initView and initData must run before
 * any click, since they create mTencent, uiListener and api.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.WXAccessTokenBean;
import com.belmedor.cash.carsystem.bean.WXUserInfoBean;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.JpushUtils;
import com.belmedor.cash.carsystem.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.iv_wx_login)
    ImageView ivWxLogin;
    @BindView(R.id.iv_qq_login)
    ImageView ivQqLogin;
    @BindView(R.id.actv_phone)
    AutoCompleteTextView actvPhone;
    @BindView(R.id.til_phone)
    TextInputLayout tilPhone;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.til_pwd)
    TextInputLayout tilPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_regist)
    TextView tvRegist;
    @BindView(R.id.tv_find_pwd)
    TextView tvForgetPwd;
    @BindView(R.id.login_progress)
    ProgressBar loginProgress;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.zhengce_btn)
    TextView zhengce_btn;
    @BindView(R.id.xieyi_btn)
    TextView xieyi_btn;
    @BindView(R.id.ckb_ok)
    CheckBox ckb_ok;

    /**
     * QQ SDK instance, created once in initView; qqLogin and getUserInfo read its session, open id
     * and token from it.
     */
    private Tencent mTencent;
    /**
     * One listener shared by the QQ login call and Tencent.onActivityResultData, so the SDK result
     * always reaches initOpenIdAndToken.
     */
    private BaseUiListener uiListener;
    /**
     * WeChat API object built and registered in initData; the WeChat button handler reads it, so
     * it must exist before that click.
     */
    private IWXAPI api;
    /**
     * Brings each login reply back onto the main thread: what is 1 for phone login, 2 for QQ and 3
     * for WeChat, and msg.obj holds the raw JSON text of the reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Only the phone-login path uses dialog; both third-party paths use
                    // thirdPartyDialog instead.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    try {
                        // getString throws JSONException on any missing key, so a reply lacking
                        // message, state or any user field goes to the catch and shows the generic
                        // failure toast; all fields are read before any is saved, so a partial
                        // reply leaves stored data untouched.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        String message = jsonObject.getString("message");
                        String state = jsonObject.getString("state");
                        // State is compared as text, so only the exact string "true" counts as
                        // success; any other value skips saving and finishing but still toasts the
                        // server message.
                        if ("true".equals(state)) {
                            JSONObject user = jsonObject.getJSONObject("user");
                            String realName = user.getString("realName");
                            String uid = user.getString("id");
                            String tel = user.getString("telphone");
                            String userName = user.getString("userName");
                            String imgPath = user.getString("imgPath");
                            String ability = user.getString("ability");
                            String loginType = user.getString("type");

                            rms.saveData("realName", realName);
                            rms.saveData("tel", tel);
                            rms.saveData("userName", userName);
                            rms.saveData("uid", uid);
                            rms.saveData("userHeadImg", imgPath);
                            rms.saveData("ability", ability);
                            rms.saveData("loginType", loginType);
                            // Runs after the saves, using the same uid that was just stored.
                            JpushUtils.setAlias(ctx, uid);
                            finish();
                        }
                        toast(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("登录失败，请稍后再试...");
                    }
                    break;
                case 2:
                    if (thirdPartyDialog != null) {
                        thirdPartyDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        String message = jsonObject.getString("message");
                        String state = jsonObject.getString("state");
                        if ("true".equals(state)) {
                            JSONObject user = jsonObject.getJSONObject("user");
                            String realName = user.getString("realName");
                            String uid = user.getString("id");
                            String imgPath = user.getString("imgPath");
                            String ability = user.getString("ability");
                            String loginType = user.getString("type");
                            // Third-party replies may omit telphone, so it is read only when
                            // present; otherwise the previously stored tel stays as it was.
                            if (user.has("telphone")) {
                                String tel = user.getString("telphone");
                                rms.saveData("tel", tel);
                            }
                            // Unlike case 1, userName is not saved on this path.
                            rms.saveData("realName", realName);
                            rms.saveData("uid", uid);
                            rms.saveData("userHeadImg", imgPath);
                            rms.saveData("ability", ability);
                            rms.saveData("loginType", loginType);

                            JpushUtils.setAlias(ctx, uid);
                            finish();
                        }
                        toast(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("登录失败，请稍后再试...");
                        if (thirdPartyDialog != null) {
                            thirdPartyDialog.dismiss();
                        }
                    }
                    break;
                case 3://微信授权登录
                    // Same parsing and storage as case 2, so the two must be kept in step when the
                    // stored fields change.
                    if (thirdPartyDialog != null) {
                        thirdPartyDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        String message = jsonObject.getString("message");
                        String state = jsonObject.getString("state");
                        if ("true".equals(state)) {
                            JSONObject user = jsonObject.getJSONObject("user");
                            String realName = user.getString("realName");
                            String uid = user.getString("id");
                            String imgPath = user.getString("imgPath");
                            String ability = user.getString("ability");
                            String loginType = user.getString("type");
                            if (user.has("telphone")) {
                                String tel = user.getString("telphone");
                                rms.saveData("tel", tel);
                            }
                            rms.saveData("realName", realName);
                            rms.saveData("uid", uid);
                            rms.saveData("userHeadImg", imgPath);
                            rms.saveData("ability", ability);
                            rms.saveData("loginType", loginType);
                            JpushUtils.setAlias(ctx, uid);
                            finish();
                        }
                        toast(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("登录失败，请稍后再试...");
                    }
                    break;
            }
        }
    };
    /**
     * Spinner for phone login, created lazily in userLogin and reused; handler case 1 or the
     * request's onFailure dismisses it.
     */
    private ProgressDialog dialog = null;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        // Creates the QQ SDK instance only once per activity instance.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        // Must be assigned before qqLogin or onActivityResult can use it.
        uiListener = new BaseUiListener();
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("用户登录");
        setSupportActionBar(toolbar);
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
        // The third argument true asks the WeChat SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // The receiver waits for the WeChat authorization code; this registration is paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(wxLoginReceiver, new IntentFilter(Constants.finishLoginBroadcast));
    }

    //QQ授权登录回调
    private class BaseUiListener implements IUiListener {

        /**
         * A successful QQ login hands the SDK's JSON reply to initOpenIdAndToken; onError and
         * onCancel do nothing.
         */
        @Override
        public void onComplete(Object response) {
            initOpenIdAndToken(response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Handles every bound view. Password login and both third-party buttons require ckb_ok to be
     * checked; registration, password recovery and the two policy links do not.
     */
    @Override
    @OnClick({R.id.btn_login, R.id.tv_regist, R.id.tv_find_pwd, R.id.iv_qq_login, R.id.iv_wx_login, R.id.zhengce_btn, R.id.xieyi_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                userLogin();
                break;
            case R.id.tv_regist:
                openActivity(RegistActivity.class);
                break;
            case R.id.tv_find_pwd:
                openActivity(FindPswActivity.class);
                break;
            case R.id.iv_qq_login:
                if (!ckb_ok.isChecked()) {
                    toast("需要同意用户服务协议和隐私政策");
                    return;
                }
                qqLogin();
                break;
            case R.id.iv_wx_login:
                // The installed-client check runs before the agreement check, so a missing WeChat
                // client is reported first.
                boolean isInstalled = api.isWXAppInstalled();
                if (!isInstalled) {
                    toast("您还未安装微信客户端");
                    return;
                }
                if (!ckb_ok.isChecked()) {
                    toast("需要同意用户服务协议和隐私政策");
                    return;
                }
                // Requests the user-info scope; the authorization code is expected back in the
                // broadcast handled by wxLoginReceiver.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wx_login";
                api.sendReq(req);
                break;
            case R.id.zhengce_btn:
                showXieyiAndZhengcePop("隐私政策", getResources().getString(R.string.zhengce_info));
                break;
            case R.id.xieyi_btn:
                showXieyiAndZhengcePop("用户服务协议", getResources().getString(R.string.xieyi_info));
                break;
        }
    }

    /**
     * With a valid stored session the SDK login screen is skipped and the profile is fetched
     * straight away with the saved open id; otherwise login runs and its result arrives at
     * uiListener.
     */
    private void qqLogin() {
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", uiListener);
        } else {
            getUserInfo(mTencent.getOpenId());
        }
    }

    /**
     * Inputs are trimmed, so whitespace-only counts as empty. Checks run in order: an empty phone
     * flags tilPhone; an empty password clears the phone error and flags tilPwd; only with both
     * filled is the agreement checked and the request sent.
     */
    private void userLogin() {
        final String phone = actvPhone.getText().toString().trim();
        final String pwd = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            tilPhone.setError("手机号不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            tilPhone.setErrorEnabled(false);
            tilPwd.setError("密码不能为空");
        } else {
            tilPhone.setErrorEnabled(false);
            tilPwd.setErrorEnabled(false);
            if (!ckb_ok.isChecked()) {
                toast("需要同意用户服务协议和隐私政策");
                return;
            }
            // The dialog is built once and shown again on later attempts.
            if (dialog == null) {
                dialog = new ProgressDialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("登录中...");
                dialog.show();
            } else {
                dialog.show();
            }
            getLoginRequest(phone, pwd);
        }
    }

    /**
     * Sends credentials as form body fields, unlike the third-party uploads, which use query
     * parameters.
     */
    private void getLoginRequest(String phone, String pwd) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", phone);
        params.addBodyParameter("password", pwd);
        HttpUtil.post(NetUtils.url_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                // The raw reply goes to handler as what 1 rather than being parsed here.
                Message message = new Message();
                message.obj = responseInfo.result;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure no message reaches the handler, so the spinner is dismissed
                // here.
                toast(getString(R.string.net_error));
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Expects the QQ login JSON. If openid, access_token or expires_in is missing, the exception
     * is only logged and the flow stops. Token and open id are stored on mTencent first because
     * getUserInfo builds its request from mTencent.getQQToken().
     */
    private void initOpenIdAndToken(Object object) {
        JSONObject json = (JSONObject) object;
        try {
            String openID = json.getString("openid");
            String access_token = json.getString("access_token");
            String expires = json.getString("expires_in");
            mTencent.setOpenId(openID);
            mTencent.setAccessToken(access_token, expires);
            getUserInfo(openID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getUserInfo(final String openID) {
        QQToken token = mTencent.getQQToken();
        UserInfo userInfo = new UserInfo(getApplicationContext(), token);
        // On success it reads nickname and figureurl_qq_2 and forwards them with the open id; any
        // exception, including a failed cast, is only logged.
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                JSONObject json = (JSONObject) object;
                try {
                    String name = json.getString("nickname");
                    String figureurl = json.getString("figureurl_qq_2");
                    uploadQQMsgRequest(openID, name, figureurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void uploadQQMsgRequest(String openID, String name, String figureurl) {
        // Assigns thirdPartyDialog, which handler case 2 or this request's onFailure dismisses.
        thirdPartyDialog = showProgressDialog(null,"登录中......",null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("openID", openID);
        params.addQueryStringParameter("realName", name);
        params.addQueryStringParameter("imgPath", figureurl);
        // type is 2 on the QQ path and 3 on the WeChat path; the password login sends no type.
        params.addQueryStringParameter("type", 2 + "");
        Log.e(TAG, "uploadQQMsgRequest: " + new Gson().toJson(params));
        HttpUtil.post(NetUtils.url_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("QQ", "onSuccess: " + responseInfo.result);
                Message message = new Message();
                message.obj = responseInfo.result;
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                toast("登录失败，请稍候再试...");
                if (thirdPartyDialog != null) {
                    thirdPartyDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shared by the QQ and WeChat paths; each upload replaces it with a newly shown dialog.
     */
    private ProgressDialog thirdPartyDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录与QQ接口调用的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // Feeds the QQ SDK result to the same uiListener used in login, which then calls
            // initOpenIdAndToken.
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取微信授权登录 的access_token
    private void getWXLoginResult(String code) {
        // Exchanges the authorization code for an access token and openid with a GET to the WeChat
        // OAuth endpoint.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appid", "YOUR_WEIXIN_APP_ID");
        params.addQueryStringParameter("secret", "YOUR_WEIXIN_APP_SECRET");
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("grant_type", "authorization_code");
        HttpUtil.get(NetUtils.host("https://api.weixin.qq.com/sns/oauth2/access_token"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A reply containing errcode stops the flow after a toast; a reply that is not
                    // valid JSON is only logged and falls through to Gson parsing.
                    if (jsonObject.has("errcode")) {
                        toast("登录失败，请稍后再试...");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                WXAccessTokenBean wxAccessTokenBean = gson.fromJson(responseInfo.result, WXAccessTokenBean.class);
                // The token and openid from this bean drive the profile request.
                String access_token = wxAccessTokenBean.getAccess_token();
                String openid = wxAccessTokenBean.getOpenid();
                String unionid = wxAccessTokenBean.getUnionid();
                //获取个人信息
                getWXUserInfo(access_token, openid, unionid);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (thirdPartyDialog != null) {
                    thirdPartyDialog.dismiss();
                }
            }
        });
    }

    //获取用户授权的个人信息
    private void getWXUserInfo(String access_token, String openid, String unionid) {
        // Fetches the WeChat profile, then uploads its openid, nickname and head image URL.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("access_token", access_token);
        params.addQueryStringParameter("openid", openid);
        HttpUtil.get(NetUtils.host("https://api.weixin.qq.com/sns/userinfo"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                WXUserInfoBean wxUserInfoBean = gson.fromJson(responseInfo.result, WXUserInfoBean.class);
                uploadWXMsgRequest(wxUserInfoBean.getOpenid(), wxUserInfoBean.getNickname(), wxUserInfoBean.getHeadimgurl());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (thirdPartyDialog != null) {
                    thirdPartyDialog.dismiss();
                }
            }
        });
    }

    //将微信授权登录的信息上传到服务器端
    private void uploadWXMsgRequest(String openID, String name, String imgUrl) {
        // The spinner appears only at this upload step; handler case 3 or onFailure dismisses it.
        thirdPartyDialog = showProgressDialog(null,"登录中......",null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("openID", openID);
        params.addQueryStringParameter("realName", name);
        params.addQueryStringParameter("imgPath", imgUrl);
        params.addQueryStringParameter("type", 3 + "");
        HttpUtil.post(NetUtils.url_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TAG", "onSuccess: " + responseInfo.result);
                Message message = new Message();
                message.obj = responseInfo.result;
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (thirdPartyDialog != null) {
                    thirdPartyDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the WeChat authorization code from the "code" extra and starts the token exchange.
     */
    private BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            getWXLoginResult(code);
        }
    };

    /**
     *
     * @param title 弹出框的标题
     * @param content 弹出框的内容
     */
    private void showXieyiAndZhengcePop(String title, String content){
        // Builds a full-screen, focusable popup with the given title and text; tapping
        // pop_main_layout closes it.
        View view = View.inflate(ctx, R.layout.pop_xieyi_and_zhengce_layout,null);
        LinearLayout pop_main_layout = (LinearLayout) view.findViewById(R.id.pop_main_layout);
        TextView title_view = (TextView) view.findViewById(R.id.title_view);
        TextView content_view = (TextView) view.findViewById(R.id.content_view);
        title_view.setText(title);
        content_view.setText(content);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(view);
        // The toolbar serves as the parent view for showAtLocation; Gravity.CENTER with zero
        // offsets centres the popup.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);

        pop_main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(wxLoginReceiver);
    }
}
