/*
 * Shows the user's ability value, a seven-day sign-in progress image and two tabbed fragments, and
 * sends a sign-in request each time initData runs. The request callback turns the server reply
 * into handler messages. The handler runs on the main thread, stores the new ability and sign-in
 * count in rms, updates the views and may show a custom success toast. A broadcast receiver
 * registered in initListener refreshes the ability text from rms when it receives the update
 * action. The receiver and any pending handler messages are released in onDestroy.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.SignInPagerAdapter;
import com.belmedor.cash.carsystem.fragment.RankingListFragment;
import com.belmedor.cash.carsystem.fragment.StimulateEverydayFragment;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：签到详情
 */
public class SignInActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_ability_value)
    TextView tvAbilityValue;
    @BindView(R.id.tv_question_mark)
    TextView tvQuestionMark;
    @BindView(R.id.iv_sign_in_num)
    ImageView ivSignInNum; //七日签到的天数
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Stored uid read in initData and sent as customerId. It must be set before getSignInRequest
     * runs.
     */
    private String uid;
    /**
     * Pages for the view pager in tab order: StimulateEverydayFragment first, RankingListFragment
     * second.
     */
    private List<Fragment> fragments = new ArrayList<>(); //Fragment集合

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sign_in;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        //动态注册广播接收器,更新实力值
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.updateAbility);
        registerReceiver(broadcastReceiver, intentFilter);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        String ability = rms.loadData("ability");  //从本地取出实力值
        uid = rms.loadData("uid");
        // A missing or empty stored ability is shown as 0 until the sign-in reply arrives.
        if (!TextUtils.isEmpty(ability)) {
            tvAbilityValue.setText(ability);
        } else {
            tvAbilityValue.setText("0");
        }
        fragments.add(new StimulateEverydayFragment());
        fragments.add(new RankingListFragment());
        SignInPagerAdapter pagerAdapter = new SignInPagerAdapter(getSupportFragmentManager(), this, fragments);
        viewpager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the pager adapter, so it must follow setAdapter.
        // Fixed mode spreads the two tabs over the full width.
        tablayout.setupWithViewPager(viewpager);
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        //请求签到信息
        getSignInRequest();
    }

    @OnClick({R.id.tv_question_mark, R.id.iv_back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //返回
                finish();
                break;
            case R.id.tv_question_mark:
                //问号
                showQuestionPop();
                break;
        }
    }

    /**
     * 签到请求
     */
    private void getSignInRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("customerId", uid);
        HttpUtil.post(NetUtils.sign_in, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                try {
                    // State "true" sends the whole body as message 1. Any other state with a
                    // signNum sends only that number as message 2. A body without state, or with a
                    // non-true state and no signNum, sends nothing. Malformed JSON or a
                    // non-integer signNum throws and becomes message 0.
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.has("state")) {
                        Message msg = new Message();
                        if ("true".equals(jo.getString("state"))) {
                            //签到成功
                            msg.obj = responseInfo.result;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else if (jo.has("signNum")) {
                            int signNum = jo.getInt("signNum");
                            msg.obj = signNum;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure shows a toast directly instead of going through the handler.
                toast(getString(R.string.net_error));
            }
        });
    }

    /**
     * what 0 shows an error toast, 1 is a successful sign-in carrying the raw JSON, and 2 carries
     * only the sign-in count as a boxed Integer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    toast("获取数据失败！请稍候再试！");
                    break;
                case 1:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(data);
                        // The opt accessors do not throw on missing keys. A missing signNum gives
                        // 0, which leaves the progress image unchanged. A missing ability gives an
                        // empty string, which is both saved and shown.
                        int signNum = jo.optInt("signNum");
                        String ability = jo.optString("ability");
                        String message = jo.optString("message");
                        // Saving to rms keeps the values for later reads, including the broadcast
                        // receiver, which reloads ability from there.
                        rms.saveData("ability", ability);
                        rms.saveInt("signnum", signNum);
                        tvAbilityValue.setText(ability);  //刷新实力值
                        // The custom toast appears only when the server message equals the exact
                        // success text. The ability and progress are updated either way.
                        if ("签到成功".equals(message)) {
                            showSignInSuccessToast();
                        }
                        showSignInProgress(signNum); //显示签到进度
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case 2:
                    // The Integer stored in msg.obj is unboxed here.
                    int sign = (int) msg.obj;
                    showSignInProgress(sign);
                    break;
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads from rms rather than from the intent, so the new ability must already be saved
            // there when the broadcast arrives.
            tvAbilityValue.setText(rms.loadData("ability"));  //刷新实力值
        }
    };

    /**
     * 签到成功Toast
     */
    private void showSignInSuccessToast() {
        // A Toast with the custom view from toast_sign_in_success, centred on screen, is used in
        // place of a plain text toast.
        Toast customToast = new Toast(getApplicationContext());  //获取Toast实例
        View customView = LayoutInflater.from(this).inflate(R.layout.toast_sign_in_success, null);
        customToast.setView(customView);  //设置自定义View
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
    }

    /**
     * 显示签到进度
     *
     * @param signNum
     */
    private void showSignInProgress(int signNum) {
        // Only counts 1 to 7 have an image. 0, or anything above 7, leaves the previously loaded
        // image in place. For example, a reply with signNum 3 loads icon_sign_three.
        switch (signNum) {
            case 1:
                PicassoUtil.load(ctx, R.mipmap.icon_sign_one, ivSignInNum);
                break;
            case 2:
                PicassoUtil.load(ctx, R.mipmap.icon_sign_two, ivSignInNum);
                break;
            case 3:
                PicassoUtil.load(ctx, R.mipmap.icon_sign_three, ivSignInNum);
                break;
            case 4:
                PicassoUtil.load(ctx, R.mipmap.icon_sign_four, ivSignInNum);
                break;
            case 5:
                PicassoUtil.load(ctx, R.mipmap.icon_sign_five, ivSignInNum);
                break;
            case 6:
                PicassoUtil.load(ctx, R.mipmap.icon_sign_six, ivSignInNum);
                break;
            case 7:
                PicassoUtil.load(ctx, R.mipmap.icon_sign_seven, ivSignInNum);
                break;
        }
    }

    /**
     * 点击问号出现的Pop
     */
    private void showQuestionPop() {
        View view = View.inflate(ctx, R.layout.pop_get_ability, null);
        LinearLayout ll_ability_pop = (LinearLayout) view.findViewById(R.id.ll_ability_pop);
        // The popup fills the window and is focusable. It is anchored to the toolbar's window, and
        // a tap on ll_ability_pop dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
        ll_ability_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps a late reply from updating views of a destroyed activity.
        // The receiver is unregistered to match its registration in initListener.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcastReceiver);
    }
}
