/*
 * Receives WeChat SDK callbacks for login and share. onCreate registers the API and passes the
 * launching intent to the SDK, which calls back onResp. A successful login broadcasts the auth
 * code under Constants.finishLoginBroadcast; every other outcome just closes the activity. A
 * second path exchanges a code for a token (getWXLoginResult), then fetches the profile
 * (getWXUserInfo), then posts it to the app's login endpoint (uploadWXMsgRequest). The reply is
 * then parsed by handler, stored in CollectRms, and the activity finishes.
 */
package com.belmedor.cash.carsystem.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belmedor.cash.carsystem.bean.WXAccessTokenBean;
import com.belmedor.cash.carsystem.bean.WXUserInfoBean;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:微信登录、分享回调界面
 */

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    // 微信返回值类型
    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    /**
     * These constants are compared against baseResp.getType() in onResp.
     */
    private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享

    private IWXAPI mWxApi;// 微信Api

    /**
     * Holds the logged-in user's fields written by handler. It is created in onCreate, before any
     * network reply can reach handler.
     */
    private CollectRms rms;
    /**
     * Message what 1 carries the raw login reply string from uploadWXMsgRequest.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    try {
                        JSONObject reply = new JSONObject((String) msg.obj);
                        String message = reply.getString("message");
                        String state = reply.getString("state");
                        // Only a "true" state stores data and finishes; the server's message is
                        // toasted either way. getString throws on any missing required key, which
                        // lands in the failure toast.
                        if ("true".equals(state)) {

                            JSONObject user = reply.getJSONObject("user");
                            String realName = user.getString("realName");
                            String uid = user.getString("id");
                            String imgPath = user.getString("imgPath");
                            String ability = user.getString("ability");
                            String loginType = user.getString("type");

                            // The phone number is optional, so it is read only when present;
                            // without it, the stored tel is left unchanged.
                            if(user.has("telphone")){
                                String tel = user.getString("telphone");
                                rms.saveData("tel",tel);
                            }

                            rms.saveData("realName", realName);
                            rms.saveData("uid", uid);
                            rms.saveData("userHeadImg", imgPath);
                            rms.saveData("ability", ability);
                            rms.saveData("loginType", loginType);

                            finish();
                        }
                        Toast.makeText(WXEntryActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WXEntryActivity.this, "登录失败，请稍后再试...", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        try {
            // handleIntent returns false when the intent is not a WeChat callback, and the
            // activity then closes.
            boolean result = mWxApi.handleIntent(getIntent(), this);
            if (!result) {
                Log.e("TAG", "参数不合法，未被SDK处理，退出");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rms = new CollectRms(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards result intents to the SDK so they also end in onResp.
        mWxApi.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent current before the SDK reads the new intent; the activity then
        // closes.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);

        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // ERR_AUTH_DENIED falls through to ERR_USER_CANCEL, and both branches finish, so a refusal
        // or cancel simply closes the screen whatever the request type.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                if (RETURN_MSG_TYPE_SHARE == baseResp.getType()) {
                    finish();
                } else {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //用户换取access_token的code
                        String code = ((SendAuth.Resp) baseResp).code;

                        Intent intent = new Intent(Constants.finishLoginBroadcast);
                        intent.putExtra("code", code);
                        sendBroadcast(intent);

                        finish();

                        break;
                    case RETURN_MSG_TYPE_SHARE:
                    default:
                        finish();
                        break;
                }
                break;
            default:
                // Any other error code also just closes the activity.
                finish();
                break;
        }
    }

    /**
     * 获取access_token和openid
     *
     * @param code 用户换取access_token的code
     */
    private void getWXLoginResult(String code) {
        // Exchanges the code for an access token using the app id, secret and grant_type
        // authorization_code, then chains into getWXUserInfo.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appid", "YOUR_WECHAT_APP_ID");
        params.addQueryStringParameter("secret", "YOUR_WECHAT_APP_SECRET");
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("grant_type", "authorization_code");

        HttpUtil.get(NetUtils.host("https://api.weixin.qq.com/sns/oauth2/access_token"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    json.has("errcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // Gson maps the reply onto WXAccessTokenBean; the token, openid and unionid are
                // handed on to getWXUserInfo.
                WXAccessTokenBean wxAccessTokenBean = gson.fromJson(responseInfo.result, WXAccessTokenBean.class);

                String access_token = wxAccessTokenBean.getAccess_token();
                String openid = wxAccessTokenBean.getOpenid();
                String unionid = wxAccessTokenBean.getUnionid();

                getWXUserInfo(access_token, openid, unionid);

            }

            // A failure stops the chain silently: no toast and no finish.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 获取微信登录用户信息
     *
     * @param access_token
     * @param openid
     */
    private void getWXUserInfo(String access_token, String openid, final String unionid) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("access_token", access_token);
        params.addQueryStringParameter("openid", openid);

        // Fetches the WeChat profile with the token and openid; its openid, nickname and avatar
        // URL become the login upload.
        HttpUtil.get(NetUtils.host("https://api.weixin.qq.com/sns/userinfo"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Gson gson = new Gson();
                WXUserInfoBean wxUserInfoBean = gson.fromJson(responseInfo.result, WXUserInfoBean.class);

                uploadWXMsgRequest(wxUserInfoBean.getOpenid(), wxUserInfoBean.getNickname(), wxUserInfoBean.getHeadimgurl());
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * 上传微信授权信息
     */
    private void uploadWXMsgRequest(String openID, String name, String imgUrl) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("openID", openID);
        params.addQueryStringParameter("realName", name);
        params.addQueryStringParameter("imgPath", imgUrl);
        // Type "3" is sent to the login endpoint together with the WeChat openID, name and avatar.
        params.addQueryStringParameter("type", "3");

        HttpUtil.post(NetUtils.url_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TAG", "onSuccess: " + responseInfo.result);

                // The reply goes to handler as message 1, where it is parsed and stored.
                Message message = new Message();
                message.obj = responseInfo.result;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }
}
