/*
 * Shows the personal-center screen: login state, avatar, nickname, phone line and ability value,
 * all read from the rms store, plus entry rows that open other screens, popups, a share sheet and
 * a logout dialog. Every click goes through one onClick dispatcher, including the rows of the
 * feedback popup. The ability value reaches the screen three ways: the stored value in initData
 * and onResume, a broadcast handled by updateAbilityReceiver, and the handler after a rewarded
 * share. The receiver registered in initView is unregistered in onDestroyView, so those two calls
 * must stay paired.
 */
package com.belmedor.cash.carsystem.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.tauth.Tencent;
import com.belmedor.cash.carsystem.MainActivity;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.AboutUsActivity;
import com.belmedor.cash.carsystem.activity.AlarmGetoffActivity;
import com.belmedor.cash.carsystem.activity.AlarmGetonActivity;
import com.belmedor.cash.carsystem.activity.FuwuTiaokuanActivity;
import com.belmedor.cash.carsystem.activity.LoginActivity;
import com.belmedor.cash.carsystem.activity.MessageActivity;
import com.belmedor.cash.carsystem.activity.OpinionActivity;
import com.belmedor.cash.carsystem.activity.OrderActivity;
import com.belmedor.cash.carsystem.activity.SeekHelpActivity;
import com.belmedor.cash.carsystem.activity.SignInActivity;
import com.belmedor.cash.carsystem.activity.SystemSetActivity;
import com.belmedor.cash.carsystem.activity.UserMsgActivity;
import com.belmedor.cash.carsystem.activity.WaitingActivity;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.JpushUtils;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.PicassoUtil;
import com.belmedor.cash.carsystem.utils.UpdateUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the same onClick can be set by hand on views inflated into
 * the feedback popup, which Butter Knife never binds.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.app_bar)
    AppBarLayout appBar;
    @BindView(R.id.tv_ability_value)
    TextView tvAbilityValue;
    @BindView(R.id.tv_sign_in)
    TextView tvSignIn;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_question_mark)
    TextView tvQuestionMark;
    @BindView(R.id.ll_gerenxinxi)
    LinearLayout llGerenxinxi;
    @BindView(R.id.ll_order)
    LinearLayout llOrder;
    @BindView(R.id.ll_message)
    LinearLayout llMessage;
    @BindView(R.id.ll_get_on_alert)
    LinearLayout llGetOnAlert;
    @BindView(R.id.ll_get_off_alert)
    LinearLayout llGetOffAlert;
    @BindView(R.id.ll_fuwutiaokuan)
    LinearLayout llFuwutiaokuan;
    @BindView(R.id.ll_jianchagengxin)
    LinearLayout llJianchagengxin;
    @BindView(R.id.ll_guanyuwomen)
    LinearLayout llGuanyuwomen;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    @BindView(R.id.ll_for_feedback)
    LinearLayout llForFeedback;
    @BindView(R.id.ll_system_set)
    LinearLayout llSystemSet;
    @BindView(R.id.ll_user_msg)
    LinearLayout llUserMsg;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @BindView(R.id.iv_head_portrait)
    ImageView ivHeadPortrait;
    @BindView(R.id.ll_staff_code)
    LinearLayout llStaffCode;
    @BindView(R.id.iv_user_icon)
    ImageView ivUserIcon;
    @BindView(R.id.textView3)
    TextView textView3;
    /**
     * Replaced on each showFeedBackPop call; the popup-row cases in onClick dismiss it, and those
     * rows only exist once a popup has been built here.
     */
    private PopupWindow feedBackPop;
    /**
     * Created lazily in initData and used by the logout dialog to end the Tencent session.
     */
    private Tencent mTencent;
    /**
     * Cached copy of the stored uid, refreshed in initData and onResume; getAddAbilityRequest
     * sends this field as customerId.
     */
    private String uid;
    private String realName;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_me;
    }

    @Override
    public void initView(View view) {
        // The cast assumes this fragment is always hosted by MainActivity; it lets the layout's
        // toolbar act as the support action bar.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setSupportActionBar(toolbar);
        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar_layout);
        mCollapsingToolbarLayout.setTitle("个人中心");
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        // This registration is undone in onDestroyView; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so neither call can move without the other.
        IntentFilter intentFilter = new IntentFilter(Constants.updateAbilityMeFragment);
        ctx.registerReceiver(updateAbilityReceiver, intentFilter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // The null check keeps a single Tencent instance for the life of this fragment object even
        // when initData runs again.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctx.getApplicationContext());
        }
        realName = rms.loadData("realName");
        uid = rms.loadData("uid");
        String headUrl = rms.loadData("userHeadImg");
        String ability = rms.loadData("ability");
        // An empty or null uid means nobody is logged in: show the login prompt, hide the user
        // block, use the default head image and show ability 0.
        if (TextUtils.isEmpty(uid)) {
            tvLogin.setVisibility(View.VISIBLE);
            llUserMsg.setVisibility(View.GONE);
            PicassoUtil.load(ctx, R.mipmap.icon_user_head, ivHeadPortrait);
            tvAbilityValue.setText("0");
        } else {
            tvLogin.setVisibility(View.GONE);
            llUserMsg.setVisibility(View.VISIBLE);
            // A stored head URL is drawn as a circle; without one, the bundled default icon is
            // used.
            if (!TextUtils.isEmpty(headUrl)) {
                PicassoUtil.loadCircle(ctx, headUrl, ivHeadPortrait);
            } else {
                PicassoUtil.load(ctx, R.mipmap.icon_user_head, ivHeadPortrait);
            }
            // A missing ability value is shown as "0" rather than an empty field.
            if (TextUtils.isEmpty(ability)) {
                tvAbilityValue.setText("0");
            } else {
                tvAbilityValue.setText(ability);
            }
        }
    }

    @Override
    public void initRecycleView() {

    }

    /**
     * Butter Knife binds the ids in the annotation; tv_seek_help, tv_opinion and tv_cancel are
     * reached through initContentView instead, which is why they have cases here but are absent
     * from the list.
     */
    @Override
    @OnClick({R.id.ll_gerenxinxi, R.id.ll_get_on_alert, R.id.ll_get_off_alert, R.id.ll_jianchagengxin, R.id.ll_fuwutiaokuan, R.id.ll_guanyuwomen,
            R.id.ll_message, R.id.ll_system_set, R.id.tv_login, R.id.ll_order, R.id.ll_share, R.id.ll_staff_code,
            R.id.ll_user_msg, R.id.tv_sign_in, R.id.tv_question_mark, R.id.ll_for_feedback, R.id.iv_head_portrait})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login://登录
                goToActivity(LoginActivity.class);
                break;
            // Does nothing when logged out. With loginType "1" it opens the user-info screen; any
            // other type, such as "2" or "3" from onResume, offers the logout dialog instead.
            case R.id.ll_user_msg://个人用户信息页
                if (!TextUtils.isEmpty(rms.loadData("uid"))) {
                    String loginType = rms.loadData("loginType");
                    if ("1".equals(loginType)) {
                        goToActivity(UserMsgActivity.class);
                    } else {
                        showLogOut();
                    }
                }
                break;
            // Opens the popup explaining the ability points shown in tvAbilityValue.
            case R.id.tv_question_mark://问号,什么是积荐
                showQuestionPop();
                break;
            case R.id.ll_gerenxinxi:
                goToActivity(WaitingActivity.class);
                break;
            // Order history needs a uid, so a logged-out user is sent to the login screen instead.
            case R.id.ll_order://我的订单
                if (TextUtils.isEmpty(rms.loadData("uid"))) {
                    goToActivity(LoginActivity.class);
                } else {
                    goToActivity(OrderActivity.class);
                }
                break;
            case R.id.ll_message://消息页面
                goToActivity(MessageActivity.class);
                break;
            case R.id.ll_get_on_alert://车辆上车提醒
                goToActivity(AlarmGetonActivity.class);
                break;
            case R.id.ll_get_off_alert://车辆下车提醒
                goToActivity(AlarmGetoffActivity.class);
                break;
            case R.id.ll_fuwutiaokuan://服务条款
                goToActivity(FuwuTiaokuanActivity.class);
                break;
            // A new UpdateUtil is built on every tap; nothing is kept between checks.
            case R.id.ll_jianchagengxin://检查更新
                UpdateUtil updateUtil = new UpdateUtil(ctx);
                updateUtil.updateApp();
                break;
            case R.id.ll_guanyuwomen://关于交通连城
                goToActivity(AboutUsActivity.class);
                break;
            case R.id.ll_share://分享给好友
                showShare();
                break;
            case R.id.ll_staff_code://员工二维码
                toast("敬请期待！");
                break;
            case R.id.ll_for_feedback://意见反馈
                showFeedBackPop();
                break;
            case R.id.ll_system_set://系统设置
                goToActivity(SystemSetActivity.class);
                break;
            // Popup rows open their screen first and then dismiss feedBackPop, which is non-null
            // because these views exist only inside that popup.
            case R.id.tv_seek_help://寻求帮助
                goToActivity(SeekHelpActivity.class);
                feedBackPop.dismiss();
                break;
            // Submitting an opinion needs a login, just like the order and sign-in rows; the popup
            // closes either way.
            case R.id.tv_opinion://意见反馈
                if (TextUtils.isEmpty(rms.loadData("uid"))) {
                    goToActivity(LoginActivity.class);
                } else {
                    goToActivity(OpinionActivity.class);
                }
                feedBackPop.dismiss();
                break;
            case R.id.tv_cancel://意见反馈取消
                feedBackPop.dismiss();
                break;
            // Sign-in is gated on the stored uid, the same as the order row.
            case R.id.tv_sign_in://签到
                if (TextUtils.isEmpty(rms.loadData("uid"))) {
                    goToActivity(LoginActivity.class);
                } else {
                    goToActivity(SignInActivity.class);
                }
                break;
            // Tapping the head image follows the same rule as the user-info row: loginType "1"
            // opens the profile, any other logged-in type offers logout.
            case R.id.iv_head_portrait://头像
                if (!TextUtils.isEmpty(rms.loadData("uid"))) {
                    String loginType = rms.loadData("loginType");
                    if ("1".equals(loginType)) {
                        goToActivity(UserMsgActivity.class);
                    } else {
                        showLogOut();
                    }
                }
                break;
        }
    }

    /**
     * Builds a confirm dialog whose cancel button has an empty listener, so that button only
     * closes the dialog.
     */
    private void showLogOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("尊敬的用户，您好：");
        builder.setMessage(getResources().getString(R.string.logout_msg));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the push alias, removes all six stored login keys, ends the Tencent
                // session, then puts the views into the same logged-out state as initData's
                // empty-uid branch. Because the keys are gone, the next onResume also stays logged
                // out.
                JpushUtils.deleteAlias(ctx);
                rms.removeData("uid");
                rms.removeData("ability");
                rms.removeData("realName");
                rms.removeData("tel");
                rms.removeData("userHeadImg");
                rms.removeData("loginType");
                mTencent.logout(ctx.getApplicationContext());
                tvLogin.setVisibility(View.VISIBLE);
                llUserMsg.setVisibility(View.GONE);
                PicassoUtil.load(ctx, R.mipmap.icon_user_head, ivHeadPortrait);
                tvAbilityValue.setText("0");
            }
        });
        builder.show();
    }

    /**
     * Each call inflates a fresh full-screen, focusable popup and overwrites feedBackPop, so
     * onClick always dismisses the latest one.
     */
    private void showFeedBackPop() {
        View view = View.inflate(ctx, R.layout.pop_feedback, null);
        feedBackPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        feedBackPop.setTouchable(true);
        feedBackPop.setAnimationStyle(R.style.mypopwindow_anim_style);
        feedBackPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The rows are wired to this fragment's onClick before the popup is shown.
        initContentView(view);
        feedBackPop.showAtLocation(toolbar, Gravity.NO_GRAVITY, 0, 0);
    }

    private void initContentView(View view) {
        TextView tv_seek_help = (TextView) view.findViewById(R.id.tv_seek_help);
        TextView tv_opinion = (TextView) view.findViewById(R.id.tv_opinion);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_seek_help.setOnClickListener(this);
        tv_opinion.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * The popup is local and final so the anonymous listener can dismiss it; tapping
     * ll_ability_pop, which fills the popup, closes it.
     */
    private void showQuestionPop() {
        View view = View.inflate(ctx, R.layout.pop_get_ability, null);
        LinearLayout ll_ability_pop = (LinearLayout) view.findViewById(R.id.ll_ability_pop);
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
        ll_ability_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the share sheet with the app name as title, a fixed text, the logo bitmap and the
     * same download link for title and body.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.belmedor.cash.carsystem");
        oks.setText("交通联城，服务你我。");
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo);
        oks.setImageData(bitmap);
        oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.belmedor.cash.carsystem");
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The stored uid is read when the share completes; only a logged-in user gets the
                // type "1" ability request, and a logged-out share just logs.
                if (!TextUtils.isEmpty(rms.loadData("uid"))) {
                    getAddAbilityRequest("1");
                }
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
        oks.show(ctx);
    }


    /**
     * Repeats initData's refresh and also fills in nickname and phone line, so changes made on the
     * login or user-info screens show when this screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        uid = rms.loadData("uid");
        String headUrl = rms.loadData("userHeadImg");
        String ability = rms.loadData("ability");
        if (TextUtils.isEmpty(uid)) {
            tvLogin.setVisibility(View.VISIBLE);
            llUserMsg.setVisibility(View.GONE);
            PicassoUtil.load(ctx, R.mipmap.icon_user_head, ivHeadPortrait);
            tvAbilityValue.setText("0");
        } else {
            tvLogin.setVisibility(View.GONE);
            llUserMsg.setVisibility(View.VISIBLE);
            realName = rms.loadData("realName");
            String loginType = rms.loadData("loginType");
            String tel = rms.loadData("tel");
            // Nickname and phone line are written only when realName is set. loginType "1" shows
            // the stored tel, "2" shows QQ login, "3" shows WeChat login, and any other value
            // leaves the previous text.
            if (!TextUtils.isEmpty(realName)) {
                tvNickname.setText(realName);
                if ("1".equals(loginType)) {
                    tvPhoneNum.setText(tel);
                } else if ("2".equals(loginType)) {
                    tvPhoneNum.setText("QQ登录");
                } else if ("3".equals(loginType)) {
                    tvPhoneNum.setText("微信登录");
                }
            }
            if (!TextUtils.isEmpty(headUrl)) {
                PicassoUtil.loadCircle(ctx, headUrl, ivHeadPortrait);
            } else {
                PicassoUtil.load(ctx, R.mipmap.icon_user_head, ivHeadPortrait);
            }
            if (TextUtils.isEmpty(ability)) {
                tvAbilityValue.setText("0");
            } else {
                tvAbilityValue.setText(ability);
            }
        }
    }

    /**
     * Binds to the looper of the thread that constructs the fragment. Message 1 carries the new
     * ability string; it is saved before being shown so that a later onResume reads the same value
     * back.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String ability = (String) msg.obj;
                    rms.saveData("ability", ability);
                    tvAbilityValue.setText(ability);
                    break;
            }
        }
    };

    /**
     * Posts type and the cached uid to the add-ability endpoint. Only a reply whose state is
     * "true" updates the value; a malformed body is printed and ignored, and an HTTP failure
     * leaves the ability unchanged.
     */
    private void getAddAbilityRequest(String type) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("customerId", uid);
        HttpUtil.post(NetUtils.add_ability, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // optString turns a boolean true into "true", so {"state":true,"ability":"12"}
                    // and {"state":"true","ability":"12"} both send "12" to the handler; a reply
                    // with no ability field sends an empty string.
                    if (jsonObject.has("state") && "true".equals(jsonObject.optString("state"))) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = jsonObject.optString("ability");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Shows the broadcast's "ability" extra without saving it; the next onResume shows whatever
     * value is stored.
     */
    private BroadcastReceiver updateAbilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ability = intent.getStringExtra("ability");
            tvAbilityValue.setText(ability);
        }
    };

    /**
     * Starts the given screen with an explicit intent built on ctx.
     */
    private void goToActivity(Class clasz) {
        Intent intent = new Intent();
        intent.setClass(ctx, clasz);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initView, so the receiver no longer writes to views that
        // have been destroyed.
        ctx.unregisterReceiver(updateAbilityReceiver);
    }
}
