/*
 * Offers four rows: completing user information, rating the app in a store, sharing, and feedback.
 * Three of them also ask the server to add "ability" points, each with its own type code. A
 * successful reply is handed to handler, which stores the new value in rms and broadcasts
 * Constants.updateAbility so listeners can refresh. The ability requests use uid, which initData
 * reads, so initData must run before any click.
 */
package com.belmedor.cash.carsystem.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.OpinionActivity;
import com.belmedor.cash.carsystem.activity.UserMsgActivity;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StimulateEverydayFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.ll_complete_information)
    LinearLayout llCompleteInformation;
    @BindView(R.id.ll_good_reputation)
    LinearLayout llGoodReputation;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;

    /**
     * Read in initData and sent as customerId by every ability request.
     */
    private String uid;

    /**
     * Bound to the thread that constructed the fragment; the network callback posts here rather
     * than writing rms itself. Only what == 1 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String ability = (String) msg.obj;
                    // The value is stored before the broadcast, so a receiver that reloads
                    // "ability" from rms sees the new value.
                    rms.saveData("ability", ability);
                    Intent intent = new Intent(Constants.updateAbility);
                    ctx.sendBroadcast(intent);
                    break;
            }
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_stimulate_everyday;
    }

    @Override
    public void initView(View view) {


    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        uid = rms.loadData("uid");
        //loginType为1时显示完善信息入口
        String loginType = rms.loadData("loginType");
        // Constant-first equals keeps a missing loginType from throwing; it falls to the GONE
        // branch.
        if ("1".equals(loginType)) {
            llCompleteInformation.setVisibility(View.VISIBLE);
        } else {
            llCompleteInformation.setVisibility(View.GONE);
        }
    }

    @Override
    public void initRecycleView() {

    }

    /**
     * ButterKnife binds all four rows to this method, which is why initListener registers nothing.
     */
    @Override
    @OnClick({R.id.ll_complete_information, R.id.ll_share, R.id.ll_good_reputation, R.id.ll_feedback})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_complete_information://完善信息
                goActivity(UserMsgActivity.class);
                // Sent as soon as the screen opens, whether or not the user then completes
                // anything there.
                getAddAbilityRequest("2");
                break;
            case R.id.ll_good_reputation://好评
                // A market: URI with this app's own package name opens its store page in whatever
                // store app handles the scheme.
                Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    toast("您还未安装应用市场");
                    // This break skips the type "4" request, so no points are asked for when no
                    // store app could open.
                    break;
                }
                getAddAbilityRequest("4");
                break;
            case R.id.ll_share://分享
                showShare();
                break;
            case R.id.ll_feedback://意见反馈
                goActivity(OpinionActivity.class);
                break;

        }
    }

    /**
     * type is "1" after a completed share, "2" for the complete-information row and "4" for
     * rating; both values go as query string parameters.
     */
    private void getAddAbilityRequest(String type) {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("type", type);
        requestParams.addQueryStringParameter("customerId", uid);
        HttpUtil.post(NetUtils.add_ability, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The reply needs a state that reads as the string "true". Example:
                    // {"state":"false"} returns with no update, while {"state":true} also passes
                    // because optString turns the boolean into "true".
                    if (!jsonObject.has("state") || !"true".equals(jsonObject.optString("state"))) {
                        return;
                    }
                    Message message = new Message();
                    message.what = 1;
                    // optString gives "" when ability is absent, so an empty value would then be
                    // saved and broadcast.
                    message.obj = jsonObject.optString("ability");
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    // Malformed JSON is only printed; no value is saved and no broadcast is sent.
                    e.printStackTrace();
                }
            }

            // A failed request is dropped with no message or retry; the stored ability stays as it
            // was.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    //分享功能
    private void showShare() {
        // Builds and shows the share sheet. The same store link serves as both title link and
        // share link, with the app name, a fixed text and the logo bitmap.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(getString(R.string.app_name));
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.belmedor.cash.carsystem");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("交通联城，服务你我。");
        //通过oks.setImageData(Bitmap)直接传入图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.icon_logo);
        oks.setImageData(bitmap);
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.belmedor.cash.carsystem");
        //分享结果回调
        oks.setCallback(new PlatformActionListener() {
            // Only a completed share asks for points; error and cancel are just logged.
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //分享完成后，请求增加能力值
                getAddAbilityRequest("1");
                Log.e(TAG, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e(TAG, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e(TAG, "分享取消");
            }
        });
        // 启动分享GUI
        oks.show(ctx);
    }


    //启动相应的页面
    private void goActivity(Class clasz) {
        // Starts the activity from the fragment's context with no extras.
        Intent intent = new Intent(ctx, clasz);
        startActivity(intent);
    }
}
